/*
 * Lazily builds one OkHttpClient and one Retrofit bound to ApiService, so screens and
 * AppUpdateManager all go through the same dispatcher. The constructor reads the base URL from
 * resources through AppInitializer.context, so getInstance must not run before the Application's
 * onCreate.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.rczy.shipper.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one OkHttpClient and Retrofit of the app. The base URL is R.string.base_url.
 */
public class CallManager {
    public static CallManager instance;

    public OkHttpClient okHttpClient;
    public Retrofit retrofit;
    public ApiService api;

    /**
     * synchronized, so two threads cannot each build a client on first use.
     */
    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public CallManager() {
        okHttpClient = new OkHttpClient();
        String baseUrl = AppInitializer.context.getString(R.string.base_url);
        // Retrofit needs the base URL to end with '/'
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                // callbacks on the main thread, as Retrofit gives them on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // The returned proxy creates a new Call on each method call, and that Call must then be
        // enqueued or executed.
        api = retrofit.create(ApiService.class);
    }

    public ApiService getApi() {
        return api;
    }

    /**
     * Cancels the calls in flight and waiting; the client stays usable.
     */
    public void release() {
        // Cancels every call of this shared client, whichever screen made it;
        // ApiCallback.onFailure sees isCanceled and skips its toast.
        okHttpClient.dispatcher().cancelAll();
    }
}
