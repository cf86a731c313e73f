/*
 * Runs a camera QR-code scanner with a gallery fallback and returns the decoded text to the
 * calling activity. initView sets up the title bar and starts a DefaultCameraScan on previewView,
 * and its analyzer reports each hit to onScanResultCallback. The album button opens the picture
 * picker, whose result comes back through onActivityResult, where the first chosen image is
 * decoded from its file path. Both paths meet in handleResult, which shows a toast for a null
 * result or else calls finishWithResult to hand the text back and close.
 */
package com.example.rczyclientapp.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.google.zxing.Result;
import com.hjq.bar.TitleBar;
import com.king.zxing.ViewfinderView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.rczy.shipper.R;

import java.util.List;

import com.king.zxing.DecodeFormatManager;
import com.king.zxing.CameraScan;
import com.king.zxing.DefaultCameraScan;
import unnamed.PermissionUtils;
import unnamed.PictureSelectHelper;
import com.king.zxing.util.CodeUtils;
import unnamed.RequestCodes;
import unnamed.ResourceUtils;
import com.king.zxing.analyze.MultiFormatAnalyzer;
import unnamed.ScanLauncher;
import com.king.zxing.DecodeConfig;
import com.hjq.bar.OnTitleBarListener;
import unnamed.ToastUtils;

/**
 *    desc   : 二维码全部页面
 */
public class ScanActivity extends BaseCompatActivity implements CameraScan.OnScanResultCallback {
    /**
     * Extra key under which finishWithResult stores the decoded text; the caller reads the result
     * intent's extras with it.
     */
    public static String RESULT_KEY = "RESULT_STRING";
    /**
     * Filled by ScanActivity_ViewBinding; initView hands it to DefaultCameraScan as the preview
     * surface.
     */
    public PreviewView previewView;
    public ViewfinderView viewfinderView;
    public CameraScan cameraScan;
    public TitleBar mTitleBar;
    public ImageView ivFlash;

    @Override
    public int getLayoutId() {
        return R.layout.activity_scan;
    }

    @Override
    public void initView() {
        mTitleBar = findViewById(R.id.mTitleBar);
        mTitleBar.setTitle(R.string.scan_can_title);
        mTitleBar.setTitleColor(ResourceUtils.getColor(R.color.white));
        mTitleBar.setRightTitle("相册");
        mTitleBar.setRightTitleColor(ResourceUtils.getColor(R.color.white));
        mTitleBar.setRightTitleSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onLeftClick(View v) {
                finish();
            }

            @Override
            public void onRightClick(View v) {
                //相册
                if (PermissionUtils.hasPermissions(ScanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                    PictureSelectHelper.getInstance().openGallery(ScanActivity.this, 1);
                }
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        // Decoding is limited to QR codes inside a centred scan box: full-area scanning is off,
        // the box is sized at 0.8 of the preview, and both offsets are zero.
        DecodeConfig scanOptions = new DecodeConfig();
        scanOptions.setHints(DecodeFormatManager.QR_CODE_HINTS);
        scanOptions.setFullAreaScan(false);
        scanOptions.setAreaRectRatio(0.8f);
        scanOptions.setAreaRectVerticalOffset(0);
        scanOptions.setAreaRectHorizontalOffset(0);
        cameraScan = new DefaultCameraScan(this, previewView);
        cameraScan.setOnScanResultCallback(this);
        cameraScan.setPlayBeep(true);
        cameraScan.startCamera();
        cameraScan.setVibrate(true);
        cameraScan.setAnalyzer(new MultiFormatAnalyzer(scanOptions));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initScanner(){
        ScanLauncher.init(this);
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        // Frame analysis is stopped first, so later frames cannot deliver a second result while
        // the activity is finishing; returning true tells the scanner this callback took the
        // result.
        cameraScan.setAnalyzeImage(false);
        handleResult(result.toString());
        return true;
    }

    /**
     * A null result, as from an image where no QR code could be read, shows a toast and keeps the
     * scanner open; any other string finishes with it.
     */
    public void handleResult(String result) {
        if (result == null) {
            ToastUtils.show("该图片无法识别二维码");
        } else {
            finishWithResult(result);
        }
    }

    public final void finishWithResult(String result) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_KEY, result);
        intent.putExtras(bundle);
        // The result code is RequestCodes.SCAN_RESULT rather than RESULT_OK, so the caller must
        // compare resultCode against that constant before reading RESULT_KEY.
        setResult(RequestCodes.SCAN_RESULT, intent);
        finish();
    }


    /**
     * 处理选择的照片的地址
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under PHOTO_REQUEST is handled, and only the first item of the
        // selection is decoded, by its real file path.
        if (requestCode == RequestCodes.PHOTO_REQUEST && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            List<LocalMedia> selectionMediaList = PictureSelector.obtainMultipleResult(data);
            if(selectionMediaList!=null&&selectionMediaList.size()>0){
                String  photoPath = selectionMediaList.get(0).getRealPath();
                String result = CodeUtils.parseQRCode(photoPath);
                handleResult(result);
            }

        }

    }
}
