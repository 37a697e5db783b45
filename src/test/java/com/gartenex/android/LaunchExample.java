package com.gartenex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import com.gartenex.android.core.ui.activity.LaunchActivity;
import com.gartenex.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program (README): the backend replacement, then the app in Robolectric, which plays
 * the host's part only. It gives the device an Android id, launches LaunchActivity, runs the main looper until it routes, starts
 * the activity it routed to, prints its name and saves its window to target/<name>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(TestSupport.BACKEND_PORT);
        try {
            // A device has an Android id; Robolectric's has none until the host gives one.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5ee1a7e2b0c4d3f1");
            final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            TestSupport.idleUntil(() -> launch.isFinishing());
            Intent next = shadowOf(launch).getNextStartedActivity();
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(nextClass, next).setup().get();
            long settled = System.currentTimeMillis() + 3000;
            TestSupport.idleUntil(() -> System.currentTimeMillis() > settled);

            System.out.println("Started " + nextClass.getSimpleName());
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/" + nextClass.getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getPath());
        } finally {
            server.stop();
        }
    }
}
