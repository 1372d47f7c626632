/*
 * Backs a list of AreaInfo rows that DbHelper returns, either near a coordinate, by a search
 * string or by search text and organisation. Each row shows the title on its first line and "firstDetail -
 * secondDetail" on its second, reusing views through a ViewHolder. Every data refresh broadcasts
 * the row count for display elsewhere before the list itself redraws.
 */
package hu.melrevel.android.app.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.teri.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Az erdőterületek listájának megjelenítéséhez használt sorokat állítja elő.
 */
public class ForestAdapter extends BaseAdapter {

	private List<AreaInfo> forests = new ArrayList<AreaInfo>();

	private Context context;

	private LayoutInflater inflater;

	public ForestAdapter(Context context) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Feltölti a listát az adatbázisból kiolvasott, a paraméterként megadott
	 * pozícióhoz tartozó területekkel.
	 * 
	 * @param latitude
	 *            A szélességi koordinátát tartalmazza.
	 * @param longitude
	 *            A hosszúsági koordinátát tartalmazza.
	 */
	public void loadByLocation(Double latitude, Double longitude) {
		forests = DbHelper.getInstance(context).getPolygonsNear(latitude, longitude);
		notifyDataSetChanged();
	}

	/**
	 * Feltölti a listát a keresőmezőbe beírt adatsor alapján.
	 * 
	 * @param searchValue
	 *            A keresőmezőbe beírt adatsort tartalmazza.
	 */
	public void loadBySearch(String searchValue) {
		// The search text is the filter, with no organisation, as loadByFilter passes them.
		forests = DbHelper.getInstance(context).getPolygonsByFilter(searchValue, null);
		notifyDataSetChanged();
	}

	/**
	 * Feltölti a listát a paraméterként megadott értékek alapján.
	 */
	public void loadByFilter(String searchText, String organisationCode) {
		forests = DbHelper.getInstance(context).getPolygonsByFilter(searchText, organisationCode);
		notifyDataSetChanged();
	}

	public int getCount() {
		return forests.size();
	}

	public Object getItem(int i) {
		return forests.get(i);
	}

	public long getItemId(int i) {
		return 0;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder;

		// A new row is inflated only when there is no recycled view. The holder stored in the tag
		// saves the findViewById lookups on reuse.
		if (view == null) {
			view = inflater.inflate(R.layout.grid_item, null);
			viewHolder = new ViewHolder();

			viewHolder.firstLine = (TextView) view.findViewById(R.id.line1);
			viewHolder.secondLine = (TextView) view.findViewById(R.id.line2);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		AreaInfo area = (AreaInfo) getItem(i);
		viewHolder.firstLine.setText(area.azok);
		// For example, details "A" and "B" are shown as "A - B".
		viewHolder.secondLine.setText(area.name+" - "+area.area);
		return view;
	}

	class ViewHolder {
		TextView firstLine;
		TextView secondLine;
	}

	/**
	 * Sends "android.intent.action.refreshCount" with the count followed by " db". With 100 or
	 * more rows and defaultAllForestDetailsKey off, the hundred string is sent instead of the
	 * exact number. So 57 rows send "57 db", and 150 rows send the hundred text followed by " db".
	 */
	@Override
	public void notifyDataSetChanged() {
		String hundred =context.getString(R.string.hundred);
		String count = (forests.size() >= 100) && !App.getInstance().prefs.getBoolean("defaultAllForestDetailsKey", false) ? hundred : Integer.toString(forests.size());
		Intent intent = new Intent("android.intent.action.refreshCount").putExtra("count", count + " db");
		context.sendBroadcast(intent);
		super.notifyDataSetChanged();
	}
}
