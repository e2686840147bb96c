/*
 * Base behaviour for the calculator's screens: saved name lists, cached famous-name lists, ad
 * loading driven by user filter settings, sharing by email or clipboard, screenshots and menu
 * navigation. Name lists live in the default SharedPreferences as one string per key, named by a
 * base key plus a running index starting at 0. Readers stop at the first missing index, and
 * writers always delete the old run before writing a new one, so the indices stay contiguous. Ads
 * load only after showAds finds both ad views, and reload whenever one of the four ad-filter
 * preferences changes, through the listener registered in onCreate. The activity pauses, resumes
 * and destroys its ad views along with its own lifecycle.
 */
package za.torridor.theamazinglovecalculator.generics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.activities.MainMenuActivity;
import za.torridor.theamazinglovecalculator.activities.PrefsActivity;

/**
 * Subclasses must call super.onCreate, or the preference listener is never registered and
 * ad-filter changes will not reload ads.
 */
public abstract class AbstractLoveCalculatorActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Intent extra keys exchanged between screens; each key's value is its own name.
	 */
	protected static final String INTENT_XID_PERSON_ONE = "INTENT_XID_PERSON_ONE";

	protected static final String INTENT_XID_PERSON_TWO = "INTENT_XID_PERSON_TWO";

	protected static final String INTENT_XID_STAY_ON_MENU = "INTENT_XID_STAY_ON_MENU";

	protected static final String INTENT_XID_TEMP_TARGET = "INTENT_XID_TEMP_TARGET";

	protected static final String INTENT_XID_RESULT_LABEL = "INTENT_XID_RESULT_LABEL";

	protected static final String INTENT_XID_FIND_FEMALE = "INTENT_XID_FIND_FEMALE";

	protected static final String INTENT_XID_GROUP1_NAMES = "INTENT_XID_GROUP1_NAMES";

	protected static final String INTENT_XID_GROUP2_NAMES = "INTENT_XID_GROUP2_NAMES";

	protected static final String INTENT_XID_FIND_BEST = "INTENT_XID_FIND_BEST";

	/* Intent extras data keys - results */
	protected static final String INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1 = "INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1";

	protected static final String INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2 = "INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2";

	protected static final String INTENT_XID_SHOW_GROUP1 = "INTENT_XID_SHOW_GROUP1";

	/* Shared preferences keys */

	protected static final String HIDDEN_PREFERENCE_ID_DEFAULT_ACTIVITY = "HIDDEN_PREFERENCE_ID_DEFAULT_ACTIVITY";

	/* Ad filter */
	public static final String PREFERENCE_ID_FILTER_ADS = "preference_id_filterads";

	public static final String PREFERENCE_ID_FILTER_ADS_DOB = "preference_id_dateofbirth";

	public static final String PREFERENCE_ID_FILTER_ADS_GENDER = "preference_id_gender";

	public static final String PREFERENCE_ID_FILTER_ADS_ACCESSLOCATION = "preference_id_accesslocation";

	/* Input preferences */
	public static final String PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS = "preference_id_input_include_famous_people_in_suggestions";
	public static final String PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES = "preference_id_input_provide_previously_entered_names";

	/* Results preferences */
	public static final String PREFERENCE_ID_RESULTS_INCLUDE_COMMENTS = "preference_id_results_include_comments";

	/**
	 * Target codes sent to the main menu as decimal strings under INTENT_XID_TEMP_TARGET; the
	 * main-menu item itself sends -1, which matches none of them.
	 */
	public static final int START_ACTIVITY_MAIN_MENU = 0;

	public static final int START_ACTIVITY_SIMPLE_CALCULATOR = 1;

	public static final int START_ACTIVITY_FIND_FAMOUS_FEMALE_MATCH = 2;

	public static final int START_ACTIVITY_FIND_FAMOUS_MALE_MATCH = 3;

	public static final int START_ACTIVITY_GROUP_MATCHMAKER = 4;

	/**
	 * Base keys for stored name lists; item n is kept under the base key with n appended, e.g.
	 * HIDDEN_PREFERENCE_GROUP_ONE0, HIDDEN_PREFERENCE_GROUP_ONE1.
	 */
	private static final String HIDDEN_PREFERENCE_PERSON_ONE_LIST = "HIDDEN_PREFERENCE_PERSON_ONE_LIST";

	private static final String HIDDEN_PREFERENCE_PERSON_TWO_LIST = "HIDDEN_PREFERENCE_PERSON_TWO_LIST";

	private static final String HIDDEN_PREFERENCE_GROUP_ONE = "HIDDEN_PREFERENCE_GROUP_ONE";

	private static final String HIDDEN_PREFERENCE_GROUP_TWO = "HIDDEN_PREFERENCE_GROUP_TWO";

	/**
	 * Built once by getEmailAdvertContent and then shared by every instance for the life of the
	 * process.
	 */
	private static String emailAdvertContent = null;

	/**
	 * Static caches filled on first use from asset files, so every screen shares one copy.
	 */
	private static Set<CharSequence> famousMales = null;

	private static Set<CharSequence> famousFemales = null;

	AdView adView1 = null;

	AdView adView2 = null;

	AdListener adListener = null;

	protected Boolean isMultipleWordModeActive = null;

	/**
	 * Seeded with the current time, giving a different pick sequence on each launch.
	 */
	Random random = new Random(Calendar.getInstance()
			.getTimeInMillis());

	/**
	 * Person two's list backs the female pick and person one's list the male pick; names come back
	 * in TreeSet order before the random index is applied.
	 */
	protected CharSequence getRandomPreviousName(boolean female) {
		List<CharSequence> list = new ArrayList<CharSequence>((female ? getCustomPersonTwoList() : getCustomPersonOneList()));
		// Null when no names are stored, which callers treat as nothing to add.
		return list.isEmpty() ? null : list.get(random.nextInt(list.size()));
	}

	/**
	 * Needs a non-empty list: Random.nextInt throws when given a size of zero, e.g. if the asset
	 * file could not be read.
	 */
	protected CharSequence getRandomFamousName(boolean female) {
		List<CharSequence> list = new ArrayList<CharSequence>((female ? getFamousFemaleList() : getFamousMaleList()));
		return list.get(random.nextInt(list.size()));
	}

	protected boolean preferences_Include_Comments() {
		return readBooleanPreference(PREFERENCE_ID_RESULTS_INCLUDE_COMMENTS, true);
	}

	protected boolean preferences_Include_Famous_People_In_Suggestions() {
		return readBooleanPreference(PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS, true);
	}

	protected boolean preferences_Provide_Previously_Entered_Names() {
		return readBooleanPreference(PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES, true);
	}

	/**
	 * Reads base+0, base+1, and so on until a key is missing; the TreeSet sorts the names and
	 * drops exact duplicates, so "Ann" and "ann" both survive.
	 */
	private Set<CharSequence> getPreferenceListValues(String preferenceId) {
		Set<CharSequence> strList = new TreeSet<CharSequence>();
		int i = 0;
		while (true) {
			final String s = readPreference(preferenceId + i);
			if (s != null) {
				strList.add(s);
				i++;
			} else {
				break;
			}
		}
		return strList;
	}

	/**
	 * Same walk as getPreferenceListValues but keeps stored order and duplicates, which the group
	 * lists need.
	 */
	private List<CharSequence> getPreferenceListValuesInsertionOrder(String preferenceId) {
		List<CharSequence> strList = new ArrayList<CharSequence>();
		int i = 0;
		while (true) {
			final String s = readPreference(preferenceId + i);
			if (s != null) {
				strList.add(s);
				i++;
			} else {
				break;
			}
		}
		return strList;
	}

	/**
	 * Old entries are removed first so a shorter list leaves no stale tail; a null element is
	 * stored as "" so it does not end the run when read back.
	 */
	private void setPreferenceListValues(String preferenceId, Collection<CharSequence> strings) {
		deletePreferenceListValues(preferenceId);
		final Iterator<CharSequence> iterator = strings.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			final CharSequence cs = iterator.next();
			final String string = cs != null ? cs.toString() : "";
			writePreference(preferenceId + i, string);
			i++;
		}
	}

	/**
	 * Putting a null string removes the key, so this walks forward from index 0 until it reaches a
	 * key that was already missing.
	 */
	private void deletePreferenceListValues(String preferenceId) {
		int i = 0;
		while (true) {
			final String s = readPreference(preferenceId + i);
			if (s != null) {
				writePreference(preferenceId + i, null);
				i++;
			} else {
				break;
			}
		}
	}

	/**
	 * Storage is rewritten only when addAll reports at least one new name; the whole set is then
	 * saved in sorted order.
	 */
	public void addToPersonOneCustomList(List<CharSequence> newPeople) {
		final Set<CharSequence> people = getCustomPersonOneSet();
		if (people.addAll(newPeople)) {
			setPreferenceListValues(HIDDEN_PREFERENCE_PERSON_ONE_LIST, people);
		}
	}

	public void addToPersonTwoCustomList(List<CharSequence> newPeople) {
		final Set<CharSequence> people = getCustomPersonTwoSet();
		if (people.addAll(newPeople)) {
			setPreferenceListValues(HIDDEN_PREFERENCE_PERSON_TWO_LIST, people);
		}
	}

	/**
	 * Groups replace what was stored and keep the caller's order and duplicates, unlike the person
	 * lists.
	 */
	public void saveGroupOne(List<CharSequence> newPeople) {
		clearGroupOneList();
		setPreferenceListValues(HIDDEN_PREFERENCE_GROUP_ONE, newPeople);
	}

	public void saveGroupTwo(List<CharSequence> newPeople) {
		clearGroupTwoList();
		setPreferenceListValues(HIDDEN_PREFERENCE_GROUP_TWO, newPeople);
	}

	private void clearGroupOneList() {
		deletePreferenceListValues(HIDDEN_PREFERENCE_GROUP_ONE);
	}

	private void clearGroupTwoList() {
		deletePreferenceListValues(HIDDEN_PREFERENCE_GROUP_TWO);
	}

	public void clearPersonOneList() {
		deletePreferenceListValues(HIDDEN_PREFERENCE_PERSON_ONE_LIST);
	}

	public void clearPersonTwoList() {
		deletePreferenceListValues(HIDDEN_PREFERENCE_PERSON_TWO_LIST);
	}

	public Set<CharSequence> getCustomPersonOneSet() {
		return (getPreferenceListValues(HIDDEN_PREFERENCE_PERSON_ONE_LIST));
	}

	public Set<CharSequence> getCustomPersonTwoSet() {
		return (getPreferenceListValues(HIDDEN_PREFERENCE_PERSON_TWO_LIST));
	}

	public List<CharSequence> getGroupOneList() {
		return (getPreferenceListValuesInsertionOrder(HIDDEN_PREFERENCE_GROUP_ONE));
	}

	public List<CharSequence> getGroupTwoList() {
		return (getPreferenceListValuesInsertionOrder(HIDDEN_PREFERENCE_GROUP_TWO));
	}

	public List<CharSequence> getCustomPersonOneList() {
		return new ArrayList<CharSequence>(getCustomPersonOneSet());
	}

	public List<CharSequence> getCustomPersonTwoList() {
		return new ArrayList<CharSequence>(getCustomPersonTwoSet());
	}

	public List<CharSequence> getFamousMaleList() {
		return new ArrayList<CharSequence>(getFamousMaleSet());
	}

	public List<CharSequence> getFamousFemaleList() {
		return new ArrayList<CharSequence>(getFamousFemaleSet());
	}

	public Set<CharSequence> getFamousMaleSet() {
		if (famousMales == null) {
			famousMales = getTextsFromFile("famousmales.text");
		}
		return famousMales;
	}

	public Set<CharSequence> getFamousFemaleSet() {
		if (famousFemales == null) {
			famousFemales = getTextsFromFile("famousfemales.text");
		}
		return famousFemales;
	}

	/**
	 * Reads an asset line by line into a sorted set, skipping zero-length lines; a line of only
	 * spaces is kept. On a read error the names collected so far are returned, and the getters
	 * cache that result.
	 */
	public Set<CharSequence> getTextsFromFile(String filename) {
		final Set<CharSequence> strList = new TreeSet<CharSequence>();
		InputStream is = null;
		try {
			is = getAssets().open(filename);
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			for (String line = br.readLine(); line != null; line = br.readLine()) {
				if (isNotEmpty(line)) {
					strList.add(line);
				}
			}
		} catch (IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// swallow exeption
				}
			}
		}
		return strList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
	}

	public boolean getPreference_IsAdFilterActive() {
		return readBooleanPreference(PREFERENCE_ID_FILTER_ADS, true);
	}

	public boolean getPreference_IsLocationReadingAllowed() {
		return readBooleanPreference(PREFERENCE_ID_FILTER_ADS_ACCESSLOCATION, true);
	}

	/**
	 * Returns null when the ad filter is off or no birthday is set. The stored value "1:0:2010"
	 * marks no birthday, and it is written on first use so later reads find a value.
	 */
	public Date getAdFilterDateOfBirth() {
		Date date = null;
		if (getPreference_IsAdFilterActive()) {
			String dob = readPreference(PREFERENCE_ID_FILTER_ADS_DOB, null);
			if (dob == null) {
				dob = "1:0:2010";
				// This write fires onSharedPreferenceChanged for the birthday key, which reloads
				// ads; that nested pass finds the stored value and writes nothing more.
				writePreference(PREFERENCE_ID_FILTER_ADS_DOB, dob);
			}
			if (dob != null) {
				if (!"1:0:2010".equals(dob)) {
					final int day = DatePreference.getDay(dob);
					final int month = DatePreference.getMonth(dob);
					final int year = DatePreference.getYear(dob);
					boolean noBirthday = ((day == 1) && (month == 0) && (year == 2010));
					if (!noBirthday) {
						final Calendar calendar = GregorianCalendar.getInstance();
						// Calendar.set takes a zero-based month, so a stored month of 0 means
						// January; the time of day is kept from now.
						calendar.set(year, month, day);
						date = calendar.getTime();
					}
				}
			}
		}
		return date;
	}

	/**
	 * Returns 0 when the filter is off or the value is "unspecified"; "Female" maps to
	 * GENDER_FEMALE and any other stored text to GENDER_MALE.
	 */
	public int getAdFilterGender() {
		int gender = 0;
		if (getPreference_IsAdFilterActive()) {
			String sGender = readPreference(PREFERENCE_ID_FILTER_ADS_GENDER, null);
			if (sGender == null) {
				sGender = "unspecified";
				writePreference(PREFERENCE_ID_FILTER_ADS_GENDER, sGender);
			}
			if (!"unspecified".equals(sGender)) {
				gender = "Female".equals(sGender) ? AdRequest.GENDER_FEMALE : AdRequest.GENDER_MALE;
			}
		}
		return gender;
	}

	/**
	 * Location is read only when both the ad filter and location access are on; otherwise the
	 * request carries none.
	 */
	public Location getAdFilterLocation() {
		Location location = null;
		if (getPreference_IsAdFilterActive() && getPreference_IsLocationReadingAllowed()) {
			location = getBestLocation();
		}
		return location;
	}

	@SuppressWarnings("unused")
	private Location getBestLocation() {
		Location result = null;
		try {
			final LocationManager theMan = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			final List<String> providers = theMan.getAllProviders();
			float bestAccuracy = Long.MAX_VALUE;
			long bestTime = Long.MIN_VALUE;
			for (String provider : providers) {
				Location location;
				try {
					location = theMan.getLastKnownLocation(provider);
					if (location == null) {
						continue;
					}
				} catch (Exception e) {
					continue;
				}
				float accuracy = location.getAccuracy();
				long time = location.getTime();
				if (time >= bestTime && accuracy <= bestAccuracy) {
					result = location;
					bestTime = time;
					bestAccuracy = accuracy;
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	private String readPreference(String key) {
		return readPreference(key, null);
	}

	private String readPreference(String key, String defaultValue) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		return (pref.getString(key, defaultValue));
	}

	/**
	 * commit writes synchronously and notifies registered listeners, so ad reloads can follow from
	 * these writes.
	 */
	private void writePreference(String key, String value) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private boolean readBooleanPreference(String key, boolean defaultValue) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		return settings.getBoolean(key, defaultValue);
	}

	protected void updateListShape(ListView listView) {
	}

	/**
	 * The listener is tagged with the concrete subclass name for logging. It is attached only when
	 * both views exist, and reloadAds likewise does nothing unless both are found.
	 */
	public void showAds(Context context) {
		adView1 = (AdView) findViewById(R.id.adView);
		adView2 = (AdView) findViewById(R.id.adView2);
		adListener = new TorriDorAdListener(getClass().getSimpleName());
		if (adView1 != null && adView2 != null) {
			adView1.setAdListener(adListener);
			adView2.setAdListener(adListener);
		}
		reloadAds();
	}

	/**
	 * Does nothing until showAds has found both views, so preference changes before that are
	 * ignored.
	 */
	public void showNewAds(Context context) {
		if (adView1 != null && adView2 != null) {
			// The same views are loaded again with a request built from the current filter
			// settings. They are not destroyed first, since a destroyed view loads no more ads.
			reloadAds();
		}
	}

	/**
	 * One request is built from the current birthday, gender and location filters and shared by
	 * both views.
	 */
	private void reloadAds() {
		if (adView1 != null && adView2 != null) {
			final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			Date dob = getAdFilterDateOfBirth();
			if (dob != null) {
				adRequestBuilder.setBirthday(dob);
			}
			int gender = getAdFilterGender();
			adRequestBuilder.setGender(gender);
			Location location = getAdFilterLocation();
			if (location != null) {
				adRequestBuilder.setLocation(location);
			}
			final AdRequest adRequest = adRequestBuilder.build();
			adView1.loadAd(adRequest);
			adView2.loadAd(adRequest);
		}
	}

	public void copyTextToClipboard(String string) {
		ClipboardManager ClipMan = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipMan.setText(string);
	}

	public void sendEmail(String emailTo, String emailSubject, String bodyText) {
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
		email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
		email.putExtra(Intent.EXTRA_TEXT, bodyText);

		// need this to prompts email client only
		email.setType("message/rfc822");
		startActivity(Intent.createChooser(email, getString(R.string.string_email_choose_client)));
	}

	/**
	 * A null Uri falls back to the plain text email; otherwise the second setType replaces the
	 * first, so the chooser sees image/png.
	 */
	public void sendEmailWithImage(String emailTo, String emailSubject, String bodyText, Uri fileUri) {
		if (fileUri == null) {
			sendEmail(emailTo, emailSubject, bodyText);
		} else {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailTo });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyText);
			emailIntent.setType("image/png");
			startActivity(Intent.createChooser(emailIntent, getString(R.string.string_email_choose_client)));
		}
	}

	/**
	 * Ad views resume after the activity does and pause before it, so they only run while the
	 * screen is in the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (adView1 != null) {
			adView1.resume();
		}
		if (adView2 != null) {
			adView2.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView1 != null) {
			adView1.pause();
		}
		if (adView2 != null) {
			adView2.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Registered in onCreate; a destroyed screen hears no more preference changes.
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		if (adView1 != null) {
			adView1.destroy();
		}
		if (adView2 != null) {
			adView2.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Recipient is left blank for the user to fill in; the body comes from the cached advert text.
	 */
	public void sendAdEmail() {
		final Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		email.putExtra(Intent.EXTRA_SUBJECT, "Sample Studio!");
		email.putExtra(Intent.EXTRA_TEXT, getEmailAdvertContent());

		// need this to prompts email client only
		email.setType("message/rfc822");

		startActivity(Intent.createChooser(email, "Choose an Email client :"));
	}

	public String getEmailAdvertContent() {
		if (emailAdvertContent == null) {
			emailAdvertContent = getString(R.string.string_email_ad_line_hey_you_wont_believe) + "\n\n\n"
					+ getString(R.string.app_name) + "\n\n" + getString(R.string.string_email_ad_line_check_out)
					+ "\n\nhttp://play.google.com/store/search?q=pub:Sample%20Studio\n\n"
					+ getString(R.string.string_email_ad_line_conclusion);
		}
		return emailAdvertContent;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int direction = -1;
		// All five navigation items fall through to one branch that reopens the main menu with a
		// target code; the main-menu item keeps -1.
		switch (item.getItemId()) {
		case R.id.action_go_to_simple_calculator:
		case R.id.action_go_to_find_famous_male_match:
		case R.id.action_go_to_matchmaker:
		case R.id.action_main_menu:
		case R.id.action_go_to_find_famous_female_match:
			if (R.id.action_go_to_simple_calculator == item.getItemId()) {
				direction = START_ACTIVITY_SIMPLE_CALCULATOR;
			} else if (R.id.action_go_to_find_famous_female_match == item.getItemId()) {
				direction = START_ACTIVITY_FIND_FAMOUS_FEMALE_MATCH;
			} else if (R.id.action_go_to_find_famous_male_match == item.getItemId()) {
				direction = START_ACTIVITY_FIND_FAMOUS_MALE_MATCH;
			} else if (R.id.action_go_to_matchmaker == item.getItemId()) {
				direction = START_ACTIVITY_GROUP_MATCHMAKER;
			}
			Intent intent = new Intent(getBaseContext(), MainMenuActivity.class);
			// There's only one main menu, so bring it back to the top
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(INTENT_XID_STAY_ON_MENU, "true");
			intent.putExtra(INTENT_XID_TEMP_TARGET, "" + direction);
			startActivity(intent);
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, PrefsActivity.class));
			break;
		case R.id.action_moreapps:
			final Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
			// Search for the publisher's apps on the play store
			moreAppsIntent.setData(Uri.parse("market://search?q=pub:Sample Studio"));

			// If no market app can handle it, fall back to the play store website in the user's browser
			ComponentName cn = moreAppsIntent.resolveActivity(getPackageManager());
			if (cn == null) {
				moreAppsIntent.setData(Uri.parse("https://play.google.com/store/search?q=pub:Sample%20Studio"));
			}
			startActivity(moreAppsIntent);
			break;
		case R.id.action_tell_a_friend:
			sendAdEmail();
			break;
		case R.id.action_privacy_policy:
			final Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW);
			privacyPolicyIntent
			.setData(Uri
					.parse("https://privacy-policies.example/the-amazing-love-calculator"));
			startActivity(privacyPolicyIntent);
			break;
		}

		// Return false to allow normal menu processing to proceed, true to consume it here.
		return true;
	}

	/**
	 * Stores the given value only when the key is absent, then returns what is stored. Example:
	 * key absent, value 3 stores and returns 3; key holding 1 returns 1 and ignores 3.
	 */
	protected int readIntPreferenceAndStoreIfNecessary(String preferenceId, int value) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		if (!settings.contains(preferenceId)) {
			final SharedPreferences.Editor editor = settings.edit();
			editor.putInt(preferenceId, value);
			editor.commit();
		}
		return (settings.getInt(preferenceId, value));
	}

	protected void writeIntPreference(String preferenceId, int value) {
		final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = settings.edit();
		editor.putInt(preferenceId, value);
		editor.commit();
	}

	/**
	 * Only the four ad-filter keys reload ads; subclasses can override this to react to other
	 * keys.
	 */
	protected void acknowledgePreferenceChange(String key) {
		if (PREFERENCE_ID_FILTER_ADS.equals(key) || PREFERENCE_ID_FILTER_ADS_ACCESSLOCATION.equals(key)
				|| PREFERENCE_ID_FILTER_ADS_DOB.equals(key) || PREFERENCE_ID_FILTER_ADS_GENDER.equals(key)) {
			showNewAds(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		acknowledgePreferenceChange(key);
	}

	public boolean isEmpty(CharSequence value) {
		return value == null || value.length() == 0;
	}

	public boolean isNotEmpty(CharSequence value) {
		return value != null && value.length() > 0;
	}

	/**
	 * Does nothing until the view has been laid out, since width and height are 0 before that;
	 * both resources are decoded again on every call.
	 */
	public void setImage(ImageView imageView, int percentageSecondImageToDispay, int bitmap1id, int bitmap2id,
			boolean fillHorizontally) {
		if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
			final Bitmap theOneToHide = BitmapFactory.decodeResource(this.getResources(), bitmap1id);
			final Bitmap theOneToShow = BitmapFactory.decodeResource(this.getResources(), bitmap2id);

			final Bitmap combinedBitmap = getCombinedBitmap(imageView.getWidth(), imageView.getHeight(),
					percentageSecondImageToDispay, theOneToHide, theOneToShow, fillHorizontally);

			imageView.setImageBitmap(combinedBitmap);
		}
	}

	/**
	 * Draws the first image over the whole view, then a slice of the second over it. The source
	 * rectangles for both images come from the first bitmap's size, so the two are expected to
	 * match. Example: a 200x100 view at 30% horizontal fills 60 pixels from the left; vertical
	 * fills the bottom 30 rows, 70 to 100. If createBitmap throws, null is returned.
	 */
	public Bitmap getCombinedBitmap(int imageWidth, int imageHeight, int percentageSecondImageToDispay,
			Bitmap firstBitmap, Bitmap secondBitmap, boolean fillHorizontally) {
		Bitmap drawnBitmap = null;
		final Rect fullRectangle = new Rect(0, 0, imageWidth, imageHeight);
		final float percentage = percentageSecondImageToDispay / 100f;
		final Rect smallRectangle;
		if (fillHorizontally) {
			final int smallWidth = (int) (imageWidth * percentage);
			smallRectangle = new Rect(0, 0, smallWidth, imageHeight);
		} else {
			final int smallHeight = (int) (imageHeight * percentage);
			smallRectangle = new Rect(0, imageHeight - smallHeight, imageWidth, imageHeight);
		}
		int bitmapWidth = firstBitmap.getWidth();
		final int bitmapHeight = firstBitmap.getHeight();
		final Rect fullBitmapRectangle = new Rect(0, 0, bitmapWidth, bitmapHeight);
		final Rect smallBitmapRectangle;
		if (fillHorizontally) {
			int smallBitmapWidth = (int) (bitmapWidth * percentage);
			smallBitmapRectangle = new Rect(0, 0, smallBitmapWidth, bitmapHeight);
		} else {
			int smallBitmapHeight = (int) (bitmapHeight * percentage);
			smallBitmapRectangle = new Rect(0, bitmapHeight - smallBitmapHeight, bitmapWidth, bitmapHeight);
		}
		try {
			drawnBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(drawnBitmap);
			canvas.drawBitmap(firstBitmap, fullBitmapRectangle, fullRectangle, null);
			canvas.drawBitmap(secondBitmap, smallBitmapRectangle, smallRectangle, null);
		} catch (Exception e) {

		}
		return drawnBitmap;
	}

	/**
	 * Defaults the name to picture.jpg. The external cache is used only when building the internal
	 * cache path throws; the file itself is not created here.
	 */
	protected File createTempFilePath(String filename) {
		if (filename == null) {
			filename = "picture.jpg";
		}
		File imageFile = null;
		boolean cacheWorks = true;
		if (cacheWorks) {
			try {
				imageFile = new File(getCacheDir(), filename);
			} catch (Exception e) {
				cacheWorks = false;
			}
		}
		// Fall back to the external cache directory
		if (!cacheWorks) {
			try {
				imageFile = new File(getExternalCacheDir(), filename);
			} catch (Exception ex) {
			}
		}

		return imageFile;
	}

	/**
	 * The drawing cache is copied before being disabled so the returned bitmap outlives it; a view
	 * that yields no cache makes createBitmap throw, which also returns null.
	 */
	protected Bitmap takeScreenshotOfView(View v) {
		Bitmap result;
		try {
			v.setDrawingCacheEnabled(true);
			result = Bitmap.createBitmap(v.getDrawingCache());
			v.setDrawingCacheEnabled(false);
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Returns null when the view is null, no path can be built, the screenshot fails or writing
	 * fails. An existing file is deleted first so the new image replaces it fully.
	 */
	protected File getSavedScreenshotFile(View v, String filename, Bitmap.CompressFormat compressFormat, int quality) {
		File imageFile = null;
		if (v != null) {
			imageFile = createTempFilePath(filename);
			if (imageFile != null) {
				final Bitmap bitmap = takeScreenshotOfView(v);
				if (bitmap != null) {
					FileOutputStream fos = null;
					try {
						imageFile.delete();
						fos = new FileOutputStream(imageFile);
						bitmap.compress(compressFormat, quality, fos);
					} catch (Exception e) {
						imageFile.delete();
						imageFile = null;
					} finally {
						if (fos != null) {
							try {
								fos.flush();
							} catch (IOException e) {
								// swallow exeption
							}
							try {
								fos.close();
							} catch (IOException e) {
								// swallow exeption
							}
						}
					}
				} else {
					imageFile = null;
				}
			}
		}
		return imageFile;
	}

	/**
	 * Writes a full-quality JPEG and returns its file Uri, or null on any failure.
	 */
	protected Uri getSavedScreenshotOfView(LinearLayout view, String filename) {
		Uri imagePath = null;
		if (view != null) {
			final Bitmap bitmap = takeScreenshotOfView(view);
			if (bitmap != null) {
				try {
					// Directories are tried in order: public DCIM, a DCIM folder under external
					// storage, the internal cache, then the external cache.
					File path = Environment.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM);
					if (!path.exists()) {
						path = new File(Environment.getExternalStorageDirectory(), "DCIM");
					}

					if (!path.exists()) {
						try {
							path = getCacheDir();
							if (!path.exists()) {
								path = getExternalCacheDir();
							}
						} catch (Exception e) {
						}
					}
					File file = new File(path, filename);

					// If file exists then delete
					if (file.exists()) {
						file.delete();
					}

					file.createNewFile();
					FileOutputStream fos = new FileOutputStream(file);

					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						// Set only after compress returns, so a failure leaves the result null.
						imagePath = Uri.fromFile(file);
					} finally {
						if (fos != null) {
							try {
								fos.flush();
							} catch (IOException e) {
								// swallow exeption
							}
							try {
								fos.close();
							} catch (IOException e) {
								// swallow exeption
							}
						}
					}
				} catch (Exception e) {
				}

			}
		}
		return imagePath;
	}

	protected String getLoveCalculatorEmailSignatureAsString(boolean emailWithAttachment) {
		// Built on each call, so emailWithAttachment always counts.
		String signature = getLoveCalculatorTextSignatureAsString();
		if (emailWithAttachment) {
			signature = signature + "\n\n" + this.getString(R.string.string_email_signature_last_line);
		}
		return signature;
	}

	/**
	 * Starts with three blank lines so the signature sits apart from whatever text it is appended
	 * to.
	 */
	protected String getLoveCalculatorTextSignatureAsString() {
		StringBuilder signatureBuilder = new StringBuilder();
		signatureBuilder.append("\n\n\n");
		String app_name = this.getString(R.string.app_name);
		signatureBuilder
		.append(this.getString(R.string.string_email_signature_first_line_concat_app_name) + " " + app_name);
		signatureBuilder.append("\n\n");
		signatureBuilder.append(this.getString(R.string.string_email_ad_line_check_out));
		signatureBuilder.append("\n\n");
		signatureBuilder.append("http://play.google.com/store/search?q=pub:Sample%20Studio");
		return signatureBuilder.toString();
	}

	/**
	 * The extension is looked up without a leading dot, e.g. "jpg"; an unknown one gives a null
	 * MIME type, and the intent then carries no type.
	 */
	protected void openFile(String fileExtension, Uri uriToFilePath) {
		MimeTypeMap myMime = MimeTypeMap.getSingleton();
		String mimeType = myMime.getMimeTypeFromExtension(fileExtension);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uriToFilePath, mimeType);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Returns true only when the enabled state actually changed; a null button returns false.
	 */
	protected static boolean enableOrDisableButton(Button button, boolean enable) {
		boolean changed = false;
		if (button != null) {
			if (enable) {
				if (!button.isEnabled()) {
					button.setEnabled(true);
					changed = true;
				}
			} else {
				if (button.isEnabled()) {
					button.setEnabled(false);
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * Example: "  Red & Blue " becomes "red+&amp;+blue". A null name throws.
	 */
	public static CharSequence makeNameHtmlFriendlyForGoogleSearch(CharSequence name) {
		String newName = TextUtils.htmlEncode(name.toString());
		// Each run of whitespace becomes one plus sign; lowercasing uses the default locale.
		newName = newName.trim().toLowerCase().replaceAll("\\s+", "+");
		return newName;
	}

	// not a real pojo so cant get the equals functionality!!
	protected boolean isNameInGroupAlready(CharSequence heartThrobOne, Set<CharSequence> currentPeople) {
		boolean result = true;
		if (heartThrobOne != null && currentPeople != null) {
			result = false;
			for (CharSequence cs : currentPeople) {
				if (cs.toString().equalsIgnoreCase(heartThrobOne.toString())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Logs each ad event under one tag and otherwise leaves handling to the base AdListener; the
	 * class name given at construction is held for comparisons in the callbacks.
	 */
	static class TorriDorAdListener extends AdListener {

		private static final String LOG_TAG = TorriDorAdListener.class.getSimpleName();

		private final String contextClassName;


		public TorriDorAdListener(String contextClassName) {
			super();
			this.contextClassName = contextClassName;
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			Log.d(LOG_TAG, "ad closed");
			if ("SimpleCalculatorResultActivity".equals(contextClassName)) {
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			Log.d(LOG_TAG, "ad failed");
			if ("SimpleCalculatorResultActivity".equals(contextClassName)) {
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
			Log.d(LOG_TAG, "ad - left application");
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			Log.d(LOG_TAG, "ad loaded");
			if ("SimpleCalculatorResultActivity".equals(contextClassName)) {
			}
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			Log.d(LOG_TAG, "ad opened");
			if ("SimpleCalculatorResultActivity".equals(contextClassName)) {
			}
		}

	}

}
