/*
 * Robolectric tests for push messages and for sending the GCM registration id at login. push()
 * builds a GCM receive broadcast carrying message, text, fixed validity dates and an optional
 * image address, and runs the main looper so the app's receiver starts GcmMessageHandler. It then
 * runs that service's handleIntent on the test thread and waits for notification 0. post() calls
 * the app's server through Common.makeRequest at Common.Host_URL and Common.port_Number, the same
 * address the app uses.
 */
package com.pelraren.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.CompanyLogoActivity;
import com.pelraren.cscezone.GcmMessageHandler;
import com.pelraren.cscezone.R;
import com.pelraren.offer.CoupanDetailActivity;
import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;
import com.pelraren.util.Common;

import java.util.Random;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void stubs() {
		StubServer.start();
	}

	@Test
	public void pushWithPicture_notifies_tapOpensOfferDetail() throws Exception {
		// The image address is served by the local server, and the picture is expected at 120 by
		// 60. The notification's EXTRA_TEXT carries the "message" extra, not the "text" extra.
		Notification n = push("Diwali offer", "20% off at the kiosk", "http://www.brightlane.example/media/notify1.png");
		Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
		assertEquals(120, picture.getWidth());
		assertEquals(60, picture.getHeight());
		assertEquals("Diwali offer", n.extras.getString(Notification.EXTRA_TEXT));

		// Sending the content intent starts the activity it wraps. Its dates must appear as
		// day-month-year, so "2026-11-01" becomes "01-11-2026".
		n.contentIntent.send();
		CoupanDetailActivity detail = Robolectric.buildActivity(CoupanDetailActivity.class, Ui.nextActivity(0)).setup().get();
		assertEquals("Notification", text(detail, R.id.titletxt));
		assertEquals("Diwali offer", text(detail, R.id.title_itemnametxt));
		assertEquals("20% off at the kiosk", text(detail, R.id.description_itemnametxt));
		assertEquals("Valid From :01-11-2026 To :15-11-2026", text(detail, R.id.valid_itemnametxt));
	}

	@Test
	public void pushWithoutImgUrl_notifiesWithoutPicture() throws Exception {
		// With a null image address, the imgUrl extra is left out altogether rather than sent
		// empty.
		Notification n = push("Free hour tonight", "From 8 pm", null);
		assertNull(n.extras.get(Notification.EXTRA_PICTURE));
		assertEquals("Free hour tonight", n.extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void intentWithoutExtras_isHandledToItsEnd() {
		// Has no assertion: it passes as long as handling an intent with no extras returns without
		// throwing.
		Robolectric.buildIntentService(GcmMessageHandler.class, new Intent(app, GcmMessageHandler.class)).create().handleIntent();
	}

	@Test
	public void splashLogin_sendsGcmRegistrationIdToServer() throws Exception {
		// "9" plus nine zero-padded digits gives a ten-digit number from 9000000000 to 9999999999,
		// so each run registers a new user.
		String mobile = "9" + String.format("%09d", new Random().nextInt(1000000000));
		post("/api/register", new JSONObject().put("mobileNumber", mobile).put("location", "Bengaluru"));
		String otp = StubServer.otpFor(mobile);
		// The OTP sent at registration is stored as loginid and password, so the splash screen can
		// log in without any input.
		app.getSharedPreferences("LoginPrefrenceSevasindhu", 0).edit().putString("loginid", mobile).putString("password", otp).commit();
		ShadowSettings.setCanDrawOverlays(true);
		// Clearing the cached id means any id the server ends up holding must have been obtained
		// during this run.
		Common.gcmRegId = "";

		Robolectric.buildActivity(CompanyLogoActivity.class).setup();
		assertEquals(BrowserActivity.class.getName(), Ui.nextActivity(1000).getComponent().getClassName());
		// The test expects register to return the same id the app obtained, and the server's login
		// answer to return it as gcmRegId.
		String regId = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
		assertTrue(regId.length() > 0);
		assertEquals(regId, post("/api/login", new JSONObject().put("mobileNumber", mobile).put("password", otp)).getString("gcmRegId"));
	}

	/** Delivers a push as GCM does and runs the service the receiver starts; returns the notification it posts. */
	private Notification push(String message, String text, String imgUrl) throws Exception {
		// The action and the category set to the app's package are what GCM delivery uses, so the
		// app's receiver matches this broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message).putExtra("text", text)
				.putExtra("validFrom", "2026-11-01").putExtra("validTo", "2026-11-15");
		if (imgUrl != null) {
			push.putExtra("imgUrl", imgUrl);
		}
		app.sendOrderedBroadcast(push, null);
		// Ordered broadcasts are dispatched on the main looper, so it must run idle before the
		// receiver has started the service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), started.getComponent().getClassName());
		Robolectric.buildIntentService(GcmMessageHandler.class, started).create().handleIntent();
		final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification may be posted after handleIntent returns, so this polls for it.
		Ui.until(() -> shadowOf(manager).getNotification(0) != null);
		return shadowOf(manager).getNotification(0);
	}

	private static JSONObject post(String path, JSONObject body) throws Exception {
		// The delimiter \A matches only at the start of input, so next() returns the whole
		// response body as one token.
		return new JSONObject(new Scanner(Common.makeRequest("POST", Common.Host_URL + ":" + Common.port_Number + path,
				"application/json", body.toString()).getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	private static String text(CoupanDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
