/*
 * Counts logFrame calls and, once at least one second has passed, logs the count as fps and starts
 * a new window.
 */
package com.pririlix.livewallpapercore;

import android.util.Log;

public class FPSCounter {

	private String mTag;

	public FPSCounter(String tag) {
		mTag = tag;
	}

	private long startTime = System.nanoTime();
	private int frames = 0;

	public void logFrame() {
		frames++;
		if (System.nanoTime() - startTime >= 1000000000) {
			Log.e(mTag, "fps: " + frames);
			frames = 0;
			startTime = System.nanoTime();
		}
	}
}
