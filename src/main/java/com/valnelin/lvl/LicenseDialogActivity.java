/*
 * Builds the non-cancelable "not licensed" warning for the package named in the intent extra. The
 * message text comes from LicenseMessages. The buy (negative) button hands the package name to
 * ErrorCallback, and the exit (positive) button finishes the activity. configureDialog adds a
 * cancel button when a pending-intent extra is present and tags the dialog.
 */
package com.valnelin.lvl;

import android.app.PendingIntent;

import com.valnelin.app.DialogActivity;
import com.valnelin.app.DialogBuilder;

public final class LicenseDialogActivity extends DialogActivity {

	@Override
	public final DialogBuilder createDialog() {
		// If the extra is absent this is null; LicenseMessages then falls back to this app's own
		// package and simpler wording.
		final String packageName = getIntent().getStringExtra("com.valnelin.lvl.EXTRA_PACKAGE_NAME");

		final String title = getString(android.R.string.dialog_alert_title);
		final String message = LicenseMessages.getLicenseMessage(LicenseDialogActivity.this, packageName);

		final DialogBuilder builder = DialogBuilder.createWarning(this);
		builder.setCancelable(false);
		builder.setTitle(title).setMessage(message);
		// Buy goes on the negative slot and exit on the positive one.
		builder.setNegativeButton(LicenseResources.StringIds.buy).setNegativeListener(new ErrorCallback(packageName));
		builder.setPositiveButton(LicenseResources.StringIds.exit).setPositiveListener(new FinishIfRequestedCallback());

		return builder;
	}

	@Override
	public final void configureDialog(final DialogBuilder builder) {
		final PendingIntent cancelIntent = getIntent()
				.getParcelableExtra("com.valnelin.app.DialogActivity.EXTRA_PENDING_INTENT_ON_CANCEL");

		if (cancelIntent != null) {
			// The cancel button reuses the buy label but fires the supplied PendingIntent.
			setCancelButton(builder, getString(LicenseResources.StringIds.buy), cancelIntent);
		}

		builder.tag = "com.valnelin.DIALOG_LICENSE_ERROR";
	}

}
