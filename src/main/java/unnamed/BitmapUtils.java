/*
 * Bitmap helpers that can be chained. decodeSampledBitmap loads a downsized bitmap from a Uri.
 * getRotation and rotate apply the EXIF orientation. addWaterMark draws text lines, and
 * compressBitmap or saveBitmap write the result. Steps that change pixels return a new bitmap and
 * leave their input alone, so callers recycle intermediates themselves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap decode / rotate / watermark / compress / save.
 */
public class BitmapUtils {

    /** Rotation from the file's EXIF orientation: 0, 90, 180 or 270. 0 when unreadable. */
    public static int getRotation(String path) {
        try {
            // ExifInterface reads the tag from the file; mirrored or transposed orientations fall
            // into default and give 0.
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /**
     * Decodes with the largest power-of-two inSampleSize that keeps both sides >= the requested size.
     * Returns null when the data is not an image; throws when the Uri cannot be opened.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        // The stream is opened twice, because the bounds pass consumes it.
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        // A zero or negative request decodes at full size.
        if (reqWidth > 0 && reqHeight > 0) {
            // Example: 4000x3000 with a 1000x750 request. Sample 2 gives 2000x1500 and sample 4
            // gives 1000x750. Sample 8 would give 500 < 1000, so the result is 4.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        // The second pass decodes the pixels at 1/sample of each side.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = open(context, uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        // openInputStream can return null, and this turns that into an IOException so both decode
        // passes fail the same way.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /** Rotated copy (clockwise); the same bitmap when degrees is a multiple of 360. The source is not recycled. */
    public static Bitmap rotate(int degrees, Bitmap bitmap) {
        // For null or a full turn the input itself comes back, so a caller must not recycle the
        // source when it equals the result.
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter=true smooths the rotated pixels, and width and height swap for 90 and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Draws the lines (in list order, top to bottom, null/empty skipped) at the bottom-left of a mutable
     * copy, white with a dark shadow. textSize is read as dp on a 360dp wide screen and scaled to the bitmap
     * width (12 on a 1080 px image gives 36 px); long lines wrap. margin is in px (0 uses half the text
     * height). Returns the new bitmap; the source is untouched.
     */
    public static Bitmap addWaterMark(Bitmap bitmap, List<String> texts, int textSize, int margin) {
        if (bitmap == null) {
            return null;
        }
        // The copy is mutable because Canvas can only draw on a mutable bitmap; it is returned
        // even when there is nothing to draw.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (texts == null || texts.isEmpty()) {
            return result;
        }
        // The floor of 8 px keeps text visible on tiny images: textSize 12 on a 200 px wide image
        // would be 6.7 px and is raised to 8.
        float size = Math.max(8f, textSize * result.getWidth() / 360f);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        // The shadow blur scales with the text; for example, 36 px text gets a 4.5 px radius.
        paint.setShadowLayer(size / 8f, 1f, 1f, Color.BLACK);
        // Example: 36 px text with margin 0 gives 18 px padding, so a 1080 px image leaves 1044 px
        // for a line.
        float pad = margin > 0 ? margin : size / 2f;
        // The line width never drops below one text size, so breakText always has room to fit a
        // glyph.
        float maxWidth = Math.max(size, result.getWidth() - 2 * pad);

        List<String> lines = new ArrayList<>();
        for (String text : texts) {
            if (text == null || text.isEmpty()) {
                continue;
            }
            int start = 0;
            while (start < text.length()) {
                // breakText returns how many chars fit in maxWidth; at least one is taken, so a
                // glyph wider than the line cannot make the loop spin forever.
                int count = Math.max(1, paint.breakText(text, start, text.length(), true, maxWidth, null));
                lines.add(text.substring(start, start + count));
                start += count;
            }
        }
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Line height runs from ascent to descent, with no extra leading.
        float lineHeight = fm.descent - fm.ascent;
        Canvas canvas = new Canvas(result);
        // 最后一行的基线距底部 pad + descent
        float y = result.getHeight() - pad - fm.descent - (lines.size() - 1) * lineHeight;
        for (String line : lines) {
            // Every line starts pad px from the left edge.
            canvas.drawText(line, pad, y, paint);
            y += lineHeight;
        }
        return result;
    }

    /**
     * JPEG into a new ImageFileUtils.createCompressedImageFile, lowering the quality from 100 in steps of
     * 10 until the data is at most maxKb KB (or quality 10 is reached). Throws RuntimeException on write failure.
     */
    public static File compressBitmap(Context context, Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Example with maxKb 200: if quality 100 gives 450 KB and 90 gives 260 KB, then 80 at 180
        // KB stops the loop. maxKb of 0 or less skips shrinking, and quality never drops below 10,
        // so the file can still exceed maxKb.
        while (maxKb > 0 && bos.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            bos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        // The compressed bytes are written only after the final quality is chosen; the file's name
        // and folder come from ImageFileUtils.
        File file = ImageFileUtils.createCompressedImageFile(context);
        try (OutputStream out = new FileOutputStream(file)) {
            bos.writeTo(out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return file;
    }

    /** Full-size decode; null when missing or not an image. */
    public static Bitmap decodeFile(File file) {
        if (file == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // decodeStream returns null when the bytes are not an image; a missing file throws
            // FileNotFoundException, which is caught as an IOException.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the bitmap to path (parent folders created). False on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // If the folder cannot be made, opening the stream below fails and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // Returns the encoder's own result; lossless formats such as PNG ignore quality.
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
