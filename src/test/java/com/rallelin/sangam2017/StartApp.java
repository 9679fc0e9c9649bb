/*
 * Boots the app the way a user would see it. The launcher intent comes from the package manager
 * and its activity is built; if that activity started another and finished itself, the second one
 * is built instead. The resulting screen is printed as text by walking the view tree, and on
 * x86-64 it is also laid out at 480 by 800 pixels and drawn to a PNG. The server is stopped in a
 * finally block, so a failed run does not leave it running.
 */
package com.rallelin.sangam2017;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.conferenceapi.ConferenceApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.model.InitializationError;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): the API stand-in with stubs/data.json, then the manifest's launcher activity,
 * following the activity it hands over to; prints the texts on the screen and writes target/screen.png.
 * Robolectric's native graphics, which draw the picture, ship for x86-64 Linux only: elsewhere only the texts show.
 */
@RunWith(StartApp.Runner.class)
public class StartApp {
    /**
     * The JVM reports x86-64 as "amd64"; any other architecture, arm64 included, turns the picture
     * off.
     */
    private static final boolean PICTURE = "amd64".equals(System.getProperty("os.arch"));

    public static class Runner extends RobolectricTestRunner {
        static {
            // Set in the runner's static initializer, so the property is already in place when
            // Robolectric builds the test environment through this runner.
            System.setProperty("robolectric.graphicsMode", PICTURE ? "NATIVE" : "LEGACY");
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }
    }

    @Test
    public void start() throws Exception {
        ConferenceApiServer server = ConferenceApiServer.start(new File("stubs/data.json"));
        try {
            Context context = org.robolectric.RuntimeEnvironment.getApplication();
            // The intent for the manifest's launcher entry; its component names the activity class
            // that is loaded by name next.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only one hand-over is followed, and only when the first activity finished itself; an
            // activity that started another but stays open is the one shown.
            if (next != null && activity.isFinishing()) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            // Lets work the screen started in the background deliver before its texts are read.
            TestSupport.idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            if (!PICTURE) return;
            // Measures and lays out the decor view at exactly the bitmap's 480 by 800 size, so
            // drawing fills the whole picture.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText prints its hint in brackets instead; a missing hint prints as
            // "[null]".
            if (text.length() == 0 && view instanceof EditText) text = "[" + ((EditText) view).getHint() + "]";
            if (text.length() > 0) System.out.println("  " + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
