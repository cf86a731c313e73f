/*
 * Starts activities for H5 requests. Web pages get the URL in EXTRA_LINK, which
 * H5Config.getEntryUrl reads. Native pages are found by simple class name under NATIVE_PACKAGE and
 * receive EXTRA_BALANCE.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Opens the pages the H5 asks for: web pages (by url) and native screens (by simple class name).
 */
public class PageRouter {
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_BALANCE = "balance";
    public static final String NATIVE_PACKAGE = "com.example.rczyclientapp.main.";

    public static void openWebPage(Activity activity, String url, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        intent.putExtra(EXTRA_LINK, url);
        activity.startActivity(intent);
    }

    // viewName 为原生页面的类名，如 SystemSettingViewController；未知的名字不处理
    public static void openNativePage(Activity activity, String viewName, String balance) {
        Class<?> cls = findNativePage(viewName);
        if (cls == null) {
            return;
        }
        Intent intent = new Intent(activity, cls);
        intent.putExtra(EXTRA_BALANCE, balance);
        activity.startActivity(intent);
    }

    public static Class<?> findNativePage(String viewName) {
        // The pattern admits only a single Java identifier, so a name with dots cannot reach a
        // class outside NATIVE_PACKAGE.
        if (TextUtils.isEmpty(viewName) || !viewName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return null;
        }
        try {
            // For example, "SystemSettingViewController" resolves to
            // com.example.rczyclientapp.main.SystemSettingViewController.
            Class<?> cls = Class.forName(NATIVE_PACKAGE + viewName);
            // A class that exists but is not an Activity is treated as unknown.
            return Activity.class.isAssignableFrom(cls) ? cls : null;
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }
}
