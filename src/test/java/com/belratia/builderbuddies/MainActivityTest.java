/*
 * Drives the activity through its views as a user would and compares the exact engine log lines.
 * The tests cover start-up, touch forwarding by pointer id, the shop and gold-pack screens with
 * their shared screen stack, inventory slot selection and chat sending. The helpers text and image
 * read a child view's text and the resource its drawable came from. The touch helper builds
 * multi-pointer events whose ids start at 5 and so differ from their indexes.
 */
package com.belratia.builderbuddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import billing.PlayBilling;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheGame() {
		// Captured before start, to show that start makes a new chunk window thread.
		HandlerThread earlier = App.chunkWindowThread();
		MainActivity activity = App.start();
		assertTrue(App.pointer() != 0);
		// Start logs exactly two engine lines; the init line has an empty installer name here, and
		// 140 at one pixel a dp.
		assertEquals(Arrays.asList("init_asset_manager android.content.res.AssetManager", "init  140"), App.engine());
		assertNotNull(App.renderer(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.shop_layout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.iap_layout).getVisibility());
		assertTrue(App.chunkWindowThread() != earlier);
	}

	@Test
	public void startPassesTheInstallerAndALaterRendererReusesTheEngine() {
		MainActivity activity = App.start();
		App.clearEngine();
		// App.start only resets the flag before it starts the app, so a renderer made after that
		// finds the engine made and logs only the asset manager.
		new RendererWrapper(activity);
		assertEquals(Arrays.asList("init_asset_manager android.content.res.AssetManager"), App.engine());

		// The installer's name, and 140dp at 1.5 pixels a dp.
		App.clearEngine();
		// hdpi is 1.5 pixels a dp, so 140 becomes 210.
		RuntimeEnvironment.setQualifiers("hdpi");
		activity.getPackageManager().setInstallerPackageName("com.belratia.builderbuddies", "com.android.vending");
		App.start();
		assertEquals("init com.android.vending 210", App.engine().get(1));
	}

	@Test
	public void touchesReachTheEngineByPointer() {
		MainActivity activity = App.start();
		View view = activity.findViewById(R.id.surfaceviewclass);
		App.clearEngine();
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1000, 10, 20));
		// Pointer index 1 is shifted into the action, so the pointer that goes down is the second
		// one, with id 6.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1100, 10, 20, 30, 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 1200, 11, 21, 31, 41));
		// The up event names index 1 again, so only id 6 ends; id 5 stays down until the cancel.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 1300, 11, 21, 32, 42));
		// The cancel carries one pointer, so exactly one cancelled line is logged.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 1400, 12, 22));
		long p = App.pointer();
		assertEquals(Arrays.asList(
				"on_touches_began " + p + " 1.000 5 10.0 20.0",
				"on_touches_began " + p + " 1.100 6 30.0 40.0",
				"on_touches_moved " + p + " 1.200 5 11.0 21.0",
				"on_touches_moved " + p + " 1.200 6 31.0 41.0",
				"on_touches_ended " + p + " 1.300 6 32.0 42.0",
				"on_touches_cancelled " + p + " 1.400 5 12.0 22.0"), App.engine());
	}

	// A touch event with a pointer for each x, y pair; their ids (5, 6, ...) are not their indexes.
	private static MotionEvent touch(int action, long time, float... xy) {
		// Two values per pointer: four values make two pointers.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = 5 + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// The down time is fixed at 1000 and only the event time varies, which gives the 1.000 to
		// 1.400 seconds in the log.
		return MotionEvent.obtain(1000, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void shopShowsItsRowsBuysAndOpensTheGoldScreen() {
		MainActivity activity = App.start();
		ShopRelativeLayout shop = activity.mShopRelativeLayout;
		activity.findViewById(R.id.shop_button).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shop_layout).getVisibility());
		// The shop button pushed exactly one entry.
		assertEquals(Arrays.asList(MainActivity.Screen.SHOP_SCREEN), shop.mScreenStack);

		ListView list = activity.findViewById(R.id.list);
		// 21 rows cover positions 0 to 20; row 2 is checked for its name, price and icon.
		assertEquals(21, list.getAdapter().getCount());
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Wood Planks", text(row, R.id.block_name_text_view));
		assertEquals("11", text(row, R.id.block_price_text_view));
		assertEquals(R.drawable.wood_planks, image(row, R.id.block_image_view));
		App.clearEngine();
		row.findViewById(R.id.get_button).performClick();
		// Row 2's view is reused for position 20, and its button then sends 20, so the button
		// follows the position it was last bound to.
		list.getAdapter().getView(20, row, list).findViewById(R.id.get_button).performClick();
		assertEquals(Arrays.asList("game_loop_send_shop_purchase " + App.pointer() + " 2",
				"game_loop_send_shop_purchase " + App.pointer() + " 20"), App.engine());

		// A row click, unlike its button, shows a toast that starts with its position.
		list.performItemClick(row, 4, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Position :4"));
		shop.setGold(1234);
		assertEquals("1234", text(activity.findViewById(R.id.toplayout), R.id.shop_gold_value_text_view));

		activity.findViewById(R.id.shop_gold_button).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iap_layout).getVisibility());
		// The gold button pushes IAP_SCREEN on top of SHOP_SCREEN.
		assertEquals(Arrays.asList(MainActivity.Screen.SHOP_SCREEN, MainActivity.Screen.IAP_SCREEN), shop.mScreenStack);
		// Backs are pressed newest first, which empties the stack and hides both layouts.
		activity.findViewById(R.id.iap_back_button).performClick();
		activity.findViewById(R.id.shop_back_button).performClick();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.iap_layout).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.shop_layout).getVisibility());
		assertEquals(Collections.emptyList(), shop.mScreenStack);
	}

	@Test
	public void goldScreenListsThePacksWithTheirPrices() {
		MainActivity activity = App.start();
		ListView list = activity.findViewById(R.id.iap_list);
		assertEquals(5, list.getAdapter().getCount());
		String[] names = { "1000", "2400", "5000", "13000", "28000" };
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], text(row, R.id.iap_block_name_text_view));
			// Prices stay empty until setPrices is called.
			assertEquals("", text(row, R.id.iap_block_price_text_view));
			assertEquals(R.drawable.gold_coin_2, image(row, R.id.iap_block_image_view));
		}
		// Prices are given in row order, so position 3 gets "$9".
		activity.mIapRelativeLayout.setPrices(new String[] { "$1", "$2", "$4", "$9", "$19" });
		assertEquals("$9", text(list.getAdapter().getView(3, null, list), R.id.iap_block_price_text_view));
		activity.mIapRelativeLayout.setGold(77);
		assertEquals("77", text(activity.findViewById(R.id.toplayout), R.id.iap_gold_value_text_view));
	}

	@Test
	public void goldPackReceiptReachesTheEngineOnlyWhenPaid() {
		MainActivity activity = App.start();
		ListView list = activity.findViewById(R.id.iap_list);
		App.clearEngine();
		// The default billing object never pays, so nothing is logged.
		list.getAdapter().getView(3, null, list).findViewById(R.id.iap_get_button).performClick();
		assertEquals(Collections.emptyList(), App.engine());

		// makePurchase reads mBilling on each call, so this paying object takes over for the next
		// click.
		activity.mBilling = new PlayBilling() {
			@Override
			public void purchase(android.app.Activity activity, int product, Listener listener) {
				// The product is the row's position, so row 3 gives {"pack":3}.
				listener.onPurchased("{\"pack\":" + product + "}", "signed");
			}
		};
		list.getAdapter().getView(3, null, list).findViewById(R.id.iap_get_button).performClick();
		assertEquals(Arrays.asList("game_loop_send_iap_receipt " + App.pointer() + " "
				+ Installation.id(activity) + " {\"pack\":3} signed"), App.engine());
	}

	@Test
	public void inventoryGridShowsSlotsAndSelectsTheTappedOne() {
		MainActivity activity = App.start();
		GridView grid = activity.findViewById(R.id.expandedgridview);
		// The grid was laid out by setup; slot 1 shows clay with quantity 0, and the quantity text
		// is empty.
		View slot = grid.getChildAt(1);
		assertEquals(R.drawable.clay, image(slot, R.id.expanded_image_view));
		assertEquals("", text(slot, R.id.expanded_text_view));

		activity.mImageAdapter.setDrawable(1, R.drawable.torch, 5);
		activity.mImageAdapter.notifyDataSetChanged();
		// The relayout after notifyDataSetChanged runs on the main looper, so it is idled before
		// the view is read again.
		shadowOf(Looper.getMainLooper()).idle();
		slot = grid.getChildAt(1);
		assertEquals(R.drawable.torch, image(slot, R.id.expanded_image_view));
		assertEquals("5", text(slot, R.id.expanded_text_view));

		App.clearEngine();
		// The tapped position, 1, is what reaches the engine.
		grid.performItemClick(slot, 1, 0);
		assertEquals(Arrays.asList("game_loop_set_active_item " + App.pointer() + " 1"), App.engine());
	}

	@Test
	public void chatBoxSendsItsTextWhenBackClosesTheKeyboard() {
		MainActivity activity = App.start();
		MyEditText chat = activity.findViewById(R.id.editText);
		chat.setText("héllo all");
		App.clearEngine();
		// A back press whose action is down sends nothing; only the up event sends.
		chat.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		chat.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The é comes through the UTF-8 bytes whole, and the box is cleared afterwards.
		assertEquals(Arrays.asList("game_loop_send_chat " + App.pointer() + " héllo all"), App.engine());
		assertEquals("", chat.getText().toString());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static int image(View parent, int id) {
		// Compares the resource id the drawable was created from, not the pixels.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
