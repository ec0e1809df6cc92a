/*
 * A Supplier that decodes R.drawable.ic_alerts_and_states_warning_dark into a bitmap, using the
 * image view only for its Resources. The raw type means callers receive an Object and must cast
 * it.
 */
package com.valnelin.sms.activity.prefs;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.valnelin.sms.free.R;

final class WarningIconLoader implements java.util.function.Supplier {

	private final ImageView imageView;
	
	WarningIconLoader(ImageView imageView){
		this.imageView = imageView;
	}
	
	@Override
	public Object get() {
        return BitmapFactory.decodeResource(this.imageView.getResources(), R.drawable.ic_alerts_and_states_warning_dark);

    }
}
