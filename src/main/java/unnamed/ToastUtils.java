/*
 * Shows short toasts and quietly skips them while no application context has been set.
 */
package unnamed;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts through the application context; empty text is ignored. Call on the main thread.
 */
public class ToastUtils {

    public static void show(String text) {
        if (TextUtils.isEmpty(text) || AppInitializer.context == null) {
            return;
        }
        Toast.makeText(AppInitializer.context, text, Toast.LENGTH_SHORT).show();
    }
}
