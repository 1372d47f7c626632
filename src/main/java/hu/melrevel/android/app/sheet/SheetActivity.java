/*
 * Pages through the sheets stored for one record, given as the "retId" extra, in a ViewPager
 * backed by SheetPagerAdapter, and titles the action bar with the current sheet's type label and
 * position. The adapter loads the sheet ids and getSheetTypes loads the type codes, and page i is
 * labelled with types.get(i), so both queries must list the same sheets in the same order. Leaving
 * through back or home returns result code 1 with the received "search" and "retId" extras, and
 * puts the record id under "id" as well.
 */
package hu.melrevel.android.app.sheet;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.teri.R;

import java.util.List;

public class SheetActivity extends FragmentActivity {

	// Adapter providing the sheet fragments to display
	private SheetPagerAdapter adapter;
	private String search;
	private String retId;
	
	private void sendResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("search", search);
		resultIntent.putExtra("retId", retId);
		resultIntent.putExtra("id", retId);
		setResult(RESULT_FIRST_USER, resultIntent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		sendResult();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.setContentView(R.layout.viewpager_layout);
		
		// Read the record id and the search text passed by the caller
		retId = getIntent().getStringExtra("retId");
		search = getIntent().getStringExtra("search");

		// Get the sheet types of the record
		final List<String> types = DbHelper.getInstance(this).getSheetTypes(retId);
		// ... and create the adapter providing the inflated fragments
		adapter = new SheetPagerAdapter(getSupportFragmentManager(), this, retId);

		// With no sheet types the title is not set. With three sheets, the first title is the
		// first type's label followed by " ( 1 / 3 )", since adapter.getCount() is the fragment count.
		if (types.size() > 0) {
			String currTitle = SheetTypes.getSheetTypeLabel(types.get(0))
					+ (adapter.getCount() > 0 ? " ( 1 / " + adapter.getCount() + " )" : "");

			getActionBar().setTitle(currTitle);
		}

		ViewPager viewPager = (ViewPager) super.findViewById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			// Called when a page gets selected: show its type and position in the title
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so selecting the second of three pages shows "2 / 3"
				// after the label.
				String currTitle = SheetTypes.getSheetTypeLabel(types.get(position)) + " ("
						+ (adapter.getCount() > 0 ? position + 1 + " / " + adapter.getCount() + " )" : "");
				getActionBar().setTitle(currTitle);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// The action bar should contain a back button to return to the previous screen
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
			sendResult();
            return true;
        default:
            return super.onMenuItemSelected(featureId, item);
        }
    }
}
