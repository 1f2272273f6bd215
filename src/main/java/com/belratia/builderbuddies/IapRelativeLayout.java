/*
 * Builds the gold pack screen. It inflates its layout into the activity's top layout, fills a list
 * with five fixed pack amounts through IapAdapter, and styles the labels and back button with one
 * asset font. Showing and hiding only toggle visibility. The back button both hides the screen and
 * pops the shared screen stack, and show() pushes nothing, so the caller must push an entry before
 * showing. Popping an empty Stack throws EmptyStackException.
 */
package com.belratia.builderbuddies;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Stack;

/**
 * Gold pack (IAP) screen wrapper. onCreate must run before show, hide, setPrices or setGold,
 * because they use fields that onCreate sets.
 */
public class IapRelativeLayout {
	ListView listView;
	/**
	 * Shared with the caller. This class only pops it, from the back button.
	 */
	Stack<MainActivity.Screen> mScreenStack;
	Activity mActivity;
	TextView mGoldValueTextView;
	IapAdapter mAdapter;
	private RelativeLayout mIapLayout;
	
	public IapRelativeLayout(Activity activity, Stack<MainActivity.Screen> screenStack) {
		mActivity = activity;
		mScreenStack = screenStack;
	}
		
	protected void onCreate() {
		Log.i("te", "iap on create");
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout toplayout = mActivity.findViewById(R.id.toplayout);
        // attachToRoot is true, so the returned view is toplayout itself. The lookups below
        // therefore search the whole top layout, not just the inflated part.
        View child = inflater.inflate(R.layout.relativelayout_iap, toplayout, true);
        
        mIapLayout = child.findViewById(R.id.iap_layout);
        
        // Get ListView object from xml
        listView = child.findViewById(R.id.iap_list);

		// Pack amounts shown as row names. Their order must match the price array given to
		// setPrices and the position passed to makePurchase, e.g. position 2 is the 5000 pack.
		String[] blockNames = { "1000", "2400", "5000", "13000", "28000" };
		Integer[] blockImageIds = {
				R.drawable.gold_coin_2,
				R.drawable.gold_coin_2,
				R.drawable.gold_coin_2,
				R.drawable.gold_coin_2,
				R.drawable.gold_coin_2,
				};
		Log.i("te", "activity: " + mActivity);
		mAdapter = new IapAdapter(mActivity, blockNames, blockImageIds);
		Log.i("te", "before listview");
		listView.setAdapter(mAdapter);
		Log.i("te", "after listview");
		
		// ListView Item Click Listener
        listView.setOnItemClickListener(new OnItemClickListener() {

              @Override
              public void onItemClick(AdapterView<?> parent, View view,
                 int position, long id) {
                 
                // ListView Clicked item value
                String  itemValue    = (String) listView.getItemAtPosition(position);
                   
                // Show Toast
                Toast.makeText(mActivity.getApplicationContext(),
                  "Position :"+position+"  ListItem : " +itemValue , Toast.LENGTH_LONG)
                  .show();
                
              }

         }); 
		
        Typeface font = Typeface.createFromAsset(mActivity.getAssets(), "fonts/simple.ttf");
        Button backButton = child.findViewById(R.id.iap_back_button);
        backButton.setTypeface(font);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        backButton.setTextColor(Color.WHITE);
        backButton.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		Log.i("te", "iap back button clicked");
        		// Hiding and popping go together here, which keeps the visible screen and the top
        		// of the stack in step.
        		hide();
        		mScreenStack.pop();
        	}
          });
        
        TextView iapTextView = child.findViewById(R.id.iap_text_view);
        iapTextView.setTypeface(font);
        iapTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        iapTextView.setTextColor(Color.WHITE);
        
        mGoldValueTextView = child.findViewById(R.id.iap_gold_value_text_view);
        mGoldValueTextView.setTypeface(font);
        mGoldValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mGoldValueTextView.setTextColor(Color.WHITE);
        
        // The screen starts hidden until show() is called.
        hide();
	}
	
	public void hide() {
		mIapLayout.setVisibility(View.INVISIBLE);
	}
	
	public void show() {
		mIapLayout.setVisibility(View.VISIBLE);
	}
	
	public void setPrices(String[] prices) {
		// Needs mAdapter from onCreate. notifyDataSetChanged makes the ListView rebind its rows so
		// the new prices appear.
		mAdapter.setPrices(prices);
		mAdapter.notifyDataSetChanged();
	}
	
	public void setGold(int value) {
		// Shows the plain integer with no grouping, e.g. 13000 becomes "13000".
		mGoldValueTextView.setText(Integer.toString(value));
	}
}
