/*
 * Single shared instance that builds an ACTION_DIAL intent, which only fills in the dialer.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the dialer with a number filled in (no CALL_PHONE permission needed).
 */
public class PhoneCallHelper {
    private static final PhoneCallHelper instance = new PhoneCallHelper();

    public static PhoneCallHelper getInstance() {
        return instance;
    }

    public void call(Activity activity, String number) {
        // Surrounding spaces are trimmed, so " 123 " becomes tel:123. A null number throws a
        // NullPointerException.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
        activity.startActivity(intent);
    }
}
