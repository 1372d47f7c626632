/*
 * Enumerates area kinds, each pairing a display label with the geometry type that decides how an
 * item is drawn, and maps a resource string array onto these constants by name.
 */
package hu.melrevel.android.app.map;

import hu.melrevel.android.app.App;
import hu.melrevel.teri.R;

public enum AreaType {
    ERDORESZLET("Erd\u0151r\u00e9szlet", GeometryType.POLYGON), INGATLAN("Ingatlan", GeometryType.POLYGON);

    AreaType(String s, GeometryType geometryType) {
        label = s;
        this.geometryType = geometryType;
    }

    /**
     * Each resource entry must match a constant name exactly, or valueOf throws
     * IllegalArgumentException; the result keeps the array's order.
     */
    public static AreaType[] loadFromResources() {
        String[] typesArr = App.getInstance().getResources().getStringArray(R.array.appFoldteruletTipus);
        AreaType[] types = new AreaType[typesArr.length];
        for (int i = 0; i < typesArr.length; i++) {
            types[i] = AreaType.valueOf(typesArr[i]);
        }
        return types;
    }

    String label;
    GeometryType geometryType;

    public String getLabel() {
        return label;
    }

    public GeometryType getGeometryType() {
        return geometryType;
    }
}
