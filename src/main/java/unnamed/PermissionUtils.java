/*
 * Checks grant state and splits a permission result between the two PermissionCallback methods.
 * Requests are built through with(), which returns a PermissionRequest.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers.
 */
public class PermissionUtils {

    /** True when every given permission is granted. */
    public static boolean hasPermissions(Context context, String... perms) {
        // With no permissions passed, the loop never runs and the result is true.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some permission is denied and the system will no longer show its dialog
     * ("don't ask again"). Meant to be called after a denial; a permission never asked also reads as false rationale.
     */
    public static boolean isPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // Granted permissions are skipped; only a denied permission without a rationale prompt
            // counts.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    /**
     * Splits the result into granted and denied lists. onPermissionsGranted is called (first) when at least
     * one permission was granted, onPermissionsDenied when at least one was denied, so a partial grant calls
     * both. An empty result (request interrupted) calls neither.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  PermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Pairs each permission with the result at the same index, so both arrays are expected to
        // have the same length.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // For example, CAMERA granted and a location permission denied calls onPermissionsGranted
        // with [CAMERA], then onPermissionsDenied with the location permission.
        if (!granted.isEmpty()) {
            callback.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callback.onPermissionsDenied(requestCode, denied);
        }
    }
}
