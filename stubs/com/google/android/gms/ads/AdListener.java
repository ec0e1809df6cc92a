// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (play-services-ads, not served here).
package com.google.android.gms.ads;

/**
 * Told how an ad request ended. Both callbacks do nothing by default; subclasses override the ones they need.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
