package za.torridor.theamazinglovecalculator.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;

/**
 * Main menu with four numbered choices (1 to 4). Each button opens its screen. The single checked
 * box marks the choice that opens by itself at start-up, kept under
 * HIDDEN_PREFERENCE_ID_DEFAULT_ACTIVITY, where 0 means none.
 */
public class MainMenuActivity extends AbstractLoveCalculatorActivity implements CompoundButton.OnCheckedChangeListener {


	Button buttonMenuChoiceSimpleCalculator;
	Button buttonMenuChoiceFindFemaleCelebrityMatch;
	Button buttonMenuChoiceFindMaleCelebrityMatch;
	Button buttonMenuChoiceGroupMatchmaker;
	
	List<Button> allButtons;

	CheckBox checkboxMenuChoiceSimpleCalculator;
	CheckBox checkboxMenuChoiceFindFemaleCelebrityMatch;
	CheckBox checkboxMenuChoiceFindMaleCelebrityMatch;
	CheckBox checkboxMenuChoiceGroupMatchmaker;
	
	List<CheckBox> allCheckboxes;
	/**
	 * Keys are the START_ACTIVITY numbers, which callNextActivity and the stored default use too.
	 */
	Map<Integer, CheckBox> numberPerCheckbox;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main_menu);

		// Setup main menu GUI
		buttonMenuChoiceSimpleCalculator = (Button) findViewById(R.id.buttonMenuChoiceSimpleCalculator);
		buttonMenuChoiceFindFemaleCelebrityMatch = (Button) findViewById(R.id.buttonMenuChoiceFindFemaleCelebrityMatch);
		buttonMenuChoiceFindMaleCelebrityMatch = (Button) findViewById(R.id.buttonMenuChoiceFindMaleCelebrityMatch);
		buttonMenuChoiceGroupMatchmaker = (Button) findViewById(R.id.buttonMenuChoiceGroupMatchmaker);
		
		allButtons = new ArrayList<Button>(4);
		allButtons.add(buttonMenuChoiceSimpleCalculator);
		allButtons.add(buttonMenuChoiceFindFemaleCelebrityMatch);
		allButtons.add(buttonMenuChoiceFindMaleCelebrityMatch);
		allButtons.add(buttonMenuChoiceGroupMatchmaker);
		
		checkboxMenuChoiceSimpleCalculator = (CheckBox) findViewById(R.id.checkboxMenuChoiceSimpleCalculator);
		checkboxMenuChoiceFindFemaleCelebrityMatch = (CheckBox) findViewById(R.id.checkboxMenuChoiceFindFemaleCelebrityMatch);
		checkboxMenuChoiceFindMaleCelebrityMatch = (CheckBox) findViewById(R.id.checkboxMenuChoiceFindMaleCelebrityMatch);
		checkboxMenuChoiceGroupMatchmaker = (CheckBox) findViewById(R.id.checkboxMenuChoiceGroupMatchmaker);

		allCheckboxes = new ArrayList<CheckBox>(4);
		allCheckboxes.add(checkboxMenuChoiceSimpleCalculator);
		allCheckboxes.add(checkboxMenuChoiceFindFemaleCelebrityMatch);
		allCheckboxes.add(checkboxMenuChoiceFindMaleCelebrityMatch);
		allCheckboxes.add(checkboxMenuChoiceGroupMatchmaker);
		
		numberPerCheckbox = new HashMap<Integer, CheckBox>();
		numberPerCheckbox.put(START_ACTIVITY_SIMPLE_CALCULATOR, checkboxMenuChoiceSimpleCalculator);
		numberPerCheckbox.put(START_ACTIVITY_FIND_FAMOUS_FEMALE_MATCH, checkboxMenuChoiceFindFemaleCelebrityMatch);
		numberPerCheckbox.put(START_ACTIVITY_FIND_FAMOUS_MALE_MATCH, checkboxMenuChoiceFindMaleCelebrityMatch);
		numberPerCheckbox.put(START_ACTIVITY_GROUP_MATCHMAKER, checkboxMenuChoiceGroupMatchmaker);
		
		// Keep buttons and checkboxes disabled while their listeners are being assigned
		disableGUI();

		buttonMenuChoiceSimpleCalculator.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				callNextActivity(START_ACTIVITY_SIMPLE_CALCULATOR);
			}
		});
		
		buttonMenuChoiceFindFemaleCelebrityMatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				callNextActivity(START_ACTIVITY_FIND_FAMOUS_FEMALE_MATCH);
			}
		});
		
		buttonMenuChoiceFindMaleCelebrityMatch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				callNextActivity(START_ACTIVITY_FIND_FAMOUS_MALE_MATCH);
			}
		});

		buttonMenuChoiceGroupMatchmaker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				callNextActivity(START_ACTIVITY_GROUP_MATCHMAKER);
			}
		});

		// This listener also runs for setChecked calls made in code, so checking the saved default
		// in handleDefaulyActivity writes the same number back to the preference.
		checkboxMenuChoiceSimpleCalculator.setOnCheckedChangeListener(this);
		checkboxMenuChoiceFindFemaleCelebrityMatch.setOnCheckedChangeListener(this);
		checkboxMenuChoiceFindMaleCelebrityMatch.setOnCheckedChangeListener(this);
		checkboxMenuChoiceGroupMatchmaker.setOnCheckedChangeListener(this);

		showAds(MainMenuActivity.this);

		// Retrieve any passed-through data
		Intent intent = getIntent();
		boolean stayOnMainMenu = false;
		// The extra is a string, not a boolean. Only "true" in any letter case keeps the menu on
		// screen; any other value, or no extra, lets the default launch.
		String stay = intent.getStringExtra(INTENT_XID_STAY_ON_MENU);
		if (stay != null) {
			stayOnMainMenu = Boolean.parseBoolean(stay);
		}
		
		// Update checkboxes with saved default, if relevant, in the event that
		// we are being brought back to the Menu on purpose
		enableGUI();
		// Check for temporary changes to Default activities on this occasion only
		String tempTarget = intent.getStringExtra(INTENT_XID_TEMP_TARGET);
		// The saved default's box is always checked, but the default only launches when the caller
		// did not ask to stay on the menu and gave no temporary target in its place.
		handleDefaulyActivity(!stayOnMainMenu && (tempTarget == null || tempTarget.equals("-1")));

		// "-1" and a missing extra mean no temporary target; non-numeric text starts nothing. This
		// target ignores the checkbox and is not stored.
		if (tempTarget != null && !tempTarget.equals("-1")) {

			// let's see what number it is
			int target = -1;

			try {
				target = Integer.parseInt(tempTarget);
			} catch (NumberFormatException nfe) {
				target = -1;
			}

			// Numbers above 4 pass this check but start nothing, because callNextActivity builds
			// no intent for them.
			if (target > 0) {
				callNextActivity(target);
			}

		}
	}
	

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// Order matters. All boxes are cleared and the stored default reset to 0 first, so
		// unchecking a box leaves no default. Only a check stores a new number and then re-checks
		// this box.
		uncheckAllCheckboxes();
		
		storeNewStartActivity(0);
		
		if (isChecked) {

			// Well, it can only be one of the checkboxes
			for (Map.Entry<Integer, CheckBox> checkboxMapping : numberPerCheckbox.entrySet()) {
				if (buttonView == checkboxMapping.getValue()) {
				
					storeNewStartActivity(checkboxMapping.getKey());
					break;
				}
			}

			// and this one was just checked
			buttonView.setChecked(true);
			
		}
		
	}
	
	/**
	 * Reads the saved default, storing 0 if none exists yet. A non-zero value checks its box and,
	 * if asked, opens that screen.
	 */
	private void handleDefaulyActivity(boolean callDefaultActivity) {
		
		// Check if the user has previously specified this Activity to be the start-up Activity
		int defaultActivity = readIntPreferenceAndStoreIfNecessary(HIDDEN_PREFERENCE_ID_DEFAULT_ACTIVITY, 0);

		if (defaultActivity != 0) {
			
			uncheckAllCheckboxes();
			
			// A stored number outside 1 to 4 has no box, so nothing is checked. callNextActivity
			// then ignores it too.
			CheckBox checkBox = numberPerCheckbox.get(defaultActivity);
			
			if (checkBox != null) {
				checkBox.setChecked(true);
			}
			
			if (callDefaultActivity)
				callNextActivity(defaultActivity);
		}
	}
	
	private void storeNewStartActivity(int startActivityNumber) {

		writeIntPreference(HIDDEN_PREFERENCE_ID_DEFAULT_ACTIVITY, startActivityNumber);
		
	}
	
	/* startActivityNumber
	 * 1 == Simple Activity
	 * 2 == Female Celebrity Match
	 * 3 == Male Celebrity Match
	 * 4 == Match Maker Activity
	 * 0 == None
	 */
	private void callNextActivity(int activityNumber) {
		
		// 0 and any number without a case below leave the intent null, so nothing is started.
		if (activityNumber != 0) {

			Intent intent = null;

			switch(activityNumber) {

			case START_ACTIVITY_SIMPLE_CALCULATOR:
				intent = new Intent(MainMenuActivity.this, SimpleCalculatorActivity.class);
				break;
			case START_ACTIVITY_FIND_FAMOUS_FEMALE_MATCH:
				intent = new Intent(MainMenuActivity.this, SimpleFindMatchActivity.class);
				// Choices 2 and 3 open the same screen; only this extra tells it which list to
				// search.
				intent.putExtra(INTENT_XID_FIND_FEMALE, true);
				break;
			case START_ACTIVITY_FIND_FAMOUS_MALE_MATCH:
				intent = new Intent(MainMenuActivity.this, SimpleFindMatchActivity.class);
				intent.putExtra(INTENT_XID_FIND_FEMALE, false);
				break;
			case START_ACTIVITY_GROUP_MATCHMAKER:
				intent = new Intent(MainMenuActivity.this, SimpleMatchmakerActivity.class);
				break;
			}

			if (intent != null) {
				startActivity(intent);			
			}

		}
	}
	
	private void enableGUI() {
		enableOrDisableEverything(true);
	}

	private void disableGUI() {
		enableOrDisableEverything(false);
	}
	
	private void uncheckAllCheckboxes() {

		for (CheckBox box : allCheckboxes) {
			box.setChecked(false);
		}
	}
	
	private void enableOrDisableEverything(boolean enabledState) {
		
		for (Button button : allButtons) {
			button.setEnabled(enabledState);
		}

		for (CheckBox button : allCheckboxes) {
			button.setEnabled(enabledState);
		}
				
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.options_menu_no_functions,
				menu);
		return true;
	}

}
