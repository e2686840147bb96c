/*
 * Covers the main menu's navigation: each choice opening its screen, a checked choice opening by
 * itself at the next start, one-time targets, and the options-menu items of every screen. The
 * stored default is read straight from preferences, where 0 is expected after unchecking and 2 for
 * the female match. The launch extras INTENT_XID_STAY_ON_MENU and INTENT_XID_TEMP_TARGET are set
 * directly to steer what the menu does on start.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import za.torridor.theamazinglovecalculator.R;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

	/**
	 * Key under which the menu stores its default screen.
	 */
	private static final String DEFAULT_ACTIVITY = "HIDDEN_PREFERENCE_ID_DEFAULT_ACTIVITY";

	@Test
	public void eachChoiceOpensItsScreen() throws Exception {
		Activity menu = Screens.launch();
		Screens.click(menu, R.id.buttonMenuChoiceSimpleCalculator);
		Screens.follow(menu, SimpleCalculatorActivity.class);

		// Both match choices open the same activity class and differ only in the label it shows.
		Screens.click(menu, R.id.buttonMenuChoiceFindFemaleCelebrityMatch);
		Activity female = Screens.follow(menu, SimpleFindMatchActivity.class);
		assertEquals(menu.getString(R.string.string_label_person_to_find_female_for), Screens.text(female, R.id.textViewMainPersonLabel));

		Screens.click(menu, R.id.buttonMenuChoiceFindMaleCelebrityMatch);
		Activity male = Screens.follow(menu, SimpleFindMatchActivity.class);
		assertEquals(menu.getString(R.string.string_label_person_to_find_male_for), Screens.text(male, R.id.textViewMainPersonLabel));

		Screens.click(menu, R.id.buttonMenuChoiceGroupMatchmaker);
		Screens.follow(menu, SimpleMatchmakerActivity.class);
	}

	@Test
	public void aCheckedChoiceOpensByItselfAtTheNextStart() throws Exception {
		Activity menu = Screens.launch();
		final CheckBox matchmaker = (CheckBox) menu.findViewById(R.id.checkboxMenuChoiceGroupMatchmaker);
		final CheckBox female = (CheckBox) menu.findViewById(R.id.checkboxMenuChoiceFindFemaleCelebrityMatch);
		// Checking a second box unchecks the first, so only one default is held at a time.
		matchmaker.performClick();
		female.performClick();
		assertTrue(female.isChecked());
		assertFalse(matchmaker.isChecked());
		// The female-match choice is stored as 2; the matchmaker is reached with target 4 further
		// down.
		assertEquals(2, storedDefault());

		// A fresh launch now forwards straight to the female-match screen, marked by its
		// INTENT_XID_FIND_FEMALE extra.
		Activity next = Screens.launch();
		Activity opened = Screens.follow(next, SimpleFindMatchActivity.class);
		assertTrue(opened.getIntent().getBooleanExtra("INTENT_XID_FIND_FEMALE", false));

		// Brought back on purpose, the menu stays and shows the default checked.
		menu = Screens.show(MainMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra("INTENT_XID_STAY_ON_MENU", "true"));
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertTrue(((CheckBox) menu.findViewById(R.id.checkboxMenuChoiceFindFemaleCelebrityMatch)).isChecked());

		// A one-time target opens in the default's place, and alone.
		final Activity once = Screens.show(MainMenuActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra("INTENT_XID_TEMP_TARGET", "4"));
		Screens.follow(once, SimpleMatchmakerActivity.class);
		// Only the one-time target opens, not the stored default as well.
		assertNull(shadowOf(once).getNextStartedActivity());
		// The one-time target leaves the stored default unchanged.
		assertEquals(2, storedDefault());

		// Unchecking the default stores 0, and a new launch then stays on the menu.
		menu.findViewById(R.id.checkboxMenuChoiceFindFemaleCelebrityMatch).performClick();
		assertEquals(0, storedDefault());
		assertNull(shadowOf(Screens.launch()).getNextStartedActivity());
	}

	@Test
	public void aGoToItemOpensItsScreenOnceThroughTheMainMenu() throws Exception {
		final Activity calculator = Screens.calculator();

		shadowOf(calculator).clickMenuItem(R.id.action_go_to_matchmaker);
		final Intent back = shadowOf(calculator).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), back.getComponent().getClassName());
		// The go-to item goes back to the main menu with FLAG_ACTIVITY_CLEAR_TOP; the menu then
		// forwards to the matchmaker without storing it as the default.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		final Activity menuAgain = Screens.show(MainMenuActivity.class, back);
		Screens.follow(menuAgain, SimpleMatchmakerActivity.class);
		assertEquals(0, storedDefault());

		shadowOf(calculator).clickMenuItem(R.id.action_main_menu);
		// The plain main-menu item returns to the menu, which then opens nothing further.
		assertNull(shadowOf(Screens.show(MainMenuActivity.class, shadowOf(calculator).getNextStartedActivity())).getNextStartedActivity());
	}

	@Test
	public void theOtherMenuItems() throws Exception {
		final Activity menu = Screens.launch();

		shadowOf(menu).clickMenuItem(R.id.action_settings);
		assertEquals(PrefsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		shadowOf(menu).clickMenuItem(R.id.action_moreapps);
		// With no app for market links, more-apps opens an https address; once a market viewer is
		// installed it opens the market search link.
		assertEquals("https", shadowOf(menu).getNextStartedActivity().getData().getScheme());
		Screens.installViewerOf("market");
		shadowOf(menu).clickMenuItem(R.id.action_moreapps);
		assertEquals(Uri.parse("market://search?q=pub:Sample Studio"), shadowOf(menu).getNextStartedActivity().getData());

		shadowOf(menu).clickMenuItem(R.id.action_tell_a_friend);
		// Tell-a-friend sends an email whose first line is the advert greeting.
		assertEquals(menu.getString(R.string.string_email_ad_line_hey_you_wont_believe), sentText(menu).split("\n")[0]);

		shadowOf(menu).clickMenuItem(R.id.action_privacy_policy);
		final Intent privacy = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https://privacy-policies.example/the-amazing-love-calculator", privacy.getDataString());
	}

	@Test
	public void eachScreensMenuLeavesOutItsOwnGoToItem() throws Exception {
		final Activity menu = Screens.launch();
		final int[] goTo = { R.id.action_go_to_simple_calculator, R.id.action_go_to_find_famous_female_match,
				R.id.action_go_to_find_famous_male_match, R.id.action_go_to_matchmaker };
		final int[] choices = { R.id.buttonMenuChoiceSimpleCalculator, R.id.buttonMenuChoiceFindFemaleCelebrityMatch,
				R.id.buttonMenuChoiceFindMaleCelebrityMatch, R.id.buttonMenuChoiceGroupMatchmaker };
		final Class<?>[] screens = { SimpleCalculatorActivity.class, SimpleFindMatchActivity.class, SimpleFindMatchActivity.class,
				SimpleMatchmakerActivity.class };
		for (int i = 0; i < choices.length; i++) {
			Screens.click(menu, choices[i]);
			final Menu options = optionsMenu(Screens.follow(menu, screens[i].asSubclass(Activity.class)));
			for (int j = 0; j < goTo.length; j++) {
				// Each screen's menu has every go-to item but its own: item j is present exactly
				// when j differs from i, since goTo, choices and screens share one order.
				assertEquals(i != j, options.findItem(goTo[j]) != null);
			}
			assertNotNull(options.findItem(R.id.action_privacy_policy));
		}
		// The main menu shows no go-to item at all, but does show settings.
		final Menu mainMenuOptions = optionsMenu(menu);
		for (int item : goTo) {
			assertNull(mainMenuOptions.findItem(item));
		}
		assertNotNull(mainMenuOptions.findItem(R.id.action_settings));
	}

	/**
	 * A results email ends with the signature, yet a tell-a-friend email sent afterwards must
	 * still start with the advert line.
	 */
	@Test
	public void tellAFriendStillSendsTheAdvertAfterAResultsEmail() throws Exception {
		final Activity result = Screens.countedResult("Sam Rivers", "Jo Lake");

		Screens.click(result, R.id.buttonEmail);
		assertTrue(sentText(result).endsWith(result.getString(R.string.string_email_signature_last_line)));
		shadowOf(result).clickMenuItem(R.id.action_tell_a_friend);
		assertTrue(sentText(result).startsWith(result.getString(R.string.string_email_ad_line_hey_you_wont_believe)));
	}

	private static String sentText(Activity activity) {
		return Screens.sentEmail(activity).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static Menu optionsMenu(Activity activity) {
		// RoboMenu collects the items onCreateOptionsMenu adds without showing any menu.
		final Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	private static int storedDefault() {
		// Gives -1 when no default was ever stored.
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt(DEFAULT_ACTIVITY, -1);
	}
}
