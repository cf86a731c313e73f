/*
 * Stateless singleton whose two entry points reach the same PictureSelector call, using the app
 * theme and ImageLoaderFactory's Glide engine.
 */
package unnamed;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.rczy.shipper.R;

/**
 * Opens the PictureSelector image gallery. The picked images come back in the activity's
 * onActivityResult with RequestCodes.PHOTO_REQUEST (read them with PictureSelector.obtainMultipleResult).
 */
public class PictureSelectHelper {
    private static final PictureSelectHelper instance = new PictureSelectHelper();

    public static PictureSelectHelper getInstance() {
        return instance;
    }

    /** Images only, no camera tile, at most maxNum. */
    public void openGallery(Activity activity, int maxNum) {
        // forResult starts the library's picker, and selections come back under PHOTO_REQUEST
        // (402).
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxNum)
                .isCamera(false)
                .theme(R.style.picture_zy_style)
                .imageEngine(ImageLoaderFactory.getImageEngine())
                .forResult(RequestCodes.PHOTO_REQUEST);
    }

    /** Same gallery as openGallery; the hint name / image are not shown (the library has no place for them). */
    public void selectImage(Activity activity, int maxNum, String hintName, String hintImage) {
        // hintName and hintImage are accepted only to match the call signature; nothing reads
        // them.
        openGallery(activity, maxNum);
    }
}
