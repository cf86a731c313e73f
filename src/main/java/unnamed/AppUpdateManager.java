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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * H5 hot update: downloads the bundle zip and unpacks it into <filesDir>/h5.
 */
public class AppUpdateManager {
    private static final AppUpdateManager instance = new AppUpdateManager();

    public OkHttpClient client = new OkHttpClient();
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AppUpdateManager getInstance() {
        return instance;
    }

    // 下载并安装离线包，成功后在主线程发送 UpdateFinishEvent
    public void update(final String url, Activity activity) {
        final Context context = activity.getApplicationContext();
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

    private boolean download(Context context, String url) {
        File bundle = H5Config.getInstance().getBundleDir(context);
        File tmp = new File(context.getFilesDir(), "h5_tmp_" + System.nanoTime());
        try {
            Request request = new Request.Builder().url(url).build();
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return false;
                }
                if (!unzip(response.body().byteStream(), tmp)) {
                    return false;
                }
            }
            return install(tmp, bundle);
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            deleteAll(tmp);
        }
    }

    // 解压到临时目录；没有任何条目（不是 zip）或条目越界时失败
    private boolean unzip(InputStream in, File dir) throws IOException {
        if (!dir.mkdirs()) {
            return false;
        }
        String base = dir.getCanonicalPath();
        String root = base + File.separator;
        int entries = 0;
        byte[] buf = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                String path = out.getCanonicalPath();
                if (!path.startsWith(root) && !path.equals(base)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = zip.read(buf)) > 0) {
                            os.write(buf, 0, n);
                        }
                    }
                }
                entries++;
            }
        }
        return entries > 0;
    }

    // 整包解压成功后才替换旧包
    private synchronized boolean install(File tmp, File bundle) {
        File src = tmp;
        // 压缩包只有一个顶层目录时取该目录
        File[] children = tmp.listFiles();
        if (!new File(tmp, H5Config.ENTRY_PAGE).exists() && children != null && children.length == 1
                && new File(children[0], H5Config.ENTRY_PAGE).isFile()) {
            src = children[0];
        }
        File old = new File(bundle.getParentFile(), bundle.getName() + "_old");
        deleteAll(old);
        if (bundle.exists() && !bundle.renameTo(old)) {
            return false;
        }
        if (!src.renameTo(bundle)) {
            old.renameTo(bundle);
            return false;
        }
        deleteAll(old);
        return true;
    }

    private void fail() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show("更新失败");
            }
        });
    }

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
