/*
 * Holds one public integer constant, SHAPE_POINT, for other code to reference.
 */
package app.res;

public final class ResourceIds {
  public static final int SHAPE_POINT=2131034156;
}
