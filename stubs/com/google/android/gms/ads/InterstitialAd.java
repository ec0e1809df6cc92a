// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (play-services-ads, not served here).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad. Since no ad ever loads (see AdRequest), isLoaded stays false and show has nothing to show.
 */
public final class InterstitialAd {
	private final Context context;
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adUnitId == null) throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
		request.deliver(context, listener);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
