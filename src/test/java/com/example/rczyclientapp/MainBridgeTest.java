/*
 * Tests MainActivity as the native side of the H5 bridge. Messages go in through
 * TestSupport.sendFromPage as the page's getDataFormVue call. Native replies are read back with
 * lastCall, or from the Recorder shadow, which logs every evaluated script. setUp lets the
 * location SDK run with privacy agreed and sends its traffic to a loopback proxy. tearDown
 * destroys each activity and resets MainActivity's static exit flag and handler, so no test sees
 * another's state.
 */
package com.example.rczyclientapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.*;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.*;
import com.amap.api.location.*;
import com.example.rczyclientapp.main.*;
import com.example.rczyclientapp.model.FaceSuccessEvent;
import java.net.*;
import java.util.*;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import unnamed.*;

/** MainActivity's bridge: the page's getDataFormVue messages, the native-to-page calls, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainBridgeTest.Recorder.class)
public class MainBridgeTest {
    /** Keeps every script a web view evaluates, in order. */
    @Implements(WebView.class)
    public static class Recorder extends ShadowWebView {
        /**
         * Shadows exist per WebView instance, so each activity's scripts are kept apart.
         */
        final List<String> scripts = new ArrayList<>();

        @Implementation @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            // Still delegates, so the base shadow behaves as it would without the recorder.
            super.evaluateJavascript(script, callback);
        }
    }

    final ContextWrapper app = RuntimeEnvironment.getApplication();
    final List<ActivityController<MainActivity>> started = new ArrayList<>();
    /**
     * Saved so tearDown can restore the JVM-wide proxy selector.
     */
    final ProxySelector net = ProxySelector.getDefault();
    MainActivity main;

    @Before public void setUp() {
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        ProxySelector.setDefault(new ProxySelector() { // the location SDK's own requests go nowhere
            // Every URI is sent to one HTTP proxy on loopback instead of its real host.
            public List<Proxy> select(URI u) { return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))); }
            public void connectFailed(URI u, SocketAddress a, java.io.IOException e) { }
        });
    }

    @After public void tearDown() {
        for (ActivityController<MainActivity> c : started) {
            c.destroy();
        }
        ProxySelector.setDefault(net);
        // exitPending is static, so without this reset one test's first Back press could make
        // another test's first press exit.
        MainActivity.exitPending = false;
        MainActivity.uiHandler.removeCallbacksAndMessages(null);
    }

    MainActivity start(Intent intent) {
        started.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        // Also stores the activity in main, which send and last use.
        return main = started.get(started.size() - 1).get();
    }

    void send(String json) throws Exception { TestSupport.sendFromPage(main.webView, "getDataFormVue", json); }
    String last() throws Exception { return TestSupport.lastCall(main.webView); }

    Intent next() { return shadowOf(main).getNextStartedActivity(); }
    /**
     * Strips the package, e.g. a.b.MainActivity becomes MainActivity.
     */
    static String cls(Intent i) { return i.getComponent().getClassName().replaceAll(".*\\.", ""); }

    /**
     * Fakes the running task list: a count of 1 means MainActivity is alone in its task, and more
     * means other activities share it.
     */
    void task(int count) {
        ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
        info.topActivity = new ComponentName(app, MainActivity.class);
        info.numActivities = count;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(info));
    }

    void location(boolean on) { shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(on); }
    /**
     * The next started service being the location SDK's APSService shows that location was
     * requested.
     */
    void assertLocationClientStarted() { assertEquals("APSService", cls(TestSupport.waitFor(() -> shadowOf(app).getNextStartedService()))); }

    @Test
    public void nativeCallsReachThePageOnStartAndOnEvents() throws Exception {
        UserStore.saveToken("tok");
        start(null);
        // Universal access from file URLs must stay off even though file access is on.
        assertFalse(main.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        // Escaped quotes become single quotes so the regex can match the JSON written into the
        // scripts.
        String scripts = String.join("\n", ((Recorder) Shadow.extract(main.webView)).scripts).replace("\\\"", "'");
        // The token call must come before the app version call, each carrying a JSON argument.
        assertTrue(scripts, scripts.matches("(?s).*'getUserToken','data':'tok'.*\n.*'appVersion','data':'1.0.0'.*"));
        // Each event is paired with the expected last call, written as method name then data, with
        // null for events that carry none.
        Object[][] cases = {{new PushMessageEvent("hi"), "getJPushMessage hi"}, {new FreshUserInfoEvent(), "updateUserInfo null"},
                {new FaceSuccessEvent(), "faceSuccess null"}, {new UploadTokenEvent(), "getUserToken tok"},
                {new ImageSelectedEvent("http://localhost/i.jpg"), "imageURL http://localhost/i.jpg"}};
        for (Object[] c : cases) {
            EventBus.getDefault().post(c[0]);
            assertEquals(c[1], last());
        }
        EventBus.getDefault().post(new UpdateFinishEvent());
        Intent again = next();
        // UpdateFinishEvent restarts MainActivity in a new, cleared task and finishes this one.
        assertEquals("MainActivity" + (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), cls(again) + again.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageMessagesOpenScreens() throws Exception {
        start(null);
        send("{type:'pushView',viewName:'SystemSettingViewController'}");
        assertEquals("SystemSettingViewController", cls(next()));
        send("{type:'pushLink',link:'http://localhost/a',title:'T'}");
        Intent i = next();
        assertEquals("JavaScriptWebActivity http://localhost/a T", cls(i) + " " + i.getStringExtra("url") + " " + i.getStringExtra("title"));
        send("{type:'phoneCall',value:'10086'}");
        i = next();
        assertEquals(Intent.ACTION_DIAL + " tel:10086", i.getAction() + " " + i.getData());
        send("{type:'mapNavigation',location:{lat:30.5,lng:114.25}}");
        // mapNavigation turns lat and lng into a geo Uri that repeats the same point as its query.
        assertEquals("geo:30.5,114.25?q=30.5,114.25", next().getDataString());
        // A handler is registered for the link, and the assertion then finds openURL wrapping the
        // view intent in a chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://a.b/x")),
                ShadowResolveInfo.newResolveInfo("browser", "b", "b.B"));
        send("{type:'openURL',url:'https://a.b/x'}");
        i = next();
        assertEquals(Intent.ACTION_CHOOSER + " https://a.b/x", i.getAction() + " " + ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        send("{type:'pushWeb',webPath:'/#/order?id=1'}");
        assertEquals("MainActivity", cls(i = next()));
        // pushWeb reopens MainActivity, which loads the path after the H5 base URL on port 8088.
        assertEquals("http://localhost:8088/h5/#/order?id=1", shadowOf(start(i).webView).getLastLoadedUrl());
    }

    @Test
    public void tokenAndGuideFlagAreStoredOtherMessagesIgnored() throws Exception {
        start(null);
        send("{type:'pushToken',value:'t1'}");
        // An empty token is not saved over t1.
        send("{type:'pushToken',value:''}");
        assertEquals("t1", UserStore.getToken());
        send("{type:'hideGuide',value:'guideCargo'}");
        // Only the named flag turns false; the others keep their true defaults.
        assertEquals("{\"guideHome\":true,\"guideCargo\":false,\"guideMe\":true}", PreferenceHelper.getInstance().getString(UserStore.KEY_GUIDE_DATA));

        String before = last();
        // A type with no handler and a message without a type both change nothing.
        for (String m : new String[]{"{type:'Login'}", "{value:'no type'}"}) send(m);
        assertNull(next());
        assertEquals(before, last());
        assertFalse(main.isFinishing());
    }

    @Test
    public void navigateBackAndBackKeepTheRootPage() throws Exception {
        start(null);
        // Alone in its task, MainActivity keeps running on navigateBack.
        task(1);
        send("{type:'navigateBack'}");
        assertFalse(main.isFinishing());
        shadowOf(main.webView).setCanGoBack(true);
        // When the web view has history, Back navigates it instead.
        main.onBackPressed();
        assertEquals(1, shadowOf(main.webView).getGoBackInvocations());
        shadowOf(main.webView).setCanGoBack(false);
        main.onBackPressed();
        assertEquals(app.getString(com.rczy.shipper.R.string.exit_app_tip), ShadowToast.getTextOfLatestToast());
        // Waiting just over two seconds expires the first press, so the next press only shows the
        // tip again and the one after that exits.
        ShadowLooper.idleMainLooper(2001, java.util.concurrent.TimeUnit.MILLISECONDS);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        start(null);
        // With two activities in the task, navigateBack finishes MainActivity.
        task(2);
        send("{type:'navigateBack'}");
        assertTrue(main.isFinishing());
        // With other activities in the task, a single Back finishes at once, without the exit tip.
        start(null).onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void locationIsAskedForThenSentOrSettingsOpened() throws Exception {
        start(null);
        location(true);
        // Before the permission is granted, getLocation answers with location null.
        send("{type:'getLocation'}");
        assertEquals("location null", last());
        send("{type:'openLocation'}");
        // openLocation asks for the location permission, and granting it starts the client.
        TestSupport.answer(main, RequestCodes.LOCATION, true);
        assertLocationClientStarted();
        send("{type:'getLocation'}");
        assertLocationClientStarted();
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        main.mLocationListener.onLocationChanged(fix);
        // Coordinates are sent as strings with six decimals, e.g. 30.5 becomes 30.500000.
        assertEquals("location {\"lat\":\"30.500000\",\"lng\":\"114.250000\"}", last());
        // A fix carrying an error code is reported as location null.
        fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        main.mLocationListener.onLocationChanged(fix);
        assertEquals("location null", last());
        location(false);
        send("{type:'openLocation'}");
        // With location services off, openLocation opens this app's details settings page.
        assertEquals("package:" + app.getPackageName(), next().getDataString());
    }

    @Test
    public void signContractAsksPermissionsThenSignPageEventCallsBack() throws Exception {
        start(null);
        send("{type:'signContract',link:'https://localhost/sign'}");
        // Refused permissions send the user to the app details settings; granted ones open
        // JavaScriptWebActivity with isSign.
        TestSupport.answer(main, RequestCodes.SIGN_CONTRACT, false);
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next().getAction());
        TestSupport.answer(main, RequestCodes.SIGN_CONTRACT, true);
        Intent sign = next();
        assertEquals("https://localhost/sign true", sign.getStringExtra("url") + " " + sign.getBooleanExtra("isSign", false));
        // Tapping the sign page's first title bar child leads MainActivity to call
        // electronicSignatureCallBack.
        Robolectric.buildActivity(JavaScriptWebActivity.class, sign).setup().get().mTitleBar.getChildAt(0).performClick();
        assertEquals("electronicSignatureCallBack null", last());
    }
}
