/*
 * Shows an upload failure alert for the activity held by the given SyncThread2, titled upload2
 * with the szinkronizalas6 message, and posts the notifUpFail notification.
 */
package hu.melrevel.android.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import hu.melrevel.teri.R;

class UploadFailureNotifier implements Runnable {
    final SyncThread2 syncThread;

    UploadFailureNotifier(SyncThread2 syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(syncThread.activity)
                .setTitle(R.string.upload2)
                .setMessage(R.string.szinkronizalas6)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes retries by starting the upload again through the activity; No only
                        // closes the alert.
                        syncThread.activity.startUpload();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

        syncThread.activity.showNotification(R.string.notifUpFail);
    }
}
