// Stand-in for the third-party MMS access-point helper (com.mms.apn.util, not served here): keeps the custom
// access point the user set, else reads the phone's current MMS access point from Telephony.Carriers.
package com.mms.apn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.google.android.mms.APN;

public final class ApnHelper {
	private static final String[] CARRIER_COLUMNS = {"name", "mmsc", "mmsport", "mmsproxy"};

	private ApnHelper() {
	}

	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("mms_apn", Context.MODE_PRIVATE);
	}

	/** The custom access point when one was set, else the phone's; fields are empty when neither is known. */
	public static APN getCurrentApn(Context context) {
		APN apn = new APN();
		SharedPreferences custom = store(context);
		if (custom.contains("mmsc")) {
			apn.name = custom.getString("name", "");
			apn.mmsc = custom.getString("mmsc", "");
			apn.port = custom.getString("port", "");
			apn.proxy = custom.getString("proxy", "");
			return apn;
		}
		apn.name = apn.mmsc = apn.port = apn.proxy = "";
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.withAppendedPath(Telephony.Carriers.CONTENT_URI, "current"),
					CARRIER_COLUMNS, "type LIKE ?", new String[]{"%mms%"}, null);
			if (cursor != null && cursor.moveToFirst()) {
				apn.name = value(cursor, 0);
				apn.mmsc = value(cursor, 1);
				apn.port = value(cursor, 2);
				apn.proxy = value(cursor, 3);
			}
		} catch (RuntimeException e) {
			// the phone's access points can only be read by system apps on newer Androids
		} finally {
			if (cursor != null) cursor.close();
		}
		return apn;
	}

	private static String value(Cursor cursor, int column) {
		String value = cursor.getString(column);
		return value == null ? "" : value;
	}

	/** Keeps the access point as the custom one, used from now on. */
	public static void saveApn(Context context, APN apn) {
		store(context).edit().putString("name", apn.name).putString("mmsc", apn.mmsc).putString("port", apn.port)
				.putString("proxy", apn.proxy).apply();
	}
}
