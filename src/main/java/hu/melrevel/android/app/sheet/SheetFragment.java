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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.teri.R;

public class SheetFragment extends Fragment {
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent container nothing is inflated and no page view is returned.
		if (container == null) {
			return null;
		}
		
		FragmentActivity act = getActivity();
		
		Long id = getArguments().getLong("id");
		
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
		webview.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

		return webviewLayout;
	};
	
}
