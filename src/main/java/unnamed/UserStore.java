/*
 * Persists the login token and the guide visibility flags in PreferenceHelper under fixed keys.
 * Guide flags are round-tripped as Gson JSON, so ShowGuideData's field names are the stored
 * format.
 */
package unnamed;

import com.example.rczyclientapp.model.ShowGuideData;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The user's token and guide flags, kept in PreferenceHelper.
 */
public class UserStore {
    public static final String KEY_TOKEN = "user_token";
    public static final String KEY_GUIDE_DATA = "show_guide_data";

    public static void saveToken(String token) {
        PreferenceHelper.getInstance().put(KEY_TOKEN, token);
    }

    // null when none was saved
    public static String getToken() {
        return PreferenceHelper.getInstance().getString(KEY_TOKEN);
    }

    // Stored as JSON.
    public static void saveGuideData(ShowGuideData data) {
        // A null object stores null, which getGuideData treats as nothing saved.
        PreferenceHelper.getInstance().put(KEY_GUIDE_DATA, data == null ? null : new Gson().toJson(data));
    }

    // All guides shown (all true) when nothing valid was stored.
    public static ShowGuideData getGuideData() {
        String json = PreferenceHelper.getInstance().getString(KEY_GUIDE_DATA);
        // A missing, empty, malformed or JSON-null value all end at the default object; e.g. the
        // stored text null parses to a null data and falls through.
        if (json != null && !json.isEmpty()) {
            try {
                ShowGuideData data = new Gson().fromJson(json, ShowGuideData.class);
                if (data != null) {
                    return data;
                }
            } catch (JsonParseException ignored) {
                // fall through to the default
            }
        }
        return new ShowGuideData();
    }
}
