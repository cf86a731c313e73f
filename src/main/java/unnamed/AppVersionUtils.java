/*
 * Reads this package's versionName through the PackageManager, using the context stored by
 * AppInitializer, so it needs init to have run.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App version info.
 */
public class AppVersionUtils {

    /** versionName of this app, "" when unavailable. */
    public static String getVersionName() {
        Context context = AppInitializer.context;
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName can be null when none is set, and it is turned into "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
