/*
 * Bridges Android's GLSurfaceView render callbacks and UI actions to a native engine loaded from
 * the "game" library. The first constructor call in a process creates the engine and keeps its
 * handle in a static field, and most native calls pass that handle as their first argument.
 * Surface creation, resize and each frame are forwarded from the renderer callbacks, and
 * onDrawFrame first sleeps to hold about 30 frames per second. Touch, chat, character, shop and
 * sign-in actions are forwarded unchanged. Sign-in and purchase receipts also carry the
 * installation id saved at first construction.
 */
package com.belratia.builderbuddies;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.belratia.builderbuddies.platform.PlatformFileUtils;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RendererWrapper implements GLSurfaceView.Renderer {

	// load the shared library libgame.so
	static {
		// Runs once, when the class loads, so the library is loaded before any native method below
		// can be called.
		System.loadLibrary("game");
		// The field declared further down has no initializer, so this false is kept until the
		// constructor sets it to true.
		nativeEngineInitialized = false;
	}

	// called once on application start
	public static native long init(String mobile_type, int move_side);

	//called after context created
	public static native void on_surface_created(long native_ptr);

	// called after surface changed size, enter this point
	public static native void on_surface_changed(long native_ptr, int width, int height);

	// called when surface is ready to render again
	public static native void on_draw_frame(long native_ptr);

	// rendering
	private static native void renderer_update_buffers(long native_ptr, long entities);

	// input
	private static native void on_touches_began(long native_ptr, double timestamp, int pointerId, float x, float y);
	/**
	 * The moved, ended and cancelled calls take the same arguments as began and differ only in
	 * which native entry receives them.
	 */
	private static native void on_touches_moved(long native_ptr, double timestamp, int pointerId, float x, float y);
	private static native void on_touches_ended(long native_ptr, double timestamp, int pointerId, float x, float y);
	private static native void on_touches_cancelled(long native_ptr, double timestamp, int pointerId, float x, float y);

	// game loop
	private static native void game_loop_jump(long native_ptr);
	private static native void game_loop_sign_in(long native_ptr, String uuid);
	private static native void game_loop_connect(long native_ptr);
	private static native void game_loop_disconnect(long native_ptr);
	private static native void game_loop_set_active_item(long native_ptr, int slot);
	private static native void game_loop_exit_world(long native_ptr);
	private static native void game_loop_send_shop_purchase(long native_ptr, int itemId);
	
	private static native void game_loop_sign_out(long native_ptr);

	private static native void game_loop_send_iap_receipt(long native_ptr, String uuid, String receipt, String signature);
	
	// chat
	private static native void game_loop_send_chat(long native_ptr, byte[] bytesToSend);

	// set skin (character)
	private static native void game_loop_create_character(long native_ptr, String firstName, String lastName, int gender);
	
	private static native void game_loop_enter_world(long native_ptr, String firstName, String lastName);
	
	/**
	 * Unlike most natives here, this one and renderer_update_buffers take a pointer from the
	 * caller rather than the stored engine handle.
	 */
	private static native void main_deserialize(long native_ptr, int bytes2to4, int bytes5and6, long bytes7to_end);
	
	private static native void request_random_name(long native_ptr, int gender);
	
	private static native void game_loop_delete_character(long native_ptr, String firstName, String lastName);

	// initialize native engine once on entry
	private static boolean nativeEngineInitialized;
	/**
	 * Handle returned by init. It is static, so every instance and every recreated renderer shares
	 * the one engine, and it stays zero until the first constructor runs.
	 */
	private static long nativeEnginePointer;

	/**
	 * Set only when the engine is first created, so later instances reuse the first Context's
	 * installation id.
	 */
	private static String uuid;
	/**
	 * Per instance: the moment the last frame began drawing, which onDrawFrame uses to measure the
	 * frame budget.
	 */
	private long startTime;

	/**
	 * The asset manager is handed over on every construction, even when the engine already exists,
	 * so the newest Context's assets replace the previous ones.
	 */
	public RendererWrapper(Context context) {
		// set Java asset manager
		PlatformFileUtils.init_asset_manager(context.getAssets());

		// Guards against calling init a second time when the view or activity is recreated in the
		// same process.
		if (!RendererWrapper.nativeEngineInitialized) {
			uuid = Installation.id(context);

			String appStore = "";
			String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			// getInstallerPackageName returns null when no installer is recorded, as with a
			// sideloaded install, and appStore then stays an empty string.
			if (installerPackageName != null) {
				appStore = installerPackageName;
			}

			Log.i("te", "app store: " + appStore + ", package name: " + context.getPackageName());

			// Calculate values needed by native code
			int moveSide = (int)UiUtils.convertDpToPixel(140, context);
			// Pass to native code
			RendererWrapper.nativeEnginePointer = init(appStore, moveSide);
			RendererWrapper.nativeEngineInitialized = true;
		}
		// Starting the clock here makes the first frame measure its budget from construction.
		this.startTime = System.currentTimeMillis();
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
		Log.i("te", "on surface created");
		// Runs on the GL thread, because GLSurfaceView calls onSurfaceCreated there, so only the
		// render thread is raised. The read-back below logs the priority that actually took
		// effect.
		android.os.Process.setThreadPriority( android.os.Process.THREAD_PRIORITY_URGENT_AUDIO );
		int tid = android.os.Process.myTid();
		int priority = android.os.Process.getThreadPriority(tid);
		Log.d("te", "render thread priority: " + priority);

		// Tell engine that surface was created
		RendererWrapper.on_surface_created(RendererWrapper.nativeEnginePointer);
	}

	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
		Log.i("te", "on surface changed");
		// Tell engine about new size
		RendererWrapper.on_surface_changed(RendererWrapper.nativeEnginePointer, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl10) {
		// Because startTime is reset just before the native draw, elapsed includes the previous
		// frame's drawing time. For example, 20 ms leads to a 13 ms sleep, and 40 ms leads to no
		// sleep.
		long elapsed = System.currentTimeMillis() - this.startTime;
		
		// cap the frame rate at about 30 frames per second
		if (elapsed < 33) {
			try {
				Thread.sleep(33 - elapsed);
			} catch (InterruptedException e) {
				Log.w("te", "interrupt exception");
			}
		}

		// Resetting before the native draw makes the draw's own cost count against the next
		// frame's 33 ms.
		this.startTime = System.currentTimeMillis();

		RendererWrapper.on_draw_frame(RendererWrapper.nativeEnginePointer);
	}
	// these methods take in input from the outside Java world and pass it to the game's C++ land
	public void handleTouchesBegan(double timestamp, int pointerId, float x, float y) {
		RendererWrapper.on_touches_began(RendererWrapper.nativeEnginePointer, timestamp, pointerId, x, y);
	}
	public void handleTouchesMoved(double timestamp, int pointerId, float x, float y) {
		RendererWrapper.on_touches_moved(RendererWrapper.nativeEnginePointer, timestamp, pointerId, x, y);
	}
	public void handleTouchesEnded(double timestamp, int pointerId, float x, float y) {
		RendererWrapper.on_touches_ended(RendererWrapper.nativeEnginePointer, timestamp, pointerId, x, y);
	}
	public void handleTouchesCancelled(double timestamp, int pointerId, float x, float y) {
		RendererWrapper.on_touches_cancelled(RendererWrapper.nativeEnginePointer, timestamp, pointerId, x, y);
	}
	/**
	 * Passes the caller's renderer pointer through unchanged and does not use nativeEnginePointer.
	 */
	public void handleRendererUpdateBuffers(long renderer, long entitiesDuplicate) {
		RendererWrapper.renderer_update_buffers(renderer, entitiesDuplicate);
	}
	
	public void handleMainDeserialize(long ptr, int bytes2to4, int bytes5and6, long bytes7to_end) {
		RendererWrapper.main_deserialize(ptr, bytes2to4, bytes5and6, bytes7to_end);
	}
	
	public void handleGameLoopSetActiveItem(int slot) {
		game_loop_set_active_item(nativeEnginePointer, slot);
	}	
	public void handleGameLoopSendChat(byte[] bytes) {
		game_loop_send_chat(nativeEnginePointer, bytes);
	}
	/**
	 * Sends the static installation id captured when the engine was created.
	 */
	public void handleGameLoopSignIn() {
		Log.w("te", "handle game loop sign in");
		game_loop_sign_in(nativeEnginePointer, uuid);
	}
	public void handleGameLoopCreateCharacter(String firstName, String lastName, int costumeId) {
		game_loop_create_character(nativeEnginePointer, firstName, lastName, costumeId);
	}
	public void handleGameLoopJump() {
		game_loop_jump(nativeEnginePointer);
	}
	public void handleGameLoopSignOut() {
		game_loop_sign_out(nativeEnginePointer);
	}
	public void handleGameLoopConnect() {
		Log.w("te", "calling game loop connect");
		game_loop_connect(nativeEnginePointer);
	}
	public void handleGameLoopRequestName(int gender) {
		request_random_name(nativeEnginePointer, gender);
	}
	public void handleGameLoopEnterWorld(String firstName, String lastName) {
		game_loop_enter_world(nativeEnginePointer, firstName, lastName);
	}
	public void handleGameLoopExitWorld() {
		game_loop_exit_world(nativeEnginePointer);
	}
	public void handleGameLoopDeleteCharacter(String firstName, String lastName) {
		game_loop_delete_character(nativeEnginePointer, firstName, lastName);
	}
	public void handleGameLoopDisconnect() {
		game_loop_disconnect(nativeEnginePointer);
	}
	public void handleGameLoopSendShopPurchase(int itemId) {
		game_loop_send_shop_purchase(nativeEnginePointer, itemId);
	}
	/**
	 * Adds the same installation id used at sign-in, so receipt and account are sent together.
	 */
	public void handleGameLoopSendIapReceipt(String receipt, String signature) {
		game_loop_send_iap_receipt(nativeEnginePointer, uuid, receipt, signature);
	}
}
