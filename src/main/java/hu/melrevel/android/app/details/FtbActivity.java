/*
 * Tree tally (FTB) of the area given as the "retId" extra. A species code (suggested from the
 * recent ones), a diameter and an optional height (0 = none) are picked; "+" counts one tree into
 * the FTB row of that species and diameter, adding the height to its MAGASSAG list, and "-" takes
 * one back. The rows are listed; a long tap on one deletes all rows of its species. Leaving
 * returns result code 1 with "search" and "retId".
 */
package hu.melrevel.android.app.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.model.ForestRow;
import hu.melrevel.android.app.view.AutoCompleteZeroHackTextView;
import hu.melrevel.teri.R;

import java.util.ArrayList;
import java.util.List;

public class FtbActivity extends Activity {

	private String search;
	private String retId;
	private AutoCompleteZeroHackTextView fafaj;
	private NumberPicker atmero;
	private NumberPicker magassag;
	private ListView list;
	private List<ForestRow> rows;

	private void sendResult() {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("search", search);
		resultIntent.putExtra("retId", retId);
		setResult(RESULT_FIRST_USER, resultIntent);
		finish();
	}

	@Override
	public void onBackPressed() {
		sendResult();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ftb);

		retId = getIntent().getStringExtra("retId");
		search = getIntent().getStringExtra("search");

		fafaj = (AutoCompleteZeroHackTextView) findViewById(R.id.ftbFafaj);
		atmero = (NumberPicker) findViewById(R.id.ftbAtmero);
		atmero.setMinValue(1);
		atmero.setMaxValue(200);
		magassag = (NumberPicker) findViewById(R.id.ftbMagassag);
		magassag.setMinValue(0);
		magassag.setMaxValue(60);
		AppUtils.setDividerColor(atmero);
		AppUtils.setDividerColor(magassag);

		list = (ListView) findViewById(R.id.ftbList);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final String code = rows.get(position).getFafaj();
				new AlertDialog.Builder(FtbActivity.this)
						.setMessage(getString(R.string.ftb_delete_fafaj, code))
						.setNegativeButton(R.string.no, null)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DbHelper.getInstance(FtbActivity.this).deleteFtbByFafajAndRetId(code, retId);
								refresh();
							}
						}).show();
				return true;
			}
		});
		refresh();

		if (getActionBar() != null) {
			getActionBar().setTitle(DbHelper.getInstance(this).getPolygonName(retId));
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	private void refresh() {
		DbHelper db = DbHelper.getInstance(this);
		fafaj.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, db.getRecentFafajs(retId)));

		rows = db.getFtbRecords(retId);
		List<String> lines = new ArrayList<String>();
		for (ForestRow row : rows) {
			lines.add(row.getFafaj() + "  " + row.getDiameter() + " cm  " + row.getCount() + " db  " + row.getHeights());
		}
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
	}

	public void onPlusClick(View view) {
		count(true);
	}

	public void onMinusClick(View view) {
		count(false);
	}

	public void onNextDiameterClick(View view) {
		AppUtils.changeValueByOne(atmero);
	}

	private void count(boolean up) {
		String code = fafaj.getText().toString().trim();
		if (code.length() == 0) {
			Toast.makeText(this, R.string.ftb_fafaj_missing, Toast.LENGTH_LONG).show();
			return;
		}
		Integer diameter = atmero.getValue();
		int height = magassag.getValue();

		DbHelper db = DbHelper.getInstance(this);
		if (db.existsFtb(code, diameter, retId)) {
			for (ForestRow row : db.getFtbRecords(retId)) {
				if (code.equals(row.getFafaj()) && diameter.equals(row.getAtmero())) {
					if (up) {
						row.incrementCount();
						if (height > 0) row.addHeight(height);
					} else {
						row.decrementCount();
						if (height > 0) row.removeLastHeight();
					}
					db.updateFtb(row);
				}
			}
		} else if (up) {
			db.insertFtb(new ForestRow(retId, code, diameter, height > 0 ? Integer.toString(height) : "", 1));
		}
		refresh();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			sendResult();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
