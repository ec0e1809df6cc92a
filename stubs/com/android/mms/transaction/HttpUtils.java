// Stand-in for the Android MMS app's com.android.mms.transaction.HttpUtils (not served here): one HTTP exchange
// with the MMS centre, through the access point's proxy when it has one.
package com.android.mms.transaction;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class HttpUtils {
	private HttpUtils() {
	}

	/**
	 * Sends the PDU (method 1, POST) or fetches the url (method 2, GET) and returns the answer's body.
	 */
	public static byte[] httpConnection(Context context, long token, String url, byte[] pdu, int method,
			boolean isProxySet, String proxyHost, int proxyPort) throws IOException {
		Proxy proxy = isProxySet ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)) : Proxy.NO_PROXY;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
		try {
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setRequestProperty("Accept", "*/*, application/vnd.wap.mms-message, application/vnd.wap.sic");
			if (method == 1) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/vnd.wap.mms-message");
				connection.setFixedLengthStreamingMode(pdu.length);
				OutputStream out = connection.getOutputStream();
				out.write(pdu);
				out.close();
			}
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) throw new IOException("HTTP error " + status + " from " + url);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
			in.close();
			return body.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
