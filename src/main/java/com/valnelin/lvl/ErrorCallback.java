/*
 * Runs when the user presses the dialog button it is attached to. It builds an intent from the
 * string given to the constructor, starts it, and finishes the hosting activity. If building or
 * starting the intent throws, it shows a non-cancelable warning with the exception's message, and
 * that warning's positive button finishes the activity through FinishCallback.
 */
package com.valnelin.lvl;

import android.app.Activity;
import android.content.Intent;

import com.valnelin.app.ActivityFragment;
import com.valnelin.app.DialogBuilder;
import com.valnelin.utils.IntentUtils;

final class ErrorCallback implements ActivityFragment.DialogListener {

	private final String licenseKey;

	private final boolean finishOnSuccess;

	@Override
	public final void onClick(final ActivityFragment fragment) {
		final String licenseKey = ErrorCallback.this.licenseKey;
		final boolean finishOnSuccess = ErrorCallback.this.finishOnSuccess;

		try {
			// LicenseDialogActivity passes its package-name extra here, so the string may be null
			// when that extra is missing.
			final Intent intent = IntentUtils.createHandleLicenseIntent(licenseKey);
			IntentUtils.startActivity(fragment.getActivity(), intent);

			// The only constructor sets this to true, so a successful start always finishes the
			// activity; a throw skips this step.
			if (finishOnSuccess) {
				fragment.getActivity().finish();
			}
		} catch (final Exception e) {
			final Activity activity = fragment.getActivity();
			final String message = e.getMessage();

			final DialogBuilder builder = DialogBuilder.createWarning(activity);
			// The dialog is non-cancelable, so the only way out is the positive button, which
			// finishes the activity.
			builder.setCancelable(false);
			builder.setTitle(android.R.string.dialog_alert_title);
			builder.setMessage(message);
			builder.setPositiveListener(FinishCallback.getInstance());
			// Same tag string that LicenseDialogActivity.configureDialog puts on its own dialog.
			builder.tag = "com.valnelin.DIALOG_LICENSE_ERROR";

			builder.show();
		}
	}

	ErrorCallback(final String licenseKey) {
		this.licenseKey = licenseKey;
		finishOnSuccess = true;
	}

}
