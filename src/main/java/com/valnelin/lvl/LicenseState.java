package com.valnelin.lvl;

import com.google.android.vending.licensing.LicenseChecker;

/**
 * Holds a checker handle and whether the app counts as licensed.
 */
public final class LicenseState {

	protected static final String TAG = LicenseState.class.getSimpleName();

	/** A handle to the Android Licensing Framework **/
	public LicenseChecker licenseChecker;

	/**
	 * Defaults to false until set.
	 */
	public boolean licensed;

}
