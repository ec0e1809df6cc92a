// Stand-in for the operator's MMS centre (MMSC), which a test host cannot reach: an HTTP server bound to
// 127.0.0.1 only. It keeps every MMS sent to it (POST of an m-send-req, answered with an m-send-conf) and serves a
// kept message for download (GET of its location) as the m-retrieve-conf an MMSC hands to the recipient. It also
// answers requests made through it as a proxy, so an access point whose proxy or MMSC is this server points every
// MMS exchange here, whatever host a content location names.
package com.valnelin.stubs.mmsc;

import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MmscStandInServer {
	private final HttpServer server;
	private final List<byte[]> messages = new CopyOnWriteArrayList<>();

	private MmscStandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/mms", this::handle);
		server.start();
	}

	public static MmscStandInServer start() throws IOException {
		return new MmscStandInServer();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The MMSC address to set in the access point. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/mms";
	}

	/** The messages kept so far (sent to it or stored), as their PDUs. */
	public List<byte[]> getMessages() {
		return messages;
	}

	/** Keeps a message PDU (an m-send-req) for download; returns its content location. */
	public String store(byte[] pdu) {
		messages.add(pdu);
		return getUrl() + "/" + (messages.size() - 1);
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] pdu = read(exchange.getRequestBody());
			GenericPdu request = new PduParser(pdu, false).parse();
			if (request instanceof SendReq) {
				store(pdu);
				answer = sendConf(((SendReq) request).getTransactionId(), "MSG" + messages.size());
			} else {
				answer = new byte[0];
				status = 400;
			}
		} else {
			String path = exchange.getRequestURI().getPath();
			int index = -1;
			try {
				index = Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
			} catch (NumberFormatException e) {
				// no such message
			}
			if (index >= 0 && index < messages.size()) {
				answer = messages.get(index).clone();
				// m-send-req becomes m-retrieve-conf: the same headers and body.
				if ((answer[0] & 0xff) == PduHeaders.MESSAGE_TYPE && (answer[1] & 0xff) == PduHeaders.MESSAGE_TYPE_SEND_REQ) {
					answer[1] = (byte) PduHeaders.MESSAGE_TYPE_RETRIEVE_CONF;
				}
			} else {
				answer = new byte[0];
				status = 404;
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/vnd.wap.mms-message");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	/** An m-send-conf with response status Ok (WAP-209 encoding). */
	private static byte[] sendConf(byte[] transactionId, String messageId) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[]{(byte) 0x8c, (byte) 0x81, (byte) 0x98});
		out.write(transactionId);
		out.write(new byte[]{0, (byte) 0x8d, (byte) 0x92, (byte) 0x92, (byte) 0x80, (byte) 0x8b});
		out.write(messageId.getBytes("US-ASCII"));
		out.write(0);
		return out.toByteArray();
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
