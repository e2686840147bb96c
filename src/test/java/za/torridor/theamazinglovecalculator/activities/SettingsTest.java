/*
 * Changes preferences on the settings screen reached through an options menu and checks their
 * effect. The first test clicks three preference rows from the calculator's menu, then expects the
 * still-open calculator to hide its previous-names button, offer no suggestions and show the
 * overall score with no comment. The second test opens the date preference's dialog, checks its
 * default, picks a date and reads the stored string back through the preference's static getters.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;
import za.torridor.theamazinglovecalculator.generics.DatePreference;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void aChangeInTheSettingsTakesEffectOnTheScreens() throws Exception {
		final Activity calculator = Screens.calculator();
		final View previousNames = calculator.findViewById(R.id.buttonInsertPreviousPersonOneMale);
		final ListAdapter suggestions = ((AutoCompleteTextView) calculator.findViewById(R.id.edtEnterPersonOne)).getAdapter();
		assertEquals(View.VISIBLE, previousNames.getVisibility());
		// Before any change the previous-names button shows and the first name field suggests 40
		// names.
		assertEquals(40, suggestions.getCount());

		shadowOf(calculator).clickMenuItem(R.id.action_settings);
		final PreferenceActivity settings = Screens.follow(calculator, PrefsActivity.class);
		clickPreference(settings, AbstractLoveCalculatorActivity.PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES);
		clickPreference(settings, AbstractLoveCalculatorActivity.PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS);
		// Each click toggles one preference; the test expects all three to start switched on.
		clickPreference(settings, AbstractLoveCalculatorActivity.PREFERENCE_ID_RESULTS_INCLUDE_COMMENTS);

		// The button held from before is checked, so the change reaches the calculator instance
		// already open.
		assertEquals(View.GONE, previousNames.getVisibility());
		assertEquals(0, ((AutoCompleteTextView) calculator.findViewById(R.id.edtEnterPersonOne)).getAdapter().getCount());
		Screens.type(calculator, R.id.edtEnterPersonOne, "Sam Rivers");
		Screens.type(calculator, R.id.edtEnterPersonTwo, "Jo Lake");
		Screens.click(calculator, R.id.buttonCalculate);
		final Activity result = Screens.follow(calculator, SimpleCalculatorResultActivity.class);
		// Waits for the copy button to be enabled, which follows the count-up of the scores.
		Screens.idleUntil(() -> result.findViewById(R.id.buttonCopy).isEnabled());
		// With comments off the text ends after the 100% score with only blank lines.
		assertEquals(result.getString(R.string.string_calculator_overall_score) + "  100% \n\n",
				Screens.text(result, R.id.txv_overall_score_and_comment));
	}

	@Test
	public void theDatePreferenceStoresThePickedDateThatItsGettersReadBack() throws Exception {
		final Activity menu = Screens.launch();
		shadowOf(menu).clickMenuItem(R.id.action_settings);
		final PreferenceActivity settings = Screens.follow(menu, PrefsActivity.class);
		final String key = AbstractLoveCalculatorActivity.PREFERENCE_ID_FILTER_ADS_DOB;
		clickPreference(settings, key);

		final AlertDialog dialog = (AlertDialog) ((DatePreference) settings.findPreference(key)).getDialog();
		final DatePicker picker = findDatePicker(dialog.getWindow().getDecorView());
		// DatePicker months run from 0, so the default shown is the first day of the first month
		// of 2010.
		assertEquals("1:0:2010", picker.getDayOfMonth() + ":" + picker.getMonth() + ":" + picker.getYear());
		// Arguments are year, month, day; month 4 is the fifth month in the picker's zero-based
		// counting.
		picker.updateDate(1990, 4, 23);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();

		final String stored = PreferenceManager.getDefaultSharedPreferences(settings).getString(key, null);
		// Stored as day, month and year joined by colons, with the month still zero-based.
		assertEquals("23:4:1990", stored);
		assertEquals(23, DatePreference.getDay(stored));
		assertEquals(4, DatePreference.getMonth(stored));
		assertEquals(1990, DatePreference.getYear(stored));
	}

	/**
	 * Matches the row whose item is the very same Preference object, then fires the screen's item
	 * click at that index; with no match nothing is clicked. Idling afterwards runs what the click
	 * posted.
	 */
	static void clickPreference(PreferenceActivity settings, String key) {
		final PreferenceScreen screen = settings.getPreferenceScreen();
		final ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == settings.findPreference(key)) {
				screen.onItemClick(null, null, i, i);
			}
		}
		Screens.idle();
	}

	/**
	 * Depth-first search of the view tree returning the first DatePicker found, or null when there
	 * is none.
	 */
	private static DatePicker findDatePicker(View view) {
		if (view instanceof DatePicker) {
			return (DatePicker) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final DatePicker picker = findDatePicker(((ViewGroup) view).getChildAt(i));
				if (picker != null) {
					return picker;
				}
			}
		}
		return null;
	}
}
