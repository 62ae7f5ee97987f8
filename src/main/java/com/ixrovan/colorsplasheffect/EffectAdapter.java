/*
 * Feeds a RecyclerView with one image per thumbnail path, decoding each from the app's assets when
 * its row is bound. A tap hands the row's position and the colour taken from its file name to
 * MainActivity.updateFilter. Binding, counting and clicks all read the same thumbs array, so its
 * order fixes each filter's index.
 */
package com.ixrovan.colorsplasheffect;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrovan.colorsplasheffect.shape.MainActivity;

import java.io.IOException;
import java.io.InputStream;

// The filter thumbnails of assets/effects; a name thumb_NN_RRGGBB.png carries the filter's tint colour.
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {
    private final String[] thumbs;
    private final MainActivity activity;

    public EffectAdapter(String[] thumbs, MainActivity activity, int height) {
        // The array is kept by reference, not copied, so a later change to it shows on the next
        // bind.
        this.thumbs = thumbs;
        this.activity = activity;
    }

    /**
     * Takes the text between the last underscore and the last dot and prefixes '#':
     * "effects/thumb_03_FF8800.png" gives "#FF8800"; a name without a dot makes substring throw.
     */
    static String colorOf(String thumb) {
        return "#" + thumb.substring(thumb.lastIndexOf('_') + 1, thumb.lastIndexOf('.'));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_effect_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A missing asset only logs its stack trace, so a recycled holder keeps showing the image
        // it had before.
        try (InputStream in = activity.getAssets().open(thumbs[position])) {
            holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            // The item layout's root must itself be an ImageView, or this cast throws
            // ClassCastException.
            image = (ImageView) view;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            activity.updateFilter(position, colorOf(thumbs[position]));
        }
    }
}
