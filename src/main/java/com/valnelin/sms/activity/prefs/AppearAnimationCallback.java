/*
 * Takes a decoded bitmap, shows it in the image view with the R.anim.appear animation, then hides
 * the second view through Utils.hideView.
 */
package com.valnelin.sms.activity.prefs;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.function.Consumer;

import com.valnelin.Utils;
import com.valnelin.sms.free.R;

final class AppearAnimationCallback implements Consumer {
	private final ThemeChooserActivity.ThemeChooserListener owner;
	private final ImageView imageView;
	private final View view;
	
	AppearAnimationCallback(ThemeChooserActivity.ThemeChooserListener owner, ImageView imageView, View view) {
		this.owner = owner;
		this.imageView = imageView;
		this.view = view;
	}
	

	@Override
	public void accept(Object bitmap) {
		Animation fadeInAnim = AnimationUtils.loadAnimation(owner.activity, R.anim.appear);
        // The interface is raw, so accept can receive any Object; anything that is not a Bitmap
        // fails here with a ClassCastException.
        imageView.setImageBitmap((android.graphics.Bitmap) bitmap);
        imageView.startAnimation(fadeInAnim);
		
        Utils.hideView(view);

	}
	
	
}
