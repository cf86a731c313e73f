/*
 * Adds FLAG_KEEP_SCREEN_ON to the activity's window, so the screen stays on only while that window
 * is showing.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Scan screen setup.
 */
public class ScanLauncher {

    /** Keeps the screen on while this activity's window is shown. */
    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
