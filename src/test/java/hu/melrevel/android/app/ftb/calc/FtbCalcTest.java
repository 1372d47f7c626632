/*
 * Checks the three stand-calculation screens against one hand-worked tally. insertTally stores two
 * species and six diameter rows under a retId, and intent builds the launch intent each screen
 * reads. Each test opens FtbCalcMainActivity, FtbCalcDetailsActivity or FtbGraphActivity and
 * compares its text views, list rows and graph series with the worked figures. The main-screen
 * test enters the sample and stand areas through its save menu item, and the other two store 0.5
 * and 12.0 first with updateForestArea. Each test uses its own retId.
 */
package hu.melrevel.android.app.ftb.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.Series;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.model.FafajEntity;
import hu.melrevel.android.app.model.ForestArea;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tally of two species (KTT with dmax 60, k 1; BK with dmax 30, k 2), worked out by hand from VolumeCalculator:
 * the log-log fit goes through the geometric mean of the heights per diameter (KTT: h(20) = sqrt(16*18) = 16.97,
 * h(28) = 22; BK: h(24) = 20, h(32) = sqrt(24*25) = 24.49), one tree's volume is
 * (p1 + p2*d*h + p3*d + p4*h) * (h/(h-1.3))^k * d^2*h/1e8, above dmax the dmax volume times d^2/dmax^2, to 2 decimals:
 * KTT 0.26 (x5), 0.72 (x4), 1.56 (x1) = 5.74 m3; BK 0.55 (x6), 1.23 (x3), 2.29 (x2) = 11.57 m3.
 * With a 0.5 ha sample in a 12 ha stand: KTT 138 m3, 20 db/ha, 11 m3/ha; BK 278 m3, 22 db/ha, 23 m3/ha.
 */
@RunWith(RobolectricTestRunner.class)
public class FtbCalcTest
{
    @Before
    public void freshDatabase() throws Exception
    {
        // Runs before each test, ahead of any DbHelper use.
        Databases.reset();
    }

    /**
     * The last two FafajEntity arguments are the k and dmax named in the class comment. Each
     * ForestRow holds species, diameter, comma-separated heights or null, and count. The 36 cm KTT
     * row and the 40 cm BK row have no heights, so their heights must come from the fitted curve.
     */
    private static void insertTally(String retId)
    {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.insertFafajEntity(new FafajEntity("KTT", 2800d, 0.4, 12d, 25d, 1, 60));
        db.insertFafajEntity(new FafajEntity("BK", 3200d, 0.3, 8d, 30d, 2, 30));
        db.insertFtb(new ForestRow(retId, "KTT", 20, "16,18", 5));
        db.insertFtb(new ForestRow(retId, "KTT", 28, "22", 4));
        db.insertFtb(new ForestRow(retId, "KTT", 36, null, 1));
        db.insertFtb(new ForestRow(retId, "BK", 24, "20", 6));
        db.insertFtb(new ForestRow(retId, "BK", 32, "24,25", 3));
        db.insertFtb(new ForestRow(retId, "BK", 40, null, 2));
    }

    /**
     * Every screen gets the same three extras. fafaj is null for the main screen and a species
     * code for the single-species screens.
     */
    private static Intent intent(Class<?> screen, String retId, String fafaj)
    {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("retId", retId).putExtra("search", "x").putExtra("fafaj", fafaj);
    }

    private static String text(View view, int id)
    {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenSavesAreasAndListsSpeciesTotals()
    {
        insertTally("CALC1");
        // Opened with no area stored for CALC1, so the first two saves can be checked by the area
        // staying null.
        Activity activity = Robolectric.buildActivity(FtbCalcMainActivity.class, intent(FtbCalcMainActivity.class, "CALC1", null)).setup().get();

        ((TextView) activity.findViewById(R.id.eTer)).setText("12");
        ((TextView) activity.findViewById(R.id.mTer)).setText("20");
        // A sample area of 20 with a stand area of 12 shows the check message, and nothing is
        // stored.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(activity.getString(R.string.msg_check_m_e_ter), ShadowToast.getTextOfLatestToast());
        assertNull(DbHelper.getInstance(activity).getForestArea("CALC1"));
        ((TextView) activity.findViewById(R.id.mTer)).setText(".");
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertNull(DbHelper.getInstance(activity).getForestArea("CALC1"));

        ((TextView) activity.findViewById(R.id.mTer)).setText("0.5");
        // With 0.5 and 12 the save goes through and both values are stored as entered.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        ForestArea area = DbHelper.getInstance(activity).getForestArea("CALC1");
        assertEquals(0.5, area.sampleArea, 1e-9);
        assertEquals(12.0, area.standArea, 1e-9);

        // The totals are the two species rows added up: 11 + 10 = 21 trees, 12 + 6 = 18, 278 + 138
        // = 416, 23 + 11 = 34 m3/ha and 22 + 20 = 42 db/ha.
        assertEquals("21", text(activity.getWindow().getDecorView(), R.id.dbSum));
        assertEquals("18", text(activity.getWindow().getDecorView(), R.id.mTerSum));
        assertEquals("416", text(activity.getWindow().getDecorView(), R.id.oTerSum));
        assertEquals("34 m3/ha", text(activity.getWindow().getDecorView(), R.id.summ3ha));
        assertEquals("42 db/ha", text(activity.getWindow().getDecorView(), R.id.sumdbha));

        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is BK and row 1 is KTT. The second column counts trees: 6 + 3 + 2 = 11 and 5 + 4 +
        // 1 = 10. The third shows the sample volume rounded: 11.57 gives 12 and 5.74 gives 6. The
        // fourth scales it by 12 / 0.5 = 24: 11.57 * 24 = 277.68 rounds to 278.
        String[][] rows = {{"BK", "11", "12", "278", "22 db/ha", "23 m3/ha"}, {"KTT", "10", "6", "138", "20 db/ha", "11 m3/ha"}};
        int[] ids = {R.id.fafaj, R.id.db, R.id.mTer, R.id.oTer, R.id.dbha, R.id.m3ha};
        for (int r = 0; r < 2; r++)
        {
            View row = list.getAdapter().getView(r, null, list);
            for (int c = 0; c < ids.length; c++)
                assertEquals(rows[r][c], text(row, ids[c]));
        }
        // Each list item is a SampleSeries whose weighted sum is the sample volume, here without
        // rounding.
        assertEquals(11.57, ((SampleSeries) list.getAdapter().getItem(0)).getWeightedSum(), 1e-9);
        assertEquals(5.74, ((SampleSeries) list.getAdapter().getItem(1)).getWeightedSum(), 1e-9);

        // A tap on row 1 opens the details screen for KTT. The diagram view in the BK row opens
        // the graph for BK.
        list.performItemClick(null, 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(FtbCalcDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("KTT", details.getStringExtra("fafaj"));

        View bkRow = list.getAdapter().getView(0, null, list);
        bkRow.findViewById(R.id.diagram).performClick();
        Intent graph = shadowOf(activity).getNextStartedActivity();
        assertEquals(FtbGraphActivity.class.getName(), graph.getComponent().getClassName());
        assertEquals("BK", graph.getStringExtra("fafaj"));
    }

    @Test
    public void detailsScreenShowsDiametersAndWeiseMeanTree()
    {
        insertTally("CALC2");
        // The areas are stored before the screen opens, so it can scale the sample to the stand.
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).updateForestArea("CALC2", 0.5, 12.0);
        Activity activity = Robolectric.buildActivity(FtbCalcDetailsActivity.class, intent(FtbCalcDetailsActivity.class, "CALC2", "BK")).setup().get();
        View screen = activity.getWindow().getDecorView();

        // The same figures as BK's main-list row, but dbha and m3ha have no unit text here.
        String[] expected = {"BK", "11", "12", "278", "22", "23"};
        int[] ids = {R.id.fafaj, R.id.sumDb, R.id.mTer, R.id.oTer, R.id.dbha, R.id.m3ha};
        for (int c = 0; c < ids.length; c++)
            assertEquals(expected[c], text(screen, ids[c]));

        // Weise: 60 % of 11 trees is reached at 32 cm; mean height (24+25)/2; above dmax 30 the volume at 30 cm * 32^2/30^2
        assertEquals("32(W)", text(screen, R.id.wAtmero));
        assertEquals("24.500(W)", text(screen, R.id.wAvgMagassag));
        assertEquals("1.230(W)", text(screen, R.id.weTer));

        ListView list = activity.findViewById(R.id.listView);
        // The height column holds the measured height at 24 cm, the geometric mean sqrt(24*25) =
        // 24.49 at 32 cm, and at 40 cm the fitted curve: b = ln(24.49/20)/ln(32/24) = 0.705, 24.49
        // * (40/32)^0.705 = 28.67.
        String[][] rows = {{"24", "6", "20.00", "0.550", "20"}, {"32", "3", "24.49", "1.230", "24,25"}, {"40", "2", "28.67", "2.290", null}};
        int[] rowIds = {R.id.atmero, R.id.db, R.id.szamMag, R.id.eTer, R.id.magassagok};
        assertEquals(3, list.getAdapter().getCount());
        for (int r = 0; r < rows.length; r++)
        {
            View row = list.getAdapter().getView(r, null, list);
            for (int c = 0; c < 4; c++)
                assertEquals(rows[r][c], text(row, rowIds[c]));
            View heights = row.findViewById(R.id.magassagok);
            // The heights text is hidden (GONE) for the 40 cm row, which has no measured heights,
            // and visible with the stored string otherwise.
            assertEquals(rows[r][4] == null ? View.GONE : View.VISIBLE, heights.getVisibility());
            if (rows[r][4] != null)
                assertEquals(rows[r][4], text(row, R.id.magassagok));
        }
    }

    @Test
    public void graphScreenDrawsHeightsCurveCountsAndNormalCurve()
    {
        insertTally("CALC3");
        DbHelper.getInstance(RuntimeEnvironment.getApplication()).updateForestArea("CALC3", 0.5, 12.0);
        Activity activity = Robolectric.buildActivity(FtbGraphActivity.class, intent(FtbGraphActivity.class, "CALC3", "KTT")).setup().get();
        View screen = activity.getWindow().getDecorView();
        // 5 + 4 + 1 = 10 KTT trees and 138 m3 for the stand, as on the main list.
        assertEquals("10", text(screen, R.id.db));
        assertEquals("138", text(screen, R.id.oTer));

        GraphView graph = activity.findViewById(R.id.graph);
        assertEquals(2, graph.getSeries().size());
        // The left scale holds the fitted curve first and the measured heights second.
        Series<?> powerCurve = graph.getSeries().get(0);
        Series<?> heights = graph.getSeries().get(1);
        // h = a*d^b through (20, 16.97) and (28, 22): b = ln(22/16.97)/ln(28/20) = 0.7714, a = 1.6829; the curve starts at d = 2
        assertEquals(2.0, powerCurve.getLowestValueX(), 1e-9);
        // The curve rises (b > 0), so its lowest point is at d = 2: 1.6829 * 2^0.7714 ≈ 2.8726.
        assertEquals(2.872591, powerCurve.getLowestValueY(), 1e-5);
        // The height points are the raw measured heights 16, 18 and 22, not the 16.97 mean used
        // for the fit.
        assertEquals(16.0, heights.getLowestValueY(), 1e-9);
        assertEquals(22.0, heights.getHighestValueY(), 1e-9);
        assertEquals(30.0, graph.getViewport().getMaxY(false), 1e-9);

        // The second scale holds the tree counts per diameter first and the normal curve second.
        assertEquals(2, graph.getSecondScale().getSeries().size());
        Series<?> counts = graph.getSecondScale().getSeries().get(0);
        Series<?> normal = graph.getSecondScale().getSeries().get(1);
        // The counts run from 20 to 36 cm and peak at 5 trees, at 20 cm.
        assertEquals(20.0, counts.getLowestValueX(), 1e-9);
        assertEquals(36.0, counts.getHighestValueX(), 1e-9);
        assertEquals(5.0, counts.getHighestValueY(), 1e-9);
        assertEquals(10.0, graph.getSecondScale().getMaxY(false), 1e-9);
        // counts 5, 4, 1 at 20, 28, 36: area 8*4 + 8*1 + 2*5 = 50, mean 24.8, variance 281.6/9; peak 50/sqrt(2*pi*variance)
        assertEquals(3.566030, normal.getHighestValueY(), 1e-5);
    }
}
