/*
 * Resolves colours and strings through AppInitializer.context, so no activity is needed.
 */
package unnamed;

import androidx.core.content.ContextCompat;

/**
 * Resource access through the application context.
 */
public class ResourceUtils {

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AppInitializer.context, colorRes);
    }

    public static String getString(int stringRes) {
        return AppInitializer.context.getString(stringRes);
    }
}
