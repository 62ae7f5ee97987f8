/*
 * Builds a horizontal toolbar of 28 splash-shape buttons plus one "original" button, and reports
 * the user's choice to a single OnSplashBarChangeListener. The layout is inflated into this
 * LinearLayout, and initView then gives each ShapeSelectView a pair of drawables and a SplashClick
 * that carries its 1-based index. Clicks go to the listener and switch text clicking on or off
 * through the shared AppState.mainActivity and AppState.textClickEnabled. mCurSplashShape records
 * the last clicked index, so the whole bar is reset only when the choice changes. The host can
 * restore a selection with resetButtonBarWithSelect and bring it into view with scrollToPos.
 */
package com.ixrovan.colorsplasheffect;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixrovan.colorsplasheffect.util.AppState;
import com.ixrovan.colorsplasheffect.shape.MainActivity;

public class EffectBarView extends LinearLayout {
    private ShapeSelectView shape1;
    private ShapeSelectView shape2;
    private ShapeSelectView shape3;
    private ShapeSelectView shape4;
    private ShapeSelectView shape5;
    private ShapeSelectView shape6;
    private ShapeSelectView shape7;
    private ShapeSelectView shape8;
    private ShapeSelectView shape9;
    private ShapeSelectView shape10;
    private ShapeSelectView shape11;
    private ShapeSelectView shape12;
    private ShapeSelectView shape13;
    private ShapeSelectView shape14;
    private ShapeSelectView shape15;
    private ShapeSelectView shape16;
    private ShapeSelectView shape17;
    private ShapeSelectView shape18;
    private ShapeSelectView shape19;
    private ShapeSelectView shape20;
    private ShapeSelectView shape21;
    private ShapeSelectView shape22;
    private ShapeSelectView shape23;
    private ShapeSelectView shape24;
    private ShapeSelectView shape25;
    private ShapeSelectView shape26;
    private ShapeSelectView shape27;
    private ShapeSelectView shape28;
    /**
     * Index of the last shape clicked through SplashClick.onClick. 0 means nothing has been
     * clicked yet, because the button indexes run from 1 to 28.
     */
    private int mCurSplashShape = 0;
    /**
     * Style passed to every button on each reset. No method in this class reassigns it, so every
     * reset uses STYLE_1.
     */
    private ShapeSelectView.StyleBtnMode styleBtnMode = ShapeSelectView.StyleBtnMode.STYLE_1;
    /**
     * Null until setOnSplashBarChangeListener is called. Every callback checks it first, so clicks
     * made before then are not forwarded.
     */
    private OnSplashBarChangeListener mListener;
    /**
     * Kept so SplashClick can pass a Context to Utils.showInterstitialGoogleAd.
     */
    Context mContext;

    /**
     * Inflates with attachToRoot set to true, so the layout's views become children of this bar.
     * That is why the findViewById calls that follow can find them.
     */
    public EffectBarView(Context context) {
        super(context);
        this.mContext=context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_toolbar_effect, this, true);
        img_ori=findViewById(R.id.img_ori);
        initView();
    }

    /**
     * Constructor used when the bar is declared in XML. It runs the same inflate-then-lookup
     * sequence as the code-only constructor.
     */
    public EffectBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext=context;
        LayoutInflater.from(context).inflate(R.layout.view_toolbar_effect, this, true);
        img_ori=findViewById(R.id.img_ori);
        initView();
    }
/**
 * Background view of the "original" entry. changeOriBg swaps it between splash00 and splash_s_00.
 */
ImageView img_ori;
    /**
     * Calls iniData with the current style on all 28 buttons. It relies on initView having filled
     * every shape field; called earlier, it would throw a NullPointerException.
     */
    private void resetButtonBar() {
        shape1.iniData(styleBtnMode);
        shape2.iniData(styleBtnMode);
        shape3.iniData(styleBtnMode);
        shape4.iniData(styleBtnMode);
        shape5.iniData(styleBtnMode);
        shape6.iniData(styleBtnMode);
        shape7.iniData(styleBtnMode);
        shape8.iniData(styleBtnMode);
        shape9.iniData(styleBtnMode);
        shape10.iniData(styleBtnMode);
        shape11.iniData(styleBtnMode);
        shape12.iniData(styleBtnMode);
        shape13.iniData(styleBtnMode);
        shape14.iniData(styleBtnMode);
        shape15.iniData(styleBtnMode);
        shape16.iniData(styleBtnMode);
        shape17.iniData(styleBtnMode);
        shape18.iniData(styleBtnMode);
        shape19.iniData(styleBtnMode);
        shape20.iniData(styleBtnMode);
        shape21.iniData(styleBtnMode);
        shape22.iniData(styleBtnMode);
        shape23.iniData(styleBtnMode);
        shape24.iniData(styleBtnMode);
        shape25.iniData(styleBtnMode);
        shape26.iniData(styleBtnMode);
        shape27.iniData(styleBtnMode);
        shape28.iniData(styleBtnMode);
    }
    /**
     * Text clicking is turned off for both values of flag, before the branch runs. The call needs
     * AppState.mainActivity to be set. true only changes the original button's background; false
     * first resets all shape buttons, then applies splash_s_00.
     */
    public void changeOriBg(boolean flag) {
        AppState.mainActivity.disableTextClick();
        AppState.textClickEnabled = false;
        if (flag) {
            img_ori.setBackgroundResource(R.drawable.splash00);
        } else {
            resetButtonBar();
            img_ori.setBackgroundResource(R.drawable.splash_s_00);
        }
    }

    /**
     * Works in three passes over the same 28 buttons: look each one up, give it its pair of
     * drawables, then attach a listener. Button N always gets index N, and this is the number the
     * listener receives.
     */
    public void initView() {
        shape1 = findViewById(R.id.shape1);
        shape2 = findViewById(R.id.shape2);
        shape3= findViewById(R.id.shape3);
        shape4= findViewById(R.id.shape4);
        shape5 = findViewById(R.id.shape5);
        shape6 = findViewById(R.id.shape6);
        shape7 = findViewById(R.id.shape7);
        shape8 = findViewById(R.id.shape8);
        shape9 = findViewById(R.id.shape9);
        shape10 = findViewById(R.id.shape10);
        shape11= findViewById(R.id.shape11);
        shape12= findViewById(R.id.shape12);
        shape13 = findViewById(R.id.shape13);
        shape14 = findViewById(R.id.shape14);
        shape15 = findViewById(R.id.shape15);
        shape16 = findViewById(R.id.shape16);
        shape17 = findViewById(R.id.shape17);
        shape18 = findViewById(R.id.shape18);
        shape19= findViewById(R.id.shape19);
        shape20= findViewById(R.id.shape20);
        shape21 = findViewById(R.id.shape21);
        shape22 = findViewById(R.id.shape22);
        shape23 = findViewById(R.id.shape23);
        shape24 = findViewById(R.id.shape24);
        shape25 = findViewById(R.id.shape25);
        shape26 = findViewById(R.id.shape26);
        shape27= findViewById(R.id.shape27);
        shape28= findViewById(R.id.shape28);
        shape1.setBgResource(R.drawable.splash_t_01, R.drawable.splash_s_01);
        shape2.setBgResource(R.drawable.splash_t_02, R.drawable.splash_s_02);
        shape3.setBgResource(R.drawable.splash_t_03, R.drawable.splash_s_03);
        shape4.setBgResource(R.drawable.splash_t_04, R.drawable.splash_s_04);
        shape5.setBgResource(R.drawable.splash_t_05, R.drawable.splash_s_05);
        shape6.setBgResource(R.drawable.splash_t_06, R.drawable.splash_s_06);
        shape7.setBgResource(R.drawable.splash_t_07, R.drawable.splash_s_07);
        shape8.setBgResource(R.drawable.splash_t_08, R.drawable.splash_s_08);
        shape9.setBgResource(R.drawable.splash_t_09, R.drawable.splash_s_09);
        shape10.setBgResource(R.drawable.splash_t_10, R.drawable.splash_s_10);
        shape11.setBgResource(R.drawable.splash_t_11, R.drawable.splash_s_11);
        shape12.setBgResource(R.drawable.splash_t_12, R.drawable.splash_s_12);
        shape13.setBgResource(R.drawable.splash_t_13, R.drawable.splash_s_13);
        shape14.setBgResource(R.drawable.splash_t_14, R.drawable.splash_s_14);
        shape15.setBgResource(R.drawable.splash_t_15, R.drawable.splash_s_15);
        // Button 16 uses the _29 drawables, here and in case 16 of resetButtonBarWithSelect. Any
        // change to this pairing has to be made in both places.
        shape16.setBgResource(R.drawable.splash_t_29, R.drawable.splash_s_29);
        shape17.setBgResource(R.drawable.splash_t_17, R.drawable.splash_s_17);
        shape18.setBgResource(R.drawable.splash_t_18, R.drawable.splash_s_18);
        shape19.setBgResource(R.drawable.splash_t_19, R.drawable.splash_s_19);
        shape20.setBgResource(R.drawable.splash_t_20, R.drawable.splash_s_20);
        shape21.setBgResource(R.drawable.splash_t_21, R.drawable.splash_s_21);
        shape22.setBgResource(R.drawable.splash_t_22, R.drawable.splash_s_22);
        shape23.setBgResource(R.drawable.splash_t_23, R.drawable.splash_s_23);
        shape24.setBgResource(R.drawable.splash_t_24, R.drawable.splash_s_24);
        shape25.setBgResource(R.drawable.splash_t_25, R.drawable.splash_s_25);
        shape26.setBgResource(R.drawable.splash_t_26, R.drawable.splash_s_26);
        shape27.setBgResource(R.drawable.splash_t_27, R.drawable.splash_s_27);
        shape28.setBgResource(R.drawable.splash_t_28, R.drawable.splash_s_28);
        // Each SplashClick keeps its index for its whole life, so one instance serves exactly one
        // button.
        SplashClick splashClick1 = new SplashClick(1);
        SplashClick splashClick2 = new SplashClick(2);
        SplashClick splashClick3 = new SplashClick(3);
        SplashClick splashClick4 = new SplashClick(4);
        SplashClick splashClick5 = new SplashClick(5);
        SplashClick splashClick6 = new SplashClick(6);
        SplashClick splashClick7 = new SplashClick(7);
        SplashClick splashClick8 = new SplashClick(8);
        SplashClick splashClick9 = new SplashClick(9);
        SplashClick splashClick10 = new SplashClick(10);
        SplashClick splashClick11 = new SplashClick(11);
        SplashClick splashClick12 = new SplashClick(12);
        SplashClick splashClick13 = new SplashClick(13);
        SplashClick splashClick14 = new SplashClick(14);
        SplashClick splashClick15 = new SplashClick(15);
        SplashClick splashClick16 = new SplashClick(16);
        SplashClick splashClick17 = new SplashClick(17);
        SplashClick splashClick18 = new SplashClick(18);
        SplashClick splashClick19 = new SplashClick(19);
        SplashClick splashClick20 = new SplashClick(20);
        SplashClick splashClick21 = new SplashClick(21);
        SplashClick splashClick22= new SplashClick(22);
        SplashClick splashClick23= new SplashClick(23);
        SplashClick splashClick24= new SplashClick(24);
        SplashClick splashClick25= new SplashClick(25);
        SplashClick splashClick26= new SplashClick(26);
        SplashClick splashClick27= new SplashClick(27);
        SplashClick splashClick28= new SplashClick(28);
        shape1.setOnSplashClickListener(splashClick1);
        shape2.setOnSplashClickListener(splashClick2);
        shape3.setOnSplashClickListener(splashClick3);
        shape4.setOnSplashClickListener(splashClick4);
        shape5.setOnSplashClickListener(splashClick5);
        shape6.setOnSplashClickListener(splashClick6);
        shape7.setOnSplashClickListener(splashClick7);
        shape8.setOnSplashClickListener(splashClick8);
        shape9.setOnSplashClickListener(splashClick9);
        shape10.setOnSplashClickListener(splashClick10);
        shape11.setOnSplashClickListener(splashClick11);
        shape12.setOnSplashClickListener(splashClick12);
        shape13.setOnSplashClickListener(splashClick13);
        shape14.setOnSplashClickListener(splashClick14);
        shape15.setOnSplashClickListener(splashClick15);
        shape16.setOnSplashClickListener(splashClick16);
        shape17.setOnSplashClickListener(splashClick17);
        shape18.setOnSplashClickListener(splashClick18);
        shape19.setOnSplashClickListener(splashClick19);
        shape20.setOnSplashClickListener(splashClick20);
        shape21.setOnSplashClickListener(splashClick21);
        shape22.setOnSplashClickListener(splashClick22);
        shape23.setOnSplashClickListener(splashClick23);
        shape24.setOnSplashClickListener(splashClick24);
        shape25.setOnSplashClickListener(splashClick25);
        shape26.setOnSplashClickListener(splashClick26);
        shape27.setOnSplashClickListener(splashClick27);
        shape28.setOnSplashClickListener(splashClick28);
        // The "original" entry is the ly_ori container, not a ShapeSelectView, so it gets a plain
        // View.OnClickListener.
        findViewById(R.id.ly_ori).setOnClickListener(new OriClickListener());
    }

    /**
     * Only forwards to clickOriFunc. Neither the shape buttons nor mCurSplashShape are touched
     * here; the host can call changeOriBg if the bar should change.
     */
    class OriClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.clickOriFunc();
            }
        }
    }

    /**
     * Bridges a button's own click callbacks to the bar listener and adds the bar-level
     * bookkeeping.
     */
    private class SplashClick implements ShapeSelectView.OnSplashClickListener {
        private int shapeIndex;

        public SplashClick(int index) {
            shapeIndex = index;
        }

        @Override
        public void onClick() {
            // MainActivity.flagAd acts as a one-shot switch. The first click that finds it true
            // clears it and calls Utils.showInterstitialGoogleAd. Later clicks skip this until
            // code elsewhere sets the flag back to true.
            if (MainActivity.flagAd) {
                MainActivity.flagAd = false;
                Utils.showInterstitialGoogleAd(mContext);
            }
            // Text clicking is re-enabled only when a listener is set. With no listener, the click
            // changes no shared state here.
            if (mListener != null) {
                mListener.clickSplash(shapeIndex);
                AppState.mainActivity.enableTextClick();
                AppState.textClickEnabled = true;
            }
            // The bar is reset only on a real change, and only after the listener has been
            // notified. For example, with 3 current, clicking 7 resets all 28 buttons and stores
            // 7. Clicking 7 again leaves the buttons as they are.
            if (mCurSplashShape != shapeIndex) {
                resetButtonBar();
            }
            // Updated even when no listener is set, so the next click compares against this index
            // either way.
            mCurSplashShape = shapeIndex;
        }

        @Override
        public void onClickChange() {
            if (mListener != null) {
                mListener.clickSplash(shapeIndex);
                AppState.mainActivity.enableTextClick();
                AppState.textClickEnabled = true;
            }
        }
    }

    /**
     * Resets every button, then sets the selected drawable on just the one matching index. An
     * index outside 1..28, such as 0, matches no case and leaves all buttons reset.
     * mCurSplashShape is not changed, so the next onClick still compares against the last clicked
     * index.
     */
    public void resetButtonBarWithSelect(int index) {
        resetButtonBar();
        switch (index) {
            case 1:
                shape1.setImageResource(R.drawable.splash_s_01);
                break;
            case 2:
                shape2.setImageResource(R.drawable.splash_s_02);
                break;
            case 3:
                shape3.setImageResource(R.drawable.splash_s_03);
                break;
            case 4:
                shape4.setImageResource(R.drawable.splash_s_04);
                break;
            case 5:
                shape5.setImageResource(R.drawable.splash_s_05);
                break;
            case 6:
                shape6.setImageResource(R.drawable.splash_s_06);
                break;
            case 7:
                shape7.setImageResource(R.drawable.splash_s_07);
                break;
            case 8:
                shape8.setImageResource(R.drawable.splash_s_08);
                break;
            case 9:
                shape9.setImageResource(R.drawable.splash_s_09);
                break;
            case 10:
                shape10.setImageResource(R.drawable.splash_s_10);
                break;
            case 11:
                shape11.setImageResource(R.drawable.splash_s_11);
                break;
            case 12:
                shape12.setImageResource(R.drawable.splash_s_12);
                break;
            case 13:
                shape13.setImageResource(R.drawable.splash_s_13);
                break;
            case 14:
                shape14.setImageResource(R.drawable.splash_s_14);
                break;
            case 15:
                shape15.setImageResource(R.drawable.splash_s_15);
                break;
            // Uses splash_s_29, matching the drawable pair given to button 16 in initView.
            case 16:
                shape16.setImageResource(R.drawable.splash_s_29);
                break;
            case 17:
                shape17.setImageResource(R.drawable.splash_s_17);
                break;
            case 18:
                shape18.setImageResource(R.drawable.splash_s_18);
                break;
            case 19:
                shape19.setImageResource(R.drawable.splash_s_19);
                break;
            case 20:
                shape20.setImageResource(R.drawable.splash_s_20);
                break;
            case 21:
                shape21.setImageResource(R.drawable.splash_s_21);
                break;
            case 22:
                shape22.setImageResource(R.drawable.splash_s_22);
                break;
            case 23:
                shape23.setImageResource(R.drawable.splash_s_23);
                break;
            case 24:
                shape24.setImageResource(R.drawable.splash_s_24);
                break;
            case 25:
                shape25.setImageResource(R.drawable.splash_s_25);
                break;
            case 26:
                shape26.setImageResource(R.drawable.splash_s_26);
                break;
            case 27:
                shape27.setImageResource(R.drawable.splash_s_27);
                break;
            case 28:
                shape28.setImageResource(R.drawable.splash_s_28);
                break;
        }

    }

    /**
     * Scrolls so that item number position (1-based) sits at the left edge. It assumes every item
     * is as wide as splashShape1. For example, position 5 with a width of 120 px scrolls to x = 4
     * * 120 = 480, and position 1 scrolls to 0.
     */
    public void scrollToPos(final int position) {
        final HorizontalScrollView horizontalScrollView = findViewById(R.id.ly_scroll);
        final LinearLayout linearLayout = findViewById(R.id.splashShape1);
        int delayMillis = 1500;
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The width is read when the runnable runs, 1500 ms after the call, rather than at
                // the moment scrollToPos is called.
                horizontalScrollView.smoothScrollTo((position - 1) * linearLayout.getWidth(), 0);
            }
        }, delayMillis);
    }

    /**
     * Replaces any earlier listener. Passing null stops all forwarding, and with it the text-click
     * enabling in SplashClick.
     */
    public void setOnSplashBarChangeListener(OnSplashBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * clickSplash receives the button index from 1 to 28, from either onClick or onClickChange.
     * clickOriFunc is raised by taps on ly_ori.
     */
    public interface OnSplashBarChangeListener {
        public void clickSplash(int index);

        public void clickOriFunc();
    }

}
