package com.example.rczyclientapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.Supplier;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/** Shared test steps: the main looper, waiting for background work, and the page's side of the bridge. */
public final class TestSupport {

    /** Runs the main looper until the condition gives a non-null, non-false value (background threads meanwhile), at most 10 s. */
    public static <T> T waitFor(Supplier<T> condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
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
        JSONObject message = new JSONObject().put("handlerName", handlerName).put("data", new JSONObject(dataJson)).put("callbackId", "page_1");
        ((WVJBWebView.BridgeInterface) shadowOf(web).getJavascriptInterface(WVJBWebView.INTERFACE_NAME)).postMessage(message.toString());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last native-to-page call's handler name and data, e.g. "imageURL" and its data, read from the evaluated script. */
    public static JSONObject lastCallToPage(WVJBWebView web) throws Exception {
        String script = shadowOf(web).getLastEvaluatedJavascript();
        String quoted = script.substring(script.indexOf("_handleMessageFromNative(") + 25, script.lastIndexOf(')'));
        return new JSONObject(new org.json.JSONTokener(quoted).nextValue().toString());
    }
}
