/*
 * Shows a splash screen that first asks for privacy consent or loads a remote splash image, then
 * moves to the next screen after three seconds or on a tap. On first launch initView shows
 * PricityDialog; agreeing stores PRIVACY_AGREED, initialises the push, location and crash SDKs and
 * starts the timer, while declining closes the task. On later launches initView does the same
 * setup directly and also requests the splash list, showing its first image. The shared Timer
 * drives goMain; onClick, skipClick and onDestroy cancel it so that the next screen is not started
 * twice or after the activity is gone.
 */
package com.example.rczyclientapp.main;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocationClient;
import com.example.rczyclientapp.MainActivity;
import com.example.rczyclientapp.base.BaseCompatActivity;
import com.example.rczyclientapp.dialog.PricityDialog;
import com.example.rczyclientapp.model.BaseModel;
import com.example.rczyclientapp.model.SplashBean;
import com.rczy.shipper.R;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

import unnamed.ApiCallback;
import com.bumptech.glide.Glide;
import unnamed.PreferenceHelper;
import unnamed.RequestCodes;

public class SplashActivity extends BaseCompatActivity {
    public ImageView spIv;
    public TextView skipTv;
    public FrameLayout firstFl;
    /**
     * First entry of the splash list, or null until a non-empty list arrives; onClick reads its
     * action fields.
     */
    public SplashBean splashBean;

    public TimerTask timerTask;


    /**
     * Pending navigation timer; it is set to null after cancelling, so repeated cancels are
     * harmless.
     */
    public Timer timer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {
        if (!PreferenceHelper.getInstance().getBoolean(RequestCodes.PRIVACY_AGREED)){
            showPrivacyDialog();
        }else {
            skipTv.setVisibility(View.VISIBLE);
            getApi().getSplashList().enqueue(new ApiCallback<BaseModel<List<SplashBean>>>(this) {
                @Override
                public void onSuccess(Call<BaseModel<List<SplashBean>>> call, Response<BaseModel<List<SplashBean>>> response) {
                    // When the list is missing or empty, the fallback frame firstFl is made
                    // visible. Otherwise firstFl is hidden, only the first entry is kept, and its
                    // picture is loaded by Glide when the URL is non-empty.
                    if (response.body().success) {
                        if (response.body().data == null||response.body().data.size() <= 0) {
                            firstFl.setVisibility(View.VISIBLE);

                        } else {
                            firstFl.setVisibility(View.GONE);
                            splashBean = response.body().data.get(0);
                            if (splashBean!=null&&!TextUtils.isEmpty(splashBean.pictureUrl)){
                                Glide.with(SplashActivity.this).load(splashBean.pictureUrl).into(spIv);
                            }
                        }

                    }
                }

                @Override
                public void onFinish() {

                }
            });
            //初始化极光sdk的debug模式
            JPushInterface.setDebugMode(false);
            // These SDK calls repeat those in the dialog's agree handler, so both paths leave the
            // same setup in place before the timer starts.
            JCollectionAuth.setAuth(this, true);
            //初始化极光sdk
            JPushInterface.init(this);

            AMapLocationClient.updatePrivacyShow(this, true, true);
            AMapLocationClient.updatePrivacyAgree(this, true);
            //bugly
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

            startTimer();
        }


    }

    @Override
    public void initData() {

    }

    public final void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                goMain();
            }
        };
        // goMain runs once, 3000 ms later, on the Timer's own background thread rather than the
        // main thread.
        timer.schedule(timerTask, 3000);//延迟3秒后执行
    }

    public final void showPrivacyDialog(){
        PricityDialog dialog = new PricityDialog(SplashActivity.this);
        dialog.setAgreeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                PreferenceHelper.getInstance().put(RequestCodes.PRIVACY_AGREED, true);
                dialog.dismiss();
                //初始化极光sdk的debug模式
                JPushInterface.setDebugMode(false);
                JCollectionAuth.setAuth(SplashActivity.this, true);
                //初始化极光sdk
                JPushInterface.init(SplashActivity.this);

                AMapLocationClient.updatePrivacyShow(SplashActivity.this, true, true);
                AMapLocationClient.updatePrivacyAgree(SplashActivity.this, true);
                //bugly
                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

                startTimer();
            }
        });
        dialog.setOpposeTvOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining consent finishes this activity and all below it in the task, so the
                // app closes without any of the SDKs above being initialised.
                finishAffinity();
            }
        });
        dialog.show();
    }

    public final void goMain() {
        // The guide page is opened until KEY_GUIDE_SHOWN reads true; after that, the timer or skip
        // leads straight to MainActivity.
        Intent intent = new Intent(this, PreferenceHelper.getInstance().getBoolean(RequestCodes.KEY_GUIDE_SHOWN) ? MainActivity.class : GuidePageActivity.class);
        startActivity(intent);
        finish();
//        隐藏过渡动画
        overridePendingTransition(0, 0);

    }

    public void onClick(View v) {
        // Tapping the image does nothing while no splash entry has loaded, or when actionType is
        // 0.
        if (splashBean==null){
            return;
        }
        if (splashBean.actionType==0){
            return;
        }else if (splashBean.actionType==1){
            // The timer is cancelled before leaving, so its task cannot call goMain and start a
            // second screen.
            if (timer!=null){
                timer.cancel();
            }
            timer =null;
            String pictureName = splashBean.pictureName;
            String detailsUrl = splashBean.linkPath;
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("newsDetails",detailsUrl);
            intent.putExtra("pictureName",pictureName);
            startActivity(intent);
            finish();
//        隐藏过渡动画
            overridePendingTransition(0, 0);
           return;
        }
        String pictureName = splashBean.pictureName;
        String detailsUrl = splashBean.newsManagement.newsDetails;
        if(TextUtils.isEmpty(detailsUrl)){
            return;
        }
        if (timer!=null){
            timer.cancel();
        }
        timer =null;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("newsDetails",detailsUrl);
        intent.putExtra("pictureName",pictureName);
        startActivity(intent);
        finish();
//        隐藏过渡动画
        overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops a pending goMain from firing after the activity is destroyed, for
        // example when the user backs out within the three seconds.
        if (timer!=null) timer.cancel();
        timer =null;
    }

    public void skipClick(View v){
        if (timer!=null){
            timer.cancel();
        }
        timer=null;
        goMain();
    }
}
