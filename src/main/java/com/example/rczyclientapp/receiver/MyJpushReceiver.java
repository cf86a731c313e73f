package com.example.rczyclientapp.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.example.rczyclientapp.model.FreshUpPushToken;

import org.greenrobot.eventbus.EventBus;
import unnamed.PreferenceHelper;
import unnamed.PushMessageEvent;

/**
 * Receives JPush SDK callbacks. Only custom messages and registration ids cause any action; the
 * other callbacks do nothing.
 */
public class MyJpushReceiver extends JPushMessageReceiver {

    /**
     * 接收自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // Only a non-empty payload is posted as a PushMessageEvent, so subscribers never get an empty
        // message.
        if(!TextUtils.isEmpty(customMessage.message)){
            EventBus.getDefault().post(new PushMessageEvent(customMessage.message));
        }
        // Runs for every custom message, including ones with an empty payload, and always after
        // the event has been posted.
        processCustomMessage(context, customMessage);
    }

    /**
     * 点击通知
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
    }

    /**
     * 设备注册成功返回设备唯一的id
     *
     * @param context 上下文
     * @param registrationId 设备id
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        // An empty id is ignored, so the stored token is never overwritten with an empty value.
        if (!TextUtils.isEmpty(registrationId)) {
            // The id is stored before FreshUpPushToken is posted, so a subscriber that reads
            // "jpush_token" on that event sees the new id.
            PreferenceHelper.getInstance().put("jpush_token", registrationId);
            EventBus.getDefault().post(new FreshUpPushToken());
        }

    }

    /**
     * 注册tag回调
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onTagOperatorResult(context, jPushMessage);
    }

    /**
     * 设置别名结果回调
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * 设置手机号码结果回调
     */
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * 检测 tag 回调结果
     *
     * @param context      context
     * @param jPushMessage jPushMessage
     */
    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * Only the superclass handler runs.
     */
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
    }

    /**
     * 收到通知回调
     *
     * @param context             上下文
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
    }

    /**
     * 通知被清除回调
     *
     * @param context             上下文
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
    }

    /**
     * 多条推送的按钮被点击回调
     *
     * @param context  上下文
     * @param intent   intent
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        // Returns early when the notification action extra is absent. Otherwise nothing further
        // happens.
        String actionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (actionExtra == null) {
            return;
        }
    }

    /**
     * jpush服务连接状态变化回调
     *
     * @param context     上下文
     */
    @Override
    public void onConnected(Context context, boolean isConnected) {
    }

    /**
     * 通知情况命令结果回调
     *
     * @param context    上下文
     * @param cmdMessage cmdMessage
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    /**
     * 自定义message处理
     *
     * @param context       context
     * @param customMessage customMessage
     */
    public final void processCustomMessage(Context context, CustomMessage customMessage) {

    }
}
