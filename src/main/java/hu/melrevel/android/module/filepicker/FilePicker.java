/*
 * Activity that browses external storage in a grid and returns the chosen file's absolute path to
 * its caller with RESULT_OK. Each resume restores the last directory from private preferences, or
 * the storage root if that directory is missing or unreadable, and rebuilds the listing; each
 * pause saves the directory. refreshFileList sorts the optionally filtered entries, puts the
 * parent directory first, and hands the array to FileListAdapter, whose positions match indexes
 * into files. The filter is static, so a caller sets it through setFileFilter before starting the
 * activity, and it stays in effect for later pickers.
 */
package hu.melrevel.android.module.filepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import app.map.LayoutIds;
import app.map.ViewIds;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class FilePicker extends Activity implements AdapterView.OnItemClickListener {

    private static final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static FileFilter fileFilter, acceptFilter;
    private static String errorMessage;
    private static Comparator<File> fileComparator = createFileComparator();
    /**
     * files holds exactly what the grid shows, with the parent entry first when there is one, so a
     * clicked position indexes it directly.
     */
    private File[] files, filesWithParent;
    private File currentDir;

    private FileListAdapter adapter;
    private String callerClass;

    /**
     * Lists currentDir and pushes the result into the adapter; a null listing, for an unreadable
     * path or a non-directory, becomes an empty array, so the grid shows nothing.
     */
    private void refreshFileList() {
        setTitle(currentDir.getAbsolutePath());
        if (fileFilter == null)
            files = currentDir.listFiles();
        else
            files = currentDir.listFiles(fileFilter);
        if (files == null)
            files = new File[0];
        else
            Arrays.sort(files, fileComparator);

        // The parent goes at index 0, ahead of the sorted entries; for example, three entries give
        // a four-cell array whose first cell is the parent, and the adapter is told to draw that
        // cell as an up entry.
        if (currentDir.getParentFile() != null) {
            filesWithParent = new File[files.length + 1];
            filesWithParent[0] = currentDir.getParentFile();
            System.arraycopy(files, 0, filesWithParent, 1, files.length);
            files = filesWithParent;
            adapter.setFiles(files, true);
        } else
            adapter.setFiles(files, false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Directories sort before files, and names within each group compare case-insensitively, so a
     * folder named zeta comes before a file named Alpha.
     */
    private static Comparator<File> createFileComparator() {
        return new Comparator<File>() {
            public int compare(File file1, File file2) {
                if (file1.isDirectory() && !file2.isDirectory())
                    return -1;
                else if (!file1.isDirectory() && file2.isDirectory())
                    return 1;
                else
                    return file1.getName().compareToIgnoreCase(file2.getName());
            }
        };
    }

    public static void setFileFilter(FileFilter fileFilter) {
        FilePicker.fileFilter = fileFilter;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(LayoutIds.filePicker);

        Bundle extras = getIntent().getExtras();
        // The caller's class name is put back unchanged into the result Intent.
        callerClass = extras.getString("class");

        adapter = new FileListAdapter(this);
        GridView gridView = (GridView) findViewById(ViewIds.fileGrid);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(adapter);

        // Shown only on a fresh start, not when the activity is recreated from saved state.
        if (state == null && errorMessage != null)
            showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        String message = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 0:
                builder.setIcon(android.R.drawable.ic_menu_info_details);
                builder.setTitle("Error");
                message = "Invalid file";
                break;
            case 1:
                message = errorMessage;
                break;
            default:
                return null;
        }
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        return builder.create();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item id is the position, so it indexes files directly, including the
        // parent entry at 0.
        File selected = files[(int) id];

        // Entering a directory only rebuilds the listing; choosing a file ends the activity with
        // the path and the caller's class name.
        if (selected.isDirectory()) {
            currentDir = selected;
            refreshFileList();
        } else {
            if (acceptFilter != null && !acceptFilter.accept(selected)) {
                showDialog(0);
            } else {
                Intent result = new Intent();
                result.putExtra("selectedFile", selected.getAbsolutePath());
                result.putExtra("class", callerClass);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences prefs = getSharedPreferences("FilePicker", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // Clearing first means no stale directory remains when currentDir is null.
        edit.clear();
        if (currentDir != null)
            edit.putString("currentDirectory", currentDir.getAbsolutePath());
        edit.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settingsPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fullscreen preference is applied on every resume, so a change made on another screen
        // takes effect on return.
        if (!settingsPref.getBoolean("fullscreen", false)) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        SharedPreferences prefs = getSharedPreferences("FilePicker", MODE_PRIVATE);
        // Restored on every resume, not only on create, so returning to the picker reloads the
        // listing.
        currentDir = new File(prefs.getString("currentDirectory", rootPath));
        if (!currentDir.exists() || !currentDir.canRead())
            currentDir = new File(rootPath);
        refreshFileList();
    }
}
