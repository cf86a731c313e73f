/*
 * Works out the H5 entry URL as a single shared instance. getEntryUrl prefers a link passed in the
 * launching intent, then falls back to getBaseUrl. getBaseUrl uses the installed bundle directory
 * when it contains index.html, and otherwise uses the configured base URL string.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.rczy.shipper.R;

import java.io.File;

/**
 * Where the H5 front end is loaded from: the bundle installed by an update, else the configured server.
 */
public class H5Config {
    public static final String BUNDLE_DIR = "h5";
    public static final String ENTRY_PAGE = "index.html";

    private static final H5Config instance = new H5Config();

    public static H5Config getInstance() {
        return instance;
    }

    // 首页地址：跳转带的链接 > 已安装的离线包 > 配置的地址
    public String getEntryUrl(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            String link = activity.getIntent().getStringExtra(PageRouter.EXTRA_LINK);
            if (!TextUtils.isEmpty(link)) {
                return link;
            }
        }
        return getBaseUrl(activity) + "/" + ENTRY_PAGE;
    }

    // pushWeb 的路径拼在这个地址后面
    public String getBaseUrl() {
        return getBaseUrl(null);
    }

    public String getBaseUrl(Context ctx) {
        // Without a context argument, AppInitializer.context is used, so that must already be set.
        Context context = ctx != null ? ctx.getApplicationContext() : AppInitializer.context;
        File dir = getBundleDir(context);
        // The bundle counts as installed only when index.html exists as a regular file; an empty
        // directory falls through to the server.
        if (new File(dir, ENTRY_PAGE).isFile()) {
            return "file://" + dir.getAbsolutePath();
        }
        String base = context.getString(R.string.h5_base_url);
        // Drops one trailing slash, so appending "/index.html" in getEntryUrl leaves a single
        // separator.
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // 离线包目录 <filesDir>/h5
    public File getBundleDir(Context context) {
        return new File(context.getFilesDir(), BUNDLE_DIR);
    }
}
