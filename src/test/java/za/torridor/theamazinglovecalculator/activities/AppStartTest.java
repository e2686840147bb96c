/*
 * Checks that the launcher opens the main menu and that each of its four choices shows a visible,
 * enabled button with its label and a visible, enabled, unchecked checkbox.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import za.torridor.theamazinglovecalculator.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void theLauncherIsTheMainMenuWithItsFourChoices() throws Exception {
		final Activity menu = Screens.launch();

		assertTrue(menu instanceof MainMenuActivity);
		// Each row holds a button id, its checkbox id and the string resource of the button's
		// label, read below as choice[0], choice[1] and choice[2].
		final int[][] choices = {
				{ R.id.buttonMenuChoiceSimpleCalculator, R.id.checkboxMenuChoiceSimpleCalculator, R.string.text_main_menu_choice_simple_calculator },
				{ R.id.buttonMenuChoiceFindFemaleCelebrityMatch, R.id.checkboxMenuChoiceFindFemaleCelebrityMatch, R.string.text_main_menu_choice_find_my_female_celebrity_match },
				{ R.id.buttonMenuChoiceFindMaleCelebrityMatch, R.id.checkboxMenuChoiceFindMaleCelebrityMatch, R.string.text_main_menu_choice_find_my_male_celebrity_match },
				{ R.id.buttonMenuChoiceGroupMatchmaker, R.id.checkboxMenuChoiceGroupMatchmaker, R.string.text_main_menu_choice_match_for_a_group } };
		for (int[] choice : choices) {
			final View button = menu.findViewById(choice[0]);
			assertEquals(menu.getString(choice[2]), Screens.text(menu, choice[0]));
			assertTrue(button.isShown() && button.isEnabled());
			final CheckBox checkBox = (CheckBox) menu.findViewById(choice[1]);
			assertTrue(checkBox.isShown() && checkBox.isEnabled());
			// At first start no choice is expected to be marked as the default screen.
			assertFalse(checkBox.isChecked());
		}
	}
}
