/*
 * The screen of one area, opened from the main list or from the map bubble with the extras "id"
 * (the area's row id), "retId", "search" and "openFromMap". It shows the area's name, code, size
 * and data sheet, and leads to the note, the sheets, the tree tally, the volume calculator, the
 * area map and the camera. Leaving returns result code 1 with "search" and "retId".
 */
package hu.melrevel.android.app.details;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.util.AppStorage;
import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.ftb.calc.FtbCalcMainActivity;
import hu.melrevel.android.app.map.ForestDetailsMapActivity;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.note.NoteActivity;
import hu.melrevel.android.app.sheet.SheetActivity;
import hu.melrevel.teri.R;

import java.io.File;

public class DetailsActivity extends Activity {

	private static final int PICTURE_REQUEST = 2;

	private String search;
	private String retId;
	private boolean openFromMap;
	private String picturePath;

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

		setContentView(R.layout.activity_details);

		retId = getIntent().getStringExtra("retId");
		search = getIntent().getStringExtra("search");
		openFromMap = getIntent().getBooleanExtra("openFromMap", false);

		// The row by id holds the name and the data sheet, the row by retId the code and the size.
		AreaInfo area = DbHelper.getInstance(this).getPolygonById((long) getIntent().getIntExtra("id", 0));
		AreaInfo place = DbHelper.getInstance(this).getPolygonByRetId(retId);
		((TextView) findViewById(R.id.detailsAzok)).setText(place.azok);
		((TextView) findViewById(R.id.detailsArea)).setText(place.area);
		((WebView) findViewById(R.id.dataSheet)).loadDataWithBaseURL(null, area.dataSheet, "text/html", "UTF-8", null);

		if (getActionBar() != null) {
			getActionBar().setTitle(area.name);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		AppStorage.requestStorageAndCamera(this);
	}

	private void open(Class<?> screen) {
		Intent intent = new Intent(this, screen);
		intent.putExtra("retId", retId);
		intent.putExtra("search", search);
		startActivityForResult(intent, 1);
	}

	public void onNoteClick(View view) {
		open(NoteActivity.class);
	}

	public void onSheetClick(View view) {
		open(SheetActivity.class);
	}

	public void onFtbClick(View view) {
		open(FtbActivity.class);
	}

	public void onCalcClick(View view) {
		open(FtbCalcMainActivity.class);
	}

	/** Opened from the map, the map is the screen below: going back to it shows the area. */
	public void onMapClick(View view) {
		if (openFromMap) {
			sendResult();
			return;
		}
		Intent intent = new Intent(this, ForestDetailsMapActivity.class);
		intent.putExtra("id", retId);
		intent.putExtra("search", search);
		startActivityForResult(intent, 1);
	}

	/** The camera writes the picture into a new file under photosDir, named after the area. */
	public void onPictureClick(View view) {
		File dir = new File(Environment.getExternalStorageDirectory(), AppUtils.photosDir);
		dir.mkdirs();
		File picture = new File(dir, retId + "_" + System.currentTimeMillis() + ".jpg");
		picturePath = picture.getAbsolutePath();

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
		startActivityForResult(intent, PICTURE_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == PICTURE_REQUEST && resultCode == RESULT_OK) {
			DbHelper.getInstance(this).insertPicture(retId, picturePath);
		} else if (resultCode == RESULT_FIRST_USER && data != null) {
			search = data.getStringExtra("search");
			retId = data.getStringExtra("retId");
		}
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
