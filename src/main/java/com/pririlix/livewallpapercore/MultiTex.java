package com.pririlix.livewallpapercore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import com.pririlix.livewallpapercore.TextureImageMapping.Fit;

/**
 * One GL texture holding several image regions. selectTexture sets the crop rectangle and draw
 * size for one region, chosen by index.
 */
public class MultiTex {
	private static final String TAG = "MultiTex";

	public int sourceWidth;
	public int sourceHeight;

	private int[] gltextures = new int[1];

	public int textureWidth;
	public int textureHeight;

	private int[] mCropWorkspace = new int[4];

	/**
	 * Only the list's initial capacity; more mappings can still be added.
	 */
	public final int size;
	ArrayList<TextureImageMapping> texturePropertyList;
	public TextureImageMapping currentImageMap;

	/**
	 * -1 matches no index, so the first selectTexture always sends a crop rectangle.
	 */
	private int mLastTexSelection = -1;

	private boolean mDirty = true;

	public boolean loaded = false;

	// Cropping, scaling & alignment work details.
	public int scaledUnitWidth;

	// Draw() will read these variables. 
	public int drawWidth;
	public int drawHeight;
	public int drawOffsetX;
	public int drawOffsetY;

	private MultiTex() {
		size = 0;
	}

	public MultiTex(int theSize) {
		size = theSize;
		texturePropertyList = new ArrayList<TextureImageMapping>(size);
	}

	public void dirty() {
		mDirty = true;
	}

	public void addImageMapping(TextureImageMapping tim) {		
		texturePropertyList.add(tim);
	}

	/**
	 * Reloads the resource id from the last loadFromContext and generates a new texture name.
	 */
	public void reloadFromContext(GL10 gl, Context context) throws MultiTexException {
		mGL = gl;
		Log.e(TAG, "reLoadFromContext()");
		loadFromContext(gl, context, mResourceID);

	}

	private int mResourceID;

	public int loadFromContext(GL10 gl, Context context, int resourceID) throws MultiTexException {
		Log.e(TAG, "loadFromContext()");
		mGL = gl;
		mResourceID = resourceID;

		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resourceID, sBitmapOptions);

		sourceWidth = bmp.getWidth();
		sourceHeight = bmp.getHeight();

		gl.glGenTextures(1, gltextures, 0);
		glTextureID = gltextures[0];       

		gl.glBindTexture(GL10.GL_TEXTURE_2D, glTextureID);

		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

		// Default to 'Repeat' for Tex parameters.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);

		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);

		// glGetError also reports errors left by earlier calls, so any pending error fails the
		// load.
		int error = gl.glGetError();
		if (error != GL10.GL_NO_ERROR) {
			bmp.recycle();
			loaded = false;
			throw new MultiTexException("Unable to Load Texture");
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		bmp.recycle();
		loaded = true;
		// Makes the next selectTexture resend the crop rectangle for the new texture.
		mDirty = true;
		return glTextureID;
	}

	private GL10 mGL;

	public void unload() {
		unload(mGL);
	}

	public void unload(GL10 gl) {
		if (gl != null) {
			try {
				// If a GL error is pending, deletion is skipped, but loaded is still cleared.
				int error = gl.glGetError();
				if (error == GL10.GL_NO_ERROR) {
					Log.e(TAG,"unload(): unbinding texture, no errors.");
					gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
					gl.glDeleteTextures(1, gltextures, 0);
				} else {
					Log.e(TAG,"unload(): unbinding texture: cannot unbind, error: " + error);
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}          
		}
		loaded = false;      	
		mGL = null;
	}   

	private int glTextureID;

	public void bind(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, glTextureID); 
	}

	public void unbind(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0); 
	}

	/**
	 * inScaled=false keeps the bitmap at its pixel size so mapping coordinates match the source
	 * image.
	 */
	static BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();

	static {
		sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		sBitmapOptions.inScaled = false;
	}

	public void selectTexture(GL10 gl, int selection, int viewWidth, int viewHeight) {
		// A new view size alone does not resend the crop; call dirty() after a resize.
		if ((selection != mLastTexSelection) || mDirty) {
			// selection must be a valid index into the mappings, or get() throws.
			setupCropWorkspace(texturePropertyList.get(selection), viewWidth, viewHeight);
			((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
					GL11Ext.GL_TEXTURE_CROP_RECT_OES, mCropWorkspace, 0);
			mLastTexSelection = selection;
			mDirty = false;
		}
	}

	/**
	 * Sets up cropping, scaling, and alignment for the separate parts of the
	 * texture image contained in the main MultiTex texture.
	 * 
	 * @param tim
	 *            The TextureImageMapping (part of this texture image) being set
	 *            up.
	 */
	private void setupCropWorkspace(TextureImageMapping tim, int viewWidth, int viewHeight) {
		// Set up cropping box.
		// The origin for cropping is upper left. 
		// The origin for OpenGL 3D is lower left.
		// So, the crop rect is specified:
		// left is set to X coordinate of the left side of the crop region.
		// bottom is set to the Y coordinate of the bottom side of the crop region.

		float scale;
		// Square views use the portrait settings.
		if (viewWidth > viewHeight)
			scale = tim.scaleLandscape;
		else
			scale = tim.scalePortrait;

		int repeats=1;

		textureWidth = tim.width;
		textureHeight = tim.height;

		// The width of one repeat unit of this image mapping. (Before scaling.)
		scaledUnitWidth = textureWidth; 

		// Set X origin for crop.
		mCropWorkspace[0] = tim.left; 

		// Set Y origin for crop.
		mCropWorkspace[1] = tim.bot; 

		// First, set the cropping width of the OpenGL destination texture to
		// the crop width of the source texture region.
		mCropWorkspace[2] = tim.width; 

		if (tim.repeatX) {
			// Example: width 100, view 250 gives a crop width of 100, then 200, then 300, with
			// repeats 3.
			while (mCropWorkspace[2] < viewWidth) {
				mCropWorkspace[2] += tim.width;
				repeats++;
			}
		}

		// Next, modify height for any repeat-vertical. (Horizontal repeat
		// only affects the cropping rect 'width'.)
		if (tim.repeatY) {
			// Negative when the view is taller than the region. Example: height 200, view 480
			// gives -280, and drawHeight becomes 280.
			mCropWorkspace[3] = tim.height - viewHeight;
		} else {
			// If NOT repeating the vertical, then simply set the
			// cropping height of the OpenGL destination texture to be
			// the crop height of the source texture region.				
			mCropWorkspace[3] = tim.height; 
		}

		// At this point, drawWidth/drawHeight represents the measurements of
		// the unscaled OpenGL destination texture.

		// Draw width / height start as the size of the crop rectangle, with
		// absolute value applied to the height, which can be negative when
		// repeating vertically.
		drawWidth = mCropWorkspace[2];
		drawHeight = Math.abs(mCropWorkspace[3]);

		// Initialize draw offsets.
		drawOffsetX = 0;
		drawOffsetY = 0;

		Fit fit;
		if (viewWidth > viewHeight)
			fit = tim.fitLandscape;
		else
			fit = tim.fitPortrait;

		// Applies scaling to one repeat unit.
		if (fit == Fit.NATIVE) {
			if (tim.repeatX) {
				// Adds one spare unit beyond the view. Example: unit 100, view 250 takes drawWidth
				// from 300 to 400.
				while (drawWidth < (scaledUnitWidth + viewWidth)) {
					drawWidth  += scaledUnitWidth;
					mCropWorkspace[2] += tim.width;
				}
			}
		} else if (fit == Fit.FILL) {
			drawWidth = viewWidth;
			drawHeight = viewHeight;
		} else if (fit == Fit.MATCH_HEIGHT) {              
			// Example: region height 200, view 400, scale 1 gives multiplier 2, so drawHeight is
			// 400 and drawWidth doubles.
			float multiplier = ((float) viewHeight) / ((float) drawHeight);
			drawHeight = (int) (viewHeight * scale);
			drawWidth = (int) (drawWidth * multiplier * scale);
			if (tim.repeatX) {
				scaledUnitWidth = (int) (multiplier * scale * textureWidth);
				while (drawWidth < (scaledUnitWidth + viewWidth)) {
					drawWidth += scaledUnitWidth;
					mCropWorkspace[2] += tim.width;
				}
			}
		} else if (fit == Fit.MATCH_WIDTH) {
			float multiplier = ((float) viewWidth) / ((float) textureWidth);

			drawHeight = (int) (drawHeight * multiplier * scale);
			// Replaces the repeated width and crop with one scaled unit, and the loop below
			// rebuilds both.
			drawWidth = (int) (viewWidth * scale);                
			mCropWorkspace[2] = tim.width;
			if (tim.repeatX) {
				scaledUnitWidth = drawWidth;
				while (drawWidth < (scaledUnitWidth + viewWidth)) {
					drawWidth += scaledUnitWidth;
					mCropWorkspace[2] += tim.width;
				}
			}
		} 

		// Any unlisted value leaves the offset at 0, the same as LEFT.
		switch (tim.alignmentHorizontal) {
		case LEFT:
			break;
		case CENTER:
			drawOffsetX = (viewWidth - drawWidth) / 2;
			break;
		case RIGHT:
			drawOffsetX = viewWidth - drawWidth;
			break;
		}

		switch (tim.alignmentVertical) {
		case TOP:
			// Offsets count up from the bottom (the GL origin), so TOP puts the image's top edge
			// at the view's top.
			drawOffsetY = (viewHeight - drawHeight);
			break;
		case CENTER:
			// Negative when the image is larger than the view, which centres the overflow.
			drawOffsetY = (viewHeight - drawHeight) / 2;
			break;
		case BOTTOM:                
			break;
		}
	}
}
