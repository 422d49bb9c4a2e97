/*
 * Checks the settings screen and its link to the wallpaper. Preferences must list exactly the keys
 * below and write edits to the file named by SHARED_PREFS_NAME. The wallpaper service's metadata
 * must name Preferences as its settings activity.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	private static final String[] KEYS = { "alien_font_speed", "alien_ekg_speed", "fade_top_speed",
			"fade_mid_speed", "fps_setting", "alien_ekg_direction", "alien_font_direction", "draw_ekg",
			"draw_alien_font", "fade_mid", "fade_top", "enable_touch" };

	@Test
	public void listsEverySettingAndSavesChangesWhereTheWallpaperReadsThem()
	{
		Preferences activity = Robolectric.buildActivity(Preferences.class).setup().get();
		PreferenceScreen screen = activity.getPreferenceScreen();
		// The count is checked as well, so a key added to the screen but not to KEYS fails the
		// test.
		assertEquals(KEYS.length, screen.getPreferenceCount());
		for (String key : KEYS)
		{
			assertNotNull(key, screen.findPreference(key));
		}

		((CheckBoxPreference) screen.findPreference("draw_ekg")).setChecked(false);
		ListPreference fps = (ListPreference) screen.findPreference("fps_setting");
		// Entry value 5, the sixth, is the one that the check below expects to be the 10 FPS
		// setting.
		fps.setValue(fps.getEntryValues()[5].toString());

		// Reading the named file directly proves that the activity's preference manager was
		// pointed at it; mode 0 is private.
		SharedPreferences prefs = activity.getSharedPreferences(
				BiomechanicalSkullWallpaperService.SHARED_PREFS_NAME, 0);
		assertFalse(prefs.getBoolean("draw_ekg", true));
		assertEquals("Most Efficient (10 FPS)", prefs.getString("fps_setting", null));
	}

	@Test
	public void theWallpaperNamesItsSettingsScreen() throws Exception
	{
		Preferences activity = Robolectric.buildActivity(Preferences.class).get();
		List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
		// WallpaperInfo parses the meta-data of the first service that answers the wallpaper
		// intent, and throws if that meta-data is missing or malformed.
		WallpaperInfo info = new WallpaperInfo(activity, services.get(0));
		assertEquals(BiomechanicalSkullWallpaperService.class.getName(), info.getServiceName());
		assertEquals(Preferences.class.getName(), info.getSettingsActivity());
	}
}
