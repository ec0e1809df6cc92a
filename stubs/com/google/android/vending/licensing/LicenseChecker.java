// Stand-in for the Play licensing library's com.google.android.vending.licensing.LicenseChecker (LVL, not served here),
// together with its licence server: the server refuses every package.
package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Asks the licence server about a package and lets the policy decide. The stand-in server answers NOT_LICENSED to
 * every request, at once, so the callback is told before checkAccess returns.
 */
public class LicenseChecker {
	private final Policy policy;

	public LicenseChecker(Context context, String packageName, Policy policy, String publicKey) {
		this.policy = policy;
	}

	public synchronized void checkAccess(LicenseCheckerCallback callback) {
		policy.processServerResponse(Policy.NOT_LICENSED);
		if (policy.allowAccess()) {
			callback.allow();
		} else {
			callback.dontAllow();
		}
	}

	/** Nothing to unbind: the stand-in server is in process. */
	public synchronized void onDestroy() {
	}
}
