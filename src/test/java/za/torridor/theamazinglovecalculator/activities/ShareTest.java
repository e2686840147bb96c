/*
 * Checks sharing from the result and list screens: a provider button should toast that it
 * connected and open a dialog holding an editable prefilled message. Accepting the dialog should
 * toast that posting started and, later, that it finished. The third test covers a message too
 * long for the 160-character limit.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import za.torridor.theamazinglovecalculator.R;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void theResultIsSharedOnFacebook() throws Exception {
		// The counted result has finished its count-up, so its share buttons are enabled.
		final Activity result = Screens.countedResult("Sam Rivers", "Jo Lake");
		Screens.click(result, R.id.buttonFacebook);

		assertTrue(ShadowToast.showedToast("FACEBOOK connected"));
		final String message = prefilledMessage();
		// The message opens with a header and the score line and closes with a link to the
		// publisher's store page.
		assertTrue(message.startsWith("Love calculator results\n\nHow much Sam Rivers loves Jo Lake: 100%"));
		assertTrue(message.endsWith("\n\nCalculated with Love Calculator\n\nCheck it out, and other apps, at:\n\n"
				+ "http://play.google.com/store/search?q=pub:Sample%20Studio"));
		post(result, "FACEBOOK");
	}

	@Test
	public void theListIsSharedOnTwitter() throws Exception {
		final Activity list = Screens.femaleMatches("Alex Rivers");
		Screens.click(list, R.id.buttonTwitter);

		assertTrue(ShadowToast.showedToast("TWITTER connected"));
		assertEquals("#TALC Top famous female matches for Alex Rivers.\n\nhttp://store.example/search?q=pub:Sample%20Studios",
				prefilledMessage());
		post(list, "TWITTER");
	}

	@Test
	public void anOverLongTwitterTextLosesItsLinkThenIsCutTo160() throws Exception {
		// Long names push the message past 160 characters; the assertions check the link is gone
		// and the text is cut to exactly 160, ending in an ellipsis.
		final String longName = "Maximilian Alexander Montgomery Fitzgerald Worthington Smythe Junior";
		final Activity result = Screens.countedResult(longName, "Anastasia Penelope Genevieve Isabella Carrington");
		Screens.click(result, R.id.buttonTwitter);

		final String message = prefilledMessage();
		assertEquals(160, message.length());
		assertTrue(message.startsWith("#TALC Amazing Love Calculator Results for " + longName + " and Anastasia"));
		assertTrue(message.endsWith("..."));
		assertFalse(message.contains("http"));
	}

	/**
	 * Reads the latest alert dialog, which must still be showing, and returns its input field's
	 * text.
	 */
	private static String prefilledMessage() {
		final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).getText().toString();
	}

	/** Accepts the dialog and waits for the upload's outcome. */
	private static void post(Activity activity, String provider) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screens.idle();
		// The posting toast is shown straight after the click, before any waiting.
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.string_social_media_posting_image_on) + " " + provider + "..."));
		final String posted = activity.getString(R.string.string_social_media_results_posted_on) + " " + provider;
		// idleUntil tries 500 rounds with 20 ms sleeps, so the finished toast must appear within
		// about 10 seconds.
		Screens.idleUntil(() -> posted.equals(ShadowToast.getTextOfLatestToast()));
	}
}
