/*
 * Moves chunk-window work off the caller's thread. Each public call* method packs its arguments
 * into a Bundle under string keys, tags a Message with one of the integer codes below, and posts
 * it to a static Handler. That Handler runs on a dedicated background thread, reads the same keys
 * back, and calls the matching handle* method or native function. Because every message goes
 * through one Looper, the native calls run one at a time, in order of due time. The constructor
 * must run before any call* method, because they all use the handler it creates.
 */
package com.belratia.builderbuddies;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public class ChunkWindowWrapper {
	/**
	 * Shared by every static call* method and set only by the constructor, so it stays null until
	 * an instance exists. A second construction starts another thread and points this field at it.
	 * Messages already posted still run on the earlier thread.
	 */
	private static Handler mHandler;
	/**
	 * Values for Message.what. Each call* method and its switch case must use the same code, and
	 * the codes must stay distinct, or a message is routed to the wrong native call.
	 */
	private static final int CHUNK_WINDOW_DESERIALIZE = 0;
	private static final int CHUNK_WINDOW_INSERT_BLOCK = 1;
	private static final int CHUNK_WINDOW_REMOVE_BLOCK = 2;
	private static final int CHUNK_WINDOW_WATER_PHYSICS = 3;
	private static final int CHUNK_WINDOW_RENDERER_INIT = 4;
	private static final int CHUNK_WINDOW_SET_TOWN_NAME = 5;
	private static final int CHUNK_WINDOW_SET_FOR_SALE = 6;
	private static final int CHUNK_WINDOW_SET_NOT_FOR_SALE = 7;
	private static final int CHUNK_WINDOW_PLOT_CLAIM = 8;
	private static final int CHUNK_WINDOW_PLOT_UNCLAIM = 9;
	private static final int CHUNK_WINDOW_DELETE_TOWN = 10;
	private static final int CHUNK_WINDOW_ANIMATE_BLOCK = 11;

	public ChunkWindowWrapper() {
		// The thread is started before getLooper because getLooper needs a started thread; it
		// waits until that thread's Looper exists. This binds the Handler to the background Looper
		// rather than to the caller's.
		HandlerThread handlerThread = new HandlerThread("ChunkWindowThread");
        handlerThread.start();
		mHandler = new Handler(handlerThread.getLooper()) {
			public void handleMessage(Message msg) {
				// Set on every message, on the background thread. This puts all native chunk work
				// at the lowest scheduling priority.
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
				// Keys read here must match the keys written by the matching call* method,
				// character for character. A missing or misspelled key gives the Bundle default
				// (0, 0.0 or null) rather than an error.
				Bundle b = msg.getData();
				switch (msg.what) {
					case CHUNK_WINDOW_DESERIALIZE:
						ChunkWindowWrapper.handleCWDeserialize(
								b.getLong("chunkWindow"),
								b.getInt("messageID"),
								b.getInt("messageSize"),
								b.getLong("byteBuffer"));
						break;
					case CHUNK_WINDOW_INSERT_BLOCK:
						ChunkWindowWrapper.handleCWInsertBlock(
								b.getLong("chunkWindow"),
								b.getInt("cx"), b.getInt("cz"),
								b.getInt("x"), b.getInt("y"), b.getInt("z"),
								b.getByte("meta"),
								b.getByte("blockType"));
						break;
					case CHUNK_WINDOW_REMOVE_BLOCK:
						ChunkWindowWrapper.handleCWRemoveBlock(
								b.getLong("chunkWindow"),
								b.getInt("cx"), b.getInt("cz"),
								b.getInt("x"), b.getInt("y"), b.getInt("z"));
						break;
					case CHUNK_WINDOW_WATER_PHYSICS:
						ChunkWindowWrapper.handleCWWaterPhysics(
								b.getLong("chunkWindow"),
								b.getDouble("delay"),
								b.getLong("blockPositions"),
								b.getInt("tick"));
						break;
					case CHUNK_WINDOW_RENDERER_INIT:
						ChunkWindowWrapper.handleCWRendererInit(
								b.getLong("chunkWindow"),
								b.getInt("textureID"),
								b.getInt("mainChunkWindowIsValid"));
						break;
					case CHUNK_WINDOW_SET_TOWN_NAME:
						ChunkWindowWrapper.handleCWSetTownName(
								b.getLong("chunkWindow"),
								b.getInt("cx"),
								b.getInt("cz"),
								b.getString("townName"));
						break;
					case CHUNK_WINDOW_SET_FOR_SALE:
						ChunkWindowWrapper.handleCWSetForSale(
								b.getLong("chunkWindow"),
								b.getInt("cx"),
								b.getInt("cz"),
								b.getInt("amount"));
						break;
					case CHUNK_WINDOW_SET_NOT_FOR_SALE:
						ChunkWindowWrapper.handleCWSetNotForSale(
								b.getLong("chunkWindow"),
								b.getInt("cx"),
								b.getInt("cz"));
						break;
					case CHUNK_WINDOW_PLOT_CLAIM:
						ChunkWindowWrapper.handleCWPlotClaim(
								b.getLong("chunkWindow"),
								b.getInt("cx"),
								b.getInt("cz"),
								b.getString("playerName"));
						break;
					case CHUNK_WINDOW_PLOT_UNCLAIM:
						ChunkWindowWrapper.handleCWPlotUnclaim(
								b.getLong("chunkWindow"),
								b.getInt("cx"),
								b.getInt("cz"));
						break;
					case CHUNK_WINDOW_DELETE_TOWN:
						ChunkWindowWrapper.handleCWDeleteTown(
								b.getLong("chunkWindow"),
								b.getInt("cx"),
								b.getInt("cz"));
						break;
					case CHUNK_WINDOW_ANIMATE_BLOCK:
						// This case calls the native method directly rather than through a handle*
						// method. After the call it reaches default, which only breaks.
						ChunkWindowWrapper.cw_animate_block(
								b.getLong("chunkWindow"),
								b.getInt("cx"),
								b.getInt("cz"),
								b.getInt("x"),
								b.getInt("y"),
								b.getInt("z"),
								b.getInt("state"),
								b.getByte("actionType"));
					default:
						break;
				}
			}
		};
	}

	/**
	 * Native entry points. The long arguments pass through from the caller unchanged. They run on
	 * whichever thread calls them, which is the ChunkWindowThread when they are reached through
	 * the handler.
	 */
	private static native void cw_deserialize(long chunkWindow, int messageID, int messageSize, long byteBuffer);
	private static native void cw_insert_block(long chunkWindow, int cx, int cz, int x, int y, int z, byte meta, byte blockType);
	private static native void cw_remove_block(long chunkWindow, int cx, int cz, int x, int y, int z);
	private static native void cw_water_physics(long chunkWindow, double delay, long blockPositions, int tick);
	private static native void cw_renderer_init(long chunkWindow, int textureID, int mainChunkWindowIsValid);
	private static native void cw_set_town_name(long chunkWindow, int cx, int cz, String town_name);
	private static native void cw_set_for_sale(long chunkWindow, int cx, int cz, int amount);
	private static native void cw_set_not_for_sale(long chunkWindow, int cx, int cz);
	private static native void cw_plot_claim(long chunkWindow, int cx, int cz, String playerName);
	private static native void cw_plot_unclaim(long chunkWindow, int cx, int cz);
	private static native void cw_delete_town(long chunkWindow, int cx, int cz);
	private static native void cw_animate_block(long chunkWindow, int cx, int cz, int x, int y, int z, int state, byte isLift);

	/**
	 * Returns as soon as the message is queued. The native deserialize runs later on the
	 * background thread, after any messages already due before it.
	 */
	public static void callCWDeserialize(
			long chunkWindow, int messageID, int messageSize, long byteBuffer) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_DESERIALIZE;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("messageID", messageID);
		b.putInt("messageSize", messageSize);
		b.putLong("byteBuffer", byteBuffer);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * cx, cz and x, y, z are carried as ints, and meta and blockType as bytes, so the native call
	 * gets the same values that were passed in here.
	 */
	public static void callCWInsertBlock(
			long chunkWindow, int cx, int cz,
			int x, int y, int z,
			byte meta, byte blockType) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_INSERT_BLOCK;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		b.putInt("x", x);
		b.putInt("y", y);
		b.putInt("z", z);
		b.putByte("meta", meta);
		b.putByte("blockType", blockType);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Same key names as insert, minus meta and blockType. The switch reads only the keys its case
	 * needs.
	 */
	public static void callCWRemoveBlock(
			long chunkWindow, int cx, int cz,
			int x, int y, int z) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_REMOVE_BLOCK;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		b.putInt("x", x);
		b.putInt("y", y);
		b.putInt("z", z);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * Unlike the other call* methods, this one posts with a delay. The work runs no sooner than
	 * delay seconds from now, and messages sent later without a delay can overtake it. The cast
	 * truncates the millisecond count: 0.25 s gives 250 ms, 1.0009 s gives 1000 ms, and anything
	 * below 0.001 s gives 0, which means no wait.
	 */
	public static void callCWWaterPhysics(long chunkWindow, double delay, long blockPositions, int tick) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_WATER_PHYSICS;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		// The delay also travels in the bundle, so the native call receives the same seconds value
		// after the wait has passed.
		b.putDouble("delay", delay);
		b.putLong("blockPositions", blockPositions);
		b.putInt("tick", tick);
		msg.setData(b);
		// delay is in seconds
		mHandler.sendMessageDelayed(msg, (long)(delay*1000));
	}

	/**
	 * mainChunkWindowIsValid is passed as an int, not a boolean, exactly as the native signature
	 * takes it.
	 */
	public static void callCWRendererInit(long chunkWindow, int textureID, int mainChunkWindowIsValid) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_RENDERER_INIT;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("textureID", textureID);
		b.putInt("mainChunkWindowIsValid", mainChunkWindowIsValid);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void callCWSetTownName(long chunkWindow, int cx, int cz, String townName) {
		Log.i("te", "call cw set town name");
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_SET_TOWN_NAME;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		b.putString("townName", townName);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void callCWSetForSale(long chunkWindow, int cx, int cz, int amount) {
		// The log runs on the caller's thread right away. The sale change itself happens later on
		// the background thread.
		Log.i("te", "call cw set for sale " + amount);
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_SET_FOR_SALE;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		b.putInt("amount", amount);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void callCWSetNotForSale(long chunkWindow, int cx, int cz) {
		Log.i("te", "call cw set not for sale");
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_SET_NOT_FOR_SALE;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * playerName travels as a Bundle string. A null name is stored and read back as null, so the
	 * native call gets null.
	 */
	public static void callCWPlotClaim(long chunkWindow, int cx, int cz, String playerName) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_PLOT_CLAIM;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		b.putString("playerName", playerName);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void callCWPlotUnclaim(long chunkWindow, int cx, int cz) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_PLOT_UNCLAIM;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	public static void callCWDeleteTown(long chunkWindow, int cx, int cz) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_DELETE_TOWN;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/**
	 * actionType is stored as a byte and becomes the last argument of the native animate call.
	 */
	public static void callCWAnimateBlock(long chunkWindow, int cx, int cz, int x, int y, int z, int state, byte actionType) {
		Message msg = mHandler.obtainMessage();
		msg.what = CHUNK_WINDOW_ANIMATE_BLOCK;
		Bundle b = new Bundle();
		b.putLong("chunkWindow", chunkWindow);
		b.putInt("cx", cx);
		b.putInt("cz", cz);
		b.putInt("x", x);
		b.putInt("y", y);
		b.putInt("z", z);
		b.putInt("state", state);
		b.putByte("actionType", actionType);
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	/* Define the JNI wrapper functions that actually do the work. */
	public static void handleCWDeserialize(
			long chunkWindow, int messageID, int messageSize, long byteBuffer) {
		cw_deserialize(chunkWindow, messageID, messageSize, byteBuffer);
	}

	/**
	 * The handle* methods are public and call native code directly. Calling one from outside the
	 * handler runs it on the caller's thread, outside the background queue and its ordering.
	 */
	public static void handleCWInsertBlock(
			long chunkWindow, int cx, int cz,
			int x, int y, int z,
			byte meta, byte blockType) {
		cw_insert_block(chunkWindow, cx, cz, x, y, z, meta, blockType);
	}

	public static void handleCWRemoveBlock(
			long chunkWindow, int cx, int cz, int x, int y, int z) {
		cw_remove_block(chunkWindow, cx, cz, x, y, z);
	}

	/**
	 * Called from the handler after the posted delay has elapsed, and passes that same delay value
	 * on.
	 */
	public static void handleCWWaterPhysics(long chunkWindow, double delay, long blockPositions, int tick) {
		cw_water_physics(chunkWindow, delay, blockPositions, tick);
	}

	public static void handleCWRendererInit(long chunkWindow, int textureID, int mainChunkWindowIsValid) {
		cw_renderer_init(chunkWindow, textureID, mainChunkWindowIsValid);
	}

	public static void handleCWSetTownName(long chunkWindow, int cx, int cz, String townName) {
		cw_set_town_name(chunkWindow, cx, cz, townName);
	}

	public static void handleCWSetForSale(long chunkWindow, int cx, int cz, int amount) {
		cw_set_for_sale(chunkWindow, cx, cz, amount);
	}

	public static void handleCWSetNotForSale(long chunkWindow, int cx, int cz) {
		cw_set_not_for_sale(chunkWindow, cx, cz);
	}

	public static void handleCWPlotClaim(long chunkWindow, int cx, int cz, String playerName) {
		cw_plot_claim(chunkWindow, cx, cz, playerName);
	}

	public static void handleCWPlotUnclaim(long chunkWindow, int cx, int cz) {
		cw_plot_unclaim(chunkWindow, cx, cz);
	}

	public static void handleCWDeleteTown(long chunkWindow, int cx, int cz) {
		cw_delete_town(chunkWindow, cx, cz);
	}
}
