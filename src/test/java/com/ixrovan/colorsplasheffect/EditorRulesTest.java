/*
 * Pins down rules of single editor pieces, each built directly on the application context rather
 * than through an activity. It checks when the shape button reports a new choice or a repeat tap,
 * and that the shape bar builds its buttons from an attribute set. It also checks what the picture
 * view draws as its inverse flag flips and after clearing, and how filter thumbnail names carry
 * colours. Native graphics mode lets drawn pixels be read back.
 */
package com.ixrovan.colorsplasheffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shapeButtonCallsOnClickWhenNotSelectedAndOnClickChangeWhenSelected() {
        final List<String> calls = new ArrayList<>();
        ShapeSelectView button = new ShapeSelectView(app, null);
        button.setBgResource(R.drawable.splash_t_01, R.drawable.splash_s_01);
        button.setOnSplashClickListener(new ShapeSelectView.OnSplashClickListener() {
            @Override
            public void onClick() {
                calls.add("click");
            }

            @Override
            public void onClickChange() {
                calls.add("change");
            }
        });

        // The first tap selects the button and reports onClick, and the second hits a selected
        // button and reports onClickChange. iniData then returns it to unselected, and showing its
        // splash_s_ drawable alone makes the next tap count as a repeat.
        button.performClick();
        button.performClick();
        button.iniData(ShapeSelectView.StyleBtnMode.STYLE_1);
        button.performClick();
        button.setImageResource(R.drawable.splash_s_01);
        button.performClick();

        assertEquals(java.util.Arrays.asList("click", "change", "click", "change"), calls);
    }

    @Test
    public void shapeBarDeclaredInALayoutBuildsItsButtons() {
        EffectBarView bar = new EffectBarView(app, Robolectric.buildAttributeSet().build());
        assertNotNull(bar.findViewById(R.id.shape28));
        assertNotNull(bar.findViewById(R.id.img_ori));
    }

    @Test
    public void pictureShowsGreyOutsideLayerColourWhenInvertedAndNothingWhenCleared() {
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Pictures.RED);
        PhotoInPhotoEffectView view = new PhotoInPhotoEffectView(app);
        view.setImageBitmap(photo, 1f);
        view.loadSplashShape(3);
        view.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 40, 20);

        // The 40 by 20 view holds a 20 by 10 photo, and the bottom-right corner is expected grey
        // until setSplashInverse turns it to the photo's red. Recycling the bitmap the view holds
        // does not stop that pixel from drawing red.
        assertTrue(Pictures.isGrey(Pictures.draw(view).getPixel(39, 19)));
        view.setSplashInverse();
        assertTrue(Pictures.isRed(Pictures.draw(view).getPixel(39, 19)));
        view.mpImageBitmap.recycle();
        assertTrue(Pictures.isRed(Pictures.draw(view).getPixel(39, 19)));
        view.setSplashInverse();
        assertTrue(Pictures.isGrey(Pictures.draw(view).getPixel(0, 0)));

        view.setImageBitmap(null, 0);
        assertEquals(Color.TRANSPARENT, Pictures.draw(view).getPixel(10, 10));
    }

    @Test
    public void filterThumbnailsStartWithNoFilterAndNameParseableColours() throws Exception {
        String[] thumbs = app.getAssets().list("effects");
        assertEquals("thumb_00_FFFFFF.png", thumbs[0]);
        for (String thumb : thumbs) {
            // colorOf must accept bare asset names as listed here and names with the effects/
            // folder, as in the example that yields #FF0000. parseColor throws on any name whose
            // colour it cannot read.
            Color.parseColor(EffectAdapter.colorOf(thumb));
        }
        assertEquals("#FF0000", EffectAdapter.colorOf("effects/thumb_01_FF0000.png"));
    }
}
