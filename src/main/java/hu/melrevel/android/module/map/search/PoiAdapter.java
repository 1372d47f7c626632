/*
 * Holds the POI list for MapSearchActivity and replaces it as a whole from IPoiUtil queries: all
 * POIs, POIs matching a text filter, or POIs near a coordinate. Each query swaps the list
 * reference and notifies the ListView. getView renders a row as the POI name plus "lat; lon".
 */
package hu.melrevel.android.module.map.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.map.LayoutIds;
import app.map.ViewIds;

import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.poi.IPoiUtil;
import hu.melrevel.map.interfaces.poi.Poi;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends BaseAdapter {

    private List<Poi> pois;
    Context context;
    IPoiUtil poiUtil;

    public PoiAdapter(Context context) {
        pois = new ArrayList<Poi>();
        this.context = context;
        this.poiUtil = Factory.getPoiUtil(context, false);
        // No notify is needed here, because the adapter is not yet attached to any list.
        loadAllPois();
    }

    public void loadAllPois() {
        pois = poiUtil.getPois("");
    }
    public void loadPoisNear(Double lat, Double lon) {
        pois = poiUtil.getPois(lat, lon);
        this.notifyDataSetChanged();
    }

    public void filterPois(String filter) {
        pois = poiUtil.getPois(filter);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.pois.size();
    }

    @Override
    public Object getItem(int i) {
        return this.pois.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Poi poi = (Poi)this.getItem(i);

        // Inflates only when no recycled row is offered; both text views are overwritten every
        // time.
        if(view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.poi_list_item, null);
        }

        TextView nameTextView = view.findViewById(ViewIds.poi_name);
        nameTextView.setText(poi.name);

        TextView latLngTextView = view.findViewById(ViewIds.poi_coordinates);
        // Example: lat 47.5 and lon 19.04 show as "47.5; 19.04".
        latLngTextView.setText(poi.lat + "; " + poi.lon);

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
