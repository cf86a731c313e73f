/*
 * Shows a just-captured image and lets the user keep or retake it. Retry only finishes this
 * screen, which leads back to CameraActivity for another shot. Confirm posts CloseActivityEvent,
 * which makes CameraActivity return its saved uri to its caller, and then finishes this screen
 * too.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import unnamed.ClickUtils;
import unnamed.CloseActivityEvent;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.Glide;

public class CameraPreviewActivity extends BaseCompatActivity {
    /**
     * The extra stored under this key is a Uri, not a path string, and initView reads it back with
     * getParcelableExtra.
     */
    public static String extraFilePath = "filePath";

    public static void start(Activity activity, Uri imageUri) {
        activity.startActivity(new Intent(activity, CameraPreviewActivity.class).putExtra(extraFilePath, imageUri));
    }

    public Uri imageUri; // 图片uri

    public TitleBar titleBar;
    public ImageView ivPreView;

    @Override
    public void initView() {
        imageUri = getIntent().getParcelableExtra(extraFilePath);
        titleBar.setTitle(getString(R.string.preview_msg));
        titleBar.setTitleColor(getResources().getColor(R.color.white));
        titleBar.setBackgroundResource(R.color.gray_black);
        titleBar.setLeftIcon(R.mipmap.icon_back_white_iv);
        Glide.with(this).load(imageUri).into(ivPreView);
        setTitleBar(titleBar);
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera_preview;
    }

    public void onViewClicked(View view) {
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_retry:
                this.finish();
                break;
            // Both screens close here: the camera screen on the event, this one through finish.
            case R.id.tv_confirm:
                EventBus.getDefault().post(new CloseActivityEvent());
                this.finish();
                break;
        }
    }

}
