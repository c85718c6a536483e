/*
 * Robolectric tests that open the settings activity while a GL2LWP service runs, checking that the
 * Speed slider dialog and a checkbox reach ShadowGL2LWPLib's prefs map only as intended.
 */
package com.sollenia.gl2lwpfree;

import static com.sollenia.gl2lwpfree.ShadowGL2LWPLib.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Uses the settings screen while the wallpaper runs, as the wallpaper picker's Settings does.
 */
@RunWith(RobolectricTestRunner.class)
public class GL2LWPSettingsTest {
	/** Held as the system holds it: preferences keep their listeners weakly. */
	private GL2LWP service;
	private ListView list;

	@Before
	public void open() {
		service = Robolectric.setupService(GL2LWP.class);
		list = Robolectric.setupActivity(GL2LWPSettings.class).getListView();
	}

	private AlertDialog openSpeed() {
		// Position 0 is the Speed entry, which opens the slider AlertDialog.
		list.performItemClick(null, 0, 0);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work posted to the main thread, so the assertions see the stored value and its
		// listener's effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sliderShowsDefaultResetsAndStoresOnlyOnOk() {
		// Thirteen entries; adding or removing one can shift positions 0 and 4, which the tests
		// click.
		assertEquals(13, list.getAdapter().getCount());
		AlertDialog dialog = openSpeed();
		SeekBar bar = dialog.findViewById(R.id.SeekBar01);
		assertEquals(100, bar.getProgress());
		bar.setProgress(40);
		dialog.findViewById(R.id.BtReset).performClick();
		assertEquals(100, bar.getProgress());
		bar.setProgress(40);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Progress 40 is stored as the int 40 and reaches the renderer as 40 / 100 = 0.4f.
		assertEquals(0.4f, prefs.get("Speed"));

		dialog = openSpeed();
		bar = dialog.findViewById(R.id.SeekBar01);
		assertEquals(40, bar.getProgress());
		bar.setProgress(70);
		// Cancel leaves both the stored 40 and the renderer's 0.4f, though the slider showed 70.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(40, PreferenceManager.getDefaultSharedPreferences(list.getContext()).getInt("Speed", 0));
		assertEquals(0.4f, prefs.get("Speed"));
	}

	@Test
	public void tickingACheckboxReachesTheRenderer() {
		// Position 4 is Rotstars; one click turns it from unticked to true.
		list.performItemClick(null, 4, 4);
		assertEquals(true, prefs.get("Rotstars"));
	}
}
