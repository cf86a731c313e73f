/*
 * Holds the message text in a public field that can be reassigned.
 */
package unnamed;

/**
 * A push message for H5.
 */
public class PushMessageEvent {
    public String message;

    public PushMessageEvent(String message) {
        this.message = message;
    }
}
