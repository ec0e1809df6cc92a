/*
 * IntentService that checks a package's license when it receives the CHECK_LICENSE action. It
 * reads the package, public key and two result PendingIntents from the extras. If the licensing
 * permission is missing it reports denial at once; otherwise it starts a LicenseChecker.
 * LicenseCallback reports the outcome by sending the allowed or denied intent through
 * sendCallback, which also clears the checking flag. onDestroy releases the checker and clears the
 * flag as well.
 */
package com.valnelin.lvl;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.valnelin.sms.settings.Preferences;
import com.valnelin.utils.AppUtils;

public final class SmartLVLService extends IntentService {

	/**
	 * Set per request. If the extra is missing, it defaults to this app's package.
	 */
	String packageToCheck;

	PendingIntent allowedIntent;

	PendingIntent deniedIntent;

	/**
	 * Set true when a check starts and cleared only by resetChecking. While it is true, further
	 * CHECK_LICENSE intents are ignored.
	 */
	public boolean checking;

	private LicenseChecker checker;

	private Policy policy;

	private Preferences preferences;

	public SmartLVLService() {
		super("SmartLicenseChecker");
	}

	@Override
	protected final void onHandleIntent(final Intent intent) {
		// Null intents, other actions, and requests made while a check is still pending all fall
		// through and do nothing.
		if (intent != null && "com.valnelin.CHECK_LICENSE".equals(intent.getAction()) && !checking) {
			checking = true;

			// Extracting package to check
			packageToCheck = intent.getStringExtra("com.valnelin.EXTRA_PACKAGE_TO_CHECK");
			if (packageToCheck == null) {
				packageToCheck = getPackageName();
			}

			// Extracting other parameters
			final String publicKey = intent.getStringExtra("com.valnelin.EXTRA_PUBLIC_KEY");
			allowedIntent = intent.getParcelableExtra("com.valnelin.EXTRA_CALLBACK_LICENSE_CHECK_ALLOWED");
			deniedIntent = intent.getParcelableExtra("com.valnelin.EXTRA_CALLBACK_LICENSE_CHECK_DENIED");

			// Without the permission the check never starts; sendCallback fires the denied intent,
			// or nothing if it is null, and clears the flag.
			if (!AppUtils.getInstance().checkPermission(this, "com.android.vending.CHECK_LICENSE")) {
				Log.e("SmartLicenseChecker", getString(LicenseResources.StringIds.permission));
				sendCallback(deniedIntent);
			} else {

				// Initializing components
				if (preferences == null) {
					preferences = Preferences.getInstance();
				}

				if (policy == null) {
					policy = new ServerManagedPolicy(this, preferences);
				}

				// Creating the checker and starting the check
				checker = new LicenseChecker(this, packageToCheck, policy, publicKey);
				// The result arrives later through LicenseCallback, not as a return value.
				checker.checkAccess(new LicenseCallback());
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Releases the checker if one was created, then clears the flag so a later request is not
		// ignored.
		if (checker != null) {
			checker.onDestroy();
		}
		checker = null;

		resetChecking();
	}

	/**
	 * A null PendingIntent is skipped, and a cancelled one is ignored. The flag is cleared either
	 * way.
	 */
	final void sendCallback(final PendingIntent pi) {
		if (pi != null) {
			try {
				pi.send();
			} catch (final PendingIntent.CanceledException e) {}
		}

		resetChecking();
	}

	/**
	 * Clears the flag under the service's monitor and wakes any thread waiting on it.
	 */
	private void resetChecking() {
		synchronized (this) {
			checking = false;
			this.notifyAll();
		}
	}

	// Licencing checker callback
	final class LicenseCallback implements LicenseCheckerCallback {

		@Override
		public final void allow() {
			sendCallback(allowedIntent);
		}

		/**
		 * Only 686 (or 4282, which is mapped to it) sends the denied intent. For example,
		 * dontAllow gives 4282, which becomes 686 and triggers denial. Any other reason sends
		 * nothing and leaves checking true until onDestroy.
		 */
		@Override
		public final void applicationError(final int reason) {
			// The code reported by dontAllow() is handled like 686
			final int actualReason = (reason == 4282) ? 686 : reason;

			if (actualReason == 686) {
				sendCallback(deniedIntent);
			}
		}

		@Override
		public final void dontAllow() {
			applicationError(4282);
		}

	}
}
