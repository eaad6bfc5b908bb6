// Stand-in for the runtime-permission library's result callback (the library is served nowhere).
// Written in Java like the library, so that callers may override it with either nullability of the list.
package permission;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all of the requested permissions are granted; allGranted tells whether all are. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** Some permissions were denied; doNotAskAgain when the system will no longer ask for one of them. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
