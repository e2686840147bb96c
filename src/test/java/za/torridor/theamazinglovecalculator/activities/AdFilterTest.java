/*
 * Checks how the ad-filter settings (date of birth, gender and the filter switch) become the
 * AdRequest that the two ad views load, reading the request's private fields by reflection. Each
 * test writes the default SharedPreferences and launches the main menu. It then inspects what the
 * activity built, or calls the activity's getters after each settings change. The getters are
 * therefore expected to read the settings on every call rather than keep an earlier answer.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;

@RunWith(RobolectricTestRunner.class)
public class AdFilterTest {

	/**
	 * The app's default preferences; the ad-filter keys are written here before or after launch.
	 */
	private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void bothAdViewsLoadARequestFromTheSettingsAndReloadOnAChange() throws Exception {
		// The stored month is zero-based, so "23:4:1990" means 23 May 1990, as the MAY check below
		// expects.
		settings.edit().putString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_DOB, "23:4:1990")
				.putString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_GENDER, "Female").commit();
		// The permission and a last known GPS fix are set before launch, so that the request is
		// expected to carry this location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		final Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-33.9);
		here.setLongitude(18.4);
		here.setTime(1000);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		final Activity menu = Screens.launch();

		final AdRequest request = request(menu, R.id.adView);
		// Both views are expected to hold the very same AdRequest instance, not two equal ones.
		assertSame(request, request(menu, R.id.adView2));
		final Calendar birthday = Calendar.getInstance();
		birthday.setTime((Date) ReflectionHelpers.getField(request, "birthday"));
		assertEquals(1990, birthday.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, birthday.get(Calendar.MONTH));
		assertEquals(23, birthday.get(Calendar.DAY_OF_MONTH));
		assertEquals(AdRequest.GENDER_FEMALE, (int) ReflectionHelpers.getField(request, "gender"));
		assertEquals(-33.9, ((Location) ReflectionHelpers.getField(request, "location")).getLatitude(), 0.0001);
		// No ad server answers, and the app's listener hears it for both views.
		assertEquals(2, ShadowLog.getLogsForTag("TorriDorAdListener").size());

		// Committing after launch, with no new launch, is expected to change the request, so the
		// activity follows setting changes while it runs.
		settings.edit().putString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_GENDER, "Male").commit();
		assertEquals(AdRequest.GENDER_MALE, (int) ReflectionHelpers.getField(request(menu, R.id.adView2), "gender"));

		// With the filter off, each view's request is expected back at empty values: null birthday
		// and location, and gender 0.
		settings.edit().putBoolean(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS, false).commit();
		for (int adView : new int[] { R.id.adView, R.id.adView2 }) {
			assertNull(ReflectionHelpers.getField(request(menu, adView), "birthday"));
			assertEquals(0, (int) ReflectionHelpers.getField(request(menu, adView), "gender"));
			assertNull(ReflectionHelpers.getField(request(menu, adView), "location"));
		}
	}

	@Test
	public void theBirthdayAndGenderRules() throws Exception {
		final AbstractLoveCalculatorActivity menu = (AbstractLoveCalculatorActivity) Screens.launch();
		// The first read stored the defaults, which stand for no birthday and no gender.
		assertEquals("1:0:2010", settings.getString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_DOB, null));
		assertEquals("unspecified", settings.getString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_GENDER, null));
		assertNull(menu.getAdFilterDateOfBirth());
		assertEquals(0, menu.getAdFilterGender());

		// A zero-padded form of the default date is still expected to mean no birthday, so the
		// default is recognised by its numbers rather than by its exact text.
		settings.edit().putString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_DOB, "01:00:2010").commit();
		assertNull(menu.getAdFilterDateOfBirth());
		// Month 11 is December, given the zero-based month.
		settings.edit().putString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_DOB, "5:11:1985").commit();
		final Calendar birthday = Calendar.getInstance();
		birthday.setTime(menu.getAdFilterDateOfBirth());
		assertEquals(1985, birthday.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, birthday.get(Calendar.MONTH));
		assertEquals(5, birthday.get(Calendar.DAY_OF_MONTH));

		settings.edit().putString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_GENDER, "Female").commit();
		assertEquals(AdRequest.GENDER_FEMALE, menu.getAdFilterGender());
		settings.edit().putString(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_GENDER, "Male").commit();
		assertEquals(AdRequest.GENDER_MALE, menu.getAdFilterGender());

		// Switching the filter off overrides the valid birthday and gender already stored.
		settings.edit().putBoolean(AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS, false).commit();
		assertNull(menu.getAdFilterDateOfBirth());
		assertEquals(0, menu.getAdFilterGender());
	}

	/**
	 * Fetches the private field named request from the ad view with the given id.
	 */
	private static AdRequest request(Activity activity, int adView) {
		return ReflectionHelpers.getField(activity.findViewById(adView), "request");
	}
}
