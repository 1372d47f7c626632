/*
 * Feeds a ListView with one row per layer stored in MapDatabaseHelper, showing an icon chosen by
 * layer type, the layer name and its shape name. The list is read once in the constructor and read
 * again on every notifyDataSetChanged. Callers that change the database therefore refresh the rows
 * just by notifying the adapter.
 */
package hu.melrevel.android.module.map.mobillayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.map.DrawableIds;
import app.map.LayerType;
import app.map.LayoutIds;
import app.map.ViewIds;
import app.map.model.LayerConfig;
import app.map.geo.MapDatabaseHelper;

import java.util.List;

public class LayerAdapter extends BaseAdapter {

    private Context context;
    private List<LayerConfig> layers;

    public LayerAdapter(Context context) {
        this.context = context;
        // get the layers from the database
        layers = MapDatabaseHelper.getInstance(context).getLayersOfAllTypes();
    }

    @Override
    public int getCount() {
        return this.layers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.layers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // Rows are inflated only when the ListView offers no recycled view; a recycled row has its
        // icon, texts and tag overwritten below.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.layer_list_item, null);
        }

        // layerConfig supplies the icon, both texts and the id set as the layer button's tag, so a
        // click handler on that button can tell which layer the row belongs to.
        LayerConfig layerConfig = (LayerConfig)getItem(position);

        ImageView imageView = view.findViewById(ViewIds.layer_type_icon);
        // Any LayerType constant not listed here leaves the icon from a recycled row in place.
        switch (LayerType.valueOf(layerConfig.type)) {
            case SHAPE:
                imageView.setImageResource(DrawableIds.ic_layer_shape);
                break;
            case OVERLAY_MBTILES:
                imageView.setImageResource(DrawableIds.ic_layer_overlay);
                break;
            case BASE_MBTILES:
                imageView.setImageResource(DrawableIds.ic_layer_base);
                break;
            case MAPSFORGE:
                imageView.setImageResource(DrawableIds.ic_layer_mapsforge);
                break;
        }

        ((TextView)view.findViewById(ViewIds.name_text)).setText(layerConfig.name);
        ((TextView)view.findViewById(ViewIds.shape_name_text)).setText(layerConfig.shapeName);
        view.findViewById(ViewIds.layer_button).setTag(layerConfig.id);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading before calling super makes the ListView redraw from the current database
        // contents rather than from the list read earlier.
        this.layers = MapDatabaseHelper.getInstance(this.context).getLayersOfAllTypes();
        super.notifyDataSetChanged();
    }
}
