// Stand-in for the push SDK's custom (pass-through) message, as handed to
// JPushMessageReceiver.onMessage.
package cn.jpush.android.api;

public class CustomMessage {
    public String message;
}
