/*
 * Runs a full reset download off the UI thread. It empties the polygon, sheet, organisation and
 * fafaj stores, then fetches the organisation structure, the fafaj list, the size of the ret id
 * list, and that list page by page as area info. Each item is inserted through DbHelper, with the
 * progress dialog's max and progress reset between phases. On success a preference flag is set. On
 * any JSONException all four stores are cleared again and a retry of syncData is offered. In both
 * cases the dialog is dismissed, the list and organisation name are refreshed, and, when the
 * docDownloadKey setting is on (default true), a document sync starts for all polygon ret ids.
 */
package hu.melrevel.android.app.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import hu.melrevel.android.app.database.AppUtils;
import hu.melrevel.android.app.database.DbHelper;
import hu.melrevel.android.app.database.JsonMapper;
import hu.melrevel.android.app.database.ServerRequests;
import hu.melrevel.android.app.database.SyncOperation;
import hu.melrevel.android.app.model.AreaInfo;
import hu.melrevel.android.app.model.FafajEntity;
import hu.melrevel.android.app.model.Organisation;
import hu.melrevel.android.app.settings.SyncSettings;
import hu.melrevel.teri.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Szervezet, fafaj es azonosito adatok letoltese
 */
class SyncThread extends Thread {

    private final MainActivity activity;
    private final ProgressDialog dialog;

    SyncThread(MainActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        try {
            // Letoroljuk a meglevo adatokat
            DbHelper.getInstance(activity).clearPolygons();
            DbHelper.getInstance(activity).truncateSheets();
            DbHelper.getInstance(activity).clearOrganisations();
            DbHelper.getInstance(activity).clearFafajEntities();

            String response;
            JSONObject responseObj;
            JSONArray resultList;

            // Szervezet adatok letoltese es menteses
            response = ServerRequests.sendSimple(activity, "getOrganisationStructure", SyncOperation.DL_ORGANISATION_STRUCTURE);
            try {
                // A response that is not JSON becomes an exception carrying the szinkronizalas5
                // text, which the failure dialog shows as its title.
                responseObj = new JSONObject(response);
            } catch (JSONException e) {
                throw new JSONException(activity.getResources().getString(R.string.szinkronizalas5));
            }
            try {
                // Without resultList the response is treated as a server error and its errorCode
                // becomes the message; a missing errorCode throws from getString.
                resultList = responseObj.getJSONArray("resultList");
            } catch (JSONException e) {
                throw new JSONException(responseObj.getString("errorCode"));
            }

            // The progress max is the organisation count for this phase only.
            dialog.setMax(resultList.length());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage(activity.getString(R.string.szinkronizalas7));
                }
            });

            for (int x = 0; x < resultList.length(); x++) {
                Organisation organisation = JsonMapper.parseOrganisation(resultList.getJSONObject(x));
                DbHelper.getInstance(activity).insertOrganisation(organisation);
                // Progress updates every tenth item and on the last one; 23 organisations give 10,
                // 20 and 23.
                if ((x + 1) % 10 == 0 || x + 1 == resultList.length()) {
                    dialog.setProgress(x+1);
                }
            }
            // Resetting max and progress keeps this phase's values from showing while the next
            // request is pending.
            dialog.setMax(100);
            dialog.setProgress(0);

            // Fafaj adatok letoltese es mentese
            response = ServerRequests.sendSimple(activity, "getFafajList", SyncOperation.DL_FAFAJ_LIST);
            try {
                responseObj = new JSONObject(response);
            } catch (JSONException e) {
                throw new JSONException(activity.getResources().getString(R.string.szinkronizalas5));
            }
            try {
                resultList = responseObj.getJSONArray("resultList");
            } catch (JSONException e) {
                throw new JSONException(responseObj.getString("errorCode"));
            }

            dialog.setMax(resultList.length());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setMessage(activity.getString(R.string.szinkronizalas11));
                }
            });

            for (int y = 0; y < resultList.length(); y ++) {
                FafajEntity fafaj = JsonMapper.parseParameters(resultList.getJSONObject(y));
                // parseParameters can return null; those entries are skipped but still counted
                // toward the progress.
                if (fafaj != null) {
                    DbHelper.getInstance(activity).insertFafajEntity(fafaj);
                }
                if ((y + 1) % 10 == 0 || y + 1 == resultList.length()) {
                    dialog.setProgress(y+1);
                }
            }
            dialog.setMax(100);
            dialog.setProgress(0);

            // Azonositok meretenek lekerdezese
            int limitSize = 1000;
            response = ServerRequests.sendSimple(activity, "getRetidListSize", SyncOperation.DL_ORGANISATION_STRUCTURE);
            try {
                responseObj = new JSONObject(response);
            } catch (JSONException e) {
                throw new JSONException(activity.getResources().getString(R.string.szinkronizalas5));
            }
            try {
                // This call expects a "result" object rather than a list. If it throws,
                // responseObj still holds the outer response, so errorCode is read from there.
                responseObj = responseObj.getJSONObject("result");
            } catch (JSONException e) {
                throw new JSONException(responseObj.getString("errorCode"));
            }

            // The reported size sets the number of pages; a missing size throws and aborts the
            // run.
            int conditionSize = responseObj.getInt("size");
            // A nagy adatkeszlet miatt beallitas alapjan a limit nagyobb lesz
            if (activity.preferences.getBoolean(MainActivity.bigDataKeyName, false)) {
                limitSize = 2500;
            }

            dialog.setMax(conditionSize);
            dialog.setProgress(0);

            // Pages are requested by offset. With size 2300 and limit 1000, the offsets are 0,
            // 1000 and 2000, and the last page should hold 300 entries.
            for (int z = 0; z < conditionSize; z += limitSize) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage(activity.getString(R.string.szinkronizalas2));
                    }
                });

                // Azo azonosito listak letoltese
                response = ServerRequests.sendPaged(activity, "getAzokListLimitOffset", SyncOperation.DL_FOREST_DETAILS_LIMIT, limitSize, z);
                // Requests limitSize entries starting at offset z.
                try {
                    responseObj = new JSONObject(response);
                } catch (JSONException e) {
                    throw new JSONException(activity.getResources().getString(R.string.szinkronizalas5));
                }
                try {
                    resultList = responseObj.getJSONArray("resultList");
                } catch (JSONException e) {
                    throw new JSONException(responseObj.getString("errorCode"));
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.setMessage(activity.getString(R.string.szinkronizalas3));
                    }
                });

                // Azo listan szurjuk vegig az adatokat
                for (int x = 0; x < resultList.length(); x++) {
                    // Each entry becomes one AreaInfo polygon row.
                    AreaInfo areaInfo = AppUtils.parseAreaInfo(resultList.getJSONObject(x));
                    DbHelper.getInstance(activity).insertPolygon(areaInfo);

                    if ((x + 1) % 10 == 0 || x + 1 == resultList.length()) {
                        // Progress counts across pages; on the page at z = 1000, x = 9 gives 1010.
                        dialog.setProgress(z + x + 1);
                    }
                }
                // After each page progress jumps to the next offset.
                dialog.setProgress(z + limitSize);
            }

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SharedPreferences.Editor editor = activity.preferences.edit();
                    // Records that the base data download finished; it is written only on this
                    // success path.
                    editor.putInt("downloadSucces", 1);
                    editor.apply();

                    // The alert appears only when document download is off. Otherwise the document
                    // sync started at the end shows the same success message when it finishes.
                    if (!activity.preferences.getBoolean(SyncSettings.docDownloadKey, true)) {
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.succesDownloadMsg)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();

                        activity.showNotification(R.string.notifDownSucces);
                    }
                }
            });
        } catch (JSONException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clearing again removes whatever earlier phases and pages had inserted before
                    // the failure.
                    DbHelper.getInstance(activity).clearPolygons();
                    DbHelper.getInstance(activity).truncateSheets();
                    DbHelper.getInstance(activity).clearOrganisations();
                    DbHelper.getInstance(activity).clearFafajEntities();

                    // The title is the exception message: the szinkronizalas5 text or the server's
                    // errorCode.
                    new AlertDialog.Builder(activity)
                            .setTitle(e.getMessage())
                            .setMessage(R.string.szinkronizalas6)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Yes restarts the whole download through syncData.
                                    activity.syncData();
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
        // This and the refresh below run after both the success and the failure branch.
        dialog.dismiss();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list reloads with the current search text, passing null as the organisation
                // code when none is selected.
                activity.adapter.loadByFilter(activity.searchText, activity.organisation != null ? activity.organisation.code : null);
                activity.refreshOrganisationName();
                // Beallitas eseten elinditjuk a dokumentumokat szinkronizalo szalat
                if (activity.preferences.getBoolean(SyncSettings.docDownloadKey, true)) {
                    // Passes every polygon ret id, not only the selected organisation's, so
                    // DocumentSyncThread uses this explicit list instead of its own lookup. This
                    // also runs after a failed download, when the polygon store has just been
                    // cleared.
                    activity.syncDocuments(DbHelper.getInstance(activity).getAllPolygonRetIds());
                }
            }
        });
    }
}
