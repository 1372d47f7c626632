/*
 * Has no methods; Factory.getShapeProperty returns ShapeProperty objects through it.
 */
package hu.melrevel.map.interfaces.shape;

public interface IShapeProperty {
}
