/*
 * Checks the app's first run under Robolectric: SplashActivity, built with the package's launch
 * intent, must start MainActivity from its start button. That editor, built from the started
 * intent, must hold the shape bar and the picture view as the first children of their containers.
 */
package com.ixrovan.colorsplasheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.ixrovan.colorsplasheffect.shape.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartOpensEditorWithShapeBarAndPicture() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixrovan.colorsplasheffect");
        Activity launcher = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();

        // Robolectric records started activities instead of running them, so the next started
        // intent is read back and built by hand.
        launcher.findViewById(R.id.btnStart).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        MainActivity editor = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        ViewGroup effects = editor.findViewById(R.id.frame_effects);
        assertTrue(effects.getChildAt(0) instanceof EffectBarView);
        assertTrue(((ViewGroup) editor.findViewById(R.id.ly_content)).getChildAt(0) instanceof PhotoInPhotoEffectView);
    }
}
