/*
 * Sets the progress dialog of the given SyncThread2 to the noteUpload1 text, reading the thread's
 * dialog and activity fields directly.
 */
package hu.melrevel.android.app.main;

import hu.melrevel.teri.R;

class NoteUploadMessage implements Runnable {
    final SyncThread2 syncThread;

    NoteUploadMessage(SyncThread2 syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void run() {
        syncThread.dialog.setMessage(syncThread.activity.getString(R.string.noteUpload1));
    }
}
