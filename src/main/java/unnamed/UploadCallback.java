package unnamed;

import android.content.Context;

import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.model.CommonResponse;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Result of a file upload: on success posts ImageSelectedEvent with the file's URL (data) on the
 * default EventBus, otherwise toasts the error. The activity's loading dialog is always hidden.
 */
public class UploadCallback implements Callback<CommonResponse> {
    public Context context;
    public BaseCompatActivity activity;

    public UploadCallback(Context context, BaseCompatActivity activity) {
        this.context = context;
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
        try {
            CommonResponse body = response.body();
            if (body != null && body.success) {
                EventBus.getDefault().post(new ImageSelectedEvent(body.data));
            } else if (body != null) {
                ToastUtils.show(body.message == null || body.message.isEmpty() ? "上传失败" : body.message);
            } else {
                ToastUtils.show(ApiCallback.errorMessage(response));
            }
        } finally {
            hide();
        }
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {
        try {
            if (call == null || !call.isCanceled()) {
                ToastUtils.show("上传失败，网络错误");
            }
        } finally {
            hide();
        }
    }

    public final void hide() {
        if (activity != null) {
            activity.hideLoading();
        }
    }
}
