package unnamed;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Converts between files and Uris.
 */
public class UriFileUtils {

    public static Uri getUriFromFile(File file) {
        return Uri.fromFile(file);
    }

    /**
     * file:// -> that file; content:// of this app's FileProvider (&lt;package&gt;.fileprovider, roots
     * files / cache / external_files) -> the real file; any other content:// -> a copy in cacheDir.
     * Returns null for a null Uri or when the stream cannot be read.
     */
    public static File getFileFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        Context context = AppInitializer.context;
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a bare path.
        if (scheme == null || "file".equals(scheme)) {
            return new File(uri.getPath());
        }
        // Only this app's own provider authority is reversed, because other providers' paths need
        // not match any local directory.
        if ("content".equals(scheme) && (context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            List<String> segments = uri.getPathSegments();
            File root = null;
            // The first path segment names the root and the rest are appended, e.g. segments
            // cache, a, b.jpg give getCacheDir()/a/b.jpg.
            if (!segments.isEmpty()) {
                String name = segments.get(0);
                if ("files".equals(name)) {
                    root = context.getFilesDir();
                } else if ("cache".equals(name)) {
                    root = context.getCacheDir();
                } else if ("external_files".equals(name)) {
                    root = context.getExternalFilesDir(null);
                }
            }
            // An unknown root name or an empty path falls through to copying.
            if (root != null) {
                File file = root;
                for (int i = 1; i < segments.size(); i++) {
                    file = new File(file, segments.get(i));
                }
                return file;
            }
        }
        return copyToCache(context, uri);
    }

    private static File copyToCache(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            // Each call creates a new uri_*.tmp file, and nothing in this class deletes it.
            File file = File.createTempFile("uri_", ".tmp", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            }
            return file;
        } catch (IOException | SecurityException e) {
            // A Uri that is unreadable or not permitted yields null, and a partly written temp
            // file is left in place.
            return null;
        }
    }
}
