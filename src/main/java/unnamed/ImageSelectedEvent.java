/*
 * getImageUrl returns the same public field that url exposes, which can be reassigned.
 */
package unnamed;

/**
 * Posted after a photo was uploaded; carries the uploaded file's URL.
 */
public class ImageSelectedEvent {
    public String url;

    public ImageSelectedEvent(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return url;
    }
}
