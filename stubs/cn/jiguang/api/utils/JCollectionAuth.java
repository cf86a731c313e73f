// Stand-in for the push SDK's data-collection consent switch: stores the app's consent flag
// in the SDK's own SharedPreferences.
package cn.jiguang.api.utils;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public final class JCollectionAuth {
    private static final String KEY_AUTH = "collection_auth";

    private JCollectionAuth() {
    }

    public static void setAuth(Context context, boolean auth) {
        JPushInterface.sdkPrefs(context).edit().putBoolean(KEY_AUTH, auth).apply();
    }
}
