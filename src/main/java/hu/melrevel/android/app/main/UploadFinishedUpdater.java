/*
 * Reloads the activity's list with the current search text and the selected organisation's code,
 * or null when none is selected.
 */
package hu.melrevel.android.app.main;

class UploadFinishedUpdater implements Runnable {
    private final SyncThread2 syncThread;

    UploadFinishedUpdater(SyncThread2 syncThread) {
        this.syncThread = syncThread;
    }

    @Override
    public void run() {
        syncThread.activity.adapter.loadByFilter(syncThread.activity.searchText, syncThread.activity.organisation != null ? syncThread.activity.organisation.code : null);
    }
}
