/*
 * Draws a layered, animated wallpaper with OpenGL ES and keeps its textures alive across surface
 * changes. initialize builds five MultiTex layers from the resources in textureArray, or reloads
 * the cached ones, stores them in mTexList and sets up a 2D blending state. performFrame then
 * draws background, middle, top, alien text and EKG in that order, and each layer fades or scrolls
 * by the time since construction. Textures that fail to load keep mAllTexturesLoaded false, so
 * performFrame retries reloadTextures instead of drawing. onSharedPreferenceChanged sets the
 * speeds, directions, toggles and frame rate that performFrame reads, and touch down and up turn
 * the flash layers on and off.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.opengl.GLU;
import android.view.MotionEvent;

import com.pririlix.livewallpapercore.FPSCounter;
import com.pririlix.livewallpapercore.IRendererDelegate;
import com.pririlix.livewallpapercore.IWallpaperRenderer;
import com.pririlix.livewallpapercore.MultiTex;
import com.pririlix.livewallpapercore.MultiTexException;
import com.pririlix.livewallpapercore.TextureImageMapping;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11Ext;

import net.rbgrn.android.glwallpaperservice.GLWallpaperService;

/**
 * <p>
 * This class renders the wallpaper itself, plus texture loading.
 * </p>
 * 
 */
public final class SkullRendererDelegate implements IRendererDelegate
{

	/**
	 * Constant false, so log() prints nothing; set it true to see the progress messages in logcat.
	 */
	private static final boolean DEBUG_FLAG = false;

	private static final String TAG = "SkullRendererDelegate";

	private Context mContext;

	private IWallpaperRenderer mRenderer;

	private GLWallpaperService.GLEngine mGLEngine;

	private FPSCounter mFPSCounter;

	/**
	 * Default frame rate until the fps_setting preference is read.
	 */
	private int mTargetFPS = 15;

	/**
	 * Milliseconds per frame by integer division: 1000 / 15 = 66. performFrame sleeps out whatever
	 * part of this a frame did not use, and the preference handler recomputes it after changing
	 * mTargetFPS.
	 */
	private long mTargetFrameInterval = 1000 / mTargetFPS;

	/**
	 * Every MultiTex built by initialize, kept so later initialize, reloadTextures and onDestroy
	 * calls can reload, mark dirty or unload them without rebuilding their image mappings.
	 */
	private ArrayList<MultiTex> mTexList = new ArrayList<MultiTex>();

	/**
	 * Drawing time of the last frame in milliseconds, used for the throttle sleep.
	 */
	long delta;

	/**
	 * Milliseconds from now back to mStartTime; it is negative because mStartTime is earlier, and
	 * the fade and scroll formulas account for that sign.
	 */
	float elapsed;

	/**
	 * Origin of all animation phases, set once when the delegate is created, so phases keep
	 * running across surface re-creation.
	 */
	private long mStartTime = System.currentTimeMillis();

	/**
	 * Scratch values overwritten by each layer in performFrame.
	 */
	float xpos, ypos, pctComplete, framePos;

	int mFlashFrameCount = 0;

	/** loaded textures */
	private MultiTex mSkull;

	/**
	 * Each layer is built in initialize and set to null by onDestroy only on a color change.
	 */
	private MultiTex mBackground;

	private MultiTex mEKG;

	private MultiTex mAlienText;

	private MultiTex mSchemeMid;

	/**
	 * Set once the GL state and textures have been set up
	 */
	private volatile boolean mInitialized = false;

	/**
	 * When false, need to reload textures on next performFrame(). Will attempt
	 * to reload updated textures as needed.
	 */
	private volatile boolean mAllTexturesLoaded = false;

	/** true when the EKG is drawn */
	private boolean mDrawEKG = true;

	/** true when the alien font is drawn */
	private boolean mDrawAlienFont = true;

	/** should the middle texture fade in/out */
	private boolean mFadeMid = true;

	/** should the top layer fade in/out */
	private boolean mFadeTop = true;

	/** is EKG scrolling? */
	private boolean mScrollEKG = true;

	/** is the alien font scrolling */
	private boolean mScrollAlien = true;

	/** true when the EKG scrolls left */
	private boolean mScrollEKGDirection = true;

	/** true when the alien font scrolls up */
	private boolean mScrollAlienDirection = true;

	/** Color of the wallpaper */
	private String mColor = "Red";

	/** Set when we detect a color change or similar event */
	private boolean mColorChange = false;

	/**
	 * Resource ids indexed by layer: 0 background, 1 middle, 2 skull/top, 3 alien text, 4 EKG.
	 * initialize reads them by these positions, so the order must stay.
	 */
	private final static int[] TEXTURES_RED = {
			R.drawable.red_background,
			R.drawable.red_scheme_mid_merged,
			R.drawable.red_skull_scheme_merged,
			R.drawable.red_alientext,
			R.drawable.red_ekg_merged};

	/**
	 * Resource set used by the next fresh build of the textures.
	 */
	private int[] textureArray = TEXTURES_RED;

	long frameStartTime;

	long frameEndTime;

	/**
	 * Set on touch down and cleared on touch up; while set, performFrame draws the second middle
	 * image at full alpha and the EKG's second band.
	 */
	boolean mFlashQueued = false;

	/**
	 * Animation periods in milliseconds: one full fade or scroll cycle takes this long. These are
	 * defaults that onSharedPreferenceChanged overwrites.
	 */
	private int mEKGCycleSpeed = 1242;

	private int mAlienCycleSpeed = 750;

	private int mCycleSpeedMid = 3657;

	private int mCycleSpeedTop = 2357;

	/**
	 * Constructor for live wallpaper renderer
	 * 
	 * @param c
	 * @param r
	 */
	public SkullRendererDelegate(Context c, IWallpaperRenderer r)
	{
		mContext = c;
		mRenderer = r;
		mFPSCounter = new FPSCounter(TAG);
	}

	/**
	 * Constructor for GLWallpaper service renderer
	 * 
	 * @param c
	 * @param r
	 * @param engine
	 */
	public SkullRendererDelegate(Context c, IWallpaperRenderer r, GLWallpaperService.GLEngine engine)
	{
		mContext = c;
		mRenderer = r;
		mFPSCounter = new FPSCounter(TAG);
		mGLEngine = engine;
	}

	/**
	 * Runs for each new surface: rebuilds or reloads the textures, then resets the GL state for
	 * the new size, and only then lets performFrame draw by setting mInitialized.
	 */
	@Override
	/**
	 * Initialize GL world, load textures
	 */
	public synchronized void initialize(int surfaceWidth, int surfaceHeight, GL10 gl)
	{
		log("initialize() called");

		// onDestroy with mColorChange set empties mTexList, so the code below takes the
		// fresh-build branch with the current textureArray.
		if (mColorChange)
		{
			log("initialize(): color change detected, clearing all textures...");
			onDestroy();
		}
		// Cached path: the MultiTex objects and their mappings survive, so only the GL texture
		// data needs restoring. Unloaded ones are reloaded and loaded ones marked dirty. A failure
		// clears mAllTexturesLoaded but the loop continues, so the other textures still load.
		if (mTexList.size() != 0)
		{
			log("initialize(): attempting to use cached textures");
			mAllTexturesLoaded = true;
			for (MultiTex mt : mTexList)
			{
				try
				{
					if (!mt.loaded)
					{
						mt.reloadFromContext(gl, mContext);
					}
					else
					{
						mt.dirty();
					}
				}
				catch (MultiTexException e)
				{
					mAllTexturesLoaded = false;
					e.printStackTrace();
				}
			}
			log("initialize(): all textures loaded? " + mAllTexturesLoaded);
		}
		else
		{
			// Fresh build: each layer is created, given its image regions and loaded in its own
			// try block, so a failure in one leaves the rest loading and only clears
			// mAllTexturesLoaded.
			mSchemeMid = new MultiTex(2);

			mAllTexturesLoaded = true;

			mBackground = new MultiTex(1);

			try
			{
				log("initialize(): background...");
				TextureImageMapping timTemp = new TextureImageMapping();

				// Whole 1024-by-1024 image, given as bottom edge 1024 and height -1024; it fits
				// the width in landscape and the height in portrait, centered.
				timTemp.left = 0;
				timTemp.bot = 1024;
				timTemp.width = 1024;
				timTemp.height = -1024;
				timTemp.fitLandscape = TextureImageMapping.Fit.MATCH_WIDTH;
				timTemp.fitPortrait = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp.alignmentHorizontal = TextureImageMapping.Alignment.CENTER;
				timTemp.alignmentVertical = TextureImageMapping.Alignment.CENTER;

				mBackground.addImageMapping(timTemp);

				mBackground.loadFromContext(gl, mContext, textureArray[0]);
			}
			catch (MultiTexException e)
			{
				mAllTexturesLoaded = false;
				e.printStackTrace();
			}

			try
			{
				log("initialize(): mid schematic...");
				TextureImageMapping timTemp = new TextureImageMapping();

				// Region 0 is the left 512-pixel half and region 1 below is the right half;
				// performFrame always draws region 0, with the middle fade, and region 1 only
				// during a flash.
				timTemp.fitLandscape = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp.fitPortrait = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp.alignmentHorizontal = TextureImageMapping.Alignment.CENTER;
				timTemp.alignmentVertical = TextureImageMapping.Alignment.CENTER;
				timTemp.left = 0;
				timTemp.bot = 1024;
				timTemp.width = 512;
				timTemp.height = -1024;
				timTemp.scalePortrait = 1.3f;
				timTemp.scaleLandscape = 1.6f;

				mSchemeMid.addImageMapping(timTemp);

				TextureImageMapping timTemp1 = new TextureImageMapping();
				timTemp1.fitLandscape = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp1.fitPortrait = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp1.alignmentHorizontal = TextureImageMapping.Alignment.CENTER;
				timTemp1.alignmentVertical = TextureImageMapping.Alignment.CENTER;
				timTemp1.left = 512;
				timTemp1.bot = 1024;
				timTemp1.width = 512;
				timTemp1.height = -1024;
				timTemp1.scalePortrait = 1.3f;
				timTemp1.scaleLandscape = 1.6f;

				mSchemeMid.addImageMapping(timTemp1);

				mSchemeMid.loadFromContext(gl, mContext, textureArray[1]);
			}
			catch (MultiTexException e)
			{
				mAllTexturesLoaded = false;
				e.printStackTrace();
			}

			mSkull = new MultiTex(2);
			try
			{
				log("initialize(): skull/top schematic...");
				// Same halves as the middle layer but swapped: region 0 is the right half, drawn
				// opaque, and region 1 the left half, drawn over it with the top fade.
				TextureImageMapping timTemp = new TextureImageMapping();

				timTemp.fitLandscape = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp.fitPortrait = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp.alignmentHorizontal = TextureImageMapping.Alignment.CENTER;
				timTemp.alignmentVertical = TextureImageMapping.Alignment.CENTER;
				timTemp.left = 512;
				timTemp.bot = 1024;
				timTemp.width = 512;
				timTemp.height = -1024;
				timTemp.scaleLandscape = 1.2f;

				mSkull.addImageMapping(timTemp);

				TextureImageMapping timTemp1 = new TextureImageMapping();
				timTemp1.fitLandscape = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp1.fitPortrait = TextureImageMapping.Fit.MATCH_HEIGHT;
				timTemp1.alignmentHorizontal = TextureImageMapping.Alignment.CENTER;
				timTemp1.alignmentVertical = TextureImageMapping.Alignment.CENTER;
				timTemp1.left = 0;
				timTemp1.bot = 1024;
				timTemp1.width = 512;
				timTemp1.height = -1024;
				timTemp1.scaleLandscape = 1.2f;

				mSkull.addImageMapping(timTemp1);

				mSkull.loadFromContext(gl, mContext, textureArray[2]);
			}
			catch (MultiTexException e)
			{
				mAllTexturesLoaded = false;
				e.printStackTrace();
			}

			mAlienText = new MultiTex(1);
			try
			{
				// inJustDecodeBounds makes decodeResource fill only outWidth and outHeight without
				// decoding pixels, and inScaled false keeps them at the image's own size rather
				// than density-scaled, so the mapping below covers exactly the whole image.
				BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
				bmpOptions.inJustDecodeBounds = true;
				bmpOptions.inScaled = false;

				log("initialize(): alien text...");
				// Only reads the image bounds into bmpOptions
				BitmapFactory.decodeResource(mContext.getResources(), textureArray[3], bmpOptions);
				TextureImageMapping timTemp = new TextureImageMapping();

				// Repeats vertically; performFrame shifts this layer by up to one texture height.
				timTemp.repeatY = true;
				timTemp.alignmentVertical = TextureImageMapping.Alignment.BOTTOM;
				timTemp.alignmentHorizontal = TextureImageMapping.Alignment.LEFT;
				timTemp.left = 0;
				timTemp.bot = bmpOptions.outHeight;
				timTemp.width = bmpOptions.outWidth;
				timTemp.height = -bmpOptions.outHeight;

				mAlienText.addImageMapping(timTemp);

				mAlienText.loadFromContext(gl, mContext, textureArray[3]);
			}
			catch (MultiTexException e)
			{
				mAllTexturesLoaded = false;
				e.printStackTrace();
			}

			mEKG = new MultiTex(3);
			try
			{
				log("initialize(): ekg...");
				TextureImageMapping timTemp = new TextureImageMapping();

				// Two 512-by-128 bands counted down from bot: region 0 spans rows 128 to 256 and
				// region 1 rows 0 to 128. Region 1 is drawn while a flash is queued, region 0
				// otherwise, and both repeat horizontally for scrolling.
				timTemp.left = 0;
				timTemp.bot = 256;
				timTemp.width = 512;
				timTemp.height = -128;
				timTemp.repeatX = true;

				mEKG.addImageMapping(timTemp);

				TextureImageMapping timTemp1 = new TextureImageMapping();

				timTemp1.left = 0;
				timTemp1.bot = 128;
				timTemp1.width = 512;
				timTemp1.height = -128;
				timTemp1.repeatX = true;

				mEKG.addImageMapping(timTemp1);

				mEKG.loadFromContext(gl, mContext, textureArray[4]);

			}
			catch (MultiTexException e)
			{
				mAllTexturesLoaded = false;
				e.printStackTrace();
			}

			log("initialize(): all textures loaded? " + mAllTexturesLoaded);

			// Added whether or not each load succeeded, so reloadTextures can retry failed ones
			// later; the list is filled only here, which is why a non-empty list selects the
			// cached path.
			mTexList.add(mBackground);
			mTexList.add(mSchemeMid);
			mTexList.add(mSkull);
			mTexList.add(mAlienText);
			mTexList.add(mEKG);

		}

		// Done on both paths because the surface size may have changed.
		gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glShadeModel(GL10.GL_FLAT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// Standard alpha blending; with GL_MODULATE below, the alpha passed to glColor4f
		// multiplies each texel's alpha, which is how the fades are applied.
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		// Maps x from 0 to width and y from 0 to height, with y growing downward from the top.
		GLU.gluOrtho2D(gl, 0, surfaceWidth, surfaceHeight, 0);

		// Set last: performFrame skips drawing until this is true.
		mInitialized = true;
	}

	/**
	 * Reloads any texture whose GL data is gone and marks the rest dirty. performFrame calls it
	 * while mAllTexturesLoaded is false, so a failed texture is retried each frame until every
	 * load succeeds.
	 */
	public synchronized void reloadTextures(GL10 gl)
	{
		log("reloadTextures() called... ");

		mAllTexturesLoaded = true;

		for (MultiTex mt : mTexList)
		{
			try
			{
				if (!mt.loaded)
				{
					log("reloadTextures(): reloading texture... ");
					mt.reloadFromContext(gl, mContext);
				}
				else
				{
					mt.dirty();
				}
			}
			catch (MultiTexException e)
			{
				log("reloadTextures(): FAILED reloading texture... ");
				mAllTexturesLoaded = false;
				e.printStackTrace();
			}
		}

		log("reloadTextures() all loaded? " + mAllTexturesLoaded);

	}

	// ---------------------------------------------
	// Draw wallpaper
	// ---------------------------------------------
	@Override
	public void performFrame(GL10 gl, int viewWidth, int viewHeight)
	{

		// Nothing is drawn until initialize has run, nor after onDestroy.
		if (!mInitialized)
		{
			log("performFrame(): Not initialized yet, not drawing...");
			return;
		}
		else if (!mAllTexturesLoaded)
		{
			// This will attempt to reload all non-loaded textures.
			log("performFrame(): All textures not initialized, reloading, not drawing...");
			// This frame only reloads; drawing resumes on the next frame if every texture loaded.
			reloadTextures(gl);
			return;
		}

		frameStartTime = System.currentTimeMillis();
		// Negative milliseconds since mStartTime. In the fade and scroll steps Java's % keeps that
		// sign, so framePos lies in (-period, 0] and pctComplete in (-1, 0].
		elapsed = mStartTime - frameStartTime;

		// Clear display using current background color
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		// ------------------------------------------
		// Draw background...
		// ------------------------------------------

		gl.glColor4f(1f, 1f, 1f, 1.0f);
		// Drawn with the opaque white color set just above, so the background shows unchanged.
		mBackground.bind(gl);
		mBackground.selectTexture(gl, 0, viewWidth, viewHeight);
		((GL11Ext) gl).glDrawTexfOES(mBackground.drawOffsetX, mBackground.drawOffsetY, 0.0f,
				mBackground.drawWidth, mBackground.drawHeight);
		mBackground.unbind(gl);

		// ------------------------------------------
		// Draw middle...
		// ------------------------------------------

		mSchemeMid.bind(gl);
		mSchemeMid.selectTexture(gl, 0, viewWidth, viewHeight);

		if (mFadeMid)
		{
			// Example with elapsed = -1000 and period 3657: pctComplete ≈ -0.273, sin(0.273 × π) ≈
			// 0.757, alpha ≈ 0.4 + 0.454 = 0.854. Negating pctComplete makes the sine argument run
			// from 0 to π, so alpha swings 0.4 → 1.0 → 0.4 once per period.
			framePos = (elapsed % mCycleSpeedMid);
			pctComplete = framePos / mCycleSpeedMid;

			gl.glColor4f(1f, 1f, 1f, 0.4f + (0.6f * (float) Math.sin(-pctComplete * Math.PI)));
		}

		((GL11Ext) gl).glDrawTexfOES(mSchemeMid.drawOffsetX, mSchemeMid.drawOffsetY, 0.0f,
				mSchemeMid.drawWidth, mSchemeMid.drawHeight);

		// Flash overlay: region 1 at full alpha on top of the fading region 0.
		if (mFlashQueued)
		{
			gl.glColor4f(1f, 1f, 1f, 1.0f);
			mSchemeMid.selectTexture(gl, 1, viewWidth, viewHeight);
			((GL11Ext) gl).glDrawTexfOES(mSchemeMid.drawOffsetX, mSchemeMid.drawOffsetY, 0.0f,
					mSchemeMid.drawWidth, mSchemeMid.drawHeight);
		}

		mSchemeMid.unbind(gl);

		// ------------------------------------------
		// Draw top
		// ------------------------------------------

		mSkull.bind(gl);

		// Reset to opaque because the middle fade may have left a lower alpha in the current
		// color.
		gl.glColor4f(1f, 1f, 1f, 1.0f);
		mSkull.selectTexture(gl, 0, viewWidth, viewHeight);
		((GL11Ext) gl).glDrawTexfOES(mSkull.drawOffsetX, mSkull.drawOffsetY, 0.0f, mSkull.drawWidth,
				mSkull.drawHeight);

		mSkull.selectTexture(gl, 1, viewWidth, viewHeight);
		if (mFadeTop)
		{
			// Same wave as the middle layer but between 0.5 and 1.0, applied only to region 1,
			// since region 0 was already drawn opaque.
			framePos = (elapsed % mCycleSpeedTop);
			pctComplete = framePos / mCycleSpeedTop;

			gl.glColor4f(1f, 1f, 1f, 0.5f + (0.5f * (float) Math.sin(-pctComplete * Math.PI)));
		}
		((GL11Ext) gl).glDrawTexfOES(mSkull.drawOffsetX, mSkull.drawOffsetY, 0.0f, mSkull.drawWidth,
				mSkull.drawHeight);
		mSkull.unbind(gl);

		// Restores full alpha so the alien text and EKG are not drawn with the top fade.
		gl.glColor4f(1f, 1f, 1f, 1.0f);
		
		// ------------------------------------------
		// Draw alien text
		// ------------------------------------------

		if (mDrawAlienFont)
		{
			mAlienText.bind(gl);
			mAlienText.selectTexture(gl, 0, viewWidth, viewHeight);
			ypos = 0f;

			if (mScrollAlien)
			{
				framePos = (elapsed % mAlienCycleSpeed);
				pctComplete = framePos / mAlienCycleSpeed;
				// With pctComplete in (-1, 0], up gives ypos = h·(1 + pct) in (0, h] and down
				// gives -pct·h in [0, h); e.g. pct = -0.25 and h = 512 give 384 up and 128 down.
				// As time runs, the first offset shrinks and the second grows, one texture height
				// per period.
				ypos = mScrollAlienDirection ? pctComplete * mAlienText.textureHeight
						+ mAlienText.textureHeight : -pctComplete * mAlienText.textureHeight;
			}

			((GL11Ext) gl).glDrawTexfOES(mAlienText.drawOffsetX, mAlienText.drawOffsetY + ypos,
					0.0f, mAlienText.drawWidth, mAlienText.drawHeight);
			mAlienText.unbind(gl);
		}

		// ------------------------------------------
		// Draw EKG bottom thingy
		// ------------------------------------------

		if (mDrawEKG)
		{
			mEKG.bind(gl);
			xpos = 0f;

			if (mScrollEKG)
			{
				framePos = (elapsed % mEKGCycleSpeed);
				pctComplete = framePos / mEKGCycleSpeed;

				// Left gives pctComplete × scaledUnitWidth, in (-w, 0]; right gives -pct·w minus
				// textureWidth. E.g. pct = -0.5 with scaledUnitWidth 512 gives -256 for left and
				// 256 - textureWidth for right.
				xpos = mScrollEKGDirection ? pctComplete * mEKG.scaledUnitWidth : -pctComplete
						* mEKG.scaledUnitWidth - mEKG.textureWidth;
			}

			// The flash swaps to band 1; it uses the same xpos, so it stays in step with the
			// normal band.
			if (mFlashQueued)
			{
				mEKG.selectTexture(gl, 1, viewWidth, viewHeight);
				((GL11Ext) gl).glDrawTexfOES(mEKG.drawOffsetX + xpos,
						mEKG.drawOffsetY, 0.0f, mEKG.drawWidth, mEKG.drawHeight);
			}
			else
			{
				mEKG.selectTexture(gl, 0, viewWidth, viewHeight);
				((GL11Ext) gl).glDrawTexfOES(mEKG.drawOffsetX + xpos,
						mEKG.drawOffsetY, 0.0f, mEKG.drawWidth, mEKG.drawHeight);
			}

			mEKG.unbind(gl);
		}

		frameEndTime = System.currentTimeMillis();
		delta = frameEndTime - frameStartTime;

		// Throttle to the target frame rate
		if (delta < mTargetFrameInterval)
		{
			// E.g. a 10 ms frame with a 66 ms interval sleeps 56 ms; an interrupt just ends the
			// wait early, and frames that overrun are not slept at all.
			try
			{
				Thread.sleep(mTargetFrameInterval - delta);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
	
	@Override
	public void handleTouchEvent(MotionEvent event)
	{
		// Only down and up change the flash; moves and other actions leave it as it is.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			mFlashQueued = true;
			mFlashFrameCount = 0;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			mFlashQueued = false;
		}
	}

	@Override
	synchronized public void onDestroy()
	{
		log("onDestroy(): unloading textures.");

		// Always frees the GL textures, but keeps the MultiTex objects and their mappings in
		// mTexList unless mColorChange is set, so the next initialize can reload them instead of
		// rebuilding them.
		for (MultiTex mt : mTexList)
		{
			mt.unload();
		}

		if (mColorChange)
		{
			log("onDestroy(): color change detected, destroying textures.");
			// Emptying the list makes the next initialize rebuild every layer from textureArray.
			mTexList.clear();

			mBackground = null;
			mSkull = null;
			mEKG = null;
			mAlienText = null;
			mSchemeMid = null;

			mColorChange = false;
		}
		// Both flags are cleared so performFrame draws nothing until initialize runs again.
		mAllTexturesLoaded = false;
		mInitialized = false;
	}

	// ---------------------------------------------
	// PreferenceChangeListener implementation
	// ---------------------------------------------

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
	{
		// A null key applies every setting below; otherwise only the block for that key runs. Each
		// choice list maps a label to a period in milliseconds, and a label not listed leaves the
		// current value unchanged.
		log("preference changed: " + key);
		String val;

		// ---- cycle speeds ---------------------------------------------------------

		if (key == null || ("alien_font_speed").equals(key))
		{
			val = prefs.getString("alien_font_speed", "Medium");

			if ("Fastest".equals(val))
			{
				// A smaller period means faster motion: Fastest is 834 ms per alien text cycle,
				// Slowest 62450 ms.
				mAlienCycleSpeed = 834;
			}
			else if ("Faster".equals(val))
			{
				mAlienCycleSpeed = 1756;
			}
			else if ("Fast".equals(val))
			{
				mAlienCycleSpeed = 2857;
			}
			else if ("Medium".equals(val))
			{
				mAlienCycleSpeed = 6684;
			}
			else if ("Slow".equals(val))
			{
				mAlienCycleSpeed = 13638;
			}
			else if ("Slower".equals(val))
			{
				mAlienCycleSpeed = 32590;
			}
			else if ("Slowest".equals(val))
			{
				mAlienCycleSpeed = 62450;
			}

		}

		if (key == null || ("alien_ekg_speed").equals(key))
		{
			val = prefs.getString("alien_ekg_speed", "Medium");

			if ("Fastest".equals(val))
			{
				mEKGCycleSpeed = 1234;
			}
			else if ("Faster".equals(val))
			{
				mEKGCycleSpeed = 2516;
			}
			else if ("Fast".equals(val))
			{
				mEKGCycleSpeed = 4857;
			}
			else if ("Medium".equals(val))
			{
				mEKGCycleSpeed = 8684;
			}
			else if ("Slow".equals(val))
			{
				mEKGCycleSpeed = 13638;
			}
			else if ("Slower".equals(val))
			{
				mEKGCycleSpeed = 22590;
			}
			else if ("Slowest".equals(val))
			{
				mEKGCycleSpeed = 42450;
			}
		}

		if (key == null || ("fade_top_speed").equals(key))
		{
			val = prefs.getString("fade_top_speed", "Medium");

			if ("Fastest".equals(val))
			{
				mCycleSpeedTop = 582;
			}
			else if ("Faster".equals(val))
			{
				mCycleSpeedTop = 1859;
			}
			else if ("Fast".equals(val))
			{
				mCycleSpeedTop = 3748;
			}
			else if ("Medium".equals(val))
			{
				mCycleSpeedTop = 5974;
			}
			else if ("Slow".equals(val))
			{
				mCycleSpeedTop = 8479;
			}
			else if ("Slower".equals(val))
			{
				mCycleSpeedTop = 12458;
			}
			else if ("Slowest".equals(val))
			{
				mCycleSpeedTop = 25450;
			}
		}

		if (key == null || ("fade_mid_speed").equals(key))
		{
			val = prefs.getString("fade_mid_speed", "Medium");

			if ("Fastest".equals(val))
			{
				mCycleSpeedMid = 234;
			}
			else if ("Faster".equals(val))
			{
				mCycleSpeedMid = 756;
			}
			else if ("Fast".equals(val))
			{
				mCycleSpeedMid = 1857;
			}
			else if ("Medium".equals(val))
			{
				mCycleSpeedMid = 3684;
			}
			else if ("Slow".equals(val))
			{
				mCycleSpeedMid = 7638;
			}
			else if ("Slower".equals(val))
			{
				mCycleSpeedMid = 12590;
			}
			else if ("Slowest".equals(val))
			{
				mCycleSpeedMid = 22450;
			}
		}

		// ---- "FPS" setting -------------------------------------------------------

		if (key == null || ("fps_setting").equals(key))
		{

			val = prefs.getString("fps_setting", "Medium (20 FPS)");

			if ("Maxed Out (Not Recommended)".equals(val))
			{
				mTargetFPS = 60;
			}
			else if ("Smoothest (35 FPS)".equals(val))
			{
				mTargetFPS = 30;
			}
			else if ("Smooth (24 FPS)".equals(val))
			{
				mTargetFPS = 24;
			}
			else if ("Medium (20 FPS)".equals(val))
			{
				mTargetFPS = 20;
			}
			else if ("Efficient (15 FPS)".equals(val))
			{
				mTargetFPS = 15;
			}
			else if ("Most Efficient (10 FPS)".equals(val))
			{
				mTargetFPS = 10;
			}

			// Recomputed even if the label was unknown; e.g. 24 FPS gives 1000 / 24 = 41 ms by
			// integer division.
			mTargetFrameInterval = 1000 / mTargetFPS;

		}

		// ---- "direction" setting --------------------------------------------------

		String direction;
		if (key == null || ("alien_ekg_direction").equals(key))
		{
			direction = prefs.getString("alien_ekg_direction", "Left");

			// Any value other than No Scrolling or Left scrolls the EKG the other way.
			if ("No Scrolling".equals(direction))
			{
				mScrollEKG = false;
			}
			else if ("Left".equals(direction))
			{
				mScrollEKG = true;
				mScrollEKGDirection = true;
			}
			else
			{
				mScrollEKG = true;
				mScrollEKGDirection = false;
			}

		}

		if (key == null || ("alien_font_direction").equals(key))
		{
			direction = prefs.getString("alien_font_direction", "Up");

			// Any value other than No Scrolling or Up reverses the alien text scroll.
			if ("No Scrolling".equals(direction))
			{
				mScrollAlien = false;
			}
			else if ("Up".equals(direction))
			{
				mScrollAlien = true;
				mScrollAlienDirection = true;
			}
			else
			{
				mScrollAlien = true;
				mScrollAlienDirection = false;
			}
		}

		// ---- True / False settings ----------------------------------------------------

		if (key == null || ("draw_ekg").equals(key))
		{
			// The field's current value is the fallback when the preference is missing.
			mDrawEKG = prefs.getBoolean("draw_ekg", mDrawEKG);
		}
		if (key == null || ("draw_alien_font").equals(key))
		{
			mDrawAlienFont = prefs.getBoolean("draw_alien_font", mDrawAlienFont);
		}
		if (key == null || ("fade_mid").equals(key))
		{
			mFadeMid = prefs.getBoolean("fade_mid", mFadeMid);
		}
		if (key == null || ("fade_top").equals(key))
		{
			mFadeTop = prefs.getBoolean("fade_top", mFadeTop);
		}
		if (key == null || ("enable_touch").equals(key))
		{
			// Passed straight to the renderer; touch defaults to enabled.
			mRenderer.setTouchEventsEnabled(prefs.getBoolean("enable_touch", true));
		}

	}

	/**
	 * Returns defaultValue for a missing or empty preference; any other text goes through
	 * Integer.parseInt, which throws NumberFormatException if it is not an integer.
	 */
	private int getStringPreferenceAsInt(SharedPreferences prefs, String key, int defaultValue)
	{
		String res = prefs.getString(key, "");

		if ("".equals(res))
		{
			return defaultValue;
		}
		return Integer.parseInt(res);

	}

	// ---------------------------------------------
	// Toggles, debugging
	// ---------------------------------------------

	/**
	 * Adb logcat print
	 * 
	 * @param msg
	 */
	private static void log(String msg)
	{
		if (DEBUG_FLAG)
		{
			android.util.Log.d(TAG, msg);
		}
	}
}
