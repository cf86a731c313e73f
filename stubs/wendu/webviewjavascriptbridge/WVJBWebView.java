// Stand-in for the WebView JavaScript bridge library: a WebView that exchanges JSON messages
// with the page. Page -> native goes through the "WVJBInterface" JavaScript interface
// (postMessage(json)); native -> page goes through evaluateJavascript calling
// window.WVJBBridge._handleMessageFromNative(jsonString).
package wendu.webviewjavascriptbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class WVJBWebView extends WebView {

    /** Name under which the bridge object is added with addJavascriptInterface. */
    public static final String INTERFACE_NAME = "WVJBInterface";

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler<?, ?>> handlers = new ConcurrentHashMap<>();
    private final Map<String, WVJBResponseCallback<?>> callbacks = new ConcurrentHashMap<>();
    private final AtomicLong nextCallbackId = new AtomicLong(1);

    public WVJBWebView(Context context) {
        super(context);
        setUp();
    }

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    private void setUp() {
        getSettings().setJavaScriptEnabled(true);
        // Only JavaScript and the WVJBInterface object are set up. This stub injects no bridge
        // script into loaded pages, so window.WVJBBridge must come from the page itself, whereas
        // the library's WVJBWebView injects its own bridge JavaScript when a page loads.
        addJavascriptInterface(new BridgeInterface(), INTERFACE_NAME);
    }

    /** Object the page calls as window.WVJBInterface.postMessage(jsonString). */
    public class BridgeInterface {
        @JavascriptInterface
        public void postMessage(String json) {
            receiveMessage(json);
        }
    }

    public <T, R> void registerHandler(String name, WVJBHandler<T, R> handler) {
        if (name == null) return;
        if (handler == null) handlers.remove(name);
        else handlers.put(name, handler);
    }

    public <T> void callHandler(String name, WVJBResponseCallback<T> callback) {
        callHandler(name, null, callback);
    }

    public <T> void callHandler(String name, Object data, WVJBResponseCallback<T> callback) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", name);
            message.put("data", toJson(data));
            if (callback != null) {
                String id = "cb_" + nextCallbackId.getAndIncrement();
                callbacks.put(id, callback);
                message.put("callbackId", id);
            }
        } catch (JSONException e) {
            return;
        }
        sendToPage(message);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void receiveMessage(String json) {
        if (json == null) return;
        final JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            return; // malformed message: ignored
        }
        if (message.has("responseId")) {
            final WVJBResponseCallback cb = callbacks.remove(message.optString("responseId"));
            if (cb == null) return;
            final Object data = fromJson(message.opt("responseData"));
            mainHandler.post(() -> cb.onResult(data));
            return;
        }
        final String name = message.optString("handlerName", null);
        if (name == null) return;
        final Object data = fromJson(message.opt("data"));
        final String callbackId = message.isNull("callbackId") ? null : message.optString("callbackId");
        mainHandler.post(() -> {
            WVJBHandler handler = handlers.get(name);
            if (handler == null) return; // unknown handler: ignored
            handler.handler(data, (WVJBResponseCallback) responseData -> {
                if (callbackId == null) return;
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", toJson(responseData));
                } catch (JSONException e) {
                    return;
                }
                sendToPage(response);
            });
        });
    }

    private void sendToPage(JSONObject message) {
        String quoted = JSONObject.quote(message.toString())
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        final String script = "window.WVJBBridge && WVJBBridge._handleMessageFromNative(" + quoted + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            mainHandler.post(() -> evaluateJavascript(script, null));
        }
    }

    /** Java value -> JSON value (null becomes JSON null; JSONObject/JSONArray/String/numbers kept). */
    private static Object toJson(Object value) {
        Object wrapped = JSONObject.wrap(value);
        return wrapped == null ? String.valueOf(value) : wrapped;
    }

    /** JSON value -> what handlers receive: objects and arrays as their JSON text, null as null. */
    private static Object fromJson(Object value) {
        if (value == null || value == JSONObject.NULL) return null;
        if (value instanceof JSONObject || value instanceof JSONArray) return value.toString();
        return value;
    }
}
