/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package lizard;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "mobiz.apps.lizardonscreen.permission.C2D_MESSAGE";
    }
}
