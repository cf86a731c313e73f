/*
 * Drives the splash screen, the permission settings page, push broadcasts and a few small helpers
 * under Robolectric. Activities are built through start, which records each controller so that
 * destroyAll can tear them down after the test, keeping splash timers and EventBus subscribers
 * from leaking into the next test. A static ButterKnife switch is reset before every test, because
 * a debounce left pending by an earlier test never gets its looper turn back. Clicks go through
 * click, which idles the main looper after each tap, and next drains the started-activity queue
 * looking for one intent.
 */
package com.example.rczyclientapp;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;
import static cn.jpush.android.api.JPushInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.os.*;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.example.rczyclientapp.main.*;
import com.example.rczyclientapp.model.*;
import com.example.rczyclientapp.receiver.MyReceiver;
import com.example.rczyclientapp.utils.amountutil.AmountEditText;
import com.rczy.shipper.R;

import java.time.Duration;
import java.util.*;

import org.greenrobot.eventbus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import unnamed.*;

@RunWith(RobolectricTestRunner.class)
public class SplashSettingsPushTest {
    Application app = RuntimeEnvironment.getApplication();
    PreferenceHelper prefs = PreferenceHelper.getInstance();
    /**
     * Holds every controller built by start; they are destroyed in order after each test.
     */
    List<ActivityController<?>> started = new ArrayList<>();

    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        started.add(c);
        return c.setup().get();
    }

    @Before
    public void enableClicks() throws Exception { // an earlier test's pending debounce is dropped with its looper
        // enabled is static, so it carries over from one test to the next in the same process.
        java.lang.reflect.Field f = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        f.setAccessible(true);
        f.setBoolean(null, true);
    }

    @After
    public void destroyAll() { // cancels splash timers and EventBus registrations
        for (ActivityController<?> c : started) c.destroy();
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void click(View v) { v.performClick(); idle(); } // idle re-enables ButterKnife's debounced clicks

    /**
     * Intents ahead of the match are consumed and lost, while those after it stay queued for the
     * next call.
     */
    static Intent next(Activity a, String what) { // next started activity of that class, or with that action
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (what.equals(i.getAction()) || i.getComponent() != null && what.equals(i.getComponent().getClassName())) return i;
        return null;
    }

    @Test
    public void declineClosesTheAppAndStartsNothing() {
        SplashActivity splash = start(SplashActivity.class, null);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Back does not dismiss the privacy dialog; only a choice does.
        privacy.onBackPressed();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.oppose_tv).performClick();
        assertTrue(splash.isFinishing());
        assertFalse(prefs.getBoolean(RequestCodes.PRIVACY_AGREED));
        // Declining leaves no timer, sends no broadcast and starts nothing.
        assertNull(splash.timer);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void laterStartSkipsToGuideAtOnceAndTimesOutToMainOnceGuideShown() {
        prefs.put(RequestCodes.PRIVACY_AGREED, true);
        SplashActivity splash = start(SplashActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, splash.skipTv.getVisibility());
        assertFalse(getRegistrationID(app).isEmpty());
        // The timer is kept to prove below that skipping cancelled it, since java.util.Timer
        // throws IllegalStateException when asked to schedule after it is cancelled.
        Timer timer = splash.timer;
        // With the guide not yet shown, skip opens GuidePageActivity at once and finishes the
        // splash.
        click(splash.skipTv);
        assertNotNull(next(splash, GuidePageActivity.class.getName()));
        assertTrue(splash.isFinishing());
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() { } }, 0));

        // Once the guide has been shown, the splash waits out its timer and then starts
        // MainActivity; waitForStart polls until that happens.
        prefs.put(RequestCodes.KEY_GUIDE_SHOWN, true);
        SplashActivity again = start(SplashActivity.class, null);
        assertEquals(MainActivity.class.getName(), TestSupport.waitForStart(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    static Intent tap(SplashActivity splash, SplashBean bean) {
        splash.splashBean = bean; // as the splash list sets it
        click(splash.spIv);
        return next(splash, MainActivity.class.getName());
    }

    @Test
    public void splashPictureTapOpensItsPageByActionType() {
        prefs.put(RequestCodes.PRIVACY_AGREED, true);
        SplashActivity splash = start(SplashActivity.class, null);
        // A new bean has actionType 0, which opens nothing on a tap.
        SplashBean bean = new SplashBean(); // actionType 0
        bean.pictureName = "开屏";
        bean.linkPath = "/link";
        SplashBean.NewsManagement news = bean.newsManagement = bean.new NewsManagement();
        news.id = 3;
        news.newsDetails = "";
        assertNull(tap(splash, bean));
        // actionType 2 with an empty newsDetails opens nothing either, and the splash keeps its
        // timer and stays open.
        bean.actionType = 2;
        assertNull(tap(splash, bean));
        assertNotNull(splash.timer);
        assertFalse(splash.isFinishing());
        // With a newsDetails path, type 2 starts MainActivity carrying that path, drops the timer
        // and finishes.
        news.newsDetails = "/news";
        assertEquals("/news", tap(splash, bean).getStringExtra("newsDetails"));
        assertNull(splash.timer);
        assertTrue(splash.isFinishing());

        bean.actionType = 1;
        // A fresh splash is needed because the first one has finished; type 1 passes linkPath
        // under the same newsDetails extra.
        Intent link = tap(start(SplashActivity.class, null), bean);
        assertEquals("/link", link.getStringExtra("newsDetails"));
        MainActivity main = start(MainActivity.class, link);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // MainActivity opens the page after 2 s
        Intent page = next(main, JavaScriptWebActivity.class.getName());
        // The page opens with linkPath as its URL, pictureName as its title and the title flag
        // set.
        assertEquals("/link", page.getStringExtra(JavaScriptWebActivity.EXTRA_URL));
        assertEquals("开屏", page.getStringExtra(JavaScriptWebActivity.EXTRA_TITLE));
        assertTrue(page.getBooleanExtra(JavaScriptWebActivity.EXTRA_IS_TITLE, false));
    }

    void assertRow(Activity a, int id, boolean granted) {
        TextView row = a.findViewById(id);
        // Granted rows read 已开启 in the remind3 colour, and the others read 去设置 in the text2
        // colour.
        assertEquals(granted ? "已开启" : "去设置", row.getText().toString());
        assertEquals(app.getColor(granted ? R.color.remind3_bg_color : R.color.text2_color), row.getCurrentTextColor());
    }

    static PermissionsRequest ask(Activity a, int row, int code, String permission) {
        click(a.findViewById(row));
        PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        assertEquals(code, r.requestCode);
        assertArrayEquals(new String[]{permission}, r.requestedPermissions);
        return r;
    }

    @Test
    public void settingsRowsShowRequestAndOpenSettings() {
        String appSettings = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
        // Only storage is granted, so the photo row shows as on while the camera and location rows
        // show the settings prompt.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        SystemSettingViewController s = start(SystemSettingViewController.class, null);
        assertRow(s, R.id.photo_set_tv, true);
        assertRow(s, R.id.camera_set_tv, false);
        assertRow(s, R.id.go_set, false);

        PermissionsRequest asked = ask(s, R.id.rl_one, RequestCodes.LOCATION_REQUEST, ACCESS_FINE_LOCATION);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Robolectric does not call back on its own, so the grant result is delivered by hand
        // after granting.
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_GRANTED});
        assertRow(s, R.id.go_set, true);
        assertNull(next(s, appSettings));
        // Once location is granted, tapping its row opens the system app-details page for this
        // package instead of asking again.
        click(s.findViewById(R.id.rl_one));
        assertEquals("package:" + app.getPackageName(), next(s, appSettings).getDataString());

        asked = ask(s, R.id.rl_two, RequestCodes.CAMERA_REQUEST, CAMERA);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // While the system would still show a rationale, a denial leaves the row off and opens no
        // settings.
        pm.setShouldShowRequestPermissionRationale(CAMERA, true); // may ask again
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertRow(s, R.id.camera_set_tv, false);
        assertNull(next(s, appSettings));
        // With no rationale left, a denial is taken as permanent and the app-details settings page
        // opens.
        pm.setShouldShowRequestPermissionRationale(CAMERA, false); // denied for good
        s.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertNotNull(next(s, appSettings));
    }

    public static class TokenEvents {
        public int count;
        @Subscribe public void on(FreshUpPushToken e) { count++; }
    }

    void push(String kind, String extra, String value) { // a broadcast as the push SDK sends it
        app.sendBroadcast(packageIntent(app, ACTION_RECEIVE_MESSAGE).putExtra(EXTRA_KIND, kind).putExtra(extra, value));
        idle();
    }

    @Test
    public void pushRegistersTokenAndPassesCustomMessagesToThePage() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        TokenEvents events = new TokenEvents();
        EventBus.getDefault().register(events);
        // Starts the push SDK; idle lets its startup work reach the main looper.
        init(app);
        idle();
        // The broadcast's registration ID is empty, yet the saved jpush_token equals the SDK's own
        // ID, and exactly one token event is posted.
        push(KIND_REGISTRATION, EXTRA_REGISTRATION_ID, "");
        EventBus.getDefault().unregister(events);
        assertEquals(getRegistrationID(app), prefs.getString("jpush_token"));
        assertEquals(1, events.count);
        // A custom message's text reaches the page as getJPushMessage, with the message as its
        // data.
        push(KIND_MESSAGE, EXTRA_MESSAGE, "{\"orderId\":7}");
        assertEquals("getJPushMessage {\"orderId\":7}", TestSupport.lastCall(main.webView));
        String last = shadowOf(main.webView).getLastEvaluatedJavascript();
        // An empty message evaluates no script, so the last script is still the very same string
        // instance.
        push(KIND_MESSAGE, EXTRA_MESSAGE, "");
        assertSame(last, shadowOf(main.webView).getLastEvaluatedJavascript());
    }

    /**
     * Comparing as sets ignores line order, which follows the Bundle's key order; repeated lines
     * collapse into one.
     */
    static Set<String> lines(String s) { return new HashSet<>(Arrays.asList(s.split("\n"))); }

    @Test
    public void receiverLogTextHasALinePerKeyAndPerExtraField() {
        Bundle b = new Bundle();
        b.putInt("cn.jpush.android.NOTIFICATION_ID", 5);
        b.putBoolean(EXTRA_CONNECTION_CHANGE, true);
        b.putString(EXTRA_MESSAGE, "hi");
        // Each field of the JSON in EXTRA_EXTRA gets its own line, shown as [a - 1] and [b - 2].
        b.putString(EXTRA_EXTRA, "{\"a\":\"1\",\"b\":\"2\"}");
        String k = "\nkey:cn.jpush.android.";
        String common = k + "NOTIFICATION_ID, value:5" + k + "CONNECTION_CHANGE, value:true" + k + "MESSAGE, value:hi";
        assertEquals(lines(common + k + "EXTRA, value: [a - 1]" + k + "EXTRA, value: [b - 2]"), lines(MyReceiver.bundleToString(b)));
        // EXTRA_EXTRA never prints as a plain key line, and when its JSON is malformed it adds no
        // line at all.
        b.putString(EXTRA_EXTRA, "{bad");
        assertEquals(lines(common), lines(MyReceiver.bundleToString(b)));
    }

    @Test
    public void amountFieldTakesAtMostTwoDecimalsAndKeepsOnlyItsFilter() {
        AmountEditText field = new AmountEditText(app);
        // Appends are filtered one by one: 12.3 then 4 give 12.34, while 5 would be a third
        // decimal and . a second point, so both are dropped.
        for (String typed : new String[]{"12.3", "4", "5", "."}) field.getText().append(typed);
        // A letter inserted at the front is rejected too.
        field.getText().insert(0, "a");
        assertEquals("12.34", field.getText().toString());
        // setFilters keeps the field's own decimal filter in place of the given length limit, so
        // 7.5 still fits; then 55 would make 7.555 and is refused whole.
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        field.getText().clear();
        field.getText().append("7.5");
        field.getText().append("55");
        assertEquals("7.5", field.getText().toString());

        PayResultBean pay = new PayResultBean();
        pay.bankCard = "6222021234";
        // The last four digits are shown in parentheses, and a number shorter than four digits
        // gives null.
        assertEquals("(1234)", pay.getCardLastStr());
        pay.bankCard = "123";
        assertNull(pay.getCardLastStr());
    }
}
