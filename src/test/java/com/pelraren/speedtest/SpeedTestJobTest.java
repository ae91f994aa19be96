/*
 * Robolectric tests for the download speed test and its banner pager. The worker prints
 * "downloadTime N bytesIn M" to standard output, so setUp sends System.out into a buffer and
 * finished() parses those figures to work out exactly what the speed text, the Download label and
 * the dial must show. One test starts from the hub, runs a refresh, steps the banner pager by hand
 * and counts banner taps on the server. The other routes every connection to a closed port and
 * expects the test to end at zero and be runnable again.
 */
package com.pelraren.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.R;
import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;
import com.pelraren.util.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestJobTest {

	/**
	 * Group 1 is the milliseconds taken and group 2 is the bytes read.
	 */
	private static final Pattern RESULT = Pattern.compile("downloadTime (\\d+) bytesIn (\\d+)");

	private final PrintStream stdout = System.out;
	/**
	 * The PrintStream is created with autoflush, so each printed line reaches this buffer at once.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeClass
	public static void stubs() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		Common.location = "Bengaluru";
		Common.url = "http://www.brightlane.example/portal.html";
		// The worker prints the bytes it read and the time it took; the figures must come from them.
		System.setOut(new PrintStream(printed, true));
	}

	@After
	public void restore() {
		System.setOut(stdout);
	}

	@Test
	public void speedTestFromHub_measuresDownload_refreshes_rotatesAndCountsBanners() throws Exception {
		BrowserActivity hub = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		hub.findViewById(R.id.hub_speedtest_btn).performClick();
		final SpeedTestLauncher test = Robolectric.buildActivity(SpeedTestLauncher.class, Ui.nextActivity(0)).setup().get();
		test.timer.cancel(); // the banner clock is ticked by hand below
		// Offset 0 matches the first run's line. The matcher's end is kept so that the refresh run
		// is checked against its own line, not this one.
		Matcher first = finished(test, 0);

		test.findViewById(R.id.refereshbtn).performClick();
		// While a refresh runs, the screen must show "0.0 mbps", hide the refresh button and rest
		// the needle at 0.
		assertEquals("Download:\n0.0 mbps", text(test, R.id.downloadbtn));
		assertEquals(View.INVISIBLE, test.findViewById(R.id.refereshbtn).getVisibility());
		assertEquals(0, needle(test.findViewById(R.id.speedometer)), 0.01);
		finished(test, first.end());

		final ViewPager pager = (ViewPager) test.findViewById(R.id.viewPager);
		// Both banner pages must be laid out before their images and taps can be checked.
		Ui.until(() -> test.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE && pager.getChildCount() == 2);
		assertEquals(2, pager.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			assertNotNull(((BitmapDrawable) pager.getChildAt(i).findViewById(R.id.offerimageview).getBackground()).getBitmap());
		}
		// RemindTask is an inner class, so it is created on this activity; running it by hand
		// stands in for the cancelled timer.
		SpeedTestLauncher.RemindTask tick = test.new RemindTask();
		// Up to three ticks reach page 1 from wherever the pager stands; the next tick must then
		// wrap from the last page back to page 0.
		for (int i = 0; i < 3 && pager.getCurrentItem() != 1; i++) {
			tick.run();
		}
		assertEquals(1, pager.getCurrentItem());
		tick.run();
		assertEquals(0, pager.getCurrentItem());

		// The tap count is read before the taps, because earlier runs against the same server may
		// already have counted some for 201.
		final int taps = banner201Taps();
		pager.getChildAt(0).performClick();
		pager.getChildAt(1).performClick();
		Intent visit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://www.brightlane.example/portal.html", visit.getDataString());
		// Of the two taps, exactly one starts a view, and the counter for 201 must rise by exactly
		// one.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Ui.until(() -> banner201Taps() == taps + 1);
	}

	@Test
	public void noNetwork_testEndsAtZeroAndCanBeRunAgain() throws Exception {
		ProxySelector network = ProxySelector.getDefault();
		// Every connection goes to a closed port, as when the network is gone.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			final SpeedTestLauncher test = Robolectric.buildActivity(SpeedTestLauncher.class).setup().get();
			Ui.until(() -> test.findViewById(R.id.refereshbtn).getVisibility() == View.VISIBLE);
			// A failed run must show "0 Mbps", unlike the "0.0 mbps" shown while a run is in
			// progress.
			assertEquals("Download:\n0 Mbps", text(test, R.id.downloadbtn));
		} finally {
			// The default selector is restored in finally, so later tests can connect even if this
			// one fails.
			ProxySelector.setDefault(network);
		}
	}

	/** Waits for the run to end; the speed text, the Download figure and the dial must show the bytes read over the time taken. */
	private Matcher finished(final SpeedTestLauncher test, int from) throws Exception {
		// The refresh button becomes visible again when a run ends.
		Ui.until(() -> test.findViewById(R.id.refereshbtn).getVisibility() == View.VISIBLE);
		Matcher m = RESULT.matcher(printed.toString());
		// The buffer's text is the failure message, so a missing line shows what the worker
		// actually printed.
		assertTrue(printed.toString(), m.find(from));
		long millis = Long.parseLong(m.group(1)), bytes = Long.parseLong(m.group(2));
		assertEquals(1048576, bytes);
		// bytes / millis is integer division, done before any scaling, so the expected figure
		// matches the screen exactly. For example, 1048576 bytes in 400 ms gives 2621, then
		// 20968000, then about 19.997, which formats as "20".
		double megabits = bytes / millis * 1000 * 8 / 1048576.0;
		String speed = new DecimalFormat("##.##").format(megabits);
		assertEquals(speed + " Mb/sec", text(test, R.id.speedtxt));
		assertEquals("Download:\n" + speed + " Mbps", text(test, R.id.downloadbtn));
		// The dial stops at 100, even when the measured speed is higher.
		assertEquals(Math.min(megabits, 100), needle(test.findViewById(R.id.speedometer)), 0.01);
		return m;
	}

	/** The speed the dial's needle points at, read off its drawing (0 at the left end, 100 at the right). */
	private static double needle(View dial) {
		// The dial is drawn onto a bitmap of its own size, and the last line it draws is taken to
		// be the needle.
		Canvas canvas = new Canvas(Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888));
		dial.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(drawn.getLinePaintHistoryCount() - 1);
		double degrees = Math.toDegrees(Math.atan2(line.stopY - line.startY, line.stopX - line.startX));
		// Screen y grows downward. A needle pointing left gives 180 degrees, so 0. Pointing up
		// gives -90, which becomes 270 and so 50. Pointing right gives 0, which becomes 360 and so
		// 100.
		return ((degrees < 90 ? degrees + 360 : degrees) - 180) / 180 * 100;
	}

	private static int banner201Taps() throws Exception {
		// optInt gives 0 when no tap for banner 201 has been counted yet.
		return new JSONObject(StubServer.counts()).getJSONObject("banners").optInt("201");
	}

	private static String text(SpeedTestLauncher activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
