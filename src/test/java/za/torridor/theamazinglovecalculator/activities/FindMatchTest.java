/*
 * Drives the famous-match search screen opened from the main menu: picking a main person, running
 * the search, cancelling it and reading the ranked list it opens. The expected order is recomputed
 * with Calculator.calculate on each returned pair, with an empty map and false. The checks
 * therefore hold only if the screen ranks by that same overall result.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RadioGroup;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.calculations.Calculator;

@RunWith(RobolectricTestRunner.class)
public class FindMatchTest {

	@Test
	public void aFemaleMatchSearchOpensTheBestTwentyFamousPairs() throws Exception {
		final SimpleFindMatchActivity search = openSearch(R.id.buttonMenuChoiceFindFemaleCelebrityMatch);
		final Button searchButton = (Button) search.findViewById(R.id.buttonSearch);
		assertFalse(searchButton.isEnabled());
		// 40 suggestions are expected for the main person before any custom name is stored.
		assertEquals(40, ((AutoCompleteTextView) search.findViewById(R.id.edtMainPerson)).getAdapter().getCount());
		// The female-match search takes a man as main person, so the famous button fills from the
		// male set.
		Screens.click(search, R.id.buttonInsertFamousMainPerson);
		assertTrue(search.getFamousMaleSet().contains(Screens.text(search, R.id.edtMainPerson)));
		assertTrue(searchButton.isEnabled());

		Screens.type(search, R.id.edtMainPerson, "Alex Rivers");
		searchButton.performClick();
		// While the search runs, the same button reads Cancel.
		assertEquals(search.getString(R.string.string_cancel), searchButton.getText().toString());
		final Activity list = Screens.listed(search);

		assertEquals("Top famous female matches for Alex Rivers", Screens.text(list, R.id.textViewResultLabel));
		// Group 1 holds the main person for each row and group 2 the matches, index for index.
		final CharSequence[] people = list.getIntent().getCharSequenceArrayExtra("INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1");
		final CharSequence[] matches = list.getIntent().getCharSequenceArrayExtra("INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2");
		assertEquals(20, matches.length);
		// Starting at 100, each overall must be at most the one before, so the best match comes
		// first.
		int previous = 100;
		for (int i = 0; i < matches.length; i++) {
			assertEquals("Alex Rivers", people[i].toString());
			assertTrue(search.getFamousFemaleSet().contains(matches[i].toString()));
			final int overall = Calculator.calculate(people[i], matches[i], Collections.<String, String>emptyMap(), false).getOverallResult();
			assertTrue(overall <= previous);
			previous = overall;
		}
		assertEquals(search.getString(R.string.string_search), searchButton.getText().toString());
		assertTrue(search.getCustomPersonOneSet().contains("Alex Rivers"));
	}

	@Test
	public void aMaleMatchSearchFindsTheWorstAmongPreviousEntries() throws Exception {
		final SimpleFindMatchActivity search = openSearch(R.id.buttonMenuChoiceFindMaleCelebrityMatch);
		// Three stored names become the previous-entry candidates, so the worst search ranks
		// exactly those three.
		search.addToPersonOneCustomList(Arrays.<CharSequence>asList("Tom Field", "Bo Lake", "Max Hill"));
		Screens.click(search, R.id.buttonInsertFamousMainPerson);
		final String person = Screens.text(search, R.id.edtMainPerson);
		// The male-match search takes a woman as main person.
		assertTrue(search.getFamousFemaleSet().contains(person));
		((RadioGroup) search.findViewById(R.id.radioGroupMatchType)).check(R.id.radioGroupMatchTypeFindWorst);
		((RadioGroup) search.findViewById(R.id.radioGroupCandidateType)).check(R.id.radioGroupCandidateTypePreviousEntries);
		Screens.click(search, R.id.buttonSearch);
		final Activity list = Screens.listed(search);

		// The double space is part of the label the screen is expected to build in worst mode.
		assertEquals("Worst  male matches for " + person, Screens.text(list, R.id.textViewResultLabel));
		final CharSequence[] matches = list.getIntent().getCharSequenceArrayExtra("INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2");
		assertEquals(3, matches.length);
		// Starting at 0, each overall must be at least the one before, so the worst match comes
		// first.
		int previous = 0;
		for (CharSequence match : matches) {
			final int overall = Calculator.calculate(person, match, Collections.<String, String>emptyMap(), false).getOverallResult();
			assertTrue(overall >= previous);
			previous = overall;
		}
	}

	@Test
	public void aCancelledSearchOpensNoList() throws Exception {
		final SharedPreferences.Editor history = PreferenceManager.getDefaultSharedPreferences(
				org.robolectric.RuntimeEnvironment.getApplication()).edit();
		// 2000 stored entries for person two give the search enough candidates that the second
		// click below comes while it still runs.
		for (int i = 0; i < 2000; i++) {
			history.putString("HIDDEN_PREFERENCE_PERSON_TWO_LIST" + i, "Candidate " + i);
		}
		history.commit();
		final SimpleFindMatchActivity search = openSearch(R.id.buttonMenuChoiceFindFemaleCelebrityMatch);
		((RadioGroup) search.findViewById(R.id.radioGroupCandidateType)).check(R.id.radioGroupCandidateTypePreviousEntries);
		Screens.type(search, R.id.edtMainPerson, "Alex Rivers");
		final Button searchButton = (Button) search.findViewById(R.id.buttonSearch);
		searchButton.performClick();
		// The second click hits the button while it reads Cancel and stops the search.
		searchButton.performClick();

		// Idles until the button reads Search again; then no list may have started, the progress
		// bar must be gone and the input enabled.
		Screens.idleUntil(() -> searchButton.getText().toString().equals(search.getString(R.string.string_search)));
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
		assertTrue(search.findViewById(R.id.edtMainPerson).isEnabled());
	}

	/**
	 * Launches the main menu, taps the given choice and returns the search screen it opened; the
	 * choice sets female or male mode.
	 */
	private static SimpleFindMatchActivity openSearch(int choice) throws Exception {
		final Activity menu = Screens.launch();
		Screens.click(menu, choice);
		return Screens.follow(menu, SimpleFindMatchActivity.class);
	}

}
