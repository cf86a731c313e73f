// Stand-in for the push SDK's command result, as handed to JPushMessageReceiver.onCommandResult.
package cn.jpush.android.api;

public class CmdMessage {
}
