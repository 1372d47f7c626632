/*
 * Grid adapter that draws each File as a two-line, centered TextView with a folder, file or up
 * icon; when FilePicker reports a parent, position 0 is drawn as an up entry labeled with two
 * dots.
 */
package hu.melrevel.android.module.filepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.map.DrawableIds;

import java.io.File;

class FileListAdapter extends BaseAdapter {

    private final Context context;
    private File[] files;
    private TextView textView;
    private boolean hasParent;
    private File item;

    FileListAdapter(Context context) {
        this.context = context;
    }

    void setFiles(File[] files, boolean hasParent) {
        // Keeps its own copy of the array, so later changes to the caller's array don't affect the
        // grid until setFiles is called again.
        this.files = files.clone();
        this.hasParent = hasParent;
    }

    public int getCount() {
        return files == null ? 0 : files.length;
    }

    public Object getItem(int position) {
        return files[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuses the recycled view only when it is a TextView; otherwise it builds and styles a
        // new one, since every cell is a plain TextView.
        if(convertView instanceof TextView) {
            view = convertView;
            textView = (TextView) view;
        } else {
            textView = new TextView(context);
            view = textView;
            textView.setLines(2);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setPadding(5, 10, 5, 10);
        }

        // The first entry leads to the parent directory
        if(position == 0 && hasParent) {
            textView.setCompoundDrawablesWithIntrinsicBounds(0, DrawableIds.folderUp, 0, 0);
            textView.setText("..");
        } else {
            item = files[position];
            textView.setCompoundDrawablesWithIntrinsicBounds(0, item.isDirectory() ? DrawableIds.folder : DrawableIds.file, 0, 0);
            textView.setText(item.getName());
        }

        return view;
    }
}
