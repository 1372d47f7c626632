/*
 * Holds one map layer's settings as public fields, with type and theme kept as enum constant
 * names. getThemeName turns the theme into its XML path, getShapeProperty builds shape display
 * settings only for SHAPE layers, and the flag methods map enabled to 1 or 0.
 */
package app.map.model;

import app.map.LayerType;
import app.map.MapTheme;

import app.util.AppStorage;

import hu.melrevel.map.interfaces.Factory;
import hu.melrevel.map.interfaces.shape.IShapeProperty;

public class LayerConfig {

    public Long id;
    public int sequence;
    public String name;
    public String type;
    public String theme;
    public boolean enabled;
    public String shapeName;
    public String labelField;
    public String valueField;
    public int precision;

    public String getThemeName() {
        return theme != null ? MapTheme.pathOf(theme) : null;
    }

    public IShapeProperty getShapeProperty() {
        if (LayerType.SHAPE.toString().equals(type)) {   // ha shape a kiválasztott réteg, akkor megjelenítéshez szükséges datamodel létrehozása
            // labelField and valueField are parsed as colours here.
            return Factory.getShapeProperty(shapeName, AppStorage.parseColor(labelField), AppStorage.parseColor(valueField), enabled, precision);
        }
        return null;
    }

    public int getEnabledFlag() {
        return enabled ? 1 : 0;
    }

    public void setEnabled(int flag) {
        // Any flag other than 1 disables the layer.
        enabled = flag == 1;
    }
}
