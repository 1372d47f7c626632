/*
 * Shows an upload success alert whose OK button only closes it, then posts the notifUpSucces
 * notification. Both go through the activity held by the given SyncThread2.
 */
package hu.melrevel.android.app.main;

import android.app.AlertDialog;
import android.content.DialogInterface;

import hu.melrevel.teri.R;

class UploadSuccessNotifier implements Runnable {
    private final SyncThread2 syncThread;

    UploadSuccessNotifier(SyncThread2 syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(syncThread.activity)
                .setMessage(R.string.succesUploadMsg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

        syncThread.activity.showNotification(R.string.notifUpSucces);
    }
}
