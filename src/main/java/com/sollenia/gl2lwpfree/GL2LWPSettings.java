/*
 * Shows the entries declared in R.xml.preferences; the values chosen are stored in the app's
 * default shared preferences.
 */
package com.sollenia.gl2lwpfree;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The wallpaper's settings screen, which the wallpaper picker opens.
 */
public class GL2LWPSettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
