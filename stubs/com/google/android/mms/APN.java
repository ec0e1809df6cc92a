// Stand-in for the APN value class of the third-party MMS access-point helper (com.google.android.mms.APN,
// not served here): the access point through which MMS go to and come from the MMS centre.
package com.google.android.mms;

import android.text.TextUtils;

public class APN {
	public String name;
	/** Address of the MMS centre (MMSC), where MMS are sent. */
	public String mmsc;
	/** Port of the MMS proxy, as typed. */
	public String port;
	/** Host of the MMS proxy; empty for none. */
	public String proxy;

	/** The proxy port; 80 when none or not a number. */
	public int getProxyPort() {
		try {
			return Integer.parseInt(port.trim());
		} catch (RuntimeException e) {
			return 80;
		}
	}

	/** An access point without an MMS centre cannot be used. */
	public boolean isValid() {
		return !TextUtils.isEmpty(mmsc);
	}
}
