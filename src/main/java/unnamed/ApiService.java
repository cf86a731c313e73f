package unnamed;

import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.CommonResponse;
import com.example.rczyclientapp.model.SplashBean;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Backend endpoints; paths are relative to R.string.base_url.
 */
public interface ApiService {

    // 启动页图片
    @GET("api/splash/list")
    Call<BaseModel<List<SplashBean>>> getSplashList();

    // 上传推送注册id, body {"registrationId": id}
    @POST("api/push/registration")
    Call<CommonResponse> uploadRegistrationId(@Body HashMap<Object, String> body);

    // 修改支付密码页面地址 (data)
    @GET("api/pay/password/change")
    Call<CommonResponse> getChangePayPasswordUrl();

    // 设置支付密码页面地址 (data)
    @GET("api/pay/password/set")
    Call<CommonResponse> getSetPayPasswordUrl();

    // 上传文件, data is the file's URL
    @Multipart
    @POST("api/file/upload")
    Call<CommonResponse> uploadFile(@Part MultipartBody.Part file, @Query("type") int type);
}
