/*
 * Runs the upload half of synchronisation on a background thread, in four stages that each send
 * local data to the server: record ids, then pictures per record id, then polygons, then notes.
 * Every server reply must parse as JSON with a "result" of "OK". Only after that does the stage
 * clear the matching local data, so a stage is never deleted unless the server has taken it.
 * Progress text changes and the final outcome are posted to the activity with runOnUiThread.
 * Whether the upload succeeds or fails, the dialog is dismissed and UploadFinishedUpdater runs.
 */
package hu.melrevel.android.app.main;

import android.app.ProgressDialog;

import app.map.geo.MapDatabaseHelper;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.database.ServerRequests;
import hu.melrevel.android.app.database.SyncOperation;
import hu.melrevel.teri.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A szinkronizálás adatfeltöltéses része
 */
class SyncThread2 extends Thread {

	/**
	 * Aktivity
	 */
	MainActivity activity;

	/**
	 * ProgressDialog
	 */
	ProgressDialog dialog;

	/**
	 * Konstruktor
	 * 
	 * @param activity
	 *            Aktivity
	 * @param dialog
	 *            ProgressDialog
	 */
	SyncThread2(MainActivity activity, ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	public void run() {
		// Every stage throws into the single catch at the bottom, so a failure skips all later
		// stages, while local data that earlier stages already deleted stays deleted.
		try {
			// Get records from LocalDb
			List<String> ids = DbHelper.getInstance(activity).getAllRetIds();
			// Synchronize them to the Server
			String result = ServerRequests.sendWithList(activity, "setNewFtbList", ids, SyncOperation.UL_FTB);
			JSONObject rs;
			try {
				// A reply that is not JSON is replaced by the szinkronizalas6 string resource, so
				// the user sees a localized message instead of the parser error.
				rs = new JSONObject(result);
			} catch (JSONException ex) {
				String error_message = activity.getResources().getString(R.string.szinkronizalas6);
				throw new JSONException(error_message);
			}
			// Check result
			String res;
			try {
				// If "result" is missing, the server's "errorCode" value becomes the exception
				// message. If that key is missing too, getString throws its own JSONException,
				// which reaches the outer catch as well.
				res = rs.getString("result");
			} catch (JSONException ex) {
				String error_message = rs.getString("errorCode");
				throw new JSONException(error_message);
			}
			// Check result
			if (!"OK".equals(res)) {
				String error_message = activity.getResources().getString(R.string.szinkronizalas6);
				throw new Exception(error_message);
			}

			DbHelper.getInstance(activity).deleteAllFtb();
			{
				// Get Picture filenames from LocalDb
				List<String> pictureRetIds = DbHelper.getInstance(activity).getPictureRetIds();

				activity.runOnUiThread(new FileUploadMessage(this));

				// The maximum is the number of record ids that have pictures, and progress moves
				// from i to i+1 around each one. For example, 3 ids step the bar through 0, 1, 2
				// and finally 3.
				dialog.setMax(pictureRetIds.size());
				for (int i = 0; i < pictureRetIds.size(); i++) {
					String retId = pictureRetIds.get(i);

					dialog.setProgress(i);
					// Get belonged pictures
					List<String> retIds = new ArrayList<String>();
					retIds.add(retId);
					List<String> pics = DbHelper.getInstance(activity).getPictures(retId);
					if (pics != null && pics.size() > 0)
						for (String pic : pics) {
							// Synchronize them to the Server
							result = ServerRequests.sendWithListAndPath(activity, "setImageList", retIds, SyncOperation.UL_FOREST_IMG, pic);
							rs = null;
							try {
								rs = new JSONObject(result);
							} catch (JSONException ex) {
								String error_message = activity.getResources().getString(R.string.szinkronizalas6);
								throw new JSONException(error_message);
							}
							// Check result
							try {
								res = rs.getString("result");
							} catch (JSONException ex) {
								String error_message = rs.getString("errorCode");
								throw new JSONException(error_message);
							}
							// Check result
							if (!"OK".equals(res)) {
								String error_message = activity.getResources().getString(R.string.szinkronizalas6);
								throw new Exception(error_message);
							}
							// Delete allready synced picture filenames from
							// LocalDb
							DbHelper.getInstance(activity).deletePictureByRetIdAndPath(retId, pic);
						}
					dialog.setProgress(i + 1);
				}
			}
			activity.runOnUiThread(new PolygonUploadMessage(this));
			// The polygon and note stages are single requests, so a maximum of 1 is enough.
			dialog.setMax(1);

			// Synchronize them to the Server
			result = ServerRequests.sendSimple(activity, "setPolygonList", SyncOperation.UL_POLYGON);
			rs = null;
			try {
				rs = new JSONObject(result);
			} catch (JSONException ex) {
				String error_message = activity.getResources().getString(R.string.szinkronizalas6);
				throw new JSONException(error_message);
			}

			// Check result
			try {
				res = rs.getString("result");
			} catch (JSONException ex) {
				String error_message = rs.getString("errorCode");
				throw new JSONException(error_message);
			}
			// Check result
			if (!"OK".equals(res)) {
				String error_message = activity.getResources().getString(R.string.szinkronizalas6);
				throw new Exception(error_message);
			}

			// Waypoints are reset only after the server has accepted the polygon upload.
			MapDatabaseHelper.getInstance(activity).resetWaypoints();

			activity.runOnUiThread(new NoteUploadMessage(this));
			dialog.setMax(1);

			// Synchronize them to the Server
			result = ServerRequests.sendSimple(activity, "setNoteList", SyncOperation.UL_NOTE);
			rs = null;
			try {
				rs = new JSONObject(result);
			} catch (JSONException ex) {
				String error_message = activity.getResources().getString(R.string.szinkronizalas6);
				throw new JSONException(error_message);
			}

			// Check result
			try {
				res = rs.getString("result");
			} catch (JSONException ex) {
				String error_message = rs.getString("errorCode");
				throw new JSONException(error_message);
			}
			// Check result
			if (!"OK".equals(res)) {
				String error_message = activity.getResources().getString(R.string.szinkronizalas6);
				throw new Exception(error_message);
			}

			DbHelper.getInstance(activity).deleteAllNotes();

			activity.runOnUiThread(new UploadSuccessNotifier(this));

		} catch (Exception ex) {
			ex.printStackTrace();
			activity.runOnUiThread(new UploadFailureNotifier(this));
		}
		// This is reached on both the success and the failure path, after the outcome message has
		// been posted.
		dialog.dismiss();
		activity.runOnUiThread(new UploadFinishedUpdater(this));
	}
}
