/*
 * Shared steps for the Robolectric tests, most of them built on waitFor, which alternates idling
 * the main looper with short sleeps so that work on background threads can finish. sendFromPage
 * and lastCallToPage stand in for the page on either side of the JavaScript bridge. answer plays
 * the user at a permission prompt. giveCamera and releaseCamera set up and tear down the one back
 * camera that CameraX needs.
 */
package com.example.rczyclientapp;

import static android.hardware.camera2.CameraCharacteristics.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.util.Size;

import androidx.camera.lifecycle.ProcessCameraProvider;

import java.util.Arrays;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import wendu.webviewjavascriptbridge.WVJBWebView;

/** Shared test steps: the main looper, waiting for background work, the page's side of the bridge, permissions, the camera. */
public final class TestSupport {

    /** Runs the main looper until the condition gives a non-null, non-false value (background threads meanwhile), at most 10 s. */
    public static <T> T waitFor(Supplier<T> condition) {
        // 200 rounds with a 50 ms sleep bound the wait at about 10 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            // Null and Boolean.FALSE mean not yet; any other value, including true, ends the wait
            // and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                // The sleep gives background threads time to post to the main looper before the
                // next idle.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    public static Intent waitForStart(Activity activity) {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** Sends a message to a native handler as the page does, through the bridge's JavaScript interface. */
    public static void sendFromPage(WVJBWebView web, String handlerName, String dataJson) throws Exception {
        // The message takes the bridge's shape: the handler name, data parsed from dataJson, and a
        // callback id.
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", new JSONObject(dataJson)).put("callbackId", "page_1");
        ((WVJBWebView.BridgeInterface) shadowOf(web).getJavascriptInterface(WVJBWebView.INTERFACE_NAME)).postMessage(message.toString());
        // Idling runs any work the handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last native-to-page call's handler name and data, e.g. "imageURL" and its data, read from the evaluated script. */
    public static JSONObject lastCallToPage(WVJBWebView web) throws Exception {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        // Skips the 25 characters of "_handleMessageFromNative(" and keeps the argument up to the
        // last parenthesis, which is a quoted string literal holding the message JSON.
        String quoted = script.substring(script.indexOf("_handleMessageFromNative(") + 25, script.lastIndexOf(')'));
        // JSONTokener reads that literal and undoes its escaping, giving the message JSON as plain
        // text to parse.
        return new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString());
    }

    /** The last native-to-page call as "handlerName data". */
    public static String lastCall(WVJBWebView web) throws Exception {
        JSONObject call = lastCallToPage(web);
        // A call with no data gives "handlerName null".
        return call.getString("handlerName") + " " + call.opt("data");
    }

    /** Answers the activity's last permission request as the user does: all granted or all denied. */
    public static void answer(Activity a, int code, boolean grant) {
        // The request may come only after background work, so it is polled for, and its request
        // code must match.
        ShadowActivity.PermissionsRequest r = waitFor(() -> shadowOf(a).getLastRequestedPermission());
        assertEquals(code, r.requestCode);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        int[] results = new int[r.requestedPermissions.length];
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, and every permission gets the
        // same answer.
        Arrays.fill(results, grant ? 0 : -1);
        a.onRequestPermissionsResult(code, r.requestedPermissions, results);
        // A condition that is true at once idles the main looper a single time, running whatever
        // the result posted.
        waitFor(() -> true);
    }

    /** The device's back camera, so that CameraX binds. */
    public static void giveCamera() {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        // Two output sizes for each of three formats give CameraX stream sizes to choose from.
        for (int f : new int[]{0x21, 0x22, 0x23}) sizes.addOutputSize(f, new Size(1280, 960)).addOutputSize(f, new Size(320, 240));
        shadowOf(cc).set(SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(cc).set(LENS_FACING, LENS_FACING_BACK);
        shadowOf(cc).set(INFO_SUPPORTED_HARDWARE_LEVEL, INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(cc).set(REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        shadowOf(cc).set(SENSOR_ORIENTATION, 90);
        // The characteristics are registered as camera "0".
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", cc);
    }

    /** CameraX is a process singleton: shut down so that the next test's camera is found. */
    public static void releaseCamera() throws Exception {
        com.google.common.util.concurrent.ListenableFuture<ProcessCameraProvider> f = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication());
        // Waits for the provider and then for its shutdown, so the next test starts with no camera
        // bound.
        waitFor(f::isDone);
        waitFor(f.get().shutdownAsync()::isDone);
    }
}
