/*
 * Checks the sections in order from 1 to SECTIONS_COUNT, the same numbers MainActivity gives its
 * fragments, and captures the screen only after every section has rows.
 */
package ru.cylavio.kirillbereza.tskg;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): launches the app's launcher screen against the site stand-in, prints
 * what its sections list and saves a screenshot to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends SiteTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Site stand-in at " + site.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int number = 1; number <= MainActivity.SECTIONS_COUNT; number++) {
            final int section = number;
            waitFor(() -> MainActivityTest.section(activity, section).getChildCount() > 0);
            System.out.println("Section " + section + ": " + texts(MainActivityTest.section(activity, section)));
        }
        waitFor(() -> true);

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode is what makes this draw produce real pixels; the bitmap takes the
        // decor view's laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist, and try-with-resources
        // closes the stream. PNG is lossless, so the quality value of 100 has no effect.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
