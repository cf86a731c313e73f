package unnamed;

import java.util.List;

/**
 * Result of a runtime permission request, see PermissionUtils.onRequestPermissionsResult.
 */
public interface PermissionCallback {
    /** Called with the permissions that were granted (never empty). */
    void onPermissionsGranted(int requestCode, List<String> perms);

    /** Called with the permissions that were denied (never empty). */
    void onPermissionsDenied(int requestCode, List<String> perms);
}
