// Stand-in for the runtime-permission library's entry point (the library is served nowhere). It
// works over Android's runtime permission API: checks with ContextCompat.checkSelfPermission,
// requests through the activity's result registry (which calls ActivityCompat.requestPermissions)
// and reports to an OnPermissionCallback.
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class Permissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private Permissions(ComponentActivity activity) {
        this.activity = activity;
    }

    /** Whether permission is granted. */
    public static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether every permission of the list is granted. */
    public static boolean isGranted(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (!isGranted(context, permission)) return false;
        }
        return true;
    }

    /** Starts a request on behalf of activity. */
    public static Permissions with(ComponentActivity activity) {
        return new Permissions(activity);
    }

    /** Opens the app's page in the system settings, where permissions can be switched on. */
    public static void startPermissionActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Adds a permission to the request. */
    public Permissions permission(String permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    /** Adds permissions to the request. */
    public Permissions permission(String... permissions) {
        for (String permission : permissions) permission(permission);
        return this;
    }

    /** Asks the user for the permissions not yet granted, then reports to callback. */
    public void request(OnPermissionCallback callback) {
        if (isGranted(activity, permissions)) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        String key = "permission.Permissions#" + NEXT_KEY.getAndIncrement();
        @SuppressWarnings("unchecked")
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(
                key, new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    report(result, callback);
                });
        launcher[0].launch(permissions.toArray(new String[0]));
    }

    private void report(Map<String, Boolean> result, OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(result.get(permission)) || isGranted(activity, permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        if (!granted.isEmpty()) callback.onGranted(granted, denied.isEmpty());
        if (!denied.isEmpty()) {
            boolean doNotAskAgain = false;
            for (String permission : denied) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) doNotAskAgain = true;
            }
            callback.onDenied(denied, doNotAskAgain);
        }
    }
}
