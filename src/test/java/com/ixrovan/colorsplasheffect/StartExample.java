/*
 * Launches SplashActivity with the package's launch intent and saves its drawn window. It then
 * taps Start, builds the editor from the intent the splash started, and saves that screen too.
 * PNGs are written to a target directory relative to the working directory.
 */
package com.ixrovan.colorsplasheffect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// The start example of the README: launches the app as the launcher does, taps Start and saves both screens.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void launchAndStart() throws IOException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        save(launcher, "screen-launcher.png");

        launcher.findViewById(R.id.btnStart).performClick();
        // Granted before the editor is built, so its permission check passes during setup.
        Pictures.grantStorage();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // Uses the exact intent the splash started, so its extras reach the editor.
        Activity editor = Robolectric.buildActivity(com.ixrovan.colorsplasheffect.shape.MainActivity.class, started)
                .setup().get();
        // Runs main-looper tasks due within one second, so delayed setup work appears before
        // drawing.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        save(editor, "screen-editor.png");
    }

    private static void save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the decor view was never laid out and has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name);
    }
}
