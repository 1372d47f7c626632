/*
 * Shows a details screen for one row, chosen by the "fafaj" extra. onCreate builds an
 * VolumeCalculator for that name and polygon id, lists the first sample's records through
 * DetailsAdapter and fills the summary text views from the same sample. The search and retId
 * extras are kept only so that returnResult can hand them back unchanged with RESULT_FIRST_USER,
 * whether the user leaves by the back key or by the action bar Up button.
 */
package hu.melrevel.android.app.ftb.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.teri.R;

public class FtbCalcDetailsActivity extends Activity
{
    private DetailsAdapter adapter;
    /**
     * Polygon id from the launching intent; it selects the calculator data and the title, and is
     * returned to the caller unchanged.
     */
    private String retId;
    private String search;

    private boolean returnResult()
    {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("search", search);
        returnIntent.putExtra("retId", retId);
        setResult(
                Activity.RESULT_FIRST_USER,
                returnIntent);
        finish();

        return true;
    }

    @Override
    public void onBackPressed()
    {
        // The result is set before the default back handling finishes the activity, so the caller
        // still receives search and retId.
        returnResult();
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ftb_calc_details);

        retId = this.getIntent().getStringExtra("retId");
        search = this.getIntent().getStringExtra("search");
        String fafaj = this.getIntent().getStringExtra("fafaj");

        ListView listView = (ListView) findViewById(R.id.listView);

        // Only sample 0 is read below, with no size check, so the calculator must yield at least
        // one sample for this fafaj and retId.
        VolumeCalculator calculator = new VolumeCalculator(this, fafaj, retId);

        adapter = new DetailsAdapter(
                this,
                calculator.getSamples().get(0).getRecords());
        listView.setAdapter(adapter);

        ((TextView) findViewById(R.id.fafaj)).setText(calculator.getSamples().get(0).getName());

        // The four derived totals are filled only when both bases are positive; otherwise those
        // views keep whatever the layout gives them.
        if (calculator.getSamples().get(0).getStandArea() > 0 && calculator.getSamples().get(0).getSampleArea() > 0)
        {
            ((TextView)findViewById(R.id.mTer)).setText(AppUtils.formatInteger(calculator.getSamples().get(0).getWeightedSum()));
            ((TextView)findViewById(R.id.oTer)).setText(AppUtils.formatInteger(calculator.getSamples().get(0).getScaledTotal()));
            ((TextView)findViewById(R.id.dbha)).setText(AppUtils.formatInteger(calculator.getSamples().get(0).getNormalizedCount()));
            ((TextView)findViewById(R.id.m3ha)).setText(AppUtils.formatInteger(calculator.getSamples().get(0).getNormalizedSum()));
        }

        ((TextView)findViewById(R.id.sumDb)).setText(calculator.getSamples().get(0).getTotalCount().toString());
        ((TextView)findViewById(R.id.wAtmero)).setText(calculator.getSamples().get(0).getLevel().toString() + "(W)");

        // The average and adjusted values are shown only when an average weight exists; the
        // adjusted result goes through doubleValue into a Double before formatting.
        if (calculator.getSamples().get(0).getAverageHeight() != null)
        {
            ((TextView)findViewById(R.id.wAvgMagassag)).setText(AppUtils.formatCoordThree(calculator.getSamples().get(0).getAverageHeight()) + "(W)");
            ((TextView)findViewById(R.id.weTer)).setText(AppUtils.formatCoordThree(Double.valueOf(calculator.getSamples().get(0).getAdjustedResult().doubleValue())) + "(W)");
        }

        // getActionBar returns null when the window has no action bar, so the title and Up button
        // are set only when one exists.
        if (getActionBar() != null)
        {
            getActionBar().setTitle(
                    DbHelper.getInstance(this)
                            .getPolygonName(retId));
        
            // Enable for action bar Back button
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_ftb_calc_details, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The Up button leaves the same way as the back key; returnResult returns true to mark the
        // item as handled.
        if (id == android.R.id.home)
        {
            return returnResult();
        }

        return super.onOptionsItemSelected(item);
    }
}
