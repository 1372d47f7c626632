/*
 * Activity that lists stored waypoints and routes and reports the user's choice back to its caller
 * with result code 1. Leaving by back or home returns action drawPolygonsOverlay with the incoming
 * search and id extras, and tapping a row returns centerPolygon plus that row's id. Delete buttons
 * in the rows call removeHandler, which asks for confirmation, deletes by the id in the view tag,
 * and makes the adapter reload from the database.
 */
package hu.melrevel.android.module.map.geometry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.map.LayoutIds;
import app.map.StringIds;
import app.map.ViewIds;
import app.map.geo.MapDatabaseHelper;
import app.map.model.RouteData;

public class GeometryActivity extends Activity {

    private GeometryListAdapter adapter;
    private String search;
    private String objectId;

    /**
     * Sets the result before finishing so it reaches the caller; the search and id extras go back
     * unchanged.
     */
    private boolean finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("action", "drawPolygonsOverlay");
        intent.putExtra("search", search);
        intent.putExtra("id", objectId);
        setResult(RESULT_FIRST_USER, intent);
        super.finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        this.finishWithResult();
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.listActivity);

        search = getIntent().getStringExtra("search");
        objectId = getIntent().getStringExtra("id");

        ListView listView = (ListView) this.findViewById(ViewIds.list);
        adapter = new GeometryListAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("action", "centerPolygon");
                intent.putExtra("search", search);
                intent.putExtra("id", objectId);
                // The tapped row's database id, not its list position, identifies the polygon to
                // center.
                intent.putExtra("polygonId", ((RouteData) adapter.getItem(position)).getId());
                setResult(RESULT_FIRST_USER, intent);
                GeometryActivity.super.finish();
            }
        });

        // The up arrow is enabled only when an action bar exists; its home press is routed to
        // onBackPressed.
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        return true;
    }

    public void removeHandler(final View view) {
        new AlertDialog.Builder(this).setTitle(StringIds.delete).setMessage(StringIds.deleteGeometryMessage).setPositiveButton(StringIds.delete, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The tag holds the item's id as a Long, set in GeometryListAdapter.getView, and
                // is unboxed here.
                long id = (Long) view.getTag();
                MapDatabaseHelper.getInstance(GeometryActivity.this).deleteWaypoint(id);
                adapter.notifyDataSetChanged();
            }
        }).setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
