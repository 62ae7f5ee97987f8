/*
 * Static helpers for the editor screens. They load asset fonts, prepare a temp image file and save
 * JPEGs under the public DCIM folder, share a path or URI through the system chooser, and query
 * network state and screen width. Every method takes what it needs as arguments and keeps no
 * state.
 */
package com.ixrovan.colorsplasheffect.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixrovan.colorsplasheffect.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class AppUtils
{

    public static Typeface loadFont(Context context, String fontName)
    {
        // The name is looked up under the assets fonts folder, so "a.ttf" loads
        // assets/fonts/a.ttf.
        return Typeface.createFromAsset(
                context.getAssets(),
                String.format(Locale.US, "fonts/%s", fontName));
    }

    public static File getTempImageFile()
    {
        File tempDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "ColorSplash/.temp"
        );
        if (!tempDir.exists())
        {
            tempDir.mkdirs();
        }
        File f = new File(tempDir, "temp.jpg");
        try{
            // Any earlier temp image is deleted, so each call hands back a new empty file at the
            // same path; an IOException is only printed and the File is still returned.
            if (f.exists())
            {
                f.delete();

            }
            f.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;

    }

    /**
     * value is the JPEG quality given to compress, 0 to 100; the method returns the saved file's
     * absolute path, or null if writing fails.
     */
    public static String saveBitmap( int value ,Bitmap bp) {

        File myDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Color Splash Effect Photo Editor"
        );

        if (!myDir.exists())
            myDir.mkdirs();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 5;

        // The file is named after the current time in milliseconds, so two saves in the same
        // millisecond target the same file.
        String filename = myDir.getAbsolutePath()
                + File.separator + ""
                + System.currentTimeMillis() + ".jpg";

        File dest = new File(filename);
        try {
            dest.createNewFile();
            // Try-with-resources closes the stream even when compress or flush throws.
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(dest))) {
                bp.compress(Bitmap.CompressFormat.JPEG, value, out);

                out.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed before null is returned.
            dest.delete();
            return null;
        }
        return filename;
    }

    public static void shareContent(Context context, String path, Uri uri)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.app_name));
        // With a URI the image is attached as a stream and any MIME type is allowed; without one
        // only the path text is shared.
        if (uri != null){
            share.setType("*/*");
            share.putExtra(Intent.EXTRA_STREAM, uri);
        }else{
            share.setType("text/plain");
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_TEXT, path);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_using)));
    }

    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true whenever the system reports an active network, whatever its connection
        // state.
        return activeNetworkInfo != null;
    }

    public static int getScreenWidth(Context context)
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The width comes from the default display's metrics through WindowManager.
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

}
