/*
 * Launcher screen for the live wallpaper: it shows one dialog that leads either to a settings
 * screen or to the system live wallpaper picker. Returning from settings shows the dialog again.
 * Returning from the picker, or cancelling the dialog, ends the activity.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class BiomechanicalSkullActivity extends Activity
{
	private static final int REQUEST_CODE_SETTINGS = 2;
	private static final int REQUEST_CODE_LAUNCH = 1;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Window features must be requested before any content is attached. No layout is set here,
		// so the dialog is the only visible UI.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// onCreateDialog builds only id 0. The platform creates that dialog once and reuses it on
		// later calls.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;

		switch(id)
		{
			case 0:
				LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				View dialogLayout = inflater.inflate(R.layout.dialog_main, findViewById(R.id.dialog_main) );

				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setView(dialogLayout)
				.setCancelable(true)
				.setNegativeButton(R.string.button_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
                    	startActivityForResult(new Intent(getBaseContext(), Preferences.class), REQUEST_CODE_SETTINGS);
					}
                })
                .setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	Toast.makeText(getApplicationContext(), R.string.select_toast, Toast.LENGTH_LONG).show();
                    	
                    	// open the system live wallpaper picker
                    	Intent intent = new Intent();
                    	// The system chooser's result comes back with REQUEST_CODE_LAUNCH, which
                    	// makes onActivityResult close this activity.
                    	intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                    	BiomechanicalSkullActivity.this.startActivityForResult(intent, REQUEST_CODE_LAUNCH);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        // Cancelling by back or an outside tap ends the activity, since nothing
                        // else is on screen.
                        finish();
                    }
                })
				.create();
				break;

			default:
				break;
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is not checked, so the activity closes whether or not a wallpaper was picked.
		if(requestCode == REQUEST_CODE_LAUNCH)
		{
			finish();
		}
		else if(requestCode == REQUEST_CODE_SETTINGS)
        {
			showDialog(0);
		}
	}
}
