/*
 * Adapts SampleSeries entries to rows of the ftbcalc_main_item layout for FtbCalcMainActivity. Each
 * row shows the name and total count and, when both bases are positive, the four formatted totals.
 * setItems lets the activity swap in a recomputed list after saving. Each row's diagram view is
 * tagged with its position so that the activity's click handler can find the row.
 */
package hu.melrevel.android.app.ftb.calc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.teri.R;

import java.util.List;

public class MainAdapter extends BaseAdapter
{

    private List<SampleSeries> items;
    private Context context;

    public MainAdapter(Context context, List<SampleSeries> items)
    {
        super();
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged, so the ListView asks again for
     * counts and views.
     */
    public void setItems(List<SampleSeries> items)
    {
        this.items = items;

        super.notifyDataSetChanged();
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
        // All rows report id 0, so ids do not identify rows.
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;

        final SampleSeries series = items.get(position);

        if (row == null)
        {
            // inflate the list item layout
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.ftbcalc_main_item, null);

        }

        TextView fafaj = (TextView) row.findViewById(R.id.fafaj);
        TextView db = (TextView) row.findViewById(R.id.db);
        TextView mTer = (TextView) row.findViewById(R.id.mTer);
        TextView oTer = (TextView) row.findViewById(R.id.oTer);
        TextView dbha = (TextView) row.findViewById(R.id.dbha);
        TextView m3ha = (TextView) row.findViewById(R.id.m3ha);

        fafaj.setText(series.getName());
        db.setText(series.getTotalCount().toString());

        // The four texts default to empty strings, so a recycled row whose bases are not both
        // positive shows blanks instead of the previous row's totals.
        String sM3ha = ""; 
        String sdbha = "";
        String smTer = "";
        String soTer = "";

        if (series.getStandArea() > 0 && series.getSampleArea() > 0)
        {
            smTer = AppUtils.formatInteger(series.getWeightedSum());
            soTer = AppUtils.formatInteger(series.getScaledTotal());
            sdbha = AppUtils.formatInteger(series.getNormalizedCount()) + " db/ha";
            sM3ha = AppUtils.formatInteger(series.getNormalizedSum()) + " m3/ha";
        }

        m3ha.setText(sM3ha);
        dbha.setText(sdbha);
        mTer.setText(smTer);
        oTer.setText(soTer);
        
        // The position tag is rewritten on every bind, so a recycled row's diagram view always
        // points at the row now shown.
        row.findViewById(R.id.diagram).setTag(position);

        return row;
    }

}
