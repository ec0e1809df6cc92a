// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (play-services-ads, not served here).
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * An ad request. No ad server stands behind this stand-in: a request never loads an ad. It fails with
 * ERROR_CODE_NETWORK_ERROR when the device has no connection, and with ERROR_CODE_NO_FILL otherwise.
 */
public final class AdRequest {
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;
	public static final String DEVICE_ID_EMULATOR = "B3EEABB8EE11C2BE770B684D95219ECB";

	AdRequest() {
	}

	/** Answers the request later on the main thread, as the SDK does. */
	void deliver(Context context, final AdListener listener) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
		final int error = network != null && network.isConnected() ? ERROR_CODE_NO_FILL : ERROR_CODE_NETWORK_ERROR;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailedToLoad(error));
		}
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
