/*
 * Robolectric tests of the screens that call the backend over HTTP. Each test points CallManager's
 * ApiService at a local port, which is one of three things: a BackendServer serving files from the
 * cache's backend directory, a port found free and then closed so calls fail, or a one-off
 * HttpServer. Activities started through start() are torn down after each test, together with the
 * server and the CallManager singleton. Callbacks are queued on the main looper, so tests either
 * poll with waitFor or settle the HTTP dispatcher and then idle the looper.
 */
package com.example.rczyclientapp;

import static com.example.rczyclientapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.example.rczyclientapp.main.GuidePageActivity;
import com.example.rczyclientapp.main.MyWebViewActivity;
import com.example.rczyclientapp.main.SplashActivity;
import com.example.rczyclientapp.model.FreshUpPushToken;
import com.rczy.shipper.R;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import backend.BackendServer;
import okhttp3.HttpUrl;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import unnamed.*;

/** The jobs that call the backend: the stand-in (or a refusing server) on a free localhost port that base_url is pointed at. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApiJobsTest {
    /**
     * Directory that BackendServer serves from; splashWith writes splash.json and splash.png here.
     */
    final File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backend");
    final List<ActivityController<?>> started = new ArrayList<>();
    HttpServer server;

    void serve() throws Exception {
        // Port 0 lets the system pick a free port, which point() then writes into the base URL.
        server = BackendServer.start(0, dir);
        point(server.getAddress().getPort());
    }

    static void point(int port) {
        // Clearing the singleton makes getInstance build a fresh CallManager, so one test's API
        // target does not leak into the next.
        CallManager.instance = null;
        CallManager cm = CallManager.getInstance();
        // Keeps base_url's scheme, host and path, swaps only the port, and rebuilds ApiService on
        // the existing Retrofit setup.
        HttpUrl base = HttpUrl.get(RuntimeEnvironment.getApplication().getString(R.string.base_url)).newBuilder().port(port).build();
        cm.api = cm.retrofit.newBuilder().baseUrl(base).build().create(ApiService.class);
    }

    static int closedPort() throws Exception {
        // The socket is closed on return, so nothing is listening there when a call later uses the
        // port and the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    <T extends Activity> T start(Class<T> type) {
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        started.add(c);
        return c.get();
    }

    @After
    public void tearDown() {
        // Runs each started activity through the rest of its lifecycle so none outlives the test.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        if (server != null) server.stop(0);
        CallManager.instance = null;
    }

    SplashActivity splashWith(String list) throws Exception {
        dir.mkdirs();
        Files.copy(new File("stubs/backend/splash.png").toPath(), new File(dir, "splash.png").toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.writeString(new File(dir, "splash.json").toPath(), list);
        // Consent is stored in advance so SplashActivity does not stop at its privacy dialog.
        PreferenceHelper.getInstance().put(RequestCodes.PRIVACY_AGREED, true);
        return start(SplashActivity.class);
    }

    @Test
    public void splashLoadsFirstEntryPicture() throws Exception {
        serve();
        // Only the first entry's picture should be fetched; the second names another path.
        SplashActivity splash = splashWith("[{\"pictureUrl\":\"/pages/splash.png\"},{\"pictureUrl\":\"/files/none.png\"}]");
        waitFor(() -> splash.spIv.getDrawable());
        // Once a picture is shown, the first-start layout stays hidden.
        assertEquals(View.GONE, splash.firstFl.getVisibility());
    }

    @Test
    public void splashEmptyListShowsFirstLayoutAndFailedCallToastsThenMovesOn() throws Exception {
        serve();
        SplashActivity empty = splashWith("[]");
        // An empty list shows firstFl and loads no picture.
        waitFor(() -> empty.firstFl.getVisibility() == View.VISIBLE);
        assertNull(empty.spIv.getDrawable());

        // Second run against a refused port: the call fails, a toast appears, and the splash still
        // moves on to the guide.
        point(closedPort());
        SplashActivity failed = splashWith("[]");
        assertEquals("网络错误", waitFor(ShadowToast::getTextOfLatestToast));
        assertEquals(View.GONE, failed.firstFl.getVisibility());
        assertEquals(GuidePageActivity.class.getName(), waitForStart(failed).getComponent().getClassName());
    }

    /** Waits until no call is running, then runs the main looper (where the callbacks land). */
    static void settle() {
        // Both steps are needed, because a finished call posts its callback to the main looper,
        // which Robolectric only runs when idled.
        waitFor(() -> CallManager.getInstance().okHttpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushIdUploadRetriedTenSecondsAfterFailureNotAfterSuccess() throws Exception {
        // nanoTime keeps the id unique, because registrations() is read across tests.
        String id = "reg-" + System.nanoTime();
        UserStore.saveToken("user-token");
        PreferenceHelper.getInstance().put("jpush_token", id);
        int port = closedPort();
        point(port);
        MainActivity main = start(MainActivity.class);
        // Triggers the push id upload; against the closed port it fails, which schedules a retry
        // ten seconds later.
        EventBus.getDefault().post(new FreshUpPushToken());
        settle();
        // The server comes up on that same port, so only the retry can reach it.
        server = BackendServer.start(port, dir);
        // At 9 s the retry has not fired yet, which the missing registration shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        settle();
        assertFalse(BackendServer.registrations().contains(id));
        // The tenth second fires the retry, which succeeds and sets pushTokenUploaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> BackendServer.registrations().contains(id) && main.pushTokenUploaded);
        // Another 30 s must bring no further upload, leaving exactly one registration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals(1, Collections.frequency(BackendServer.registrations(), id));
    }

    @Test
    public void payPasswordMessagesOpenServerPageWithType() throws Exception {
        serve();
        MainActivity main = start(MainActivity.class);
        // The expected URL is the server's pay-password page with the type appended, change or
        // set.
        String page = "http://localhost:" + server.getAddress().getPort() + "/pages/pay-password.html?type=";
        sendFromPage(main.webView, "getDataFormVue", "{\"type\":\"changePayPassword\"}");
        Intent change = waitForStart(main);
        assertEquals(page + "change", change.getStringExtra(MyWebViewActivity.EXTRA_URL));
        assertEquals(RequestCodes.PasswordType.UPDATE, change.getSerializableExtra(MyWebViewActivity.EXTRA_H_TYPE));
        // The loading dialog shown for the call is hidden again once the call returns.
        assertFalse(main.loadingDialog.isShowing());

        sendFromPage(main.webView, "getDataFormVue", "{\"type\":\"setPayPassword\"}");
        Intent set = waitForStart(main);
        assertEquals(page + "set", set.getStringExtra(MyWebViewActivity.EXTRA_URL));
        assertEquals(RequestCodes.PasswordType.SET, set.getSerializableExtra(MyWebViewActivity.EXTRA_H_TYPE));
    }

    @Test
    public void payPasswordRefusedToastsItsMessageAndOpensNothing() throws Exception {
        // A handler that answers every path with success false, a message and data.
        server = HttpServer.create(new InetSocketAddress(0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"success\":false,\"message\":\"未实名\",\"data\":\"http://localhost/x\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        point(server.getAddress().getPort());
        MainActivity main = start(MainActivity.class);
        for (String type : new String[]{"changePayPassword", "setPayPassword"}) {
            // Reset so that the assertion sees only this round's toast.
            ShadowToast.reset();
            sendFromPage(main.webView, "getDataFormVue", "{\"type\":\"" + type + "\"}");
            assertEquals("未实名", waitFor(ShadowToast::getTextOfLatestToast));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
        assertFalse(main.loadingDialog.isShowing());
    }

    Uri photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void photoUploadFailureToastsAndHidesLoading() throws Exception {
        point(closedPort());
        MainActivity main = start(MainActivity.class);
        main.uploadPhoto(photo());
        // Loading shows as soon as the upload is submitted, before the failing call returns.
        assertTrue(main.loadingDialog.isShowing());
        assertEquals("网络错误", waitFor(ShadowToast::getTextOfLatestToast));
        waitFor(() -> !main.loadingDialog.isShowing());
    }
}
