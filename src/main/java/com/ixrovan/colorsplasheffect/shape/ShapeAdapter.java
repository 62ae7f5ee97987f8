/*
 * Shows one image per entry of a resource array in an adapter-backed list or grid, and swaps in
 * the matching entry of a grey array for the one selected position. getView inflates the item
 * layout only when no recycled view is passed in, and keeps its ImageView in a holder stored as
 * the view's tag. Callers move the highlight by setting the public selectedPosition; the default
 * of -1 matches no position.
 */
package com.ixrovan.colorsplasheffect.shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixrovan.colorsplasheffect.R;

public class ShapeAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
    /**
     * -1 matches no real position, so no item starts out selected.
     */
    public int selectedPosition = -1;
	TypedArray typeArrayOrig;
	TypedArray typeArrayGrey;
	public ShapeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		typeArrayOrig = context.getResources().obtainTypedArray(
				R.array.char_item_id_orig);

		typeArrayGrey = context.getResources().obtainTypedArray(
				R.array.char_hover_item_id_grey);

	}

	@Override
	public int getCount() {

		// The count comes only from the original array, so the grey array must list its entries in
		// the same order and have at least as many.
		return typeArrayOrig.length();
	}

	@Override
	public Object getItem(int i) {

		// Each item is just its own position; no object backs it.
		return i;
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder = null;

		boolean flag;

		// Only a fresh view gets inflated and a holder; a recycled view already carries its holder
		// as its tag.
		if (view == null) {
			view = inflater.inflate(R.layout.adapter_text_change_item, null);

			viewHolder = new ViewHolder();
			viewHolder.imageView = view
					.findViewById(R.id.imageItem);
			viewHolder.imageView.setTag(position);

			view.setTag(viewHolder);

		} else
			viewHolder = (ViewHolder) view.getTag();

		// The selected position gets its image from the grey array and every other position from
		// the original one; an entry with no resource id falls back to the home icon.
		if (selectedPosition == position) {

			viewHolder.imageView
					.setImageResource(typeArrayGrey.getResourceId(position,
							R.drawable.ic_home_color));
			flag = false;

		} else {
			viewHolder.imageView
					.setImageResource(typeArrayOrig.getResourceId(position,
							R.drawable.ic_home_color));
			flag = true;

		}
        Log.e("getView: position",""+position );
        Log.e("getView: flag",""+flag );

		return view;
	}

	private class ViewHolder {

		ImageView imageView;

	}

}
