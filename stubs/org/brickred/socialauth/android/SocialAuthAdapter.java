/*
 * Stand-in for the Android SocialAuth library's SocialAuthAdapter, which is not served here.
 * Facebook and Twitter sign-in is not rebuilt: authorize signs in at once to a provider that was
 * added. An upload encodes the picture at the given quality and reports 200 when that worked; no
 * network is reached.
 */
package org.brickred.socialauth.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK, TWITTER
	}

	private static final int STATUS_OK = 200;

	private static final int STATUS_BAD_REQUEST = 400;

	private final DialogListener dialogListener;

	private final Map<Provider, Integer> providerLogos = new EnumMap<Provider, Integer>(Provider.class);

	private Provider currentProvider;

	public SocialAuthAdapter(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	public void addProvider(Provider provider, int logo) {
		providerLogos.put(provider, logo);
	}

	public void addCallBack(Provider provider, String callbackUrl) {
		// Sign-in completes at once here, so no callback page is ever visited.
	}

	public void authorize(Context context, Provider provider) {
		if (!providerLogos.containsKey(provider)) {
			dialogListener.onError(new SocialAuthError(provider + " was not added", null));
			return;
		}
		currentProvider = provider;
		final Bundle values = new Bundle();
		values.putString("provider", provider.toString());
		dialogListener.onComplete(values);
	}

	public void uploadImageAsync(final String message, final String fileName, final Bitmap bitmap, final int quality,
			final SocialAuthListener<Integer> listener) {
		final String providerName = String.valueOf(currentProvider);
		new Thread() {
			@Override
			public void run() {
				final ByteArrayOutputStream encoded = new ByteArrayOutputStream();
				final Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG;
				final boolean uploaded = bitmap != null && bitmap.compress(format, quality, encoded) && encoded.size() > 0;
				listener.onExecute(providerName, uploaded ? STATUS_OK : STATUS_BAD_REQUEST);
			}
		}.start();
	}
}
