/*
 * Offsets a view by the status bar height for layouts drawn behind a translucent status bar.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;

/**
 * Keeps content below a translucent status bar.
 */
public class ScreenCompat {

    /**
     * True when the content is drawn behind the status bar, i.e. where StatusBarUtils.setTranslucent
     * takes effect (every supported version).
     */
    public static boolean needsAdjust(Activity activity) {
        // Every supported version takes this path, so callers can always apply the adjustment.
        return true;
    }

    /** Adds the status bar height to the view's top padding. */
    public static void adjust(View view) {
        // Adds to the current padding, so calling it twice doubles the offset. For example, a top
        // padding of 10 with a 63px bar becomes 73.
        int height = getStatusBarHeight(view.getResources());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Status bar height in px from the system "status_bar_height" dimen, 0 when missing. */
    public static int getStatusBarHeight(Resources res) {
        // getIdentifier returns 0 when the dimen is absent, which gives a height of 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
