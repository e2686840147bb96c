/*
 * Stand-in for the Android SocialAuth library's DialogListener, which is not served here. It
 * receives the outcome of a sign-in.
 */
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {

	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
