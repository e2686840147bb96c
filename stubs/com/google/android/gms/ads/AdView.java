/*
 * Stand-in for the ads SDK's AdView. The ads SDK is not served here and no ad service is reached:
 * the view keeps the last request it was asked to load, serves no ad, and tells its listener that
 * the load failed. Once destroyed, as with the SDK's view, it loads nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	/** No ad was served, as there is no ad server behind this view. */
	private static final int ERROR_CODE_NO_FILL = 3;

	private AdListener adListener;

	private AdRequest request;

	private boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest) {
		if (destroyed) {
			return;
		}
		request = adRequest;
		if (adListener != null) {
			adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		}
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		destroyed = true;
		request = null;
	}
}
