/*
 * Enables JavaScript and DOM storage, which the H5 pages need for scripts and web storage, plus
 * file access for local pages.
 */
package unnamed;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Common WebView settings for the H5 pages.
 */
public class WebViewHelper {

    public static void setup(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 本地离线包需要文件访问
        settings.setAllowFileAccess(true);
    }
}
