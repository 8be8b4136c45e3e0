/*
 * Launches MainActivity visible at a fixed 411 × 891 dp screen, using native graphics so that
 * drawing yields real pixels. It waits for the backend, then lets the app run for start.seconds
 * seconds. Next, it prints the visible texts of the window and of any dialog still showing.
 * Finally, it draws the window and the centred dialog into one ARGB bitmap and saves it as a PNG
 * under the build.dir property, or target by default.
 */
package com.drarodor.outfit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of the start command (README): Robolectric launches OutfitApplication and
 * MainActivity as the launcher would, then this prints the texts on the first screen and writes
 * a PNG of it to target/start-screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.awaitBackend();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Long.getLong reads the system property with a default of 5, so by default until is now
        // plus 5000 ms.
        long until = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        // The condition only turns true after until. The 60000 ms limit must exceed the chosen run
        // time, or the wait ends on its timeout instead.
        AppTestSupport.waitFor("start", () -> System.currentTimeMillis() > until, 60000);

        View screen = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("== MainActivity ==");
        AppTestSupport.visibleTexts(screen).forEach(System.out::println);
        // The latest dialog is null when none was ever shown, and it may already be dismissed, for
        // example after consent.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog ==");
            AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()).forEach(System.out::println);
        }

        // The bitmap takes the decor view's laid-out size, which exists because visible() attached
        // the window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen. For example, a 1080 px wide screen and a 900 px
            // wide dialog give an x offset of 90.
            canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
