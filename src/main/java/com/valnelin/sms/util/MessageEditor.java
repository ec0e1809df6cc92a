/*
 * A text field that can show a clear button at its right end. When the "showClearOnEditText"
 * preference is on, the icon is shown whenever the field has text and hidden when it is empty.
 * Lifting a finger over the icon empties the field.
 */
package com.valnelin.sms.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.valnelin.sms.settings.Preferences;
import com.valnelin.sms.free.R;
import com.valnelin.utils.AppUtils;

public class MessageEditor extends EditText {

	/**
	 * Stays null when the preference is off; then no listener is added and updateClearIcon is
	 * never called.
	 */
	Drawable clearIcon;

    public MessageEditor(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setupClearButton();
	}

    public MessageEditor(final Context context, final AttributeSet attrs) {
        super(context, attrs);
		setupClearButton();
	}

    public MessageEditor(final Context context) {
        super(context);
		setupClearButton();
	}

	private void setupClearButton() {

		// isInEditMode is true in the layout editor's preview, where the preferences are not read.
		if (!isInEditMode()) {
			final Preferences preferences = Preferences.getInstance();
			if (preferences.getBoolean("showClearOnEditText")) {
				clearIcon = AppUtils.getInstance().getDrawable(getContext(), R.drawable.ic_clear);
				updateClearIcon();
				setOnTouchListener(new OnTouchListener() {
					@Override
					public final boolean onTouch(final View v, final MotionEvent event) {
						// Index 2 is the right compound drawable, so taps only count while the
						// icon is shown.
						if (getCompoundDrawables()[2] != null) {
							// For example, with width 400, right padding 16 and a 48-pixel icon, a
							// tap counts when x is above 336.
							final boolean tappedX = event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth();
							if (event.getAction() == MotionEvent.ACTION_UP) {
								if (tappedX) {
									setText("");
								}
							}
						}
						// Returning false lets the normal touch handling (cursor, focus, keyboard)
						// still run.
						return false;
					}
				});
				addTextChangedListener(new TextWatcher() {

					// This runs for every change, including setText(""), which removes the icon
					// again.
					@Override public final void onTextChanged(CharSequence s, int start, int before, int count) { updateClearIcon(); }
					@Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override public final void afterTextChanged(Editable s) {}

				});
			}
		}
	}

	protected final void updateClearIcon() {
        if (TextUtils.isEmpty(getText().toString())) {
            setCompoundDrawables(null, null, null, null);
        } else {
            // The intrinsic-bounds variant sizes the icon itself, so its bounds need not be set
            // before.
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
        }
    }

}
