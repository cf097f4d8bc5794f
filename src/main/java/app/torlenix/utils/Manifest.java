/*
 * Holds permission name constants as static strings, grouped under a nested permission class.
 */
package app.torlenix.utils;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="app.torlenix.utils.permission.C2D_MESSAGE";
  public static final String MAPS_RECEIVE="app.torlenix.utils.permission.MAPS_RECEIVE";
    }
}
