/*
 * Holds the date as a colon-separated string that onSetInitialValue loads from storage or the XML
 * default and writes back. onBindDialogView splits that string into the picker. onDialogClosed
 * rebuilds the string from the picker and saves it only when the dialog is confirmed and the
 * change listener accepts the new value.
 */
package za.torridor.theamazinglovecalculator.generics;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

/**
 * The settings' date-of-birth entry: a dialog with a date picker. The picked date is stored under
 * the preference's key as "day:month:year", with the month zero-based as Calendar's is, so
 * "1:0:2010" is the first of January 2010.
 */
public class DatePreference extends DialogPreference {

	/**
	 * The current value in day:month:year form; onSetInitialValue must set it before the dialog is
	 * bound, since binding splits it with the getters below.
	 */
	private String date;

	/**
	 * Created anew each time the dialog view is built, and read back when the dialog closes.
	 */
	private DatePicker picker;

	public DatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each getter splits on ':' and parses one field, so for "1:0:2010" getDay gives 1, getMonth 0
	 * and getYear 2010; a string with too few fields or a non-number throws.
	 */
	public static int getDay(String date) {
		return Integer.parseInt(date.split(":")[0]);
	}

	public static int getMonth(String date) {
		return Integer.parseInt(date.split(":")[1]);
	}

	public static int getYear(String date) {
		return Integer.parseInt(date.split(":")[2]);
	}

	@Override
	protected View onCreateDialogView() {
		picker = new DatePicker(getContext());
		return picker;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// DatePicker.updateDate takes year, month and day, the reverse of the stored order.
		picker.updateDate(getYear(date), getMonth(date), getDay(date));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Built in the same order the getters read, with the picker's zero-based month.
			final String picked = picker.getDayOfMonth() + ":" + picker.getMonth() + ":" + picker.getYear();
			// If the listener rejects the value, neither the field nor storage changes.
			if (callChangeListener(picked)) {
				date = picked;
				persistString(date);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When nothing is stored, getPersistedString(null) yields null; writing the value straight
		// back puts the XML default into storage on first use.
		date = restorePersistedValue ? getPersistedString(null) : (String) defaultValue;
		persistString(date);
	}
}
