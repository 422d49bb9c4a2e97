/*
 * Pairs the shared wallpaper renderer base with a SkullRendererDelegate. The delegate is built
 * from the same context, this renderer and, when one is supplied, the GL engine.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import android.content.Context;

import com.pririlix.livewallpapercore.AbstractWallpaperRenderer;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

public class SkullRenderer extends AbstractWallpaperRenderer
{
	public SkullRenderer(Context context, GLWallpaperService.GLEngine glEngine)
	{
		super(context, glEngine);
		setRendererDelegate(new SkullRendererDelegate(context, this, glEngine));
	}
	
	public SkullRenderer(Context context)
	{
		super(context);
		setRendererDelegate(new SkullRendererDelegate(context, this));
	}
}
