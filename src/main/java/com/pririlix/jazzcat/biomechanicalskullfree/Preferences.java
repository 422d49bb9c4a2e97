package com.pririlix.jazzcat.biomechanicalskullfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The Settings screen. Its values go to the shared preferences that the running wallpaper
 * listens to.
 */
public class Preferences extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		getPreferenceManager().setSharedPreferencesName(BiomechanicalSkullWallpaperService.SHARED_PREFS_NAME);
		addPreferencesFromResource(R.xml.bioskullpreferences);
	}
}
