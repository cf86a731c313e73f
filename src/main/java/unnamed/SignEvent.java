package unnamed;

/**
 * Posted when electronic signing is done.
 */
public class SignEvent {
}
