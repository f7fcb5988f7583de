/*
 * A Robolectric run that boots the app from its launch intent and walks the chain of activities it
 * opens. For each activity it builds and resumes the activity, then drives the main looper until
 * that activity starts another one or 10 seconds pass. It prints the name and visible text of each
 * activity, and renders the last one into a PNG under the target directory. The server URL is
 * stored in preferences before launch so the app talks to an externally started server.
 */
package com.braveto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.braveto.w22.utils.PrefUtils;

/**
 * Starts the app as its launcher would, under Robolectric, against a server started apart (README "Starting the app"):
 * follows the activities each one starts, prints each one's name and text, saves a screenshot of the last one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server.url system property overrides the default local address.
        PrefUtils.setString(app, "server_url", System.getProperty("server.url", "http://127.0.0.1:8089/"));
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (next != null) {
            // setup() takes the activity through create, start and resume with the intent that
            // started it.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = null;
            // Each round advances the looper's clock by 100 ms and then really sleeps 50 ms, so
            // background threads get time to finish. The loop ends at the first started activity
            // or after 10 s of wall time.
            for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The activity is printed after its wait, so the text shown is what it displays at
            // that point.
            System.out.println("== " + activity.getClass().getName());
            printText(activity.getWindow().getDecorView());
        }
        View decor = activity.getWindow().getDecorView();
        // NATIVE graphics mode makes this draw real pixels; the bitmap takes the decor view's
        // measured size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the file is named after the activity
        // class.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printText(View v) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty text falls back to the hint, so empty input fields still print their
            // prompt.
            CharSequence text = tv.getText().length() > 0 ? tv.getText() : tv.getHint();
            if (text != null && text.length() > 0) {
                System.out.println("   " + text);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printText(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
