/*
 * Reports the display's width and height in pixels, read from the application's resources once
 * AppInitializer.context is set, else from the system resources.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    private static DisplayMetrics metrics() {
        Resources res = AppInitializer.context != null ? AppInitializer.context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }
}
