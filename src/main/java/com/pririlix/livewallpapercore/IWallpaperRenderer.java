/*
 * Joins the platform renderer callbacks with the wallpaper service's renderer type and adds touch,
 * destroy, touch-toggle and preference hooks, which AbstractWallpaperRenderer forwards to its
 * delegate.
 */
package com.pririlix.livewallpapercore;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public interface IWallpaperRenderer extends GLSurfaceView.Renderer, GLWallpaperService.Renderer {
	void handleTouchEvent(MotionEvent event);
	void onDestroy();
	void setTouchEventsEnabled(boolean enabled);
	void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);
}
