/*
 * Supplies the shop list's rows from three parallel arrays of names, drawable ids and price
 * strings, indexed by row position. Inflated rows keep a holder in their tag, so recycled rows
 * skip the view lookups and font setup and only rebind data. Each row's button forwards its
 * position to MainActivity as the purchase item id.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShopAdapter extends BaseAdapter {
	/**
	 * Parallel arrays: index i in each describes the same item, and images and prices must be at
	 * least as long as names.
	 */
	private String[] mBlockNames;
	private Integer[] mImageIds;
	private String[] mPrices;
	private Context mContext;
	public ShopAdapter(Context context, String[] blockNames, Integer[] imageIds, String[] prices) {
		this.mContext = context;
		this.mBlockNames = blockNames;
		this.mImageIds = imageIds;
		this.mPrices = prices;
	}
	public class ListViewHolder {
		ImageView blockImage;
		TextView blockName;
		TextView blockPrice;
		Button getButton;
	}
	@Override
	public int getCount() {
		// The count comes from names alone, so a shorter image or price array makes getView throw
		// ArrayIndexOutOfBoundsException for the last rows.
		return mBlockNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so ListView.getItemAtPosition also yields null for this
		// list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View row, ViewGroup parent) {
		ListViewHolder listViewHolder;
		// A null row means nothing can be recycled, so a new row is inflated and styled. Otherwise
		// the holder stored in its tag is reused.
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.listview_row_shop, parent, false);

			listViewHolder = new ListViewHolder();

			listViewHolder.blockName = row.findViewById(R.id.block_name_text_view);
			listViewHolder.blockImage = row.findViewById(R.id.block_image_view);
			listViewHolder.blockPrice = row.findViewById(R.id.block_price_text_view);
			listViewHolder.getButton = row.findViewById(R.id.get_button);

			// Set font and default text size
	    	Typeface font = Typeface.createFromAsset(mContext.getAssets(),  "fonts/simple.ttf");
	    	// The font is loaded from assets on each inflation, not once per adapter.
	    	listViewHolder.blockName.setTypeface(font);
	    	listViewHolder.blockName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    	listViewHolder.blockName.setTextColor(Color.WHITE);
	    	
	    	listViewHolder.blockPrice.setTypeface(font);
	    	listViewHolder.blockPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    	listViewHolder.blockPrice.setTextColor(Color.WHITE);
	    	
	    	listViewHolder.getButton.setTypeface(font);
	    	listViewHolder.getButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    	listViewHolder.getButton.setTextColor(Color.WHITE);

			// Storing the holder lets recycled rows skip findViewById on later binds.
			row.setTag(listViewHolder);
		} else {
			listViewHolder = (ListViewHolder)row.getTag();
		}
		// Rebinding on every call is required, because a recycled row still shows the data of the
		// position it last held.
		listViewHolder.blockImage.setImageResource(mImageIds[position]);
		listViewHolder.blockPrice.setText(mPrices[position]);
		listViewHolder.blockName.setText(mBlockNames[position]);
	    // A new listener replaces the old one on each bind, so a recycled row's button reports its
	    // current position rather than a stale one.
	    listViewHolder.getButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
            	// The row position itself is sent as the item id, so the order of the shop arrays
            	// decides which item a tap buys.
            	MainActivity.callGameLoopSendShopPurchase(position);
            }
	    });
		return row;
	}
}
