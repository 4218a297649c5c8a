/*
 * Runs the app's launcher, SplashActivity, with the test backend. It waits past its delay and
 * builds whatever activity the splash started. It then measures, lays out and draws that
 * activity's decor view into a 1080×1920 bitmap and writes it as target/start-screen.png. NATIVE
 * graphics mode makes the drawing produce real pixels.
 */
package com.evleria.humaypay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (see README): the stand-in backend plus the app's launcher, SplashActivity,
 * under Robolectric as the host. It follows the launcher to its first screen and saves what that
 * screen shows as target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends StubTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in backend at " + backend.url());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Five seconds of main-looper time lets the splash's delayed start fire before the next
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is taken from the intent itself, so the screen that gets drawn is whichever
        // one the launcher chose.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = screen.getWindow().getDecorView();
        // Exact measure specs and a layout call give the view tree the size of the bitmap before
        // it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // mkdirs creates the target folder when it does not exist, so the stream can open the
        // file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: " + screen.getClass().getSimpleName() + ", saved as " + png);
    }
}
