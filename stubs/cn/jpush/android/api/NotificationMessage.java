// Stand-in for the push SDK's notification message, as handed to the notification callbacks of
// JPushMessageReceiver.
package cn.jpush.android.api;

public class NotificationMessage {
    /**
     * Only the extras field exists here; the SDK's NotificationMessage also carries title,
     * content, message id and more.
     */
    public String notificationExtras;
}
