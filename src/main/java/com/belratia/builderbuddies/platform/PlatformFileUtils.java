package com.belratia.builderbuddies.platform;

import android.content.res.AssetManager;

/**
 * Hands the Java asset manager to the native engine, which reads the game's files through it.
 */
public class PlatformFileUtils {
	public static native void init_asset_manager(AssetManager assetManager);
}
