/*
 * Backs an adapter view with one image per entry of the text item array. The single position equal
 * to selectedPosition shows the matching entry of the hover array instead. Recycled views reuse
 * the ImageView cached in a holder on the view's tag, so the layout is inflated only for new
 * views.
 */
package com.ixrovan.colorsplasheffect.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrovan.colorsplasheffect.R;

public class TextAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	/**
	 * Both arrays are read by position, so the hover array must follow the same order as the text
	 * array.
	 */
	TypedArray textArray, hoverArray;
	public int selectedPosition = -1;

	public TextAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		textArray = context.getResources().obtainTypedArray(R.array.text_item_id);
		hoverArray = context.getResources().obtainTypedArray(R.array.number_hover);

	}

	@Override
	public int getCount() {

		// The item count is taken from the text array alone.
		return textArray.length();
	}

	@Override
	public Object getItem(int i) {

		return i;
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;

		// A null view means nothing can be recycled, so the layout is inflated and its holder
		// attached; otherwise the holder is read back from the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_text_change_item, null);

			viewHolder = new ViewHolder();
			viewHolder.imageView = view.findViewById(R.id.imageItem);
			viewHolder.imageView.setTag(position);

			view.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) view.getTag();

		// If the image entry at a position has no resource id, the home icon is used.
		if (selectedPosition == position) {
			viewHolder.imageView.setImageResource(hoverArray.getResourceId(position, R.drawable.ic_home_color));
		} else {
			viewHolder.imageView.setImageResource(textArray.getResourceId(position, R.drawable.ic_home_color));
		}

		return view;
	}

	private class ViewHolder {

		ImageView imageView;

	}

}
