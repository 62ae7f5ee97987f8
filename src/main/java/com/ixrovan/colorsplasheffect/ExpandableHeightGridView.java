/*
 * A GridView that, after setExpanded(true), measures itself tall enough for every row and keeps
 * that height in its layout params; otherwise it measures as a plain GridView.
 */
package com.ixrovan.colorsplasheffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
    private boolean expanded = false;

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            // measure every row, so the grid shows all of its content inside a scroll view
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
            // Integer.MAX_VALUE >> 2 is the largest size that fits beside a MeasureSpec's two mode
            // bits; the stored height needs layout params to be set already.
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
