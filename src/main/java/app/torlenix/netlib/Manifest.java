/*
 * Exposes the package's custom messaging permission name as a compile-time constant.
 */
package app.torlenix.netlib;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="app.torlenix.netlib.permission.C2D_MESSAGE";
    }
}
