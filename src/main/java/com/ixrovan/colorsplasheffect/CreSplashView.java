/*
 * A zoomable image view that builds a color-splash image: stroking a path erases pixels from a
 * copy of the upper bitmap, and the erased pixels are then filled from the lower bitmap or the
 * upper bitmap. setImageBitmap installs both bitmaps and makes resultBitmap, which onDraw paints
 * through zoomMatrix. onDraw either applies only the newest segment of mPath or, when useAllPath
 * or blurEdgeMode is set, rebuilds resultBitmap from allPathList. onTouch turns gestures into pan
 * and pinch state (matrixTranslate, accrualScale), which resetMatrix folds into zoomMatrix, and
 * forwards touch points to a CreSplashViewOnTouch listener. A magnified preview around startPointF
 * can be copied into a canvas the caller supplies, and a ColorSplashControlEnableListener is told
 * about control states and finished rebuilds.
 */
package com.ixrovan.colorsplasheffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ixrovan.colorsplasheffect.shape.TrackedPath;

import java.util.ArrayList;
import java.util.Iterator;

public class CreSplashView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Eraser brush: a transparent color with the CLEAR transfer mode, so stroking a path on
     * resultCanvas makes those pixels fully transparent instead of painting them. Width, cap and
     * join come from init and setPaintBrushSize, and the mask filter comes from setPaintEdgeStyle.
     */
    public Paint sPaint;
    /**
     * resultBitmap is a mutable ARGB_8888 copy of upperBmp; it is recycled when it is replaced and
     * in dispose. previewBitmap is the square magnifier buffer, at least 50 px on a side.
     */
    Bitmap resultBitmap, previewBitmap;
    Canvas resultCanvas, previewCanvas = null;
    /**
     * Fill for the erased pixels of paths with mode 1; setLowerBmp recycles the previous bitmap
     * when it replaces it.
     */
    Bitmap lowerBmp;
    /**
     * Gives resultBitmap its starting pixels and fills the erased pixels of paths with mode 2;
     * setUpperBmp recycles the previous bitmap when it replaces it.
     */
    Bitmap upperBmp;
    /**
     * Stored paths in drawing order; the full rebuild in onDraw walks them in list order.
     */
    ArrayList<TrackedPath> allPathList = new ArrayList<TrackedPath>();
    ArrayList<TrackedPath> curPathList = new ArrayList<TrackedPath>();
    Canvas localPreviewCanvas;
    ColorSplashControlEnableListener controlEnableListener;
    /**
     * setReverse sets this so the next onDraw rebuilds resultBitmap from allPathList; onDraw
     * clears it after the rebuild.
     */
    private boolean useAllPath = false;
    private int curPathSize = 2;
    private TrackedPath curPath = null;
    private TrackedPath mPath = new TrackedPath();
    private int strokeWidth = 30;
    /**
     * Only stored here; onDraw fills the view with the main_bg color resource instead.
     */
    private int backgroundColor = 0x7f7f7f;
    /**
     * Width in pixels of the preview as drawn onto previewCanvas; onDraw scales previewBitmap by
     * this width divided by the bitmap's own width.
     */
    private int previewBitmapWidth = 10;
    private int previewDiffer = 30;
    /**
     * Edge style currently set on sPaint's mask filter: 1 for sharp edges, 2 for blurred edges.
     */
    private int paintBrushStyle = 1;
    /**
     * Preview switch read in onDraw: 1 draws one preview and then drops to 0, 2 draws a preview on
     * every frame, and any other value, including the starting 3, draws none.
     */
    private int status = 3;
    /**
     * reverseCurPathMode toggles this and setBackgroundMode sets it; the values 1 and 2 match the
     * path modes handled by drawResultBitmap.
     */
    private int curMode = 1;
    private boolean blurEdgeMode = false;
    /**
     * startPointF is the touch-down point in view coordinates; it is also the center of the
     * preview and the point where mPath restarts after each incremental draw. curPointF anchors
     * single-finger drags, and mMid holds the midpoint of the first two pointers.
     */
    PointF startPointF = new PointF();
    PointF curPointF = new PointF();
    PointF mMid = new PointF();
    /**
     * Finger spacing at the last accepted pinch step. A value of 0 makes the next two-finger move
     * take its spacing as a new baseline instead of zooming.
     */
    float oldDist = 0;
    Matrix zoomMatrix;
    /**
     * Base zoom; the zoom actually drawn is matrixScale + accrualScale, which resetMatrix keeps at
     * 0.2 or more.
     */
    float matrixScale = 1;
    /**
     * originalTranslate is the pan committed when the last drag ended. matrixTranslate is the live
     * pan, which a drag rebuilds from originalTranslate plus the finger's offset.
     */
    float originalTranslate[] = {0, 0};
    float matrixTranslate[] = {0, 0};
    /**
     * After resetMatrix, holds the view corners (0,0) and (width,height) mapped through
     * zoomMatrix, i.e. where the view rectangle lands, as left, top, right, bottom.
     */
    public float m_transformedPoints[] = new float[4];
    /**
     * Zoom gained or lost by pinching since the last reset, added on top of matrixScale.
     */
    float accrualScale = 0;
    float defMatrixScale = 1;
    int backTouchCount = 0;
    private boolean isMoveMode = false;
    private boolean isZoomMoveMode = false;
    private boolean isDrawing = false;
    /**
     * dispose clears this, so onDraw afterwards does nothing beyond super.onDraw.
     */
    private boolean isRunning = true;
    /**
     * Last state reported for each control; resetColorSplash reports a state only when its flag
     * was true.
     */
    boolean isEnableUnDoState = false;
    boolean isEnableReDoState = false;
    boolean isEnableResetState = false;
    boolean isEnablePositionResetState = false;
    int pathCount = 0;
    float currentScale = 1;
    /**
     * Makes the first onDraw call resetMatrix, when getWidth and getHeight are known, so the zoom
     * pivots on the center of the laid-out view.
     */
    boolean isFirstDraw = true;
    private boolean isTransParentMode = true;
    private boolean isChanged = false;

    Context mContext;

    /**
     * When set, onTouch forwards points to it and onDraw skips the preview.
     */
    private CreSplashViewOnTouch mListener;
    private boolean isReverse = false;
    boolean modeChange = false;

    public CreSplashView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public CreSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Allocates a square previewBitmap of prevSize, raised to 50 when smaller; init asks for
     * previewDiffer + 30 = 60. localPreviewCanvas is dropped before the old bitmap is recycled and
     * is rebuilt only when the new bitmap is usable.
     */
    private void createPreviewBitmap(int prevSize) {
        if (previewBitmap != null) {
            localPreviewCanvas = null;
            recycleBitmap(previewBitmap);
        }
        if (prevSize < 50) {
            prevSize = 50;
        }
        previewBitmap = Bitmap.createBitmap(prevSize, prevSize, Bitmap.Config.ARGB_8888);
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            localPreviewCanvas = new Canvas(previewBitmap);
        }

    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap) {
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    }

    /**
     * The identity ColorMatrix leaves colors unchanged, so only the transfer mode decides how the
     * bitmap merges. The bitmap is placed at (0,0) without scaling, so it must share
     * resultBitmap's pixel grid.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, Xfermode xfermode) {
        Paint paint = new Paint();
        paint.setXfermode(xfermode);

        ColorMatrix cm = new ColorMatrix();
        ColorMatrixColorFilter cmCF = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(cmCF);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    }

    /**
     * Same as the drawBitmap above, except that a saturation of 0 turns the bitmap gray before it
     * is merged.
     */
    private void drawGrayBitmap(Canvas canvas, Bitmap bitmap, Xfermode xfermode) {
        Paint paint = new Paint();
        paint.setXfermode(xfermode);
        ColorMatrix cm = new ColorMatrix();
        float grayScale = 0.0F;
        cm.setSaturation(grayScale);
        ColorMatrixColorFilter cmCF = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(cmCF);
        canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
    }

    /**
     * Fills the pixels that sPaint has just erased. With DST_ATOP the drawn bitmap shows where the
     * destination is transparent, and the destination stays where it is opaque. Mode 1 fills from
     * lowerBmp, mode 2 fills from upperBmp, and any other mode leaves the erased pixels
     * transparent.
     */
    private void drawResultBitmap(Canvas canvas, TrackedPath tpath) {
        int mode = tpath.getMode();
        Xfermode xmode;

        switch (mode) {

            case 1:
                xmode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
                drawBitmap(canvas, lowerBmp, xmode);
                break;

            case 2:

                xmode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
                drawBitmap(canvas, upperBmp, xmode);
                break;

            default:

                break;
        }

    }

    /**
     * Sets up the eraser brush, the touch listener and MATRIX scaling, then creates the preview
     * buffer. zoomMatrix takes its first object from getImageMatrix, and resetMatrix later
     * rewrites that object in place.
     */
    private void init() {

        sPaint = new Paint();
        sPaint.setColor(Color.TRANSPARENT);
        sPaint.setAlpha(255);
        sPaint.setStrokeWidth(strokeWidth);
        sPaint.setDither(true);
        sPaint.setStrokeJoin(Paint.Join.ROUND);
        sPaint.setStyle(Paint.Style.STROKE);
        sPaint.setStrokeCap(Paint.Cap.ROUND);
        sPaint.setAntiAlias(true);
        sPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setOnTouchListener(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setScaleType(ScaleType.MATRIX);
        createPreviewBitmap(previewDiffer + 30);
        zoomMatrix = getImageMatrix();

    }

    /**
     * Midpoint of two points; for example, (0,0) and (10,4) give (5,2).
     */
    private PointF midPoint(PointF p1, PointF p2) {
        return new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    /**
     * Writes the midpoint of pointers 0 and 1 into p instead of allocating a new point; the event
     * must hold at least two pointers.
     */
    private void midPoint(PointF p, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        p.set(x / 2, y / 2);
    }

    private void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /**
     * Euclidean distance; for example, points at (0,0) and (30,40) are 50 apart.
     */
    private float spacing(PointF point1, PointF point2) {
        float x = point1.x - point2.x;
        float y = point1.y - point2.y;

        return (float) Math.sqrt(x * x + y * y);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Gives every non-null path in both lists style 2 and sets blurEdgeMode. The next onDraw then
     * rebuilds resultBitmap with the blur mask on all strokes and clears the flag.
     */
    public void blurEdge() {
        blurEdgeMode = true;
        for (int i = 0; i < allPathList.size(); i++) {
            TrackedPath t = allPathList.get(i);
            if (t != null) {
                t.setStyle(2);
            }
        }

        for (int i = 0; i < curPathList.size(); i++) {
            TrackedPath t = curPathList.get(i);
            if (t != null) {
                t.setStyle(2);
            }
        }
        invalidate();
    }

    /**
     * Stops drawing by clearing isRunning, drops the canvases and recycles the preview and result
     * bitmaps. upperBmp and lowerBmp are only dereferenced here, not recycled.
     */
    public void dispose() {
        isRunning = false;
        resultCanvas = null;
        previewCanvas = null;
        localPreviewCanvas = null;
        lowerBmp = null;
        upperBmp = null;
        recycleBitmap(previewBitmap);
        recycleBitmap(resultBitmap);
        curPath = null;
    }

    /**
     * Returns the live list, not a copy, so any changes the caller makes alter what the next full
     * rebuild draws.
     */
    public ArrayList<TrackedPath> getPathList() {
        return allPathList;
    }

    /**
     * Maps the action pointer from view coordinates into image coordinates: the inverted image
     * matrix undoes zoom and pan, then the scroll offset is added. For example, with a matrix that
     * only scales by 2 and no scroll, a touch at (100,60) maps to (50,30).
     */
    final float[] getPointerCoords(ImageView view, MotionEvent e) {
        final int index = e.getActionIndex();
        final float[] coords = new float[]{e.getX(index), e.getY(index)};
        Matrix matrix = new Matrix();
        view.getImageMatrix().invert(matrix);
        matrix.postTranslate(view.getScrollX(), view.getScrollY());
        matrix.mapPoints(coords);
        return coords;
    }

    public Canvas getPreviewCanvas() {
        return previewCanvas;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public boolean isChanged() {
        return isChanged;
    }

    public boolean isMoveMode() {
        return isMoveMode;
    }

    /**
     * Brings resultBitmap up to date and paints it through zoomMatrix, then optionally draws the
     * preview. While isMoveMode or isZoomMoveMode is on, the bitmap is shown as it is and no paths
     * are applied.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isRunning) {
            // This fill covers everything super.onDraw painted.
            canvas.drawColor(getResources().getColor(R.color.main_bg));

            if (isFirstDraw) {
                isFirstDraw = false;
                resetMatrix();
            }

            // Without both source bitmaps, nothing beyond the background fill is drawn.
            if (lowerBmp == null || lowerBmp.isRecycled() || upperBmp == null
                    || upperBmp.isRecycled()) {
                return;
            }

            // Recreates the result from upperBmp when it is missing or recycled.
            if (resultBitmap == null || resultBitmap.isRecycled()) {
                resetResultBitmap(upperBmp);
            }

            if (isZoomMoveMode || isMoveMode) {
                canvas.drawBitmap(resultBitmap, zoomMatrix, null);
                return;
            }

            isDrawing = true;

            int mode;
            float scale;
            int l, t, b;

            // Saved here so that the per-path styles set during drawing can be undone afterwards.
            int currentStyle = this.paintBrushStyle;
            if (!useAllPath && !blurEdgeMode) {
                // Only the newest stroke segment is added to the result
                if (mPath != null && !mPath.isEmpty() && curPath != null && !curPath.isEmpty()) {
                    // Erases mPath with curPath's width and edge style and fills the erased pixels
                    // according to curPath's mode. It then empties mPath and restarts it at
                    // startPointF, so each frame applies only what was added since the last frame.
                    sPaint.setStrokeWidth(curPath.getSize());
                    setPaintEdgeStyle(curPath.getStyle());
                    resultCanvas.drawPath(mPath, sPaint);
                    drawResultBitmap(resultCanvas, curPath);
                    mPath.reset();
                    mPath.moveTo(startPointF.x, startPointF.y);
                }
            } else {
                // Rebuild the result from all stored paths
                Iterator<TrackedPath> itr = allPathList.iterator();
                // Starting from a fresh copy of upperBmp means that paths removed from allPathList
                // vanish on this rebuild.
                resetResultBitmap(upperBmp);
                // In blur mode the filter is set once here, and the per-path style calls below are
                // skipped.
                if (blurEdgeMode) setPaintEdgeStyle(2);
                Path pre = null;
                // Walks allPathList with one look-ahead: pre is the path being drawn and next is
                // the path read after it. A fetched next that cannot join pre's batch becomes pre
                // on the following turn, so no path is lost; null and empty paths are passed over.
                for (Path next = null; pre != null || itr.hasNext(); pre = next) {

                    if (pre == null) {
                        next = itr.next();
                    } else {
                        next = null;
                    }
                    if (pre == null || pre.isEmpty()) {
                        continue;
                    }
                    TrackedPath preTpath = (TrackedPath) pre;
                    mode = preTpath.getMode();
                    sPaint.setStrokeWidth(preTpath.getSize());
                    if (!blurEdgeMode) setPaintEdgeStyle(preTpath.getStyle());
                    // Filled paths are not stroked, so nothing is erased for them before the fill
                    // step.
                    if (!preTpath.isFilled()) resultCanvas.drawPath(pre, sPaint);
                    // Batches paths: each following path that is mode 2 with the same style and
                    // color as pre is stroked too, and one fill covers the whole batch. For
                    // example, mode 2, 2, 1 with equal style and color gives one upperBmp fill for
                    // the first two; the mode 1 path ends the batch and is drawn on the next turn.
                    // Mode 1 paths are never batched.
                    while (itr.hasNext() && !preTpath.isFilled()) {
                        next = itr.next();
                        if (next == null) {
                            break;
                        }
                        TrackedPath tpathNext = (TrackedPath) next;
                        if (tpathNext.getMode() != mode || tpathNext.getStyle() != preTpath.getStyle() || mode != 2
                                || preTpath.getColor() != tpathNext.getColor()) {
                            break;
                        }
                        sPaint.setStrokeWidth(tpathNext.getSize());
                        if (!blurEdgeMode) setPaintEdgeStyle(preTpath.getStyle());
                        if (!preTpath.isFilled()) resultCanvas.drawPath(next, sPaint);
                        next = null;
                    }
                    // One fill for the whole batch, using pre's mode.
                    drawResultBitmap(resultCanvas, preTpath);
                }

                // Clearing the request sends later frames back to incremental drawing; the
                // listener is told that the rebuild has finished.
                useAllPath = false;
                if (controlEnableListener != null) {
                    controlEnableListener.onProcessOver();
                }
            }

            if (blurEdgeMode) {
                blurEdgeMode = false;
            }
            // Puts the brush style field back to its value from before drawing.
            this.paintBrushStyle = currentStyle;
            setPaintEdgeStyle(this.paintBrushStyle);
            canvas.drawBitmap(resultBitmap, zoomMatrix, null);
            isDrawing = false;

            // When a touch listener is attached, no preview is drawn.
            if (mListener != null) {
                return;
            }

            // The preview needs status 1 or 2 and a canvas from setPreviewCanvas. tpath is used
            // only to stop when there is neither a current path nor a stored path.
            if ((status == 1 || status == 2) && previewCanvas != null) {
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    TrackedPath tpath = curPath;
                    if (tpath == null || tpath.isEmpty()) {
                        if (allPathList.size() > 0) {
                            tpath = allPathList.get(allPathList.size() - 1);
                        } else {
                            return;
                        }
                    }

                    // The source square's side is the preview width divided by matrixScale, raised
                    // to 50, and centered on startPointF. For example, width 60 and matrixScale 1
                    // copy a 60 px square starting at (x-30,y-30). With matrixScale 2 the side of
                    // 30 is raised to 50, so the square from (x-25,y-25) to (x+25,y+25) is
                    // stretched into the 60 px preview.
                    float i = previewBitmap.getWidth();
                    float j = i / matrixScale;

                    if (j < 50) j = 50;
                    scale = j / 2.0f;
                    l = (int) (startPointF.x - scale);
                    t = (int) (startPointF.y - scale);
                    b = (int) j;
                    localPreviewCanvas.drawColor(Color.BLACK);

                    localPreviewCanvas.drawBitmap(resultBitmap, new Rect(l, t, l + b, t + b), new RectF(0, 0, i, i), null);

                    if (previewCanvas != null && previewBitmap != null && !previewBitmap.isRecycled()) {

                        // Scales previewBitmap to previewBitmapWidth; for example, 120 over a 60
                        // px buffer gives a factor of 2.
                        float proportion = previewBitmapWidth * 1.0f / (previewBitmap.getWidth() * 1.0f);

                        Matrix matrix = new Matrix();
                        matrix.setScale(proportion, proportion);
                        previewCanvas.drawBitmap(previewBitmap, matrix, null);
                    }

                    // Status 1 asks for a single preview only.
                    if (status == 1) status = 0;
                }
            }
        }
    }

    /**
     * Chooses a touch handler by checking isMoveMode first, then isZoomMoveMode, then falls back
     * to the default handler. Every branch returns true, so the view keeps receiving the whole
     * gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (isMoveMode) {
            MotionEvent newEvent = MotionEvent.obtain(event);
            switch (event.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:
                    if (mListener != null) {
                        mListener.onCreSplashViewSinglePointerTouchDown(new PointF(newEvent.getX(),
                                newEvent.getY()));
                    }

                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // When the second finger lands, its spacing becomes the pinch baseline.
                    oldDist = spacing(newEvent);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (newEvent.getPointerCount() > 1) {
                        if (mListener != null) {
                            mListener.onTouchPointer(new PointF(newEvent.getX(), newEvent.getY()));
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onCreSplashViewSinglePointerMove(new PointF(newEvent.getX(),
                                    newEvent.getY()));
                        }
                    }

                    if (newEvent.getPointerCount() > 1) {
                        // The first move after oldDist was reset to 0 only takes a baseline; its
                        // gap is 0, so it does not zoom.
                        if (oldDist == 0) {
                            oldDist = spacing(newEvent);
                        }

                        float newDist = spacing(newEvent);
                        float gap = newDist - oldDist;

                        // A pinch step is accepted only when the spacing changed by more than 8 px
                        // and the zoom stays in bounds: it can grow while accrualScale < 4 ×
                        // matrixScale and shrink while accrualScale > -(matrixScale - 0.2). Each
                        // step adds gap × 0.01, so a 20 px spread adds 0.2. The pan is zeroed
                        // after resetMatrix has run, so the zero takes effect on the next rebuild
                        // of the matrix.
                        if ((gap > 8 && accrualScale < matrixScale * 4) || (gap < -8 && accrualScale > -(matrixScale - 0.2f))) {
                            // oldDist moves only on accepted steps, so small changes add up until
                            // they pass the threshold.
                            oldDist = newDist;
                            accrualScale += gap * 0.01f;
                            resetMatrix();
                            matrixTranslate[0] = 0;
                            matrixTranslate[1] = 0;
                            invalidate();
                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (mListener != null) {
                        mListener.onCreSplashViewSinglePointerTouchUp(new PointF(newEvent.getX(),
                                newEvent.getY()));
                    }
                    break;

                default:
                    break;
            }

            return true;
        }

        if (isZoomMoveMode) {
            MotionEvent newEvent = MotionEvent.obtain(event);

            switch (newEvent.getActionMasked()) {

                case MotionEvent.ACTION_DOWN:

                    // The down point anchors the drag and becomes the preview center.
                    curPointF.x = newEvent.getX();
                    curPointF.y = newEvent.getY();
                    startPointF.set(curPointF);
                    if (mListener != null) {
                        mListener.onCreSplashViewSinglePointerTouchDown(new PointF(newEvent.getX(), newEvent.getY()));
                    }
                    isChanged = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:

                    // The midpoint is taken only when the fingers are more than 10 px apart;
                    // otherwise mMid keeps its previous value.
                    oldDist = spacing(newEvent);
                    if (oldDist > 10) {
                        midPoint(mMid, newEvent);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    if (mListener != null) {
                        mListener.onCreSplashViewSinglePointerMove(new PointF(newEvent.getX(), newEvent.getY()));
                    }

                    isChanged = true;
                    if (newEvent.getPointerCount() > 1) {

                        if (oldDist == 0) {
                            oldDist = spacing(newEvent);
                            if (oldDist > 10) {
                                midPoint(mMid, newEvent);
                            }
                        }

                        float newDist = spacing(newEvent);
                        float gap = newDist - oldDist;
                        // The thresholds are asymmetric here: spreading needs more than 5 px and
                        // pinching in needs more than 10 px, and the lower bound is -(matrixScale
                        // - 0.3).
                        if ((gap > 5 && accrualScale < matrixScale * 4) ||
                                (gap < -10 && accrualScale > -(matrixScale - 0.3f))) {
                            oldDist = newDist;
                            float ratio = 1.0f / 100;
                            accrualScale += (gap * ratio);

                            midPoint(mMid, newEvent);
                            resetMatrix();

                            // The pan becomes the finger midpoint times accrualScale; for example,
                            // midpoint (200,300) with accrualScale 0.5 gives (100,150). Because it
                            // is set after resetMatrix, zoomMatrix picks it up the next time
                            // resetMatrix runs.
                            matrixTranslate[0] = mMid.x * accrualScale;
                            matrixTranslate[1] = mMid.y * accrualScale;

                            invalidate();
                        }
                    } else if (newEvent.getPointerCount() == 1) {

                        // Single-finger drag: pan = committed pan + offset from the down point.
                        // For example, committed (10,0), down at (50,50) and now at (80,40) give
                        // (40,-10). zoomMatrix receives this value the next time resetMatrix runs.
                        matrixTranslate[0] = originalTranslate[0] + (newEvent.getX() - curPointF.x);
                        matrixTranslate[1] = originalTranslate[1] + (newEvent.getY() - curPointF.y);

                        invalidate();
                    }

                    break;
                case MotionEvent.ACTION_UP:

                    if (mListener != null) {
                        mListener.onCreSplashViewSinglePointerTouchUp(new PointF(newEvent.getX(), newEvent.getY()));
                    }

                    // Commits the live pan so the next drag continues from here.
                    originalTranslate[0] = matrixTranslate[0];
                    originalTranslate[1] = matrixTranslate[1];
                    break;

                case MotionEvent.ACTION_OUTSIDE:
                    originalTranslate[0] = matrixTranslate[0];
                    originalTranslate[1] = matrixTranslate[1];
                    break;

                default:
                    break;
            }

            return true;
        }

        // Default handling: a single-finger drag pans as in the zoom branch. Two-finger events
        // only refresh oldDist and mMid, and moves with more than one pointer do not zoom.
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_DOWN:

                // Records the touch-down point as both the preview center and the drag anchor.
                startPointF.x = event.getX();
                startPointF.y = event.getY();
                curPointF.set(startPointF);
                isChanged = true;

                if (mListener != null) {
                    mListener.onCreSplashViewSinglePointerTouchDown(new PointF(event.getX(),
                            event.getY()));
                }

                break;


            case MotionEvent.ACTION_POINTER_DOWN:
                oldDist = spacing(event);
                if (oldDist > 10) {
                    midPoint(mMid, event);
                }
                break;


            case MotionEvent.ACTION_POINTER_UP:
                oldDist = spacing(event);
                if (oldDist > 10) {
                    midPoint(mMid, event);
                }
                break;


            case MotionEvent.ACTION_MOVE:

                if (mListener != null) {
                    mListener.onCreSplashViewSinglePointerMove(new PointF(event.getX(),
                            event.getY()));
                }

                isChanged = true;

                if (event.getPointerCount() == 1) {

                    matrixTranslate[0] = originalTranslate[0] + (event.getX() - curPointF.x);
                    matrixTranslate[1] = originalTranslate[1] + (event.getY() - curPointF.y);
                    invalidate();
                }
                break;


            case MotionEvent.ACTION_UP:

                if (mListener != null) {
                    mListener.onCreSplashViewSinglePointerTouchUp(new PointF(event.getX(),
                            event.getY()));
                }

                originalTranslate[0] = matrixTranslate[0];
                originalTranslate[1] = matrixTranslate[1];
                break;


            case MotionEvent.ACTION_OUTSIDE:

                originalTranslate[0] = matrixTranslate[0];
                originalTranslate[1] = matrixTranslate[1];
                break;


            default:
                break;
        }
        return true;

    }

    /**
     * Clears all paths, restores the pan to the last committed value and the zoom to its default,
     * and resets the result to a fresh copy of upperBmp, but only when a result exists. It then
     * recomputes zoomMatrix and redraws.
     */
    public void resetColorSplash() {
        allPathList.clear();
        curPathList.clear();
        curPath = null;
        matrixTranslate[0] = originalTranslate[0];
        matrixTranslate[1] = originalTranslate[1];
        accrualScale = 0;
        matrixScale = defMatrixScale;

        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resetResultBitmap(upperBmp);
        }
        resetMatrix();
        invalidate();


        // A control state is reported only when it flips from true to false, so the listener is
        // not called for states that are already off.
        if (isEnableUnDoState) {
            isEnableUnDoState = false;
            if (controlEnableListener != null) {
                controlEnableListener.enableUnDoState(isEnableUnDoState);
            }
        }
        if (isEnableReDoState) {
            isEnableReDoState = false;
            if (controlEnableListener != null) {
                controlEnableListener.enableReDoState(isEnableReDoState);
            }
        }
        if (isEnableResetState) {
            isEnableResetState = false;
            if (controlEnableListener != null) {
                controlEnableListener.enableResetState(isEnableResetState);
            }
        }
        if (isEnablePositionResetState) {
            isEnablePositionResetState = false;
            if (controlEnableListener != null) {
                controlEnableListener.enablePositionState(isEnablePositionResetState);
            }
        }
        isChanged = true;
    }

    public void resetMatrix() {
        resetMatrix(true, 0, 0);
    }

    /**
     * Rebuilds zoomMatrix from scratch: it scales by matrixScale + accrualScale about the view
     * center (reset true) or about (x,y), then translates by matrixTranslate. For example,
     * matrixScale 1 with accrualScale -0.9 totals 0.1, below 0.2, so matrixScale becomes 0.2 and
     * accrualScale 0. That base zoom stays until setDefaultScale or resetColorSplash restores
     * defMatrixScale.
     */
    public void resetMatrix(boolean reset, float x, float y) {
        m_transformedPoints[0] = 0;
        m_transformedPoints[1] = 0;
        m_transformedPoints[2] = getWidth();
        m_transformedPoints[3] = getHeight();

        float add_matrixScale = matrixScale + accrualScale;
        if (add_matrixScale < 0.2F) {
            accrualScale = 0;
            matrixScale = 0.2f;
            add_matrixScale = 0.2f;
        }

        if (reset) {
            zoomMatrix.setScale(add_matrixScale, add_matrixScale,
                    m_transformedPoints[2] / 2, m_transformedPoints[3] / 2);
        } else {
            zoomMatrix.setScale(add_matrixScale, add_matrixScale, x, y);
        }

        zoomMatrix.postTranslate(matrixTranslate[0], matrixTranslate[1]);
        zoomMatrix.mapPoints(m_transformedPoints);
        currentScale = add_matrixScale;
    }

    /**
     * rBitmap must not be null. resultCanvas is dropped and the old result is recycled before a
     * mutable ARGB_8888 copy and a new canvas replace them.
     */
    public void resetResultBitmap(Bitmap rBitmap) {
        resultCanvas = null;
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
            resultBitmap = null;
        }
        resultBitmap = rBitmap.copy(Bitmap.Config.ARGB_8888, true);
        resultCanvas = new Canvas(resultBitmap);
    }

    /**
     * Toggles between 1 and 2; any value other than 1 becomes 1.
     */
    public void reverseCurPathMode() {
        if (curMode == 1) {
            curMode = 2;
        } else {
            curMode = 1;
        }
    }

    /**
     * Stores the color only; it is not passed to the superclass, so the view's own background is
     * unchanged.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setBackgroundMode(int m) {
        if (curMode != m) {
            curMode = m;
        }
    }

    public void setChanged(boolean changed) {
        isChanged = changed;
    }

    public void setControlEnableListener(ColorSplashControlEnableListener listener) {
        controlEnableListener = listener;
    }

    public void setCreSplashViewOnTouchListener(CreSplashViewOnTouch p_listener) {
        mListener = p_listener;
    }

    /**
     * Sets the base zoom, clears the pinch zoom and redraws; for example, 1.5 shows the result at
     * 1.5× about the view center.
     */
    public void setDefaultScale(float f) {
        defMatrixScale = f;
        accrualScale = 0;
        matrixScale = defMatrixScale;

        resetMatrix();
        invalidate();
    }

    /**
     * Sets both the committed pan and the live pan, so the next drag starts from this offset, and
     * rebuilds zoomMatrix without invalidating.
     */
    public void setDefaultTranslate(float x, float y) {
        originalTranslate[0] = x;
        originalTranslate[1] = y;
        matrixTranslate[0] = x;
        matrixTranslate[1] = y;
        resetMatrix();
    }

    /**
     * The first bitmap becomes upperBmp and the result's starting image; the second becomes
     * lowerBmp. The setters recycle the previous bitmaps.
     */
    public void setImageBitmap(Bitmap rbmp, Bitmap bmp) {
        setUpperBmp(rbmp);
        setLowerBmp(bmp);
        resetResultBitmap(rbmp);
    }

    public void setLowerBmp(Bitmap lBmp) {
        if (lowerBmp != null && !lowerBmp.isRecycled()) {
            lowerBmp.recycle();
            lowerBmp = null;
        }
        lowerBmp = lBmp;
    }

    public void setMoveMode(boolean isCheck) {
        isMoveMode = isCheck;
    }

    /**
     * Adds 4 px to the size; for example, 26 gives the default width of 30.
     */
    public void setPaintBrushSize(int size) {
        strokeWidth = size + 4;
        sPaint.setStrokeWidth(strokeWidth);
    }

    public void setPaintBrushStyle(int style) {
    }

    /**
     * Style 1 removes the mask filter and style 2 sets a 10 px NORMAL blur for soft edges; any
     * other value updates the field but leaves the filter as it is. The filter changes only when
     * the style differs from the current one.
     */
    public void setPaintEdgeStyle(int style) {
        if (paintBrushStyle != style) {
            paintBrushStyle = style;
            switch (paintBrushStyle) {
                case 1:
                    sPaint.setMaskFilter(null);
                    break;
                case 2:
                    sPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * A null canvas turns the preview off, since onDraw checks previewCanvas first.
     */
    public void setPreviewCanvas(Canvas canvas, int bw) {
        previewCanvas = canvas;
        previewBitmapWidth = bw;
    }

    /**
     * Swaps the upper and lower bitmaps and redraws all stored paths.
     */
    public void setReverse(boolean isReverse) {
        // After the swap, the requested rebuild starts from the old lowerBmp and fills mode 1
        // paths from the old upperBmp.
        useAllPath = true;
        Bitmap tempBmp = upperBmp;
        upperBmp = lowerBmp;
        lowerBmp = tempBmp;

        invalidate();
    }

    /**
     * Applies the width to curPath, which onDraw uses for its stroke; unlike setPaintBrushSize,
     * this adds nothing to the size and does not touch sPaint.
     */
    public void setStrokeWidth(int size) {
        strokeWidth = size;
        if (curPath != null) curPath.setSize(size);

    }

    public void setUpperBmp(Bitmap uBmp) {
        if (upperBmp != null && !upperBmp.isRecycled()) {
            upperBmp.recycle();
            upperBmp = null;
        }
        upperBmp = uBmp;
    }

    /**
     * Receives the enable states of the undo, redo, reset and position controls; onProcessOver
     * fires after each full rebuild in onDraw.
     */
    public interface ColorSplashControlEnableListener {
        void enablePositionState(boolean state);

        void enableReDoState(boolean state);

        void enableResetState(boolean state);

        void enableUnDoState(boolean state);

        void onProcessOver();
    }

    /**
     * Receives touch points in view coordinates; onTouchPointer is called only for multi-pointer
     * moves while isMoveMode is on.
     */
    public interface CreSplashViewOnTouch {
        void onCreSplashViewSinglePointerMove(PointF pointf);

        void onCreSplashViewSinglePointerTouchDown(PointF pointf);

        void onCreSplashViewSinglePointerTouchUp(PointF pointf);

        void onTouchPointer(PointF pointf);
    }
}
