package za.torridor.theamazinglovecalculator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the launcher activity is resolved from the manifest,
 * created, and the screen's title and the texts of its visible views are printed. Not part of the
 * test run; start it with: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		final Context context = RuntimeEnvironment.getApplication();
		final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		System.out.println(activity.getTitle());
		printTexts(activity.findViewById(android.R.id.content));
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
