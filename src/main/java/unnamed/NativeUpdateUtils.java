/*
 * update() runs the download through TaskManager off the main thread, then posts back to the main
 * looper to install. On Android O and later, without the install-unknown-apps grant, it opens that
 * settings page with REQUEST_INSTALL_PERMISSION instead of installing. continueInstall finds the
 * APK again through getApkFile, so it can run on its own after that settings round trip as long as
 * the file is still there. Every download overwrites the same fixed path.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Native (APK) update: downloads the APK and starts the system installer.
 */
public class NativeUpdateUtils {
    public static final int REQUEST_INSTALL_PERMISSION = 1000;
    public static final String APK_MIME = "application/vnd.android.package-archive";

    // 下载完成后在主线程安装，没有安装未知应用权限时先去设置页
    public static void update(final String url, final Activity activity) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final File apk = getApkFile(activity);
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A failed download ends silently, with no callback and no install attempt.
                if (!download(url, apk)) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The main-thread step is skipped if the activity is finishing by the time
                        // the download completes.
                        if (activity.isFinishing()) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, REQUEST_INSTALL_PERMISSION);
                            return;
                        }
                        continueInstall(activity);
                    }
                });
            }
        });
    }

    // 启动系统安装器
    public static void continueInstall(Activity activity) {
        File apk = getApkFile(activity);
        // Does nothing when no downloaded APK file is present.
        if (!apk.isFile()) {
            return;
        }
        // The authority must match the FileProvider declared for the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_MIME);
        // The read grant lets the installer open the content URI, and NEW_TASK starts the
        // installer in its own task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    // <externalFilesDir 或 filesDir>/apk/update.apk
    public static File getApkFile(Context context) {
        File dir = context.getExternalFilesDir(null);
        // The external files dir can be null when shared storage is unavailable, so internal
        // storage is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(new File(dir, "apk"), "update.apk");
    }

    private static boolean download(String url, File apk) {
        try {
            apk.getParentFile().mkdirs();
            Request request = new Request.Builder().url(url).build();
            // Runs synchronously on the OkHttp client held by CallManager; try-with-resources
            // closes the response on every path.
            try (Response response = CallManager.getInstance().okHttpClient.newCall(request).execute()) {
                // Any non-2xx status reports failure without touching the file.
                if (!response.isSuccessful()) {
                    return false;
                }
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    int n;
                    // read returns -1 at end of stream, which ends the loop. With an 8192-byte
                    // buffer, a 0 return does not happen.
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
