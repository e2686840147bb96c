/*
 * Stand-in for the Android SocialAuth library's SocialAuthListener, which is not served here. It
 * receives the outcome of an upload.
 */
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

	void onExecute(String provider, T t);

	void onError(SocialAuthError error);
}
