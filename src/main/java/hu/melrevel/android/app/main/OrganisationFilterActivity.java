/*
 * Lets the user pick an organisation from a list and, when more than one area type exists, switch
 * the area type with a spinner. The caller's "search" extra is kept, and everything after its
 * first '&' is replaced by the chosen organisation's code. The chosen code is also saved in
 * preferences under MainActivity.organisationKodKeyName. Tapping a row, pressing home or pressing
 * back all finish the screen with result code 1 and the updated search string.
 */
package hu.melrevel.android.app.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import hu.melrevel.android.app.App;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.map.AreaType;
import hu.melrevel.android.app.model.Organisation;
import hu.melrevel.teri.R;

/**
 * Szervezet szűrő képernyő
 */
public class OrganisationFilterActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.organisation_filter_list);

		// Set the search text
		this.searchText = getIntent().getStringExtra("search");

		// Prepare: If we have less than two areas, then no spinner is needed
		int length = AreaType.loadFromResources().length;
		// names holds the labels shown in the spinner, and areaNames holds each type's toString
		// form, which is what gets stored in preferences at the same index.
		if (length > 1) {
			String[] names = new String[length];
			areaNames = new String[length];

			AreaType[] types = AreaType.loadFromResources();
			int i = 0;

			for (AreaType mode : types) {
				names[i] = mode.getLabel();
				areaNames[i] = mode.toString();
				i++;
			}

			// Initialize the spinner
			Spinner spinner = (Spinner) findViewById(R.id.foldteruletTipus);

			// Fill adapter
			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerAdapter);

			// Select a type
			int selectedPos = spinnerAdapter.getPosition(AreaType.valueOf(App.getInstance().prefs.getString("selected_foldterulet", App.getAreaTypeName())).getLabel());
			// The stored area name, or App.getAreaTypeName() when none is stored, is turned back
			// into an AreaType with valueOf. Its label is then looked up in the adapter to find
			// the position to preselect.
			spinner.setSelection(selectedPos);

			// Listener, if a selection has been made
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				// The stored-value comparison makes a callback for the already stored type do
				// nothing, including the one a spinner sends when it first lays out. The new area
				// is committed first, and only after that are the first organisation and the list
				// read again from DbHelper.
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// Check if chan ge is necessary
					if (!areaNames[position].equals(App.getInstance().prefs.getString("selected_foldterulet", App.getAreaTypeName()))) {
						// Save th new selection
						App.getInstance().prefs.edit().putString("selected_foldterulet", areaNames[position]).commit();

						// Get the organisation for the new area
						Organisation newOrg = DbHelper.getInstance(OrganisationFilterActivity.this).getFirstOrganisation();

						// Save organisation reference
						applyOrganisation(newOrg);

						// Reload table
						adapter.reload();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					// Nothing
				}
			});
		} else {
			// If we have only one, then no spinner is needed
			findViewById(R.id.foldteruletTipus).setVisibility(View.GONE);
		}

		ListView list = (ListView) findViewById(R.id.list);
		// The spinner listener above uses this field too. It is assigned here in onCreate, before
		// any user selection is dispatched.
		list.setAdapter(adapter = new OrganisationAdapter(this));

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// A tap stores that organisation and returns right away, with no separate confirm
				// step.
				Organisation item = (Organisation) adapter.getItem(position);
				applyOrganisation(item);
				returnResult();
			}

		});
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up button behaves like back and returns the current search string.
		case android.R.id.home:
			returnResult();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		returnResult();
		super.onBackPressed();
	}

	/**
	 * Adapter to interact with the list of organisations
	 */
	private OrganisationAdapter adapter;

	/**
	 * The selected search
	 */
	private String searchText;

	/**
	 * List of organisation types
	 */
	private String[] areaNames;

	/**
	 * Return backward
	 */
	private void returnResult() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("search", searchText);
		// The caller always receives result code 1, whatever path closed the screen.
		setResult(RESULT_FIRST_USER, returnIntent);
		finish();
	}

	/**
	 * Notify every function, that we have a new organisation
	 * 
	 * @param newOrg
	 *            the selected organisation, may be null
	 */
	private void applyOrganisation(Organisation newOrg) {
		// Passing a null organisation stores a null code. Below, the literal text "null" is put
		// into the search string instead.
		App.getInstance().prefs.edit().putString(MainActivity.organisationKodKeyName, newOrg != null ? newOrg.code : null).commit();
		// Only the part before the first '&' is kept. For example, "abc&X12" with organisation
		// code "Y7" becomes "abc&Y7", and "abc" with no '&' also becomes "abc&Y7".
		String[] sels = this.searchText.split("&");
		this.searchText = sels[0] + "&" + ((newOrg != null) ? newOrg.code : "null");
	}
}
