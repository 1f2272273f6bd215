package com.belratia.builderbuddies;

import android.opengl.GLSurfaceView;
import android.os.HandlerThread;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a new process would, and reads what reached the engine stand-in.
 */
class App {
	static MainActivity start() {
		// All tests share one class loader (the engine loads into one only), so the engine that an
		// earlier test's start made is forgotten, as in a new process.
		ReflectionHelpers.setStaticField(RendererWrapper.class, "nativeEngineInitialized", false);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// The renderer that the app handed to its game view.
	static RendererWrapper renderer(MainActivity activity) {
		GLSurfaceView view = activity.findViewById(R.id.surfaceviewclass);
		return (RendererWrapper) ReflectionHelpers.getField(view, "mRenderer");
	}

	// The thread of the newest ChunkWindowWrapper, which the call* methods post to.
	static HandlerThread chunkWindowThread() {
		HandlerThread newest = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("ChunkWindowThread") && (newest == null || thread.getId() > newest.getId())) {
				newest = (HandlerThread) thread;
			}
		}
		return newest;
	}

	static long pointer() {
		return ReflectionHelpers.getStaticField(RendererWrapper.class, "nativeEnginePointer");
	}

	static List<String> engine() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
			calls.add(item.msg);
		}
		return calls;
	}

	static void clearEngine() {
		ShadowLog.clear();
	}
}
