/*
 * Holds the C2D_MESSAGE permission name as a string constant for the package.
 */
package belrovia.batterynotifier;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="example.lowbatterynotifier.permission.C2D_MESSAGE";
    }
}
