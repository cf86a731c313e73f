/*
 * Custom CameraX capture screen, started for a result by AbsTakePhotoActivity. After layout it
 * requests the storage and camera permissions. Once all are granted, startCamera binds the
 * preview, capture and analysis use cases to this activity's lifecycle. takePhoto saves a shot,
 * writes a rotated JPEG copy, keeps that copy's uri in savedUri and opens CameraPreviewActivity.
 * When that screen posts CloseActivityEvent, closeActivity returns savedUri and finishes.
 */
package com.example.rczyclientapp.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Rational;
import android.view.View;

import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.google.common.util.concurrent.ListenableFuture;
import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppSettingsUtils;
import unnamed.BitmapUtils;
import unnamed.ClickUtils;
import unnamed.CloseActivityEvent;
import unnamed.ImageFileUtils;
import unnamed.PermissionCallback;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import unnamed.RequestCodes;
import unnamed.ScreenUtils;
import unnamed.ToastUtils;
import com.hjq.bar.OnTitleBarListener;
import unnamed.UriFileUtils;

public class CameraActivity extends BaseCompatActivity {

    public TitleBar mTitleBar;
    public PreviewView previewView;

    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Null until startCamera's listener has run, so takePhoto does nothing before the camera is
     * bound.
     */
    public ImageCapture imageCapture;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Written on the capture thread in onImageSaved and read on the main thread by closeActivity.
     */
    public Uri savedUri;
    /**
     * A single thread, so capture callbacks run one at a time off the main thread. It is shut down
     * in onDestroy.
     */
    public final ExecutorService captureExecutor = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutId() {
        return R.layout.activity_camera;
    }

    /**
     * Runs on the main thread when the preview screen confirms. The uri put under EXTRA_OUTPUT is
     * what AbsTakePhotoActivity reads for REQUEST_CAMERA when the system camera is off.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeActivity(CloseActivityEvent event) {
        Intent data = new Intent();
        data.putExtra(MediaStore.EXTRA_OUTPUT, savedUri);
        setResult(RESULT_OK, data);
        this.finish();
    }

    @Override
    public void initData() {
    }

    /**
     * Holds a CameraSelector lens constant. initView sets it to the back lens, and the title bar's
     * right button flips it.
     */
    public int lensFacing;


    @Override
    public void initView() {
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onTitleClick(View view) {

            }

            @Override
            public void onLeftClick(View view) {
                finish();
            }

            // Switching lens rebinds everything through startCamera, which unbinds the previous
            // use cases first.
            @Override
            public void onRightClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (lensFacing == CameraSelector.LENS_FACING_FRONT) {
                        lensFacing = CameraSelector.LENS_FACING_BACK;
                    } else {
                        lensFacing = CameraSelector.LENS_FACING_FRONT;
                    }
                    startCamera();
                }
            }
        });
        mTitleBar.setBackgroundResource(R.color.gray_black);
        mTitleBar.setTitleColor(getResources().getColor(R.color.white));
        mTitleBar.setLeftIcon(R.mipmap.icon_back_white_iv);
        mTitleBar.setTitle("拍照");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            lensFacing = CameraSelector.LENS_FACING_BACK;
        }
        // Posting delays the permission request until the window has been laid out. startCamera is
        // reached only from the granted callback of this posted request.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                PermissionRequest request = PermissionUtils.with(CameraActivity.this);
                request.setRequestCode(RequestCodes.REQUEST_CAMERA);
                request.setPermissions(permissions);
                request.request();
            }
        });
        registerEventBus(this);
    }

    /**
     * Each call fetches the provider asynchronously and, on the main thread, unbinds all use cases
     * before binding new ones. So a repeated call, as the lens switch makes, replaces the camera
     * rather than adding to it.
     */
    public final void startCamera() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                cameraProvider.unbindAll();
                Preview preview = new Preview.Builder().build();
                CameraSelector cameraSelector = new CameraSelector.Builder()
                        .requireLensFacing(lensFacing)
                        .build();
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                // The capture takes the standard ratio nearest to the screen's long side : short side.
                double ratio = (double) Math.max(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                        / Math.min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                // Example: a 2340 by 1080 screen gives a ratio of 2.17, which is 0.83 from 4:3 and
                // 0.39 from 16:9, so 16:9 is picked. A 1024 by 768 screen gives 1.33 and picks
                // 4:3. A tie also goes to 4:3.
                imageCapture = new ImageCapture.Builder()
                        .setTargetAspectRatio(Math.abs(ratio - 4.0 / 3) <= Math.abs(ratio - 16.0 / 9) ? AspectRatio.RATIO_4_3 : AspectRatio.RATIO_16_9)
                        .setTargetRotation(previewView.getDisplay().getRotation())
                        .build();
                // Sets the crop ratio from the preview view's current width and height, so the
                // saved image is cropped to that width:height.
                imageCapture.setCropAspectRatio(new Rational(previewView.getWidth(), previewView.getHeight()));
                ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                        .build();

                cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, imageAnalysis, preview);
            } catch (ExecutionException | InterruptedException e) {
                // ignored
            }
        }, ContextCompat.getMainExecutor(this));

    }

    public final void openSystemSettings() {
        AppSettingsUtils.openAppSettings(this);
    }

    /**
     * Runs from onRequestPermissionsResult. The camera starts only when all three permissions are
     * held, and a permanent denial opens this app's settings page.
     */
    public PermissionCallback permissionCallback = new PermissionCallback() {

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            if (PermissionUtils.hasPermissions(CameraActivity.this, Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                startCamera();
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            if (PermissionUtils.isPermanentlyDenied(CameraActivity.this, perms)) {
                openSystemSettings();
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    /**
     * ClickUtils.isFastClick drops rapid repeat taps, in addition to the debouncing listener the
     * binding installs.
     */
    public void onViewClicked(View view) {
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        if (view.getId() == R.id.btn_take_photo) {
            takePhoto();
        }
    }

    public final void takePhoto() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Loading is shown here and hidden in whichever capture callback runs.
        if (imageCapture != null) {
            showLoading();
            File imageFile = ImageFileUtils.createImageFile(this);

            ImageCapture.OutputFileOptions options = new ImageCapture.OutputFileOptions.Builder(imageFile).build();

            // Callbacks run on captureExecutor, not the main thread, which is why the toast and
            // the preview launch go through runOnUiThread.
            imageCapture.takePicture(options, captureExecutor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onError(ImageCaptureException exception) {
                    hideLoading();
                    runOnUiThread(() -> ToastUtils.show("拍照失败"));
                }

                @Override
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    hideLoading();
                    // The saved file is decoded, turned by its stored rotation when that is above
                    // zero, and written again as JPEG at quality 100 into a separate file.
                    // savedUri therefore points at this copy, not at the capture output.
                    File result = UriFileUtils.getFileFromUri(outputFileResults.getSavedUri());
                    int rotation = BitmapUtils.getRotation(result.getAbsolutePath());
                    Bitmap bitmap = BitmapUtils.decodeFile(result.getAbsoluteFile());
                    if (rotation > 0) {
                        bitmap = BitmapUtils.rotate(rotation, bitmap);
                    }
                    File file = ImageFileUtils.createCompressedImageFile(CameraActivity.this);
                    BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 100);
                    savedUri = UriFileUtils.getUriFromFile(file);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CameraPreviewActivity.start(CameraActivity.this, savedUri);

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Stops the capture thread before the base class teardown.
        captureExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Started for REQUEST_CAMERA so that closeActivity's result reaches the caller's
     * onActivityResult.
     */
    public static void start(Activity context, int keyframe) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("key_frame", keyframe);
        context.startActivityForResult(intent, RequestCodes.REQUEST_CAMERA);
    }

}
