/*
 * MainActivity is the photo editing screen. It loads a bundled default image or a gallery or
 * camera photo, shrinks it and fixes its EXIF rotation, saves a JPEG copy in a temp folder and
 * shows it in a PhotoInPhotoEffectView sized to fit a square area. The effect bar switches between
 * a shape splash mode and a colour splash mode, which draws on a grayscale copy in a
 * CreSplashView. Bottom tabs show the effects, filter, border scale and text shape panels. Filters
 * tint the image with a RenderScript kernel, and saving draws main_layout into a bitmap, writes it
 * and opens ShareActivity.
 */
package com.ixrovan.colorsplasheffect.shape;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixrovan.colorsplasheffect.CreSplashView;
import com.ixrovan.colorsplasheffect.EffectAdapter;
import com.ixrovan.colorsplasheffect.EffectBarView;
import com.ixrovan.colorsplasheffect.PhotoInPhotoEffectView;
import com.ixrovan.colorsplasheffect.R;
import com.ixrovan.colorsplasheffect.ShareActivity;
import com.ixrovan.colorsplasheffect.Utils;
import com.ixrovan.colorsplasheffect.util.BitmapUtils;
import com.ixrovan.colorsplasheffect.util.AdCounter;
import com.ixrovan.colorsplasheffect.util.RenderScriptHolder;
import com.ixrovan.colorsplasheffect.util.AppUtils;
import com.ixrovan.colorsplasheffect.util.AppState;
import com.ixrovan.colorsplasheffect.util.FeatureCheck;
import com.ixrovan.colorsplasheffect.util.ScriptRunner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.lucasr.twowayview.TwoWayView;

/**
 * The activity listens for its own iv_white and iv_black clicks and for effect bar callbacks
 * (clickSplash, clickOriFunc). Most other controls get small inner listener classes that hold a
 * reference back to this activity.
 */
public class MainActivity extends Activity implements OnClickListener, EffectBarView.OnSplashBarChangeListener {
    /**
     * Reset to zero in onCreate.
     */
    public static int countAd;
    /**
     * The image being edited, kept in a static field. It is replaced by applyNewImage,
     * setFilterBitmap, replaceBackupBitmap (which recycles the old one first) and the activity
     * result handler, and it is recycled in onDestroy.
     */
    public static Bitmap bgDefault;
    /**
     * Set to true by runnableAd every 30 seconds. It is cleared when an interstitial is shown, so
     * clickSplash shows at most one ad per period.
     */
    public static boolean flagAd;
    /**
     * Set to the bundled default drawable in onCreate and again when filter position 0 is chosen.
     */
    public static Bitmap bgBackup;
    /**
     * Holds the last bitmap rendered by SaveImageCallback from main_layout.
     */
    public static Bitmap screenshot;
    Bitmap tempBitmap = null;
    /**
     * The desaturated copy of the original used in colour splash mode. Replace it only through
     * setGrayBitmap so the previous one gets recycled.
     */
    Bitmap grayBitmap = null;
    ProgressDialog progressDialog;
    RelativeLayout main_layout;
    private LinearLayout relative_text;
    TextAdapter numericAdapter;
    ShapeAdapter charAdapter;
    TwoWayView charListView;
    EffectAdapter effectAdapter;
    boolean pendingFlag = false;
    private FrameLayout ly_content;
    private FrameLayout frame_effects;
    private ImageView changer;
    private View newBtn, saveBtn;
    private View ly_Filter;
    private View ly_bottom_effect;
    private CreSplashView colorSplashView;
    public PhotoInPhotoEffectView photoInPhotoEffectView;
    public static View ly_border;
    public static View ly_text;
    private View rl_changeBorder;
    private View rl_filters;
    private ImageView iv_white, iv_black;
    RecyclerView rvFilter;
    ImageView tempImgSelect;
    boolean flagFirst = true;
    /**
     * Index of the filter applied last. Zero means the default image is shown, and choosing the
     * same index again inverts the splash instead of tinting again.
     */
    int curFilterPos = 0;
    private DiscreteSeekBar seekBar_Border;
    private String[] listItem;
    boolean flagShowAd = false;
    Handler handlerAd;
    ProgressBar progressBar;

    /**
     * Picks a decode sample size so the image is roughly 1024 pixels or less on a side. It starts
     * from the smaller of the rounded height and width ratios, then raises it until the pixel
     * count is at most twice the requested area. For 4000x3000 at 1024x1024 the ratios are
     * round(2.93)=3 and round(3.91)=4, so it starts at 3. Since 12,000,000/9 ≈ 1,333,333 is not
     * above 2,097,152, it returns 3. BitmapFactory rounds sample sizes that are not a power of two
     * down to one.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that fits inside both bounds keeps a sample size of 1 and is decoded at full
        // size.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
            // This compares the decoded pixel count against twice the target area, so the result
            // may still be somewhat larger than 1024x1024.
            while ((float) (width * height) / (inSampleSize * inSampleSize) > reqWidth * reqHeight * 2) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * Decodes a content URI in two passes: a bounds-only pass to choose inSampleSize, then the
     * real decode. After that it rotates the result to match the EXIF orientation. It returns null
     * if the stream cannot be opened or read.
     */
    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        Bitmap result = null;
        // read only the bounds first to pick a sample size
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With this flag set, decodeStream only fills outWidth and outHeight and returns no
        // bitmap.
        bounds.inJustDecodeBounds = true;
        try {

            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            int rqsW = 1024;
            int rqsH = 1024;
            bounds.inSampleSize = calculateInSampleSize(bounds, rqsW, rqsH);
            // This must be switched back before the second decode, or that decode would again
            // produce only bounds.
            bounds.inJustDecodeBounds = false;

            // load bitmap and rotate correctly by EXIF orientation
            in = context.getContentResolver().openInputStream(uri);
            result = BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // rotate according EXIF tag
            result = rotateBitmapByExif(context, result, uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the EXIF orientation from the same URI and rotates by 90, 180 or 270 degrees through
     * BitmapUtils. Any other orientation, including mirrored ones, returns the bitmap unchanged,
     * and so does an IOException while reading the tags.
     */
    private static Bitmap rotateBitmapByExif(Context context, Bitmap bitmap, Uri uri) {
        Bitmap resultBitmap = bitmap;
        try {

            ExifInterface ei;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                ei = new ExifInterface(in);
            else {
                // before API 24 ExifInterface reads only files, and a content uri's path is none: read a copy
                File copy = new File(context.getCacheDir(), "exif.jpg");
                OutputStream out = new FileOutputStream(copy);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                out.close();
                ei = new ExifInterface(copy.getPath());
            }
            in.close();

            // A missing orientation tag reads as ORIENTATION_NORMAL and so falls through to the
            // default branch.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    resultBitmap = BitmapUtils.rotateBitmap(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    resultBitmap = BitmapUtils.rotateBitmap(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    resultBitmap = BitmapUtils.rotateBitmap(bitmap, 270);
                    break;

                default:
                    return bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }

    /**
     * Created by showEffectBar and dropped by clearEffectBar. clickSplash and clickOriFunc call it
     * without a null check, so they rely on a bar existing when they are invoked.
     */
    private EffectBarView effectBar = null;

    /**
     * Odd values mean the numeric list is on lvItems and even values mean the character list.
     * TextClickListener resets it to 0.
     */
    private int changerToggleCount = 0;

    // 2561: splash shape mode, 2562: original colour splash mode
    private int currentMode = 2561;

    /**
     * In colour splash mode, each repeat click passes this to setReverse before
     * reverseCurPathMode. The first repeat passes false, and every later repeat passes true.
     */
    private boolean reversed = false;

    /**
     * areaWidth and areaHeight are both set to the screen width in onCreate, so images are fitted
     * into a square. computeFrameSize writes the frame size and scaleImage, the factor from bitmap
     * pixels to frame pixels.
     */
    private float areaWidth = 0;
    private float areaHeight = 0;
    private float frameWidth = 0;
    private float frameHeight = 0;
    private float scaleImage = 0f;

    /**
     * The order matters here. The frame size is worked out from the new bitmap, and the bitmap is
     * written to the temp file before setupSplashView runs, because setupSplashView reads the
     * image back from that file rather than from bgDefault.
     */
    private void applyNewImage(Bitmap newBitmap) {
        bgDefault = newBitmap;

        computeFrameSize();

        saveBitmapToTmp("xsplash_ori_img", bgDefault);

        // pick a random splash shape
        int selectedFrame = randomSplashIndex();

        setupSplashView(selectedFrame);

        // reset button bar
        if (effectBar != null) {
            effectBar.resetButtonBarWithSelect(selectedFrame);
        }
    }

    Uri uri;

    RenderScriptHolder renderScriptHolder;

    /**
     * Shows a filtered image without touching the temp file. The stored original is unchanged, so
     * the next setupSplashView shows the unfiltered picture again.
     */
    private void setFilterBitmap(Bitmap newBitmap) {
        bgDefault = newBitmap;

        setBitmap();
    }

    /**
     * Skips null and already recycled bitmaps, so it can be called more than once on the same
     * reference.
     */
    private void recycleBitmap(Bitmap bm) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    /**
     * Looks up the views and wires the tab, button and colour listeners, then fills the filter
     * list. The main layout starts black, the effects tab starts highlighted and the text panel
     * starts invisible.
     */
    private void initViews() {
        changer = findViewById(R.id.changer);
        rvFilter = findViewById(R.id.rvFilter);
        rvFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frame_effects = findViewById(R.id.frame_effects);

        progressBar = this.findViewById(R.id.progressBar);

        ly_content = findViewById(R.id.ly_content);
        main_layout = findViewById(R.id.main_layout);
        main_layout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        relative_text = findViewById(R.id.relative_text);
        relative_text.setVisibility(View.INVISIBLE);

        newBtn = findViewById(R.id.newBtn);
        saveBtn = findViewById(R.id.saveBtn);
        ly_bottom_effect = findViewById(R.id.ly_bottom_effect);
        ly_Filter = findViewById(R.id.ly_Filter);

        ly_bottom_effect.setBackgroundColor(getResources().getColor(R.color.background_color));
        ly_Filter.setBackgroundColor(getResources().getColor(R.color.colorBlack));
        iv_white = findViewById(R.id.iv_white);
        iv_black = findViewById(R.id.iv_black);

        rl_changeBorder = findViewById(R.id.rl_changeBorder);
        rl_filters = findViewById(R.id.rl_filters);
        ly_border = findViewById(R.id.ly_border);
        ly_text = findViewById(R.id.ly_text);

        iv_white.setOnClickListener(this);
        iv_black.setOnClickListener(this);

        changer.setOnClickListener(new ChangerClickListener(this));

        ly_border.setOnClickListener(new BorderClickListener(this));

        ly_text.setOnClickListener(new TextClickListener(this));

        newBtn.setOnClickListener(new NewClickListener(this));

        saveBtn.setOnClickListener(new SaveClickListener(this));

        ly_bottom_effect.setOnClickListener(new BottomEffectClickListener(this));

        ly_Filter.setOnClickListener(new filterClick(this));

        loadEffect();

    }

    /**
     * AdCounter is given the key and the value 2. The actual save happens in
     * SaveImageCallback.execute.
     */
    private void saveImage() {
        AdCounter.incrementAndRun("SAVED_IMAGE_CLICKED", 2, new SaveImageCallback(this));
    }

    /**
     * The chosen image comes back in onActivityResult as the result intent's data URI.
     */
    private void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 4398: gallery pick request
        startActivityForResult(intent, 4398);
    }

    /**
     * Creates the photo view only when none exists. It is added centred and filling ly_content,
     * and setupSplashView later sets its size to the computed frame.
     */
    private void addPhotoInPhotoView() {
        if (photoInPhotoEffectView == null) {
            photoInPhotoEffectView = new PhotoInPhotoEffectView(this);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photoInPhotoEffectView
                    .getLayoutParams();

            if (params == null) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }

            params.gravity = Gravity.CENTER;

            photoInPhotoEffectView.setLayoutParams(params);

            ly_content.addView(photoInPhotoEffectView);
        }
    }

    /**
     * Always makes a new CreSplashView, so callers clear ly_content first. The view is a
     * screen-width square, uses brush style 4, and the text tab stops taking clicks while it is
     * shown.
     */
    private void addColorSplashView() {
        colorSplashView = new CreSplashView(this);
        //disable ly_text
        ly_text.setClickable(false);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) colorSplashView.getLayoutParams();

        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        params.gravity = Gravity.CENTER;
        colorSplashView.setLayoutParams(params);

        ly_content.addView(colorSplashView);

        colorSplashView.getLayoutParams().width = getScreenWidth();
        colorSplashView.getLayoutParams().height = getScreenWidth();

        // set default brush mode
        colorSplashView.setPaintBrushStyle(4);
    }

    /**
     * Returns a shape index from 1 to 11. For Math.random() = 0.4273 the value is 42.73, which
     * truncates to 42; 42 % 11 = 9, and adding 1 gives 10.
     */
    public int randomSplashIndex() {
        float index = (float) (Math.random() * 100);
        int randomFrame = (int) index % 11;
        randomFrame += 1;
        return randomFrame;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 10dp gives 27.5 +
     * 0.5 = 28.
     */
    public int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Decodes a file in the temp folder. It returns null if the file is missing or cannot be
     * decoded, and each call gives the caller a new bitmap.
     */
    public Bitmap loadSavedBitmap(String fileName) {
        String path = getTmpDirPath() + "/" + fileName;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100, replacing any file with the same name. It
     * returns the path, or null on any exception, which includes a null bitmap failing the
     * synchronized block.
     */
    public String saveBitmapToTmp(String fileName, Bitmap bmp) {
        String path = null;
        try {
            synchronized (bmp) {
                path = getTmpDirPath() + "/" + fileName;
                OutputStream outputStream = new FileOutputStream(path);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            path = null;
        }

        return path;
    }

    /**
     * resId selects the splash shape. The bitmap is reloaded from the saved original and sized
     * with scaleImage, so computeFrameSize must have run for the current image. It also hides the
     * progress bar, but only when the photo view exists.
     */
    public void setupSplashView(int resId) {
        if (photoInPhotoEffectView != null) {
            photoInPhotoEffectView.setImageBitmap(loadOriginalBitmap(), scaleImage);
            photoInPhotoEffectView.loadSplashShape(resId);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (frameWidth), (int) (frameHeight));

            params.gravity = Gravity.CENTER;

            photoInPhotoEffectView.setLayoutParams(params);

            dismissDialog();
        }
    }

    /**
     * Shows bgDefault as the filtered image in the photo view and redraws it. Nothing happens when
     * no photo view exists.
     */
    public void setBitmap() {
        if (photoInPhotoEffectView != null) {
            photoInPhotoEffectView.setImageBitmapFilter(bgDefault, scaleImage);
            photoInPhotoEffectView.invalidate();
        }
    }

    public void setGrayBitmap(Bitmap gray) {
        recycleBitmap(grayBitmap);

        grayBitmap = gray;
    }


    /**
     * Rebuilds the effect bar and the photo view and picks a random shape, then marks that shape
     * in the bar. With force false it returns early in either splash mode. The mode is set back to
     * shape splash at the end.
     */
    public void resetSplash(boolean force) {
        if (!force && (currentMode == 2561 || currentMode == 2562)) {
            return;
        }

        showEffectBar();

        clearPhotoViews();

        addPhotoInPhotoView();

        int selectedFrame = randomSplashIndex();

        setupSplashView(selectedFrame);

        // reset button bar
        if (effectBar != null) {
            effectBar.resetButtonBarWithSelect(selectedFrame);
        }

        currentMode = 2561;
    }

    /**
     * Effect bar callback for a shape. When coming from colour splash mode it removes the colour
     * view, reloads the saved original into bgDefault (recycling the current one) and builds a new
     * photo view. After that the shape is loaded, and an ad is shown first if the timer has set
     * flagAd.
     */
    @Override
    public void clickSplash(int resId) {
        if (currentMode != 2561) {
            currentMode = 2561;

            // Clear
            clearPhotoViews();

            replaceBackupBitmap(loadOriginalBitmap());

            addPhotoInPhotoView();

            setupSplashView(resId);
        }

        if (photoInPhotoEffectView != null) {

            if (MainActivity.flagAd) {
                MainActivity.flagAd = false;
                Utils.showInterstitialGoogleAd(MainActivity.this);
            }

            photoInPhotoEffectView.loadSplashShape(resId);
        }

        effectBar.changeOriBg(true);
    }

    /**
     * Effect bar callback for colour splash. The first click removes the photo view, makes a
     * grayscale copy of the saved original, reloads the colour original into bgDefault and shows
     * both in a new CreSplashView. Further clicks while in this mode reverse the current path mode
     * instead.
     */
    @Override
    public void clickOriFunc() {
        if (currentMode != 2562) {
            currentMode = 2562;

            // Clear
            clearPhotoViews();

            setGrayBitmap(makeGrayscale());

            replaceBackupBitmap(loadOriginalBitmap());

            // Create color splash view
            addColorSplashView();

            colorSplashView.setImageBitmap(grayBitmap, bgDefault);

        } else {
            colorSplashView.setReverse(reversed);
            colorSplashView.reverseCurPathMode();
            reversed = true;
        }

        effectBar.changeOriBg(false);
    }

    /**
     * Recycles the current bgDefault before replacing it, so any other holder of the old bitmap
     * must not draw it afterwards.
     */
    public void replaceBackupBitmap(Bitmap newBitmap) {
        recycleBitmap(bgDefault);

        bgDefault = newBitmap;
    }

    /**
     * AdCounter is given the key and the value 2. The callback opens showPickDialog.
     */
    public void onAddPicClicked() {

        AdCounter.incrementAndRun("PREF_ON_ADD_PIC_CLICKS", 2, new AdCounter.AdCallback() {
            @Override
            public void execute() {
                MainActivity.this.showPickDialog();
            }
        });

    }

    /**
     * The output URI is kept in the uri field because the camera branch of onActivityResult
     * decodes from it rather than from the result intent. The authority has to match a
     * FileProvider declared for the app. If no camera app resolves, nothing is launched and the
     * user gets no message.
     */
    public void takePhoto() {

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        uri = FileProvider.getUriForFile(getApplicationContext(),
                "com.ixrovan.colorsplasheffect.provider",
                AppUtils.getTempImageFile());
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (takePictureIntent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
            // 4399: camera capture request
            startActivityForResult(takePictureIntent, 4399);
        }
    }

    public void disableTextClick() {
        ly_text.setClickable(false);
    }

    /**
     * Clearing first means frame_effects holds at most one effect bar. Each call makes a fresh
     * bar, so the bar's selection starts over.
     */
    public void showEffectBar() {
        clearEffectBar();

        effectBar = new EffectBarView(this);
        effectBar.setOnSplashBarChangeListener(this);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) effectBar.getLayoutParams();

        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        params.gravity = Gravity.CENTER;

        if (frame_effects.indexOfChild(effectBar) < 0) {
            frame_effects.addView(effectBar, params);
        }
    }

    /**
     * Removes every child of ly_content, including any CreSplashView. It also destroys the photo
     * view and sets the field to null, so addPhotoInPhotoView will build a new one.
     */
    public void clearPhotoViews() {
        ly_content.removeAllViews();

        if (photoInPhotoEffectView != null) {
            photoInPhotoEffectView.setImageBitmap(null, 0);
            photoInPhotoEffectView.destroy();

            photoInPhotoEffectView = null;
        }
    }

    /**
     * Empties frame_effects and the bar itself, then sets the field to null so showEffectBar
     * builds a new one.
     */
    public void clearEffectBar() {
        frame_effects.removeAllViews();
        if (effectBar != null) {
            effectBar.removeAllViews();
            effectBar = null;
        }
    }

    /**
     * Fits bgDefault into the area while keeping its aspect ratio. In a 1080x1080 area a 1333x1000
     * landscape bitmap (ratio 1.33 > 1) gets a 1080x810 frame with scale 1080/1333 ≈ 0.81. A
     * portrait bitmap instead uses the display height minus 300: on a 1920-pixel display a
     * 1000x1333 bitmap gets a 1215x1620 frame with scale ≈ 1.22. The fields stay unchanged if
     * bgDefault is null or recycled.
     */
    public void computeFrameSize() {

        float areaRatio = areaWidth / areaHeight;

        if (bgDefault != null && !bgDefault.isRecycled()) {
            float bitmapRatio = (float) bgDefault.getWidth() / (float) bgDefault.getHeight();

            if (areaRatio < bitmapRatio) {
                frameWidth = (int) areaWidth;
                frameHeight = (int) (areaWidth / bitmapRatio);
                scaleImage = areaWidth / bgDefault.getWidth();
            } else {
                frameWidth = (int) (areaHeight * bitmapRatio);
                frameHeight = (int) areaHeight;
                scaleImage = areaHeight / bgDefault.getHeight();

                if (bgDefault.getWidth() == bgDefault.getHeight()) {
                    if (areaHeight < bitmapRatio) {
                        frameWidth = (int) areaWidth;
                        frameHeight = (int) (areaWidth / bitmapRatio);
                        scaleImage = areaWidth / bgDefault.getWidth();
                    } else {
                        frameWidth = (int) (areaHeight * bitmapRatio);
                        frameHeight = (int) areaHeight;
                        scaleImage = areaHeight / bgDefault.getHeight();
                    }

                } else if (bgDefault.getWidth() < bgDefault.getHeight()) {
                    TypedArray styledAttributes = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                    styledAttributes.recycle();

                    // This local variable shadows the field, so the square fit area stays the same
                    // for later calls.
                    float areaHeight = Utils.getDisplayheightPixels(this) - 50 - 75 - 75 - 100;

                    frameWidth = (int) (areaHeight * bitmapRatio);
                    frameHeight = (int) areaHeight;
                    scaleImage = areaHeight / bgDefault.getHeight();
                }
            }
        }
    }


    /**
     * Width of the current display in pixels. It also sets the size of the square fit area and of
     * the colour splash view.
     */
    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads back the copy that applyNewImage saved. It returns null if that save failed or has not
     * happened yet.
     */
    public Bitmap loadOriginalBitmap() {
        return loadSavedBitmap("xsplash_ori_img");
    }

    public void enableTextClick() {
        ly_text.setClickable(true);
    }


    /**
     * Creates the hidden folder on external storage if it is missing, which needs the storage
     * permission that ReloadRunnable checks. getAbsolutePath drops the trailing slash, so callers
     * add "/" before the file name.
     */
    public String getTmpDirPath() {
        String dirPath = Environment
                .getExternalStorageDirectory().getPath()
                + "/.tmpb/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdir();
        }

        return dir.getAbsolutePath();
    }

    /**
     * Draws the saved original through a colour matrix with saturation 0 onto a new bitmap of the
     * same size and config. It returns null when the original cannot be loaded.
     */
    public Bitmap makeGrayscale() {
        Bitmap original = loadOriginalBitmap();

        if (original != null && !original.isRecycled()) {
            Bitmap bmpMonochrome = Bitmap.createBitmap(original.getWidth(), original.getHeight(),
                    original.getConfig());
            Canvas canvas = new Canvas(bmpMonochrome);
            Paint paint = new Paint();
            ColorMatrix ma = new ColorMatrix();
            ma.setSaturation(0.0f);
            paint.setColorFilter(new ColorMatrixColorFilter(ma));
            canvas.drawBitmap(original, 0, 0, paint);

            return bmpMonochrome;
        }

        return null;
    }

    /**
     * A cancelled result returns at once. A gallery pick needs RESULT_OK, while the camera branch
     * runs on any other result code. Each branch shows an ad, restarts the 30-second timer so the
     * next flagAd comes a full period later, decodes the new image into bgDefault and passes it to
     * applyNewImage.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Testing", "in onActivityResult");
        if (resultCode == RESULT_CANCELED)
            return;
        if (requestCode == 4398 && resultCode == RESULT_OK) {
            Log.e("ShowAd", "show");
            flagAd = false;
            Utils.showInterstitialGoogleAd(MainActivity.this);

            if (handlerAd != null && runnableAd != null) {
                handlerAd.removeCallbacks(runnableAd);
            }
            handlerAd.postDelayed(runnableAd, 30000);

            uri = data.getData();
            bgDefault = loadBitmapFromUri(this, uri);
            applyNewImage(bgDefault);
        }
        if (requestCode == 4399) {
            Log.e("ShowAd", "show");
            flagAd = false;
            Utils.showInterstitialGoogleAd(MainActivity.this);

            if (handlerAd != null && runnableAd != null) {
                handlerAd.removeCallbacks(runnableAd);
            }
            handlerAd.postDelayed(runnableAd, 30000);
            // This reads the URI saved by takePhoto, because the camera result is written to that
            // URI.
            bgDefault = loadBitmapFromUri(this, uri);
            applyNewImage(bgDefault);
        }
    }

    /**
     * Only iv_black and iv_white register this activity as their listener. The colour set here is
     * drawn into the saved image, because saving renders main_layout.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_black:
                main_layout.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                break;
            case R.id.iv_white:
                main_layout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                break;
        }

    }

    /**
     * Sets flagAd and reposts itself every 30 seconds. It stops only when onDestroy removes it,
     * and onActivityResult restarts it.
     */
    Runnable runnableAd = new Runnable() {

        @Override
        public void run() {
            Log.e("handler", "complete");
            flagAd = true;
            handlerAd.postDelayed(runnableAd, 30000);
        }
    };

    /**
     * Sets up the ad timer, the default image, the RenderScript holder and the square fit area
     * before inflating views, because initViews and resetSplash use them. applyNewImage is delayed
     * by 100 ms through ReloadRunnable so the storage check and temp file write happen after
     * creation. The progress bar shown at the end stays visible until that load reaches
     * setupSplashView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        countAd = 0;
        flagAd = false;
        handlerAd = new Handler();
        handlerAd.postDelayed(runnableAd, 30000);

        bgDefault = BitmapFactory.decodeResource(getResources(), R.drawable.bg_default);
        bgBackup = bgDefault;

        renderScriptHolder = new RenderScriptHolder(getApplicationContext());

        AppState.mainActivity = this;

        // Using the screen width for both sides makes the fit area square.
        areaWidth = getScreenWidth();
        areaHeight = getScreenWidth();

        initViews();

        addPhotoInPhotoView();

        resetSplash(true);
        Handler mhandler = new Handler();
        mhandler.postDelayed(new ReloadRunnable(this), 100);

        numericAdapter = new TextAdapter(getBaseContext());
        charAdapter = new ShapeAdapter(getApplicationContext());

        seekBar_Border = findViewById(R.id.seekBar_Border);
        seekBar_Border.setMax(100);
        seekBar_Border.setProgress(0);
        seekBar_Border.setOnProgressChangeListener(new ScaleSeekListener(this));
        showProgress();
    }

    /**
     * Stops the ad timer, tears down the bar and the photo views, then recycles the bitmaps.
     * bgDefault is static, so it is recycled for any other reader as well.
     */
    @Override
    protected void onDestroy() {
        if (handlerAd != null && runnableAd != null) {
            handlerAd.removeCallbacks(runnableAd);
        }
        clearEffectBar();

        clearPhotoViews();

        recycleBitmap(tempBitmap);
        recycleBitmap(bgDefault);
        recycleBitmap(grayBitmap);

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    // true when storage may be written; otherwise asks for it and onRequestPermissionsResult runs the action
    private boolean hasStoragePermission(int requestCode) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        return false;
    }

    /**
     * A denied request does nothing. A granted save runs saveImage directly, without the progress
     * dialog and 2-second delay that SaveClickListener adds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // 4397: save, 4396: add picture, 5123: reload image
        if (requestCode == 4397 &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveImage();
        } else if (requestCode == 4396 &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onAddPicClicked();
        } else if (requestCode == 5123 &&
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            applyNewImage(bgDefault);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A dialog offering camera, gallery or cancel. It can only be closed with its buttons, and its
     * width is 90% of the screen, computed in integers: 1080 / 100 * 90 = 900.
     */
    public class AddPhotoDialog extends Dialog {
        Context context;

        public AddPhotoDialog(Context c) {
            super(c);
            context = c;
        }

        @Override
        public void show() {
            // requestWindowFeature has to run before the content view is set, which is why the
            // window is set up here before setContentView and super.show.
            getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater li = LayoutInflater.from(context);

            View dialogView = li.inflate(R.layout.add_photo, null);
            int screenWidth = AppUtils.getScreenWidth(MainActivity.this);
            getWindow().setLayout(screenWidth / 100 * 90,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            setCanceledOnTouchOutside(false);
            setCancelable(false);
            super.setContentView(dialogView);

            Button bt_cancel = dialogView.findViewById(R.id.cancel);
            LinearLayout bt_camera = findViewById(R.id.camera_item);
            LinearLayout bt_gallery = findViewById(R.id.gallery_item);

            bt_gallery.setOnClickListener(new GalleryClickListener(this));

            bt_camera.setOnClickListener(new CameraClickListener(this));

            bt_cancel.setOnClickListener(new CancelClickListener(this));

            super.show();
        }

        class GalleryClickListener implements android.view.View.OnClickListener {
            final AddPhotoDialog dialog;

            GalleryClickListener(final AddPhotoDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // If FeatureCheck.isSupported returns false, the dialog just closes without
                // opening the gallery.
                if (FeatureCheck.isSupported(dialog.context)) {
                    pickFromGallery();
                }
                dialog.dismiss();
            }
        }

        class CameraClickListener implements android.view.View.OnClickListener {
            final AddPhotoDialog dialog;

            CameraClickListener(final AddPhotoDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // The camera is gated by the same FeatureCheck test as the gallery.
                if (FeatureCheck.isSupported(dialog.context)) {
                    takePhoto();
                }
                dialog.dismiss();
            }
        }

        class CancelClickListener implements android.view.View.OnClickListener {
            final AddPhotoDialog dialog;

            CancelClickListener(final AddPhotoDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        }
    }

    /**
     * Shows the progress bar. setupSplashView hides it again through dismissDialog.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Hides the progress bar. setupSplashView and a failed updateFilter both call this.
     */
    public void dismissDialog() {
        progressBar.setVisibility(View.GONE);


    }

    /**
     * Highlights the filter tab, resets the other three tabs and shows only the filter panel. Text
     * clicks are switched back on only when AppState.textClickEnabled is set.
     */
    class filterClick implements OnClickListener {
        final MainActivity activity;

        filterClick(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            ly_Filter.setBackgroundColor(getResources().getColor(R.color.background_color));
            ly_bottom_effect.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_border.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_text.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            if (AppState.textClickEnabled)
                enableTextClick();

            relative_text.setVisibility(View.GONE);
            rl_changeBorder.setVisibility(View.GONE);
            frame_effects.setVisibility(View.GONE);
            rl_filters.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights the effects tab and shows the effect bar panel. resetSplash(false) leaves the
     * current image and mode as they are while in either splash mode.
     */
    class BottomEffectClickListener implements OnClickListener {
        final MainActivity activity;

        BottomEffectClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            ly_bottom_effect.setBackgroundColor(getResources().getColor(R.color.background_color));
            ly_border.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_text.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_Filter.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            if (AppState.textClickEnabled)
                activity.enableTextClick();

            relative_text.setVisibility(View.GONE);
            rl_changeBorder.setVisibility(View.GONE);
            frame_effects.setVisibility(View.VISIBLE);
            rl_filters.setVisibility(View.GONE);
            resetSplash(false);
        }
    }

    /**
     * Lists the effects asset folder and keeps names containing "thumb_", prefixed with the folder
     * so they are full asset paths; "thumb_a.png" becomes "effects/thumb_a.png". If listing fails,
     * listItem stays null and no adapter is set.
     */
    private void loadEffect() {
        try {
            listItem = this.getAssets().list("effects");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listItem != null) {
            List<String> li = new ArrayList<>();
            for (String item : listItem) {
                if (item.contains("thumb_"))
                    li.add("effects/" + item);
            }
            listItem = li.toArray(new String[li.size()]);

            effectAdapter = new EffectAdapter(listItem, this, rvFilter.getHeight());
            rvFilter.setAdapter(effectAdapter);
        }


    }

    /**
     * Shrinks the content for border space using integer division. Value 0 gives scale 1.0, value
     * 10 gives 10/3 = 3 so 0.97, and value 100 gives 33 so 0.67.
     */
    class ScaleSeekListener implements DiscreteSeekBar.OnProgressChangeListener {
        final MainActivity activity;

        ScaleSeekListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            float i = (100 - value / 3);
            i = i / 100;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

                // Both axes get the same factor, so the image keeps its aspect ratio as it
                // shrinks.
                ly_content.setScaleX(i);
                ly_content.setScaleY(i);

            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

        }
    }

    /**
     * Applies bgDefault as a new image once storage can be written. Without the permission it
     * requests it with code 5123, and onRequestPermissionsResult repeats applyNewImage when it is
     * granted.
     */
    class ReloadRunnable implements Runnable {
        final MainActivity activity;

        ReloadRunnable(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void run() {
            if (activity.hasStoragePermission(5123))
                applyNewImage(bgDefault);

        }
    }

    /**
     * Each click swaps lvItems between the numeric and character adapters. TextClickListener sets
     * the count to 0, so the first click after opening the text tab makes it 1 and shows the
     * numeric list.
     */
    class ChangerClickListener implements OnClickListener {
        final MainActivity activity;

        ChangerClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            changerToggleCount += 1;
            TwoWayView listView = null;
            if (changerToggleCount % 2 == 1) {
                changer.setImageDrawable(getResources().getDrawable(R.drawable.thumb_numeric));
                listView = activity.findViewById(R.id.lvItems);
                listView.setAdapter(numericAdapter);
                listView.setOnItemClickListener(new NumericItemClickListener(this));


            } else {
                changer.setImageDrawable(getResources().getDrawable(R.drawable.thumb_char));
                charListView = activity.findViewById(R.id.lvItems);
                charListView.setAdapter(charAdapter);
                charListView.setOnItemClickListener(new CharItemClickListener(this));

            }
        }

        /**
         * Marks the tapped character and loads shape position + 39, so position 0 loads 39.
         */
        class CharItemClickListener implements AdapterView.OnItemClickListener {
            final ChangerClickListener parent;

            CharItemClickListener(ChangerClickListener changerClickListener) {
                this.parent = changerClickListener;
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                parent.activity.charAdapter.selectedPosition = position;
                parent.activity.charAdapter.notifyDataSetChanged();
                if (parent.activity.photoInPhotoEffectView != null) {
                    parent.activity.photoInPhotoEffectView.loadSplashShape(position + 39);
                }
            }
        }

        /**
         * Marks the tapped numeral and loads shape position + 29, so position 2 loads 31.
         */
        class NumericItemClickListener implements AdapterView.OnItemClickListener {
            final ChangerClickListener parent;

            NumericItemClickListener(ChangerClickListener changerClickListener) {
                this.parent = changerClickListener;
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                parent.activity.numericAdapter.selectedPosition = position;
                parent.activity.numericAdapter.notifyDataSetChanged();
                if (parent.activity.photoInPhotoEffectView != null) {
                    parent.activity.photoInPhotoEffectView.loadSplashShape(position + 29);
                }
            }
        }
    }


    /**
     * Highlights the border tab and shows only the border panel. frame_effects is made INVISIBLE
     * rather than GONE, so it keeps its layout space.
     */
    class BorderClickListener implements OnClickListener {
        final MainActivity activity;

        BorderClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            ly_border.setBackgroundColor(getResources().getColor(R.color.background_color));
            ly_text.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_bottom_effect.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_Filter.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            relative_text.setVisibility(View.GONE);
            frame_effects.setVisibility(View.INVISIBLE);
            rl_filters.setVisibility(View.GONE);
            rl_changeBorder.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Highlights the text tab, shows the changer and the text panel, and puts the character
     * adapter on lvItems. changerToggleCount is set to 0 so the next changer click shows the
     * numeric list.
     */
    class TextClickListener implements OnClickListener {
        final MainActivity activity;

        TextClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {

            ly_text.setBackgroundColor(getResources().getColor(R.color.background_color));
            ly_border.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_bottom_effect.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            ly_Filter.setBackgroundColor(getResources().getColor(R.color.main_layout_colors));
            changer.setVisibility(View.VISIBLE);
            rl_changeBorder.setVisibility(View.GONE);
            rl_filters.setVisibility(View.GONE);
            frame_effects.setVisibility(View.INVISIBLE);
            relative_text.setVisibility(View.VISIBLE);

            changerToggleCount = 0;
            changer.setImageDrawable(getResources().getDrawable(R.drawable.thumb_char));
            charListView = findViewById(R.id.lvItems);
            charListView.setAdapter(charAdapter);
            charListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    charAdapter.selectedPosition = position;
                    charAdapter.notifyDataSetChanged();
                    if (photoInPhotoEffectView != null) {
                        photoInPhotoEffectView.loadSplashShape(position + 39);
                    }
                }
            });

        }

        /**
         * Adds one to changerToggleCount and loads shape position + 29 when a photo view exists.
         */
        class TextItemClickListener implements AdapterView.OnItemClickListener {
            final TextClickListener parent;

            TextItemClickListener(TextClickListener textClickListener) {
                this.parent = textClickListener;
            }

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                parent.activity.changerToggleCount += 1;
                if (parent.activity.photoInPhotoEffectView != null) {
                    parent.activity.photoInPhotoEffectView.loadSplashShape(position + 29);
                }
            }
        }
    }

    /**
     * Without the permission it requests code 4397 and returns. With it, the progress dialog is
     * shown and saveImage runs 2000 ms later on this thread's handler.
     */
    class SaveClickListener implements OnClickListener {
        final MainActivity activity;

        SaveClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            if (!activity.hasStoragePermission(4397))
                return;
            Utils.showProgressDialog(MainActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.saveImage();
                }
            }, 2000);
        }
    }

    /**
     * Opens the add picture flow once storage can be written. Otherwise it requests the permission
     * with code 4396, and the grant result calls onAddPicClicked.
     */
    class NewClickListener implements OnClickListener {
        final MainActivity activity;

        NewClickListener(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void onClick(View v) {
            if (activity.hasStoragePermission(4396))
                activity.onAddPicClicked();
        }

    }

    /**
     * Builds the add_photo dialog with a translucent background. It can be dismissed by touching
     * outside, and the camera and gallery buttons launch their intents and then cancel the dialog.
     */
    private void showPickDialog() {
        final Dialog lay = new Dialog(this, R.style.AppTheme_NoTitle_NoActionBar_NoFullScreen);

        lay.setContentView(R.layout.add_photo);
        lay.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.parseColor("#AA1C1C1C")));
        lay.setTitle("");
        lay.setCancelable(true);
        lay.setCanceledOnTouchOutside(true);
        Button bt_cancel = lay.findViewById(R.id.cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lay.cancel();
            }
        });
        LinearLayout bt_camera = lay.findViewById(R.id.camera_item);
        bt_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
                lay.cancel();
            }
        });
        LinearLayout bt_gallery = lay.findViewById(R.id.gallery_item);

        bt_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickFromGallery();
                lay.cancel();
            }
        });
        lay.show();
    }


    /**
     * Draws main_layout into an ARGB_8888 bitmap of the same size, so the saved image includes the
     * background colour and border scale. AppUtils.saveBitmap is given the value 100 with this
     * bitmap. On success the file is announced to the gallery and media scanner, ShareActivity
     * gets its path as "savedImagePath", and this activity finishes.
     */
    class SaveImageCallback implements AdCounter.AdCallback {
        final MainActivity activity;

        SaveImageCallback(MainActivity mainActivity) {
            this.activity = mainActivity;
        }

        @Override
        public void execute() {
            if (activity.main_layout.getWidth() > 0 && activity.main_layout.getHeight() > 0) {
                screenshot =
                        Bitmap.createBitmap(activity.main_layout.getWidth(), activity.main_layout.getHeight(), Bitmap.Config.ARGB_8888);

                Canvas c = new Canvas(screenshot);
                activity.main_layout.draw(c);
                String savedPath = AppUtils.saveBitmap(100, screenshot);
                // A null path means the write failed, so the progress dialog is hidden and the
                // user is asked to try later.
                if (savedPath == null) {
                    Utils.hideProgressDialog();
                    Toast.makeText(activity, activity.getString(R.string.txt_try_later), Toast.LENGTH_SHORT).show();
                    return;
                }
                final File file = new File(savedPath);

                if (file.exists()) {
                    BitmapUtils.notifyGallery(activity, file.getAbsolutePath());
                }

                System.gc();
                MediaScannerConnection.scanFile(activity,
                        new String[]{file.toString()}, null, null);
                Intent intent = new Intent(activity, ShareActivity.class);
                intent.putExtra("savedImagePath", file.toString());
                startActivity(intent);
                finish();
                Toast.makeText(MainActivity.this, "Creation Saved", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(activity, activity.getString(R.string.txt_try_later), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Runs the script2 kernel from input to an output backed by a new bitmap that is first filled
     * with color. The result is copied back and returned as an immutable ARGB_8888 copy.
     */
    private Bitmap tintBitmap(Bitmap bitmap, int color) {

        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(color);
        RenderScript rs = RenderScript.create(MainActivity.this);
        Allocation input = Allocation
                .createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createFromBitmap(rs, result,
                Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        new ScriptRunner(rs, getResources(), R.raw.script2).runScript(input, output);
        output.copyTo(result);
        return result.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Has three cases: position 0 shows the bundled default image again, the same position as last
     * time inverts the splash, and any other position tints the view's current bitmap with color
     * through script2. For example, choosing 3 twice tints and then inverts, and choosing 0 after
     * that resets the index. Any exception, such as parseColor rejecting color, hides the progress
     * bar.
     */
    public void updateFilter(final int curFilterPos, String color) {
        if (photoInPhotoEffectView == null)
            return;
        Bitmap inputBitmap = photoInPhotoEffectView.mpImageBitmap;
        if (inputBitmap == null) {
            return;
        }
        try {
            if (curFilterPos == 0) {
                this.curFilterPos = 0;

                // Only this case is posted to the UI thread. The tint case runs on the calling
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bgBackup = BitmapFactory.decodeResource(getResources(), R.drawable.bg_default);
                        setFilterBitmap(bgBackup);
                    }
                });


            } else if (curFilterPos == this.curFilterPos) {
                photoInPhotoEffectView.setSplashInverse();
            } else {
                this.curFilterPos = curFilterPos;

                Bitmap resultBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                canvas.drawColor(android.graphics.Color.parseColor(color));
                RenderScript rs = RenderScript.create(MainActivity.this);
                Allocation input = Allocation
                        .createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                                Allocation.USAGE_SCRIPT);
                Allocation output = Allocation.createFromBitmap(rs, resultBitmap,
                        Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
                // The output allocation is backed by a bitmap filled with the chosen colour before
                // the kernel runs.
                new ScriptRunner(rs, getResources(), R.raw.script2).runScript(input, output);
                output.copyTo(resultBitmap);
                Bitmap bitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, false);
                // The allocations and the RenderScript context are destroyed after the copy,
                // because each tint creates a new context.
                input.destroy();
                output.destroy();
                rs.destroy();
                // The view's current bitmap is recycled before the tinted copy replaces it, so
                // nothing may draw it after this point.
                inputBitmap.recycle();
                setFilterBitmap(bitmap);
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissDialog();
        }
    }

    /**
     * Back always asks for confirmation first; it never closes the screen directly.
     */
    @Override
    public void onBackPressed() {
            exitDialog();
    }

    /**
     * Yes finishes the activity and drops unsaved edits, while No only closes the dialog.
     */
    public void exitDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit...!");
        builder.setMessage("Your changes will be lost. Are you sure to exit?");
        builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        builder.show();
    }

    public void effectClick() {
    }
}
