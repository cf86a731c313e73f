/*
 * Shows whether the location, camera and storage-read permissions are held, and lets the user
 * grant each one or manage it in system settings. Tapping a row asks for its single permission
 * with a row-specific request code when it is missing, or opens the app's settings page when it is
 * held. The system's answer goes through onRequestPermissionsResult to PermissionUtils, which
 * reports to permissionCallback, and the callback updates the matching flag and label by request
 * code. onResume re-reads all three permissions, so changes made in system settings show up on
 * return.
 */
package com.example.rczyclientapp.main;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import java.util.List;

import unnamed.AppSettingsUtils;
import unnamed.PermissionCallback;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.RequestCodes;
import unnamed.ResourceUtils;

public class SystemSettingViewController extends BaseCompatActivity {

    public TitleBar mTitleBar;
    public TextView locationSetTv;
    public TextView cameraSetTv;
    public TextView photoSetTv;

    /**
     * Whether each permission is held, set with the labels in onResume and in permissionCallback.
     */
    public boolean locationGranted;
    public boolean cameraGranted;
    public boolean photoGranted;

    @Override
    public int getLayoutId() {
        return R.layout.activity_system_set;
    }

    @Override
    public void initView() {
        mTitleBar.setTitle(R.string.set_system_str);
        setTitleBar(mTitleBar);
    }

    @Override
    public void initData() {
        // Only the labels are set here; the granted flags keep their default false until onResume
        // reads the same permissions.
        setStatusText(cameraSetTv, PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA));
        setStatusText(photoSetTv, PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE));
        setStatusText(locationSetTv, PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /**
     * @param view 控件
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_one:
                //定位
                if (locationGranted) {
                    openPermissionSettings(this);
                } else {
                    PermissionRequest permissionRequest = PermissionUtils.with(SystemSettingViewController.this);
                    permissionRequest.setRequestCode(RequestCodes.LOCATION_REQUEST);
                    permissionRequest.setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                    permissionRequest.request();
                }
                break;
            case R.id.rl_two:
                if (cameraGranted) {
                    openPermissionSettings(this);
                } else {
                    PermissionRequest permissionRequest = PermissionUtils.with(SystemSettingViewController.this);
                    permissionRequest.setRequestCode(RequestCodes.CAMERA_REQUEST);
                    permissionRequest.setPermissions(new String[]{Manifest.permission.CAMERA});
                    permissionRequest.request();
                }
                break;
            case R.id.rl_three:
                if (photoGranted) {
                    openPermissionSettings(this);
                } else {
                    PermissionRequest permissionRequest = PermissionUtils.with(SystemSettingViewController.this);
                    permissionRequest.setRequestCode(RequestCodes.PHOTO_REQUEST);
                    permissionRequest.setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                    permissionRequest.request();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are passed to PermissionUtils together with permissionCallback, which is then
        // told through its granted or denied method.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each assignment updates the flag and feeds the same value to the label, keeping the two
        // in step after a return from system settings or a permission dialog.
        setStatusText(cameraSetTv, cameraGranted = PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA));
        setStatusText(photoSetTv, photoGranted = PermissionUtils.hasPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE));
        setStatusText(locationSetTv, locationGranted = PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION));
    }


    public final void setStatusText(TextView textView, boolean granted) {
        // A granted permission shows the enabled text in remind3_bg_color; otherwise the
        // go-to-settings text is shown in text2_color.
        textView.setText(granted ? "已开启" : "去设置");
        textView.setTextColor(ResourceUtils.getColor(granted ? R.color.remind3_bg_color : R.color.text2_color));
    }

    public PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, List<String> permissions) {
            // The request code chosen in onClick decides which flag and label change; an unknown
            // code changes nothing.
            if (requestCode == RequestCodes.CAMERA_REQUEST) {
                cameraGranted = true;
                setStatusText(cameraSetTv, true);
            } else if (requestCode == RequestCodes.PHOTO_REQUEST) {
                photoGranted = true;
                setStatusText(photoSetTv, true);
            } else if (requestCode == RequestCodes.LOCATION_REQUEST) {
                locationGranted = true;
                setStatusText(locationSetTv, true);
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> permissions) {
            if (requestCode == RequestCodes.CAMERA_REQUEST) {
                cameraGranted = false;
                setStatusText(cameraSetTv, false);
            } else if (requestCode == RequestCodes.PHOTO_REQUEST) {
                photoGranted = false;
                setStatusText(photoSetTv, false);
            } else if (requestCode == RequestCodes.LOCATION_REQUEST) {
                locationGranted = false;
                setStatusText(locationSetTv, false);
            }
            // 权限被永久拒绝时打开应用设置
            if (PermissionUtils.isPermanentlyDenied(SystemSettingViewController.this, permissions)) {
                openAppSettings();
            }
        }
    };

    public final void openAppSettings() {
        AppSettingsUtils.openAppSettings(this);
    }

    /**
     * Opens the app settings page for this activity through AppSettingsUtils, the same as
     * openAppSettings.
     */
    public final void openPermissionSettings(Activity fromActivity) {
        AppSettingsUtils.openAppSettings(SystemSettingViewController.this);

    }
}
