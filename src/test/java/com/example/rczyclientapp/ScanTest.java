package com.example.rczyclientapp;

import static android.Manifest.permission.*;
import static android.hardware.camera2.CameraCharacteristics.*;
import static com.example.rczyclientapp.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.hardware.camera2.*;
import android.widget.TextView;
import androidx.camera.lifecycle.ProcessCameraProvider;
import com.example.rczyclientapp.main.ScanActivity;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.*;
import com.luck.picture.lib.*;
import com.luck.picture.lib.entity.LocalMedia;
import com.rczy.shipper.R;
import java.io.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import unnamed.*;

/** QR scan (issue 6): opening ScanActivity from scanCode, a decoded frame, decoding an album image. */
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
        guard.setLong(null, Long.MIN_VALUE / 2);
    }

    /** The device's back camera (also for PhotoTest), so that CameraX binds. */
    static void giveCamera() {
        CameraCharacteristics cc = ShadowCameraCharacteristics.newCameraCharacteristics();
        StreamConfigurationMapBuilder sizes = StreamConfigurationMapBuilder.newBuilder();
        for (int f : new int[]{0x21, 0x22, 0x23}) sizes.addOutputSize(f, new android.util.Size(1280, 960)).addOutputSize(f, new android.util.Size(320, 240));
        shadowOf(cc).set(SCALER_STREAM_CONFIGURATION_MAP, sizes.build());
        shadowOf(cc).set(LENS_FACING, LENS_FACING_BACK);
        shadowOf(cc).set(INFO_SUPPORTED_HARDWARE_LEVEL, INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED);
        shadowOf(cc).set(REQUEST_AVAILABLE_CAPABILITIES, new int[]{0});
        shadowOf(cc).set(SENSOR_ORIENTATION, 90);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", cc);
    }

    @After
    public void stop() throws Exception {
        releaseCamera();
    }

    /** CameraX is a process singleton: shut down so that the next test's camera is found. */
    static void releaseCamera() throws Exception {
        com.google.common.util.concurrent.ListenableFuture<ProcessCameraProvider> f = ProcessCameraProvider.getInstance(RuntimeEnvironment.getApplication());
        waitFor(f::isDone);
        waitFor(f.get().shutdownAsync()::isDone);
    }

    @Test
    public void scanCodeWithTokenOpensQrOnlyFramedCameraScan() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.sendFromPage(m.webView, "getDataFormVue", "{\"type\":\"scanCode\"}");
        assertNull("no token: nothing", shadowOf(m).getLastRequestedPermission());
        ScanActivity s = open(m);
        assertEquals(app.getString(R.string.scan_can_title), ((TextView) s.mTitleBar.getChildAt(1)).getText().toString());
        assertEquals("相册", ((TextView) s.mTitleBar.getChildAt(2)).getText().toString());
        assertTrue(s.cameraScan instanceof DefaultCameraScan);
        assertSame(s.previewView, field(s.cameraScan, "mPreviewView"));
        waitFor(() -> s.cameraScan.getCamera());
        DecodeConfig config = (DecodeConfig) field(field(s.cameraScan, "mAnalyzer"), "mDecodeConfig");
        assertEquals(DecodeFormatManager.QR_CODE_HINTS, config.getHints());
        assertFalse(config.isFullAreaScan());
        assertEquals(0.8f, config.getAreaRectRatio(), 0);
    }

    @Test
    public void decodedFrameFinishesWithTextWhichMainSendsAsGetScanCode() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        ScanActivity s = open(m);
        waitFor(() -> s.cameraScan.getCamera());
        s.onScanResultCallback(new Result("https://example.com/qr?id=7", null, null, BarcodeFormat.QR_CODE));
        assertEquals(false, field(s.cameraScan, "isAnalyze"));
        Intent result = finished(s);
        shadowOf(m).receiveResult(s.getIntent(), RequestCodes.SCAN_RESULT, result);
        org.json.JSONObject call = TestSupport.lastCallToPage(m.webView);
        assertEquals("getScanCode|https://example.com/qr?id=7", call.getString("handlerName") + "|" + call.getString("data"));
    }

    @Test
    public void albumImageIsDecodedWithZxing() throws Exception {
        ScanActivity s = Robolectric.buildActivity(ScanActivity.class).setup().get();
        s.mTitleBar.getChildAt(2).performClick();
        assertNull("no permission: no gallery", shadowOf(s).getNextStartedActivityForResult());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);
        s.mTitleBar.getChildAt(2).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), gallery.intent.getComponent().getClassName());
        assertEquals(RequestCodes.PHOTO_REQUEST, gallery.requestCode);

        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xffffffff);
        shadowOf(s).receiveResult(gallery.intent, Activity.RESULT_OK, picked(blank));
        assertEquals("该图片无法识别二维码", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        BitMatrix qr = new QRCodeWriter().encode("运单 HZ-2024-0001", BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 300; x++) code.setPixel(x, y, qr.get(x, y) ? 0xff000000 : 0xffffffff);
        shadowOf(s).receiveResult(gallery.intent, Activity.RESULT_OK, picked(code));
        assertEquals("运单 HZ-2024-0001", finished(s).getStringExtra(ScanActivity.RESULT_KEY));
    }

    /** With a stored token, scanCode asks for the permissions, then starts ScanActivity for SCAN_CODE; built here. */
    static ScanActivity open(MainActivity m) throws Exception {
        UserStore.saveToken("token-1");
        TestSupport.sendFromPage(m.webView, "getDataFormVue", "{\"type\":\"scanCode\"}");
        ShadowActivity.PermissionsRequest r = shadowOf(m).getLastRequestedPermission();
        assertEquals(RequestCodes.SCAN_CODE, r.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        m.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
        ShadowActivity.IntentForResult scan = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(RequestCodes.SCAN_CODE, scan.requestCode);
        return Robolectric.buildActivity(ScanActivity.class, scan.intent).setup().get();
    }

    static Intent finished(ScanActivity s) {
        assertTrue(s.isFinishing());
        assertEquals(RequestCodes.SCAN_RESULT, shadowOf(s).getResultCode());
        return shadowOf(s).getResultIntent();
    }

    /** The gallery's result for one picked image, saved as a PNG. */
    Intent picked(Bitmap b) throws IOException {
        File f = File.createTempFile("picked", ".png", app.getCacheDir());
        try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        LocalMedia media = new LocalMedia();
        media.setRealPath(f.getPath());
        return PictureSelector.putIntentResult(new ArrayList<>(List.of(media)));
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
    }
}
