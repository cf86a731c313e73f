package unnamed;

/**
 * Asks the home screen to pass the user token to H5.
 */
public class UploadTokenEvent {
}
