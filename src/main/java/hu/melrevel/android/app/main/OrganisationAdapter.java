/*
 * Supplies the organisation rows for the filter screen from DbHelper.getAllOrganisations(), and
 * reload() reads the list again after the area type changes. Each row shows the organisation name,
 * with an icon and a left indent chosen by its hierarchy level.
 */
package hu.melrevel.android.app.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.model.Organisation;
import hu.melrevel.teri.R;

import java.util.List;

public class OrganisationAdapter extends BaseAdapter {

	private List<Organisation> items;
	private Context context;

	public OrganisationAdapter(Context context) {
		this.items = DbHelper.getInstance(context).getAllOrganisations();
		this.context = context;
	}

	public void reload() {
		this.items = DbHelper.getInstance(context).getAllOrganisations();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int i, final View view, final ViewGroup viewgroup) {
		final Organisation organisation = (Organisation) getItem(i);

		View ret = view;
		// A new row is inflated only when there is no view to recycle.
		if (ret == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ret = inflater.inflate(R.layout.organisation_filter_item, null);
		}
		ImageView image = ((ImageView) ret.findViewById(R.id.szintImg));

		// Szélesség paraméter beállítása az adott szerkezeti szinthez
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		switch (organisation.level) {
		case 0:
			lp.setMargins(0, 0, 0, 0);
			image.setImageResource(R.drawable.erdeszet_a);
			break;
		case 1:
			lp.setMargins(20, 0, 0, 0);
			image.setImageResource(R.drawable.erdeszet_b);
			break;
		case 2:
			lp.setMargins(40, 0, 0, 0);
			image.setImageResource(R.drawable.erdeszet_c);
			break;
		case 3:
			lp.setMargins(60, 0, 0, 0);
			image.setImageResource(R.drawable.erdeszet_c);
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			lp.setMargins(80, 0, 0, 0);
			image.setImageResource(R.drawable.erdeszet_c);
			break;
		default:
			break;
		}
		image.setLayoutParams(lp);

		TextView szervezet = ((TextView) ret.findViewById(R.id.line1));
		szervezet.setText(organisation.name);

		return ret;
	}

}
