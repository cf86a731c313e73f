/*
 * Drives MainActivity's selectImage flow through permissions, the two-item choice dialog, camera,
 * gallery and crop results, the optional location watermark, the in-app CameraX camera, and the
 * upload to a BackendServer on the fixed port 8088. Each test starts with a fresh temp directory
 * for the server and resets static state left by earlier tests. Afterwards the server is stopped
 * and any bound camera is released. write puts JPEGs with a chosen EXIF orientation into whatever
 * Uri the app handed out. uploaded waits until exactly one file sits in the server's uploads
 * directory and its URL has reached the page.
 */
package com.example.rczyclientapp;

import static android.app.Activity.*;
import static android.provider.MediaStore.*;
import static com.example.rczyclientapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.location.LocationManager;
import android.net.Uri;
import android.view.*;
import android.widget.*;
import androidx.camera.core.ImageCapture;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.exifinterface.media.ExifInterface;
import com.amap.api.location.*;
import com.example.rczyclientapp.main.*;
import com.luck.picture.lib.*;
import com.luck.picture.lib.entity.LocalMedia;
import com.rczy.shipper.R;
import com.yalantis.ucrop.*;
import java.io.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import unnamed.*;

/** Photos: selectImage, choice dialog, camera/gallery/crop results, watermark, in-app camera, upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    final Context app = RuntimeEnvironment.getApplication();
    com.sun.net.httpserver.HttpServer server;
    File data;
    /**
     * Set by the CameraX test so that stop() also releases the camera.
     */
    boolean cameraX;

    @Before
    public void start() throws Exception { // statics a new process would not keep: FileProvider's roots, PictureSelector's 800 ms guard
        // An empty map drops FileProvider roots cached from another test's context.
        setStatic(androidx.core.content.FileProvider.class, "sCache", new HashMap<>());
        // Halving MIN_VALUE keeps the current time minus this value from overflowing, so the gap
        // always counts as long enough and the tap is not ignored.
        setStatic(com.luck.picture.lib.tools.DoubleUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        data = Files.createTempDirectory("backend").toFile();
        // Retries every 100 ms and rethrows after about 300 tries, roughly 30 s.
        for (int i = 0; server == null; i++) try {
            server = backend.BackendServer.start(8088, data);
        } catch (java.net.BindException e) { // another build's test may hold the port for a moment
            if (i > 300) throw e;
            Thread.sleep(100);
        }
    }

    @After
    public void stop() throws Exception {
        server.stop(0);
        if (cameraX) TestSupport.releaseCamera();
    }

    @Test
    public void selectImageAsksPermissionsThenOffersCameraAndGallery() throws Exception {
        // A refused permission leaves the choice dialog uncreated.
        assertNull(selectImage("", RequestCodes.TAKE_PHOTO, false).choiceDialog);
        MainActivity m = selectImage("", RequestCodes.TAKE_PHOTO, true);
        ShadowActivity.IntentForResult camera = choose(m, 0);
        assertEquals(ACTION_IMAGE_CAPTURE + RequestCodes.REQUEST_CAMERA, camera.intent.getAction() + camera.requestCode);
        // Camera output goes to this app's FileProvider Uri, which UriFileUtils maps back to a
        // local file.
        assertEquals("com.rczy.shipper.fileprovider", ((Uri) camera.intent.getParcelableExtra(EXTRA_OUTPUT)).getAuthority());
        assertFalse(m.choiceDialog.isShowing());
        // Reopened by hand, since picking the first item dismissed it.
        m.showChoiceDialog("拍摄");
        ShadowActivity.IntentForResult gallery = choose(m, 1);
        assertEquals(PictureSelectorActivity.class.getName() + RequestCodes.REQUEST_PICK_IMAGE, gallery.intent.getComponent().getClassName() + gallery.requestCode);
        // The gallery is limited to a single picture.
        assertEquals(1, com.luck.picture.lib.config.PictureSelectionConfig.getInstance().maxSelectNum);
    }

    @Test
    public void cameraPhotoIsUploadedSampledUprightAndWithinSize() throws Exception {
        MainActivity m = selectImage("", RequestCodes.TAKE_PHOTO, true);
        Intent camera = choose(m, 0).intent;
        // 3800x3200 stored sideways (EXIF 90°), noisy so that quality 100 is over 2048 KB, red top-left corner
        Random r = new Random(1);
        // Pixels with x below 600 in the first 600 rows are red and the rest are random opaque
        // noise, e.g. index 3800*10+5 is red.
        int[] px = java.util.stream.IntStream.range(0, 3800 * 3200).map(i -> i % 3800 < 600 && i < 3800 * 600 ? Color.RED : r.nextInt() | 0xff000000).toArray();
        Bitmap shot = Bitmap.createBitmap(px, 3800, 3200, Bitmap.Config.ARGB_8888);
        // EXIF rotate-90 marks the stored 3800x3200 image as sideways.
        write(camera.getParcelableExtra(EXTRA_OUTPUT), shot, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(m).receiveResult(camera, RESULT_OK, null);

        File up = uploaded(m);
        Bitmap b = BitmapFactory.decodeFile(up.getPath());
        // 3800x3200 halves to 1900x1600, and the 90 degree turn swaps that to 1600x1900.
        assertEquals("1600x1900", b.getWidth() + "x" + b.getHeight()); // sampled by 2, then upright
        assertTrue(up.length() <= 2048 * 1024);
        // The clockwise turn moves the red 300x300 top-left block to the top right, which covers x
        // 1300 to 1599 and y 0 to 299.
        int p = b.getPixel(1550, 50);
        assertTrue(Color.red(p) > 200 && Color.green(p) < 60 && Color.blue(p) < 60);
    }

    @Test
    public void galleryPhotoWithIsEditIsCroppedSquareThenUploaded() throws Exception {
        // isEdit sends the picked picture through a square uCrop before upload.
        MainActivity m = selectImage(",\"isEdit\":true", RequestCodes.TAKE_PHOTO, true);
        Intent gallery = choose(m, 1).intent;
        Uri picked = Uri.fromFile(new File(app.getCacheDir(), "picked.jpg"));
        write(picked, Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888), 0);
        LocalMedia media = new LocalMedia();
        media.setRealPath(picked.getPath());
        // The gallery result carries the picked file's real path, as PictureSelector returns it.
        shadowOf(m).receiveResult(gallery, RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(List.of(media))));

        Intent crop = shadowOf(m).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(picked, crop.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        // Aspect ratio x over y must be 1, a square crop.
        assertEquals(1f, crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0) / crop.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0), 0);
        assertNull(m.loadingDialog); // no upload before the crop
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        write(cropped, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), 0);
        shadowOf(m).receiveResult(crop, RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        // The uploaded image is the 400 px cropped one, not the 600x400 original.
        assertEquals(400, BitmapFactory.decodeFile(uploaded(m).getPath()).getHeight());
    }

    @Test
    public void addTagPhotoGetsLocationThenAddressAndTimeWatermark() throws Exception {
        AMapLocationClient.updatePrivacyShow(app, true, true); // as the splash's consent does
        AMapLocationClient.updatePrivacyAgree(app, true);
        // GPS is enabled so the location request goes ahead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        MainActivity m = selectImage(",\"isAddTag\":true", RequestCodes.LOCATION, true);
        AMapLocation l = new AMapLocation("gps");
        // A failed fix hides loading; the test then calls startLocation to ask again.
        l.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION);
        m.mLocationListener.onLocationChanged(l);
        assertFalse(m.loadingDialog.isShowing());
        m.startLocation(); // asked again
        assertTrue(m.loadingDialog.isShowing());
        l = new AMapLocation("gps");
        l.setProvince("浙江省");
        l.setCity("杭州市");
        l.setStreet("文三路");
        m.mLocationListener.onLocationChanged(l); // the AMap client reports
        m.mLocationClient.onDestroy();
        // Granting the camera permission now offers the choice, with the address already in the
        // watermark config.
        answer(m, RequestCodes.TAKE_PHOTO, true);
        assertFalse(m.loadingDialog.isShowing());
        assertEquals("浙江省杭州市文三路", m.config.waterMarkInfo.getAddress());
        Intent camera = choose(m, 0).intent;
        Bitmap gray = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.DKGRAY);
        write(camera.getParcelableExtra(EXTRA_OUTPUT), gray, 0);
        shadowOf(m).receiveResult(camera, RESULT_OK, null);

        Bitmap b = BitmapFactory.decodeFile(uploaded(m).getPath());
        int[] white = new int[2]; // near-white pixels: top 600 rows, bottom 200
        // A pixel counts as near-white when every channel has its top two bits set, so each is at
        // least 192; y/600 picks the bucket.
        for (int y = 0; y < 800; y++) for (int x = 0; x < 1000; x++) if ((b.getPixel(x, y) & 0xc0c0c0) == 0xc0c0c0) white[y / 600]++;
        // The text sits only in the bottom 200 rows of the 800-row photo.
        assertTrue(white[0] == 0 && white[1] > 200);
        l.setProvince("上海市"); // a municipality is named once
        l.setCity("上海市");
        // createConfig reads the same location object again, so a province equal to the city gives
        // one name plus the street.
        assertEquals("上海市文三路", m.createConfig().waterMarkInfo.getAddress());
    }

    @Test
    public void inAppCameraSavesUprightPreviewConfirmsThenPhotoIsUploaded() throws Exception {
        cameraX = true;
        // Gives Robolectric a camera so CameraX can bind.
        TestSupport.giveCamera();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        m.startCameraActivity();
        ShadowActivity.IntentForResult open = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(RequestCodes.REQUEST_CAMERA, open.requestCode);
        CameraActivity c = Robolectric.buildActivity(CameraActivity.class, open.intent).setup().get();
        assertEquals("拍照", ((TextView) c.mTitleBar.getChildAt(1)).getText().toString());
        answer(c, RequestCodes.REQUEST_CAMERA, true);
        // imageCapture is set once the use case has been bound after the permission grant.
        assertTrue(ProcessCameraProvider.getInstance(app).get().isBound(waitFor(() -> c.imageCapture)));
        c.findViewById(R.id.btn_take_photo).performClick();
        assertTrue(c.loadingDialog.isShowing());
        // Robolectric's camera gives CameraX no frame: the saved file goes to takePhoto's callback as CameraX would hand it
        Uri raw = Uri.fromFile(new File(app.getCacheDir(), "raw.jpg"));
        write(raw, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888), ExifInterface.ORIENTATION_ROTATE_90);
        Class<?> k = null;
        // Searches CameraActivity's numbered anonymous classes, $1 upwards, and stops at the first
        // one that implements OnImageSavedCallback.
        for (int i = 1; k == null || !ImageCapture.OnImageSavedCallback.class.isAssignableFrom(k); i++) k = Class.forName(CameraActivity.class.getName() + "$" + i);
        // Its only constructor takes the enclosing CameraActivity, which newInstance passes.
        java.lang.reflect.Constructor<?> init = k.getDeclaredConstructors()[0];
        init.setAccessible(true);
        ((ImageCapture.OnImageSavedCallback) init.newInstance(c)).onImageSaved(new ImageCapture.OutputFileResults(raw));
        Intent preview = shadowOf(c).getNextStartedActivity();
        if (preview.getComponent() == null) preview = shadowOf(c).getNextStartedActivity(); // past the permission request
        assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(c.savedUri, preview.getParcelableExtra(CameraPreviewActivity.extraFilePath));
        // A 640x480 shot marked rotate-90 comes out 480 wide, so the saved file is upright.
        assertEquals(480, BitmapFactory.decodeFile(c.savedUri.getPath()).getWidth());
        assertFalse(c.loadingDialog.isShowing());

        Activity retry = Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get();
        retry.findViewById(R.id.tv_retry).performClick();
        // Retry closes only the preview, which leaves the camera open for another shot.
        assertTrue(retry.isFinishing() && !c.isFinishing());
        Robolectric.buildActivity(CameraPreviewActivity.class, preview).setup().get().findViewById(R.id.tv_confirm).performClick();
        assertTrue(c.isFinishing());
        assertEquals(RESULT_OK, shadowOf(c).getResultCode());
        assertEquals(c.savedUri, shadowOf(c).getResultIntent().getParcelableExtra(EXTRA_OUTPUT));
        // Routes the result through the in-app camera branch.
        m.config.useSystemCamera = false;
        shadowOf(m).receiveResult(open.intent, RESULT_OK, shadowOf(c).getResultIntent());
        // A height of 640 shows that the upright 480x640 file was uploaded.
        assertEquals(640, BitmapFactory.decodeFile(uploaded(m).getPath()).getHeight());
    }

    @Test
    public void cancelledResultsUploadNothingAndAnUnreadablePhotoHidesLoading() throws Exception {
        MainActivity m = selectImage("", RequestCodes.TAKE_PHOTO, true);
        Intent camera = choose(m, 0).intent;
        // Cancelled camera, gallery and crop results never create a loading dialog.
        shadowOf(m).receiveResult(camera, RESULT_CANCELED, null);
        m.onActivityResult(RequestCodes.REQUEST_PICK_IMAGE, RESULT_CANCELED, null);
        m.onActivityResult(UCrop.REQUEST_CROP, RESULT_CANCELED, null);
        assertNull(m.loadingDialog);
        m.onActivityResult(RequestCodes.REQUEST_CAMERA, RESULT_OK, null); // but the file stayed empty
        assertTrue(m.loadingDialog.isShowing());
        waitFor(() -> !m.loadingDialog.isShowing());
        // No uploads directory means nothing reached the server.
        assertFalse(new File(data, "uploads").exists());
    }

    /**
     * Sends selectImage with the extra JSON fields given in more, then answers the permission
     * request that has code asked.
     */
    MainActivity selectImage(String more, int asked, boolean grant) throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.sendFromPage(m.webView, "getDataFormVue", "{\"type\":\"selectImage\"" + more + "}");
        answer(m, asked, grant);
        return m;
    }

    static ShadowActivity.IntentForResult choose(MainActivity m, int item) {
        // Waits until the dialog shows both rows, camera first and gallery second.
        ViewGroup list = waitFor(() -> m.choiceDialog.isShowing() && m.choiceDialog.recyclerView.getChildCount() == 2 ? m.choiceDialog.recyclerView : null);
        TextView t = (TextView) ((ViewGroup) list.getChildAt(item)).getChildAt(0);
        assertEquals(item == 0 ? "拍摄" : "从手机相册选择", t.getText().toString());
        t.performClick();
        return shadowOf(m).getNextStartedActivityForResult();
    }

    /** Writes a JPEG as a camera app or uCrop does. */
    void write(Uri uri, Bitmap b, int orientation) throws Exception {
        // Written to a temp file first because ExifInterface edits a file path, then copied
        // through the content resolver to the target Uri.
        File tmp = File.createTempFile("shot", ".jpg");
        try (OutputStream o = new FileOutputStream(tmp)) { b.compress(Bitmap.CompressFormat.JPEG, 90, o); }
        ExifInterface exif = new ExifInterface(tmp.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
        exif.saveAttributes();
        try (OutputStream o = app.getContentResolver().openOutputStream(uri)) { Files.copy(tmp.toPath(), o); }
    }

    /** The one uploaded file, once its URL has reached the page. */
    File uploaded(MainActivity m) throws Exception {
        File up = waitFor(() -> {
            File[] f = new File(data, "uploads").listFiles();
            // Returns null while waiting, so waitFor keeps polling until one file exists and
            // loading is hidden.
            return f != null && f.length == 1 && !m.loadingDialog.isShowing() ? f[0] : null;
        });
        // The page must have received the server's URL for that same file.
        assertEquals("imageURL http://localhost:8088/files/" + up.getName(), lastCall(m.webView));
        return up;
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds private statics of that exact class only, not of its supertypes.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
