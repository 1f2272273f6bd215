/*
 * Supplies a ListView of purchasable packs. Each row shows the name and image at its position plus
 * the price from mPrices at that position. Its button calls makePurchase on the context with that
 * position. Prices start as five empty strings until setPrices replaces them, after which the
 * owner must notify the list so it redraws.
 */
package com.belratia.builderbuddies;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class IapAdapter extends BaseAdapter {
	/**
	 * Indexed by row position alongside mBlockNames and mImageIds, so each array must be at least
	 * getCount() long. The defaults cover five rows.
	 */
	private String[] mPrices = { "", "", "", "", "" };
	private Context mContext;
	private String[] mBlockNames;
	private Integer[] mImageIds;
	
	public IapAdapter(Context c, String[] blockNames, Integer[] images) {
		Log.i("te", "iap adapter constructor");
		mContext = c;
		mBlockNames = blockNames;
		mImageIds = images;
	}
	
	@Override
	public int getCount() {
		// The row count comes from the names array alone; the image and price arrays are never
		// checked against it.
		return mBlockNames.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A recycled row keeps its holder in the view tag, so inflating and font styling happen only
	 * for new rows. Image, price, name and click listener are reset on every call, because a
	 * recycled row may last have shown another position.
	 */
	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		ListViewHolder listViewHolder;
		
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.listview_row_iap, parent, false);
			listViewHolder = new ListViewHolder();
			listViewHolder.blockName = row.findViewById(R.id.iap_block_name_text_view);
			listViewHolder.blockImage = row.findViewById(R.id.iap_block_image_view);
			listViewHolder.blockPrice = row.findViewById(R.id.iap_block_price_text_view);
			listViewHolder.getButton = row.findViewById(R.id.iap_get_button);
			
			Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/simple.ttf");
			listViewHolder.blockName.setTypeface(font);
			listViewHolder.blockName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			listViewHolder.blockName.setTextColor(Color.WHITE);
			
			listViewHolder.blockPrice.setTypeface(font);
			listViewHolder.blockPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			listViewHolder.blockPrice.setTextColor(Color.rgb(64, 244, 46));
			
			listViewHolder.getButton.setTypeface(font);
			listViewHolder.getButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			listViewHolder.getButton.setTextColor(Color.WHITE);
			
			row.setTag(listViewHolder);
		} else {
			listViewHolder = (ListViewHolder) row.getTag();
		}
		
		listViewHolder.blockImage.setImageResource(mImageIds[position]);
		listViewHolder.blockPrice.setText(mPrices[position]);
		listViewHolder.blockName.setText(mBlockNames[position]);
		
		// The context must be a MainActivity, or the cast fails when the button is clicked. The
		// final position is captured, so each button buys its own row.
		listViewHolder.getButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)mContext).makePurchase(position);
			}
		});
		
		return row;
	}
	
	public class ListViewHolder {
		TextView blockName;
		ImageView blockImage;
		TextView blockPrice;
		Button getButton;
	}

	/**
	 * Replaces the reference without copying. Callers must notify the adapter for visible rows to
	 * pick up the new prices.
	 */
	void setPrices(String[] prices) {
		mPrices = prices;
	}
}
