/*
 * Tests MultiTex and FPSCounter from the core library against a StandInGL context. select calls
 * selectTexture, draws with the offset and size it computed, and then reads back two things: the
 * crop that GL holds for the bound texture and the rectangle drawn. Each check therefore covers
 * both the crop that was sent and the draw fields. Regions are given by their bottom edge and a
 * negative height.
 */
package com.pririlix.livewallpapercore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririlix.livewallpapercore.TextureImageMapping.Alignment;
import com.pririlix.livewallpapercore.TextureImageMapping.Fit;

import com.pririlix.jazzcat.biomechanicalskullfree.WallpaperTest;

import net.rbgrn.android.glwallpaperservice.StandInGL;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MultiTexTest {
	private final StandInGL mStandIn = new StandInGL();
	private final GL10 mGL = mStandIn.getGL();

	private static TextureImageMapping mapping(int left, int bot, int width, int height) {
		TextureImageMapping tim = new TextureImageMapping();
		tim.left = left;
		tim.bot = bot;
		tim.width = width;
		tim.height = height;
		return tim;
	}

	/**
	 * Selects the region, draws it and returns {crop left, bottom, width, height, x, y, w, h} as
	 * GL got them.
	 */
	private int[] select(MultiTex mt, int selection, int viewWidth, int viewHeight) {
		mt.selectTexture(mGL, selection, viewWidth, viewHeight);
		((GL11Ext) mGL).glDrawTexfOES(mt.drawOffsetX, mt.drawOffsetY, 0f, mt.drawWidth, mt.drawHeight);
		float[] draw = WallpaperTest.draws(mStandIn.endFrame()).get(0);
		int[] values = new int[8];
		for (int i = 0; i < values.length; i++) {
			// This skips the texture name at index 0 and the alpha at index 5. Values 0 to 3 come
			// from draw indexes 1 to 4, and values 4 to 7 from draw indexes 6 to 9.
			values[i] = (int) draw[i < 4 ? i + 1 : i + 2];
		}
		return values;
	}

	private static MultiTex one(TextureImageMapping tim) {
		MultiTex mt = new MultiTex(1);
		mt.addImageMapping(tim);
		return mt;
	}

	@Test
	public void fitsScaleTheRegion() {
		TextureImageMapping nativeRepeat = mapping(0, 256, 512, -128);
		nativeRepeat.repeatX = true;
		// Repeats cover the view plus one spare unit for scrolling.
		assertArrayEquals(new int[] { 0, 256, 1024, -128, 0, 0, 1024, 128 }, select(one(nativeRepeat), 0, 480, 800));
		// A 480 wide view needs one 512 unit plus the spare, so 1024. An 800 wide view needs two
		// units plus the spare, so 1536.
		assertArrayEquals(new int[] { 0, 256, 1536, -128, 0, 0, 1536, 128 }, select(one(nativeRepeat), 0, 800, 480));

		TextureImageMapping fill = mapping(0, 1024, 1024, -1024);
		fill.fitPortrait = Fit.FILL;
		assertArrayEquals(new int[] { 0, 1024, 1024, -1024, 0, 0, 480, 800 }, select(one(fill), 0, 480, 800));

		// Portrait and landscape each take their own fit and scale.
		TextureImageMapping height = mapping(512, 1024, 512, -1024);
		height.fitPortrait = Fit.MATCH_HEIGHT;
		height.scalePortrait = 1.5f;
		height.fitLandscape = Fit.MATCH_WIDTH;
		height.scaleLandscape = 0.5f;
		// Portrait matches the height at 1.5 times: 800 × 1.5 = 1200 high, and 600 wide by the
		// region's 1:2 shape. Landscape matches the width at half, so 400 wide and 800 high.
		assertArrayEquals(new int[] { 512, 1024, 512, -1024, 0, 0, 600, 1200 }, select(one(height), 0, 480, 800));
		assertArrayEquals(new int[] { 512, 1024, 512, -1024, 0, 0, 400, 800 }, select(one(height), 0, 800, 480));

		TextureImageMapping heightRepeat = mapping(0, 256, 512, -128);
		heightRepeat.fitPortrait = Fit.MATCH_HEIGHT;
		heightRepeat.repeatX = true;
		// The unit doubles with the height, and one spare unit lies beyond the view.
		assertArrayEquals(new int[] { 0, 256, 1024, -128, 0, 0, 2048, 256 }, select(one(heightRepeat), 0, 200, 256));

		TextureImageMapping widthRepeat = mapping(0, 256, 512, -128);
		widthRepeat.fitLandscape = Fit.MATCH_WIDTH;
		widthRepeat.repeatX = true;
		// Each scaled unit is the view's width, its height scaled alike, and the crop holds one
		// unit for each.
		assertArrayEquals(new int[] { 0, 256, 1024, -128, 0, 0, 1600, 200 }, select(one(widthRepeat), 0, 800, 480));
	}

	@Test
	public void alignmentsPlaceTheRegion() {
		TextureImageMapping centered = mapping(0, 1024, 1024, -1024);
		centered.fitPortrait = Fit.MATCH_HEIGHT;
		centered.alignmentHorizontal = Alignment.CENTER;
		centered.alignmentVertical = Alignment.CENTER;
		// Matching the height makes the square 800 by 800, and centring puts x at (480 - 800) / 2
		// = -160.
		assertArrayEquals(new int[] { 0, 1024, 1024, -1024, -160, 0, 800, 800 }, select(one(centered), 0, 480, 800));

		TextureImageMapping top = mapping(0, 256, 512, -128);
		top.alignmentVertical = Alignment.TOP;
		// Top alignment puts y at 800 - 128 = 672.
		assertArrayEquals(new int[] { 0, 256, 512, -128, 0, 672, 512, 128 }, select(one(top), 0, 480, 800));

		TextureImageMapping right = mapping(0, 256, 512, -128);
		right.alignmentHorizontal = Alignment.RIGHT;
		// Right alignment puts x at 480 - 512 = -32.
		assertArrayEquals(new int[] { 0, 256, 512, -128, -32, 0, 512, 128 }, select(one(right), 0, 480, 800));

		// Repeating vertically, the crop reaches past the view's height.
		TextureImageMapping repeatY = mapping(0, 256, 256, -256);
		repeatY.repeatY = true;
		// The drawn height is the view's 800 plus one 256 unit, giving 1056, which is not a whole
		// number of units.
		assertArrayEquals(new int[] { 0, 256, 256, -1056, 0, 0, 256, 1056 }, select(one(repeatY), 0, 480, 800));
	}

	@Test
	public void theCropIsSentAgainOnlyForAnotherRegionOrWhenDirty() {
		MultiTex mt = new MultiTex(2);
		mt.addImageMapping(mapping(0, 1024, 512, -1024));
		mt.addImageMapping(mapping(512, 1024, 512, -1024));
		// Switching regions sends the new crop: left 0, then left 512.
		assertEquals(0, select(mt, 0, 480, 800)[0]);
		assertEquals(512, select(mt, 1, 480, 800)[0]);
		// The same region keeps the crop that GL holds, even for a new view size.
		mGL.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		((GL11) mGL).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, new int[4], 0);
		// Index 2 is the crop width, still the zero just written, so the crop was not sent again.
		assertEquals(0, select(mt, 1, 800, 480)[2]);
		mt.dirty();
		// dirty makes the next selection send the crop again, restoring width 512.
		assertEquals(512, select(mt, 1, 800, 480)[2]);
	}

	@Test
	public void fpsCounterLogsTheCountAboutOnceASecond() throws Exception {
		long start = System.nanoTime();
		FPSCounter counter = new FPSCounter("fps-test");
		int frames = 0;
		List<ShadowLog.LogItem> logs;
		// Each pass logs a frame and sleeps 20 ms until the counter's first line appears. The 500
		// frame cap stops a counter that never logs from looping for ever.
		do {
			counter.logFrame();
			frames++;
			Thread.sleep(20);
		} while ((logs = ShadowLog.getLogsForTag("fps-test")).isEmpty() && frames < 500);
		assertTrue(System.nanoTime() - start >= 1000000000L);
		// The logged count equals every logFrame call so far, including the one that wrote the
		// line.
		assertEquals("fps: " + frames, logs.get(0).msg);
	}
}
