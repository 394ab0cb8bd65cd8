/*
 * A Robolectric test run as a launcher. It starts the manifest's launcher activity, takes the
 * first intent that activity starts, and sets it up as HybridActivity. It then prints the title,
 * the loaded URL and the page params, and draws the window into a PNG.
 */
package org.syvarel.hybridx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * README's start command: plays the device's launcher. It starts the manifest's launcher
 * activity, follows the intent it starts, prints what the screen shows and writes a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher activity, and the next line then throws
        // NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity. setup()
        // runs its lifecycle, so any startActivity call it makes is recorded.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Returns the first recorded intent and removes it from the queue; it is null if the
        // launcher started nothing.
        Intent next = shadowOf(app).getNextStartedActivity();
        // The intent's target is not checked; it is always built as HybridActivity.
        HybridActivity screen = Robolectric.buildActivity(HybridActivity.class, next).setup().get();

        System.out.println("activity: " + screen.getClass().getName());
        System.out.println("title:    " + screen.getSupportActionBar().getTitle());
        System.out.println("url:      " + shadowOf(screen.webView).getLastLoadedUrl());
        System.out.println("params:   " + screen.getPageParams());

        View decor = screen.getWindow().getDecorView();
        // The decor has a size only after setup. A width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode makes this draw real pixels rather than an empty bitmap.
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory. If the target folder is missing,
        // FileOutputStream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen:   target/start-screen.png");
    }
}
