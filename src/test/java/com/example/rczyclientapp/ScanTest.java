/*
 * Checks the QR scan path from end to end under Robolectric with native graphics. A page message
 * asks for a scan, MainActivity requests permissions and starts ScanActivity, a generated camera
 * frame is pushed straight into the CameraX analyzer, and the decoded text returns to the page
 * through the bridge. A second test drives the album button and the gallery result, then decodes a
 * picked bitmap with ZXing. Each test adds a fresh back camera first and shuts CameraX down
 * afterwards, because the camera provider outlives a single test.
 */
package com.example.rczyclientapp;

import static android.Manifest.permission.*;
import static com.example.rczyclientapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.widget.TextView;
import androidx.camera.core.*;
import androidx.camera.lifecycle.LifecycleCamera;
import com.example.rczyclientapp.main.ScanActivity;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.*;
import com.luck.picture.lib.entity.LocalMedia;
import com.rczy.shipper.R;
import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import unnamed.*;

/** QR scan: opening ScanActivity from scanCode, a code in a camera frame, decoding an album image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        giveCamera();
        // PictureSelector's 800 ms re-open guard is a static that a new process would not keep
        java.lang.reflect.Field guard = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        guard.setAccessible(true);
        // Half of Long.MIN_VALUE lies far in the past, yet a millisecond clock minus it still fits
        // in a long, where Long.MIN_VALUE itself would wrap around.
        guard.setLong(null, Long.MIN_VALUE / 2);
    }

    @After
    public void stop() throws Exception {
        releaseCamera();
    }

    @Test
    public void qrCodeInACameraFrameReachesThePageAsGetScanCode() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.sendFromPage(m.webView, "getDataFormVue", "{\"type\":\"scanCode\"}");
        // Without a stored token, the scanCode message requests no permission; open below stores
        // one.
        assertNull("no token: nothing", shadowOf(m).getLastRequestedPermission());
        ScanActivity s = open(m);
        assertEquals(app.getString(R.string.scan_can_title), ((TextView) s.mTitleBar.getChildAt(1)).getText().toString());
        assertEquals("相册", ((TextView) s.mTitleBar.getChildAt(2)).getText().toString());
        // Camera binding finishes on background threads, so waitFor polls the looper until the
        // scanner reports a bound camera.
        LifecycleCamera camera = (LifecycleCamera) waitFor(() -> s.cameraScan.getCamera());
        UseCase analysis = camera.getUseCases().stream().filter(u -> u instanceof ImageAnalysis).findFirst().get();
        // the analyzer that zxing-lite gave CameraX, which hands it each frame
        java.lang.reflect.Field f = ImageAnalysis.class.getDeclaredField("mSubscribedAnalyzer");
        f.setAccessible(true);
        ((ImageAnalysis.Analyzer) f.get(analysis)).analyze(frame(qr("https://example.com/qr?id=7")));
        waitFor(s::isFinishing);
        // Robolectric does not route results between activities, so the scan result is handed to
        // MainActivity by hand, and MainActivity passes it to the page as getScanCode.
        shadowOf(m).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        assertEquals("getScanCode https://example.com/qr?id=7", TestSupport.lastCall(m.webView));
    }

    /** A QR code of the text, in the middle of a white 400 x 400 square: true where black. */
    static BitMatrix qr(String text) throws WriterException {
        // MARGIN 12 asks for a wide quiet zone, and the encoder scales the code up to fill the 400
        // x 400 output.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 12));
    }

    /** A camera frame of the picture as CameraX gives it to an analyzer: YUV, its first plane the brightness. */
    static ImageProxy frame(BitMatrix picture) {
        byte[] y = new byte[400 * 400];
        // The luminance plane is row-major: index i is pixel (i % 400, i / 400), so i = 401 is (1,
        // 1). Black gives 0 and white gives 255.
        for (int i = 0; i < y.length; i++) y[i] = (byte) (picture.get(i % 400, i / 400) ? 0 : 255);
        // Every call on the plane returns a new buffer over the same bytes, so each read starts at
        // position 0.
        Object plane = Proxy.newProxyInstance(ScanTest.class.getClassLoader(), new Class[]{ImageProxy.PlaneProxy.class}, (p, m, a) -> ByteBuffer.wrap(y));
        return (ImageProxy) Proxy.newProxyInstance(ScanTest.class.getClassLoader(), new Class[]{ImageProxy.class}, (p, m, a) -> switch (m.getName()) {
            case "getFormat" -> ImageFormat.YUV_420_888;
            case "getWidth", "getHeight" -> 400;
            case "getPlanes" -> new ImageProxy.PlaneProxy[]{(ImageProxy.PlaneProxy) plane};
            default -> null;
        });
    }

    @Test
    public void albumImageIsDecodedWithZxing() throws Exception {
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // Child 2 of the title bar is the album button; with no storage permission granted, its
        // click starts no gallery.
        s.mTitleBar.getChildAt(2).performClick();
        assertNull("no permission: no gallery", shadowOf(s).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        s.mTitleBar.getChildAt(2).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(RequestCodes.PHOTO_REQUEST, gallery.requestCode);

        // An all-white picture holds no code, so the activity shows a toast and stays open for
        // another try.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        shadowOf(s).receiveResult(gallery.intent, Activity.RESULT_OK, picked(blank));
        assertEquals("该图片无法识别二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        BitMatrix qr = qr("运单 HZ-2024-0001");
        Bitmap code = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The gallery path reads a PNG file, so the QR matrix is first painted pixel by pixel into
        // a bitmap.
        for (int y = 0; y < 400; y++) for (int x = 0; x < 400; x++) code.setPixel(x, y, qr.get(x, y) ? 0xff000000 : 0xffffffff);
        shadowOf(s).receiveResult(gallery.intent, Activity.RESULT_OK, picked(code));
        assertEquals("运单 HZ-2024-0001", finished(s).getStringExtra(ScanActivity.RESULT_KEY));
    }

    /** With a stored token, scanCode asks for the permissions, then starts ScanActivity for SCAN_CODE; built here. */
    static ScanActivity open(MainActivity m) throws Exception {
        // The stored token lets scanCode go on to the permission request, which answer then grants
        // for SCAN_CODE.
        UserStore.saveToken("token-1");
        TestSupport.sendFromPage(m.webView, "getDataFormVue", "{\"type\":\"scanCode\"}");
        answer(m, RequestCodes.SCAN_CODE, true);
        ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(RequestCodes.SCAN_CODE, scan.requestCode);
        // Robolectric only records the started intent, so ScanActivity is built from it here.
        return Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
    }

    static Intent finished(ScanActivity s) {
        assertTrue(s.isFinishing());
        // A decoded result is signalled with SCAN_RESULT as the result code rather than RESULT_OK.
        assertEquals(RequestCodes.SCAN_RESULT, shadowOf(s).getResultCode());
        return shadowOf(s).getResultIntent();
    }

    /** The gallery's result for one picked image, saved as a PNG. */
    Intent picked(Bitmap b) throws IOException {
        File f = File.createTempFile("picked", ".png", app.getCacheDir());
        // PNG is lossless and ignores the quality argument, so the decoder sees exactly the
        // bitmap's pixels.
        try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        LocalMedia media = new LocalMedia();
        media.setRealPath(f.getPath());
        // The gallery's result intent carries a list with one LocalMedia whose real path points at
        // the temp file.
        return PictureSelector.putIntentResult(new ArrayList<>(List.of(media)));
    }
}
