/*
 * Tests SkullRenderer alone, calling onSurfaceCreated, onSurfaceChanged and onDrawFrame on the
 * test thread as a GL thread would. It uses a StandInGL context whose endFrame hands back each
 * frame's draws. Settings are changed by committing a value and then calling the renderer's
 * listener by hand. Draw 4 is the alien text and draw 5 the EKG.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import static com.pririlix.jazzcat.biomechanicalskullfree.WallpaperTest.TEX;
import static com.pririlix.jazzcat.biomechanicalskullfree.WallpaperTest.X;
import static com.pririlix.jazzcat.biomechanicalskullfree.WallpaperTest.Y;
import static com.pririlix.jazzcat.biomechanicalskullfree.WallpaperTest.draws;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import net.rbgrn.android.glwallpaperservice.StandInGL;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The renderer without an engine, as a GLSurfaceView would drive it, on its own GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SkullRendererTest
{
	private final StandInGL mStandIn = new StandInGL();
	private final GL10 mGL = mStandIn.getGL();
	private SkullRenderer mRenderer;
	private SharedPreferences mPrefs;

	@Before
	public void setUp()
	{
		Context context = RuntimeEnvironment.getApplication();
		mPrefs = context.getSharedPreferences(BiomechanicalSkullWallpaperService.SHARED_PREFS_NAME, 0);
		mRenderer = new SkullRenderer(context);
		mRenderer.onSurfaceCreated(mGL, null);
	}

	private String frame()
	{
		mRenderer.onDrawFrame(mGL);
		// An empty string means the frame drew nothing, since endFrame returns only what was drawn
		// since its last call.
		return mStandIn.endFrame();
	}

	private void set(String key, String value)
	{
		mPrefs.edit().putString(key, value).commit();
		mRenderer.onSharedPreferenceChanged(mPrefs, key);
	}

	@Test
	public void initializesOnTheFirstNonZeroSizeAndDraws()
	{
		mRenderer.onSurfaceChanged(mGL, 0, 800);
		// A zero width leaves the renderer unset, so nothing is drawn; the first real size below
		// gives the full six draws.
		assertEquals("", frame());
		mRenderer.onSurfaceChanged(mGL, 480, 800);
		assertEquals(6, draws(frame()).size());
	}

	@Test
	public void aTextureThatFailsToLoadIsRetriedBeforeDrawing()
	{
		// A pending GL error makes the first texture's load fail.
		mGL.glGenTextures(-1, new int[1], 0);
		mRenderer.onSurfaceChanged(mGL, 480, 800);
		assertEquals("", frame());
		List<float[]> draws = draws(frame());
		assertEquals(6, draws.size());
		// Texture name 6 for the background shows it was generated again after the names from the
		// first load.
		assertEquals(6, draws.get(0)[TEX], 0f);
	}

	@Test
	public void theFrameRateSettingSetsTheThrottle()
	{
		mRenderer.onSurfaceChanged(mGL, 480, 800);
		set("fps_setting", "Most Efficient (10 FPS)");
		long start = System.currentTimeMillis();
		frame();
		// The 10 FPS setting means 100 ms per frame, and this check expects onDrawFrame itself to
		// wait that long.
		assertTrue(System.currentTimeMillis() - start >= 100);
	}

	@Test
	public void theSpeedSettingSetsTheScrollCycle() throws Exception
	{
		mRenderer.onSurfaceChanged(mGL, 480, 800);
		set("alien_font_speed", "Slow");
		long before1 = System.currentTimeMillis();
		float y1 = draws(frame()).get(4)[Y];
		long after1 = System.currentTimeMillis();
		Thread.sleep(200);
		long before2 = System.currentTimeMillis();
		float y2 = draws(frame()).get(4)[Y];
		long after2 = System.currentTimeMillis();
		// "Up" moves one texture height (256) per cycle of 13638 ms for "Slow".
		float moved = ((y2 - y1) % 256 + 256) % 256;
		// With the 200 ms sleep the alien text moves about 200 × 256 / 13638 ≈ 3.75 units. The
		// lower bound uses the shortest possible gap, after1 to before2, and the upper bound the
		// longest. The modulo folds a wrap past 256 back into range.
		assertTrue("moved " + moved, moved >= (before2 - after1) * 256f / 13638 - 0.5f);
		assertTrue("moved " + moved, moved <= (after2 - before1) * 256f / 13638 + 0.5f);
	}

	@Test
	public void theDirectionSettingsReverseTheScrolling() throws Exception
	{
		mRenderer.onSurfaceChanged(mGL, 480, 800);
		set("alien_ekg_direction", "Right");
		set("alien_font_direction", "Down");
		// Right must move the EKG's x up and Down must move the alien text's y down between these
		// two frames.
		List<float[]> first = draws(frame());
		Thread.sleep(50);
		List<float[]> second = draws(frame());
		// The EKG's unit is 512 wide and the alien text's 256 high: a small step each way.
		assertTrue(((second.get(5)[X] - first.get(5)[X]) % 512 + 512) % 512 < 256);
		// Each gap is folded into one unit and must be under half of it, which a step the wrong
		// way would exceed.
		assertTrue(((first.get(4)[Y] - second.get(4)[Y]) % 256 + 256) % 256 < 128);
	}
}
