/*
 * Draws a chart for one row chosen by the "fafaj" extra, using the VolumeCalculator constructor
 * with the extra true flag and reading only its first sample. The summary text views are filled as
 * on the details screen. Four series are then built from the row's data points, power curve,
 * aggregated counts and sample curve. The first two are added to the graph and the last two to its
 * second scale, whose upper bounds are derived from the largest y values. search and retId are
 * carried only so that returnResult can hand them back.
 */
package hu.melrevel.android.app.ftb.calc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPoint;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.PointsGraphSeries;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.teri.R;

public class FtbGraphActivity extends Activity
{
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
        returnResult();
        super.onBackPressed();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ftb_graph);

        retId = this.getIntent().getStringExtra("retId");
        search = this.getIntent().getStringExtra("search");
        String fafaj = this.getIntent().getStringExtra("fafaj");

        VolumeCalculator calculator = new VolumeCalculator(this, fafaj, retId, true);

        // get(0) requires the calculator to return at least one sample.
        SampleSeries series = calculator.getSamples().get(0);

        ((TextView)findViewById(R.id.fafaj)).setText(series.getName());
        ((TextView)findViewById(R.id.db)).setText(series.getTotalCount().toString());
        
        if (series.getStandArea() > 0 && series.getSampleArea() > 0)
        {
            ((TextView)findViewById(R.id.mTer)).setText(AppUtils.formatInteger(series.getWeightedSum()));
            ((TextView)findViewById(R.id.oTer)).setText(AppUtils.formatInteger(series.getScaledTotal()));
            ((TextView)findViewById(R.id.dbha)).setText(AppUtils.formatInteger(series.getNormalizedCount()));
            ((TextView)findViewById(R.id.m3ha)).setText(AppUtils.formatInteger(series.getNormalizedSum()));
        }

        GraphView graph = (GraphView) findViewById(R.id.graph);

        graph.getViewport().setXAxisBoundsManual(true);
        graph.getViewport().setMinX(0.0);

        graph.getViewport().setMaxX(75.0);
        graph.getViewport().setYAxisBoundsManual(true);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        // One density-independent pixel in device pixels, truncated to int: at density 2.75 this
        // gives 2.
        final int chartStrokeWidth = (int) (1 * metrics.density);

        final LineGraphSeries powerCurveSeries = new LineGraphSeries<>();
        powerCurveSeries.setColor(0xFF384128);
        powerCurveSeries.setThickness(chartStrokeWidth);

        final PointsGraphSeries dataPointSeries = new PointsGraphSeries<>();
        // The callback shown draws a square centred on each point, with side 4 * density and the
        // stroke width set to the same size; at density 2.0 the square is 8 pixels wide, reaching
        // 4 pixels to each side of the point.
        dataPointSeries.setCustomShape(new PointsGraphSeries.CustomShape()
        {
            @Override
            public void draw(Canvas canvas, Paint paint, float x, float y, DataPointInterface dataPoint)
            {
                final float size = 4 * metrics.density;

                final float halfSize = size / 2;

                paint.setStrokeWidth(size);
                canvas.drawRect(x - halfSize, y - halfSize, x + halfSize, y + halfSize, paint);
            }
        });
        dataPointSeries.setColor(Color.RED);

        final LineGraphSeries countSeries = new LineGraphSeries<>();
        countSeries.setThickness(chartStrokeWidth);
        countSeries.setColor(Color.RED);
        countSeries.setDrawDataPoints(true);
        countSeries.setDataPointsRadius(2 * metrics.density);

        final LineGraphSeries sampleCurveSeries = new LineGraphSeries<>();
        sampleCurveSeries.setThickness(chartStrokeWidth);
        sampleCurveSeries.setColor(Color.RED);

        // Each series has its own counter that restarts at 1 and is passed as the third argument
        // of appendData with each point.
        int i = 1;
        // Tracks the largest y of the data points, starting from 0, so empty or all-negative input
        // leaves it at 0.
        Double maxValue = 0.0;
        for (VolumeCalculator.DataPoint dp : series.getDataPoints())
        {
            if (maxValue < dp.getY())
                maxValue = dp.getY();

            dataPointSeries.appendData(new DataPoint(dp.getX(), dp.getY()), true, i++);
        }

        i = 1;
        for (VolumeCalculator.DataPoint dp : series.getPowerCurve())
        {
            powerCurveSeries.appendData(new DataPoint(dp.getX(), dp.getY()), true, i++);
        }

        i = 1;
        Double countMaxValue = 0.0;
        for (VolumeCalculator.DataPoint dp : series.getAggregatedCounts())
        {
            if (countMaxValue < dp.getY())
                countMaxValue = dp.getY();

            // Points with y of zero or below are left out of countSeries and do not advance i.
            // They still pass through the maximum check, but since it starts at 0 they never raise
            // it.
            if (dp.getY() > 0)
            {
                countSeries.appendData(new DataPoint(dp.getX(), dp.getY()), true, i++);
            }
        }

        i = 1;
        for (VolumeCalculator.DataPoint dp : series.getSampleCurve())
        {
            sampleCurveSeries.appendData(new DataPoint(
                    dp.getX(), 
                    dp.getY()), true, i++);
        }

        graph.getViewport().setMinY(0.0);
        // The bounds come from the maxima, and intValue truncates: a largest data y of 12.5 gives
        // (int) 17.5 = 17, and a largest count of 7 gives 14 for the second scale.
        graph.getViewport().setMaxY(new Double(maxValue * 1.4).intValue());
        graph.getSecondScale().setMinY(0.0);
        graph.getSecondScale().setMaxY(new Double(countMaxValue * 2.0).intValue());

        // powerCurveSeries and dataPointSeries go on the main graph, while countSeries and sampleCurveSeries
        // go on the second scale.
        graph.addSeries(powerCurveSeries);
        graph.addSeries(dataPointSeries);

        graph.getSecondScale().addSeries(countSeries);
        graph.getSecondScale().addSeries(sampleCurveSeries);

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
        getMenuInflater().inflate(R.menu.menu_ftb_graph, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            return returnResult();
        }
        
        return super.onOptionsItemSelected(item);
    }
}
