package app.res;

public final class ResourceIds {
  public static final int resId=2131034156;
}
