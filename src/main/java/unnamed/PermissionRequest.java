/*
 * Builder holding the activity, code and permissions; request() hands them straight to
 * ActivityCompat.
 */
package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * One runtime permission request: PermissionUtils.with(activity), set code and permissions, then request().
 * The result comes back in the activity's onRequestPermissionsResult.
 */
public class PermissionRequest {
    public Activity activity;
    public int requestCode;
    public String[] permissions;

    public PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    // 发起权限申请
    public void request() {
        // permissions is passed as is, so setPermissions must be called before request(). A
        // request code that is never set stays 0.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
