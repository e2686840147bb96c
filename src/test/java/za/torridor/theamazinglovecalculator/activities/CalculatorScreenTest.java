/*
 * Drives the simple calculator and its result screen: entering names, opening the result, the
 * counting scores and meters, and copying, emailing and saving the results. Native graphics mode
 * lets the checks read real pixel colours and write real JPEG files. hideResults and assertJpeg
 * are package-level so that ListResultTest can reuse them for its list screen.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import za.torridor.theamazinglovecalculator.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorScreenTest {

	@Test
	public void calculateNeedsBothNamesThenStoresThemAndOpensTheResult() throws Exception {
		final SimpleCalculatorActivity calculator = Screens.calculator();
		// Calculate stays disabled until both names are filled; a name filled from the famous list
		// counts just like a typed one.
		assertFalse(calculator.findViewById(R.id.buttonCalculate).isEnabled());
		Screens.type(calculator, R.id.edtEnterPersonOne, "Alex Rivers");
		assertFalse(calculator.findViewById(R.id.buttonCalculate).isEnabled());
		// With no earlier entries for person two, the previous-entry button leaves the field
		// empty.
		Screens.click(calculator, R.id.buttonInsertPreviousPersonOTwoFemale);
		assertEquals("", Screens.text(calculator, R.id.edtEnterPersonTwo));
		Screens.click(calculator, R.id.buttonInsertFamousPersonTwoFemale);
		assertTrue(calculator.getFamousFemaleSet().contains(Screens.text(calculator, R.id.edtEnterPersonTwo)));
		assertTrue(calculator.findViewById(R.id.buttonCalculate).isEnabled());

		Screens.type(calculator, R.id.edtEnterPersonTwo, "Kim Hill");
		Screens.click(calculator, R.id.buttonCalculate);
		// The names reach the result screen as CharSequence extras.
		final Activity result = Screens.counted(Screens.follow(calculator, SimpleCalculatorResultActivity.class));
		assertEquals("Alex Rivers", result.getIntent().getCharSequenceExtra("INTENT_XID_PERSON_ONE").toString());
		assertEquals("Kim Hill", result.getIntent().getCharSequenceExtra("INTENT_XID_PERSON_TWO").toString());

		// Calculating stores each name in its own history list, which the previous-entry button
		// reads back below.
		assertTrue(calculator.getCustomPersonOneSet().contains("Alex Rivers"));
		assertTrue(calculator.getCustomPersonTwoSet().contains("Kim Hill"));
		assertEquals(41, ((AutoCompleteTextView) calculator.findViewById(R.id.edtEnterPersonOne)).getAdapter().getCount());
		Screens.type(calculator, R.id.edtEnterPersonOne, "");
		Screens.click(calculator, R.id.buttonInsertPreviousPersonOneMale);
		assertEquals("Alex Rivers", Screens.text(calculator, R.id.edtEnterPersonOne));
	}

	@Test
	public void theResultCountsUpToTheScoresWithMetersAndAComment() throws Exception {
		final SimpleCalculatorResultActivity result = Screens.result("Alex Rivers", "Kim Hill");
		// Collects every value the first score label passes through, to show it counts up instead
		// of jumping to the end.
		final Set<String> shown = new HashSet<String>();
		((TextView) result.findViewById(R.id.txvP1toP2Value)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		assertFalse(result.findViewById(R.id.buttonEmail).isEnabled());
		// The email button starts disabled; idling until it turns on is taken as the end of the
		// counting.
		Screens.idleUntil(() -> result.findViewById(R.id.buttonEmail).isEnabled());

		// 15% is one of the values passed on the way to the final 31%.
		assertTrue(shown.contains("15% "));
		assertEquals("How much Alex Rivers loves Kim Hill", Screens.text(result, R.id.txvP1toP2Label));
		assertEquals("31% ", Screens.text(result, R.id.txvP1toP2Value));
		assertEquals("40% ", Screens.text(result, R.id.txvP2toP1Value));
		final String overall = Screens.text(result, R.id.txv_overall_score_and_comment);
		// The overall 26% is shown with its label, and the text after the blank line, the comment,
		// is only checked for being there.
		assertTrue(overall.startsWith("Overall score:  26% \n\n"));
		assertTrue(overall.length() > "Overall score:  26% \n\n".length());

		// The meter is full up to the score, from the left.
		final Bitmap meter = ((BitmapDrawable) ((ImageView) result.findViewById(R.id.p1ToP2Image)).getDrawable()).getBitmap();
		// The meter is 200 pixels wide, so 31% fills to about pixel 62: x=55 is inside the red
		// part and x=70 in the grey rest.
		assertEquals(200, meter.getWidth());
		assertEquals(Color.rgb(0xD3, 0x2F, 0x2F), meter.getPixel(55, 10));
		assertEquals(Color.rgb(0xDD, 0xDD, 0xDD), meter.getPixel(70, 10));
	}

	@Test
	public void copyPutsTheResultsAndTheSignatureOnTheClipboard() throws Exception {
		// These two names are expected to score 100% each way, which makes the copied text
		// predictable.
		final Activity result = Screens.countedResult("Sam Rivers", "Jo Lake");
		Screens.click(result, R.id.buttonCopy);

		final String copied = ((ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
		assertTrue(copied.startsWith("Love calculator results\n\nHow much Sam Rivers loves Jo Lake: 100%\n"
				+ "How much Jo Lake loves Sam Rivers: 100%\nOverall result: 100%\n\n"));
		assertTrue(copied.endsWith("\n\n\nCalculated with Love Calculator\n\nCheck it out, and other apps, at:\n\n"
				+ "http://play.google.com/store/search?q=pub:Sample%20Studio"));
		assertEquals(result.getString(R.string.toast_message_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emailAttachesAJpegScreenshotOrSendsTheTextWithoutOne() throws Exception {
		final Activity result = Screens.countedResult("Alex Rivers", "Kim Hill");
		Screens.click(result, R.id.buttonEmail);
		Intent email = Screens.sentEmail(result);
		assertEquals("Love Calculator : Results for Alex Rivers and Kim Hill", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// With the results visible, the email carries a stream URI to a JPEG screenshot.
		assertJpeg((Uri) email.getParcelableExtra(Intent.EXTRA_STREAM));

		// With the results shrunk to nothing, the email is expected as message/rfc822 text that
		// still holds the scores.
		hideResults(result);
		Screens.click(result, R.id.buttonEmail);
		email = Screens.sentEmail(result);
		assertEquals("message/rfc822", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Love calculator results\n\nHow much Alex Rivers loves Kim Hill: 31%"));
	}

	@Test
	public void saveOpensTheScreenshotOrSaysItCouldNotBeSaved() throws Exception {
		final Activity result = Screens.countedResult("Sam Rivers", "Jo Lake");
		Screens.click(result, R.id.buttonSave);
		// Saving opens the saved JPEG in a viewer through ACTION_VIEW.
		final Intent view = shadowOf(result).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/jpeg", view.getType());
		assertJpeg(view.getData());

		hideResults(result);
		Screens.click(result, R.id.buttonSave);
		// With no screenshot possible, saving shows the error toast instead.
		assertEquals(result.getString(R.string.string_error_results_image_could_not_be_saved), ShadowToast.getTextOfLatestToast());
	}

	/** Leaves the results with no size, so that no screenshot can be taken of them. */
	static void hideResults(Activity activity) {
		// Zero width and height leave nothing to draw, and idling lets the layout apply before the
		// next click.
		activity.findViewById(R.id.resultsContainer).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		Screens.idle();
	}

	/**
	 * Reads the URI's path as a local file, expects the JPEG start-of-image marker FF D8 first,
	 * and expects the file to be non-empty.
	 */
	static void assertJpeg(Uri uri) throws Exception {
		try (InputStream in = new FileInputStream(new File(uri.getPath()))) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
		assertNotEquals(0, new File(uri.getPath()).length());
	}
}
