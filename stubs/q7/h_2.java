// Stand-in for the runtime-permission library's result callback (obfuscated q7.h_2; the library,
// used like XXPermissions' OnPermissionCallback, is served nowhere). Written in Java like the
// library, so that callers may override it with either nullability of the list.
package q7;

import java.util.List;

public interface h_2 {
    /** Some or all of the requested permissions are granted; allGranted tells whether all are. */
    void a(List<String> permissions, boolean allGranted);

    /** Some permissions were denied; doNotAskAgain when the system will no longer ask for one of them. */
    default void b(List<String> permissions, boolean doNotAskAgain) {
    }
}
