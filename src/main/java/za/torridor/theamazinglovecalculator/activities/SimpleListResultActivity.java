/*
 * Shows a list of love-calculator results for name pairs passed in through the launching intent,
 * and lets the user share or save a picture of them. The first global layout starts a background
 * thread that scores each pair of names sharing an index in the two groups, builds the list
 * adapter and hands it to the UI thread. A long press on a row offers a detail screen or, for
 * names in the famous sets, a web search. The buttons email or save a screenshot of the results
 * container, or start social authorization, whose ResponseListener prompts for a message and
 * uploads the screenshot while MessageListener reports the outcome.
 */
package za.torridor.theamazinglovecalculator.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.calculations.Calculator;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;
import za.torridor.theamazinglovecalculator.generics.IntentChange;
import za.torridor.theamazinglovecalculator.generics.ProgressHandler;

public class SimpleListResultActivity extends AbstractLoveCalculatorActivity implements View.OnClickListener {
	TextView textViewResultLabel;
	ListView listViewResult;

	/**
	 * Stays null until SuspenseThread finishes its calculations, which is why onCreateContextMenu
	 * checks it before reading rows.
	 */
	ArrayAdapter<Calculator.PercentageResults> listAdapter;

	Button btnEmail;
	Button btnSave;
	Button btnFacebook;
	Button btnTwitter;

	LinearLayout mainLayout;
	LinearLayout resultsContainer;

	CharSequence personOne;
	CharSequence personTwo;

	SocialAuthAdapter twitterAdapter;
	SocialAuthAdapter facebookAdapter;

	int currentProgress;
	ProgressBar progressBar;
	ProgressHandler progressHandler;

	ResponseListener authenticationListener;

	/**
	 * Every view that enableOrDisableEverything toggles together; filled once in onCreate.
	 */
	List<View> allViews = new ArrayList<View>();

	volatile IntentChange intentChange = new IntentChange(true);

	boolean activityIsActive = true;
	/**
	 * Guards the calculation so it is started at most once, even if the layout callback runs
	 * again.
	 */
	boolean resultsDisplayed = false;

	/**
	 * Both groups are paired by index, so group1Results.get(i) is matched with
	 * group2Results.get(i); extra entries in the longer list are never scored.
	 */
	List<CharSequence> group1Results = new ArrayList<CharSequence>();
	List<CharSequence> group2Results = new ArrayList<CharSequence>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_list_results);

		textViewResultLabel = (TextView) findViewById(R.id.textViewResultLabel);

		// When there is no intent or an extra is missing, the lists stay empty and the thread
		// produces an empty result list.
		Intent intent = getIntent();
		if (intent != null) {
			CharSequence resultLabel = intent.getCharSequenceExtra(INTENT_XID_RESULT_LABEL);
			textViewResultLabel.setText(resultLabel);

			if (intent.getCharSequenceArrayExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1) != null) {
				group1Results.addAll(Arrays.asList(intent.getCharSequenceArrayExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP1)));
			}

			if (intent.getCharSequenceArrayExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2) != null) {
				group2Results.addAll(Arrays.asList(intent.getCharSequenceArrayExtra(INTENT_XID_MATCH_RESULTS_ARRAY_GROUP2)));
			}
		}

		mainLayout = (LinearLayout) findViewById(R.id.background);

		// Waiting for the first layout means the list and progress bar exist on screen before the
		// work starts; the listener removes itself on its first call.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Make sure the event is not called again!
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				if (!resultsDisplayed) {
					resultsDisplayed = true;

					// This callback runs after onCreate has returned, so progressHandler, assigned
					// further down, is already set when it is passed here.
					SuspenseThread suspenseThread = new SuspenseThread(group1Results, group2Results, progressHandler);
					suspenseThread.start();

					// Controls are enabled as soon as the thread starts, not when its results
					// arrive.
					enableGUI();
				}
			}
		});

		resultsContainer = (LinearLayout) findViewById(R.id.resultsContainer);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressHandler = new ProgressHandler(this, progressBar, null, 1);

		btnEmail = (Button) findViewById(R.id.buttonEmail);
		btnSave = (Button) findViewById(R.id.buttonSave);
		btnFacebook = (Button) findViewById(R.id.buttonFacebook);
		btnTwitter = (Button) findViewById(R.id.buttonTwitter);
		listViewResult = (ListView) findViewById(R.id.listResults);

		allViews.add(btnEmail);
		allViews.add(btnFacebook);
		allViews.add(btnTwitter);
		allViews.add(btnSave);
		allViews.add(listViewResult);

		// Everything stays disabled until the first layout callback calls enableGUI.
		disableGUI();

		showAds(this);

		authenticationListener = new ResponseListener();
		// Both adapters share one listener; ResponseListener tells them apart by the provider name
		// in the completion bundle.
		twitterAdapter = new SocialAuthAdapter(authenticationListener);
		facebookAdapter = new SocialAuthAdapter(authenticationListener);

		facebookAdapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
		twitterAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);

		twitterAdapter.addCallBack(SocialAuthAdapter.Provider.TWITTER, "https://store.example/search?q=pub:Sample%20Studio");

		btnEmail.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Only the results list gets a menu; it is registered for context menus only after its
		// adapter has been set.
		if (v.getId() == R.id.listResults) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			if (listAdapter != null) {
				// Rejects positions beyond the adapter's current count before reading the row.
				if (info.position < listAdapter.getCount()) {
					Calculator.PercentageResults results = listAdapter.getItem(info.position);

					String personOne = results.getPersonOne();
					String personTwo = results.getPersonTwo();

					boolean isPersonOneFamous = false;
					boolean isPersonTwoFamous = false;

					// A name counts as famous if it appears in either the female or the male set,
					// and only famous names get a search entry.
					if (getFamousFemaleSet().contains(personOne) || getFamousMaleSet().contains(personOne)) {
						isPersonOneFamous = true;
					}

					if (getFamousFemaleSet().contains(personTwo) || getFamousMaleSet().contains(personTwo)) {
						isPersonTwoFamous = true;
					}

					menu.setHeaderTitle(getString(R.string.string_options));
					// Item ids 0, 1 and 2 are what onContextItemSelected dispatches on: details,
					// search person one, search person two.
					menu.add(0, 0, 0, getString(R.string.string_view_details));

					if (isPersonOneFamous) {
						menu.add(0, 1, 1, getString(R.string.string_web_search_who_is) + " " + personOne + "?");
					}

					if (isPersonTwoFamous) {
						// If person one is not famous, person two's entry takes order 1 so it sits
						// directly under the details entry.
						menu.add(0, 2, (isPersonOneFamous) ? 2 : 1, getString(R.string.string_web_search_who_is) + " "
						         + personTwo + "?");
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The menu info carries the long-pressed row position, used to fetch that row's result.
		Calculator.PercentageResults results = listAdapter.getItem(info.position);

		int menuItemIndex = item.getItemId();
		if (menuItemIndex == 0) {
			String personOne = results.getPersonOne();
			String personTwo = results.getPersonTwo();

			callResultActivity(personOne, personTwo);
		}
		else if (menuItemIndex == 1) {
			Intent searchIntent = new Intent(Intent.ACTION_VIEW);
			// Builds a web search URL with an exact-phrase query for person one, after converting
			// the name with makeNameHtmlFriendlyForGoogleSearch.
			searchIntent.setData(Uri.parse("http://www.google.com/search?as_epq="
			                               + makeNameHtmlFriendlyForGoogleSearch(results.getPersonOne())));

			// resolveActivity returns null when no installed app handles the view intent; then
			// nothing starts, which avoids an ActivityNotFoundException.
			ComponentName componentName = searchIntent.resolveActivity(getPackageManager());
			if (componentName != null) {
				startActivity(searchIntent);
			}
		}
		else if (menuItemIndex == 2) {
			Intent searchIntent = new Intent(Intent.ACTION_VIEW);
			searchIntent.setData(Uri.parse("http://www.google.com/search?as_epq="
			                               + makeNameHtmlFriendlyForGoogleSearch(results.getPersonTwo())));

			ComponentName componentName = searchIntent.resolveActivity(getPackageManager());
			if (componentName != null) {
				startActivity(searchIntent);
			}
		}

		// Returns true for every item id, so the selection is always treated as handled.
		return true;
	}

	private void callResultActivity(CharSequence personOne, CharSequence personTwo) {
		Intent intent = new Intent(this, SimpleCalculatorResultActivity.class);

		// Null names become empty, which then fails the isNotEmpty check so no screen is launched.
		if (personOne == null) {
			personOne = "";
		}
		if (personTwo == null) {
			personTwo = "";
		}

		// Both names must be non-empty; for example "Ann" and "" launches nothing and leaves the
		// controls as they were.
		if (isNotEmpty(personOne) && isNotEmpty(personTwo)) {
			disableGUI();

			// Each name is added to its person's custom list before the detail screen opens.
			addToPersonOneCustomList(Arrays.asList(personOne));
			addToPersonTwoCustomList(Arrays.asList(personTwo));

			if (preferences_Provide_Previously_Entered_Names()) {
				acknowledgePreferenceChange(PREFERENCE_ID_INPUT_PROVIDE_PREVIOUSLY_ENTERED_NAMES);
			}

			// The detail screen reads the two names from these extras.
			intent.putExtra(INTENT_XID_PERSON_ONE, personOne);
			intent.putExtra(INTENT_XID_PERSON_TWO, personTwo);
			startActivity(intent);

			// startActivity returns without waiting for the new screen, so the controls are
			// re-enabled at once.
			enableGUI();
		}
	}

	private void enableGUI() {
		enableOrDisableEverything(true);
	}

	private void disableGUI() {
		enableOrDisableEverything(false);
	}

	/**
	 * Applies one enabled state to every view in allViews.
	 */
	private void enableOrDisableEverything(boolean enabledState) {
		for (View view : allViews) {
			view.setEnabled(enabledState);
		}
	}

	/**
	 * Scores the name pairs off the UI thread and then publishes the adapter through
	 * runOnUiThread.
	 */
	class SuspenseThread extends Thread {
		final List<CharSequence> group1Results;
		final List<CharSequence> group2Results;
		final ProgressHandler progressHandler;

		public SuspenseThread(List<CharSequence> group1Results, List<CharSequence> group2Results,
		         ProgressHandler progressHandler) {
			this.group1Results = group1Results;
			this.group2Results = group2Results;
			this.progressHandler = progressHandler;
		}

		@Override
		public void run() {
			super.run();

			// The progress range ends at the shorter list's size; with 3 and 5 names it ticks 3
			// times, once per scored pair.
			progressHandler.reset(1, Math.min(group1Results.size(), group2Results.size()));
			progressHandler.show();

			List<Calculator.PercentageResults> results = new ArrayList<Calculator.PercentageResults>();

			for (int i = 0; i < group1Results.size() && i < group2Results.size(); i++) {
				results.add(Calculator.calculate(group1Results.get(i), group2Results.get(i), Collections.EMPTY_MAP,
				         false));

				progressHandler.tick();
			}

			// The adapter is created here on the worker thread; its getView reads rows back
			// through the listAdapter field.
			listAdapter = new ArrayAdapter<Calculator.PercentageResults>(SimpleListResultActivity.this,
			         R.layout.simple_small_result_layout_white, results) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					Calculator.PercentageResults holder = null;
					View row = convertView;

					holder = listAdapter.getItem(position);

					// A recycled row is reused; a new row is inflated only when convertView is
					// null.
					if (row == null) {
						LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
						row = inflater.inflate(R.layout.simple_small_result_layout_white, parent, false);
					}

					TextView textViewSimpleResultPersonOne = (TextView) row
					         .findViewById(R.id.textViewSimpleResultPersonOne);
					textViewSimpleResultPersonOne.setText(holder.getPersonOne());

					TextView textViewSimpleResultPersonTwo = (TextView) row
					         .findViewById(R.id.textViewSimpleResultPersonTwo);
					textViewSimpleResultPersonTwo.setText(holder.getPersonTwo());

					TextView textViewSimpleResultOverallScore = (TextView) row
					         .findViewById(R.id.textViewSimpleResultOverallScore);
					// Shows the overall score with a percent sign, e.g. 87 becomes "87%".
					textViewSimpleResultOverallScore.setText(holder.getOverallResult() + "%");

					return row;
				}
			};

			/** Run on ui thread */
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Attaching the adapter and registering the context menu touch views, so they
					// run on the UI thread.
					listViewResult.setAdapter(listAdapter);
					registerForContextMenu(listViewResult);

					// The progress bar is completed and hidden only after the list has its
					// adapter.
					progressHandler.complete();
					progressHandler.hide();
				}
			};

			runOnUiThread(runnable);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu_no_functions, menu);
		return true;
	}

	@Override
	protected void onStop() {
		activityIsActive = false;
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the stored fields.
		if (v == btnEmail) {
			// Saves a screenshot of the results container under a fixed file name; a null Uri
			// means the save failed.
			Uri resultsImage = getSavedScreenshotOfView(resultsContainer, "talc_results.jpg");

			if (resultsImage == null) {
				Toast.makeText(this, getString(R.string.string_error_results_image_could_not_be_saved), Toast.LENGTH_LONG)
				         .show();
			}
			else {
				String messageText = this.getLoveCalculatorEmailSignatureAsString(resultsImage != null);
				// Sends with an empty recipient and the result label as the subject.
				sendEmailWithImage("", textViewResultLabel.getText().toString(), messageText, resultsImage);
			}
		}
		else if (v == btnFacebook) {
			// Authorization completes asynchronously in ResponseListener.onComplete or onError.
			facebookAdapter.authorize(this, SocialAuthAdapter.Provider.FACEBOOK);
		}
		else if (v == btnTwitter) {
			twitterAdapter.authorize(this, SocialAuthAdapter.Provider.TWITTER);
		}
		else if (v == btnSave) {
			Uri resultsImage = getSavedScreenshotOfView(resultsContainer, "talc_results.jpg");

			if (resultsImage == null) {
				Toast.makeText(this, "Results image could not be saved", Toast.LENGTH_LONG).show();
			}
			else {
				this.openFile("jpg", resultsImage);
			}
		}
	}

	/**
	 * Receives the upload status; 200, 201 and 204 are reported as posted and any other status as
	 * not posted, with each toast posted through runOnUiThread.
	 */
	private final class MessageListener implements SocialAuthListener<Integer> {
		@Override
		public void onExecute(final String providerName, Integer status) {
			if (status == 200 || status == 201 || status == 204) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast
						         .makeText(SimpleListResultActivity.this,
						                  getString(R.string.string_social_media_results_posted_on) + " " + providerName,
						                  Toast.LENGTH_LONG).show();
					}
				});
			}
			else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SimpleListResultActivity.this,
						         getString(R.string.string_social_media_results_not_posted_on) + " " + providerName,
						         Toast.LENGTH_LONG).show();
					}
				});
			}
		}

		@Override
		public void onError(SocialAuthError error) {
			final String errorMessage = error.getMessage();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SimpleListResultActivity.this,
					         getString(R.string.string_social_media_error_posting_error) + " " + errorMessage,
					         Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Handles the outcome of provider authorization: builds a default message, captures the
	 * results, and shows an editable prompt that triggers the upload.
	 */
	private final class ResponseListener implements DialogListener {
		@Override
		public void onComplete(Bundle values) {
			// The provider name comes from the "provider" bundle key and is compared with the
			// Provider constants' string forms.
			final String providerName = values.getString("provider");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SimpleListResultActivity.this, providerName + " connected", Toast.LENGTH_LONG)
					         .show();
				}
			});

			final SocialAuthAdapter currentAdpater;
			String messageText;

			// Change this value for number of characters on Twitter
			int twitterMaxLength = 160;

			// For facebook just tell people what it is
			if (SocialAuthAdapter.Provider.FACEBOOK.toString().equals(providerName)) {
				currentAdpater = facebookAdapter;
				messageText = getLoveCalculatorTextSignatureAsString();
			}
			else {
				messageText = "#TALC " + textViewResultLabel.getText()
				         + ".\n\nhttp://store.example/search?q=pub:Sample%20Studios";

				if (messageText.length() > twitterMaxLength) {
					String messageTextSubStr = messageText;

					// Only an "http" after the start is cut, so a message that begins with a link
					// is not reduced to nothing.
					if (messageText.indexOf("http") > 0) {
						messageTextSubStr = messageText.substring(0, messageText.lastIndexOf("http"));
					}

					if (messageTextSubStr.length() > twitterMaxLength) {
						messageTextSubStr = messageTextSubStr.substring(0, twitterMaxLength - 3) + "...";
					}

					messageText = messageTextSubStr;
				}

				currentAdpater = twitterAdapter;
			}

			/** Take screenshot of image */
			final Bitmap screenshot;

			try {
				// The screenshot is taken once, before the dialog; if it fails, a toast shows the
				// error and no prompt appears.
				screenshot = takeScreenshotOfView(resultsContainer);
			}
			catch (Exception exception) {
				final String errorMessage = exception.getMessage();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(
						         SimpleListResultActivity.this,
						         getString(R.string.string_error_results_image_screenshot_error_description) + " "
						                  + errorMessage, Toast.LENGTH_LONG).show();
					}
				});
				return;
			}

			// The prompt holds an edit box prefilled with the default message so the user can
			// change it before posting.
			LayoutInflater li = LayoutInflater.from(SimpleListResultActivity.this);
			View promptsView = li.inflate(R.layout.prompts, null);
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SimpleListResultActivity.this);

			// set prompts.xml to alertdialog builder
			alertDialogBuilder.setView(promptsView);
			final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);

			// set dialog message
			alertDialogBuilder.setCancelable(true).setPositiveButton(getString(R.string.dialog_accept_button_text),
			         new DialogInterface.OnClickListener() {
				         public void onClick(DialogInterface dialog, int id) {
					         // Post message
					         try {
						         // The text actually posted is whatever is in the edit box when
						         // the accept button is pressed.
						         String messageTextToUse = userInput.getText().toString();
						         if (SocialAuthAdapter.Provider.TWITTER.toString().equals(providerName)) {
							         // At posting time Twitter text is held to 140 characters with
							         // the same rule: drop from the last "http", then keep 137
							         // characters plus "...".
							         if (messageTextToUse.length() > 140) {
								         String messageTextSubStr = messageTextToUse;

								         if (messageTextToUse.indexOf("http") > 0) {
									         messageTextSubStr = messageTextToUse.substring(0, messageTextToUse
									                  .lastIndexOf("http"));
								         }

								         if (messageTextSubStr.length() > 140) {
									         messageTextSubStr = messageTextSubStr.substring(0, 137) + "...";
								         }

								         messageTextToUse = messageTextSubStr;
							         }
						         }

						         runOnUiThread(new Runnable() {
							         @Override
							         public void run() {
								         Toast.makeText(
								                  SimpleListResultActivity.this,
								                  getString(R.string.string_social_media_posting_image_on) + " "
								                           + providerName + "...", Toast.LENGTH_LONG).show();
							         }
						         });

						         // Upload runs asynchronously with the screenshot taken earlier;
						         // MessageListener reports the result.
						         currentAdpater.uploadImageAsync(messageTextToUse, "talc_results.jpg",
						                  screenshot, 100, new MessageListener());
					         }
					         catch (Exception exception) {
						         // Any exception while preparing or starting the upload is shown
						         // as a posting error instead of escaping the click handler.
						         final String errorMessage = exception.getMessage();
						         runOnUiThread(new Runnable() {
							         @Override
							         public void run() {
								         Toast.makeText(
								                  SimpleListResultActivity.this,
								                  getString(R.string.string_social_media_error_posting_error) + " "
								                           + errorMessage, Toast.LENGTH_LONG).show();
							         }
						         });
					         }
				         }
			         }).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			// Prefills the edit box with the provider-specific default message built above.
			userInput.setText(messageText);

			// create alert dialog
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}
			});
		}

		@Override
		public void onError(SocialAuthError error) {
			final String errorMessage = error.getMessage();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SimpleListResultActivity.this,
					         getString(R.string.string_social_media_authentication_error_on) + " " + errorMessage,
					         Toast.LENGTH_LONG).show();
				}
			});
		}

		/**
		 * Cancelling or backing out of authorization does nothing, so no message or prompt is
		 * shown.
		 */
		@Override
		public void onCancel() {
		}

		@Override
		public void onBack() {
		}
	}
}
