/*
 * Shows a page in a bridged WebView with a progress bar, a title bar and an offline check. The
 * intent's url extra is loaded as a URL when it looks like one and as inline HTML otherwise. Pages
 * call back through the getDataFormVue bridge handler, which chooses image selection, native page
 * routing or closing by the message's type field. When the page is started with the sign flag,
 * leaving it or being sent to the sign host posts a SignEvent on the default EventBus. Activity
 * results go to the chrome client, and permission results go to PermissionUtils.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.JsBean;
import com.google.gson.Gson;
import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppSettingsUtils;
import unnamed.BaseChromeClient;
import org.greenrobot.eventbus.EventBus;
import unnamed.NetworkUtils;
import unnamed.PageRouter;
import unnamed.PermissionCallback;
import unnamed.PermissionUtils;
import unnamed.PictureSelectHelper;
import unnamed.RequestCodes;
import unnamed.SignEvent;
import com.hjq.bar.OnTitleBarListener;
import unnamed.WebViewHelper;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class JavaScriptWebActivity extends BaseCompatActivity {
    /**
     * Refreshed from NetworkUtils at every page start; while it is false the WebView is hidden.
     */
    public boolean netAvailable;
    public WVJBWebView webView;
    public ProgressChromeClient chromeClient;
    public ProgressBar progressBar;
    public TitleBar mTitleBar;
    public LinearLayout allRl;
    /**
     * Read from EXTRA_IS_SIGN in initView with a default of false; it gates every SignEvent post,
     * in both sendSignEvent and handleUrlScheme.
     */
    public boolean signRequired;
    /**
     * Intent extra keys shared by the static start helpers and initView.
     */
    public static String EXTRA_URL = "url";
    public static String EXTRA_TITLE = "title";
    public static String EXTRA_IS_TITLE = "isTitle";
    public static String EXTRA_IS_SIGN = "isSign";

    /**
     * Replaced in initView by the url extra; onKeyDown compares the current URL with it to choose
     * between finishing and going back.
     */
    public String pageUrl = "";

    @Override
    public int getLayoutId() {
        return R.layout.java_script_web_activity;
    }

    @Override
    public void initView() {
        // The startsWith calls below need a non-null url extra, and every start helper in this
        // class puts one.
        pageUrl = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        signRequired = getIntent().getBooleanExtra(EXTRA_IS_SIGN, false);
        // An empty or missing title leaves the layout's own title in place.
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(title);
        }
        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // SignEvent is posted, when signRequired is set, before the activity finishes.
                sendSignEvent();
                finish();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        // 进度
        chromeClient = new ProgressChromeClient(this);
        WebViewHelper.setup(webView, this);
        // Absolute http(s) URLs and strings containing pages/protocol are fetched; any other
        // string is treated as a document, so "<p>Hi</p>" is rendered with loadData as text/html
        // in UTF-8.
        if (pageUrl.startsWith("http://") || pageUrl.startsWith("https://") || pageUrl.contains("pages/protocol")) {
            webView.loadUrl(pageUrl);
        } else {
            webView.loadData(pageUrl, "text/html", "UTF-8");
        }
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after each page finishes: it caps every img at the page width and sets
                // height to auto so the aspect ratio is kept.
                String js = "javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++) {var img = objs[i];  img.style.maxWidth = '100%'; img.style.height = 'auto'; }})()";
                view.loadUrl(js);//自适应大小
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Connectivity is checked only when a navigation starts, so a connection lost
                // while a page is open takes effect on the next page; offline pages are hidden and
                // a toast is shown.
                netAvailable = NetworkUtils.isNetworkAvailable(JavaScriptWebActivity.this);
                if (!netAvailable) {
                    view.setVisibility(View.GONE);
                    Toast.makeText(JavaScriptWebActivity.this, "未联网，请打开网络", Toast.LENGTH_SHORT).show();
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {//是否在 main frame上发生错误页

                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads route to handleUrlScheme; returning true stops the WebView from
                // loading the URL itself.
                String urlStr = String.valueOf(request.getUrl());
                return handleUrlScheme(urlStr);
            }

            // 针对api小于24做处理
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String urlStr = String.valueOf(url);
                return handleUrlScheme(urlStr);
            }
        });
        // The payload is parsed twice, once as a JSONObject to read type and once by Gson into
        // JsBean for the arguments. A payload without a type key throws JSONException, which is
        // only printed. Unknown types do nothing, and responseCallback is never invoked.
        webView.registerHandler("getDataFormVue", new WVJBWebView.WVJBHandler<Object, Object>() {
            @Override
            public void handler(Object o, WVJBWebView.WVJBResponseCallback<Object> responseCallback) {
                try {
                    JSONObject jsonObject = new JSONObject(String.valueOf(o));
                    String type = jsonObject.getString("type");
                    JsBean jsBean = new Gson().fromJson(String.valueOf(o), JsBean.class);
                    if (type.equals("selectImage")) {
                        // Passes hintData's name and image from the payload to the picture
                        // selector.
                        PictureSelectHelper.getInstance().selectImage(JavaScriptWebActivity.this, 1, jsBean.hintData.name, jsBean.hintData.image);
                    } else if (type.equals("pushView")) {
                        // Opens the native screen named by viewName and hands it the payload's
                        // balance.
                        PageRouter.openNativePage(JavaScriptWebActivity.this, jsBean.viewName, jsBean.balance);
                    } else if (type.equals("navigateBack")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // 前端自定义协议解析，约定跳转协议
    public boolean handleUrlScheme(String urlStr) {
        // Outside the sign flow every URL is left to the WebView. With signRequired true, a URL
        // containing the sign host string posts SignEvent, closes this page and returns true so it
        // is not loaded; with signRequired false the same URL loads normally.
        if (signRequired) {
            if (TextUtils.isEmpty(urlStr)) return false;
            if (urlStr.contains("https://esign.example")) {
                EventBus.getDefault().post(new SignEvent());
                this.finish();
                return true;
            }
        }
        return false;
    }

    @Override
    public void initData() {

    }


    public final void sendSignEvent() {
        // Posts only for pages started with the sign flag; it is called from the title bar's left
        // button and from onBackPressed.
        if (signRequired) {
            EventBus.getDefault().post(new SignEvent());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chrome client sees the result before the base class does.
        chromeClient.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        sendSignEvent();
        // Finishes when the current page's original URL equals its current URL, meaning no
        // redirect happened; otherwise it steps back one history entry. SignEvent is posted in
        // both cases.
        if (webView.getOriginalUrl().equals(webView.getUrl())) {
            finish();
        } else {
            webView.goBack();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before it is destroyed; both steps are skipped
        // when allRl was never bound.
        if (allRl != null) {
            allRl.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when there is history. On the start page (pageUrl) it finishes,
        // elsewhere it goes back, and returning true stops the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {//比较Url
            if (pageUrl.equals(webView.getUrl())) {
                finish();
            } else {
                webView.goBack();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Grants need no action. On a denial for the SETTINGS request code, permanently refused
     * permissions send the user to the app's settings screen.
     */
    public PermissionCallback permissionCallback = new PermissionCallback() {
        @Override
        public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        }

        @Override
        public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
            if (requestCode == RequestCodes.SETTINGS) {
                // 如果有权限被永久拒绝就去提示用户开启
                if (PermissionUtils.isPermanentlyDenied(JavaScriptWebActivity.this, perms)) {
                    AppSettingsUtils.openAppSettings(JavaScriptWebActivity.this);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every permission result is routed through PermissionUtils to permissionCallback.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionCallback);
    }

    /**
     * Adds progress-bar handling on top of BaseChromeClient, which also receives the activity
     * results forwarded above.
     */
    public class ProgressChromeClient extends BaseChromeClient {
        public ProgressChromeClient(@NonNull Activity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any lower value shows it and sets it, so 40 displays a bar
            // at 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    }


    /**
     * Each start helper builds an explicit intent with the url and title extras plus at most one
     * flag; only startWithSign can turn on the sign flow.
     */
    public static void startWithSign(Activity activity, String url, String title, boolean isSign) {
        Intent intent = new Intent(activity, JavaScriptWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IS_SIGN, isSign);
        activity.startActivity(intent);
    }

    public static void startWithTitleFlag(Activity activity, String url, String title, boolean isTitle) {
        Intent intent = new Intent(activity, JavaScriptWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IS_TITLE, isTitle);
        activity.startActivity(intent);
    }

    public static void startWithTitle(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, JavaScriptWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        activity.startActivity(intent);
    }

    // 打开系统的浏览器
    public static void openInBrowser(Context activity, String url) {
        // Sends an ACTION_VIEW intent through a chooser; when no installed app can handle the URL,
        // nothing happens.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(url);
        intent.setData(contentUrl);
        /*获取包管理器*/
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        }
    }
}
