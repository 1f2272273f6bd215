/*
 * Each test starts the app, notes the engine pointer and clears the engine log, so the entries
 * written at start do not count. It then calls the bridge and compares the exact log lines in
 * order. The tests check renderer callbacks and frame pacing, every game-loop call with its
 * arguments, and the chunk window calls with their thread ordering and delay. A last test checks
 * that the install id persists.
 */
package com.belratia.builderbuddies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

	@Test
	public void rendererCallbacksReachTheEngineAndFramesArePaced() {
		RendererWrapper renderer = App.renderer(App.start());
		long p = App.pointer();
		// Cleared after start, so that start's init_asset_manager and init lines are left out.
		App.clearEngine();
		// The engine calls do not use the GL arguments, so null is passed for them.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		renderer.onDrawFrame(null);
		// The clock starts after the first frame returns, so the at-least-30 ms gap is spent
		// inside the second frame alone.
		long first = System.nanoTime();
		renderer.onDrawFrame(null);
		assertTrue(System.nanoTime() - first >= 30_000_000L);
		assertEquals(Arrays.asList("on_surface_created " + p, "on_surface_changed " + p + " 800 480",
				"on_draw_frame " + p, "on_draw_frame " + p), App.engine());
	}

	@Test
	public void gameLoopCallsReachTheEngineWithTheirArguments() {
		MainActivity activity = App.start();
		RendererWrapper renderer = App.renderer(activity);
		long p = App.pointer();
		// The id is read before the log is cleared, because the sign-in and receipt lines carry
		// it.
		String id = Installation.id(activity);
		App.clearEngine();
		renderer.handleGameLoopSignIn();
		renderer.handleGameLoopConnect();
		renderer.handleGameLoopCreateCharacter("Ada", "Stone", 1);
		renderer.handleGameLoopRequestName(2);
		renderer.handleGameLoopEnterWorld("Ada", "Stone");
		renderer.handleGameLoopJump();
		renderer.handleGameLoopSetActiveItem(4);
		renderer.handleGameLoopSendChat("hi".getBytes(StandardCharsets.UTF_8));
		renderer.handleGameLoopSendShopPurchase(9);
		renderer.handleGameLoopSendIapReceipt("receipt", "signature");
		// These two lines carry no engine pointer, unlike the calls around them.
		renderer.handleMainDeserialize(71, 2, 3, 72);
		renderer.handleRendererUpdateBuffers(73, 74);
		renderer.handleGameLoopExitWorld();
		renderer.handleGameLoopDeleteCharacter("Ada", "Stone");
		renderer.handleGameLoopSignOut();
		renderer.handleGameLoopDisconnect();
		assertEquals(Arrays.asList(
				"game_loop_sign_in " + p + " " + id,
				"game_loop_connect " + p,
				"game_loop_create_character " + p + " Ada Stone 1",
				"request_random_name " + p + " 2",
				"game_loop_enter_world " + p + " Ada Stone",
				"game_loop_jump " + p,
				"game_loop_set_active_item " + p + " 4",
				"game_loop_send_chat " + p + " hi",
				"game_loop_send_shop_purchase " + p + " 9",
				"game_loop_send_iap_receipt " + p + " " + id + " receipt signature",
				"main_deserialize 71 2 3 72",
				"renderer_update_buffers 73 74",
				"game_loop_exit_world " + p,
				"game_loop_delete_character " + p + " Ada Stone",
				"game_loop_sign_out " + p,
				"game_loop_disconnect " + p), App.engine());
	}

	@Test
	public void worldEditsRunOnTheChunkWindowThreadInOrder() {
		App.start();
		// The newest thread is the one made by this start.
		Looper looper = App.chunkWindowThread().getLooper();
		App.clearEngine();
		// Water physics is posted with a delay, so it is missing from the first list although it
		// is called first.
		ChunkWindowWrapper.callCWWaterPhysics(1, 0.25, 2, 3);
		ChunkWindowWrapper.callCWDeserialize(11, 12, 13, 14);
		// The bytes stay signed on the way through: (byte) -28 is logged as -28.
		ChunkWindowWrapper.callCWInsertBlock(21, 22, 23, 24, 25, 26, (byte) 27, (byte) -28);
		ChunkWindowWrapper.callCWRemoveBlock(31, 32, 33, 34, 35, 36);
		ChunkWindowWrapper.callCWRendererInit(41, 42, 43);
		ChunkWindowWrapper.callCWSetTownName(51, 52, 53, "Oakvale");
		ChunkWindowWrapper.callCWSetForSale(61, 62, 63, 64);
		ChunkWindowWrapper.callCWSetNotForSale(71, 72, 73);
		ChunkWindowWrapper.callCWPlotClaim(81, 82, 83, "Ada");
		ChunkWindowWrapper.callCWPlotUnclaim(91, 92, 93);
		ChunkWindowWrapper.callCWDeleteTown(101, 102, 103);
		ChunkWindowWrapper.callCWAnimateBlock(111, 112, 113, 114, 115, 116, 117, (byte) 1);
		// idle runs only the tasks that are due now, which leaves the delayed water task queued.
		shadowOf(looper).idle();
		assertEquals(Arrays.asList(
				"cw_deserialize 11 12 13 14",
				"cw_insert_block 21 22 23 24 25 26 27 -28",
				"cw_remove_block 31 32 33 34 35 36",
				"cw_renderer_init 41 42 43",
				"cw_set_town_name 51 52 53 Oakvale",
				"cw_set_for_sale 61 62 63 64",
				"cw_set_not_for_sale 71 72 73",
				"cw_plot_claim 81 82 83 Ada",
				"cw_plot_unclaim 91 92 93",
				"cw_delete_town 101 102 103",
				"cw_animate_block 111 112 113 114 115 116 117 1"), App.engine());

		// Water physics waits its quarter of a second.
		App.clearEngine();
		// 0.25 seconds is 250 ms, so after 249 ms nothing has run, and one more millisecond runs
		// it.
		shadowOf(looper).idleFor(Duration.ofMillis(249));
		assertEquals(Arrays.asList(), App.engine());
		shadowOf(looper).idleFor(Duration.ofMillis(1));
		assertEquals(Arrays.asList("cw_water_physics 1 0.25 2 3"), App.engine());
	}

	@Test
	public void installIdIsKeptInTheAppsFiles() throws Exception {
		MainActivity activity = App.start();
		String id = Installation.id(activity);
		// Parsing and printing again must give the same text, which holds only for a canonical
		// lowercase UUID.
		assertEquals(UUID.fromString(id).toString(), id);
		// The second call finds the file and returns what the first call wrote.
		assertEquals(id, Installation.id(activity));
		File kept = new File(activity.getFilesDir(), "INSTALLATION");
		assertEquals(id, new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
	}
}
