package unnamed;

/**
 * Posted when an update finished; the home screen reopens.
 */
public class UpdateFinishEvent {
}
