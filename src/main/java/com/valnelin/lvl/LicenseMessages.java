/*
 * Produces the localized "not licensed" text and prefers an application's display label over its
 * raw package name.
 */
package com.valnelin.lvl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class LicenseMessages {

	public static String getLicenseMessage(final Context context, final String pkgName) {
		// A null pkgName selects not_licensed_simple and this app's own package. Any other value
		// selects not_licensed with that package.
		int resource = (pkgName == null) ? LicenseResources.StringIds.not_licensed_simple : LicenseResources.StringIds.not_licensed;
		String finalPackageName = (pkgName == null) ? context.getPackageName() : pkgName;

		try {
			final PackageManager pm = context.getPackageManager();
			// If the package is not installed, NameNotFoundException is swallowed and the raw
			// package name stays as the format argument.
			final ApplicationInfo applicationInfo = pm.getApplicationInfo(finalPackageName, 0);
			finalPackageName = pm.getApplicationLabel(applicationInfo).toString();
		} catch (final PackageManager.NameNotFoundException e) {}

		// getString(int, Object...) fills the string resource's format placeholder with the label
		// or package name.
		return context.getString(resource, finalPackageName);
	}

}
