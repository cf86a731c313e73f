// Stand-in for the push SDK's tag/alias operation result, as handed to the *OperatorResult
// callbacks of JPushMessageReceiver.
package cn.jpush.android.api;

/**
 * Empty here, unlike the SDK's JPushMessage, which carries the alias, tags, sequence and error
 * code.
 */
public class JPushMessage {
}
