/*
 * Retrofit callback base that sends a reply with a body to onSuccess and shows a toast for one
 * without. onFinish runs in a finally block, so cleanup such as hideLoading still happens when
 * onSuccess throws.
 */
package unnamed;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Calls onSuccess when the response has a body, otherwise toasts the error; onFinish always runs
 * afterwards (also on failure).
 */
public abstract class ApiCallback<T> implements Callback<T> {
    public Context context;

    public ApiCallback(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    public abstract void onFinish();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            // Retrofit gives a null body for non-2xx replies, so those take the toast branch.
            if (response.body() != null) {
                onSuccess(call, response);
            } else {
                ToastUtils.show(errorMessage(response));
            }
        } finally {
            onFinish();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            // A call cancelled by CallManager.release is not reported.
            if (call == null || !call.isCanceled()) {
                ToastUtils.show("网络错误");
            }
        } finally {
            onFinish();
        }
    }

    /**
     * "请求失败(code) message" for a reply without a body.
     */
    public static String errorMessage(Response<?> response) {
        String message = response.message();
        // Example: code 500 with message "Server Error" gives "请求失败(500) Server Error"; an empty
        // message drops the trailing space.
        return "请求失败(" + response.code() + ")" + (message == null || message.isEmpty() ? "" : " " + message);
    }
}
