/*
 * Turns two names into a pair of love percentages by counting letters and folding the counts down
 * to at most two digits, then wraps them in result objects that can carry a randomly chosen
 * comment. calculate strips whitespace and one title prefix from each name and joins them around
 * "loves" in both orders. Each joined string becomes a digit string of per-letter counts, which is
 * repeatedly folded, so each direction yields one percentage. findMatchForOnePerson scores one
 * name against a set and keeps the best or worst few, while getMatchmakingResults scores every
 * pair across two sets and pairs them off greedily by overall score. Both search methods poll
 * IntentChange and return null once the request is no longer needed, and their finally blocks
 * complete and hide the ProgressHandler on every exit.
 */
package za.torridor.theamazinglovecalculator.calculations;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.generics.IntentChange;
import za.torridor.theamazinglovecalculator.generics.ProgressHandler;

public class Calculator {

	private static final boolean LOG_OPS = false;

	/**
	 * Prefixes removed from the start of a lowercased name without whitespace.
	 * Only the first matching prefix is removed; a name consisting only of a prefix becomes empty.
	 */
	private static final String[] unallowedNamePrefixes = new String[] { "dr.", "mr.", "miss.",
		"mrs.", "prof.", "sir.", "br.", "sr.", "fr.", "rev.", "pr." };
	
	/**
	 * Fixed letter counts for specific name pairs, checked before any calculation.
	 */
	private static final Map<String, String> precalculatedResults = new HashMap<String, String>();
	static {
		// Keys must be in the exact form concatNames produces (lowercase, no whitespace, title
		// removed, joined by "loves") or they never match; the value "100" passes through
		// evolveLetterCount unchanged.
		precalculatedResults.put("samriverslovesjolake", "100");
		precalculatedResults.put("jolakelovessamrivers", "100");
		precalculatedResults.put("samblueriverslovesjolake", "100");
		precalculatedResults.put("jolakelovessambluerivers", "100");
	}
	
	private static final String EMPTY_STRING = "";
	
	/**
	 * Prints sample results for fixed pairs, then 100 × 202 comment lookups over a grid of scores
	 * plus 20 repeats, all to standard output.
	 */
	public static void main(String[] args) {
		Map<String, String> knownResults = new HashMap<String, String>();
		
		// knownResults is still empty here, so these scores come from the fixed table or from
		// letter counting.
		checkResult("Alex Rivers", "Lee Field", knownResults);
		checkResult("Lee Field", "Alex Rivers", knownResults);
		checkResult("Alex Rivers", "Kim Hill", knownResults);
		checkResult("Kim Hill", "Alex Rivers", knownResults);

		checkResult("Justin Bieber", "Selena Gomez", knownResults);
		checkResult("Brad Pitt", "Angelina Jolie", knownResults);
		checkResult("Sean Carter", "Beyonce Knowles", knownResults);
		checkResult("Sam Rivers", "Jo Lake", knownResults);
		
		knownResults.put("alexriverslovesleefield", "0");
		knownResults.put("leefieldlovesalexrivers", "100");
		
		
		// Print the comments for a range of scores.
		for (int i = 1; i <= 100; ++i) {
			for (int x = 0; x <= 100; ++x) {
				// Person one's score runs 1 to 100, while person two's score and the overall score
				// are both x.
				System.out.println(CommentProvider.Comment.getComment(i, x, x, "Humpty", "Dumpty"));
			}
			for (int x = 0; x <= 100; ++x) {
				// Sweeps opposite scores, with the overall score taken equal to person one's
				// score.
				System.out.println(CommentProvider.Comment.getComment(100 - x, x, 100 - x, "Humpty", "Dumpty"));
			}
		}
		
		// Print the comment for the same scores 20 times.
		for (int x = 1; x <= 20; ++x) {
			// The comment is picked at random from the matching entries, so these repeated lines
			// may differ.
			System.out.println(CommentProvider.Comment.getComment(85, 85, 85, "Humpty", "Dumpty"));
		}

	}
	
	/**
	 * Whitespace is removed before the prefix test, so "Dr. Sam Rivers" and "Dr.Sam Rivers" both
	 * become "dr.samrivers" and then "samrivers"; a null name gives an empty string.
	 */
	private static String formatOneName(final String personCasualName) {
		String result = EMPTY_STRING;
		if (personCasualName != null) {
			result = personCasualName.replaceAll("\\s", EMPTY_STRING).toLowerCase();
			for (String prefix : unallowedNamePrefixes) {
				if (result.startsWith(prefix)) {
					if (result.length() > prefix.length()) {
						result = result.substring(prefix.length());
					} else {
						// A name that is only a prefix, such as "Mr.", becomes empty, and the pair
						// is then scored from the other name and "loves" alone.
						result = EMPTY_STRING;
					}
					// Only the first listed prefix that matches is removed, so "Dr. Mr. Lee"
					// becomes "mr.lee".
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Each argument goes through StringBuilder.append(Object), so numbers become their decimal
	 * text and a null element becomes "null"; a null or empty argument array gives "".
	 */
	private static String concat(final Object... objects) {
		String result = EMPTY_STRING;
		if (objects != null && objects.length > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			for (Object object : objects) {
				stringBuilder.append(object);
			}
			result = stringBuilder.toString();
		}
		return result;
	}
	
	private static String printArray(final Object[] array) {
		// Renders the elements through List.toString, for example "[a, b]".
		return (array != null) ? Arrays.asList(array).toString() : "null";
	}
	
	private static String concatNames(final String nameOne, final String nameTwo) {
		// Order matters: "Al" and "Bo" give "allovesbo", while the reverse call gives "bolovesal",
		// so letters appear in a different order and the two directions can score differently.
		String result = concat(formatOneName(nameOne), "loves", formatOneName(nameTwo));
		return result;
	}

	private static String formatConcatenatedNames(final String concatenatedNames) {
		String result = EMPTY_STRING;
		
		// Returns the input unchanged unless it is null or empty; input from concatNames always
		// contains "loves", so calculate never reaches the empty case.
		if (concatenatedNames != null && concatenatedNames.length() > 0) {
			result = concatenatedNames;
		}
		
		return result;
	}
	
	// 1. Count each letter.
	// 2. Join the counts in the order in which the letters first appear.
	private static String getLetterCountString(final String concatenatedNames, final Map<String, String> knownResults) {
		String result = EMPTY_STRING;
		
		// The fixed table is checked before knownResults, so a caller cannot override its entries;
		// knownResults must not be null, because containsKey is called on it whenever the fixed
		// table misses.
		if (precalculatedResults.containsKey(concatenatedNames)) {
			result = precalculatedResults.get(concatenatedNames);
		} else if (knownResults.containsKey(concatenatedNames)) {
			result = knownResults.get(concatenatedNames);
		} else if (concatenatedNames != null && concatenatedNames.length() > 0) {
			// The LinkedHashMap keeps letters in first-appearance order. Example: "allovesbo"
			// counts a1 l2 o2 v1 e1 s1 b1 and gives "1221111". Any character is counted, including
			// a leftover "." from an unlisted title, and a count of ten or more adds two digits.
			Map<Character, Integer> countPerLetter = new LinkedHashMap<Character, Integer>(concatenatedNames.length());
			for (int i = 0; i < concatenatedNames.length(); ++i) {
				char currentLetter = concatenatedNames.charAt(i);
				Integer currentCount = countPerLetter.get(currentLetter);
				if (currentCount == null) {
					currentCount = 0;
				}
				++currentCount;
				countPerLetter.put(currentLetter, currentCount);
			}
			
			StringBuilder stringBuilder = new StringBuilder();
			for (Integer count : countPerLetter.values()) {
				stringBuilder.append(count.toString());
			}
			result = stringBuilder.toString();
		}
		
		return result;
	}
	
	// 1. Add up the head & tail digits.
	// 2. Put the sum in front of the remaining middle digits.
	// 3. Repeat until at most two digits remain or the result is 100.
	private static String evolveLetterCount(final String letterCount) {
		String result = letterCount;
		// A null or empty string scores "0"; one- or two-digit strings and exactly "100" are
		// returned as they are.
		if (result == null || result.length() == 0) {
			result = "0";
		} else if (result.length() > 2 && !"100".equals(result)) {
			// Example: "1221111" folds 1+1 into "222111", then "32211", "4221", "522" and finally
			// "72". A sum of two digits is at most 18, so each fold removes one digit when the sum
			// is below 10 and keeps the length otherwise, as in "919" to "181" to "28".
			final String head = result.substring(0, 1);
			final String tail = result.substring(result.length() - 1, result.length());
			final String middle = result.substring(1, result.length() - 1);
			
			// The -1 values mark an end that did not parse as a digit; in that case the whole
			// score becomes "0".
			int headInt = -1;
			int tailInt = -1;
			try {
				headInt = Integer.parseInt(head);
			} catch (NumberFormatException e) {
				// Ignore.
			}
			try {
				tailInt = Integer.parseInt(tail);
			} catch (NumberFormatException e) {
				// Ignore.
			}
			
			if (headInt >= 0 && tailInt >= 0) {
				int sum = headInt + tailInt;
				String s = concat(sum, middle);
				// Each recursive call performs one fold, so the recursion depth grows with the
				// length of the count string.
				result = evolveLetterCount(s);
			} else {
				result = "0";
			}
		}
		
		return result;
	}

	/**
	 * Null names are treated as empty. The two directions are computed independently and handed to
	 * CompleteResults as digit strings, which it parses; addComment decides whether a comment is
	 * generated. knownResults must be non-null; the searches in this class pass
	 * Collections.EMPTY_MAP.
	 */
	public static CompleteResults calculate(final CharSequence personOneCharSequence, final CharSequence personTwoCharSequence,
			final Map<String, String> knownResults, final boolean addComment) {
		
		final String personOne = (personOneCharSequence != null) ? personOneCharSequence.toString() : EMPTY_STRING;
		final String personTwo = (personTwoCharSequence != null) ? personTwoCharSequence.toString() : EMPTY_STRING;
		final String personOneAndTwoJoined = concatNames(personOne, personTwo);
		final String personOneAndTwoJoinedFormatted = formatConcatenatedNames(personOneAndTwoJoined);
		final String personOneAndTwoLetterCount = getLetterCountString(personOneAndTwoJoinedFormatted, knownResults);
		final String personOneLovesPersonTwo = evolveLetterCount(personOneAndTwoLetterCount);

		final String personTwoAndOneJoined = concatNames(personTwo, personOne);
		final String personTwoAndOneJoinedFormatted = formatConcatenatedNames(personTwoAndOneJoined);
		final String personTwoAndOneLetterCount = getLetterCountString(personTwoAndOneJoinedFormatted, knownResults);
		final String personTwoLovesPersonOne = evolveLetterCount(personTwoAndOneLetterCount);

		return new CompleteResults(personOne, personTwo, personOneLovesPersonTwo, personTwoLovesPersonOne, addComment);
	}

	public static CompleteResults addComment(final PercentageResults percentageResults) {
		// Rebuilds the result from its two scores and always generates a comment.
		return new CompleteResults(percentageResults);
	}
	
	/**
	 * numberOfResultsToReturn must not be negative, since it is used as an ArrayList capacity. If
	 * person is itself in people, it is also scored against itself.
	 */
	public static List<PercentageResults> findMatchForOnePerson(final CharSequence person, final Set<CharSequence> people,
			final boolean findBest, final int numberOfResultsToReturn, final ProgressHandler progressHandler, final IntentChange intentChange) {
		try {
			// The tick budget is one tick per person in the set, one after sorting and one before
			// trimming, plus one more.
			progressHandler.reset(1, people.size() + 2 + 1);
	
			List<CharSequence> peopleAsList = new ArrayList<CharSequence>(people);
			List<PercentageResults> results = new ArrayList<PercentageResults>(numberOfResultsToReturn);
			
			progressHandler.show();
			for (CharSequence otherPerson : peopleAsList) {
				if (intentChange.isRequestStillNeeded()) {
					// No comment is generated here; only the scores are needed for ranking.
					PercentageResults percentageResults = Calculator.calculate(person, otherPerson, Collections.EMPTY_MAP, false);
					results.add(percentageResults);
					progressHandler.tick();
				} else {
					// Cancelling mid-loop returns null at once; the finally block still completes
					// and hides the progress display.
					return null;
				}
			}
			
			// compareTo orders by overall score, then by the sum of both scores, ascending;
			// reversing puts the highest first for findBest, and otherwise the lowest scores lead.
			Collections.sort(results);
			progressHandler.tick();
			
			if (findBest) {
				Collections.reverse(results);
			}
	
			if (intentChange.isRequestStillNeeded()) {
				progressHandler.tick();
				// Trims only when there are more results than requested; for example, 10 people
				// with 3 requested keeps the first 3 of the sorted list.
				if (results.size() > numberOfResultsToReturn) {
					List<PercentageResults> subResults = new ArrayList<PercentageResults>(numberOfResultsToReturn);
					for (int i = 0; i < numberOfResultsToReturn; ++i) {
						if (intentChange.isRequestStillNeeded()) {
							subResults.add(results.get(i));
						} else {
							progressHandler.complete();
							return null;
						}
					}
					results = subResults;
				}
			} else {
				return null;
			}
			
			return results;
		} finally {
			// Runs on every exit, including null returns and exceptions, so the display never
			// stays open.
			progressHandler.complete();
			progressHandler.hide();
		}
	}

	/**
	 * Scores every pair into a matrix whose rows are peopleOne and columns are people, and
	 * collects the distinct overall scores. It ticks once, then once per pair, then four more
	 * times, without resetting or showing the handler itself. Null means the request was
	 * cancelled.
	 */
	private static Map<CharSequence, CharSequence> matchMake(final Set<CharSequence> peopleOne, final Set<CharSequence> people, final boolean findBest,
			final ProgressHandler progressHandler, final IntentChange intentChange) {
		List<CharSequence> peopleOneAsList = new ArrayList<CharSequence>(peopleOne);
		List<CharSequence> peopleTwoAsList = new ArrayList<CharSequence>(people);
		
		// The TreeSet removes duplicate scores and iterates them in ascending order.
		Set<Integer> allPossibleOverallScoresSet = new TreeSet<Integer>();
		int[][] allPossibleOverallScrores = new int[peopleOneAsList.size()][peopleTwoAsList.size()]; // dimensions are peopleOne by peopleTwo
		progressHandler.tick();
		
		if (intentChange.isRequestStillNeeded()) {
			for (int i1 = 0; i1 < peopleOneAsList.size(); ++i1) {
				CharSequence personOne = peopleOneAsList.get(i1);
				if (intentChange.isRequestStillNeeded()) {
					for (int i2 = 0; i2 < peopleTwoAsList.size(); ++i2) {
						CharSequence personTwo = peopleTwoAsList.get(i2);
						PercentageResults results = Calculator.calculate(personOne, personTwo, Collections.EMPTY_MAP, false);
						int overall = results.getOverallResult();
						allPossibleOverallScrores[i1][i2] = overall;
						allPossibleOverallScoresSet.add(overall);
						progressHandler.tick();
						if (!intentChange.isRequestStillNeeded()) {
							return null;
						}
					}
				} else {
					return null;
				}
			}
			
			List<Integer> allPossibleOverallScroresSetAsList = new ArrayList<Integer>(allPossibleOverallScoresSet);
			progressHandler.tick();
			
			if (intentChange.isRequestStillNeeded()) {
				if (findBest) {
					// Reversing makes the greedy matcher try the highest scores first; otherwise
					// it pairs people by the lowest scores first.
					Collections.reverse(allPossibleOverallScroresSetAsList);
				}
				progressHandler.tick();
				
				if (intentChange.isRequestStillNeeded()) {
					Map<Integer, Integer> allPossibleResults = matchBasedOnResults(allPossibleOverallScrores, allPossibleOverallScroresSetAsList);
					progressHandler.tick();
					
					Map<CharSequence, CharSequence> result = new LinkedHashMap<CharSequence, CharSequence>();
					// Row and column indices are mapped back to names through the list copies, so
					// the map's order is the order in which links were made.
					for (Map.Entry<Integer, Integer> entry : allPossibleResults.entrySet()) {
						result.put(peopleOneAsList.get(entry.getKey()), peopleTwoAsList.get(entry.getValue()));
					}
					progressHandler.tick();
					
					// A cancellation that arrives after matching still discards the finished
					// result.
					if (!intentChange.isRequestStillNeeded()) {
						result = null;
					}
					
					return result;
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Each linked pair is scored again with the same calculation, this time with comments if
	 * requested, and the list keeps the order in which the pairs were linked.
	 */
	public static List<PercentageResults> getMatchmakingResults(final Set<CharSequence> peopleOne, final Set<CharSequence> people, final boolean findBest,
			final boolean addComments, final ProgressHandler progressHandler, final IntentChange intentChange) {
		try {
			Map<CharSequence, CharSequence> namesResults = matchMake(peopleOne, people, findBest, progressHandler, intentChange);
			if (intentChange.isRequestStillNeeded()) {
				progressHandler.tick();
				final List<PercentageResults> result = new ArrayList<PercentageResults>();
				progressHandler.tick();
				
				for (Map.Entry<CharSequence, CharSequence> namesResult : namesResults.entrySet()) {
					PercentageResults percentageResults = Calculator.calculate(namesResult.getKey(), namesResult.getValue(), Collections.EMPTY_MAP, addComments);
					result.add(percentageResults);
				}
				progressHandler.tick();
				return result;
			} else {
				return null;
			}
		} finally {
			progressHandler.complete();
			progressHandler.hide();
		}
	}
	
	/**
	 * Greedy assignment: for each target score in the given order, each unlinked row takes the
	 * first unlinked column with exactly that score. Example: matrix [[80,50],[80,20]] with
	 * targets [80,50,20] links row 0 to column 0 at 80, finds nothing for row 1 at 80 or 50, then
	 * links row 1 to column 1 at 20.
	 */
	private static Map<Integer, Integer> matchBasedOnResults(final int[][] allPossibleOverallScrores, final List<Integer> sortedOverallScores) {
		Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>(allPossibleOverallScrores.length);
		
		// No more than min(rows, columns) links are possible. With zero rows the limit is 0; the
		// column count is read from the first row, which holds because matchMake builds a
		// rectangular matrix.
		int maximumLinks = Math.min(allPossibleOverallScrores.length, (allPossibleOverallScrores.length > 0) ? allPossibleOverallScrores[0].length :  Integer.MAX_VALUE);
		for (Integer targetScrore : sortedOverallScores) {
			for (int i1 = 0; i1 < allPossibleOverallScrores.length; ++i1) {
				if (!result.containsKey(i1)) {
					int[] personOneResults = allPossibleOverallScrores[i1];
					for (int i2 = 0; i2 < personOneResults.length; ++i2) {
						// containsValue scans every link made so far, so each column can be used
						// only once.
						if (!result.containsValue(i2)) {
							int linkScore = personOneResults[i2];
							if (targetScrore == linkScore) {
								result.put(i1, i2);
								
								// Stops as soon as every row or every column is linked.
								if (result.size() == maximumLinks) {
									return result;
								}
								// A row takes at most one column per target score.
								break;
							}
						}
					}
				}
			}
		}
		
		// Every target score occurs in the matrix, so a row left unlinked would have been linked
		// when its score with any free column came up; at this point every row or every column is
		// linked.
		return result;
	}

	private static void checkResult(final String personOne, final String personTwo, final Map<String, String> knownResults) {
		// Comments are requested, so the printed line ends with a comment, or with "No Comment."
		// if none matches.
		final CompleteResults results = calculate(personOne, personTwo, knownResults, true);
		System.out.println(concat(personOne, " + ", personTwo, ": ", results.getHowMuchPersonOneLovesPersonTwo(), "% / ",
				results.getHowMuchPersonTwoLovesPersonOne(), "%, overall ", results.getOverallResult(), "% - ", results.getComment()));
	}
	
	/**
	 * Holds the names as given, not reformatted, together with the two integer scores; the overall
	 * score and ordering are derived from these.
	 */
	public static class PercentageResults implements Comparable<PercentageResults> {
		
		final String personOne;
		final String personTwo;
		final int howMuchPersonOneLovesPersonTwo;
		final int howMuchPersonTwoLovesPersonOne;
		String printedResults;
		
		/**
		 * Scores that are null or not integers become 0.
		 */
		public PercentageResults(final String personOne, final String personTwo, final String howMuchPersonOneLovesPersonTwo,
				final String howMuchPersonTwoLovesPersonOne) {
			super();
			this.personOne = personOne;
			this.personTwo = personTwo;
			int loves = 0;
			try {
				loves = Integer.parseInt(howMuchPersonOneLovesPersonTwo);
			} catch (NumberFormatException e) {
				// Ignore.
			}
			this.howMuchPersonOneLovesPersonTwo = loves;
			loves = 0;
			try {
				loves = Integer.parseInt(howMuchPersonTwoLovesPersonOne);
			} catch (NumberFormatException e) {
				// Ignore.
			}
			this.howMuchPersonTwoLovesPersonOne = loves;
		}

		public int getHowMuchPersonOneLovesPersonTwo() {
			return howMuchPersonOneLovesPersonTwo;
		}

		public int getHowMuchPersonTwoLovesPersonOne() {
			return howMuchPersonTwoLovesPersonOne;
		}
		
		public String getPersonOne() {
			return personOne;
		}

		/**
		 * Returns the text before the first space; "Sam Rivers" gives "Sam", while a name starting
		 * with a space, an empty name or null is returned whole.
		 */
		public String getPersonOneCasualName() {
			String result = getPersonOne();
			if (result != null && result.length() > 0 && result.indexOf(" ") > 0) {
				result = result.substring(0, result.indexOf(" "));
			}
			return result;
		}

		public String getPersonTwo() {
			return personTwo;
		}

		public String getPersonTwoCasualName() {
			String result = getPersonTwo();
			if (result != null && result.length() > 0 && result.indexOf(" ") > 0) {
				result = result.substring(0, result.indexOf(" "));
			}
			return result;
		}

		/**
		 * The text is built on the first call and cached, so later calls return it even if they
		 * pass a different Context.
		 */
		public String printResults(final Context context) {
			if (printedResults == null) {
				printedResults = concat(
						context.getString(R.string.print_results_title),
						"\n\n",
						context.getString(R.string.string_calculator_how_much),
						" ", personOne, " ", context.getString(R.string.string_calculator_loves), " ", personTwo, 
						": ", howMuchPersonOneLovesPersonTwo, "%\n",
						context.getString(R.string.string_calculator_how_much), " ", personTwo, " ",
						context.getString(R.string.string_calculator_loves), " ", personOne, ": ", howMuchPersonTwoLovesPersonOne,
						"%\n",
						context.getString(R.string.string_calculator_overall_result_concat), " ",
						getOverallResult(), "%"
								);
			}
			return printedResults;
		}
		
		/**
		 * Equal scores are returned as they are. Otherwise the integer average is used, reduced by
		 * the gap unless both scores are at least 75 and floored at 0: 80 and 60 give 70 - 20 =
		 * 50; 90 and 80 give 85; 80 and 20 give 50 - 60, floored to 0.
		 */
		public int getOverallResult() {
			int result;
			if (getHowMuchPersonOneLovesPersonTwo() == getHowMuchPersonTwoLovesPersonOne()) {
				result = getHowMuchPersonOneLovesPersonTwo();
			} else {
				result = (getHowMuchPersonTwoLovesPersonOne() + getHowMuchPersonOneLovesPersonTwo()) / 2;
				
				// Unless both scores are at least 75, the average is reduced by their difference.
				if (getHowMuchPersonOneLovesPersonTwo() < 75 || getHowMuchPersonTwoLovesPersonOne() < 75) {
					result -= Math.abs(getHowMuchPersonOneLovesPersonTwo() - getHowMuchPersonTwoLovesPersonOne());
					if (result < 0) {
						result = 0;
					}
				}
			}
			return result;
		}

		@Override
		public int compareTo(final PercentageResults another) {
			int result;
			if (this.getOverallResult() == another.getOverallResult()) {
				int thisTotal = getHowMuchPersonOneLovesPersonTwo() + getHowMuchPersonTwoLovesPersonOne();
				int anotherTotal = another.getHowMuchPersonOneLovesPersonTwo() + another.getHowMuchPersonTwoLovesPersonOne();
				result = thisTotal - anotherTotal;
			} else {
				result = this.getOverallResult() - another.getOverallResult();
			}
			return result;
		}
	}
	
	/**
	 * Adds a comment fixed at construction; an empty comment means none was requested.
	 */
	public static class CompleteResults extends PercentageResults {

		private final String comment;

		public CompleteResults(final PercentageResults percentageResults) {
			// Always generates a comment, whatever the source result held.
			this(percentageResults.getPersonOne(), percentageResults.getPersonTwo(), Integer.toString(percentageResults.getHowMuchPersonOneLovesPersonTwo()),
					Integer.toString(percentageResults.getHowMuchPersonTwoLovesPersonOne()), true);
		}

		public CompleteResults(final String personOne, final String personTwo, final String howMuchPersonOneLovesPersonTwo,
				final String howMuchPersonTwoLovesPersonOne, final boolean addComment) {
			super(personOne, personTwo, howMuchPersonOneLovesPersonTwo, howMuchPersonTwoLovesPersonOne);
			
			if (addComment) {
				// The comment is filled with the first word of each name and the three scores
				// computed by the parent constructor.
				this.comment = CommentProvider.Comment.getComment(getHowMuchPersonOneLovesPersonTwo(), getHowMuchPersonTwoLovesPersonOne(), getOverallResult(),
						getPersonOneCasualName(), getPersonTwoCasualName());
			} else {
				this.comment = EMPTY_STRING;
			}
		}

		@Override
		public String printResults(final Context context) {
			// The comment is appended on each call after the cached base text; an empty comment
			// leaves the base text alone.
			String result = super.printResults(context);
			if (comment != null && comment.length() != 0) {
				result = concat(result, "\n\n", comment);
			}
			return result;
		}
		
		public String getComment() {
			return comment;
		}
	}
	
	/**
	 * Picks a random comment whose score ranges match a calculated result.
	 */
	static class CommentProvider {
		
		private static final int PERCENTAGE_MINIMUM = 0;
		private static final int PERCENTAGE_MAXIMUM = 100;

		/**
		 * An inclusive score range used to select comments.
		 */
		static class PercentageRange {
			
			private final int minimum;
			private final int maximum;
			
			/**
			 * The bounds are clamped to 0..100 and then put in order, so (50, 20) becomes 20..50
			 * and (-10, 120) becomes 0..100.
			 */
			public PercentageRange(final int minimum, final int maximum) {
				super();
				int actualMinimum = Math.max(PERCENTAGE_MINIMUM, minimum);
				int actualmaximum = Math.min(PERCENTAGE_MAXIMUM, maximum);
				if (actualMinimum > actualmaximum) {
					int temp = actualMinimum;
					actualMinimum = actualmaximum;
					actualmaximum = temp;
				}
				this.minimum = actualMinimum;
				this.maximum = actualmaximum;
			}
			
			private int getMinimum() {
				return minimum;
			}

			private int getMaximum() {
				return maximum;
			}

			// A null range matches any number.
			public static boolean isNumberWithinRange(final int number, final PercentageRange percentageRange) {
				return percentageRange == null || (number >= percentageRange.getMinimum() && number <= percentageRange.getMaximum());
			}
		}
		
		private static final PercentageRange RANGE_0_0 = new PercentageRange(0, 0);
		private static final PercentageRange RANGE_0_9 = new PercentageRange(0, 9);
		
		private static final PercentageRange RANGE_10_39 = new PercentageRange(10, 39);
		private static final PercentageRange RANGE_20_29 = new PercentageRange(20, 29);
		private static final PercentageRange RANGE_30_39 = new PercentageRange(30, 39);
		
		private static final PercentageRange RANGE_40_49 = new PercentageRange(40, 49);
		private static final PercentageRange RANGE_50_59 = new PercentageRange(50, 59);
		
		private static final PercentageRange RANGE_60_69 = new PercentageRange(60, 69);
		private static final PercentageRange RANGE_70_79 = new PercentageRange(70, 79);
		
		private static final PercentageRange RANGE_80_89 = new PercentageRange(80, 89);
		private static final PercentageRange RANGE_90_100 = new PercentageRange(90, 100);
		
		private static final PercentageRange RANGE_0_19 = new PercentageRange(0, 19);
		private static final PercentageRange RANGE_20_39 = new PercentageRange(20, 39);
		private static final PercentageRange RANGE_40_59 = new PercentageRange(40, 59);
		private static final PercentageRange RANGE_60_79 = new PercentageRange(60, 79);
		private static final PercentageRange RANGE_70_100 = new PercentageRange(70, 100);
		private static final PercentageRange RANGE_80_99 = new PercentageRange(80, 99);
		
		private static final PercentageRange RANGE_100_100 = new PercentageRange(100, 100);
		
		private static final PercentageRange RANGE_0_29 = new PercentageRange(0, 29);
		private static final PercentageRange RANGE_0_39 = new PercentageRange(0, 39);
		private static final PercentageRange RANGE_30_59 = new PercentageRange(30, 59);
		private static final PercentageRange RANGE_60_89 = new PercentageRange(60, 89);
		
		/**
		 * A null range matches any value, so these mark dimensions a comment does not constrain.
		 */
		private static final PercentageRange ANY_P1_TO_P2 = null;
		private static final PercentageRange ANY_P2_TO_P1 = null;
		private static final PercentageRange ANY_OVERALL = null;
		private static final PercentageRange ANY_DIFFERENCE = null;

		/**
		 * A comment text and the score ranges it applies to.
		 */
		static class Comment {

			/**
			 * This is all the known comments.
			 */
			private static final Comment[] allComments = new Comment[] {
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_100_100, ANY_DIFFERENCE, "Best friends forever! It's a good thing! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_100_100, ANY_DIFFERENCE, "WARNING, WARNING, WE ARE EXPERIENCING A LOVE OVERLOAD! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_100_100, ANY_DIFFERENCE, "WOW, I LOVE IT WHEN THIS HAPPENS! AMAZING MATCH! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_100_100, ANY_DIFFERENCE, "WOW, PERFECT MATCH! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_100_100, ANY_DIFFERENCE, "WOW, I'M SPEECHLESS! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "\"Love is in the air, Everywhere I look around. Love is in the air, Every sight and every sound!\" :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "\"Love is in the air, In the whisper of the trees. Love is in the air, In the thunder of the sea.\" :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "This is love :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "Ahhhh love, it's a beautiful thing! :D"),
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "Trueee loooove, uhhhh! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "It's all love, Love! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "%1$2s, %2$2s, This love is on Fiiire! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_80_99, ANY_DIFFERENCE, "%5$2s%%!, Wow, I'm so proud! :D"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_60_79, ANY_DIFFERENCE, "The love is good, the love is good :-)"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_60_79, ANY_DIFFERENCE, "Not bad at all. It may not be the strongest love out there, but it is strong enough :)"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_60_79, ANY_DIFFERENCE, "The love is there, you really care!"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_60_79, ANY_DIFFERENCE, "The love cannot be denied!"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_60_79, ANY_DIFFERENCE, "It may not seem like much love, but it is, believe!"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_60_79, ANY_DIFFERENCE, "It's all good, the love is there!"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_60_79, ANY_DIFFERENCE, "All you need is love, and you two have it!"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_40_59, ANY_DIFFERENCE, "Hmmm, well, the score could have been worse ;-)"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_40_59, ANY_DIFFERENCE, "At least you don't hate each other, hehe :-)"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_40_59, ANY_DIFFERENCE, "Arg, not not so bad :-)"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_40_59, ANY_DIFFERENCE, "You can still be friends ;-)"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_40_59, ANY_DIFFERENCE, "I've seen worse results, don't feel too sad about it."),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_10_39, ANY_DIFFERENCE, "You know what they say hey, %5$2s%% is better than 0%% :-), hey?"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_10_39, ANY_DIFFERENCE, "Hmmm, I guess the score could have been a little bit worse :-)"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_10_39, ANY_DIFFERENCE, "Now I know it seems horrible, but it's just bad, okay? :-)"),

					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_10_39, ANY_DIFFERENCE, "Moving on, let's try another couple now. :-)"),

					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_0_9, ANY_DIFFERENCE, "%1$2s, %2$2s... Do you two even know each other?"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_0_9, ANY_DIFFERENCE, "I'm sure there's other people that love you two hehe :-)"),

					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_0_0, ANY_DIFFERENCE, "Where is the love? Where is the love, the love, the love?"),
					
					new Comment(ANY_P1_TO_P2, ANY_P2_TO_P1, RANGE_0_0, ANY_DIFFERENCE, "\"Ain't no looove, in the heart of the city\", it's a song :-)"),
					
					// Comments for one-sided results, by any overall score.
					new Comment(RANGE_70_100, RANGE_0_39, ANY_OVERALL, ANY_DIFFERENCE, "Sorry about that, %1$2s :-("),

					new Comment(RANGE_70_100, RANGE_0_39, ANY_OVERALL, ANY_DIFFERENCE, "%2$2s, where is the love?! :-("),
					
					new Comment(RANGE_0_39, RANGE_70_100, ANY_OVERALL, ANY_DIFFERENCE, "Sorry about that, %2$2s :-("),

					new Comment(RANGE_0_39, RANGE_70_100, ANY_OVERALL, ANY_DIFFERENCE, "%1$2s, where is the love?! :-("),

					new Comment(RANGE_70_100, RANGE_0_39, ANY_OVERALL, ANY_DIFFERENCE, "Daaaamn, %2$2s, why do you have to be like that? :-("),

					new Comment(RANGE_0_39, RANGE_70_100, ANY_OVERALL, ANY_DIFFERENCE, "Daaaamn, %1$2s, why do you have to be like that? :-("),

					new Comment(RANGE_0_39, RANGE_70_100, ANY_OVERALL, ANY_DIFFERENCE, "%3$2s%%, really? Really, %1$2s? :-("),

					new Comment(RANGE_70_100, RANGE_0_39, ANY_OVERALL, ANY_DIFFERENCE, "%4$2s%%, really? Really, %2$2s? :-(")
			};
	
			
			/**
			 * Each range is one of the four dimensions getComment checks: person one's score,
			 * person two's score, overall score and the absolute difference.
			 */
			private final PercentageRange p1ToP2Range;
			private final PercentageRange p2ToP1Range;
			private final PercentageRange overallRange;
			private final PercentageRange differenceRange;
			private final String comment;
			
			public Comment(final PercentageRange p1ToP2Range, final PercentageRange p2ToP1Range, final PercentageRange overallRange,
					final PercentageRange differenceRange, final String comment) {
				this.p1ToP2Range = p1ToP2Range;
				this.p2ToP1Range = p2ToP1Range;
				this.overallRange = overallRange;
				this.differenceRange = differenceRange;
				this.comment = comment;
			}

			/**
			 * In the comment text, %1$ is person1, %2$ is person2, %3$ and %4$ are the two scores,
			 * %5$ is overall and %6$ is difference, while %% prints a percent sign. Example:
			 * scores 80 and 20 give overall 0, which matches two 0-only, two 0–9 and four
			 * one-sided entries, so one of eight is picked.
			 */
			public static String getComment(final int p1ToP2, final int p2ToP1, final int overall, final String person1, final String person2) {
				int difference;
				if (p1ToP2 >= p2ToP1) {
					difference = p1ToP2 - p2ToP1;
				} else {
					difference = p2ToP1 - p1ToP2;
				}
				List<Comment> validComments = getValidComments(p1ToP2, p2ToP1, overall, difference);
				// The overall-only bands cover every value from 0 to 100, so this text remains
				// only for an overall score outside that span.
				String comment = "No Comment.";
				
				if (validComments != null && !validComments.isEmpty()) {
					// The seed is the current time in milliseconds, so calls within the same
					// millisecond with the same candidate list pick the same comment.
					Random rand = new Random(Calendar.getInstance().getTimeInMillis()); 
					Comment selectedComment = validComments.get(rand.nextInt(validComments.size()));
					comment = null;
					int tries = 0;
					// Formats the same selected text up to 10 times; if every attempt throws, the
					// fixed fallback text is used.
					while (comment == null && tries < 10) {
						++tries;
						try {
							comment = String.format(selectedComment.getCommentUnformattedText(), person1, person2, p1ToP2, p2ToP1, overall, difference);
						} catch (Exception e) {
							// Ignore.
						}
					}
					if (comment == null) {
						comment = "Comment reserved. :-)";
					}
				}
				
				return comment;
			}

			/**
			 * Keeps entries whose four ranges all contain the given values, in table order, which
			 * fixes the index the random pick lands on.
			 */
			private static List<Comment> getValidComments(final int p1ToP2, final int p2ToP1, final int overall, final int difference) {
				List<Comment> result = new ArrayList<Comment>(allComments.length / 2);
				
				for (Comment comment : allComments) {
					if (PercentageRange.isNumberWithinRange(p1ToP2, comment.getP1ToP2Range())
							&& PercentageRange.isNumberWithinRange(p2ToP1, comment.getP2ToP1Range())
							&& PercentageRange.isNumberWithinRange(overall, comment.getOverallRange())
							&& PercentageRange.isNumberWithinRange(difference, comment.getDifferenceRange())) {
						result.add(comment);
					}
				}
				
				return result;
			}
			
			public PercentageRange getP1ToP2Range() {
				return p1ToP2Range;
			}
			
			
			public PercentageRange getP2ToP1Range() {
				return p2ToP1Range;
			}
			
			public PercentageRange getOverallRange() {
				return overallRange;
			}
			
			public PercentageRange getDifferenceRange() {
				return differenceRange;
			}
			
			public String getCommentUnformattedText() {
				return comment;
			}
		}
	}

}
