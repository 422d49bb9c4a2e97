/*
 * Runs the whole wallpaper. setUp creates the service and its engine and gives it a 480 by 800
 * surface, after which the engine's GL thread draws frames on its own. tearDown destroys the
 * surface and then the engine so that thread stops. Each drawn frame reaches ShadowLog as one line
 * from StandInGL.endFrame. frames waits for new lines and draws parses them, and other test
 * classes use both.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import net.rbgrn.android.glwallpaperservice.StandInGL;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the wallpaper as the system would: the service's engine, its surface callbacks and the
 * frames that its GL thread draws, read from the GL stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
	// Indexes into a parsed draw.
	static final int TEX = 0, CROP_LEFT = 1, CROP_BOT = 2, ALPHA = 5, X = 6, Y = 7, W = 8;

	/**
	 * Matches integers, decimals and the exponent form Float.toString uses for small values. A
	 * line like "tex=3 crop=0,256,512,-128 alpha=1.0 x=0.0 y=0.0 w=1024.0 h=128.0" yields its ten
	 * numbers in order.
	 */
	private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?(E-?\\d+)?");

	private BiomechanicalSkullWallpaperService mService;
	private WallpaperService.Engine mEngine;

	@Before
	public void setUp()
	{
		mService = Robolectric.setupService(BiomechanicalSkullWallpaperService.class);
		mEngine = mService.onCreateEngine();
		mEngine.onSurfaceCreated(mEngine.getSurfaceHolder());
		mEngine.onSurfaceChanged(mEngine.getSurfaceHolder(), 0, 480, 800);
	}

	@After
	public void tearDown()
	{
		mEngine.onSurfaceDestroyed(mEngine.getSurfaceHolder());
		mEngine.onDestroy();
	}

	/**
	 * Each draw of a frame line as {texture, crop left, bottom, width, height, alpha, x, y, w, h}.
	 */
	public static List<float[]> draws(String frame)
	{
		List<float[]> draws = new ArrayList<float[]>();
		// endFrame joins draws with " | ". An empty frame still yields one draw of all zeros.
		for (String draw : frame.split(" \\| "))
		{
			Matcher m = NUMBER.matcher(draw);
			float[] values = new float[10];
			for (int i = 0; i < values.length && m.find(); i++)
			{
				values[i] = Float.parseFloat(m.group());
			}
			draws.add(values);
		}
		return draws;
	}

	/**
	 * Waits for count + 1 new frames and returns the draws of the last count: the first may have
	 * begun before the caller's change.
	 */
	static List<List<float[]>> frames(int count) throws InterruptedException
	{
		int start = ShadowLog.getLogsForTag(StandInGL.TAG).size();
		long deadline = System.currentTimeMillis() + 10000;
		List<ShadowLog.LogItem> logs;
		while ((logs = ShadowLog.getLogsForTag(StandInGL.TAG)).size() < start + count + 1)
		{
			// The deadline fails the test rather than hanging if the GL thread stops drawing.
			assertTrue("no frames drawn", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		List<List<float[]>> frames = new ArrayList<List<float[]>>();
		// With 7 lines at start and count 1, the loop above waits for 9 lines and this keeps only
		// index 8. That skips the frame that may have begun before the caller's change.
		for (ShadowLog.LogItem item : logs.subList(start + 1, start + count + 1))
		{
			frames.add(draws(item.msg));
		}
		return frames;
	}

	private void touch(int action)
	{
		mEngine.onTouchEvent(MotionEvent.obtain(0, 0, action, 100, 100, 0));
	}

	private SharedPreferences.Editor edit()
	{
		// commit writes synchronously to the file the wallpaper reads, so later frames see the
		// change.
		return mService.getSharedPreferences(BiomechanicalSkullWallpaperService.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE).edit();
	}

	@Test
	public void drawsTheLayersInOrder() throws Exception
	{
		List<float[]> draws = frames(1).get(0);
		assertEquals(6, draws.size());
		float[] background = draws.get(0), middle = draws.get(1), skull = draws.get(2),
				skullTop = draws.get(3), alien = draws.get(4), ekg = draws.get(5);
		assertEquals(1f, background[ALPHA], 0f);
		// w + 2x = 480 holds when the background is centred with equal margins, for example x =
		// -160 and w = 800.
		assertEquals(480, background[W] + 2 * background[X], 0f);
		assertTrue(middle[ALPHA] >= 0.4f && middle[ALPHA] <= 1f);
		assertEquals(0, middle[CROP_LEFT], 0f);
		// The skull and its top layer are two crops of one texture, at left 512 and at left 0.
		assertEquals(skull[TEX], skullTop[TEX], 0f);
		assertEquals(512, skull[CROP_LEFT], 0f);
		assertEquals(1f, skull[ALPHA], 0f);
		assertEquals(0, skullTop[CROP_LEFT], 0f);
		assertTrue(skullTop[ALPHA] >= 0.5f && skullTop[ALPHA] <= 1f);
		assertEquals(256, ekg[CROP_BOT], 0f);
		// The top skull layer is left out because it shares the skull's texture; each other
		// neighbouring pair must differ.
		float[] textures = { background[TEX], middle[TEX], skull[TEX], alien[TEX], ekg[TEX] };
		for (int i = 1; i < textures.length; i++)
		{
			assertTrue(textures[i] != textures[i - 1]);
		}
	}

	@Test
	public void touchFlashesTheSecondRegionsUntilLifted() throws Exception
	{
		frames(1);
		touch(MotionEvent.ACTION_DOWN);
		List<float[]> flash = frames(1).get(0);
		// Holding the touch adds a seventh draw cropped at bottom 128 and keeps the skull's region
		// at full alpha.
		assertEquals(7, flash.size());
		assertEquals(512, flash.get(2)[CROP_LEFT], 0f);
		assertEquals(1f, flash.get(2)[ALPHA], 0f);
		assertEquals(128, flash.get(6)[CROP_BOT], 0f);

		touch(MotionEvent.ACTION_UP);
		List<float[]> lifted = frames(1).get(0);
		assertEquals(6, lifted.size());
		assertEquals(256, lifted.get(5)[CROP_BOT], 0f);

		// With enable_touch off, a press must leave the frame at six draws.
		edit().putBoolean("enable_touch", false).commit();
		touch(MotionEvent.ACTION_DOWN);
		assertEquals(6, frames(1).get(0).size());
	}

	@Test
	public void settingsApplyToTheNextFrames() throws Exception
	{
		frames(1);
		edit().putBoolean("draw_ekg", false).putBoolean("fade_mid", false)
				.putString("alien_font_direction", "No Scrolling")
				.putString("fps_setting", "Most Efficient (10 FPS)").commit();
		// This extra wait lets the committed settings reach the GL thread before the measured
		// frames.
		frames(1);
		long start = System.currentTimeMillis();
		List<List<float[]>> frames = frames(4);
		long took = System.currentTimeMillis() - start;
		for (List<float[]> draws : frames)
		{
			// Without the EKG there are five draws, and without fading the middle layer stays at
			// alpha 1. Without scrolling, the alien text stays at y 0.
			assertEquals(5, draws.size());
			assertEquals(1f, draws.get(1)[ALPHA], 0f);
			assertEquals(0f, draws.get(4)[Y], 0f);
		}
		// Five frames at 10 FPS take at least 400 ms from the end of the first.
		assertTrue("took " + took, took >= 400);
	}

	@Test
	public void aNewSurfaceReloadsTheTexturesAndDrawingGoesOn() throws Exception
	{
		float firstTexture = frames(1).get(0).get(0)[TEX];
		mEngine.onSurfaceDestroyed(mEngine.getSurfaceHolder());
		// No frame may be logged while the surface is gone.
		int logged = ShadowLog.getLogsForTag(StandInGL.TAG).size();
		Thread.sleep(300);
		assertEquals(logged, ShadowLog.getLogsForTag(StandInGL.TAG).size());

		mEngine.onSurfaceCreated(mEngine.getSurfaceHolder());
		mEngine.onSurfaceChanged(mEngine.getSurfaceHolder(), 0, 480, 800);
		List<float[]> draws = frames(1).get(0);
		assertEquals(6, draws.size());
		// A higher texture name shows the textures were generated again on the new surface.
		assertTrue(draws.get(0)[TEX] > firstTexture);

		mEngine.onDestroy();
		logged = ShadowLog.getLogsForTag(StandInGL.TAG).size();
		Thread.sleep(300);
		assertEquals(logged, ShadowLog.getLogsForTag(StandInGL.TAG).size());
	}
}
