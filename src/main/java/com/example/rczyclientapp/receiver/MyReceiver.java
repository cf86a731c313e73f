/*
 * Logs JPush broadcast intents. onReceive formats the intent's extras with bundleToString, then
 * picks a branch by the action string and logs the fields that action carries. Only the
 * custom-message branch passes anything on, and it hands the extras bundle to processMessage.
 * Every step runs inside one try block, so any exception, such as a null extras bundle reaching
 * bundleToString, ends handling of that intent without output.
 */
package com.example.rczyclientapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.helper.Logger;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {

    /**
     * Builds one line per bundle key, each line starting with a newline, and reads each value with
     * the getter that fits the key; a null bundle throws on keySet before anything is built.
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // The notification id is read as an int and the connection change as a boolean; a
            // value stored under another type logs the getter's default, 0 or false.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An absent or empty extra string is logged and skipped, so this key adds no line.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Logger.i("JIGUANG-Example", "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON key becomes its own line tagged with the bundle key, so
                    // {"a":1,"b":"x"} gives "key:cn.jpush.android.EXTRA, value: [a - 1]" and a
                    // second line ending "[b - x]". optString turns non-string values into text.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed JSON fails in the constructor before any line is added, so only
                    // this key is dropped and the loop goes on with the other keys.
                    Logger.e("JIGUANG-Example", "Get message extra JSON error!");
                }

            } else {
                // Any other key is printed through the untyped get, so the value's toString
                // decides the text.
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    public final void processMessage(Context context, Bundle bundle) {
    }

    /**
     *
     * @param context 安卓上下文
     * @param intent 意图
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            Bundle bundle = intent.getExtras();
            // The extras are formatted before the action is checked, so every intent, handled or
            // not, runs bundleToString, and a null bundle fails here.
            Logger.d("JIGUANG-Example", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

            /**
             * 注册JPush成功后，收到RegistrationId
             */
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                // The registration id is only logged here; nothing in this branch stores it.
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.d("JIGUANG-Example", "[MyReceiver] 接收Registration Id : " + regId);

            }

            /**
             * 收到自定义消息
             */
            else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                // The message text is read from the extras for the log, and then the whole bundle
                // goes to processMessage.
                Logger.d("JIGUANG-Example", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processMessage(context, bundle);

            }

            /**
             * 收到通知
             */
            else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.d("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知");
                Logger.d("JIGUANG-Example", "[MyReceiver] 接收到推送下来的通知的ID: " + bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
            }

            /**
             * 通知栏点击事件
             */
            else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.d("JIGUANG-Example", "[MyReceiver] 用户点击打开了通知");
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Read from the intent itself rather than the bundle; false is assumed when the
                // extra is missing.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.w("JIGUANG-Example", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                // Any action not named above is only logged, so a new action needs its own branch
                // before this else.
                Logger.d("JIGUANG-Example", "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {

        }

    }
}
