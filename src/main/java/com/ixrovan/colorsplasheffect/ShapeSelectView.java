/*
 * An image button with a normal and a selected image: a tap while normal reports onClick and
 * switches to the selected image, a tap while selected reports onClickChange. Selection follows
 * the image shown, so any other image set, as iniData sets the normal one, clears it.
 */
package com.ixrovan.colorsplasheffect;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

public class ShapeSelectView extends AppCompatImageView implements View.OnClickListener {
    private int normalRes;
    private int selectedRes;
    private boolean selected = false;
    private OnSplashClickListener mListener;

    public ShapeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setBgResource(int normal, int selected) {
        normalRes = normal;
        selectedRes = selected;
        setImageResource(normal);
    }

    public void iniData(StyleBtnMode mode) {
        setImageResource(normalRes);
    }

    // the button counts as selected while it shows its selected image
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // If normal and selected are the same resource, the button counts as selected from the
        // start.
        selected = resId == selectedRes;
    }

    public void setOnSplashClickListener(OnSplashClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        if (selected) {
            mListener.onClickChange();
        } else {
            mListener.onClick();
            // Set after the listener runs, so a listener that resets the button through iniData
            // still leaves it selected.
            setImageResource(selectedRes);
        }
    }

    public enum StyleBtnMode {
        STYLE_1
    }

    public interface OnSplashClickListener {
        void onClick();

        void onClickChange();
    }
}
