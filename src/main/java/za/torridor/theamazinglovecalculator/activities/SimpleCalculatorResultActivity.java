/*
 * Shows the love scores for two names passed in the launching Intent and counts the three
 * percentages up from zero on a background thread. Once counting ends, it lets the user copy,
 * email, save or post the results. onCreate computes the results with Calculator.calculate,
 * disables the action buttons and registers a one-shot layout listener that starts SuspenseThread.
 * That thread posts showResults calls to the UI thread and re-enables the buttons when it
 * finishes. The Facebook and Twitter buttons start SocialAuth authorization; ResponseListener then
 * screenshots the results area, shows an editable message dialog and uploads the image, and
 * MessageListener reports the upload outcome.
 */
package za.torridor.theamazinglovecalculator.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

import za.torridor.theamazinglovecalculator.R;
import za.torridor.theamazinglovecalculator.calculations.Calculator;
import za.torridor.theamazinglovecalculator.generics.AbstractLoveCalculatorActivity;
import za.torridor.theamazinglovecalculator.generics.IntentChange;

public class SimpleCalculatorResultActivity extends AbstractLoveCalculatorActivity implements View.OnClickListener {
	// GUI ELEMENTS
	Button btnEmail;
	Button btnSave;
	Button btnCopy;
	Button btnFacebook;
	Button btnTwitter;
	TextView txvP1toP2Label;
	TextView txvP1toP2Value;
	TextView txv_overall_score_and_comment;
	TextView txvP2toP1Label;
	TextView txvP2toP1Value;
	ImageView p1ToP2Image;
	ImageView p2ToP1Image;
	ImageView overall_image;
	// ENTITIES
	CharSequence personOne;
	CharSequence personTwo;
	/**
	 * Set once in onCreate and read by the display code, the count-up thread's constructor, the
	 * click handler and the social listeners; every one of them checks it for null first.
	 */
	Calculator.CompleteResults results;
	// AUTHENTICATION
	ResponseListener authenticationListener;
	/**
	 * Each provider has its own adapter, but both share authenticationListener, so onComplete
	 * picks the adapter by the provider name it receives.
	 */
	SocialAuthAdapter twitterAdapter;
	SocialAuthAdapter facebookAdapter;
	// OTHER
	int currentProgress;
	LinearLayout resultsContainer;
	LinearLayout mainLayout;
	List<View> allViews = new ArrayList<View>(); // used to disable or enable
													// buttons etc.
	String previousSearchTextId = null;
	volatile IntentChange intentChange = new IntentChange(true);
	/**
	 * SuspenseThread reads this flag on every loop pass; onStop clears it so the count-up stops
	 * once the activity is no longer visible.
	 */
	boolean activityIsActive = true;
	/**
	 * Set on the first layout pass so only one count-up thread is ever started for this activity
	 * instance.
	 */
	boolean resultsDisplayed = false;

	/**
	 * The layout listener only fires after onCreate returns, so results and all views are assigned
	 * by the time SuspenseThread reads them, even though the listener is registered first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_calculator_results);
		mainLayout = (LinearLayout) findViewById(R.id.background);
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
			    // Removed straight away so it runs once; otherwise the relayouts caused by
			    // showResults changing text would keep calling it.
			    mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			    if (!resultsDisplayed) {
			    	resultsDisplayed = true;
				    currentProgress = 0;
				    // The count-up thread enables the buttons, which were disabled in onCreate,
				    // once the scores are all on screen.
				    new SuspenseThread(results).start();
				}
			}
		});
		// MENU BUTTONS
		resultsContainer = (LinearLayout) findViewById(R.id.resultsContainer);
		btnEmail = (Button) findViewById(R.id.buttonEmail);
		btnSave = (Button) findViewById(R.id.buttonSave);
		btnCopy = (Button) findViewById(R.id.buttonCopy);
		btnFacebook = (Button) findViewById(R.id.buttonFacebook);
		btnTwitter = (Button) findViewById(R.id.buttonTwitter);
		// DISABLE BUTTONS UNTIL THE RESULTS ARE DISPLAYED
		allViews.add(btnEmail);
		allViews.add(btnCopy);
		allViews.add(btnFacebook);
		allViews.add(btnTwitter);
		allViews.add(btnSave);
		// The buttons stay disabled until SuspenseThread finishes, so nothing can be copied or
		// shared while the numbers are still counting.
		disableGUI();
		showAds(this);
		authenticationListener = new ResponseListener();
		// The same listener instance receives authorization results for both providers.
		twitterAdapter = new SocialAuthAdapter(authenticationListener);
		facebookAdapter = new SocialAuthAdapter(authenticationListener);
		
		facebookAdapter.addProvider(SocialAuthAdapter.Provider.FACEBOOK, R.drawable.facebook);
		twitterAdapter.addProvider(SocialAuthAdapter.Provider.TWITTER, R.drawable.twitter);
		// A callback address is registered for the Twitter provider only.
		twitterAdapter.addCallBack(SocialAuthAdapter.Provider.TWITTER, "https://play.google.com/store/search?q=pub:Sample%20Studio");
		
		btnCopy.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		// RESULT ELEMENTS
		txvP1toP2Label = (TextView) findViewById(R.id.txvP1toP2Label);
		txvP1toP2Value = (TextView) findViewById(R.id.txvP1toP2Value);
		txv_overall_score_and_comment = (TextView) findViewById(R.id.txv_overall_score_and_comment);
		txvP2toP1Label = (TextView) findViewById(R.id.txvP2toP1Label);
		txvP2toP1Value = (TextView) findViewById(R.id.txvP2toP1Value);
		p1ToP2Image = (ImageView) findViewById(R.id.p1ToP2Image);		
		p2ToP1Image = (ImageView) findViewById(R.id.p2ToP1Image);
		overall_image = (ImageView) findViewById(R.id.overall_image);
		// GET ENTITIES AND CALCULATE RESULTS
		Intent intent = getIntent();
		// Either name may be absent from the Intent; the label concatenation below would then
		// print "null" in its place.
		personOne = intent.getCharSequenceExtra(INTENT_XID_PERSON_ONE);
		personTwo = intent.getCharSequenceExtra(INTENT_XID_PERSON_TWO);		
		// Every later use of results guards against null rather than assuming this call succeeded.
		results = Calculator.calculate(personOne, personTwo, new HashMap<String, String>(), this.preferences_Include_Comments());
		// set the labels
		txvP1toP2Label.setText(getString(R.string.string_calculator_how_much) + " " + personOne + " " + getString(R.string.string_calculator_loves) + " " + personTwo);
		txvP2toP1Label.setText(getString(R.string.string_calculator_how_much) + " " + personTwo + " " + getString(R.string.string_calculator_loves) + " " + personOne);
	}
	
	/**
	 * Each value shown is min(progress, final score). For example, with scores 73, 58 and 65 at
	 * progress 60, the display reads 60, 58 and 60. A score stops rising once progress passes it.
	 */
	private void showResults(int progress) {
		if (results != null) {
			int p1ToP2ToDisplay = Math.min(progress, results.getHowMuchPersonOneLovesPersonTwo());
			txvP1toP2Value.setText(p1ToP2ToDisplay + "% ");
			setImage(p1ToP2Image, p1ToP2ToDisplay, R.drawable.v2_images_person_meter_empty, R.drawable.v2_images_person_meter_full, true);
			int p2ToP1ToDisplay = Math.min(progress, results.getHowMuchPersonTwoLovesPersonOne());
			txvP2toP1Value.setText(p2ToP1ToDisplay + "% ");
			setImage(p2ToP1Image, p2ToP1ToDisplay, R.drawable.v2_images_person_meter_empty, R.drawable.v2_images_person_meter_full, true);
			String overallScoreAndComment = "";
			int overallToDisplay = Math.min(results.getOverallResult(), progress);
			overallScoreAndComment = getString(R.string.string_calculator_overall_score) + "  " + overallToDisplay + "% " + "\n\n";
			setImage(overall_image, overallToDisplay, R.drawable.v2_images_overall_meter_empty, R.drawable.v2_images_overall_meter_full, false);
			// The comment is appended only when the overall figure has reached its final value, so
			// it appears at the end of the count and not partway through.
			if (overallToDisplay == results.getOverallResult() && isNotEmpty(results.getComment())) {
				overallScoreAndComment = overallScoreAndComment + results.getComment();
			}
			txv_overall_score_and_comment.setText(overallScoreAndComment);
		}
	}
	
	private void enableGUI() {
		enableOrDisableEverything(true);
	}

	private void disableGUI() {
		enableOrDisableEverything(false);
	}

	/**
	 * Only the views registered in allViews are affected, which are the five action buttons.
	 */
	private void enableOrDisableEverything(boolean enabledState) {
		for (View view : allViews) {
			view.setEnabled(enabledState);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.options_menu_no_functions, menu);
		return true;
	}

	/**
	 * Steps from 0 to the largest of the three scores, one step every 40 ms. A top score of 80
	 * takes 81 steps, about 3.2 seconds, before the buttons are enabled.
	 */
	class SuspenseThread extends Thread {
		final Calculator.CompleteResults theResults;
		final int maxProgress;
		int currentProgress = 0;

		public SuspenseThread(Calculator.CompleteResults theResults) {
			this.theResults = theResults;
			if (theResults != null) {
				// The largest score is used so all three displayed values reach their final
				// numbers; with no results the loop runs once at 0 and showResults does nothing.
				this.maxProgress = Math.max(Math.max(theResults.getHowMuchPersonOneLovesPersonTwo(), theResults.getHowMuchPersonTwoLovesPersonOne()), theResults.getOverallResult());
			} else {
				this.maxProgress = 0;
			}
		}

		@Override
		public void run() {
			super.run();
			// count the displayed results up step by step while the activity is active
			while (activityIsActive && currentProgress <= maxProgress) {
				// The Runnable reads the thread's counter when the UI thread runs it, which may
				// already be incremented; because showResults caps each value with min, the last
				// post still shows the exact final scores.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResults(currentProgress);
					}
				});
				currentProgress++;
				try {
					// An interrupt only cuts one pause short; the loop ends early only when
					// activityIsActive is cleared.
					Thread.sleep(40);
				} catch (InterruptedException e) {}
			}
			// Runs whether the loop completed or stopped because the activity went inactive, so
			// the buttons always end up enabled.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					enableGUI();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		// Cleared before the superclass call so the count-up thread sees it on its next pass.
		activityIsActive = false;
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		// The names come from results rather than the Intent fields and stay empty strings when
		// results is null.
		String personOne = "";
		String personTwo = "";
		if (results != null) {
			personOne = results.getPersonOne();
			personTwo = results.getPersonTwo();			
		} 		
		if (v == btnCopy) {
			if (results != null) {
				copyTextToClipboard(results.printResults(this) + getLoveCalculatorTextSignatureAsString());
				Toast.makeText(this, R.string.toast_message_copied_to_clipboard, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.toast_message_error_text_not_copied_to_clipboard, Toast.LENGTH_LONG).show();
			}
		} else if (v == btnEmail) {
			// With a screenshot, the body holds only the signature, which is told that an image is
			// attached; without one, the printed results go into the text instead.
			Uri resultsImage = getSavedScreenshotOfView(resultsContainer, "talc_results.jpg");
			String messageText = "";
			if (resultsImage == null && results != null) {
				messageText = results.printResults(this);
			} 
			messageText = messageText + getLoveCalculatorEmailSignatureAsString(resultsImage != null);
			if (resultsImage == null) {
				sendEmail("", getString(R.string.app_name) + " : " + getString(R.string.string_calculator__results_for) + " " + personOne + " " + getString(R.string.string_calculator_and) + " " + personTwo, messageText);				
			} else {
				sendEmailWithImage("", getString(R.string.app_name) + " : " + getString(R.string.string_calculator__results_for) + " " + personOne + " " + getString(R.string.string_calculator_and) + " " + personTwo, messageText, resultsImage);				
			}
		} else if (v == btnFacebook) {
			facebookAdapter.authorize(SimpleCalculatorResultActivity.this, SocialAuthAdapter.Provider.FACEBOOK);
		} else if (v == btnTwitter) {
			twitterAdapter.authorize(SimpleCalculatorResultActivity.this, SocialAuthAdapter.Provider.TWITTER);
		} else if (v == btnSave) {
			// Saving writes the same file name as the email path, then opens it as a jpg, or
			// reports an error if no image could be produced.
			Uri resultsImage = getSavedScreenshotOfView(resultsContainer, "talc_results.jpg");
			if (resultsImage == null) {
				Toast.makeText(this, R.string.string_error_results_image_could_not_be_saved,Toast.LENGTH_LONG).show(); 
			} else {
				openFile("jpg", resultsImage);
			}
		}
	}
	
	/**
	 * Reports an image upload's outcome; every Toast is posted through runOnUiThread so it shows
	 * on the UI thread whichever thread calls back.
	 */
	private final class MessageListener implements SocialAuthListener<Integer> {

		public MessageListener() {};
		
		@Override
		public void onExecute(final String providerName,final Integer status) {
			// The three HTTP success codes count as posted; any other status is reported as not
			// posted.
			if (status == 200 || status == 201 || status == 204) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SimpleCalculatorResultActivity.this, getString(R.string.string_social_media_results_posted_on) + " " + providerName, Toast.LENGTH_LONG).show();						
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SimpleCalculatorResultActivity.this, getString(R.string.string_social_media_results_not_posted_on) +" "+ providerName, Toast.LENGTH_LONG).show();						
					}
				});
			}
		}

		@Override
		public void onError(SocialAuthError e) {
			final String errorMessage = e.getMessage();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SimpleCalculatorResultActivity.this, getString(R.string.string_social_media_error_posting_error) + " " + errorMessage, Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	/**
	 * Handles authorization results for both providers; the success path builds and shows the
	 * posting dialog.
	 */
	private final class ResponseListener implements DialogListener {
		
		public ResponseListener() {};

		@Override
		public void onComplete(Bundle values) {
			if (results != null) {
				// The provider name from the returned bundle decides below which adapter posts and
				// how the default text is built.
				final String providerName = values.getString("provider");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SimpleCalculatorResultActivity.this, providerName + " " + getString(R.string.string_social_media_connected), Toast.LENGTH_LONG).show();
					}
				});
				String initialMessageText = "";
				final Bitmap bitmapToUse;
				final SocialAuthAdapter currentAdpater; 
				// Any provider other than Facebook is treated as Twitter here.
				if (SocialAuthAdapter.Provider.FACEBOOK.toString().equals(providerName)) {
					currentAdpater = facebookAdapter;
					initialMessageText = results.printResults(SimpleCalculatorResultActivity.this) + getLoveCalculatorTextSignatureAsString();
				} else 	{
					currentAdpater = twitterAdapter;
					initialMessageText = "#TALC Amazing Love Calculator Results for " + results.getPersonOne() + " and " + results.getPersonTwo()+ "" +".\n\nhttp://play.google.com/store/search?q=pub:Sample%20Studio";
					// Over 160 characters, everything from the last "http" onward is cut first,
					// but only when "http" isn't at index 0. If the text is still too long, it is
					// cut to 157 characters plus "...", giving exactly 160. Long names are what
					// push it over.
					if (initialMessageText.length() > 160) {
						if (initialMessageText.indexOf("http") > 0) {
							initialMessageText = initialMessageText.substring(0, initialMessageText.lastIndexOf("http"));
						} 
						if (initialMessageText.length() > 160) {
							// even if taken out the link, the text still too long
							initialMessageText = initialMessageText.substring(0, 157) + "...";
						}
					}
				}
				try {
					// A failed screenshot shows an error Toast and returns, so no dialog appears
					// and nothing is posted.
					bitmapToUse = takeScreenshotOfView(resultsContainer);
				} catch (Exception ex) {
					final String errorMessage = ex.getMessage();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SimpleCalculatorResultActivity.this, getString(R.string.string_error_results_image_screenshot_error_description) + " " + errorMessage, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				final String messageText = initialMessageText;				
				LayoutInflater layoutInflater = LayoutInflater.from(SimpleCalculatorResultActivity.this);
				View promptsView = layoutInflater.inflate(R.layout.prompts, null);
				final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SimpleCalculatorResultActivity.this);
				alertDialogBuilder.setView(promptsView);
				final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
				alertDialogBuilder
						.setCancelable(true)
						.setPositiveButton(getString(R.string.dialog_accept_button_text), new DialogInterface.OnClickListener() {
							// The user may have edited the text, so the Twitter limit is checked
							// again when they accept.
							public void onClick(DialogInterface dialog, int id) {
								try {
									String messageTextToUse = userInput.getText().toString();
									if ( SocialAuthAdapter.Provider.TWITTER.toString().equals(providerName)) {
										// The same rule as above, but at 140: cut from the last
										// "http" if it isn't at index 0, then to 137 characters
										// plus "..." if still over.
										if (messageTextToUse.length() > 140) {
											if (messageTextToUse.indexOf("http") > 0) {
												messageTextToUse = messageTextToUse.substring(0, messageTextToUse.lastIndexOf("http"));
											} 
											if (messageTextToUse.length() > 140) {
												// even if taken out the link, the text still too long
												messageTextToUse = messageTextToUse.substring(0, 137) + "...";
											}
										} 	 
									}
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(SimpleCalculatorResultActivity.this, getString(R.string.string_social_media_posting_image_on) + " "+ providerName + "...", Toast.LENGTH_LONG).show();						
										}
									});
									// The upload result comes back through a fresh
									// MessageListener; a failure before that shows an error Toast
									// instead.
									currentAdpater.uploadImageAsync(messageTextToUse, "talc_results.jpg", bitmapToUse, 100,new MessageListener());
								} catch (Exception e) {
									final String errorMessage = e.getMessage();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(SimpleCalculatorResultActivity.this, getString(R.string.string_social_media_error_posting_error) + errorMessage, Toast.LENGTH_LONG).show();
										}
									});
								}
							}
						})
						.setNegativeButton(getString(R.string.string_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
									}
								});
				// Prefills the editable field with the default text so the user starts from it.
				userInput.setText(messageText);
				// Creating and showing the dialog is posted to the UI thread, like the other UI
				// work in this listener.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();						
					}
				});
			}
		}

		/**
		 * Backing out of authorization does nothing; the buttons stay enabled so the user can try
		 * again.
		 */
		@Override
		public void onBack() {}

		/**
		 * An authorization failure is reported with the library's error message, posted to the UI
		 * thread.
		 */
		@Override
		public void onError(SocialAuthError error) {
			final String errorMessage = error.getMessage();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(SimpleCalculatorResultActivity.this, getString(R.string.string_social_media_authentication_error_on) + " " + errorMessage, Toast.LENGTH_LONG).show();						
				}
			});
		}

		/**
		 * A cancelled authorization is ignored in the same way as onBack.
		 */
		@Override
		public void onCancel() {}
	}
	
	
}
