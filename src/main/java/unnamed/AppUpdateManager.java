/*
 * Fetches an H5 bundle zip on a TaskManager worker using the shared OkHttp client, clears the
 * bundle folder, and unpacks the stream into it. Success is reported by posting UpdateFinishEvent
 * to EventBus on the main thread. Any failure, including an empty URL, shows a toast instead.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * H5 hot update: downloads the bundle zip and unpacks it into <filesDir>/h5.
 */
public class AppUpdateManager {
    private static final AppUpdateManager instance = new AppUpdateManager();

    /**
     * Posts results back to the main thread, because download runs on a worker.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppUpdateManager getInstance() {
        return instance;
    }

    // 下载并安装离线包，成功后在主线程发送 UpdateFinishEvent
    public void update(final String url, Activity activity) {
        // The worker captures only the application context, so the activity can be destroyed while
        // the download runs.
        final Context context = activity.getApplicationContext();
        // A null or empty URL fails at once, without starting a task.
        if (TextUtils.isEmpty(url)) {
            fail();
            return;
        }
        TaskManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (download(context, url)) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new UpdateFinishEvent());
                        }
                    });
                } else {
                    fail();
                }
            }
        });
    }

    // 下载成功后删除旧包，解压到离线包目录
    private boolean download(Context context, String url) {
        File bundle = H5Config.getInstance().getBundleDir(context);
        try {
            Request request = new Request.Builder().url(url).build();
            // try-with-resources closes the response and its body stream even when unzip throws.
            try (Response response = CallManager.getInstance().okHttpClient.newCall(request).execute()) {
                // A non-2xx status returns false before anything is deleted, so the old bundle
                // stays in place.
                if (!response.isSuccessful()) {
                    return false;
                }
                // Old files are removed only after a successful status, just before unpacking.
                deleteAll(bundle);
                unzip(response.body().byteStream(), bundle);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private void unzip(InputStream in, File dir) throws IOException {
        // One copy buffer is shared by every entry in the archive.
        byte[] buf = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    // Parent folders are created first, since an archive may list a file before
                    // its directory entry.
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        // zip.read returns only the current entry's bytes and -1 at its end, so
                        // each file receives only its own data.
                        while ((n = zip.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                }
            }
        }
    }

    private void fail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("更新失败");
            }
        });
    }

    /**
     * Depth-first: children are deleted before their folder, because File.delete cannot remove a
     * non-empty directory. It also works on a plain file, for which listFiles is null.
     */
    public static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
