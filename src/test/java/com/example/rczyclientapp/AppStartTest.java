/*
 * Walks the first launch end to end. The launcher intent must resolve to SplashActivity; agreeing
 * to its privacy dialog leads to GuidePageActivity, and the start button on the guide's third page
 * leads to MainActivity. save draws each screen into a PNG under target/screens, with a showing
 * dialog painted centred over the activity.
 */
package com.example.rczyclientapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.example.rczyclientapp.main.GuidePageActivity;
import com.example.rczyclientapp.main.SplashActivity;
import com.rczy.shipper.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.PreferenceHelper;
import unnamed.RequestCodes;

/** Starts the app from the manifest's launcher activity, as the README's start command does, saving each screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstStartAsksConsentThenMovesOnToGuideAndMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest, so the launcher entry itself is checked.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // On a first run with no saved consent, the splash opens the privacy dialog during setup.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        save("1-splash", splash, privacy);

        privacy.findViewById(R.id.agree_tv).performClick();
        // Agreeing stores the consent flag, which ApiJobsTest sets directly to get past this
        // dialog.
        assertTrue(PreferenceHelper.getInstance().getBoolean(RequestCodes.PRIVACY_AGREED));
        Intent next = TestSupport.waitForStart(splash);
        assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup().get();
        save("2-guide", guide, null);
        // Page index 2 is the third guide page, which holds the start button.
        guide.pageViews.get(2).findViewById(R.id.start_btn).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        save("3-main", Robolectric.buildActivity(MainActivity.class, main).setup().get(), null);
    }

    static void save(String name, Activity activity, Dialog dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is clamped to at least 1, because createBitmap rejects a zero width or height,
        // as a decor view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog, e.g. a 1080x1920 root and an 800x400 dialog shift the canvas by
            // (140, 760).
            canvas.translate((root.getWidth() - d.getWidth()) / 2f, (root.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        // A relative path, so files land under the working directory of the test run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
