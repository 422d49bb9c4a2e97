package com.pririlix.livewallpapercore;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Most of what the Wallpaper Renderers do is boilerplate. All the real functionality is in app specific methods
 * onSurface View. Implement this interface and assign it as the renderer delegate, and all the boilerplate will be
 * taken care of for you.
 */
public interface IRendererDelegate {
	/**
	 * Called only with non-zero sizes. The renderer casts gl to GL11 before passing it in.
	 */
	void initialize(int width, int height, GL10 gl);

	void onDestroy();

	void handleTouchEvent(MotionEvent event);

	void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);

	/**
	 * Receives the last non-zero surface size, which is 0 before the first size change.
	 */
	void performFrame(GL10 gl, int viewWidth, int viewHeight);
}
