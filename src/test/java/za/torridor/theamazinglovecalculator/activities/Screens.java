package za.torridor.theamazinglovecalculator.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import za.torridor.theamazinglovecalculator.R;

/** Drives the app's screens the way a user reaches them: from the launcher, through the intents they start. */
final class Screens {

	private Screens() {
	}

	/** The launcher activity from the manifest, created and shown. */
	static Activity launch() throws ClassNotFoundException {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	static <T extends Activity> T show(Class<T> type, Intent intent) {
		final T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/** Opens the screen that the activity started last, checking that it is of the given type. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		final Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return show(type, intent);
	}

	/** The calculator, reached from the main menu. */
	static SimpleCalculatorActivity calculator() throws ClassNotFoundException {
		final Activity menu = launch();
		click(menu, R.id.buttonMenuChoiceSimpleCalculator);
		return follow(menu, SimpleCalculatorActivity.class);
	}

	/** The result screen for two names, reached through the calculator. */
	static SimpleCalculatorResultActivity result(String personOne, String personTwo) throws ClassNotFoundException {
		final Activity calculator = calculator();
		type(calculator, R.id.edtEnterPersonOne, personOne);
		type(calculator, R.id.edtEnterPersonTwo, personTwo);
		click(calculator, R.id.buttonCalculate);
		return follow(calculator, SimpleCalculatorResultActivity.class);
	}

	/** The result screen once its scores have counted up and its buttons work. */
	static SimpleCalculatorResultActivity countedResult(String personOne, String personTwo) throws Exception {
		return counted(result(personOne, personTwo));
	}

	/** Waits for the result screen's count-up, so that its thread is done before the test ends. */
	static SimpleCalculatorResultActivity counted(SimpleCalculatorResultActivity result) throws Exception {
		idleUntil(() -> result.findViewById(R.id.buttonEmail).isEnabled());
		return result;
	}

	/** Opens the list screen that the activity started, once it has worked out its scores. */
	static SimpleListResultActivity listed(Activity from) throws Exception {
		idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		final SimpleListResultActivity list = follow(from, SimpleListResultActivity.class);
		idleUntil(() -> list.listAdapter != null && !list.progressBar.isShown());
		return list;
	}

	/** The list of the best famous female matches for a person, reached through the celebrity match. */
	static SimpleListResultActivity femaleMatches(String person) throws Exception {
		final Activity menu = launch();
		click(menu, R.id.buttonMenuChoiceFindFemaleCelebrityMatch);
		final Activity search = follow(menu, SimpleFindMatchActivity.class);
		type(search, R.id.edtMainPerson, person);
		click(search, R.id.buttonSearch);
		return listed(search);
	}

	/** Long-presses a row of the list and returns the texts of the context menu that opens. */
	static List<String> longPress(ListView list, int position) {
		list.setSelection(position);
		idle();
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		idle();
		final ListAdapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		final List<String> texts = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			texts.add(items.getItem(i).toString());
		}
		return texts;
	}

	/** Chooses an item of the context menu that is open. */
	static void choose(int item) {
		shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
		idle();
	}

	/** The email that the activity offered last through a chooser. */
	static Intent sentEmail(Activity activity) {
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** Installs another app that views links of the given scheme. */
	static void installViewerOf(String scheme) {
		final ComponentName viewer = new ComponentName("a.viewer", "a.viewer.View");
		final IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
		links.addCategory(Intent.CATEGORY_DEFAULT);
		links.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, links);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screen's own threads run, handling what they post, until the condition holds. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
