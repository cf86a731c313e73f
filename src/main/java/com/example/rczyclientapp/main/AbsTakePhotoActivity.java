/*
 * Lets a screen get one photo, from a camera or the gallery, and upload it, optionally after
 * cropping. A subclass supplies a PhotoConfig through createConfig, which initData stores in
 * config. showChoiceDialog then starts the system camera, CameraActivity, a scan screen or the
 * gallery picker. onActivityResult routes each result back by request code: picked or captured
 * images go to startCrop when cropping is on, and the crop output or the uncropped image goes to
 * uploadPhoto. photoUri carries the image between launching a capture and handling its result.
 */
package com.example.rczyclientapp.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.WaterMarkInfo;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnChooseLimitCallback;
import com.rczy.shipper.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.BitmapUtils;
import unnamed.ChoiceDialog;
import org.apache.commons.lang3.time.DateFormatUtils;
import unnamed.ImageFileUtils;
import unnamed.ImageLoaderFactory;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import unnamed.PermissionRequest;
import unnamed.PermissionUtils;
import okhttp3.RequestBody;
import unnamed.RequestCodes;
import io.reactivex.schedulers.Schedulers;
import unnamed.ToastUtils;
import unnamed.UploadCallback;
import unnamed.UriFileUtils;

public abstract class AbsTakePhotoActivity extends BaseCompatActivity {
    /**
     * requestPermission asks for these three permissions, and the dialog checks the same three
     * before it opens a camera.
     */
    public String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Set before a capture is launched so the system camera result can be read from it. The picker
     * result, and the custom camera result when useSystemCamera is false, overwrite it.
     */
    public Uri photoUri;
    public ChoiceDialog choiceDialog;
    /**
     * The dialog, the result handling, cropping and upload all read this, so createConfig must
     * have run, through initData, initConfig or startCameraActivity, before any of them.
     */
    public PhotoConfig config;


    @Override
    public void initData() {
        config = createConfig();
    }

    /**
     * Its result replaces config each time initData, initConfig or startCameraActivity calls it.
     */
    public abstract PhotoConfig createConfig();

    public void initConfig() {
        config = createConfig();
    }

    /**
     * Gives the camera app a file to write into. The camera app returns no uri, so the
     * REQUEST_CAMERA branch of onActivityResult crops or uploads the photoUri set here.
     */
    public final void startSystemCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = ImageFileUtils.createImageFile(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        } else {
            photoUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", photoFile);
            //对目标应用临时授权该Uri所代表的文件
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }
        startActivityForResult(intent, RequestCodes.REQUEST_CAMERA);
    }

    /**
     * Prepares photoUri the same way startSystemCamera does. The custom camera screen reports its
     * own saved uri, and onActivityResult takes that one from the result extras.
     */
    public final void startCameraActivity() {
        config = createConfig();
        File photoFile = ImageFileUtils.createImageFile(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            photoUri = Uri.fromFile(photoFile);
        } else {
            photoUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileprovider", photoFile);
        }
        // Started for REQUEST_CAMERA, with keyFrame passed as the key_frame extra.
        CameraActivity.start(this, config.keyFrame);
    }

    /**
     * Each request code is handled in its own if block. A cropping branch returns early so the
     * same image is not also uploaded uncropped. Results other than RESULT_OK are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodes.REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data == null) {
                return;
            }
            // Only the first picked item is used, matching maxSelectNum(1). A null or empty list
            // does nothing.
            List<LocalMedia> resList = PictureSelector.obtainMultipleResult(data);
            if (resList != null && resList.size() > 0) {
                String realPath = resList.get(0).getRealPath();
                photoUri = UriFileUtils.getUriFromFile(new File(realPath));
                if (config.cropEnabled) {
                    startCrop(photoUri);
                    return;
                }
                uploadPhoto(photoUri);
            }
        }

        if (requestCode == RequestCodes.REQUEST_CAMERA && resultCode == RESULT_OK) {
            // With the custom camera, the uri comes from the EXTRA_OUTPUT extra that
            // CameraActivity.closeActivity puts in its result. With the system camera, photoUri
            // from startSystemCamera is kept.
            if (!config.useSystemCamera) {
                photoUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            }
            if (config.cropEnabled) {
                startCrop(photoUri);
                return;
            }
            uploadPhoto(photoUri);
        }

        // startCrop launches UCrop from this activity, so its result arrives here under
        // UCrop.REQUEST_CROP, carrying the cropped file's uri.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            Uri resultUri = UCrop.getOutput(data);
            uploadPhoto(resultUri);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (choiceDialog != null) {
            choiceDialog.dismiss();
        }
    }

    /**
     * Does nothing until config has been created. Otherwise it requests the three permissions
     * under the given code.
     */
    public void requestPermission(int requestCode) {
        if (config == null) {
            return;
        }
        PermissionRequest request = PermissionUtils.with(this);
        request.setRequestCode(requestCode);
        request.setPermissions(permissions);
        request.request();
    }


    /**
     * The first item is msg and the second opens the gallery. Any dialog already open is dismissed
     * first, so only one is shown at a time.
     */
    public void showChoiceDialog(String msg) {
        if (choiceDialog != null) {
            choiceDialog.dismiss();
            choiceDialog = null;
        }
        List<String> items = new ArrayList<>();
        items.add(msg);
        items.add("从手机相册选择");
        choiceDialog = new ChoiceDialog(this, items, config.dialogTextColor, config.dialogBgColor);
        choiceDialog.setOnItemClickListener(new ChoiceDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    // Position 0 opens a camera only when its text equals the literal compared
                    // here, and only if all three permissions are already held. If they are not,
                    // nothing happens, because this branch makes no permission request. Any other
                    // first-item text opens ScanActivity instead.
                    if (items.get(position).equals("拍摄")) {
                        if (PermissionUtils.hasPermissions(AbsTakePhotoActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)) {
                            if (config.useSystemCamera) {
                                startSystemCamera();
                            } else {
                                startCameraActivity();
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, ScanActivity.class);
                        startActivityForResult(intent, RequestCodes.REQUEST_SCAN);
                    }
                } else {
                    // Opens a single-image gallery with no in-gallery camera button. The selection
                    // returns under REQUEST_PICK_IMAGE, and any choose-limit message is shown as a
                    // toast.
                    PictureSelector.create(AbsTakePhotoActivity.this)
                            .openGallery(PictureMimeType.ofImage())
                            .isCamera(false)
                            .maxSelectNum(1)
                            .isWeChatStyle(false)
                            .theme(R.style.picture_zy_style)
                            .imageEngine(ImageLoaderFactory.getImageEngine())
                            .bindCustomChooseLimitListener(new OnChooseLimitCallback() {
                                @Override
                                public void onChooseLimit(Context context, String message) {
                                    showToast(message);
                                }
                            })
                            .forResult(RequestCodes.REQUEST_PICK_IMAGE);

                }
            }
        });
        choiceDialog.show();
    }

    /**
     * Decode, rotate, watermark and compress on an io thread, then upload on the main thread. An
     * error, also a photo that can't be decoded, hides the loading view and shows a toast.
     */
    public void uploadPhoto(Uri uri) {
        showLoading();
        Observable.create((ObservableEmitter<Bitmap> emitter) -> {
            try {
                File origin = UriFileUtils.getFileFromUri(uri);
                // Rotation is read from the original file before decoding. A value above zero is
                // then applied to the decoded bitmap through BitmapUtils.rotate, before the
                // watermark and compression steps.
                int rotate = BitmapUtils.getRotation(origin.getAbsolutePath());
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(AbsTakePhotoActivity.this, uri, config.targetWidth, config.targetHeight);//解码
                if (bitmap != null) {
                    if (rotate > 0) {
                        bitmap = BitmapUtils.rotate(rotate, bitmap);//旋转
                    }
                    if (config.enableWaterMark) {
                        WaterMarkInfo info = config.waterMarkInfo;
                        String formatTime = DateFormatUtils.format(new Date(), "yyyy-MM-dd HH:mm");
                        List<String> texts = new ArrayList<>();
                        texts.add(formatTime);//时间
                        texts.add(info.getAddress());//地址
                        // Reversing puts the address first: [time, address] becomes [address,
                        // time] before addWaterMark draws them.
                        Collections.reverse(texts);
                        bitmap = BitmapUtils.addWaterMark(bitmap, texts, 12, 0);//加水印
                    }
                    emitter.onNext(bitmap);
                } else {
                    throw new IOException("cannot decode " + uri);
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        }).flatMap(bitmap -> {
            // Compression still runs on the io scheduler, because observeOn comes after this step.
            // Only the upload subscription runs on the main thread.
            File file = BitmapUtils.compressBitmap(AbsTakePhotoActivity.this, bitmap, config.compressSize);//压缩
            return Observable.just(file);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(origin -> getApi().uploadFile(createImagePart("file", origin), 4).enqueue(new UploadCallback(AbsTakePhotoActivity.this, AbsTakePhotoActivity.this)),
                        throwable -> {
                            hideLoading();
                            ToastUtils.show("图片处理失败");
                        });
    }

    /**
     * Crops to a fixed 1:1 square, capped at maxResultWidth by maxResultHeight, and writes it as
     * PNG at quality 100 into a new image file. The result returns to onActivityResult under
     * UCrop.REQUEST_CROP.
     */
    public final void startCrop(Uri uri) {
        File destinationFile = ImageFileUtils.createImageFile(this);
        UCrop.Options options = new UCrop.Options();
        options.setShowCropGrid(false);
        options.setStatusBarColor(getResources().getColor(R.color.colorTransparent));
        options.setRootViewBackgroundColor(getResources().getColor(R.color.white));
        options.setToolbarCancelDrawable(R.mipmap.icon_back_iv);
        options.setToolbarWidgetColor(getResources().getColor(R.color.text1_color));
        options.setHideBottomControls(true);
        options.setLogoColor(getResources().getColor(R.color.white));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        UCrop.of(uri, Uri.fromFile(destinationFile))
                .withAspectRatio(1, 1)
                .withMaxResultSize(config.maxResultWidth, config.maxResultHeight)
                .withOptions(options)
                .start(this);
    }


    /**
     * Wraps the file as a multipart form field named paramName, using the file's own name and the
     * image/jpg media type.
     */
    public static MultipartBody.Part createImagePart(String paramName, File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        return MultipartBody.Part.createFormData(paramName, file.getName(), requestBody);
    }

    /**
     * Options for one photo flow, changed through chained setters that each return this. Defaults
     * are system camera on, watermark off, a 1024 by 1024 decode target and crop cap, and
     * compressSize 2048.
     */
    public static class PhotoConfig {
        public boolean useSystemCamera = true;//是否使用系统相机
        public boolean enableWaterMark = false; //是否显示水印
        public boolean cropEnabled; //是否裁剪
        /**
         * Passed to CameraActivity.start as the key_frame extra. It has no setter, so it is
         * assigned directly.
         */
        public int keyFrame;

        public int targetWidth = 1024;//目标宽
        public int targetHeight = 1024;//目标高

        public int maxResultWidth = 1024;//像素 裁剪最大宽
        public int maxResultHeight = 1024;//像素 裁剪最大高

        /**
         * Passed unchanged to BitmapUtils.compressBitmap in uploadPhoto.
         */
        public int compressSize = 2048;
        public WaterMarkInfo waterMarkInfo;
        public String dialogTextColor;
        public String dialogBgColor;
        public String hintTitle;
        public String hintIconUrl;

        // the second argument is ignored
        public PhotoConfig(boolean cropEnabled, boolean ignored) {
            this.cropEnabled = cropEnabled;
        }

        public PhotoConfig setTargetSize(int targetWidth, int targetHeight) {
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
            return this;
        }

        public PhotoConfig setDialogColors(String textColor, String bgColor) {
            this.dialogTextColor = textColor;
            this.dialogBgColor = bgColor;
            return this;
        }

        public PhotoConfig setCompressSize(int size) {
            this.compressSize = size;
            return this;
        }

        public PhotoConfig setUseSystemCamera(boolean useSystemCamera) {
            this.useSystemCamera = useSystemCamera;
            return this;
        }

        public PhotoConfig setCrop(boolean cropEnabled) {
            this.cropEnabled = cropEnabled;
            return this;
        }

        public PhotoConfig setHint(String hintTitle, String hintIconUrl) {
            this.hintTitle = hintTitle;
            this.hintIconUrl = hintIconUrl;
            return this;
        }

        /**
         * Watermarking reads the address from waterMarkInfo, so info must be non-null whenever
         * enableWaterMark is true.
         */
        public PhotoConfig setWaterMark(boolean enableWaterMark, WaterMarkInfo waterMarkInfo) {
            this.enableWaterMark = enableWaterMark;
            this.waterMarkInfo = waterMarkInfo;
            return this;
        }
    }


}
