/*
 * Drives the group matchmaker screen from the launcher menu, using the Screens helpers, and reads
 * each group back from its list view's adapter. The first test edits group one by typing names,
 * inserting famous and previous names, undoing, clearing and removing rows by long-press. It then
 * fills group two and checks that both counts survive destroying the screen and opening it again.
 * The second test checks that a random previous entry with no history changes nothing. The third
 * matches two groups and checks the list screen, its best pair and the names added to the history.
 */
package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.calculations.Calculator;

@RunWith(RobolectricTestRunner.class)
public class MatchmakerTest {

	@Test
	public void theGroupsAreEditedAndKeptAcrossVisits() throws Exception {
		final Activity menu = Screens.launch();
		Screens.click(menu, R.id.buttonMenuChoiceGroupMatchmaker);
		// Built with a controller instead of Screens.follow so the test keeps the controller and
		// can pause, stop and destroy this instance later.
		final ActivityController<SimpleMatchmakerActivity> controller = Robolectric.buildActivity(SimpleMatchmakerActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup();
		final SimpleMatchmakerActivity matchmaker = controller.get();
		// The insert button stays disabled until the field holds text.
		assertFalse(matchmaker.findViewById(R.id.buttonInsertTypedName).isEnabled());
		add(matchmaker, "Zoe Park");
		// A name differing only in case is not added again, so two names remain, shown sorted
		// although typed in the other order.
		add(matchmaker, "zoe park");
		add(matchmaker, "Adam Lee");
		assertEquals(Arrays.asList("Adam Lee", "Zoe Park"), names(matchmaker));
		// The field is emptied after each insertion.
		assertEquals("", Screens.text(matchmaker, R.id.edtAddNameToGroup));

		Screens.click(matchmaker, R.id.buttonInsertOneFamousPerson);
		assertEquals(3, names(matchmaker).size());
		// Only the count label is checked here; it reads 42 once the whole famous list is merged
		// into the three names.
		Screens.click(matchmaker, R.id.buttonInsertFamousPeople);
		assertEquals("42", Screens.text(matchmaker, R.id.textViewGroup1Count));
		// Seeds person one's history with two names, so inserting previous entries raises the
		// count from 42 to 44.
		matchmaker.addToPersonOneCustomList(Arrays.<CharSequence>asList("Kim Hill", "Lee Field"));
		Screens.click(matchmaker, R.id.buttonInsertPreviousEntries);
		assertEquals("44", Screens.text(matchmaker, R.id.textViewGroup1Count));
		// Each undo reverts one insert step, newest first: previous entries, the famous list, the
		// single famous name.
		Screens.click(matchmaker, R.id.buttonUndo);
		Screens.click(matchmaker, R.id.buttonUndo);
		Screens.click(matchmaker, R.id.buttonUndo);
		assertEquals(Arrays.asList("Adam Lee", "Zoe Park"), names(matchmaker));
		Screens.click(matchmaker, R.id.buttonClear);
		assertEquals("0", Screens.text(matchmaker, R.id.textViewGroup1Count));
		// Undo also reverses the clear, giving back the two names; the random previous entry then
		// makes three.
		Screens.click(matchmaker, R.id.buttonUndo);
		Screens.click(matchmaker, R.id.buttonInsertPreviousEntry);
		assertEquals(3, names(matchmaker).size());
		// A second name starting with "Z" lets the prefix removal below take two rows at once.
		add(matchmaker, "Zack Hill");

		final ListView list = (ListView) matchmaker.findViewById(R.id.listViewGroupNames);
		// Row 0 holds the alphabetically first name, so the second menu item quotes its initial.
		assertEquals(Arrays.asList("Remove name", "Remove names starting with \"A\""), Screens.longPress(list, 0));
		Screens.choose(0);
		assertFalse(names(matchmaker).contains("Adam Lee"));
		Screens.longPress(list, names(matchmaker).indexOf("Zoe Park"));
		// Removing every name starting with "Z" takes both such names, leaving only the previous
		// entry.
		Screens.choose(1);
		assertEquals(1, names(matchmaker).size());

		// Switching to the second group swaps the label and the famous button's text, and the
		// famous list becomes the female one.
		Screens.click(matchmaker, R.id.buttonNextGroup);
		assertEquals(matchmaker.getString(R.string.string_second_group), Screens.text(matchmaker, R.id.textViewGroupNameLabel));
		assertEquals(matchmaker.getString(R.string.string_add_random_famous_female), Screens.text(matchmaker, R.id.buttonInsertOneFamousPerson));
		Screens.click(matchmaker, R.id.buttonInsertFamousPeople);
		assertEquals(matchmaker.getFamousFemaleList(), names(matchmaker));
		assertEquals("40", Screens.text(matchmaker, R.id.textViewGroup2Count));
		assertEquals("1", Screens.text(matchmaker, R.id.textViewGroup1Count));

		// Destroying the screen and opening it afresh from the menu shows both counts unchanged,
		// so the groups outlive the activity.
		controller.pause().stop().destroy();
		Screens.click(menu, R.id.buttonMenuChoiceGroupMatchmaker);
		final SimpleMatchmakerActivity again = Screens.follow(menu, SimpleMatchmakerActivity.class);
		assertEquals("1", Screens.text(again, R.id.textViewGroup1Count));
		assertEquals("40", Screens.text(again, R.id.textViewGroup2Count));
	}

	@Test
	public void aRandomPreviousEntryWithNoHistoryLeavesTheGroupAsItWas() throws Exception {
		final SimpleMatchmakerActivity matchmaker = open();
		add(matchmaker, "Zoe Park");
		Screens.click(matchmaker, R.id.buttonInsertPreviousEntry);
		assertEquals(Arrays.asList("Zoe Park"), names(matchmaker));
	}

	@Test
	public void theGroupsArePairedOffAndTheirOwnNamesJoinTheHistory() throws Exception {
		final SimpleMatchmakerActivity matchmaker = open();
		// Match stays disabled while only one group has names; one name in the other group enables
		// it.
		final Button match = (Button) matchmaker.findViewById(R.id.buttonMatch);
		add(matchmaker, "Alex Rivers");
		add(matchmaker, "Brad Pitt");
		assertFalse(match.isEnabled());
		Screens.click(matchmaker, R.id.buttonNextGroup);
		add(matchmaker, "Kim Hill");
		assertTrue(match.isEnabled());
		add(matchmaker, "Angelina Jolie");

		match.performClick();
		// While matching runs, the same button offers cancel; after the list appears it reads
		// match again.
		assertEquals(matchmaker.getString(R.string.string_cancel), match.getText().toString());
		final Activity list = Screens.listed(matchmaker);

		assertEquals("Top group matchmaking results", Screens.text(list, R.id.textViewResultLabel));
		final CharSequence[] group1 = list.getIntent().getCharSequenceArrayExtra("INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1");
		final CharSequence[] group2 = list.getIntent().getCharSequenceArrayExtra("INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2");
		// Compared as sets because the arrays come in result order, not in typed order.
		assertEquals(new HashSet<Object>(Arrays.asList("Alex Rivers", "Brad Pitt")), new HashSet<Object>(Arrays.asList(toStrings(group1))));
		assertEquals(new HashSet<Object>(Arrays.asList("Angelina Jolie", "Kim Hill")), new HashSet<Object>(Arrays.asList(toStrings(group2))));
		// Scores all four cross pairs directly; the list's first pair must carry the highest
		// overall score.
		int best = 0;
		for (String one : new String[] { "Alex Rivers", "Brad Pitt" }) {
			for (String two : new String[] { "Angelina Jolie", "Kim Hill" }) {
				best = Math.max(best, Calculator.calculate(one, two, Collections.<String, String>emptyMap(), false).getOverallResult());
			}
		}
		assertEquals(best, Calculator.calculate(group1[0], group2[0], Collections.<String, String>emptyMap(), false).getOverallResult());
		// Only one typed name from each group joins that group's history.
		assertEquals(new HashSet<Object>(Arrays.asList("Alex Rivers")), new HashSet<Object>(matchmaker.getCustomPersonOneSet()));
		assertEquals(new HashSet<Object>(Arrays.asList("Kim Hill")), new HashSet<Object>(matchmaker.getCustomPersonTwoSet()));
		assertEquals(matchmaker.getString(R.string.string_match), match.getText().toString());
	}

	private static SimpleMatchmakerActivity open() throws Exception {
		final Activity menu = Screens.launch();
		Screens.click(menu, R.id.buttonMenuChoiceGroupMatchmaker);
		return Screens.follow(menu, SimpleMatchmakerActivity.class);
	}

	/**
	 * Typing first gives the insert button text, so the click inserts the name.
	 */
	private static void add(Activity matchmaker, String name) {
		Screens.type(matchmaker, R.id.edtAddNameToGroup, name);
		Screens.click(matchmaker, R.id.buttonInsertTypedName);
	}

	private static List<Object> names(Activity matchmaker) {
		final ListAdapter adapter = ((ListView) matchmaker.findViewById(R.id.listViewGroupNames)).getAdapter();
		final List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(adapter.getItem(i));
		}
		return names;
	}

	/**
	 * CharSequence has no content-based equals, so names become Strings before the set
	 * comparisons.
	 */
	private static String[] toStrings(CharSequence[] names) {
		final String[] strings = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			strings[i] = names[i].toString();
		}
		return strings;
	}
}
