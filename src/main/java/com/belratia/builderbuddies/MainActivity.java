/*
 * Sets up the game's screen: a GLES 2 view whose renderer receives every touch, the shop and
 * gold-pack layouts, the inventory grid and the chat box. Input from each of these goes to the
 * engine through the renderer. Inventory taps select an item, chat text is sent as UTF-8 bytes,
 * shop rows buy through callGameLoopSendShopPurchase, and paid gold packs send their receipt. The
 * shop button pushes SHOP_SCREEN onto a stack that both layouts also hold, and their back buttons
 * pop it again.
 */
package com.belratia.builderbuddies;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Stack;

import billing.PlayBilling;

/**
 * The game's activity: the engine's view, the shop and gold-pack screens, the inventory grid and
 * the chat box.
 */
public class MainActivity extends Activity implements MyEditTextImeBackListener {
	/**
	 * The entries pushed onto mScreenStack, one for each layout that is open.
	 */
	public enum Screen {
		SHOP_SCREEN,
		IAP_SCREEN
	}

	// Static, so that the shop's rows reach the renderer through callGameLoopSendShopPurchase.
	private static RendererWrapper mRenderer;
	private GLSurfaceView mGLSurfaceView;
	/**
	 * The same stack object goes to both layouts, so a push here and a pop there act on one
	 * history.
	 */
	private Stack<Screen> mScreenStack = new Stack<Screen>();
	ShopRelativeLayout mShopRelativeLayout;
	IapRelativeLayout mIapRelativeLayout;
	ImageAdapter mImageAdapter;
	/**
	 * Not final, and read on every makePurchase call, so a billing object assigned later is used
	 * from the next purchase on.
	 */
	PlayBilling mBilling = new PlayBilling();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Each new activity overwrites the static field, so the static shop call reaches the
		// renderer of the newest activity.
		mRenderer = new RendererWrapper(this);
		mGLSurfaceView = findViewById(R.id.surfaceviewclass);
		// GLSurfaceView needs the context version set before setRenderer.
		mGLSurfaceView.setEGLContextClientVersion(2);
		mGLSurfaceView.setRenderer(mRenderer);
		mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				passTouches(event);
				// Returning true consumes the down event, so the move and up events of the same
				// gesture keep coming to this view.
				return true;
			}
		});

		// The engine's world edits run on this wrapper's thread.
		new ChunkWindowWrapper();

		// Both layouts are built before the grid, which takes its slot count and icons from the
		// shop's mImageIds.
		mShopRelativeLayout = new ShopRelativeLayout(this, mScreenStack);
		mShopRelativeLayout.onCreate();
		mIapRelativeLayout = new IapRelativeLayout(this, mScreenStack);
		mIapRelativeLayout.onCreate();

		Button shopButton = findViewById(R.id.shop_button);
		shopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mShopRelativeLayout.show();
				mScreenStack.push(Screen.SHOP_SCREEN);
			}
		});

		// A slot for each block the shop sells, all empty.
		Integer[] quantities = new Integer[mShopRelativeLayout.mImageIds.length];
		// A new Integer[] holds nulls, so each slot is set to 0 before the adapter reads it.
		Arrays.fill(quantities, 0);
		// The adapter gets a copy, so the grid and the shop do not share one array of icons.
		mImageAdapter = new ImageAdapter(this, mShopRelativeLayout.mImageIds.clone(), quantities);
		GridView gridView = findViewById(R.id.expandedgridview);
		gridView.setAdapter(mImageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position is passed as the item number; a tap on slot 1 sends 1.
				mRenderer.handleGameLoopSetActiveItem(position);
			}
		});

		((MyEditText) findViewById(R.id.editText)).setOnEditTextImeBackListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The GL thread is paused and resumed together with the activity.
		mGLSurfaceView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLSurfaceView.onResume();
	}

	// Each pointer that goes down, moves, goes up or is cancelled, with the event time in seconds.
	private void passTouches(MotionEvent event) {
		// Milliseconds are turned into seconds, so an event time of 1100 becomes 1.1.
		double timestamp = event.getEventTime() / 1000.0;
		// The action index is only used for down and up, where it names the pointer that changed;
		// a second finger going down has index 1.
		int index = event.getActionIndex();
		int pointerId = event.getPointerId(index);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				mRenderer.handleTouchesBegan(timestamp, pointerId, event.getX(index), event.getY(index));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				mRenderer.handleTouchesEnded(timestamp, pointerId, event.getX(index), event.getY(index));
				break;
			case MotionEvent.ACTION_MOVE:
				// A move event has no single changed pointer, so every pointer present is reported
				// with its own id and position.
				for (int i = 0; i < event.getPointerCount(); i++) {
					mRenderer.handleTouchesMoved(timestamp, event.getPointerId(i), event.getX(i), event.getY(i));
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancel ends every pointer still down, so each one is reported.
				for (int i = 0; i < event.getPointerCount(); i++) {
					mRenderer.handleTouchesCancelled(timestamp, event.getPointerId(i), event.getX(i), event.getY(i));
				}
				break;
		}
	}

	public static void callGameLoopSendShopPurchase(int itemId) {
		mRenderer.handleGameLoopSendShopPurchase(itemId);
	}

	public void showIapRelativeLayout() {
		mIapRelativeLayout.show();
	}

	// Buys the gold pack of that row; a paid purchase's receipt goes to the engine.
	public void makePurchase(int position) {
		// The listener fires only for a paid purchase, so an unpaid one sends nothing to the
		// engine.
		mBilling.purchase(this, position, new PlayBilling.Listener() {
			@Override
			public void onPurchased(String purchaseData, String signature) {
				mRenderer.handleGameLoopSendIapReceipt(purchaseData, signature);
			}
		});
	}

	@Override
	public void onImeBack(MyEditText ctrl, String text) {
		// Non-ASCII text grows here: "é" is two bytes in UTF-8.
		mRenderer.handleGameLoopSendChat(text.getBytes(StandardCharsets.UTF_8));
		// The box is cleared after sending, so the next back press does not send the same text
		// again.
		ctrl.setText("");
	}
}
