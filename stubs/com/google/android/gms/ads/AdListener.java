/*
 * Stand-in for the ads SDK's AdListener. The ads SDK is not served here and no ad service is
 * reached; this holds only the callbacks that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}

	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}
}
