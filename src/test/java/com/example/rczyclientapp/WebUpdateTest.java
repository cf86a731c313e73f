package com.example.rczyclientapp;

import static com.example.rczyclientapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.*;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.*;
import android.widget.TextView;

import com.example.rczyclientapp.dialog.BaseDialog;
import com.example.rczyclientapp.main.*;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import unnamed.*;
import wendu.webviewjavascriptbridge.WVJBWebView;

@RunWith(RobolectricTestRunner.class)
public class WebUpdateTest {
    final android.content.Context app = RuntimeEnvironment.getApplication();
    final Map<String, byte[]> served = new HashMap<>();
    final List<ActivityController<?>> started = new ArrayList<>();
    HttpServer server;
    int signs;

    @Subscribe public void onSign(SignEvent e) { signs++; }

    @Before public void setUp() throws Exception {
        EventBus.getDefault().register(this);
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", ex -> { // "/hang" never answers
            byte[] b = served.get(ex.getRequestURI().getPath());
            if (ex.getRequestURI().getPath().equals("/hang")) return;
            ex.sendResponseHeaders(b == null ? 404 : 200, b == null ? -1 : b.length);
            if (b != null) ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    @After public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> c : started) if (!c.get().isDestroyed()) c.destroy();
        server.stop(0);
    }

    String url(String path) { return "http://localhost:" + server.getAddress().getPort() + path; }

    <T extends Activity> ActivityController<T> start(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        started.add(c);
        return c;
    }

    MainActivity main() { return start(MainActivity.class, new Intent(app, MainActivity.class)).get(); }

    JavaScriptWebActivity web(String url, boolean sign) {
        return start(JavaScriptWebActivity.class, new Intent(app, JavaScriptWebActivity.class)
                .putExtra("url", url).putExtra("title", "T").putExtra("isSign", sign)).get();
    }

    MyWebViewActivity pay() {
        return start(MyWebViewActivity.class, new Intent(app, MyWebViewActivity.class)
                .putExtra("url", "https://p/").putExtra("hType", RequestCodes.PasswordType.UPDATE)).get();
    }

    static void vue(WVJBWebView w, String json) throws Exception { sendFromPage(w, "getDataFormVue", json); }

    static Intent newest(Activity a) { // drops the older ones
        Intent n = shadowOf(a).getNextStartedActivity();
        while (shadowOf(a).getNextStartedActivity() != null) { }
        return n;
    }

    static boolean go(WebView w, String u) { return shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, req(u, true)); }

    static WebResourceRequest req(String u, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(u); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) { z.putNextEntry(new ZipEntry(name)); z.write("v2".getBytes()); }
        return out.toByteArray();
    }

    @Test public void webPageLoadsShowsProgressGoesOfflineAndServesBridge() throws Exception {
        JavaScriptWebActivity a = web("https://x/a", false);
        assertEquals("https://x/a", shadowOf(a.webView).getLastLoadedUrl());
        shadowOf(a.webView).pushEntryToHistory("https://x/a");
        shadowOf(a.webView).pushEntryToHistory("https://x/b");
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null)); // back a page
        assertFalse(a.isFinishing());
        assertEquals("https://x/a", a.webView.getUrl());
        assertEquals("T", ((TextView) a.mTitleBar.getChildAt(1)).getText().toString());
        shadowOf(a.webView).getWebChromeClient().onProgressChanged(a.webView, 100);
        assertEquals(View.GONE, a.progressBar.getVisibility());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(a.webView).getWebViewClient().onPageStarted(a.webView, "https://x/a", null);
        assertEquals(View.GONE, a.webView.getVisibility());
        assertEquals("未联网，请打开网络", ShadowToast.getTextOfLatestToast());

        vue(a.webView, "{type:'selectImage',hintData:{name:'n'}}");
        assertEquals(RequestCodes.PHOTO_REQUEST, shadowOf(a).getNextStartedActivityForResult().requestCode);
        vue(a.webView, "{type:'pushView',viewName:'SystemSettingViewController'}");
        assertEquals(SystemSettingViewController.class.getName(), newest(a).getComponent().getClassName());
        vue(a.webView, "{type:'navigateBack'}");
        assertTrue(a.isFinishing());

        assertEquals("<p>hi</p>", shadowOf(web("<p>hi</p>", false).webView).getLastLoadData().data);
    }

    @Test public void signModePostsSignEventOnEsignUrlLeftAndBack() {
        JavaScriptWebActivity plain = web("https://x/", false);
        assertFalse(go(plain.webView, "https://esign.example/ok"));
        plain.mTitleBar.getChildAt(0).performClick();
        assertEquals(0, signs);

        JavaScriptWebActivity a = web("https://x/", true);
        assertFalse(go(a.webView, "https://x/b"));
        assertFalse(a.isFinishing());
        assertTrue(go(a.webView, "https://esign.example/ok"));
        assertTrue(a.isFinishing());
        assertEquals(1, signs);
        a.mTitleBar.getChildAt(0).performClick();
        a.onBackPressed();
        assertEquals(3, signs);
    }

    @Test public void fileInputResultReachesPageAndNoBrowserNoChooser() {
        JavaScriptWebActivity a = web("https://x/", false);
        WebChromeClient chrome = shadowOf(a.webView).getWebChromeClient();
        List<Uri[]> got = new ArrayList<>();
        assertTrue(chrome.onShowFileChooser(a.webView, got::add, null));
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/1");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        chrome.onShowFileChooser(a.webView, got::add, null);
        chrome.onShowFileChooser(a.webView, got::add, null); // the pending one gets null
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(photo, got.get(0)[0]);
        assertEquals(Arrays.asList(got.get(0), null, null), got);

        newest(a);
        JavaScriptWebActivity.openInBrowser(a, "https://x/b"); // no browser: no chooser (MainBridgeTest's openURL has one)
        assertNull(newest(a));
    }

    @Test public void payResultDialogMakesMainUpdateUserInfoAndFinishes() throws Exception {
        MainActivity main = main();
        MyWebViewActivity p = pay();
        assertNotEquals(0, p.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals("修改支付密码", ((TextView) p.mTitleBar.getChildAt(1)).getText().toString());
        assertEquals("https://p/", shadowOf(p.webView).getLastLoadedUrl());
        assertFalse(go(p.webView, "https://p/next.html?result_code=0000") || go(p.webView, "tel:10086"));
        assertTrue(go(p.webView, "https://p/transition.html?result_code=1001&result_msg=bad"));
        assertEquals("bad", ShadowToast.getTextOfLatestToast());
        assertTrue(go(p.webView, "https://p/transition.html?result_code=0000&result_msg=done"));
        BaseDialog d = (BaseDialog) ShadowDialog.getLatestDialog();
        assertEquals("done", d.messageTv.getText().toString());
        assertFalse(p.isFinishing());
        d.positiveTv.performClick();
        assertEquals("updateUserInfo null", lastCall(main.webView));
        assertTrue(p.isFinishing());
    }

    @Test public void payPageLoadErrorReloadsTwiceThenHidesAndCloseFinishes() {
        MyWebViewActivity p = pay();
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host"; }
        };
        for (int i = 0; i < 4; i++) shadowOf(p.webView).getWebViewClient().onReceivedError(p.webView, req("https://p/", i > 0), error);
        assertEquals(2, shadowOf(p.webView).getReloadInvocations());
        assertEquals(View.GONE, p.webView.getVisibility());
        p.closeIv.performClick();
        assertTrue(p.isFinishing());
    }

    @Test public void appUpdateInstallsBundleAndReopenedMainLoadsIt() throws Exception {
        served.put("/h5.zip", zip("index.html"));
        MainActivity main = main();
        assertEquals("http://localhost:8088/h5/index.html", shadowOf(main.webView).getLastLoadedUrl());
        vue(main.webView, "{type:'appUpdate',updateURL:'" + url("/h5.zip") + "'}");
        Intent again = waitForStart(main);
        assertTrue(main.isFinishing());
        File index = new File(app.getFilesDir(), "h5/index.html");
        assertEquals("v2", new String(Files.readAllBytes(index.toPath())));
        MainActivity reopened = start(MainActivity.class, again).get();
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(reopened.webView).getLastLoadedUrl());
        vue(reopened.webView, "{type:'appRollback'}");
        assertEquals("http://localhost:8088/h5/index.html", shadowOf(start(MainActivity.class, waitForStart(reopened)).get().webView).getLastLoadedUrl());
    }

    @Test public void failedAppUpdateToastsAndKeepsTheBundle() throws Exception {
        File index = new File(app.getFilesDir(), "h5/index.html");
        index.getParentFile().mkdirs();
        Files.write(index.toPath(), "v1".getBytes());
        MainActivity main = main();
        vue(main.webView, "{type:'appUpdate',updateURL:'" + url("/missing.zip") + "'}");
        assertEquals("更新失败", waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals("v1", new String(Files.readAllBytes(index.toPath())));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test public void nativeUpdateInstallsThroughFileProviderAndDestroyReleases() throws Exception {
        served.put("/app.apk", "APK".getBytes());
        ActivityController<MainActivity> c = start(MainActivity.class, new Intent(app, MainActivity.class));
        MainActivity main = c.get();
        String json = "{type:'nativeUpdate',updateURL:'" + url("/app.apk") + "'}";
        vue(main.webView, json);
        ShadowActivity.IntentForResult ask = waitFor(() -> shadowOf(main).getNextStartedActivityForResult());
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.intent.getAction());
        assertEquals("package:com.rczy.shipper", ask.intent.getDataString());
        assertEquals(1000, ask.requestCode);
        newest(main);
        shadowOf(main).receiveResult(ask.intent, Activity.RESULT_OK, null);
        Intent install = newest(main);
        assertEquals("content://com.rczy.shipper.fileprovider/external_files/apk/update.apk", install.getDataString());
        assertEquals(NativeUpdateUtils.APK_MIME, install.getType());
        assertNotEquals(0, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("APK", new String(Files.readAllBytes(NativeUpdateUtils.getApkFile(app).toPath())));

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        vue(main.webView, json);
        assertEquals(install.getDataString(), waitForStart(main).getDataString());
        assertNull(shadowOf(main).getNextStartedActivity()); // no settings this time

        okhttp3.Call call = CallManager.getInstance().okHttpClient.newCall(new okhttp3.Request.Builder().url(url("/hang")).build());
        call.enqueue(new okhttp3.Callback() {
            public void onFailure(okhttp3.Call c, IOException e) { }
            public void onResponse(okhttp3.Call c, okhttp3.Response r) { }
        });
        c.destroy();
        assertTrue(call.isCanceled());
        assertNull(TaskManager.getInstance().executor);
    }
}
