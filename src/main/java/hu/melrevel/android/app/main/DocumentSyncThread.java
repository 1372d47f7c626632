/*
 * Runs off the UI thread and replaces the locally stored document sheets with ones downloaded for
 * a list of polygon ret ids. It clears the sheets, takes the ids from the constructor list or,
 * when that is null, from the database for the current organisation, and sends them in batches of
 * 50 or 500. Each result's adatLista entries are parsed into DocumentItem rows and inserted.
 * Dialog text changes are posted to the UI thread. Success sets a preference flag and shows an
 * alert; any JSONException clears the sheets again and offers a retry with the same ids.
 */
package hu.melrevel.android.app.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.database.ServerRequests;
import hu.melrevel.android.app.database.SyncOperation;
import hu.melrevel.android.app.model.DocumentItem;
import hu.melrevel.teri.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adott azonositokhoz szinkronizalja a kapcsolodo dokumentumokat
 */
class DocumentSyncThread extends Thread {

    private final MainActivity activity;
    /**
     * Null means the ids are looked up from the database in run; the same value, null or not, is
     * reused by the retry button.
     */
    private final List retIds;
    private final ProgressDialog dialog;

    DocumentSyncThread(MainActivity activity, List retIds, ProgressDialog dialog) {
        this.activity = activity;
        this.retIds = retIds;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Any JSONException below, from parsing or from a server error, abandons the remaining
        // batches and goes to the failure branch.
        try {
            // Dokumentumok letorlese
            DbHelper.getInstance(activity).truncateSheets();

            // Copying into a fresh list leaves the caller's list untouched by subList and by this
            // run.
            List allPolygonIds = new ArrayList();
            // Ha van explicit azonosito lista megadva akkor azt hasznaljuk
            if (retIds != null) {
                allPolygonIds.addAll(retIds);
            // Kulonben mi generaljuk a listat az adatbazisbol
            } else {
                // This path reads activity.organisation.code directly, so an organisation must be
                // selected when retIds is null.
                allPolygonIds = DbHelper.getInstance(activity).getPolygonRetIds(activity.organisation.code);
            }

            String response;
            JSONObject responseObj;
            JSONArray resultList;

            int limitSize;
            // With zero ids the batch loop never runs and the success branch still follows,
            // leaving the sheets empty.
            int conditionSize = allPolygonIds.size();

            dialog.setMax(conditionSize);

            limitSize = 50;
            // A nagy adatkeszlet miatt beallitas alapjan a limit nagyobb lesz
            if (activity.preferences.getBoolean(MainActivity.bigDataKeyName, false)) {
                limitSize = 500;
            }

            // With 120 ids and a limit of 50, z takes 0, 50 and 100, and the batches are ids 0–49,
            // 50–99 and 100–119.
            for (int z = 0; z < conditionSize; z += limitSize) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage(activity.getString(R.string.szinkronizalas9));
                    }
                });

                // Azonositok kivalasztasa
                List batchRetIds = allPolygonIds.subList(z, z + limitSize < allPolygonIds.size() ? z + limitSize : allPolygonIds.size());
                // Sends only the current batch of ids, so one request never carries more than
                // limitSize ids.
                response = ServerRequests.sendWithList(activity, "getDocumentsByRetidList", batchRetIds, SyncOperation.DL_DOCUMENTS);
                try {
                    // A response that is not JSON becomes an exception whose message is the
                    // szinkronizalas5 string, later used as the failure dialog title.
                    responseObj = new JSONObject(response);
                } catch (JSONException e) {
                    throw new JSONException(activity.getResources().getString(R.string.szinkronizalas5));
                }
                try {
                    // A missing resultList is read as a server error; its errorCode becomes the
                    // message, and a missing errorCode throws from getString instead.
                    resultList = responseObj.getJSONArray("resultList");
                } catch (JSONException e) {
                    throw new JSONException(responseObj.getString("errorCode"));
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage(activity.getString(R.string.szinkronizalas4));
                    }
                });

                // At most limitSize results of a batch are stored, even if the server sends more.
                for (int x = 0; x < resultList.length() && x < limitSize; x++) {
                    JSONObject resultObject = resultList.getJSONObject(x);

                    // Every result must carry retid and adatLista, or the whole run aborts.
                    String retId = resultObject.getString("retid");
                    JSONArray adatListaArray = resultObject.getJSONArray("adatLista");

                    for (int y = 0; y < adatListaArray.length(); y ++) {
                        DocumentItem docItem = AppUtils.parseForestTemplate(adatListaArray.getJSONObject(y), retId);
                        DbHelper.getInstance(activity).insertSheet(docItem);
                    }
                    // Progress moves every tenth result; with z = 50 and x = 9 it becomes 60.
                    if ((x + 1) % 10 == 0) {
                        dialog.setProgress(z + x + 1);
                    }
                }
                // After each batch progress jumps to the batch boundary, e.g. 100 after the batch
                // starting at 50.
                dialog.setProgress(z + limitSize);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = activity.preferences.edit();
                    // Records that the document download finished; it is written only on this
                    // success path.
                    editor.putInt("downloadDocSucces", 1);
                    editor.apply();

                    new AlertDialog.Builder(activity)
                            .setMessage(R.string.succesDownloadMsg)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();

                    activity.showNotification(R.string.notifDownSucces);
                }
            });
        } catch (JSONException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing again removes the sheets inserted by batches that finished before
                    // the failure.
                    DbHelper.getInstance(activity).truncateSheets();

                    // The title is the exception message: the szinkronizalas5 text or the server's
                    // errorCode.
                    new AlertDialog.Builder(activity)
                            .setTitle(e.getMessage())
                            .setMessage(R.string.szinkronizalas6)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retrying starts a new document sync with the same retIds, so
                                    // a null list triggers a fresh database lookup.
                                    activity.syncDocuments(retIds);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();

                    activity.showNotification(R.string.notifDownFail);
                }
            });
        }
        // Reached after both the success and the failure branch; the alerts posted above may
        // appear after the dialog is gone.
        dialog.dismiss();
    }
}
