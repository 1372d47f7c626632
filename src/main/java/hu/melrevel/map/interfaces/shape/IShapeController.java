/*
 * Shape control that accepts a new property list and can be destroyed.
 */
package hu.melrevel.map.interfaces.shape;

import java.util.List;

public interface IShapeController {

    void refreshShapeProperty(List<IShapeProperty> shapeProperties);

    void destroy();
}
