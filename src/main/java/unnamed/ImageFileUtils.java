/*
 * Allocates uniquely named, empty JPEG files under getImageDir. The name combines a millisecond
 * timestamp with a process-wide counter.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates image files in the app's Pictures folder (external files dir, or filesDir/Pictures when there
 * is no external storage). Both roots are covered by the app's FileProvider paths.
 */
public class ImageFileUtils {
    /**
     * Shared by both prefixes and only ever increments, so two calls in the same millisecond still
     * get different names.
     */
    private static final AtomicInteger counter = new AtomicInteger();

    /** New empty file IMG_yyyyMMdd_HHmmss_SSS_n.jpg. */
    public static File createImageFile(Context context) {
        return newFile(context, "IMG_");
    }

    /** New empty file for a compressed copy, CMP_yyyyMMdd_HHmmss_SSS_n.jpg. */
    public static File createCompressedImageFile(Context context) {
        return newFile(context, "CMP_");
    }

    public static File getImageDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        if (!dir.exists()) {
            // The result of mkdirs is not checked; a failure only shows up later, when the file is
            // created.
            dir.mkdirs();
        }
        return dir;
    }

    private static File newFile(Context context, String prefix) {
        File dir = getImageDir(context);
        // Formatted once before the loop, so retries keep the timestamp and only the counter part
        // changes. Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        while (true) {
            File file = new File(dir, prefix + time + "_" + counter.incrementAndGet() + ".jpg");
            try {
                // 创建空文件占住名字, 保证唯一
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // On an IOException the file object is returned without having been created on
                // disk.
                return file;
            }
        }
    }
}
