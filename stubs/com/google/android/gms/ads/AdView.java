// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (play-services-ads, not served here).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Banner view. Since no ad ever loads (see AdRequest), it stays empty; its listener hears why.
 */
public final class AdView extends FrameLayout {
	private AdListener listener;
	private boolean destroyed;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (!destroyed) request.deliver(getContext(), listener);
	}

	public void pause() {
	}

	public void resume() {
	}

	/** After destroy the view answers no more requests. */
	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
