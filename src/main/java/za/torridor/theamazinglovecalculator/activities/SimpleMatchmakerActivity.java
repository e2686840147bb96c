/*
 * Lets the user build two groups of names, one visible at a time, edit them with undo, and then
 * run a background search that pairs names across the groups and opens a result list. The
 * showGroup1 flag decides which of group1 and group2 each edit touches, and every edit ends in
 * setCurrentGroupAndUpdateDisplay, which swaps the new list in and rebuilds the adapter and button
 * states. Before each change, a copy of the visible group is pushed onto previousGroupStates, and
 * switching groups empties that stack. Match hands copies of both groups to SearcherThread, which
 * posts searchDone back to the main looper; Cancel clears the flag in the IntentChange shared with
 * that thread.
 */
package za.torridor.theamazinglovecalculator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.calculations.Calculator;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;
import za.torridor.theamazinglovecalculator.generics.IntentChange;
import za.torridor.theamazinglovecalculator.generics.ProgressHandler;

public class SimpleMatchmakerActivity extends AbstractLoveCalculatorActivity {
	TextView textViewGroupNameLabel;
	ListView listViewGroupNames;
	AutoCompleteTextView edtAddNameToGroup;
	Button buttonInsertTypedName;
	Button buttonClear;
	Button buttonUndo;
	Button buttonInsertOneFamousPerson;
	Button buttonInsertPreviousEntry;
	Button buttonInsertFamousPeople;
	Button buttonInsertPreviousEntries;
	Button buttonNextGroup;
	Button buttonMatch;
	RadioGroup radioGroupMatchType;
	TextView textViewGroup1Count;
	TextView textViewGroup2Count;
	ProgressBar progressBar;
	LinearLayout progressLayout;
	ProgressHandler progressHandler;
	LinearLayout searchOptionsLayout;
	
	ArrayAdapter<CharSequence> groupListAdapter;
	ArrayAdapter<CharSequence> mainPersonListAdapter;
	
	/**
	 * Views switched on and off together by enableOrDisableEverything; the name list and the
	 * match-type radio group are not in it, so this code leaves them usable while a search runs.
	 */
	List<View> allViews = new ArrayList<View>();
	
	/**
	 * Volatile because it is written on the UI thread (search start, Cancel) while the worker
	 * thread holds it; the same instance serves every search.
	 */
	volatile IntentChange intentChange = new IntentChange(true);
	/**
	 * Undo stack of snapshots of the visible group, newest last; it only ever holds states of the
	 * group currently shown.
	 */
	List<List<CharSequence>> previousGroupStates = new ArrayList<List<CharSequence>>();

	/**
	 * True while group 1 is shown; every handler reads it to pick which group it edits.
	 */
	boolean showGroup1 = true;
	/**
	 * Most edits replace this field with a new list rather than changing it in place, so read the
	 * field each time instead of keeping a reference.
	 */
	List<CharSequence> group1 = new ArrayList<CharSequence>();
	List<CharSequence> group2 = new ArrayList<CharSequence>();

	// the GUI objects need to be acknowledged 
	// depending on how many entries have been entered
	private void acknowledgeEntries() {
		// Match needs at least one name in each group and three in total: 1 and 1 keeps it
		// disabled, 1 and 2 enables it.
		enableOrDisableButton(buttonMatch, (group1.size() >= 1 && group2.size() >= 1) && (group1.size() + group2.size() >= 3));
		textViewGroup1Count.setText(Integer.toString(group1.size()));
		textViewGroup2Count.setText(Integer.toString(group2.size()));
		enableOrDisableButton(buttonUndo, previousGroupStates.size() > 0);
		// Clear follows the adapter count, so it reflects only the visible group.
		enableOrDisableButton(buttonClear, groupListAdapter.getCount() > 0);
	}

	private void acknowledgeTextInputChanges() {
		enableOrDisableButton(buttonInsertTypedName, edtAddNameToGroup.getText().length() > 0);
	}

	private void callNextGroupScreen() {
		// Besides disabling views, disableGUI(false) also puts the search listener back on Match.
		disableGUI(false);
		showGroup1 = !showGroup1;
		acknowledgeGroupChange();
		enableGUI();
	}

	private void acknowledgeGroupChange() {
		// Undo writes to whichever group is visible, so snapshots of the other group must be
		// dropped here or an undo would copy one group's names into the other.
		previousGroupStates.clear();
		List<CharSequence> currentGroup;
		if (showGroup1) {
			currentGroup = group1;
		} else {
			currentGroup = group2;
		}
		setCurrentGroupAndUpdateDisplay(currentGroup);
		if (showGroup1) {
			textViewGroupNameLabel.setText(R.string.string_first_group);
			buttonNextGroup.setText(R.string.string_next_group);
			buttonInsertOneFamousPerson.setText(R.string.string_add_random_famous_male);
			buttonInsertFamousPeople.setText(R.string.string_add_all_famous_males);
		} else {
			textViewGroupNameLabel.setText(R.string.string_second_group);
			buttonNextGroup.setText(R.string.string_previous_group);
			buttonInsertOneFamousPerson.setText(R.string.string_add_random_famous_female);
			buttonInsertFamousPeople.setText(R.string.string_add_all_famous_females);
		}
		// Suggestions depend on showGroup1 (male and custom-one sets for group 1, female and
		// custom-two sets for group 2), so they are rebuilt on every switch.
		acknowledgeInitialPreferences();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matchmaker);

		textViewGroupNameLabel = (TextView)findViewById(R.id.textViewGroupNameLabel);
		listViewGroupNames = (ListView)findViewById(R.id.listViewGroupNames);
		edtAddNameToGroup = (AutoCompleteTextView)findViewById(R.id.edtAddNameToGroup);
		buttonInsertTypedName = (Button)findViewById(R.id.buttonInsertTypedName);
		buttonClear = (Button)findViewById(R.id.buttonClear);
		buttonUndo = (Button)findViewById(R.id.buttonUndo);
		buttonInsertOneFamousPerson = (Button)findViewById(R.id.buttonInsertOneFamousPerson);
		buttonInsertPreviousEntry= (Button)findViewById(R.id.buttonInsertPreviousEntry);
		buttonInsertFamousPeople= (Button)findViewById(R.id.buttonInsertFamousPeople);
		buttonInsertPreviousEntries = (Button)findViewById(R.id.buttonInsertPreviousEntries);
		buttonNextGroup = (Button)findViewById(R.id.buttonNextGroup);
		buttonMatch = (Button)findViewById(R.id.buttonMatch);
		radioGroupMatchType = (RadioGroup)findViewById(R.id.radioGroupMatchType);
		textViewGroup1Count = (TextView)findViewById(R.id.textViewGroup1Count);
		textViewGroup2Count = (TextView)findViewById(R.id.textViewGroup2Count);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressLayout = (LinearLayout)findViewById(R.id.progressLayout);
		// progressBar and progressLayout are shared with the handler, and searchForResults and
		// searchDone toggle progressLayout around each search.
		progressHandler = new ProgressHandler(this, progressBar, progressLayout, 1);
		searchOptionsLayout = (LinearLayout)findViewById(R.id.layoutSearchOptions);

		allViews.add(edtAddNameToGroup);
		allViews.add(buttonInsertTypedName);
		allViews.add(buttonClear);
		allViews.add(buttonUndo);
		allViews.add(buttonInsertOneFamousPerson);
		allViews.add(buttonInsertPreviousEntry);
		allViews.add(buttonInsertFamousPeople);
		allViews.add(buttonInsertPreviousEntries);
		allViews.add(buttonNextGroup);
		allViews.add(buttonMatch);
		
		// Everything stays disabled until the saved groups are loaded and displayed; enableGUI at
		// the end of onCreate turns it back on.
		disableGUI(false);

		// Only onTextChanged matters: it keeps the add button in step with whether the field holds
		// text.
		TextWatcher textChangedListener = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				acknowledgeTextInputChanges();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void afterTextChanged(Editable s) {}
		};
		edtAddNameToGroup.addTextChangedListener(textChangedListener);

		buttonInsertTypedName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CharSequence newName = edtAddNameToGroup.getText().toString();
				if (newName != null && newName.length() > 0) {
					List<CharSequence> list;
					if (showGroup1) {
						list = group1;
					} else {
						list = group2;
					}
					// The TreeSet drops duplicates and sorts, so after an add the group is rebuilt
					// in sorted order rather than with the new name appended.
					Set<CharSequence> set = new TreeSet<CharSequence>(list);
					if (!isNameInGroupAlready(newName, set)) {
						boolean changeMade = set.add(newName);
						if (changeMade) {
							// The snapshot is taken before the group is replaced, so undo returns
							// the list as it was before this add.
							storeCurrentState();
							List<CharSequence> currentGroup = new ArrayList<CharSequence>(set);
							setCurrentGroupAndUpdateDisplay(currentGroup);
						}
					}
					// The field is cleared even when the name was rejected as already present.
					edtAddNameToGroup.setText("");
				}
			}
		});

		buttonClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<CharSequence> group;
				if (showGroup1) {
					group = group1;
				} else {
					group = group2;
				}
				if (group.size() > 0) {
					storeCurrentState();
					// Safe to clear in place because storeCurrentState saved a copy; the group is
					// then replaced by a fresh empty list.
					group.clear();
					setCurrentGroupAndUpdateDisplay(new ArrayList<CharSequence>());
				}
			}
		});

		buttonUndo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				restorePreviousState();
			}
		});

		buttonInsertOneFamousPerson.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<CharSequence> currentGroup;
				if (showGroup1) {
					currentGroup = group1;
				} else {
					currentGroup = group2;
				}
				Set<CharSequence> set = new TreeSet<CharSequence>(currentGroup);
				// The argument is false for group 1 and true for group 2, matching the male and
				// female button labels set in acknowledgeGroupChange.
				CharSequence randomName = getRandomFamousName(!showGroup1);
				if (!isNameInGroupAlready(randomName, set)) {
					boolean changeMade = set.add(randomName);
					if (changeMade) {
						storeCurrentState();
						List<CharSequence> currentGroup2 = new ArrayList<CharSequence>(set);
						setCurrentGroupAndUpdateDisplay(currentGroup2);
					}
				}
			}
		});

		buttonInsertPreviousEntry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<CharSequence> currentGroup;
				if (showGroup1) {
					currentGroup = group1;
				} else {
					currentGroup = group2;
				}
				Set<CharSequence> set = new TreeSet<CharSequence>(currentGroup);
				// Same flag convention as the famous-person button, but the name is drawn from
				// previously entered names.
				CharSequence randomName = getRandomPreviousName(!showGroup1);
				if (!isNameInGroupAlready(randomName, set)) {
					boolean changeMade = set.add(randomName);
					if (changeMade) {
						storeCurrentState();
						List<CharSequence> currentGroup2 = new ArrayList<CharSequence>(set);
						setCurrentGroupAndUpdateDisplay(currentGroup2);
					}
				}
			}
		});

		buttonInsertFamousPeople.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<CharSequence> currentGroup;
				if (showGroup1) {
					currentGroup = group1;
				} else {
					currentGroup = group2;
				}
				Set<CharSequence> set = new TreeSet<CharSequence>(currentGroup);
				Set<CharSequence> famousSet;
				if (showGroup1) {
					famousSet = getFamousMaleSet();
				} else {
					famousSet = getFamousFemaleSet();
				}
				boolean changeMade = false;
				// The loop adds to a copy, so storing state after it still captures the group as
				// it was before any of these names were added.
				for(CharSequence celeb : famousSet) {
					if (!isNameInGroupAlready(celeb, set)) {
						set.add(celeb);
						changeMade = true;
					}
				}
				if (changeMade) {
					storeCurrentState();
					List<CharSequence> currentGroup2 = new ArrayList<CharSequence>(set);
					setCurrentGroupAndUpdateDisplay(currentGroup2);
				}
			}
		});
		
		buttonInsertPreviousEntries.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<CharSequence> currentGroup;
				if (showGroup1) {
					currentGroup = group1;
				} else {
					currentGroup = group2;
				}
				Set<CharSequence> set = new TreeSet<CharSequence>(currentGroup);
				Set<CharSequence> previousSet;
				if (showGroup1) {
					// Group 1 draws on the custom person-one set, group 2 on the custom person-two
					// set.
					previousSet = getCustomPersonOneSet();
				} else {
					previousSet = getCustomPersonTwoSet();
				}
				boolean changeMade = false;
				for(CharSequence person : previousSet) {
					if (!isNameInGroupAlready(person, set)) {
						set.add(person);
						changeMade = true;
					}
				}
				if (changeMade) {
					storeCurrentState();
					List<CharSequence> currentGroup2 = new ArrayList<CharSequence>(set);
					setCurrentGroupAndUpdateDisplay(currentGroup2);
				}
			}
		});

		
		buttonNextGroup.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				callNextGroupScreen();
			}
		});

		// enableGUI and disableGUI replace this listener, so this first assignment is not the one
		// that stays.
		buttonMatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchForResults();
			}
		});

		showAds(this);

		// Loaded before acknowledgeGroupChange so the first display, count labels and button
		// states reflect the saved names.
		group1 = getGroupOneList();
		group2 = getGroupTwoList();

		// Also empties the undo stack and builds the suggestion adapter for group 1.
		acknowledgeGroupChange();

		// A long press on a name opens the menu built in onCreateContextMenu.
		registerForContextMenu(listViewGroupNames);

		enableGUI();
		acknowledgeTextInputChanges();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Groups are saved only here, so edits made during a session are persisted when the
		// activity is destroyed.
		saveGroupOne(group1);
		saveGroupTwo(group2);
	}
	
	private void storeCurrentState() {
		List<CharSequence> currentGroup;
		if (showGroup1) {
			currentGroup = group1;
		} else {
			currentGroup = group2;
		}
		// A copy is stored so that clearing or replacing the group later does not alter the
		// snapshot.
		previousGroupStates.add(new ArrayList<CharSequence>(currentGroup));
	}
	
	private void restorePreviousState() {
		if (previousGroupStates.size() > 0) {
			// The last snapshot is popped and becomes the visible group; the current state is not
			// pushed anywhere, so there is no redo.
			List<CharSequence> nexGroup = previousGroupStates.remove(previousGroupStates.size() - 1);
			setCurrentGroupAndUpdateDisplay(nexGroup);
		}
	}
	
	private void removeFromVisibleGroup(CharSequence name) {
		// The state is stored even if the name turns out not to be in the list, so an undo may
		// restore an identical list.
		storeCurrentState();
		List<CharSequence> list;
		if (showGroup1) {
			// Works on a copy so the list backing the current adapter is untouched; remove drops
			// only the first equal entry.
			list = new ArrayList<CharSequence>(group1);
		} else {
			list = new ArrayList<CharSequence>(group2);
		}
		list.remove(name);
		setCurrentGroupAndUpdateDisplay(list);
	}
	
	/**
	 * Single point where a group changes: it reassigns group1 or group2, builds a new adapter
	 * backed directly by names, and refreshes counts, button states and the add button.
	 */
	private void setCurrentGroupAndUpdateDisplay(List<CharSequence> names) {
		if (showGroup1) {
			group1 = names;
		} else {
			group2 = names;
		}
		groupListAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_group_names_list_white, names) {
			// Gray and white rows are two view types, so a recycled row keeps its colour's place.
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				// Rows alternate: position 0 is type 0 (gray), 1 is type 1 (white), 2 is gray
				// again.
				return position % 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				// groupListAdapter already refers to this adapter, because the field is assigned
				// before setAdapter lets the list ask for rows.
				CharSequence holder = groupListAdapter.getItem(position);
				boolean isEvenNumbered = (position % 2 == 0);
				if (row == null) {
					LayoutInflater inflater=((Activity) getContext()).getLayoutInflater();
					// The layout is chosen only when inflating; a recycled row keeps its colour
					// because it is reused only for the same view type.
					row = inflater.inflate(isEvenNumbered ? R.layout.simple_group_names_list_gray : R.layout.simple_group_names_list_white, parent, false);
				}
				TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
				txtTitle.setText(holder);
				return row;
			}
		};
		listViewGroupNames.setAdapter(groupListAdapter);
		acknowledgeEntries();
		acknowledgeTextInputChanges();
	}
	
	private void removeNamesStartingWithPrefixFromVisibleGroup(CharSequence namePrefix) {
		List<CharSequence> survivors = new ArrayList<CharSequence>();
		List<CharSequence> currentGroup;
		if (showGroup1) {
			currentGroup = new ArrayList<CharSequence>(group1);
		} else {
			currentGroup = new ArrayList<CharSequence>(group2);
		}
		for (CharSequence name : currentGroup) {
			// Null entries are dropped as well. The prefix passed in is the upper-cased first
			// letter of the chosen name, so each name is upper-cased to compare.
			if (name != null && !name.toString().toUpperCase().startsWith(namePrefix.toString())) {
				survivors.add(name);
			}
		}
		// State is stored and the list redrawn only if something was removed: for prefix "A",
		// ["Anna", "adam", "Bob"] leaves ["Bob"], while ["Bob"] alone changes nothing.
		if (survivors.size() < currentGroup.size()){
			storeCurrentState();
			setCurrentGroupAndUpdateDisplay(survivors);
		}
	}

	@Override
	  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    if (v.getId() == R.id.listViewGroupNames) {
	      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	      CharSequence selectedName = groupListAdapter.getItem(info.position);
	      // The first letter is upper-cased so it matches the upper-cased comparison in
	      // removeNamesStartingWithPrefixFromVisibleGroup.
	      String firstLetter = selectedName.toString().substring(0, 1).toUpperCase();
	      String[] menuItems = {getString(R.string.string_remove_name), getString(R.string.string_remove_name_starting_with_concat) + " \"" + firstLetter + "\""};
	      for (int i = 0; i<menuItems.length; i++) {
	        // Item ids are 0 and 1, the array indexes, which onContextItemSelected uses to choose
	        // between single removal and prefix removal.
	        menu.add(0, i, i, menuItems[i]);
	      }
    	return;
	    }
	  }

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	  AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
      // The name is looked up again from the adapter by the long-pressed position, not carried
      // over from menu creation.
      CharSequence selectedName = groupListAdapter.getItem(info.position);
	  int menuItemIndex = item.getItemId();
      if (menuItemIndex == 0) {
    	  removeFromVisibleGroup(selectedName);
      } else if (menuItemIndex == 1) {
	      // The prefix is computed the same way as in the menu title, so the removal matches what
	      // the title displayed.
	      String firstLetter = selectedName.toString().substring(0, 1).toUpperCase();
		  removeNamesStartingWithPrefixFromVisibleGroup(firstLetter);
      }
      // Returns true for any item, so no menu selection is passed on to the superclass.
      return true;
	}


	private void enableGUI() {
		// The search listener is reinstalled because disableGUI(true) swaps in the Cancel
		// listener.
		buttonMatch.setText(R.string.string_match);
		buttonMatch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchForResults();
			}
		});
		enableOrDisableEverything(true);
		// Running after everything is enabled, this turns Match, Undo and Clear back off when
		// their conditions fail.
		acknowledgeEntries();
	}

	private void disableGUI(boolean showCancel) {
		enableOrDisableEverything(false);
		// With showCancel, Match alone stays enabled and becomes Cancel for the running search.
		if (showCancel) {
			buttonMatch.setText(R.string.string_cancel);
			buttonMatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Only the shared flag is cleared here; the screen is restored when searchDone
					// runs.
					intentChange.setRequestStillNeeded(false);
				}
			});
			buttonMatch.setEnabled(true);
		} else {
			buttonMatch.setText(R.string.string_match);
			buttonMatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					searchForResults();
				}
			});
		}
	}

	private void enableOrDisableEverything(boolean enabledState) {
		for (View view : allViews) {
			view.setEnabled(enabledState);
		}
	}

	@Override
  	public boolean onCreateOptionsMenu(Menu menu) {
  		MenuInflater inflater = getMenuInflater();
  		inflater.inflate(R.menu.options_menu_no_match_maker, menu);
  		return true;
  	}

	private void acknowledgeInitialPreferences() {
		// This key selects the suggestions branch of acknowledgePreferenceChange, which reads both
		// suggestion preferences anyway.
		acknowledgePreferenceChange(PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS);
	}
	
	@Override
	protected void acknowledgePreferenceChange(String key) {
		if (PREFERENCE_ID_FILTER_ADS.equals(key) || PREFERENCE_ID_FILTER_ADS_ACCESSLOCATION.equals(key) || PREFERENCE_ID_FILTER_ADS_DOB.equals(key) || PREFERENCE_ID_FILTER_ADS_GENDER.equals(key)) {
			showNewAds(this);
		} else if (PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS.equals(key) || PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES.equals(key)) {
			// Both previous-entry buttons are shown or hidden together from this one preference.
			boolean providePreviousEntries = preferences_Provide_Previously_Entered_Names();
			buttonInsertPreviousEntry.setVisibility(providePreviousEntries ? View.VISIBLE : View.GONE);
			buttonInsertPreviousEntries.setVisibility(!providePreviousEntries ? View.GONE : View.VISIBLE);
			boolean provideFamousPeopleAsSuggestions = preferences_Include_Famous_People_In_Suggestions();
			// The TreeSet merges the custom and famous suggestions into one sorted list without
			// duplicates.
			Set<CharSequence> mainPersonOneSuggestions = new TreeSet<CharSequence>(); 
			if (providePreviousEntries) {
				mainPersonOneSuggestions.addAll((showGroup1 ? getCustomPersonOneSet() : getCustomPersonTwoSet()));
			}
			if (provideFamousPeopleAsSuggestions) {
				mainPersonOneSuggestions.addAll(showGroup1 ? getFamousMaleSet() : getFamousFemaleSet());
			}
			mainPersonListAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_small_layout_white, new ArrayList<CharSequence>(mainPersonOneSuggestions)) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View row = convertView;
					CharSequence holder = mainPersonListAdapter.getItem(position);
					if (row == null) {
						LayoutInflater inflater=((Activity) getContext()).getLayoutInflater();
						row = inflater.inflate(R.layout.simple_small_layout_white, parent, false);
					}
					TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
					txtTitle.setText(holder);
					txtTitle.setTag(holder);
					return row;
				}
			};
			edtAddNameToGroup.setAdapter(mainPersonListAdapter);
		}
	}
	
	private void searchForResults() {
		disableGUI(true);

		// Reset to true because an earlier Cancel may have left it false on this shared instance.
		intentChange.setRequestStillNeeded(true);

		searchOptionsLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		boolean findBest = radioGroupMatchType.getCheckedRadioButtonId() == R.id.radioGroupMatchTypeFindBest;
		// The thread gets its own sorted, de-duplicated copies of both groups, not the lists the
		// activity keeps replacing.
		new SearcherThread(this, new TreeSet<CharSequence>(group1),new TreeSet<CharSequence>(group2), findBest, progressHandler, intentChange).start();
	}
	
	/**
	 * Runs on the main thread through the Runnable posted by SearcherThread; when results is null
	 * no result screen opens, but the progress view is hidden and the GUI restored.
	 */
	final void searchDone(List<Calculator.PercentageResults> results, boolean findBest) {
		if (results != null) {
			CharSequence resultLabel = (findBest ? getString(R.string.string_result_label_top) : getString(R.string.string_result_label_worst)) + " " + getString(R.string.string_result_label_group_matchmaking_results);
			List<CharSequence> group1Results = new ArrayList<CharSequence>();
			List<CharSequence> group2Results = new ArrayList<CharSequence>();
			// Result i becomes entry i in both lists, so the two arrays stay aligned pair by pair.
			for (Calculator.PercentageResults result : results) {
				group1Results.add(result.getPersonOne());
				group2Results.add(result.getPersonTwo());
			}
			callResultActivity(resultLabel, group1Results, group2Results);
		}
		
		progressLayout.setVisibility(View.GONE);
		searchOptionsLayout.setVisibility(View.VISIBLE);
		enableGUI();
	}
 
	private void callResultActivity(CharSequence resultLabel, List<CharSequence> group1Results, List<CharSequence> group2Results) {
		if (resultLabel != null && group1Results != null && group2Results != null) {
			// The GUI is disabled while the result activity is launched and re-enabled just after,
			// whether or not an activity was started.
			disableGUI(false);
			Intent intent = new Intent(this, SimpleListResultActivity.class);
			intent.putExtra(INTENT_XID_RESULT_LABEL, resultLabel);
			intent.putExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1, group1Results.toArray(new CharSequence[group1Results.size()]));
			intent.putExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2, group2Results.toArray(new CharSequence[group2Results.size()]));
			startActivity(intent);
		}
		enableGUI();
	}

	// thread to call the results accessor
	static class SearcherThread extends Thread {
		/**
		 * The activity is reached only through this field, since the nested class is static.
		 */
		final SimpleMatchmakerActivity owner;
		final Set<CharSequence> group1;
		final Set<CharSequence> group2;
		final boolean findBest;
		final ProgressHandler progressHandler;
		final IntentChange intentChange;
		
		public SearcherThread(SimpleMatchmakerActivity owner, Set<CharSequence> group1, Set<CharSequence> group2, boolean findBest, ProgressHandler progressHandler, IntentChange intentChange) {
			this.owner = owner;
			this.group1 = group1;
			this.group2 = group2;
			this.findBest = findBest;
			this.progressHandler = progressHandler;
			this.intentChange = intentChange;
		}
		
		@Override
		public void run() {
			// The total counts one step per pair plus 12: with 3 and 4 names it is 3 * 4 + 12 =
			// 24.
			progressHandler.reset(1, group1.size() * group2.size() + 12); // +12 for additional progressHandler.tick();'s
			progressHandler.show();
			// store the non-famous names
			List<CharSequence> newCustomGroupOne = new ArrayList<CharSequence>(group1);
			// Names also found in the famous lists are removed, and the rest are passed on as
			// custom person-one names.
			newCustomGroupOne.removeAll(owner.getFamousMaleList());
			progressHandler.tick();
			owner.addToPersonOneCustomList(newCustomGroupOne);
			progressHandler.tick();
			List<CharSequence> newCustomGroupTwo = new ArrayList<CharSequence>(group2);
			// Same filtering for group 2, using the famous female list.
			newCustomGroupTwo.removeAll(owner.getFamousFemaleList());
			progressHandler.tick();
			owner.addToPersonTwoCustomList(newCustomGroupTwo);
			progressHandler.tick();
			final List<Calculator.PercentageResults> results = Calculator.getMatchmakingResults(group1, group2, findBest, false, progressHandler, intentChange);
			
			// searchDone touches views, so it is posted to the main looper instead of being called
			// from this thread.
			Runnable sendToOwner = new Runnable() {
				public void run() {
					owner.searchDone(results, findBest);
		        }
			};
	
			Looper looper = owner.getMainLooper();
			if (looper != null) {
				Handler mainHandler = new Handler(looper);
				if (mainHandler != null) {
					mainHandler.post(sendToOwner);
				}
			}
		}
	}
}
