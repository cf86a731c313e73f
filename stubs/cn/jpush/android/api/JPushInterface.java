// Stand-in for the push client SDK's entry point. init() registers the device locally: it makes
// a random registration id once (kept in the SDK's own SharedPreferences) and delivers it to the
// app with two package-scoped broadcasts, as the SDK does after registering with its server.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public final class JPushInterface {
    /** Action of the broadcast that JPushMessageReceiver handles; EXTRA_KIND says what it carries. */
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    /** Action of the plain registration broadcast (carries EXTRA_REGISTRATION_ID). */
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";

    /** String extra of ACTION_RECEIVE_MESSAGE: one of the KIND_* values. */
    public static final String EXTRA_KIND = "cn.jpush.android.intent.TYPE";
    public static final String KIND_REGISTRATION = "registration";
    public static final String KIND_MESSAGE = "message";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** Boolean extra of the SDK's connection broadcast. */
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "cn.jpush.android.sdk";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String TAG = "JPushInterface";
    private static volatile boolean debug;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean enabled) {
        debug = enabled;
    }

    /** Registers the device (once) and delivers the registration id to the app. */
    public static void init(Context context) {
        String id = getRegistrationID(context);
        if (id.isEmpty()) {
            id = createRegistrationId(context);
        }
        if (debug) Log.d(TAG, "registered, id=" + id);

        Intent register = packageIntent(context, ACTION_RECEIVE_MESSAGE);
        register.putExtra(EXTRA_KIND, KIND_REGISTRATION);
        register.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(register);

        Intent plain = packageIntent(context, ACTION_REGISTRATION_ID);
        plain.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(plain);
    }

    /** The registration id made by init(), or "" before the first init(). */
    public static String getRegistrationID(Context context) {
        return sdkPrefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /** Intent addressed to the app's own receivers: package and category set to its package name. */
    public static Intent packageIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        return intent;
    }

    /** The SDK's own SharedPreferences (also used by JCollectionAuth). */
    public static SharedPreferences sdkPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static synchronized String createRegistrationId(Context context) {
        SharedPreferences prefs = sdkPrefs(context);
        String id = prefs.getString(KEY_REGISTRATION_ID, "");
        if (!id.isEmpty()) return id;
        byte[] bytes = new byte[10];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        id = sb.toString();
        prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        return id;
    }
}
