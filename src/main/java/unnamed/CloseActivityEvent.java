package unnamed;

/**
 * Posted when the photo preview is confirmed, so the camera screen returns its result.
 */
public class CloseActivityEvent {
}
