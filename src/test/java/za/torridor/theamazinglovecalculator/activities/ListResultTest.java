/*
 * Checks the list of famous female matches: each row's names and score, the long-press menu with
 * its details and web-search items, and emailing or saving the list as a JPEG screenshot. The
 * screenshot checks reuse CalculatorScreenTest's helpers.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.calculations.Calculator;

@RunWith(RobolectricTestRunner.class)
public class ListResultTest {

	@Test
	public void eachPairShowsItsScoreAndItsMenuOffersDetailsAndWhoIs() throws Exception {
		final SimpleListResultActivity list = Screens.femaleMatches("Alex Rivers");
		final ListView rows = (ListView) list.findViewById(R.id.listResults);
		assertEquals(20, rows.getAdapter().getCount());
		final View first = rows.getChildAt(0);
		final String match = ((TextView) first.findViewById(R.id.textViewSimpleResultPersonTwo)).getText().toString();
		assertEquals("Alex Rivers", ((TextView) first.findViewById(R.id.textViewSimpleResultPersonOne)).getText().toString());
		// The row score is Calculator's overall result for the pair followed by a percent sign.
		assertEquals(Calculator.calculate("Alex Rivers", match, Collections.<String, String>emptyMap(), false).getOverallResult() + "%",
				((TextView) first.findViewById(R.id.textViewSimpleResultOverallScore)).getText().toString());

		// A viewer for http links is installed before the who-is item is chosen.
		Screens.installViewerOf("http");
		assertEquals(Arrays.asList("View details", "Who is " + match + "?"), Screens.longPress(rows, 0));
		Screens.choose(1);
		// The query lowercases the name and turns spaces into plus signs, so "Jo Lake" becomes
		// "jo+lake".
		assertEquals(Uri.parse("http://www.google.com/search?as_epq=" + match.toLowerCase().replace(' ', '+')),
				shadowOf(list).getNextStartedActivity().getData());

		Screens.longPress(rows, 0);
		Screens.choose(0);
		// View details opens the calculator's result screen for the chosen pair.
		final SimpleCalculatorResultActivity details = Screens.counted(Screens.follow(list, SimpleCalculatorResultActivity.class));
		assertEquals("How much Alex Rivers loves " + match, Screens.text(details, R.id.txvP1toP2Label));
	}

	@Test
	public void theListIsEmailedOrSavedAsAScreenshot() throws Exception {
		final SimpleListResultActivity list = Screens.femaleMatches("Alex Rivers");
		Screens.click(list, R.id.buttonEmail);
		final Intent email = Screens.sentEmail(list);
		assertEquals("Top famous female matches for Alex Rivers", email.getStringExtra(Intent.EXTRA_SUBJECT));
		CalculatorScreenTest.assertJpeg((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM));
		Screens.click(list, R.id.buttonSave);
		final Intent view = shadowOf(list).getNextStartedActivity();
		assertEquals("image/jpeg", view.getType());
		CalculatorScreenTest.assertJpeg(view.getData());

		CalculatorScreenTest.hideResults(list);
		Screens.click(list, R.id.buttonEmail);
		// Unlike the calculator screen, emailing the list without a screenshot gives the error
		// toast rather than a text-only email.
		assertEquals(list.getString(R.string.string_error_results_image_could_not_be_saved), ShadowToast.getTextOfLatestToast());
		// Clears earlier toasts so the next check cannot match the one just shown.
		ShadowToast.reset();
		Screens.click(list, R.id.buttonSave);
		assertEquals("Results image could not be saved", ShadowToast.getTextOfLatestToast());
	}
}
