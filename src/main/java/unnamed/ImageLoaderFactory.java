/*
 * Exposes one stateless Glide-backed ImageEngine to PictureSelector. The preview overload loads a
 * bitmap into a custom ImageViewTarget, which drives the loading callback and decides whether the
 * result goes to the normal ImageView or to the subsampling long-image view. The thumbnail methods
 * load fixed-size, centre-cropped images.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Image engine for PictureSelector, backed by Glide.
 */
public class ImageLoaderFactory {

    public static ImageEngine getImageEngine() {
        return GlideEngine.INSTANCE;
    }

    static class GlideEngine implements ImageEngine {
        /**
         * Holds no state, so one instance serves every caller.
         */
        static final GlideEngine INSTANCE = new GlideEngine();

        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        /** Preview: long images go to the subsampling view, others to imageView. */
        @Override
        public void loadImage(Context context, String url, ImageView imageView,
                              final SubsamplingScaleImageView longImageView, final OnImageCompleteCallback callback) {
            // asBitmap is needed because the long-image check and ImageSource.bitmap both need the
            // decoded width, height and pixels.
            Glide.with(context).asBitmap().load(url).into(new ImageViewTarget<Bitmap>(imageView) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    // The super calls keep Glide's placeholder and error drawable handling on the
                    // ImageView.
                    super.onLoadStarted(placeholder);
                    if (callback != null) {
                        callback.onShowLoading();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    if (callback != null) {
                        callback.onHideLoading();
                    }
                }

                @Override
                protected void setResource(Bitmap resource) {
                    // Loading is hidden before the null check, so the spinner also goes away when
                    // the target is cleared.
                    if (callback != null) {
                        callback.onHideLoading();
                    }
                    // Glide passes null here when the request is cleared, and the early return
                    // leaves both views as they are.
                    if (resource == null) {
                        return;
                    }
                    // Without a long-image view, every image counts as normal, so the isLong
                    // branch never reaches a null longImageView.
                    boolean isLong = longImageView != null && MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
                    if (longImageView != null) {
                        longImageView.setVisibility(isLong ? View.VISIBLE : View.GONE);
                    }
                    // view is the ImageView this target was built with. Exactly one of the two
                    // views ends up visible.
                    view.setVisibility(isLong ? View.GONE : View.VISIBLE);
                    if (isLong) {
                        longImageView.setQuickScaleEnabled(true);
                        longImageView.setZoomEnabled(true);
                        longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
                        longImageView.setImage(ImageSource.bitmap(resource));
                    } else {
                        view.setImageBitmap(resource);
                    }
                }
            });
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            // Decodes folder covers at 180x180 px, centre-cropped, to keep the decoded thumbnails
            // small.
            Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            // Grid cells use 200x200 px centre-cropped images, decoded in Glide's default format
            // rather than forced to a bitmap.
            Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
        }
    }
}
