/*
 * Provides static checks for the location switch and coordinate text, plus an instance method that
 * launches a geo: intent from the held activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Location switch check, coordinate formatting and navigation through an installed map app.
 */
public class MapHelper {
    public Activity activity;

    public MapHelper(Activity activity) {
        this.activity = activity;
    }

    /** True when the GPS or the network location provider is enabled. */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Returns true if either provider is on. The passive provider is not considered.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Six fixed decimals with a '.' separator, e.g. 30.5 -> "30.500000". */
    public static String formatCoordinate(double value) {
        // Locale.US keeps the decimal point; a German locale would print "30,500000" instead.
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Opens a map app at the point (geo: URI, labelled with name when given); the user picks the app
     * when several are installed.
     */
    public void startNavigation(String name, String lat, String lng) {
        String point = lat + "," + lng;
        // The label is URI-encoded so spaces and brackets don't break the query. For example, "A
        // B", "30.5", "120.1" gives geo:30.5,120.1?q=30.5,120.1(A%20B).
        String query = TextUtils.isEmpty(name) ? point : point + "(" + Uri.encode(name) + ")";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + query));
        activity.startActivity(intent);
    }
}
