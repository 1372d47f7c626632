/*
 * Activity that lists the configured map layers; tapping a layer opens its config screen, and the
 * menu opens the add screen, both with request code 1. A result code of 1 from either screen
 * carries an updated search string and makes the adapter refresh. Leaving by back or home passes
 * that search back to this screen's own caller with result code 1. Delete buttons in the rows call
 * removeHandler, which asks for confirmation and removes the layer by the id stored in the view
 * tag.
 */
package hu.melrevel.android.module.map.mobillayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.map.LayoutIds;
import app.map.MenuIds;
import app.map.StringIds;
import app.map.ViewIds;
import app.map.geo.MapDatabaseHelper;
import app.map.model.LayerConfig;

public class MobilLayerActivity extends Activity {

    private LayerAdapter adapter;
    /**
     * Search text from the caller, replaced whenever a child screen returns, then passed to every
     * child and back to the caller.
     */
    private String search;

    private boolean finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("search", search);
        setResult(RESULT_FIRST_USER, intent);
        super.finish();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_FIRST_USER:
                // Only result code 1 is handled; any other result, including a plain cancel,
                // leaves search and the list unchanged.
                search = data.getStringExtra("search");
                adapter.notifyDataSetChanged();
                break;
        }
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

        ListView listView = (ListView) this.findViewById(ViewIds.list);
        adapter = new LayerAdapter(this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                Intent intent = new Intent(MobilLayerActivity.this, MobilLayerConfigActivity.class);
                intent.putExtra("search", search);
                // The layer's id field, not the list position, tells the config screen which layer
                // to open.
                intent.putExtra("id", ((LayerConfig) adapter.getItem(position)).id);
                startActivityForResult(intent, 1);
            }
        });

        // The up arrow is enabled only when an action bar exists; its home press goes through
        // onBackPressed.
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.layerList, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            this.onBackPressed();
        } else if (itemId == ViewIds.add) {
            Intent intent = new Intent(this, MobilLayerAddActivity.class);
            intent.putExtra("search", search);
            intent.putExtra("id", -1);
            startActivityForResult(intent, 1);
        }

        return true;
    }

    public void removeHandler(final View view) {
        new AlertDialog.Builder(this).setTitle(StringIds.delete).setMessage(StringIds.deleteLayerMessage).setPositiveButton(StringIds.delete, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Expects the tag to hold the layer id as a Long; the cast throws for any other
                // type.
                long id = (Long) view.getTag();
                MapDatabaseHelper.getInstance(MobilLayerActivity.this).deleteLayerById(id);
                adapter.notifyDataSetChanged();
            }
        }).setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
