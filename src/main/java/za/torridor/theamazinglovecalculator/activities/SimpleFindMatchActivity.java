/*
 * A match-finder screen that takes one person's name and searches a candidate pool for their best
 * or worst matches of a chosen gender. The candidate pool can be famous names, previously entered
 * names, or both. Clicking Search locks the inputs and turns the button into a cancel control. It
 * then starts a SearcherThread, which runs Calculator.findMatchForOnePerson off the UI thread and
 * posts the results back to searchDone on the main looper. Non-null results are split into two
 * parallel name arrays and handed to SimpleListResultActivity, and the GUI is re-enabled
 * afterwards. Preference changes either refresh ads or rebuild the name suggestions.
 */
package za.torridor.theamazinglovecalculator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.calculations.Calculator;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;
import za.torridor.theamazinglovecalculator.generics.IntentChange;
import za.torridor.theamazinglovecalculator.generics.ProgressHandler;

public class SimpleFindMatchActivity extends AbstractLoveCalculatorActivity {

    /**
     * Defaults to true and is replaced by the launching intent's extra when one exists. It decides
     * which gender's lists are searched, which list the entered name is stored in, and which
     * labels and menu are shown.
     */
    boolean findFemale = true; 

    Button btnRandomFamousMainPerson;
    Button btnRandomPreviousMainPerson;
    ProgressBar progressBar;
    LinearLayout progressLayout;

    Button btnSearch;
    RadioGroup radioGroupCandidateType;
    RadioGroup radioGroupMatchType;

    AutoCompleteTextView edtMainPerson;
    TextView textViewMainPersonLabel;
    ArrayAdapter<CharSequence> mainPersonListAdapter;
    List<CharSequence> customMainPersonList;

    ProgressHandler progressHandler;

    /**
     * Holds the input views that are enabled and disabled together. btnSearch is deliberately
     * absent, because disableGUI needs it to stay clickable as a cancel button.
     */
    List<View> allViews = new ArrayList<View>();

	/**
	 * The same instance is passed to every SearcherThread and calculation. The cancel button
	 * writes false into its request-still-needed flag while a search is running.
	 */
	volatile IntentChange intentChange = new IntentChange(true);
    /**
     * Seeded from the current time, so random picks differ between launches. It is only used to
     * pick random names for the input field.
     */
    Random random = new Random(Calendar.getInstance().getTimeInMillis());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_match);

        // The launching intent can omit the extra, so the true default covers that case.
        Intent i = getIntent();
        if (i != null) {
            findFemale = i.getBooleanExtra(INTENT_XID_FIND_FEMALE, true);
        }

        textViewMainPersonLabel = (TextView) findViewById(R.id.textViewMainPersonLabel);
        edtMainPerson = (AutoCompleteTextView) findViewById(R.id.edtMainPerson);
        btnRandomFamousMainPerson = (Button) findViewById(R.id.buttonInsertFamousMainPerson);
        btnRandomPreviousMainPerson = (Button) findViewById(R.id.buttonInsertPreviousPersonForMainPerson);
        // Main-person labels default to the find-female wording. Only the find-male case needs
        // different text.
        if (!findFemale) {
            textViewMainPersonLabel.setText(R.string.string_label_person_to_find_male_for);
            btnRandomFamousMainPerson.setText(R.string.string_select_random_famous_female);
        }

        btnSearch = (Button) findViewById(R.id.buttonSearch);
        // Search starts disabled. acknowledgeEntries below enables it once the name field has
        // text.
        btnSearch.setEnabled(false);
        radioGroupMatchType = (RadioGroup) findViewById(R.id.radioGroupMatchType);
        radioGroupCandidateType = (RadioGroup) findViewById(R.id.radioGroupCandidateType);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressHandler = new ProgressHandler(this, progressBar, progressLayout, 1);

        allViews.add(edtMainPerson);
        allViews.add(btnRandomFamousMainPerson);
        allViews.add(btnRandomPreviousMainPerson);
        allViews.add(radioGroupCandidateType);
        allViews.add(radioGroupMatchType);

        // Locks the inputs while listeners and adapters are wired. The enableGUI call at the end
        // of onCreate unlocks them.
        disableGUI(false);

        TextWatcher textChangedListener = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                acknowledgeEntries();
            }

            @Override
    		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    		}

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        edtMainPerson.addTextChangedListener(textChangedListener);

        btnRandomFamousMainPerson.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // In find-female mode the main person is drawn from the famous male list, the
                // opposite of the female candidate list used in searchForResults. An empty or null
                // list leaves the field unchanged.
                List<CharSequence> famousList = findFemale ? getFamousMaleList() : getFamousFemaleList();
                if (famousList != null && famousList.size() > 0) {
                    CharSequence randomPerson = famousList.get(random.nextInt(famousList.size()));
                    edtMainPerson.setText(randomPerson);
                }
            }
        });
        btnRandomPreviousMainPerson.setOnClickListener(new OnClickListener() {
        	@Override
			public void onClick(View v) {
                // Previous-entry suggestions come from the list that searchForResults stores the
                // main person into for the same mode. That list is person one when finding females
                // and person two otherwise.
                List<CharSequence> previousList = findFemale ? getCustomPersonOneList() : getCustomPersonTwoList();
                if (previousList != null && previousList.size() > 0) {
                    CharSequence randomPerson = previousList.get(random.nextInt(previousList.size()));
                    edtMainPerson.setText(randomPerson);
                }
            }
        });

        btnSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                searchForResults();
            }
        });

        // Ads
        showAds(this);

        // Must run after the listeners are attached. It sets the Search button's state for any
        // text the field already holds.
        acknowledgeEntries();
        // Builds the suggestion adapter and sets the previous-entry button's visibility by
        // replaying one of the suggestion preference keys.
        acknowledgeInitialPreferences();
        enableGUI();
	}

    /**
     * Keeps Search enabled only while the name field is non-empty. It is called on every text
     * change. The null checks guard against calls before onCreate has assigned the views, and
     * setEnabled is only called when the state actually changes.
     */
    private void acknowledgeEntries() {
        if (this.btnSearch != null) {
            if (this.edtMainPerson != null) {
                boolean currentlyEnabled = btnSearch.isEnabled();
                boolean newlyEnabled = isNotEmpty(edtMainPerson.getText());
                if (currentlyEnabled != newlyEnabled) {
                    this.btnSearch.setEnabled(newlyEnabled);
                }
            }
        }
    }

    /**
     * Runs on the UI thread. Its order matters: the inputs are locked and the cancel flag is
     * re-armed to true before the thread starts, so a cancel left over from an earlier search
     * cannot affect this one.
     */
    private void searchForResults() {
                        disableGUI(true);
                        intentChange.setRequestStillNeeded(true);

                        CharSequence mainPersonNameString = edtMainPerson.getText().toString();
                        // A TreeSet collapses names present in both the famous and previous lists
                        // into a single candidate. It also hands the search a sorted pool.
                        Set<CharSequence> candidatesSet = new TreeSet<CharSequence>();

                        int candidateType = radioGroupCandidateType.getCheckedRadioButtonId();
                        List<CharSequence> famousList = findFemale ? getFamousFemaleList() : getFamousMaleList();
                        List<CharSequence> previousList = findFemale ? getCustomPersonTwoList() : getCustomPersonOneList();
                        // If no candidate-type radio button is checked, or the id is unexpected,
                        // no branch matches. The set then stays empty and the search still starts.
                        switch (candidateType) {
                            case R.id.radioGroupCandidateTypeFamousPeopleAndPreviousEntries:
                                candidatesSet.addAll(famousList);
                                candidatesSet.addAll(previousList);
                                break;
                            case R.id.radioGroupCandidateTypeFamousPeople:
                                candidatesSet.addAll(famousList);
                                break;
                            case R.id.radioGroupCandidateTypePreviousEntries:
                                candidatesSet.addAll(previousList);
                                break;
                        }
                        boolean findBest = radioGroupMatchType.getCheckedRadioButtonId() == R.id.radioGroupMatchTypeFindBest;
						
                        // The entered name is stored before the search runs, so it is kept even if
                        // the search is cancelled or returns null.
                        if (findFemale) {
                            addToPersonOneCustomList(
                            	Arrays.asList(mainPersonNameString)
                            );
                        } else {
                            addToPersonTwoCustomList(
                            	Arrays.asList(mainPersonNameString)
                            );
                        }
                        progressBar.setVisibility(View.VISIBLE);
                        // Always asks for 20 results. isFamousSearch is true only for the
                        // famous-only option, and it only affects the result label.
                        Thread t = new SearcherThread(
                                this,
                                mainPersonNameString,
                                candidatesSet,
                                findBest,
                                20,
                                progressHandler,
                                intentChange,
                                candidateType == R.id.radioGroupCandidateTypeFamousPeople
                        );
                        t.start();
    }

    /** Runs the match search off the UI thread and posts the results back to the owner. */
    static class SearcherThread extends Thread {
    	final SimpleFindMatchActivity owner;
        final CharSequence mainPerson;
        final Set<CharSequence> candidates;
        final boolean findBest;
        final int numberOfResultsToReturn;
        final ProgressHandler progressHandler;
        final IntentChange intentChange;
        final boolean isFamousSearch;
        /**
         * Captures everything the background search needs at construction time, so run never
         * touches the activity's views until it posts back.
         */
        public SearcherThread(
                final SimpleFindMatchActivity owner,
                CharSequence person, Set<CharSequence> candidates, boolean findBest,
                int numberOfResultsToReturn,
                ProgressHandler progressHandler,
                IntentChange intentChange,
                final boolean isFamousSearch
            ) {
        	this.owner = owner;
        	this.mainPerson = person;
        	this.candidates = candidates;
        	this.findBest = findBest;
        	this.numberOfResultsToReturn = numberOfResultsToReturn;
        	this.progressHandler = progressHandler;
        	this.intentChange = intentChange;
        	this.isFamousSearch = isFamousSearch;
        }
        /**
         * Runs the calculation on this worker thread and then posts searchDone to the owner's main
         * looper. That hop is needed because searchDone touches views and starts an activity,
         * which must happen on the UI thread.
         */
        public void run() {
            final List<Calculator.PercentageResults> results =
                    Calculator.findMatchForOnePerson(
                            mainPerson,
                            candidates,
                            findBest,
                            numberOfResultsToReturn,
                            progressHandler,
                            intentChange
                    );
            Runnable r = new Runnable() {
        		public void run() {
                    owner.searchDone(results, findBest, mainPerson, isFamousSearch);
				}        	
            };
            // If the owner has no main looper, nothing is posted. searchDone then never runs, and
            // the GUI stays in cancel mode.
            Looper l = owner.getMainLooper();
            if (l != null) {
	            Handler h = new Handler(l);
	            if (h != null) {
	            	h.post(r);
	            }
            }
        }
    }
    
    /**
     * Runs on the UI thread via the posted Runnable. Null results take the else branch, which only
     * hides the progress bar and unlocks the GUI without opening the result screen.
     */
    final void searchDone(List<Calculator.PercentageResults> results, boolean findBest, CharSequence mainPersonNameString, boolean isFamousSearch) {
    	if (results != null) {
			// The label joins five parts with single spaces: top or worst wording, the famous
			// wording or the empty-string resource, the gender name, the matches-for wording, and
			// the entered name. For example, a best famous female search for Sam yields the top,
			// famous, female and matches-for strings followed by Sam.
			CharSequence resultLabel = getString(findBest ? R.string.string_result_label_top : R.string.string_result_label_worst) + " " +
					getString(isFamousSearch ? R.string.string_result_label_famous : R.string.string_empty) + " " +
					getString(findFemale ?
							R.string.strings_gender_display_name_female :
							R.string.strings_gender_display_name_male
					) + " " +
					getString(R.string.string_result_label_matches_for) + " " +
					mainPersonNameString;
			// Both lists are filled in the same loop, so index k in each belongs to the same
			// result pair. The result screen receives them as two parallel arrays.
			List<CharSequence> group1Results = new ArrayList<CharSequence>();
			List<CharSequence> group2Results = new ArrayList<CharSequence>();
			for (Calculator.PercentageResults prslt : results) {
				group1Results.add(prslt.getPersonOne());
				group2Results.add(prslt.getPersonTwo());
			}

            callResultActivity(resultLabel, group1Results, group2Results);
    	} else {
    		progressBar.setVisibility(View.GONE);
          enableGUI();
    	}	
    }

    /**
     * Restores the Search text and handler after cancel mode. It re-enables every view in allViews
     * but leaves btnSearch's enabled state as it is.
     */
    private void enableGUI() {
    	btnSearch.setText(R.string.string_search);
    	btnSearch.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                searchForResults();
            }
        });
    	enableOrDisableEverything(true);
	}

	/**
	 * With showCancel, Search becomes a cancel button that stays enabled while all other inputs
	 * are locked. Without it, the button keeps its search text and handler, and its enabled state
	 * is left untouched.
	 */
	private void disableGUI(boolean showCancel) {
		enableOrDisableEverything(false);
    	if (showCancel) {
	    	this.btnSearch.setText(R.string.string_cancel);
	    	this.btnSearch.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	        		intentChange.setRequestStillNeeded(false);
	            }
	        });
	    	this.btnSearch.setEnabled(true);
    	} else {
	    	this.btnSearch.setText(R.string.string_search);
	    	this.btnSearch.setOnClickListener(new OnClickListener() {
	            public void onClick(View v) {
	                searchForResults();
	            }
	        });
    	}
	}

	private void enableOrDisableEverything(boolean enabledState) {
		for (View v : allViews) {
			v.setEnabled(enabledState);
		}
	}

	/**
	 * The result screen opens only when the label and both lists are non-null. Hiding the progress
	 * bar and unlocking the GUI happen in either case, so the screen is usable again when the user
	 * returns.
	 */
	private void callResultActivity(CharSequence resultLabel, List<CharSequence> group1Results, List<CharSequence> group2Results) {
        if (resultLabel != null && group1Results != null && group2Results != null) {
            // Switches the button back from cancel to search before leaving, so a late cancel
            // click cannot act on a finished search.
            disableGUI(false);
            Intent i = new Intent(this, SimpleListResultActivity.class);
            i.putExtra(INTENT_XID_RESULT_LABEL, resultLabel);
            i.putExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1, group1Results.toArray(new CharSequence[group1Results.size()]));
            i.putExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2, group2Results.toArray(new CharSequence[group2Results.size()]));
            startActivity(i);
        }
        progressBar.setVisibility(View.GONE);
        enableGUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each mode inflates a different options menu variant.
        if (findFemale) {
            getMenuInflater().inflate(R.menu.options_menu_no_find_female_match, menu);
        } else {
            getMenuInflater().inflate(R.menu.options_menu_no_find_male_match, menu);
        }
        return true;
	}

    private void acknowledgeInitialPreferences() {
    	this.acknowledgePreferenceChange(PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS);
    }

    @Override
    protected void acknowledgePreferenceChange(String key) {
        // Any of the four ad-filter keys reloads the ads. Only the two suggestion keys rebuild the
        // autocomplete list, and other keys are ignored.
        if (PREFERENCE_ID_FILTER_ADS.equals(key) ||
        		PREFERENCE_ID_FILTER_ADS_ACCESSLOCATION.equals(key) ||
        		PREFERENCE_ID_FILTER_ADS_DOB.equals(key) ||
        		PREFERENCE_ID_FILTER_ADS_GENDER.equals(key)
        ) {
        	showNewAds(this);
        } else if (PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS.equals(key) ||
    		PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES.equals(key)
        ) {
            final boolean providePreviousEntries = preferences_Provide_Previously_Entered_Names();
            // Hides the random-previous-name button when previous names are not offered. Its click
            // handler otherwise picks from that list regardless of the preference.
            btnRandomPreviousMainPerson.setVisibility(providePreviousEntries ? View.VISIBLE : View.GONE);

            final boolean provideFamousPeopleAsSuggestions = preferences_Include_Famous_People_In_Suggestions();
            // The suggestions go into a TreeSet, so a name that is both famous and previously
            // entered appears once, and the suggestions display in sorted order. With both
            // preferences off the set stays empty and the field offers no suggestions.
            final Set<CharSequence> mainPersonOneSuggestions = new TreeSet<CharSequence>();
            if (providePreviousEntries) {
                mainPersonOneSuggestions.addAll(findFemale ? getCustomPersonOneSet() : getCustomPersonTwoSet());
            }
            if (provideFamousPeopleAsSuggestions) {
                mainPersonOneSuggestions.addAll(findFemale ? getFamousMaleSet() : getFamousFemaleSet());
            }
            customMainPersonList = findFemale ? getCustomPersonOneList() : getCustomPersonTwoList();

            // The adapter is rebuilt from a fresh copy of the set each time a suggestion
            // preference changes. It then replaces the field's previous adapter.
            mainPersonListAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_small_layout_white, new ArrayList<CharSequence>(mainPersonOneSuggestions)) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = convertView;
                    final CharSequence holder = mainPersonListAdapter.getItem(position);
                    if (row == null) {
                        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
                        row = inflater.inflate(R.layout.simple_small_layout_white, parent, false);
                    }
                    TextView textView = (TextView) row.findViewById(R.id.txtTitle);
                    textView.setText(holder);
                    textView.setTag(holder);

                    return row;
                }
            };

            edtMainPerson.setAdapter(mainPersonListAdapter);
        }
	}
    
}
