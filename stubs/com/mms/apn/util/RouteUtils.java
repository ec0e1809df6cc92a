// Stand-in for the third-party MMS access-point helper (com.mms.apn.util, not served here): asks for a route over
// the mobile MMS network to the host that an MMS exchange talks to (the proxy when there is one).
package com.mms.apn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;

public final class RouteUtils {
	private RouteUtils() {
	}

	public static void ensureRouteToHost(Context context, String url, String proxy) throws IOException {
		String host = TextUtils.isEmpty(proxy) ? Uri.parse(url).getHost() : proxy;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (host == null || !manager.requestRouteToHostAddress(ConnectivityManager.TYPE_MOBILE_MMS, InetAddress.getByName(host))) {
			throw new IOException("Cannot establish route to " + host + " for " + url);
		}
	}
}
