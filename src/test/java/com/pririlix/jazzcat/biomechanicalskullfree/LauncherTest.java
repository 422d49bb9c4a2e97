/*
 * Checks the launcher activity under Robolectric. On start it shows a dialog whose negative button
 * opens Preferences and whose positive button shows a toast and starts the live wallpaper chooser.
 * setUp runs the activity through setup() and keeps the dialog it left showing, which each test
 * then drives. Coming back from Preferences shows the dialog again, while coming back from the
 * chooser or cancelling the dialog finishes the activity.
 */
package com.pririlix.jazzcat.biomechanicalskullfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
	private BiomechanicalSkullActivity mActivity;
	private AlertDialog mDialog;

	@Before
	public void setUp()
	{
		// setup() runs the activity through create, start and resume, so the dialog already exists
		// when it is read on the next line.
		mActivity = Robolectric.buildActivity(BiomechanicalSkullActivity.class).setup().get();
		mDialog = ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void opensWithTheDialog()
	{
		assertTrue(mDialog.isShowing());
		ShadowAlertDialog dialog = Shadows.shadowOf(mDialog);
		assertEquals("Biomechanical Skull Free", dialog.getTitle().toString());
		// The message is read as the first child of the dialog's view, so that view must be a
		// ViewGroup with the text first.
		assertEquals(mActivity.getString(R.string.dialog_text),
				((TextView) ((android.view.ViewGroup) dialog.getView()).getChildAt(0)).getText().toString());
		assertEquals("Settings", mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Continue", mDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void settingsOpensPreferencesAndComingBackShowsTheDialogAgain()
	{
		mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper lets the work the click posted, such as dismissing the dialog,
		// finish before the checks.
		ShadowLooper.idleMainLooper();
		ShadowActivity activity = Shadows.shadowOf(mActivity);
		Intent started = activity.getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());
		assertFalse(mDialog.isShowing());

		// receiveResult delivers the result to the activity as if Preferences had returned for the
		// started intent.
		activity.receiveResult(started, Activity.RESULT_CANCELED, null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void continueAsksForTheChooserAndComingBackCloses()
	{
		mDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(mActivity.getString(R.string.select_toast), ShadowToast.getTextOfLatestToast());
		ShadowActivity activity = Shadows.shadowOf(mActivity);
		Intent started = activity.getNextStartedActivity();
		assertEquals("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", started.getAction());
		assertFalse(mActivity.isFinishing());

		activity.receiveResult(started, Activity.RESULT_OK, null);
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void cancellingTheDialogCloses()
	{
		mDialog.cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(mActivity.isFinishing());
	}
}
