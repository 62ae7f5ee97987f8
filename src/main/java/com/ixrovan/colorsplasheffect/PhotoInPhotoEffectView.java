/*
 * setImageBitmap builds two layers from a photo, a colour copy and a grey copy;
 * setImageBitmapFilter replaces the outside layer, loadSplashShape picks the mask and
 * setSplashInverse swaps which layer is masked. onDraw paints one layer over the whole view, then
 * the other through the mask in an offscreen layer. Nothing is drawn until a photo is set.
 */
package com.ixrovan.colorsplasheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.View;

import java.util.Locale;

// The editor's picture: the colour photo inside the splash-shape mask, the outside layer (its grey copy or a
// filtered picture) elsewhere, both scaled to the view.
public class PhotoInPhotoEffectView extends View {
    public Bitmap mpImageBitmap;
    private Bitmap colourBitmap;
    private Bitmap outsideBitmap;
    Bitmap maskBitmap;
    private boolean inverse = false;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PhotoInPhotoEffectView(Context context) {
        super(context);
        // DST_IN keeps the layer's pixels only where the mask is opaque, scaled by its alpha, so
        // the mask's clear parts show the layer beneath.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setImageBitmap(Bitmap bmp, float scale) {
        mpImageBitmap = bmp;
        colourBitmap = null;
        outsideBitmap = null;
        if (bmp != null) {
            // MainActivity.updateFilter recycles mpImageBitmap, so the view draws its own copy
            colourBitmap = bmp.copy(Bitmap.Config.ARGB_8888, false);
            outsideBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Paint grey = new Paint();
            ColorMatrix matrix = new ColorMatrix();
            // Saturation 0 turns each pixel grey and keeps its alpha.
            matrix.setSaturation(0);
            grey.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(outsideBitmap).drawBitmap(bmp, 0, 0, grey);
        }
        invalidate();
    }

    public void setImageBitmapFilter(Bitmap bmp, float scale) {
        // The filtered bitmap is kept by reference and, like the other layers, stretched to the
        // view in onDraw whatever its size.
        outsideBitmap = bmp;
        invalidate();
    }

    public void loadSplashShape(int index) {
        // Index 3 looks up splash_mask_03; a name that is not found gives id 0, decodeResource
        // then returns null, and onDraw draws only the unmasked layer.
        int id = getResources().getIdentifier(String.format(Locale.US, "splash_mask_%02d", index),
                "drawable", getContext().getPackageName());
        maskBitmap = BitmapFactory.decodeResource(getResources(), id);
        invalidate();
    }

    public void setSplashInverse() {
        inverse = !inverse;
        invalidate();
    }

    public void destroy() {
        if (maskBitmap != null) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        mpImageBitmap = null;
        colourBitmap = null;
        outsideBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colourBitmap == null || outsideBitmap == null) {
            return;
        }
        Bitmap inside = inverse ? outsideBitmap : colourBitmap;
        Rect dst = new Rect(0, 0, getWidth(), getHeight());
        // With inverse false the grey or filtered layer fills the view and the colour photo is
        // masked in; inverse true swaps them.
        canvas.drawBitmap(inverse ? colourBitmap : outsideBitmap, null, dst, paint);
        if (maskBitmap != null) {
            // The offscreen layer makes DST_IN cut only the masked picture, not the background
            // drawn just before.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawBitmap(inside, null, dst, paint);
            canvas.drawBitmap(maskBitmap, null, dst, maskPaint);
            canvas.restoreToCount(layer);
        }
    }
}
