/*
 * List adapter over every waypoint and route returned by MapDatabaseHelper, loaded when it is
 * built and reloaded on each notifyDataSetChanged call. Each row shows a type icon, the name, the
 * description formatted as a date, and a delete button tagged with the item's id for
 * GeometryActivity.removeHandler.
 */
package hu.melrevel.android.module.map.geometry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.map.DrawableIds;
import app.map.LayoutIds;
import app.map.ViewIds;
import app.map.geo.MapDatabaseHelper;
import app.map.model.RouteData;
import app.util.AppStorage;

import java.util.List;

public class GeometryListAdapter extends BaseAdapter {

    private List<RouteData> items;
    private Context context;

    public GeometryListAdapter(Context c) {
        context = c;
        items = MapDatabaseHelper.getInstance(c).getAllWaypoints();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.geometryItem, null);
        }

        RouteData item = (RouteData) getItem(position);

        ImageView icon = (ImageView) view.findViewById(ViewIds.typeIcon);
        // The icon depends on point count: more than one point means a route, with the visited
        // icon when the route is flagged visited, and exactly one means a waypoint; with zero
        // points none of these branches sets an icon.
        if (item.getPoints().size() > 1 && item.isClosed())
            icon.setImageResource(DrawableIds.routeVisited);
        else if (item.getPoints().size() > 1)
            icon.setImageResource(DrawableIds.route);
        else if (item.getPoints().size() == 1)
            icon.setImageResource(DrawableIds.waypoint);

        TextView nameTextView = (TextView) view.findViewById(ViewIds.name);
        nameTextView.setText(item.getName());

        TextView descriptionTextView = (TextView) view.findViewById(ViewIds.description);
        descriptionTextView.setText(AppStorage.formatDateString(item.getDate()));

        ImageView deleteImageView = (ImageView) view.findViewById(ViewIds.delete);
        deleteImageView.setTag(item.getId());

        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloads before notifying, so a caller only has to notify after changing the database to
        // see the current rows.
        items = MapDatabaseHelper.getInstance(context).getAllWaypoints();
        super.notifyDataSetChanged();
    }
}
