/*
 * Builds the shop screen inside the activity's toplayout, fills a ShopAdapter with 21 hard-coded
 * blocks, styles the header widgets and starts the screen hidden. The screen stack is shared with
 * MainActivity: the back button hides the shop and pops the stack, while the gold button shows the
 * IAP screen and pushes IAP_SCREEN. hide, show and setGold use views assigned in onCreate, so
 * onCreate must run first or they throw NullPointerException.
 */
package com.belratia.builderbuddies;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Stack;

public class ShopRelativeLayout {
	Activity mActivity;
	/**
	 * The same stack object held by the activity, so pushes and pops here change its navigation
	 * state directly.
	 */
	Stack<MainActivity.Screen> mScreenStack;
	ListView listView;
	private RelativeLayout mShopLayout;
	TextView mGoldValueTextView;
	Integer[] mImageIds;

	public ShopRelativeLayout(Activity activity, Stack<MainActivity.Screen> screenStack) {
		mActivity = activity;
		mScreenStack = screenStack;
	}

	protected void onCreate() {
		LayoutInflater layoutInflater = (LayoutInflater)mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		RelativeLayout toplayout = mActivity.findViewById(R.id.toplayout);
	    
	    // With attachToRoot true, inflate returns the root itself, so shop is toplayout and the
	    // lookups below search the whole top layout.
	    View shop = layoutInflater.inflate(R.layout.relativelayout_shop, toplayout, true);

	    // Reference views
	    mShopLayout = shop.findViewById(R.id.shop_layout);
	    listView = shop.findViewById(R.id.list);

		// Names, image ids and prices are parallel arrays of 21 entries each, and an entry's index
		// is the item id a purchase sends. Reordering one array without the others mismatches the
		// rows.
		String[] blockNames = {
				"Grass",
				"Stone",
				"Wood Planks",
				"Leaves",
				"Cobblestone",
				"Sand",
				"Dirt",
				"Log",
				"Glass",
				"Torch",
				"White Wool",
				"Black Wool",
				"Red Wool",
				"Green Wool",
				"Blue Wool",
				"Yellow Wool",
				"Magenta Wool",
				"Cyan Wool",
				"Bookcase",
				"Mossy Cobblestone",
				"Pumpkin"
		};
		
		mImageIds = new Integer[] {
				R.drawable.grass,
				R.drawable.clay,
				R.drawable.wood_planks,
				R.drawable.leaves,
				R.drawable.cobblestone,
				R.drawable.sand,
				R.drawable.dirt,
				R.drawable.tree_bark,
				R.drawable.glass,
				R.drawable.torch,
				R.drawable.cream,
				R.drawable.black,
				R.drawable.red,
				R.drawable.green,
				R.drawable.blue,
				R.drawable.yellow,
				R.drawable.magenta,
				R.drawable.cyan,
				R.drawable.bookcase,
				R.drawable.mossy_cobblestone,
				R.drawable.pumpkin,
		};
		
		// These are display strings only. The adapter shows them as text, and nothing here deducts
		// gold.
		String[] prices = {
				"1",
				"2",
				"11",
				"1",
				"2",
				"1",
				"1",
				"10",
				"5",
				"2",
				"66",
				"66",
				"66",
				"66",
				"66",
				"66",
				"66",
				"66",
				"24",
				"2",
				"2",
		};
		
		Log.i("te", "activity: " + mActivity);

		final ShopAdapter adapter = new ShopAdapter(mActivity, blockNames, mImageIds, prices);

		Log.i("te", "before listview");
		// Assign adapter to ListView
		listView.setAdapter(adapter); 
		Log.i("te", "after listview");
		
		// ListView Item Click Listener
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// getItemAtPosition returns the adapter's getItem result, which is null, so the toast
			// shows the position followed by "null".
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// ListView Clicked item value
				String  itemValue = (String) listView.getItemAtPosition(position);

				// Show Toast

				Toast.makeText(mActivity.getApplicationContext(),
						"Position :"+position+"  ListItem : " +itemValue , Toast.LENGTH_LONG)
						.show();
			}

		});
		
		Typeface baseTypeface = Typeface.createFromAsset(mActivity.getAssets(),  "fonts/simple.ttf");
		
		Button shopBackButton = shop.findViewById(R.id.shop_back_button);
		shopBackButton.setTypeface(baseTypeface);
		shopBackButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		shopBackButton.setTextColor(Color.WHITE);
		shopBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("te", "shop back button clicked");
				// Hides the view before popping, and assumes the shop is the top entry. An empty
				// stack makes pop throw EmptyStackException.
				hide();
				mScreenStack.pop();
			}
		});
		
		Button shopGoldButton = shop.findViewById(R.id.shop_gold_button);
		shopGoldButton.setTypeface(baseTypeface);
		shopGoldButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Dark text, unlike the white used on the other widgets.
		shopGoldButton.setTextColor(Color.rgb(5,  3,  0));
		shopGoldButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)mActivity).showIapRelativeLayout();
				// The shop is not hidden here, so it stays visible under the IAP screen and
				// remains on the stack below IAP_SCREEN.
				mScreenStack.push(MainActivity.Screen.IAP_SCREEN);
			}
		});
		
		mGoldValueTextView = shop.findViewById(R.id.shop_gold_value_text_view);
		mGoldValueTextView.setTypeface(baseTypeface);
		mGoldValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		mGoldValueTextView.setTextColor(Color.WHITE);
		
		TextView shopTextView = shop.findViewById(R.id.shop_text_view);
		shopTextView.setTypeface(baseTypeface);
		shopTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		shopTextView.setTextColor(Color.WHITE);
	    
		// INVISIBLE keeps the layout's space in toplayout, whereas GONE would remove it from
		// layout.
		hide();
	}
	
	public void hide() {
		mShopLayout.setVisibility(View.INVISIBLE);
	}

	public void show() {
		mShopLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the plain decimal value, so a negative amount appears with a minus sign.
	 */
	public void setGold(int gold) {
	    mGoldValueTextView.setText(Integer.toString(gold));
	}
}
