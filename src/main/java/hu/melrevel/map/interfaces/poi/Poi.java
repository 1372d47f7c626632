/*
 * Mutable record with public boxed fields, so any field can be null.
 */
package hu.melrevel.map.interfaces.poi;

public class Poi {

    public Double lat;
    public Double lon;
    public String name;


}
