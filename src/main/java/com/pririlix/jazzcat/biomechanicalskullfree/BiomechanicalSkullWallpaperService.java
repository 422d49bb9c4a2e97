/*
 * Hosts the wallpaper as an OpenGL engine that passes drawing, touches and settings to a
 * SkullRenderer. Each engine registers for changes in the preferences file named below. It pushes
 * the current values to the renderer once at construction, then forwards each later change. It
 * unregisters when the engine is destroyed.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.pririlix.livewallpapercore.IWallpaperRenderer;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class BiomechanicalSkullWallpaperService extends GLWallpaperService
{
	private static final String TAG = "BioSkullGLWallpaperService";
	
	/**
	 * Name of the preferences file each engine listens to. Changes written to any other file never
	 * reach the renderer.
	 */
	public static final String SHARED_PREFS_NAME="bioskullpreferences";
		
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new BioSkullGLEngine(getApplicationContext());
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class BioSkullGLEngine extends GLEngine implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		private static final String TAG = "BioSkullGLEngine";
		private IWallpaperRenderer mRenderer;
		
	    public BioSkullGLEngine(Context context)
	    {
	    	mRenderer = new SkullRenderer(context, this);
	        setRenderer(mRenderer);
	        // The renderer is installed before the mode is set. Continuous mode redraws every
	        // frame instead of only on request.
	        setRenderMode(RENDERMODE_CONTINUOUSLY);
	        
	        // listen to changes in preferences
	        SharedPreferences prefs = getSharedPreferences(BiomechanicalSkullWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	    	prefs.registerOnSharedPreferenceChangeListener(this);
	    	
	    	// manually load the values for the shared preferences
	    	onSharedPreferenceChanged(prefs, null);
	    }
	        
	    @Override
	    public void onSurfaceDestroyed(SurfaceHolder holder)
	    {	    	
	    	mRenderer.onDestroy();
	    	super.onSurfaceDestroyed(holder);
	    }    

		@Override
		public void onDestroy()
		{
	    	// Unregistering first stops preference callbacks from reaching a renderer that is
	    	// about to be torn down.
	    	getSharedPreferences(BiomechanicalSkullWallpaperService.SHARED_PREFS_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
	    	super.onDestroy();
	    	mRenderer.onDestroy();
		}
		
		@Override
		public void onTouchEvent(MotionEvent e)
		{
			super.onTouchEvent(e);
			
			mRenderer.handleTouchEvent(e);
		}	
		
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
		{
			mRenderer.onSharedPreferenceChanged(sharedPreferences, key);
		}
	}
}
