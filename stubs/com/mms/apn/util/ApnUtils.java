// Stand-in for the third-party MMS access-point helper (com.mms.apn.util, not served here): the access point
// that MMS downloads and sends use.
package com.mms.apn.util;

import android.content.Context;

import com.google.android.mms.APN;

public final class ApnUtils {
	private ApnUtils() {
	}

	public static APN loadApn(Context context) {
		return ApnHelper.getCurrentApn(context);
	}
}
