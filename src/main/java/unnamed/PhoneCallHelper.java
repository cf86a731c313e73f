package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens the dialer with a number filled in (no CALL_PHONE permission needed).
 */
public class PhoneCallHelper {
    private static final PhoneCallHelper instance = new PhoneCallHelper();

    public static PhoneCallHelper getInstance() {
        return instance;
    }

    public void call(Activity activity, String number) {
        if (activity == null || TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show("未找到拨号应用");
        }
    }
}
