/*
 * Hosts a window-secured WebView whose title is chosen from a PasswordType extra, loading the url
 * extra as a URL or as inline HTML. On every resource load it hides page elements by CSS selector.
 * A failed main frame is reloaded at most twice before the view is hidden. Navigation to the path
 * /transition.html is intercepted: result_code 0000 shows a blocking dialog whose button posts
 * FreshUserInfoEvent and closes the page, and any other code shows result_msg as a toast. A
 * RefreshEvent also closes the page, and onDestroy tears down the WebView and the handler.
 */
package com.example.rczyclientapp.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.dialog.BaseDialog;
import com.hjq.bar.TitleBar;
import com.rczy.shipper.R;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ClickUtils;
import org.greenrobot.eventbus.EventBus;
import unnamed.NetworkUtils;
import unnamed.RefreshEvent;
import unnamed.RequestCodes;
import unnamed.FreshUserInfoEvent;
import org.greenrobot.eventbus.Subscribe;
import com.hjq.bar.OnTitleBarListener;
import unnamed.ToastUtils;
import unnamed.WebViewHelper;

public class MyWebViewActivity extends BaseCompatActivity {
    public static String EXTRA_H_TYPE = "hType";
    public static String EXTRA_URL = "url";
    public ProgressDialog progressDialog = null;
    public BaseDialog dialog;
    public WebView webView;
    // 收到消息1时关闭进度框
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // The checks skip a missing or already closed dialog; returning false lets Handler
            // fall through to its own handleMessage.
            if (message.what == 1 && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            return false;
        }
    });
    public ImageView closeIv;
    public boolean netAvailable;
    public TitleBar mTitleBar;
    /**
     * Reload attempts after a main-frame error or an error-like title. Both paths share this count
     * and it is never reset, so the third failure hides the WebView for the rest of the activity's
     * life.
     */
    public int retryCount;
    public static final  String TAG = MyWebViewActivity.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_web_layout;
    }

    @Override
    public void initView() {
        // FLAG_SECURE blocks screenshots and screen recording of this window, and blanks its
        // preview in recents.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Switching on a null enum throws, so the type extra must be present; a type not listed
        // below leaves titleRes at 0.
        RequestCodes.PasswordType type = (RequestCodes.PasswordType) getIntent().getSerializableExtra(EXTRA_H_TYPE);
        int titleRes = 0;
        switch (type) {
            case SET:
                titleRes = R.string.set_psd_msg;
                break;
            case UPDATE:
                titleRes = R.string.update_psd_msg;
                break;
            case FORGET:
                titleRes = R.string.forget_psd_msg;
                break;
            case MICCPAY:
                titleRes = R.string.open_miccr_title;
                break;
            case CANCELMICCPAY:
                titleRes = R.string.cancel_miccr_title;
                break;
        }
        mTitleBar.setTitle(titleRes);

        mTitleBar.setOnTitleBarListener(new OnTitleBarListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onLeftClick(View v) {
                // Taps that ClickUtils.isFastClick reports are ignored; otherwise the same back
                // rule as onKeyDown applies, and the page finishes when there is no history.
                if (ClickUtils.isFastClick(v)) {
                    return;
                }
                if (webView.canGoBack()) {//比较Url
                    if (getIntent().getStringExtra(EXTRA_URL).equals(webView.getUrl())) {
                        finish();
                    } else {
                        webView.goBack();
                    }
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick(View v) {

            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The WebView is found by id here rather than through the binding; the plain WebViewClient
        // set first is replaced further down.
        webView = findViewById(R.id.web_view_container);
        webView.setWebViewClient(new WebViewClient());
        // 初始化一些功能配置
        WebViewHelper.setup(webView, this);

        String url = getIntent().getStringExtra(EXTRA_URL);
        // Only absolute http(s) URLs are fetched; any other string is rendered as HTML text.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            webView.loadUrl(url);
        } else {
            webView.loadData(url, "text/html", "UTF-8");
        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // 隐藏js代码块形式的元素
                view.loadUrl("javascript:function displayNone(index) { var all = document.querySelectorAll(index);for(var i = 0; i < all.length; i++) {all[i].style.display = 'none';}}");
                view.loadUrl("javascript:displayNone('.banner');displayNone('.comment-area');displayNone('.mianze');displayNone('.file-info-drawer');displayNone('.content-bottom');displayNone('#disclaimer');displayNone('#app-dl');displayNone('#footer-wrap');displayNone('#img-sdk');displayNone('#text-sdk');");
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Connectivity is checked at each page start; when offline the page is hidden and
                // a toast is shown.
                netAvailable = NetworkUtils.isNetworkAvailable(MyWebViewActivity.this);
                if (!netAvailable) {
                    view.setVisibility(View.GONE);
                    Toast.makeText(MyWebViewActivity.this, "未联网，请打开网络", Toast.LENGTH_SHORT).show();
                } else {
                    view.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request.isForMainFrame()) {//是否在 main frame上发生错误页
                        // Only main-frame errors count. With retryCount at 0 or 1 the page reloads
                        // and the count grows; at 2 the view is hidden instead.
                        if (retryCount > 1) {
                            view.setVisibility(View.GONE);
                        } else {
                            view.reload();
                            retryCount++;
                        }
                    }
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String urlStr = String.valueOf(request.getUrl());
                return handleResultUrl(urlStr);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //android 6.0以下通过title获取
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (title.contains("404") || title.contains("500") || title.contains("Error")
                            || title.contains("找不到网页") || title.contains("网页无法打开")) {
                        if (retryCount > 1) {
                            view.setVisibility(View.GONE);
                        } else {
                            view.reload();
                            retryCount++;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
    }


    @Override
    public void onDestroy() {
        // Queued messages are removed and the handler is dropped, so a pending message 1 cannot
        // reach the dialog after destruction.
        super.onDestroy();
        webView.destroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {//比较Url
            if (getIntent().getStringExtra(EXTRA_URL).equals(webView.getUrl())) {
                finish();
            } else {
                webView.goBack();
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setSafeFresh(RefreshEvent e) {
        finish();
    }

    /**
     * Only a URL whose path is exactly /transition.html is handled, on any host, and true is
     * returned so it is not loaded; other URLs return false and load normally. For
     * ...?result_code=0000&result_msg=Done the dialog shows Done; any other code toasts the
     * message instead.
     */
    public boolean handleResultUrl(String urlStr) {
        Uri url = Uri.parse(urlStr);
        if ("/transition.html".equals(url.getPath())) {
            String resultCode = url.getQueryParameter("result_code");
            String resultMsg = url.getQueryParameter("result_msg");
            if (resultCode.equals("0000")) {
                BaseDialog.Builder builder = new BaseDialog.Builder(MyWebViewActivity.this);
                // Back presses and outside taps cannot dismiss the dialog, so its button, which
                // posts FreshUserInfoEvent and then finishes, is the only way out.
                builder.setCancelable(false);
                builder.setMessage(resultMsg);
                builder.setCanceledOnTouchOutside(false);
                builder.setPositiveButton(getString(R.string.back_str), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new FreshUserInfoEvent());
                        finish();
                    }
                });
                dialog = builder.create();
                dialog.show();
            } else {
                ToastUtils.show(resultMsg);
            }
            return true;
        }
        return false;
    }

    /**
     * Puts the url and the Serializable PasswordType into the intent; initView reads both without
     * a fallback.
     */
    public static void startWithType(Activity activity, String url, RequestCodes.PasswordType type) {
        activity.startActivity(new Intent(activity, MyWebViewActivity.class).putExtra(EXTRA_URL, url).putExtra(EXTRA_H_TYPE, type));
    }
}
