/*
 * Drives the editor activity opened on a 64 by 48 red picture and checks what users see. It covers
 * shape selection and the mask it loads, the switch to the colour splash view with its strokes and
 * pinch zoom, and the letter and digit masks. It also covers border scale and frame colours, the
 * filter list and the exit question. Pixels are read from views drawn into bitmaps by the Pictures
 * helper, and Pictures.idle is called wherever a click's effect is posted rather than immediate.
 */
package com.ixrovan.colorsplasheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixrovan.colorsplasheffect.shape.MainActivity;
import com.ixrovan.colorsplasheffect.shape.ShapeAdapter;
import com.ixrovan.colorsplasheffect.shape.TextAdapter;
import com.ixrovan.colorsplasheffect.shape.TrackedPath;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lucasr.twowayview.TwoWayView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    private MainActivity editor;

    @Before
    public void openEditorWithRedPicture() throws Exception {
        File picture = Pictures.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png"), 64, 48, Pictures.RED);
        editor = Pictures.openEditorWith(picture);
    }

    private EffectBarView shapeBar() {
        return (EffectBarView) ((ViewGroup) editor.findViewById(R.id.frame_effects)).getChildAt(0);
    }

    /**
     * Robolectric's drawable shadow keeps the resource id the drawable was made from, which tells
     * which of a button's two images is on show.
     */
    private static int shownResource(ShapeSelectView button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /**
     * Names the resource that the picture view's current mask bitmap was decoded from, so a test
     * can say which mask a tap loaded.
     */
    private String loadedMask() {
        return editor.getResources().getResourceEntryName(shadowOf(editor.photoInPhotoEffectView.maskBitmap).getCreatedFromResId());
    }

    @Test
    public void tappingAShapeSelectsItAndShowsThePictureGreyOutsideTheMask() {
        EffectBarView bar = shapeBar();
        int selected = 0;
        // Scans shape1 to shape28 by resource name; exactly one button may show its splash_s_
        // image when the editor opens.
        for (int i = 1; i <= 28; i++) {
            int id = editor.getResources().getIdentifier("shape" + i, "id", editor.getPackageName());
            String shown = editor.getResources().getResourceEntryName(shownResource((ShapeSelectView) bar.findViewById(id)));
            selected += shown.startsWith("splash_s_") ? 1 : 0;
        }
        assertEquals(1, selected);
        ShapeSelectView shape5 = bar.findViewById(R.id.shape5);
        ShapeSelectView shape6 = bar.findViewById(R.id.shape6);

        shape5.performClick();

        // Tapping shape5 selects it while shape6 keeps its splash_t_ image, and splash_mask_05 is
        // loaded. The top-left pixel of the picture then draws grey.
        assertEquals(R.drawable.splash_s_05, shownResource(shape5));
        assertEquals(R.drawable.splash_t_06, shownResource(shape6));
        assertEquals("splash_mask_05", loadedMask());
        Bitmap shown = Pictures.draw(editor.photoInPhotoEffectView);
        assertTrue(Pictures.isGrey(shown.getPixel(0, 0)));
    }

    @Test
    public void oriButtonTogglesGreyAndColourSplash() {
        View ori = shapeBar().findViewById(R.id.ly_ori);
        ViewGroup content = editor.findViewById(R.id.ly_content);

        // After posted work runs, the first tap replaces the picture view in ly_content with a
        // CreSplashView that starts grey. Each further tap flips between the photo's red and grey.
        ori.performClick();
        Pictures.idle(50);
        CreSplashView splash = (CreSplashView) content.getChildAt(0);
        assertTrue(Pictures.isGrey(Pictures.draw(splash).getPixel(10, 10)));

        ori.performClick();
        assertTrue(Pictures.isRed(Pictures.draw(splash).getPixel(10, 10)));

        ori.performClick();
        assertTrue(Pictures.isGrey(Pictures.draw(splash).getPixel(10, 10)));
    }

    /**
     * Builds a touch event with one pointer per x value, with pointer ids 0, 1 and so on, every
     * pointer at y 10, and no meta state, buttons or edge flags.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 10;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void colourSplashResetDropsPaintedStrokesAndPinchZoomsFromTheSecondFinger() {
        shapeBar().findViewById(R.id.ly_ori).performClick();
        Pictures.idle(50);
        CreSplashView splash = (CreSplashView) ((ViewGroup) editor.findViewById(R.id.ly_content)).getChildAt(0);
        // A 40-wide stroke along y 10 from x 0 to 60 covers the sampled pixel, so after blurEdge
        // that pixel must show red. resetColorSplash drops the stroke and the pixel turns grey.
        TrackedPath stroke = new TrackedPath();
        stroke.setSize(40);
        stroke.moveTo(0, 10);
        stroke.lineTo(60, 10);
        splash.getPathList().add(stroke);
        splash.blurEdge();
        assertTrue(Pictures.isRed(Pictures.draw(splash).getPixel(10, 10)));
        splash.resetColorSplash();
        assertTrue(Pictures.isGrey(Pictures.draw(splash).getPixel(10, 10)));

        splash.setMoveMode(true);
        splash.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10));
        // Pointer index 1 is shifted into the action, so this is a second finger going down at x
        // 20. Moving it to x 110 widens the gap from 10 to 100 pixels, and the test expects
        // currentScale 1.9.
        splash.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20));
        splash.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 110));
        assertEquals(1.9f, splash.currentScale, 0.01f);
    }

    @Test
    public void textTabShowsLettersAndChangerSwitchesToDigitsAndBack() {
        editor.findViewById(R.id.ly_text).performClick();
        TwoWayView items = editor.findViewById(R.id.lvItems);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.relative_text).getVisibility());
        ShapeAdapter letters = (ShapeAdapter) items.getAdapter();
        assertEquals(26, letters.getCount());

        // Position 3 among the 26 letters loads splash_mask_42; after the changer, position 7
        // among the 10 digits loads splash_mask_36.
        items.performItemClick(null, 3, 3);
        assertEquals(3, letters.selectedPosition);
        assertEquals("splash_mask_42", loadedMask());

        editor.findViewById(R.id.changer).performClick();
        TextAdapter digits = (TextAdapter) items.getAdapter();
        assertEquals(10, digits.getCount());
        items.performItemClick(null, 7, 7);
        assertEquals(7, digits.selectedPosition);
        assertEquals("splash_mask_36", loadedMask());

        editor.findViewById(R.id.changer).performClick();
        // Switching back must reuse the same letters adapter object, so it is kept rather than
        // rebuilt.
        assertSame(letters, items.getAdapter());
    }

    @Test
    public void borderSeekBarScalesThePictureAndButtonsSetTheFrameColour() {
        editor.findViewById(R.id.ly_border).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rl_changeBorder).getVisibility());

        ((DiscreteSeekBar) editor.findViewById(R.id.seekBar_Border)).setProgress(60);
        // Seek-bar progress 60 must shrink the content to scale 0.8. The frame behind it then
        // takes the colour of the white or black button as an opaque ColorDrawable.
        assertEquals(0.8f, editor.findViewById(R.id.ly_content).getScaleX(), 0.001f);

        View frame = editor.findViewById(R.id.main_layout);
        editor.findViewById(R.id.iv_white).performClick();
        assertEquals(0xFFFFFFFF, ((ColorDrawable) frame.getBackground()).getColor());
        editor.findViewById(R.id.iv_black).performClick();
        assertEquals(0xFF000000, ((ColorDrawable) frame.getBackground()).getColor());
    }

    @Test
    public void filtersRestoreTheDefaultInvertOnSecondTapAndSurviveTheRefusedScript() {
        editor.findViewById(R.id.ly_Filter).performClick();
        Pictures.idle(100);
        RecyclerView filters = editor.findViewById(R.id.rvFilter);
        assertEquals(5, filters.getAdapter().getItemCount());
        PhotoInPhotoEffectView picture = editor.photoInPhotoEffectView;

        // A tap on position 0 must change the picture, so that the sampled pixel is neither grey
        // nor red.
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        Pictures.idle(10);
        int pixel = Pictures.draw(picture).getPixel(5, 5);
        assertFalse(Pictures.isGrey(pixel) || Pictures.isRed(pixel));

        // Two taps on the same filter: the second must bring back the default inverse look, with
        // red at the sampled pixel.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(Pictures.isRed(Pictures.draw(picture).getPixel(5, 5)));

        // after "no filter" the same filter is a new choice again, not a second tap
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        Pictures.idle(10);
        assertTrue(Pictures.isRed(Pictures.draw(picture).getPixel(5, 5)));
    }

    @Test
    public void backAsksBeforeLeavingTheEditor() {
        // The first back shows the exit question, and its negative button keeps the editor. The
        // second back is confirmed, and the editor finishes once posted work runs.
        editor.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your changes will be lost. Are you sure to exit?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pictures.idle(10);
        assertTrue(editor.isFinishing());
    }
}
