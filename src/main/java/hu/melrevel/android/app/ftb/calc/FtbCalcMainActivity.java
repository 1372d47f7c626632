/*
 * Shows per-row totals for one polygon and lets the user edit its two base values. onCreate builds
 * a VolumeCalculator for retId, puts the first sample's bases into the two edit fields and the
 * calculator-wide rounded sums into the summary views, and feeds all samples to MainAdapter.
 * Tapping a row opens FtbCalcDetailsActivity, and a row's diagram view opens FtbGraphActivity;
 * both get search, retId and the row name, and hand search and retId back through
 * onActivityResult. The save action stores the new bases with updateForestArea, then rebuilds the
 * calculator and refreshes the fields and the list.
 */
package hu.melrevel.android.app.ftb.calc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.teri.R;

public class FtbCalcMainActivity extends Activity
{
    private MainAdapter adapter;
    private String retId;
    private String search;

    /**
     * Rounds half up at the given decimal place: roundTo(3.14159, 2) scales the value to 314.159,
     * Math.round gives 314, and dividing by 100 gives 3.14.
     */
    private static double roundTo(double value, int exponent)
    {
        double scale = Math.pow(10, exponent);
        return Math.round(value * scale) / scale;
    }
    
    /**
     * Returns null for missing or empty text, and for text that parseDouble cannot read (such as
     * a lone "."), so that the save check can reject it. Other text is parsed and rounded to two
     * decimals.
     */
    public Double readAmount(int resourceId)
    {
        CharSequence val = ((TextView) findViewById(resourceId)).getText();

        try {
            if (val != null && !"".equals(val.toString()))
                return roundTo(Double.parseDouble(val.toString()), 2);
            else
                return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent)
    {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        
        // Both child activities reply with RESULT_FIRST_USER, so their search and retId are kept
        // here; the request code is not checked.
        if (resultCode == Activity.RESULT_FIRST_USER)
        {
            search = returnedIntent.getStringExtra("search");
            retId = returnedIntent.getStringExtra("retId");
        }
    }
    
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
        returnResult();
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ftb_calc_main);

        retId = this.getIntent().getStringExtra("retId");
        search = this.getIntent().getStringExtra("search");

        ListView listView = (ListView) findViewById(R.id.listView);

        VolumeCalculator calculator = new VolumeCalculator(this, retId);

        // With no samples, the fields and sums stay as the layout leaves them, but the adapter is
        // still set with the empty list.
        if (calculator.getSamples().size() > 0)
        {
            ((EditText) findViewById(R.id.eTer)).setText(AppUtils.formatCoordTwo(calculator.getSamples().get(0).getStandArea()));
            ((EditText) findViewById(R.id.mTer)).setText(AppUtils.formatCoordTwo(calculator.getSamples().get(0).getSampleArea()));

            ((TextView) findViewById(R.id.dbSum)).setText(calculator.getTotalCount().toString());
            
            // The rounded sums are written only when both bases of the first sample are positive.
            if (calculator.getSamples().get(0).getStandArea() > 0 && calculator.getSamples().get(0).getSampleArea() > 0)
            {
                ((TextView) findViewById(R.id.mTerSum)).setText(AppUtils.formatInteger(calculator.getRoundedWeightedSum()));
                ((TextView) findViewById(R.id.oTerSum)).setText(AppUtils.formatInteger(calculator.getRoundedScaledTotal()));

                ((TextView) findViewById(R.id.summ3ha)).setText(AppUtils.formatInteger(calculator.getRoundedNormalizedSum()) + " m3/ha");
                ((TextView) findViewById(R.id.sumdbha)).setText(AppUtils.formatInteger(calculator.getRoundedNormalizedCount()) + " db/ha");
            }
        }

        adapter = new MainAdapter(
                this,
                calculator.getSamples());

        listView.setAdapter(adapter);

        // The clicked row's name goes out as the "fafaj" extra, which FtbCalcDetailsActivity uses
        // to pick its single sample.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
            {
                SampleSeries series = (SampleSeries)adapter.getItem(position);

                Intent intent = new Intent(FtbCalcMainActivity.this, FtbCalcDetailsActivity.class);
                intent.putExtra("search", search);
                intent.putExtra("retId", retId);
                intent.putExtra("fafaj", series.getName());
                startActivityForResult(intent, 1);
            }
        });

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
        getMenuInflater().inflate(R.menu.menu_ftb_calc_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The position comes from the tag that MainAdapter.getView sets on each row's diagram view, so
     * this handler relies on that tag being an Integer.
     */
    public void onDiagramClick(View view)
    {
        int pos = (Integer)view.getTag();
        SampleSeries series = (SampleSeries)adapter.getItem(pos);

        Intent intent = new Intent(this, FtbGraphActivity.class);
        intent.putExtra("search", search);
        intent.putExtra("retId", retId);
        intent.putExtra("fafaj", series.getName());
        startActivityForResult(intent, 1);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            return returnResult();
        }
        else if (id == R.id.action_save)
        {
            Double eTer = readAmount(R.id.eTer);
            Double mTer = readAmount(R.id.mTer);

            if (mTer != null && eTer != null && mTer <= eTer)
            {
                DbHelper.getInstance(this).updateForestArea(retId, mTer, eTer);

                // A fresh calculator is built after the update so that the fields, sums and list
                // reflect the stored range.
                VolumeCalculator calculator = new VolumeCalculator(this, retId);
                if (calculator.getSamples().size() > 0)
                {
                    ((EditText) findViewById(R.id.eTer)).setText(AppUtils.formatCoordTwo(calculator.getSamples().get(0).getStandArea()));
                    ((EditText) findViewById(R.id.mTer)).setText(AppUtils.formatCoordTwo(calculator.getSamples().get(0).getSampleArea()));

                    // As in onCreate, the rounded sums are written only when both bases are positive.
                    if (calculator.getSamples().get(0).getStandArea() > 0 && calculator.getSamples().get(0).getSampleArea() > 0)
                    {
                        ((TextView) findViewById(R.id.mTerSum)).setText(AppUtils.formatInteger(calculator.getRoundedWeightedSum()));
                        ((TextView) findViewById(R.id.oTerSum)).setText(AppUtils.formatInteger(calculator.getRoundedScaledTotal()));

                        ((TextView) findViewById(R.id.summ3ha)).setText(AppUtils.formatInteger(calculator.getRoundedNormalizedSum()) + " m3/ha");
                        ((TextView) findViewById(R.id.sumdbha)).setText(AppUtils.formatInteger(calculator.getRoundedNormalizedCount()) + " db/ha");
                    }
                }

                // setItems swaps the adapter's list and notifies the ListView, so the rows redraw
                // with the new totals.
                adapter.setItems(calculator.getSamples());
            }
            else
            {
                Toast.makeText(this, R.string.msg_check_m_e_ter, Toast.LENGTH_LONG).show();
            }
        }

        // The save branch falls through to here rather than returning true.
        return super.onOptionsItemSelected(item);
    }
}
