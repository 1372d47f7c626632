/*
 * Checks that the sheets screen, opened for one area, pages only through that area's stored
 * documents in insertion order. Each page is titled with its type label and position, and each
 * template reaches its page's WebView unchanged.
 */
package hu.melrevel.android.app.sheet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.model.DocumentItem;
import hu.melrevel.teri.Databases;
import hu.melrevel.teri.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sheets screen pages through one area's downloaded documents. */
@RunWith(RobolectricTestRunner.class)
public class SheetActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesThroughTheAreasDocumentsWholeWithTheirLabels() throws Exception {
        Databases.reset();
        // Both templates contain "#" and "%", which are special in URL-encoded data; comparing the
        // exact string shows nothing was escaped or cut before loading.
        String elap = "<p style=\"color:#ff0000;width:50%\">E-lap #1 100%</p>";
        String leirolap = "<table width=\"100%\"><tr><td bgcolor=\"#cccccc\">Leírás</td></tr></table>";
        // Two sheets for S1 with one for S2 stored between them; only S1's two become pages, ELAP
        // first and LEIROLAP second.
        store("S1", "ELAP", elap);
        store("S2", "EGYEB", "más terület");
        store("S1", "LEIROLAP", leirolap);

        Intent intent = new Intent(context, SheetActivity.class).putExtra("retId", "S1").putExtra("search", "bü");
        SheetActivity activity = Robolectric.buildActivity(SheetActivity.class, intent).setup().get();
        // Idling lets the pager and its fragments finish setting up before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();

        assertEquals(2, adapter.getCount());
        assertEquals(context.getString(R.string.elap_key) + " ( 1 / 2 )", activity.getActionBar().getTitle());
        assertEquals(elap, html(adapter, 0));

        pager.setCurrentItem(1);
        // The title for the new page is set only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.leirolap_key) + " (2 / 2 )", activity.getActionBar().getTitle());
        assertEquals(leirolap, html(adapter, 1));
    }

    /**
     * Inserts one document row with only its retid, type and template set.
     */
    private void store(String retId, String type, String template) {
        DocumentItem item = new DocumentItem();
        item.setRetId(retId);
        item.setType(type);
        item.setTemplate(template);
        DbHelper.getInstance(context).insertSheet(item);
    }

    /**
     * Takes the page fragment's WebView and returns the data of its last loadDataWithBaseURL call,
     * as recorded by the shadow.
     */
    private static String html(FragmentPagerAdapter adapter, int page) {
        WebView webview = (WebView) adapter.getItem(page).getView().findViewById(R.id.webview);
        return shadowOf(webview).getLastLoadDataWithBaseURL().data;
    }
}
