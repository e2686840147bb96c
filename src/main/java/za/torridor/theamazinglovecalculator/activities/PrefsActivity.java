package za.torridor.theamazinglovecalculator.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import za.torridor.theamazinglovecalculator.R;

/**
 * Preference screen built from R.layout.preferences_screen through the older PreferenceActivity
 * call, whose deprecation warning is suppressed.
 */
public class PrefsActivity extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// TODO: Look at using PreferenceFragment (but only if this works on lower API levels too!!)
		addPreferencesFromResource(R.layout.preferences_screen);
	}


}
