/*
 * Builds one page of the sheet pager. It reads the sheet id from the "id" long that
 * SheetPagerAdapter puts in the page's argument bundle, loads that sheet's HTML from DbHelper, and
 * shows it in a zoomable WebView inflated from sheet_layout.
 */
package hu.melrevel.android.app.sheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import b.e.a.c_2;
import b.e.a.d_2;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.teri.R;

public class SheetFragment extends c_2 {
	
	
	@Override
	public View Z(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container nothing is inflated and no page view is returned.
		if (container == null) {
			return null;
		}
		
		d_2 act = g();
		
		Long id = l().getLong("id");
		
		// All sheets are displayed the same way, as HTML in a web view.
		LinearLayout webviewLayout = (LinearLayout) inflater.inflate(R.layout.sheet_layout, container, false);
		
		WebView webview = (WebView) webviewLayout.findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		// Pinch zoom stays on while the on-screen zoom buttons are hidden by the next setting.
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setScrollbarFadingEnabled(true);
		

		
		String html = DbHelper.getInstance(act).getSheetTemplate(id);
		webview.loadData(html, "text/html; charset=UTF-8", null);

		return webviewLayout;
	};
	
}
