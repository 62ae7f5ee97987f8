/*
 * Helpers for Robolectric tests that write solid-colour PNG files and start the editor activity,
 * either empty or with a picture loaded. openEditor grants storage permission, sets up
 * MainActivity and runs the main looper for 200 ms. openEditorWith then taps New, taps the
 * dialog's Gallery item and answers the resulting pick request with a file Uri. The remaining
 * helpers advance the looper, render a view to a bitmap and sort pixels into grey or red.
 */
package com.ixrovan.colorsplasheffect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixrovan.colorsplasheffect.shape.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

// Test pictures, and the editor opened from the launcher's Start with a picture picked through New -> Gallery.
final class Pictures {
    /**
     * Passes isRed: 220 > 180 and 30 < 80 for both green and blue.
     */
    static final int RED = Color.rgb(220, 30, 30);

    static File write(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The file needs a parent directory, because getParentFile returns null for a bare name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so every pixel decodes back to
            // exactly the erased colour.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static MainActivity openEditor() {
        // Granted before setup, so the permission is already held while the activity is created.
        grantStorage();
        MainActivity editor = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(200);
        return editor;
    }

    static MainActivity openEditorWith(File picture) {
        MainActivity editor = openEditor();
        editor.findViewById(R.id.newBtn).performClick();
        // The New click shows a dialog, and the latest dialog is the one whose Gallery item is
        // tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_item).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // Answers the pick request that the Gallery tap started, returning the picture's file Uri
        // as the result data, as a gallery app would.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle(200);
        return editor;
    }

    // the user's answer to the editor's storage permission dialog
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, including delayed posts
        // such as the image load after a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static boolean isGrey(int pixel) {
        // Requires full opacity, so a transparent pixel is never grey even when its channels
        // match.
        return Color.alpha(pixel) == 255 && Color.red(pixel) == Color.green(pixel) && Color.green(pixel) == Color.blue(pixel);
    }

    static boolean isRed(int pixel) {
        return Color.red(pixel) > 180 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }
}
