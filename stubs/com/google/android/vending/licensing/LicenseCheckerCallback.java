// Stand-in for the Play licensing library's com.google.android.vending.licensing.LicenseCheckerCallback (LVL, not served here).
package com.google.android.vending.licensing;

/** Told the outcome of LicenseChecker.checkAccess. */
public interface LicenseCheckerCallback {
	void allow();

	void dontAllow();

	void applicationError(int errorCode);
}
