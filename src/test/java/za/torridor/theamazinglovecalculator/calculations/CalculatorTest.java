/*
 * Tests the Calculator directly: its console check, the letter-count scores in both directions,
 * known and precalculated results, title removal, the overall score, result ordering, finding the
 * best or worst few matches, greedy group matchmaking and the choice of comments. Robolectric is
 * needed because ProgressHandler is built from an Activity and a ProgressBar.
 */
package za.torridor.theamazinglovecalculator.calculations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import za.torridor.theamazinglovecalculator.generics.IntentChange;
import za.torridor.theamazinglovecalculator.generics.ProgressHandler;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {

	/**
	 * An empty map, so only precalculated pairs and the letter counts decide scores.
	 */
	private static final Map<String, String> NONE_KNOWN = Collections.emptyMap();

	@Test
	public void theConsoleCheckPrintsEachSamplePair() {
		final PrintStream console = System.out;
		final ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Captures standard output; finally restores it even if main throws.
		System.setOut(new PrintStream(printed, true));
		try {
			Calculator.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		final String[] lines = printed.toString().split("\n");
		final String[] pairs = { "Alex Rivers + Lee Field: ", "Lee Field + Alex Rivers: ", "Alex Rivers + Kim Hill: ",
				"Kim Hill + Alex Rivers: ", "Justin Bieber + Selena Gomez: ", "Brad Pitt + Angelina Jolie: ",
				"Sean Carter + Beyonce Knowles: ", "Sam Rivers + Jo Lake: " };
		for (int i = 0; i < pairs.length; i++) {
			assertTrue(lines[i], lines[i].startsWith(pairs[i]));
		}
		// Cutting at the first '-' plus two keeps the dash and its following space, pinning the
		// exact scores of this pair.
		assertEquals("Alex Rivers + Kim Hill: 31% / 40%, overall 26% - ", lines[2].substring(0, lines[2].indexOf('-') + 2));
		assertTrue(lines[7].startsWith("Sam Rivers + Jo Lake: 100% / 100%, overall 100% - "));
		// After the eight sample pairs, main prints more than 20000 further lines.
		assertTrue(lines.length > 20000);
	}

	/**
	 * Both directions are checked because swapping the names changes the joined text the letters
	 * are counted from.
	 */
	@Test
	public void theLetterCountsEvolveIntoTheScoreEachWay() {
		// "annlovesbo" counts 1 2 1 2 1 1 1 1: 12121111, 2212111, 321211, 42121, 5212, 721, 82.
		assertScores(82, 82, Calculator.calculate("Ann", "Bo", NONE_KNOWN, false));
		// "leelovesliv" counts 331211 and gives 83; "livloveslee" passes 101 and gives 20.
		assertScores(83, 20, Calculator.calculate("Lee", "Liv", NONE_KNOWN, false));
		// Counts of 10 and more, and head and tail sums of 10 and more, take two digits.
		assertScores(31, 40, Calculator.calculate("Alex Rivers", "Kim Hill", NONE_KNOWN, false));
	}

	@Test
	public void precalculatedPairsComeBeforeKnownResults() {
		final Map<String, String> known = new HashMap<String, String>();
		// Keys are both names lower-cased and joined by "loves" with no spaces.
		known.put("samriverslovesjolake", "0");
		known.put("alexriverslovesleefield", "0");
		known.put("leefieldlovesalexrivers", "100");
		// Although the map gives 0 for this pair, the result is 100 both ways, so a precalculated
		// pair wins; the middle name and swapped order in the next line still give 100.
		assertScores(100, 100, Calculator.calculate("Sam Rivers", "Jo Lake", known, false));
		assertScores(100, 100, Calculator.calculate("Jo Lake", "Sam Blue Rivers", known, false));
		// With no precalculated pair, each direction takes its own map value: 0 one way, 100 the
		// other.
		assertScores(0, 100, Calculator.calculate("Alex Rivers", "Lee Field", known, false));
	}

	@Test
	public void oneTitleIsRemovedFromTheStartOfAName() {
		// Titles, letter case and extra spaces are dropped, leaving the precalculated pair's 100.
		assertScores(100, 100, Calculator.calculate("Dr. Sam Rivers", " mrs. JO  Lake", NONE_KNOWN, false));
		// Only one title goes, so the second one stays in the name and changes the score.
		assertFalse(Calculator.calculate("Mr.Dr. Sam Rivers", "Jo Lake", NONE_KNOWN, false).getHowMuchPersonOneLovesPersonTwo() == 100);
	}

	@Test
	public void theOverallResult() {
		// Equal scores give that score; 81 and 80 give 80, the integer part of 161/2; 80 and 40
		// give 20, well under their average of 60; the result never goes below 0 and an unparsable
		// score gives 0.
		assertEquals(60, overall("60", "60"));
		assertEquals(85, overall("90", "80"));
		assertEquals(80, overall("81", "80"));
		assertEquals(20, overall("80", "40"));
		assertEquals(0, overall("50", "14"));
		assertEquals(0, overall("not a score", "0"));
	}

	@Test
	public void resultsSortByOverallThenByTheirTotal() {
		final Calculator.PercentageResults low = new Calculator.PercentageResults("a", "b", "50", "14");
		final Calculator.PercentageResults even = new Calculator.PercentageResults("a", "b", "80", "80");
		final Calculator.PercentageResults evenMore = new Calculator.PercentageResults("a", "b", "81", "80");
		final Calculator.PercentageResults high = new Calculator.PercentageResults("a", "b", "90", "80");
		final List<Calculator.PercentageResults> results = new ArrayList<Calculator.PercentageResults>(Arrays.asList(high, evenMore, low, even));
		Collections.sort(results);
		// Ascending by overall score: 0, then the two 80s, split by their totals of 160 and 161,
		// then 85.
		assertEquals(Arrays.asList(low, even, evenMore, high), results);
	}

	@Test
	public void findingMatchesKeepsTheBestOrWorstFewAndStopsWhenCancelled() {
		// A TreeSet gives a fixed candidate order, so ties come out the same each run.
		final Set<CharSequence> candidates = new TreeSet<CharSequence>(Arrays.asList("Jo Lake", "Kim Hill", "Lee Field", "Liv", "Bo"));
		final List<Calculator.PercentageResults> best = Calculator.findMatchForOnePerson("Sam Rivers", candidates, true, 3,
				progress(), new IntentChange(true));
		assertEquals(3, best.size());
		assertEquals("Jo Lake", best.get(0).getPersonTwo());
		// Best matches come in descending order with the 100% pair first.
		assertTrue(best.get(0).compareTo(best.get(1)) >= 0 && best.get(1).compareTo(best.get(2)) >= 0);

		final List<Calculator.PercentageResults> worst = Calculator.findMatchForOnePerson("Sam Rivers", candidates, false, 10,
				progress(), new IntentChange(true));
		// Asking for 10 of five candidates returns all five, ascending, so the 100% pair is last.
		assertEquals(5, worst.size());
		assertEquals("Jo Lake", worst.get(4).getPersonTwo());
		for (int i = 1; i < worst.size(); i++) {
			assertTrue(worst.get(i - 1).compareTo(worst.get(i)) <= 0);
		}

		// With IntentChange built from false the search returns null, which the test name treats
		// as cancelled.
		assertNull(Calculator.findMatchForOnePerson("Sam Rivers", candidates, true, 3, progress(), new IntentChange(false)));
	}

	@Test
	public void matchmakingPairsGreedilyAndUsesEachNameOnce() {
		final Set<CharSequence> men = new TreeSet<CharSequence>(Arrays.asList("Sam Rivers", "Alex Rivers", "Lee"));
		final Set<CharSequence> women = new TreeSet<CharSequence>(Arrays.asList("Jo Lake", "Kim Hill"));
		final List<Calculator.PercentageResults> best = Calculator.getMatchmakingResults(men, women, true, false, progress(),
				new IntentChange(true));
		// Three names against two give only two pairs, so one name of the larger group stays
		// unpaired.
		assertEquals(2, best.size());
		assertEquals("Sam Rivers", best.get(0).getPersonOne());
		assertEquals("Jo Lake", best.get(0).getPersonTwo());
		assertEquals("Kim Hill", best.get(1).getPersonTwo());

		final List<Calculator.PercentageResults> worst = Calculator.getMatchmakingResults(men, women, false, false, progress(),
				new IntentChange(true));
		final Set<String> paired = new HashSet<String>();
		int lowest = 100;
		for (CharSequence man : men) {
			for (CharSequence woman : women) {
				lowest = Math.min(lowest, Calculator.calculate(man, woman, NONE_KNOWN, false).getOverallResult());
			}
		}
		// The worst run starts with the lowest overall score of all six cross pairs.
		assertEquals(lowest, worst.get(0).getOverallResult());
		for (Calculator.PercentageResults pair : worst) {
			// A name paired twice makes a set add return false and fails the check.
			assertTrue(paired.add(pair.getPersonOne()) && paired.add(pair.getPersonTwo()));
		}
		assertEquals(2, worst.size());
		assertNull(Calculator.getMatchmakingResults(men, women, true, false, progress(), new IntentChange(false)));
	}

	@Test
	public void oneSidedCommentsNeedSeventyOnOneSide() throws InterruptedException {
		boolean oneSidedAtSeventy = false;
		// Comments are picked among several texts, so 60 tries are made: 65 and 20 must never give
		// a one-sided text, while 20 and 70 must give one at least once.
		for (int i = 0; i < 60; i++) {
			assertFalse(isOneSided(Calculator.CommentProvider.Comment.getComment(65, 20, 5, "Sam", "Jo")));
			oneSidedAtSeventy |= isOneSided(Calculator.CommentProvider.Comment.getComment(20, 70, 5, "Sam", "Jo"));
			Thread.sleep(1);
		}
		assertTrue(oneSidedAtSeventy);
	}

	@Test
	public void aCommentIsChosenByTheScoreRanges() {
		final List<String> forNoLove = Arrays.asList("Where is the love? Where is the love, the love, the love?",
				"\"Ain't no looove, in the heart of the city\", it's a song :-)", "Sam, Jo... Do you two even know each other?",
				"I'm sure there's other people that love you two hehe :-)");
		// All three scores at 0 must yield one of these four texts, one of them filled with both
		// names.
		assertTrue(forNoLove.contains(Calculator.CommentProvider.Comment.getComment(0, 0, 0, "Sam", "Jo")));
		assertTrue(Calculator.CommentProvider.Comment.getComment(100, 100, 100, "Sam", "Jo").endsWith(":D"));
	}

	private static boolean isOneSided(String comment) {
		return comment.contains("Sorry about that") || comment.contains("where is the love?!") || comment.contains("Daaaamn")
				|| comment.contains("really? Really");
	}

	private static int overall(String oneToTwo, String twoToOne) {
		return new Calculator.PercentageResults("a", "b", oneToTwo, twoToOne).getOverallResult();
	}

	private static void assertScores(int oneToTwo, int twoToOne, Calculator.PercentageResults results) {
		assertEquals(oneToTwo, results.getHowMuchPersonOneLovesPersonTwo());
		assertEquals(twoToOne, results.getHowMuchPersonTwoLovesPersonOne());
	}

	/**
	 * Each call builds a fresh plain Activity to host the progress bar.
	 */
	private static ProgressHandler progress() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return new ProgressHandler(activity, new ProgressBar(activity), null, 1);
	}
}
