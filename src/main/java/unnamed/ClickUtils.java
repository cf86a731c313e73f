/*
 * Keeps the last accepted click time per view in a static map. Later clicks are measured against
 * that time.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guards against double clicks.
 */
public class ClickUtils {
    public static final long INTERVAL = 500;

    // 每个 view 上次被接受的点击时间
    private static final Map<View, Long> lastClicks = new WeakHashMap<>();

    /**
     * True when the same view had an accepted click less than INTERVAL ms ago (this click should be
     * ignored). The first click of a view is false; ignored clicks do not restart the interval.
     */
    public static boolean isFastClick(View view) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClicks.get(view);
        // Example: clicks at 0, 300 and 600ms. The click at 300 is ignored because 300 < 500, and
        // the click at 600 is accepted because it is measured from 0.
        if (last != null && now - last < INTERVAL) {
            return true;
        }
        lastClicks.put(view, now);
        return false;
    }
}
