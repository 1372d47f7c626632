/*
 * Mapsforge tile source that gives its render theme style menu and can be initialized.
 */
package hu.melrevel.map.interfaces.mapsforge;

import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu;

public interface IMFTileSource {

    XmlRenderThemeStyleMenu getRenderThemeStyleMenu();

    boolean initialize();
}
