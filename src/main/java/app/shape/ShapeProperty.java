/*
 * Holds one shape's name, colours, fill alpha and visibility, all set once in the constructor.
 * ShapeController keys its maps by the name and passes the colours and alpha to each ShapeRenderer
 * it creates.
 */
package app.shape;

import hu.melrevel.map.interfaces.shape.IShapeProperty;

/**
 * ShapeProperty holds the shape name and its display options
 */
public class ShapeProperty implements IShapeProperty {
    private String name;
    private int fillColor;
    private int strokeColor;
    private boolean visible;
    /**
     * Passed along with the fill colour, and used only for polygon fills.
     */
    private int fillAlpha;

    public ShapeProperty(String name, int fillColor, int strokeColor, boolean visible, int fillAlpha){
        this.name = name;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.visible = visible;
        this.fillAlpha = fillAlpha;
    }

    public int getFillColor(){
        return fillColor;
    }

    public int getStrokeColor(){
        return strokeColor;
    }

    public boolean isVisible(){
        return visible;
    }

    public String getName(){
        return name;
    }

    public int getFillAlpha(){
        return fillAlpha;
    }
}
