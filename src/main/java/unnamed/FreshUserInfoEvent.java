package unnamed;

/**
 * Asks H5 to refresh the user info (also sent after a pay-password result).
 */
public class FreshUserInfoEvent {
}
