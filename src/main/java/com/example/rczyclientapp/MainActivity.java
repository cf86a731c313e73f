/*
 * Hosts the app's main H5 page in a bridge-enabled WebView and serves as that page's native side.
 * The page sends JSON messages through the "getDataFormVue" handler, and each one is parsed into
 * jsBean and dispatched by its "type" to permission, location, camera, scan, navigation, update or
 * pay-password flows. Results go back to the page through callHandler on named handlers such as
 * "location", "imageURL", "getScanCode" and "getUserToken", and EventBus events are forwarded the
 * same way. jsBean and signPermission carry the last request across asynchronous steps, so
 * permission callbacks, the location listener and createConfig can act on it later. initView must
 * run before anything touches webView.
 */
package com.example.rczyclientapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.rczyclientapp.main.AbsTakePhotoActivity;
import com.example.rczyclientapp.main.JavaScriptWebActivity;
import com.example.rczyclientapp.main.MyWebViewActivity;
import com.example.rczyclientapp.main.ScanActivity;
import com.example.rczyclientapp.model.CommonResponse;
import com.example.rczyclientapp.model.FaceSuccessEvent;
import com.example.rczyclientapp.model.FreshUpPushToken;
import com.example.rczyclientapp.model.JsBean;
import com.example.rczyclientapp.model.ShowGuideData;
import com.example.rczyclientapp.model.SignPermissionBean;
import com.example.rczyclientapp.model.WaterMarkInfo;
import com.google.gson.Gson;
import com.rczy.shipper.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.UploadTokenEvent;
import unnamed.AppVersionUtils;
import unnamed.ToastUtils;
import unnamed.MapHelper;
import unnamed.AppSettingsUtils;
import unnamed.RequestCodes;
import unnamed.CallManager;
import unnamed.PageRouter;
import unnamed.UserStore;
import unnamed.StatusBarUtils;
import unnamed.ResourceUtils;
import unnamed.PermissionUtils;
import unnamed.ApiCallback;
import unnamed.H5Config;
import unnamed.PreferenceHelper;
import unnamed.ActivityStackUtils;
import unnamed.PermissionRequest;
import unnamed.AppInitializer;
import unnamed.PermissionCallback;
import unnamed.ScreenCompat;
import unnamed.AppUpdateManager;
import unnamed.FreshUserInfoEvent;
import unnamed.TaskManager;
import unnamed.NativeUpdateUtils;
import org.greenrobot.eventbus.Subscribe;
import unnamed.SignEvent;
import unnamed.PushMessageEvent;
import unnamed.ImageSelectedEvent;
import unnamed.PhoneCallHelper;
import unnamed.UpdateFinishEvent;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The photo flow comes from the base class: initConfig, requestPermission, showChoiceDialog and
 * the createConfig hook. So do showLoading/hideLoading, getApi and registerEventBus, which are
 * called here without a receiver.
 */
public class MainActivity extends AbsTakePhotoActivity {

    /**
     * Bridge WebView that every callHandler in this class goes through. It is null until initView
     * assigns it, so handlers and events must not fire before that.
     */
    public WVJBWebView webView;

    // 第一次点击返回键的时候不退出应用，只弹出提示框，第二次返回才退出
    public static boolean exitPending = false;

    public List<String> locationPermissions = new ArrayList<>();

    // pushToken是否已上传成功
    public boolean pushTokenUploaded = false;

    /**
     * Last successful fix, written by mLocationListener and read by createConfig to build the
     * photo watermark. It stays null until a fix succeeds and is never cleared afterwards.
     */
    public AMapLocation location;

    /**
     * Compared with the top activity's class name in the navigateBack branch, so it must match
     * this class's fully qualified name exactly.
     */
    public String mainClassName = "com.example.rczyclientapp.MainActivity";

    public static String activityTypeKey = "activityType";

    /**
     * Last message from the page, overwritten by every message of any type. startLocation, the
     * location listener and createConfig read it later, so a newer message changes how a pending
     * location or photo flow finishes.
     */
    public JsBean jsBean;

    /**
     * Filled by the signContract branch before its permission request. It is read only when that
     * request is granted.
     */
    public SignPermissionBean signPermission;


    /**
     * Routes permission results by request code. It receives them because
     * onRequestPermissionsResult forwards every result to PermissionUtils together with this
     * callback.
     */
    public PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, List<String> list) {
            if (requestCode == RequestCodes.LOCATION) {
                // 获取定位权限成功
                startLocation();
            } else if (requestCode == RequestCodes.SCAN_CODE) {
                // 打开扫码页面
                startScanCode();
            } else if (requestCode == RequestCodes.TAKE_PHOTO) {
                // Checks all three permissions again, so a partial grant under TAKE_PHOTO opens
                // nothing.
                if (PermissionUtils.hasPermissions(MainActivity.this, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showChoiceDialog("拍摄");
                }
            } else if (requestCode == RequestCodes.SIGN_CONTRACT) {
                // 电子签名
                JavaScriptWebActivity.startWithSign(MainActivity.this, signPermission.link, signPermission.title, true);
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> list) {
            // Only a permanently denied permission sends the user to the app settings screen. An
            // ordinary denial is ignored, so the flow that asked for the permission just stops and
            // the page gets no reply.
            if (PermissionUtils.isPermanentlyDenied(MainActivity.this, list)) {
                // 权限被禁止, 跳转到app设置页面
                AppSettingsUtils.openAppSettings(MainActivity.this);
            }
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {

        getWindow().getDecorView();

        if (ScreenCompat.needsAdjust(this)) {
            ScreenCompat.adjust(findViewById(R.id.web_view));
        }

        AppInitializer.init(this);

        // 注册EventBus
        registerEventBus(this);

        StatusBarUtils.setTranslucent(getWindow());
        StatusBarUtils.setLightMode(MainActivity.this, true);

        webView = findViewById(R.id.web_view);


        // When the activity is launched with both extras, the news page opens in
        // JavaScriptWebActivity 2000 ms later. If either extra is missing, nothing is opened.
        final String newsDetails = getIntent().getStringExtra("newsDetails");
        final String pictureName = getIntent().getStringExtra("pictureName");

        if (newsDetails != null && pictureName != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    JavaScriptWebActivity.startWithTitleFlag(MainActivity.this, newsDetails, pictureName, true);
                }
            }, 2000);
        }

        locationPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // Must come after webView is assigned, because it reads webView.getSettings().
        configureWebSettings();

        // Calls setAllowUniversalAccessFromFileURLs(false) by reflection on JELLY_BEAN and later.
        // Every reflection failure is printed and ignored, which leaves the WebView default in
        // place.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Class<?> clazz = webView.getSettings().getClass();
                Method method = clazz.getMethod(
                        "setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }


        webView.setWebChromeClient(new WebChromeClient());


        webView.loadUrl(H5Config.getInstance().getEntryUrl(this));
        // Each message is parsed twice: as a JSONObject to read "type" and the raw keys url and
        // link, and by Gson into jsBean for the rest. A message without "type" throws
        // JSONException, which is printed and ignored. A type that matches no branch does nothing,
        // but it still replaces jsBean.
        webView.registerHandler("getDataFormVue", new WVJBWebView.WVJBHandler<Object, Object>() {

            @Override
            public void handler(Object data, WVJBWebView.WVJBResponseCallback<Object> responseCallback) {
                JSONObject obj = null;

                try {
                    obj = new JSONObject(String.valueOf(data));

                    String type = obj.getString("type");

                    Gson gson = new Gson();
                    jsBean = gson.fromJson(String.valueOf(data), JsBean.class);

                    // With isAddTag the photo needs a location first. If permission is missing,
                    // LOCATION is requested and the method returns, and the grant callback calls
                    // startLocation. On a fix, mLocationListener sees isAddTag and opens the
                    // camera. Without a tag it goes straight to the camera/gallery choice.
                    if (type.equals("selectImage")) {
                        if (jsBean.isAddTag) {
                            // 照片加标签时需要定位权限
                            boolean hasPermission = PermissionUtils.hasPermissions(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                            if (!hasPermission) {
                                PermissionRequest permissionRequest = PermissionUtils.with(MainActivity.this);
                                permissionRequest.setRequestCode(RequestCodes.LOCATION);
                                permissionRequest.setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                                permissionRequest.request();
                                return;
                            }
                            startLocation();
                        } else {
                            // selectImage, 相机/相册
                            startTakePhoto(RequestCodes.TAKE_PHOTO);
                        }
                    } else if (type.equals("pushView")) {
                        // balance is passed as text through String.valueOf.
                        PageRouter.openNativePage(MainActivity.this, jsBean.viewName, String.valueOf(jsBean.balance));
                    } else if (type.equals("pushToken")) {
                        // An empty value is ignored, so the stored token is not cleared by this
                        // message.
                        if (!TextUtils.isEmpty(jsBean.value)) {
                            UserStore.saveToken(jsBean.value);
                        }
                    } else if (type.equals("Login")) {
                        // 不做处理
                    } else if (type.equals("navigateBack")) {
                        // When this activity is on top, it finishes only if other activities
                        // remain, so a lone root MainActivity stays open. When another class is on
                        // top, this instance finishes anyway.
                        String currentPageName = ActivityStackUtils.getTopActivityName(MainActivity.this);
                        int pageCount = ActivityStackUtils.getActivityCount(MainActivity.this);

                        if (mainClassName.equals(currentPageName)) {
                            if (pageCount > 1) {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    } else if (type.equals("phoneCall")) {
                        if (!TextUtils.isEmpty(jsBean.value)) {
                            PhoneCallHelper.getInstance().call(MainActivity.this, jsBean.value);
                        }

                    } else if (type.equals("pushWeb")) {
                        if (!TextUtils.isEmpty(jsBean.webPath)) {
                            // webPath is joined directly onto the base URL with no separator
                            // added.
                            PageRouter.openWebPage(MainActivity.this, H5Config.getInstance().getBaseUrl() + jsBean.webPath, MainActivity.class);
                        }
                    } else if (type.equals("openLocation")) {
                        openLocation();
                    } else if (type.equals("getLocation")) {
                        startLocation();
                    } else if (type.equals("pushLink")) {
                        JavaScriptWebActivity.startWithTitleFlag(MainActivity.this, jsBean.link, jsBean.title, true);
                    } else if (type.equals("scanCode")) {
                        // Ignored while no user token is stored.
                        if (!TextUtils.isEmpty(UserStore.getToken())) {
                            startScanCode();
                        }
                    } else if (type.equals("appRollback")) {
                        // Deletes the H5 bundle directory, then calls setUpdateFinishEvent
                        // directly to restart this activity in a fresh task so the entry URL loads
                        // again.
                        AppUpdateManager.deleteAll(H5Config.getInstance().getBundleDir(MainActivity.this));
                        setUpdateFinishEvent(new UpdateFinishEvent());
                    } else if (type.equals("appUpdate")) {
                        AppUpdateManager.getInstance().update(jsBean.updateURL, MainActivity.this);
                    } else if (type.equals("nativeUpdate")) {
                        NativeUpdateUtils.update(jsBean.updateURL, MainActivity.this);
                    } else if (type.equals("mapNavigation")) {
                        // The first argument is an empty string. Coordinates come from the
                        // message, not from the device fix.
                        new MapHelper(MainActivity.this).startNavigation("", String.valueOf(jsBean.location.lat), String.valueOf(jsBean.location.lng));
                    } else if (type.equals("changePayPassword")) {
                        callChangePayPassword();
                    } else if (type.equals("setPayPassword")) {
                        callSetPayPassword();
                    } else if (type.equals("hideGuide")) {
                        // Clears the one flag named by value and saves the data. An unknown value
                        // saves it unchanged, and when no guide data is stored nothing happens.
                        String value = jsBean.value;
                        ShowGuideData showGuideData = UserStore.getGuideData();
                        if (showGuideData != null) {
                            if (value.equals("guideHome")) {
                                showGuideData.guideHome = false;
                            } else if (value.equals("guideCargo")) {
                                showGuideData.guideCargo = false;
                            } else if (value.equals("guideMe")) {
                                showGuideData.guideMe = false;
                            }
                            UserStore.saveGuideData(showGuideData);
                        }
                    } else if (type.equals("openURL")) {
                        // 打开外链
                        String link = obj.getString("url");

                        JavaScriptWebActivity.openInBrowser(MainActivity.this, link);

                    } else if (type.equals("signContract")) {

                        // 电子签名
                        String link = obj.getString("link");
                        signPermission = new SignPermissionBean(link, "");

                        // 电子签名--先申请所需权限
                        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS};
                        // Requests storage, camera and audio permissions. The signing page opens
                        // only from the SIGN_CONTRACT branch of permissionCallback, after the
                        // grant.
                        PermissionRequest permissionRequest = PermissionUtils.with(MainActivity.this);
                        permissionRequest.setRequestCode(RequestCodes.SIGN_CONTRACT);
                        permissionRequest.setPermissions(permissions);
                        permissionRequest.request();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // shouldOverrideUrlLoading returns false, so every navigation stays in this WebView. This
        // overload exists from LOLLIPOP on, and older platforms keep the default behaviour. The
        // other overrides only call super.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                //加载出来的资源
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 加载完成
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // 开始加载
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 报错了
            }
        });

        // 已经登录时向H5传递用户token
        if (!TextUtils.isEmpty(UserStore.getToken())) {
            // Sent only when a token is already stored at startup. A later login reaches the page
            // through setUploadTokenEvent.
            webView.callHandler("getUserToken", UserStore.getToken(), new WVJBWebView.WVJBResponseCallback<Object>() {
                @Override
                public void onResult(Object o) {
                }
            });
        }

        // 向H5传递版本号
        String appVersion = AppVersionUtils.getVersionName();

        // Sent on every initView. The page's reply is ignored.
        webView.callHandler("appVersion", appVersion, new WVJBWebView.WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object o) {
            }
        });
    }

    /**
     * 检查定位权限和定位开关，满足时开始定位
     */
    public final void openLocation() {

        checkLocationPermission();
    }

    /**
     * Order matters. If both checks pass, locating starts. If the location service is off, app
     * settings open whatever the permission state. Otherwise the service is on but permission is
     * missing, so LOCATION is requested and the grant later calls startLocation.
     */
    private void checkLocationPermission() {

        //是否有定位权限
        boolean hasLocation = PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);

        //定位开关是否打开
        boolean locationSwitch = MapHelper.isLocationEnabled(this);

        if (hasLocation && locationSwitch) {
            startLocation();
        } else if (!locationSwitch) {
            AppSettingsUtils.openAppSettings(this);
        } else {
            hasLocation = PermissionUtils.hasPermissions(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (!hasLocation) {
                PermissionRequest permissionRequest = PermissionUtils.with(MainActivity.this);
                permissionRequest.setRequestCode(RequestCodes.LOCATION);
                permissionRequest.setPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                permissionRequest.request();
            }
        }

    }

    /**
     * 发送定位到Js
     */
    public final void sendLocationToJs(AMapLocation aMapLocation) {
        // A null location sends null, so the page always gets a "location" reply, even on failure.
        // Coordinates are formatted by MapHelper.formatCoordinate.
        JSONObject locationObject = new JSONObject();
        try {
            if (aMapLocation != null) {
                locationObject.put("lat", MapHelper.formatCoordinate(aMapLocation.getLatitude()));
                locationObject.put("lng", MapHelper.formatCoordinate(aMapLocation.getLongitude()));
            }


            webView.callHandler("location", aMapLocation == null ? null : locationObject, new WVJBWebView.WVJBResponseCallback<Object>() {
                @Override
                public void onResult(Object o) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 开始定位
     */
    public final void startLocation() {
        // 判断定位权限
        boolean hasLocation = PermissionUtils.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean locationServiceOpen = MapHelper.isLocationEnabled(this);

        // Missing permission or a disabled service replies null at once. Unlike
        // checkLocationPermission, this path requests nothing.
        if (!hasLocation || !locationServiceOpen) {
            sendLocationToJs(null);
            return;
        }

        if (jsBean != null && jsBean.isAddTag) {
            // The loading dialog is shown only in the photo-tag flow. The listener hides it on
            // success and reportLocation hides it on any failure.
            showLoading();
        }
        //声明AMapLocationClient类对象
        //初始化定位
        try {
            // Destroys the previous client so only one listener is active. If the constructor
            // throws, the page gets a null location and the loading dialog is hidden.
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
            mLocationClient = new AMapLocationClient(this);
        } catch (Exception e) {
            e.printStackTrace();
            reportLocation(null);
            return;
        }
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        // One-shot mode, so the listener fires once for each startLocation call.
        mLocationOption.setOnceLocation(true);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }


    /**
     * 拍摄
     */
    public void startTakePhoto(int permissionCode) {
        // Resets the base-class photo config, then requests the camera permissions under the given
        // code.
        super.initConfig();
        requestPermission(permissionCode);
    }


    /**
     * 开始扫码，需要相机读取文件等权限
     */
    public final void startScanCode() {
        // The scan result returns through onActivityResult under SCAN_CODE. Without the
        // permissions, the grant callback calls this method again.
        String[] permission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

        if (PermissionUtils.hasPermissions(this, permission)) {
            Intent intent = new Intent(this, ScanActivity.class);
            startActivityForResult(intent, RequestCodes.SCAN_CODE);
        } else {
            PermissionRequest permissionRequest = PermissionUtils.with(this);
            permissionRequest.setRequestCode(RequestCodes.SCAN_CODE);
            permissionRequest.setPermissions(permission);
            permissionRequest.request();
        }
    }

    @Override
    public void initConfig() {
        super.initConfig();
    }


    @Override
    public PhotoConfig createConfig() {

        boolean isAddTag = false;
        // 拍摄的照片是否加标签
        if (jsBean != null) {
            isAddTag = jsBean.isAddTag;
        }

        WaterMarkInfo waterMarkInfo = null;
        if (location != null) {
            String latStr = MapHelper.formatCoordinate(location.getLatitude());
            String lngStr = MapHelper.formatCoordinate(location.getLongitude());
            String addStr = "";
            // When the province equals the city, the province is dropped so the name is not
            // repeated: city, district, street and number, joined with no separator. Otherwise the
            // province comes first.
            if (location.getProvince().equals(location.getCity())) {
                addStr = location.getCity() + location.getDistrict() + location.getStreet() + location.getStreetNum();
            } else {
                addStr = location.getProvince() + location.getCity() + location.getDistrict() + location.getStreet() + location.getStreetNum();
            }

            waterMarkInfo = new WaterMarkInfo(latStr, lngStr, addStr);
        }


        // 配置照片的宽高度、加标签、图标和文字
        PhotoConfig photoConfig = new PhotoConfig(false, false);
        // Fixed target size of 1000 by 1000 and compress value of 2048, whatever the page sends.
        photoConfig.setTargetSize(1000, 1000);
        photoConfig.setCompressSize(2048);
        photoConfig.setWaterMark(isAddTag, waterMarkInfo);

        String iconURL = null;
        String title = null;
        // 提示信息
        if (jsBean != null && jsBean.hintData != null) {
            JsBean.HintData hintData = jsBean.hintData;
            iconURL = hintData.image;
            title = hintData.name;
        }

        photoConfig.setHint(title, iconURL);

        // 是否可编辑
        boolean isCrop = (jsBean != null && jsBean.isEdit != null) || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;


        photoConfig.setCrop(isCrop);

        return photoConfig;
    }


    @Override
    public void onDestroy() {

        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

        TaskManager.getInstance().release();

        CallManager.getInstance().release();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Web history is consumed first. Only when the page cannot go back does the activity
        // close, or ask for a second press if it is the only one in the stack.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            //如果栈内只有一个Activity，即我们整个界面的根Activity，是不能finish的
            if (ActivityStackUtils.getActivityCount(this) == 1) {
                exit();
            } else {
                finish();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 扫码
        if (requestCode == RequestCodes.SCAN_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }

            final String scanCode = bundle.getString(ScanActivity.RESULT_KEY);
            if (!TextUtils.isEmpty(scanCode)) {
                webView.callHandler("getScanCode", scanCode, new WVJBWebView.WVJBResponseCallback<Object>() {
                    @Override
                    public void onResult(Object o) {
                    }
                });
            }
        }

        if (resultCode == Activity.RESULT_OK && requestCode == NativeUpdateUtils.REQUEST_INSTALL_PERMISSION) {
            NativeUpdateUtils.continueInstall(this);
        }
    }

    /**
     * 点击两次退出
     */
    public final void exit() {
        if (!exitPending) {
            exitPending = true;
            ToastUtils.show(ResourceUtils.getString(R.string.exit_app_tip));
            uiHandler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finishAffinity();
        }
    }

    /**
     * Static, and built without an explicit Looper. Any message it receives clears exitPending,
     * whatever its content.
     */
    public static Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            exitPending = false;
        }
    };

    // 推送消息传给H5
    @Override
    public void onNofitionMessage(PushMessageEvent pushMessageEvent) {
        super.onNofitionMessage(pushMessageEvent);
        // Forwards only the message field of the event.
        webView.callHandler("getJPushMessage", pushMessageEvent.message, new WVJBWebView.WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object o) {
            }
        });
    }

    // 电子签名
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void signEvent(SignEvent signEvent) {

        // Sends no payload; the event only signals that signing finished.
        webView.callHandler("electronicSignatureCallBack", null, new WVJBWebView.WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object o) {

            }
        });
    }

    // 通知H5刷新用户信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setFreshUserInfoEvent(FreshUserInfoEvent freshUserInfoEvent) {
        // Uses the callHandler overload without data.
        webView.callHandler("updateUserInfo", new WVJBWebView.WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object o) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upPushToken(FreshUpPushToken freshUpPushToken) {
        // 上传一遍pushToken
        pushTokenUploaded = false;

        if (!TextUtils.isEmpty(UserStore.getToken())) {
            // 如果上传失败，那么10s之后重新上传
            uploadPushToken();
        }
    }

    // 人脸识别
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void faceSuccessEvent(FaceSuccessEvent faceSuccessEvent) {
        webView.callHandler("faceSuccess", null, new WVJBWebView.WVJBResponseCallback<Object>() {
            @Override
            public void onResult(Object o) {
            }
        });
    }


    // 把token传给H5
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUploadTokenEvent(UploadTokenEvent uploadTokenEvent) {

        if (!TextUtils.isEmpty(UserStore.getToken())) {
            webView.callHandler("getUserToken", UserStore.getToken(), new WVJBWebView.WVJBResponseCallback<Object>() {
                @Override
                public void onResult(Object o) {
                }
            });
        }
    }


    // 拍照、选择图片确定
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setImageSelectedEvent(ImageSelectedEvent imageSelectedEvent) {
        // A null event or an empty URL sends nothing to the page.
        if (imageSelectedEvent == null) return;
        // 发送选择拍照的信息
        if (!TextUtils.isEmpty(imageSelectedEvent.getImageUrl())) {
            webView.callHandler("imageURL", imageSelectedEvent.getImageUrl(), new WVJBWebView.WVJBResponseCallback<Object>() {
                @Override
                public void onResult(Object o) {
                }
            });
        }
    }

    // 更新完成后重新打开首页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setUpdateFinishEvent(UpdateFinishEvent updateFinishEvent) {

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task and starts a fresh
        // MainActivity, with no transition animation. finish() also closes this instance.
        // appRollback calls this method directly.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    public final void uploadPushToken() {
        // Reads the stored push token. When it is empty, no request is made and no retry is
        // scheduled.
        String pushToken = PreferenceHelper.getInstance().getString("jpush_token");
        if (TextUtils.isEmpty(pushToken)) {
            return;
        }

        HashMap<Object, String> hashMap = new HashMap<>();
        hashMap.put("registrationId", pushToken);

        getApi().uploadRegistrationId(hashMap).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                // A response with success false neither sets the flag nor retries. Only onFailure
                // schedules another attempt.
                if (response.body() != null && response.body().success) {
                    pushTokenUploaded = true;
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // 10s后重新上传
                if (!pushTokenUploaded) {
                    // Posted on webView so the retry runs on the main thread every 10000 ms until
                    // a call succeeds or pushTokenUploaded turns true.
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.this.uploadPushToken();
                        }
                    }, 10 * 1000);
                }
            }
        });

    }


    /**
     * 修改支付密码
     */
    public final void callChangePayPassword() {
        // The loading dialog stays up until onFinish. The server returns the password page URL in
        // data. Empty data or a failed result shows the server message instead.
        showLoading();
        getApi().getChangePayPasswordUrl().enqueue(new ApiCallback<CommonResponse>(this) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    if (!TextUtils.isEmpty(response.body().data)) {
                        MyWebViewActivity.startWithType(MainActivity.this, response.body().data, RequestCodes.PasswordType.UPDATE);
                    } else {
                        ToastUtils.show(response.body().message);
                    }
                } else {
                    ToastUtils.show(response.body().message);
                }
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        });
    }

    /**
     * 设置支付密码
     */
    public final void callSetPayPassword() {
        // Same flow as callChangePayPassword with PasswordType.SET, but no loading dialog is
        // shown.
        getApi().getSetPayPasswordUrl().enqueue(new ApiCallback<CommonResponse>(this) {
            @Override
            public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.body().success) {
                    if (!TextUtils.isEmpty(response.body().data)) {
                        MyWebViewActivity.startWithType(MainActivity.this, response.body().data, RequestCodes.PasswordType.SET);
                    } else {
                        ToastUtils.show(response.body().message);
                    }
                } else {
                    ToastUtils.show(response.body().message);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false reports every touch that reaches the activity as unhandled.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 请求权限后的结果
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionUtils maps the result onto permissionCallback's granted or denied method.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }


    /*---------------------------------------------------------------------------------------------------*/

    public AMapLocationClient mLocationClient = null;
    /**
     * Replaced with a new option object on every startLocation.
     */
    public AMapLocationClientOption mLocationOption = null;

    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Error code 0 is success. On success the fix is kept for the watermark. In the tag
            // flow the loading dialog closes and the camera opens; otherwise the fix goes to the
            // page. Any other code sends null.
            if (aMapLocation.getErrorCode() == 0) {

                // 初始化定位信息
                location = aMapLocation;

                if (jsBean.isAddTag) {

                    hideLoading();

                    startTakePhoto(RequestCodes.TAKE_PHOTO);
                } else {
                    reportLocation(aMapLocation);
                }

            } else {
                reportLocation(null);
            }
        }
    };

    /*---------------------------------------------------------------------------------------------------*/

    @Override
    public void onStart() {
        // beforeStart is empty, so this only defers to the base class.
        beforeStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        // Portrait is forced again on every resume, before the base class runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }


    /**
     * 定位成功或失败之后发送给H5--location
     */
    private void reportLocation(AMapLocation aMapLocation) {
        // Hides the loading dialog first, so the one from the tag flow closes even on failure.
        hideLoading();
        sendLocationToJs(aMapLocation);
    }


    /*---------------------------------------------------------------------------------------------------*/


    private void beforeStart() {
    }

    /**
     * JavaScript must be on for the bridge handlers. Text zoom 100 keeps page text at its own
     * size, and file access, DOM storage and database support are turned on for the H5 page.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public final void configureWebSettings() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAllowFileAccess(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setTextZoom(100);

        // 缩放
        webSettings.setSupportZoom(true);

        // 显示缩放按钮，默认false
        webSettings.setBuiltInZoomControls(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");

        webSettings.setDomStorageEnabled(true);

        webSettings.setDatabaseEnabled(true);

    }


}
