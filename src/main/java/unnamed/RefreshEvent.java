package unnamed;

/**
 * Asks the pay-password web screen to close.
 */
public class RefreshEvent {
}
