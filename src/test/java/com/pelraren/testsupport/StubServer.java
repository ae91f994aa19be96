package com.pelraren.testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the stand-ins (node stubs/server.js: the app's server on 8080, media on 80, IP geolocation on 443) for tests,
 * and reads their outbox and test control paths (so a server another test run started serves as well).
 */
public class StubServer {

	private static final File DIR = new File(System.getProperty("basedir", System.getProperty("user.dir")));
	private static final File LOG = new File(DIR, "target/stubs.log");

	/** Starts node stubs/server.js unless something already listens on 8080; the JVM's exit stops it. */
	public static synchronized void start() {
		if (listening()) return;
		try {
			LOG.getParentFile().mkdirs();
			final Process p = new ProcessBuilder("node", "stubs/server.js").directory(DIR)
					.redirectErrorStream(true).redirectOutput(LOG).start();
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() { p.destroy(); }
			});
			for (int i = 0; i < 200; i++) {
				if (log().contains("READY")) return;
				if (!p.isAlive()) break;
				Thread.sleep(100);
			}
			throw new IllegalStateException("stand-ins did not start:\n" + log());
		} catch (Exception e) {
			throw new IllegalStateException("cannot start node stubs/server.js", e);
		}
	}

	/** The last OTP the stand-in "sent by SMS" to this number, or null if none shows within ~3 s. */
	public static String otpFor(String mobile) {
		Pattern pat = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": OTP (\\d+)");
		for (int i = 0; i < 30; i++) {
			String otp = null;
			Matcher m = pat.matcher(call("GET", "/test/outbox", null));
			while (m.find()) otp = m.group(1);
			if (otp != null) return otp;
			try { Thread.sleep(100); } catch (InterruptedException e) { break; }
		}
		return null;
	}

	/** Makes getAdDetails answer the named ad set of stubs/data.json ("static", "video", "audio", "all", "none"); "" restores per-location sets. */
	public static String useAdSet(String name) {
		return call("POST", "/test/adSet", "{\"name\":\"" + name + "\"}");
	}

	/** JSON text of the counters: {"ads":{adId:{likes,dislikes,ratings,points}},"banners":{adId:taps},"content":{contentId:plays}}. */
	public static String counts() {
		return call("GET", "/test/counts", null);
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 8080), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static String log() {
		try {
			return new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

	private static String call(String method, String path, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/json");
				OutputStream out = c.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
			in.close();
			return new String(buf.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException(method + " " + path + " failed", e);
		}
	}
}
