/*
 * Adapts a list of ForestRow entries to rows of the ftbcalc_details_item layout, one row per
 * record. Each row shows the record's diameter, count, computed height, basal area and optional
 * heights text. The adapter keeps the list passed to the constructor and never replaces it.
 */
package hu.melrevel.android.app.ftb.calc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.teri.R;

import java.util.List;

public class DetailsAdapter extends BaseAdapter
{

    private List<ForestRow> items;
    private Context context;

    public DetailsAdapter(Context context, List<ForestRow> items)
    {
        super();
        this.context = context;
        this.items = items;
    }

    public int getCount()
    {
        return items.size();
    }

    public Object getItem(int position)
    {
        return items.get(position);
    }

    public long getItemId(int position)
    {
        // Every row reports id 0, so item ids do not tell rows apart.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ForestRow record = items.get(position);

        // A recycled convertView is reused as it is; every field below is written on each call, so
        // no value from its previous record is left behind.
        if (convertView == null)
        {
            // inflate the list item layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.ftbcalc_details_item, null);

        }

        TextView atmero = (TextView) convertView.findViewById(R.id.atmero);
        TextView db = (TextView) convertView.findViewById(R.id.db);
        TextView szamMag = (TextView) convertView.findViewById(R.id.szamMag);
        TextView eTer = (TextView) convertView.findViewById(R.id.eTer);
        TextView magassagok = (TextView) convertView.findViewById(R.id.magassagok);
        
        atmero.setText(record.getDiameter());
        db.setText(record.getCount().toString());
        szamMag.setText(AppUtils.formatCoordTwo(record.getComputedHeight()));
        eTer.setText(AppUtils.formatCoordThree(Double.valueOf(record.getVolume().doubleValue())));
        // The heights line is hidden with GONE when the text is null or empty and shown otherwise,
        // since a recycled row may carry either visibility.
        if (record.getHeights() != null 
                && !record.getHeights().equals(""))
        {
            magassagok.setVisibility(View.VISIBLE);
            magassagok.setText(record.getHeights());
        }
        else
        {
            magassagok.setVisibility(View.GONE);
        }

        return convertView;
    }

}
