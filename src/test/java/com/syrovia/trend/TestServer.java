/*
 * Copies conf and dic from the working directory into a new temporary IN2_HOME, picks a free port
 * and rewrites conf/trend.ini so the port and each given setting appear once, at the end. It then
 * points the system properties and IN2TrendProperties at that home, and start runs ServerMain in
 * this JVM and polls the port. home and port are static, so the other test classes read them after
 * either call.
 */
package com.syrovia.trend;

import com.syrovia.trend.server.ServerMain;
import com.syrovia.trend.util.IN2TrendProperties;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Starts the server as the README does, in this JVM, on a copy of the shipped conf/ and dic/ in a
 * new IN2_HOME with the given settings changed. Each test class runs in its own JVM.
 */
public class TestServer {
	public static File home;
	public static int port;

	public static File prepareHome(Map<String, String> settings) throws IOException {
		home = Files.createTempDirectory("trend-home").toFile();
		for (String dir : new String[] { "conf", "dic" }) {
			Path from = Paths.get(dir);
			try (Stream<Path> files = Files.walk(from)) {
				for (Path f : (Iterable<Path>) files::iterator) {
					// Relativizing against the source keeps subfolders in place under the new
					// home.
					Path to = home.toPath().resolve(dir).resolve(from.relativize(f).toString());
					if (Files.isDirectory(f)) {
						Files.createDirectories(to);
					} else {
						Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		port = freePort();
		Path ini = home.toPath().resolve("conf/trend.ini");
		List<String> lines = new ArrayList<>(Files.readAllLines(ini, StandardCharsets.UTF_8));
		// Removes the old port line and any line for a given key, so each appended value is the
		// only one for its key.
		lines.removeIf(l -> l.startsWith("SERVER.TREND_SEARCHER.PORT=")
				|| settings.keySet().stream().anyMatch(k -> l.startsWith(k + "=")));
		lines.add("SERVER.TREND_SEARCHER.PORT=" + port);
		settings.forEach((k, v) -> lines.add(k + "=" + v));
		Files.write(ini, lines, StandardCharsets.UTF_8);
		System.setProperty("IN2_HOME", home.getPath());
		System.setProperty("IN2_SERVER", "TREND_SEARCHER");
		IN2TrendProperties.IN2_HOME = home.getPath();
		return home;
	}

	/** prepareHome, then ServerMain's own start; returns once the socket answers. */
	public static void start(Map<String, String> settings) throws Exception {
		prepareHome(settings);
		ServerMain.initProperties();
		ServerMain.RunServer();
		// Up to 100 tries 100 ms apart, about 10 s, before giving up.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("server did not start on " + port);
	}

	public static int freePort() throws IOException {
		// Binding port 0 lets the system choose an unused port; the socket is closed at once so
		// the server can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
