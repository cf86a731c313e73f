/*
 * Plugs an upload reply into the ApiCallback flow. onSuccess routes on the body's success flag.
 * onFinish ends the loading state that the activity showed before the call.
 */
package unnamed;

import android.content.Context;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.CommonResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Result of a file upload: on success posts ImageSelectedEvent with the file's URL (data) on the
 * default EventBus, otherwise toasts the message. The activity's loading dialog is always hidden.
 */
public class UploadCallback extends ApiCallback<CommonResponse> {
    /**
     * Kept so that onFinish can hide its loading dialog; onFinish calls it without a null check.
     */
    public BaseCompatActivity activity;

    public UploadCallback(Context context, BaseCompatActivity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    public void onSuccess(Call<CommonResponse> call, Response<CommonResponse> response) {
        CommonResponse body = response.body();
        if (body.success) {
            // Subscribers receive the URL; MainBridgeTest shows this event reaching the page as an
            // imageURL call.
            EventBus.getDefault().post(new ImageSelectedEvent(body.data));
        } else {
            ToastUtils.show(body.message);
        }
    }

    @Override
    public void onFinish() {
        activity.hideLoading();
    }
}
