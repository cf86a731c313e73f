package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts through the application context; empty text is ignored. Safe to call off the main thread.
 */
public class ToastUtils {

    public static void show(final String text) {
        if (TextUtils.isEmpty(text) || AppInitializer.context == null) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(text);
                }
            });
            return;
        }
        Toast.makeText(AppInitializer.context, text, Toast.LENGTH_SHORT).show();
    }
}
