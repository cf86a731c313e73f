/*
 * Stores getApplicationContext, so an Activity passed in is not kept alive by a static field;
 * CallManager and AppVersionUtils read it and need init to have run first.
 */
package unnamed;

import android.content.Context;

/**
 * Keeps the application context for the static helpers.
 */
public class AppInitializer {
    public static Context context;

    public static void init(Context context) {
        AppInitializer.context = context.getApplicationContext();
    }
}
