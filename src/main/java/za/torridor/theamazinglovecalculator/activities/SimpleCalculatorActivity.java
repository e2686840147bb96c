/*
 * Lets the user enter two names and starts the result screen with both of them. The screen also
 * offers autocomplete suggestions and buttons that fill a field with a random famous or previously
 * entered name; the first field draws on the male lists and the second on the female lists.
 * onCreate looks up the views, disables the inputs while listeners are attached, applies the
 * suggestion preferences and then re-enables everything. A text watcher keeps the calculate button
 * enabled only while both fields hold text, and acknowledgePreferenceChange rebuilds the
 * suggestion adapters whenever a suggestion preference changes.
 */
package za.torridor.theamazinglovecalculator.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;
import za.torridor.theamazinglovecalculator.generics.IntentChange;

public class SimpleCalculatorActivity  extends AbstractLoveCalculatorActivity { 

	Button btnRandomFamousPersonOne;
	Button btnRandomPreviousPersonOne;
	Button btnRandomFamousPersonTwo;
	Button btnRandomPreviousPersonTwo;
	Button btnCalculate;
	AutoCompleteTextView edtEnterPersonOne;
	AutoCompleteTextView edtEnterPersonTwo;
	ArrayAdapter<CharSequence> personOneListAdapter;
	ArrayAdapter<CharSequence> personTwoListAdapter;

	List<CharSequence> customPersonOneList;
	List<CharSequence> customPersonTwoList;

	/**
	 * Holds the two text fields and the four random-name buttons but not btnCalculate, so enabling
	 * or disabling the GUI never overrides the calculate state that acknowledgeEntries manages.
	 */
	List<View> allViews = new ArrayList<View>();
	String previousSearchTextId = null;

	volatile IntentChange intentChange = new IntentChange(true);

	/**
	 * Seeded with the current time in milliseconds, so the random picks differ between runs.
	 */
	Random random = new Random(Calendar.getInstance().getTimeInMillis());

	/**
	 * Makes btnCalculate's enabled state match whether both fields are non-empty, for example
	 * disabling it when either field is blank. The null guard covers calls made before onCreate
	 * has found the views, and setEnabled is called only when the state actually differs.
	 */
	private void acknowledgeEntries() {

		if (btnCalculate != null && edtEnterPersonOne != null && edtEnterPersonTwo != null) {

			boolean isCalculateEnabled = btnCalculate.isEnabled();
			boolean areBothEntriesFilled = (isNotEmpty(edtEnterPersonOne.getText()) &&
					isNotEmpty(edtEnterPersonTwo.getText()));

			if (isCalculateEnabled != areBothEntriesFilled) {
				btnCalculate.setEnabled(areBothEntriesFilled);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_simple_calculator);

		edtEnterPersonOne = (AutoCompleteTextView) findViewById(R.id.edtEnterPersonOne);
		edtEnterPersonTwo = (AutoCompleteTextView) findViewById(R.id.edtEnterPersonTwo);

		btnRandomFamousPersonOne = (Button) findViewById(R.id.buttonInsertFamousPersonOneMale);
		btnRandomFamousPersonTwo = (Button) findViewById(R.id.buttonInsertFamousPersonTwoFemale);
		btnRandomPreviousPersonOne = (Button) findViewById(R.id.buttonInsertPreviousPersonOneMale);
		btnRandomPreviousPersonTwo = (Button) findViewById(R.id.buttonInsertPreviousPersonOTwoFemale);

		btnCalculate = (Button) findViewById(R.id.buttonCalculate);
		// Starts disabled; acknowledgeEntries enables it as soon as both fields contain text.
		btnCalculate.setEnabled(false);

		allViews.add(edtEnterPersonOne);
		allViews.add(edtEnterPersonTwo);
		allViews.add(btnRandomFamousPersonOne);
		allViews.add(btnRandomFamousPersonTwo);
		allViews.add(btnRandomPreviousPersonOne);
		allViews.add(btnRandomPreviousPersonTwo);

		// Inputs stay disabled while listeners are attached; enableGUI at the end of onCreate
		// turns them back on.
		disableGUI();

		// Only onTextChanged does any work, so every edit in either field re-evaluates the
		// calculate button.
		TextWatcher textChangedListener = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				acknowledgeEntries();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		};

		edtEnterPersonOne.addTextChangedListener(textChangedListener);
		edtEnterPersonTwo.addTextChangedListener(textChangedListener);

		btnRandomFamousPersonOne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				List<CharSequence> famousMales = getFamousMaleList();

				// The size check matters because random.nextInt(0) throws; for a non-empty list,
				// nextInt(size) yields an index from 0 to size-1.
				if (famousMales != null && famousMales.size() > 0) {

					// get male name and set editText
					CharSequence randomGuy = famousMales.get(random.nextInt(famousMales.size()));
					edtEnterPersonOne.setText(randomGuy);
				}
			}
		});

		btnRandomPreviousPersonOne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				List<CharSequence> males = getCustomPersonOneList();

				if (males != null && males.size() > 0) {

					// get previously entered name and set editText
					CharSequence randomGuy = males.get(random.nextInt(males.size()));
					edtEnterPersonOne.setText(randomGuy);
				}
			}
		});

		btnRandomFamousPersonTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				List<CharSequence> famousFemales = getFamousFemaleList();

				if (famousFemales != null && famousFemales.size() > 0) {

					// get female name and set editText
					CharSequence randomGirl = famousFemales.get(random.nextInt(famousFemales.size()));
					edtEnterPersonTwo.setText(randomGirl);
				}
			}
		});

		btnRandomPreviousPersonTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				List<CharSequence> females = getCustomPersonTwoList();

				if (females != null && females.size() > 0) {

					// get previously entered name and set editText
					CharSequence randomGirl = females.get(random.nextInt(females.size()));
					edtEnterPersonTwo.setText(randomGirl);
				}
			}
		});

		// The button can only be pressed while both fields are filled, but callResultActivity
		// checks the names again anyway.
		btnCalculate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				callResultActivity();
			}
		});

		showAds(SimpleCalculatorActivity.this);
		acknowledgeEntries();
		acknowledgeInitialPreferences();

		enableGUI();
	}



	private void enableGUI() {
		enableOrDisableEverything(true);
	}

	private void disableGUI() {
		enableOrDisableEverything(false);
	}

	private void enableOrDisableEverything(boolean enabledState) {

		for (View view : allViews) {
			view.setEnabled(enabledState);
		}

	}

	/**
	 * Reads both fields, turning a null text into an empty string, and continues only when both
	 * names are non-empty. It then saves the names, refreshes the suggestions, passes the names as
	 * extras and starts the result screen. startActivity returns immediately, so enableGUI runs
	 * straight after the launch.
	 */
	private void callResultActivity() {

		Intent intent = new Intent(SimpleCalculatorActivity.this, SimpleCalculatorResultActivity.class);

		CharSequence personOne = "";
		CharSequence personTwo = "";

		if (edtEnterPersonOne.getText() != null) {
			personOne = edtEnterPersonOne.getText().toString();
		}

		if (edtEnterPersonTwo.getText() != null) {
			personTwo = edtEnterPersonTwo.getText().toString();
		}

		if (personOne == null) {
			personOne = "";
		}

		if (personTwo == null) {
			personTwo = "";
		}

		// Check for valid values first
		if (isNotEmpty(personOne) && isNotEmpty(personTwo)) {

			// Disable buttons, edit boxes, etc
			disableGUI();

			// Remember person names entered
			addToPersonOneCustomList(Arrays.asList(personOne));
			// Each name is wrapped in a one-element list because the store methods take lists.
			addToPersonTwoCustomList(Arrays.asList(personTwo));

			// Rebuilds the adapters so the names just saved appear as suggestions, but only when
			// previous names are meant to be offered.
			if (preferences_Provide_Previously_Entered_Names()) {
				acknowledgePreferenceChange(PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES);
			}

			intent.putExtra(INTENT_XID_PERSON_ONE, personOne);
			intent.putExtra(INTENT_XID_PERSON_TWO, personTwo);

			startActivity(intent);

			enableGUI();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.options_menu_no_simple_calculator,
				menu);
		return true;
	}

	/**
	 * Passing one suggestion key is enough, because that branch reads both suggestion preferences
	 * and rebuilds everything.
	 */
	private void acknowledgeInitialPreferences() {

		// Apply the suggestion-related preferences on start-up
		acknowledgePreferenceChange(PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS);
	}

	/**
	 * The four ad keys trigger an ad refresh. The two suggestion keys rebuild both adapters and
	 * show or hide the previous-name buttons. Any other key does nothing.
	 */
	@Override
	protected void acknowledgePreferenceChange(String key) {

		if (!PREFERENCE_ID_FILTER_ADS.equals(key) && !PREFERENCE_ID_FILTER_ADS_ACCESSLOCATION.equals(key) && !PREFERENCE_ID_FILTER_ADS_DOB.equals(key) && !PREFERENCE_ID_FILTER_ADS_GENDER.equals(key)) {

			// Let's check the preferences that relate specifically to this activity
			if (PREFERENCE_ID_INPUT_INCLUDE_FAMOUS_PEOPLE_IN_SUGGESTIONS.equals(key) ||
					PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES.equals(key)) {

				boolean providePreviousEntries = preferences_Provide_Previously_Entered_Names();

				btnRandomPreviousPersonOne.setVisibility(providePreviousEntries ? View.VISIBLE : View.GONE);
				btnRandomPreviousPersonTwo.setVisibility(providePreviousEntries ? View.VISIBLE : View.GONE);

				boolean provideFamousPeopleAsSuggestions = preferences_Include_Famous_People_In_Suggestions();

				// TreeSet sorts the suggestions and drops duplicates, so a name found in both the
				// previous-entry list and the famous list appears only once.
				Set<CharSequence> personOneSuggestions = new TreeSet<CharSequence>();
				Set<CharSequence> personTwoSuggestions = new TreeSet<CharSequence>();

				if (providePreviousEntries) {

					personOneSuggestions.addAll(getCustomPersonOneSet());
					personTwoSuggestions.addAll(getCustomPersonTwoSet());

				}

				if (provideFamousPeopleAsSuggestions) {

					personOneSuggestions.addAll(getFamousMaleSet());
					personTwoSuggestions.addAll(getFamousFemaleSet());
				}

				// Custom Person One list
				customPersonOneList = getCustomPersonOneList();
				// Copies the sorted set into a new list for the adapter, so later changes to the
				// stored name lists take effect only on the next rebuild.
				personOneListAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_small_layout_white, 
						new ArrayList<CharSequence>(personOneSuggestions)) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View row = convertView;
						CharSequence holder = personOneListAdapter.getItem(position);

						if(row == null) {
							// Inflates a new row only when there is no recycled view to reuse,
							// then sets the row's text and tag to the suggested name.
							row = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.simple_small_layout_white, parent, false);
						}

						TextView tv = (TextView)row.findViewById(R.id.txtTitle);
						tv.setText(holder);
						tv.setTag(holder);
						return row;
					}
				};
				edtEnterPersonOne.setAdapter(personOneListAdapter);

				// Custom Person Two list
				customPersonTwoList = getCustomPersonTwoList();
				personTwoListAdapter = new ArrayAdapter<CharSequence>(this, R.layout.simple_small_layout_white, 
						new ArrayList<CharSequence>(personTwoSuggestions)) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View row = convertView;
						CharSequence holder = personTwoListAdapter.getItem(position);

						if(row == null) {
							// Unlike the first adapter, this one inflates the gray layout for new
							// rows, even though the adapter was constructed with the white one.
							row = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.simple_small_layout_gray, parent, false);
						}

						TextView tv = (TextView)row.findViewById(R.id.txtTitle);
						tv.setText(holder);
						tv.setTag(holder);
						return row;
					}
				};
				edtEnterPersonTwo.setAdapter(personTwoListAdapter);

			}
		} else {

			// Let's check the general preferences that relate to all activities
			// Look for changes to the ad settings
			showNewAds(SimpleCalculatorActivity.this);
		}
	}
}
