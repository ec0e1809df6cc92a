// Stand-in for the font-pack download server, which a test host cannot reach: an HTTP server bound to 127.0.0.1
// only. GET <url><language>.zip answers a zip archive holding the given font files (one entry per file, its own
// name), the format DownloadFontPackService unpacks into the pack's folder. The setting "fontPackServer" points
// the app at getUrl().
package com.valnelin.stubs.fontserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FontPackStandInServer {
	private final HttpServer server;
	private final File[] fonts;

	private FontPackStandInServer(File[] fonts) throws IOException {
		this.fonts = fonts;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/fonts/", this::handle);
		server.start();
	}

	/** Serves every pack as an archive of these font files. */
	public static FontPackStandInServer start(File... fonts) throws IOException {
		return new FontPackStandInServer(fonts);
	}

	public void stop() {
		server.stop(0);
	}

	/** The address to store in the setting "fontPackServer" (the pack name and ".zip" follow it). */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/fonts/";
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith(".zip")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (File font : fonts) {
				zip.putNextEntry(new ZipEntry(font.getName()));
				Files.copy(font.toPath(), zip);
				zip.closeEntry();
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "application/zip");
		exchange.sendResponseHeaders(200, bytes.size());
		try (OutputStream out = exchange.getResponseBody()) {
			bytes.writeTo(out);
		}
	}
}
