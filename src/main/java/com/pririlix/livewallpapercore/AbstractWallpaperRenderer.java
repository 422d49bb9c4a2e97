/*
 * Adapts GL renderer callbacks to an IRendererDelegate. A surface change with non-zero size
 * initializes the delegate, and each frame forwards to performFrame with the last recorded view
 * size. Touch, destroy and preference events are passed on as they arrive. setRendererDelegate
 * must be called before any callback, because each forwarding method uses the delegate without a
 * null check. With an engine, initialization is queued on the engine's event queue; without one it
 * runs inline on the calling thread.
 */
package com.pririlix.livewallpapercore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public abstract class AbstractWallpaperRenderer implements IWallpaperRenderer {

	private GLWallpaperService.GLEngine mGLEngine;

	/**
	 * Static, so setTag on any instance changes the tag used by the log calls of every instance.
	 */
	private static String sTag = AbstractWallpaperRenderer.class.getSimpleName();

	private IRendererDelegate mRendererDelegate;
	private boolean mLoggingEnabled = false;
	private int mViewWidth;
	private int mViewHeight;
	private boolean mTouchEventsEnabled = true;

	public AbstractWallpaperRenderer(Context context) {
		Runtime.getRuntime().gc();
	}

	public AbstractWallpaperRenderer(Context context, GLWallpaperService.GLEngine engine) {
		Runtime.getRuntime().gc();

		mGLEngine = engine;
	}

	protected void setTag(String tag) {
		sTag = tag;
	}

	protected void setLoggingEnabled(boolean enabled) {
		mLoggingEnabled = enabled;
	}

	protected void setRendererDelegate(IRendererDelegate rendererDelegate) {
		mRendererDelegate = rendererDelegate;
	}

	protected int getViewWidth() {
		return mViewWidth;
	}

	protected int getViewHeight() {
		return mViewHeight;
	}

	protected GLWallpaperService.GLEngine getGLEngine() {
		return mGLEngine;
	}

	@Override
	public void setTouchEventsEnabled(boolean enabled) {
		// The flag is kept even without an engine, so handleTouchEvent still filters events; the
		// engine is told only when one was supplied.
		mTouchEventsEnabled = enabled;
		if (mGLEngine != null) {
			mGLEngine.setTouchEventsEnabled(mTouchEventsEnabled);
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mRendererDelegate.performFrame(gl, mViewWidth, mViewHeight);
	}

	@Override
	public void onSurfaceChanged(final GL10 gl, final int width, final int height) {
		// A zero width or height is ignored, keeping the previous size and skipping delegate
		// initialization.
		if ((width != 0) && (height != 0)) {
			if (mGLEngine != null) {
				mGLEngine.queueEvent(new Runnable() {
					public void run() {
						mRendererDelegate.initialize(width, height, (GL11)gl);
					}
				});
			} else {
				mRendererDelegate.initialize(width, height, (GL11)gl);
			}
			log(sTag, "onSurfaceChanged(): w:" + width + " h:" + height);
			// Stored after the delegate call is made or queued; onDrawFrame passes these values to
			// performFrame.
			mViewWidth = width;
			mViewHeight = height;
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Rejects contexts without GL11Ext, whose crop-rectangle parameter MultiTex.selectTexture
		// sets.
		if (!(gl instanceof GL11Ext))
			throw new RuntimeException("GL11Ext not supported");
		log(sTag, "onSurfaceCreated()");
	}

	@Override
	public void handleTouchEvent(MotionEvent event) {
		if (mTouchEventsEnabled) {
			mRendererDelegate.handleTouchEvent(event);
		}
	}

	@Override
	public void onDestroy() {
		log(sTag, "onDestroy()");
		mRendererDelegate.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		log(sTag, "onSharedPreferenceChanged() key: " + key);
		mRendererDelegate.onSharedPreferenceChanged(sharedPreferences, key);
	}

	protected void log(String tag, String message) {
		if (mLoggingEnabled) {
			// Written at error level when logging is enabled; nothing is logged by default.
			Log.e(tag, message);
		}
	}

}
