// Stand-in for the push SDK's custom (pass-through) message, as handed to
// JPushMessageReceiver.onMessage.
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String appId;
    public String message;
    public String title;
    public String contentType;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', appId='" + appId + "', message='" + message
                + "', title='" + title + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
