/*
 * Backs a grid of item slots from two parallel arrays: image resource ids and quantities.
 * setDrawable edits both arrays in place. Each cell shows its image and its quantity, and leaves
 * the label blank when the quantity is zero.
 */
package com.belratia.builderbuddies;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private Integer[] mThumbIds;
	/**
	 * Read at the same positions as mThumbIds, so it must be at least as long; getCount uses only
	 * mThumbIds.
	 */
	private Integer[] mQuantities;

	public ImageAdapter(Context c, Integer[] thumbIds, Integer[] quantities) {
		mContext = c;
		mThumbIds = thumbIds;
		mQuantities = quantities;
	}

	public int getCount() {
		return mThumbIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// inflate or reuse a row showing the item's image and quantity
	public View getView(int position, View row, ViewGroup parent) {
		Holder holder;
		
		// New rows are inflated and styled once. Recycled rows reuse the holder stored in their
		// tag.
		if (row == null) {			
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.expandedgridview_row, parent, false);
			holder = new Holder();
			holder.imageView = row.findViewById(R.id.expanded_image_view);
			holder.textView = row.findViewById(R.id.expanded_text_view);
			
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/simple.ttf");
			holder.textView.setTypeface(font);
			holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			holder.textView.setTextColor(Color.WHITE);
			row.setTag(holder);
		} else {
			holder = (Holder)row.getTag();
		}
		
		holder.imageView.setImageResource(mThumbIds[position]);
		// A zero quantity hides the count, so an empty slot shows only its image, while a quantity
		// of 3 shows "3".
		if (mQuantities[position] == 0) {
			holder.textView.setText("");
		} else {
			holder.textView.setText(mQuantities[position].toString());
		}

		return row;
	}
	
	public class Holder {
		ImageView imageView;
		TextView textView;
	}

	/**
	 * Changes only the arrays. The grid shows the change once the adapter is notified or the row
	 * is rebound.
	 */
	void setDrawable(int position, int id, int quantity) {
		mThumbIds[position] = id;
		mQuantities[position] = quantity;
	}
}
