/*
 * Robolectric tests for the log-in screen, the forgotten-password dialog, the overlay-permission
 * prompt, the profile update screen and the connectivity broadcast. StubServer is started once per
 * class. Before each test, setUp seeds the preferences file with a project id and sets Common's
 * location fields. Tests that need an account call register, which posts straight to the server on
 * port 8080 with a fresh random mobile number. They then drive the screens by typing into fields
 * and clicking buttons. Results are checked through started intents, toasts, dialogs, preferences,
 * and a second request read back from the server.
 */
package com.pelraren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.LogInActivity;
import com.pelraren.cscezone.R;
import com.pelraren.profile_page.UpdateProfileActivity;
import com.pelraren.registration.RegistrationActivity;
import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;
import com.pelraren.util.Common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** Issue 6, jobs 5-8: log in, recover the password, grant the pop-up permission, update the profile, new Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * The assertions read "project_id" with a default of 0, so the value must be nonzero to tell a
	 * passed-through id from a missing extra.
	 */
	private static final int PROJECT_ID = 4242;
	private Application app;
	private SharedPreferences prefs;

	@BeforeClass
	public static void stubs() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Mode 0 is MODE_PRIVATE. The assertions later read the values the app stored in this same
		// file.
		prefs = app.getSharedPreferences("LoginPrefrenceSevasindhu", 0);
		// commit writes synchronously, so an activity built right after already reads the value.
		prefs.edit().putInt("project_id", PROJECT_ID).commit();
		Common.location = "Bengaluru";
		Common.region = "Karnataka";
		// Granted by default; the permission test switches it off itself.
		ShadowSettings.setCanDrawOverlays(true);
	}

	@Test
	public void logInOpensHubWithSavedProjectId() throws Exception {
		String mobile = register("Female");
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		logIn(login, mobile, StubServer.otpFor(mobile));
		Intent hub = Ui.nextActivity(0);
		assertEquals(BrowserActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(PROJECT_ID, hub.getIntExtra("project_id", 0));
		assertEquals(mobile, prefs.getString("loginid", null));
		assertEquals("Asha", prefs.getString("firstName", null));
		// The log-in screen finishes itself once the hub is started.
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInRefusesEmptyFieldsWrongPasswordAndUnknownNumber() throws Exception {
		String mobile = register("Male");
		final LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		// Clicking first with both fields empty, then with only the username, checks each
		// validation toast in turn. No progress dialog may appear, because no request should be
		// sent.
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals("Please enter the username and password.", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edtUserName, mobile);
		login.findViewById(R.id.buttonLogin).performClick();
		assertEquals("Please enter the password.", ShadowToast.getTextOfLatestToast());
		assertFalse(pleaseWaitShowing());

		// A password the server rejects: the failure dialog must appear, the progress dialog must
		// be gone and no activity may be started.
		logIn(login, mobile, "000000x");
		Ui.until(() -> "Login Failed, Please enter correct information.".equals(dialogMessage()));
		assertFalse(pleaseWaitShowing());
		assertNull(shadowOf(app).getNextStartedActivity());

		// register always prefixes "9", so swapping that first digit for "8" gives a number never
		// registered; for example 9123456789 becomes 8123456789.
		forgot(login, "8" + mobile.substring(1));
		Ui.until(() -> "Mobile number is not registered".equals(dialogMessage()));
		assertFalse(pleaseWaitShowing());
	}

	@Test
	public void forgottenPasswordIsRecoveredAndLogsIn() throws Exception {
		String mobile = register("Male");
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		// Dropping the first digit leaves nine digits, which the dialog rejects with a field
		// error.
		EditText number = forgot(login, mobile.substring(1));
		assertEquals("Please enter mobile number.", number.getError().toString());
		forgot(login, mobile);
		Intent hub = Ui.nextActivity(0);
		assertEquals(BrowserActivity.class.getName(), hub.getComponent().getClassName());
		// The recovered password stored in preferences equals StubServer.otpFor for the number.
		assertEquals(StubServer.otpFor(mobile), prefs.getString("password", null));
	}

	@Test
	public void signUpLinkOpensRegistrationWithSavedProjectId() {
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		login.findViewById(R.id.buttonsignUp).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PROJECT_ID, next.getIntExtra("project_id", 0));
	}

	@Test
	public void logInAsksForPopUpPermissionUntilGranted() {
		// With the permission denied, the screen at once opens the overlay settings for its own
		// package. A cancelled result makes it ask again, while RESULT_OK with the permission now
		// granted starts nothing and leaves the screen open.
		ShadowSettings.setCanDrawOverlays(false);
		LogInActivity login = Robolectric.setupActivity(LogInActivity.class);
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
		assertEquals("package:com.pelraren.cscezone", settings.getDataString());
		shadowOf(login).receiveResult(settings, Activity.RESULT_CANCELED, null);
		settings = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());

		ShadowSettings.setCanDrawOverlays(true);
		shadowOf(login).receiveResult(settings, Activity.RESULT_OK, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void profileUpdateIsStoredOnServerAndInApp() throws Exception {
		String mobile = register("Female");
		String password = StubServer.otpFor(mobile);
		logIn(Robolectric.setupActivity(LogInActivity.class), mobile, password);
		// Logging in first puts the account into preferences; the hub intent is only awaited, not
		// checked.
		Ui.nextActivity(0);
		// Preset to "eng" so the final assertion's "kan" can only come from the kanad button
		// click.
		prefs.edit().putString("language", "eng").commit();
		final UpdateProfileActivity profile = Robolectric.setupActivity(UpdateProfileActivity.class);
		type(profile, R.id.firstnameedittext, "Meena");
		type(profile, R.id.lastnameedittext, "Rao");
		type(profile, R.id.addressedittext, "12 Temple Road");
		type(profile, R.id.addressline2edittext, "Near Bus Stand");
		type(profile, R.id.cityedittext, "Mysuru");
		type(profile, R.id.pincodeedittext, "570001");
		type(profile, R.id.primaryemailedittext, "meena@mail.example");
		((Spinner) profile.findViewById(R.id.statespinnertext)).setSelection(
				java.util.Arrays.asList(profile.getResources().getStringArray(R.array.state_arrays)).indexOf("Kerala"));
		profile.findViewById(R.id.kanadButton).performClick();
		profile.findViewById(R.id.save_tv).performClick();
		// The screen finishes after saving. The toast and the still-unrecycled bitmap in the
		// profile image view are checked after that.
		Ui.until(profile::isFinishing);
		assertEquals("Profile updated successfully.", ShadowToast.getTextOfLatestToast());
		android.graphics.drawable.BitmapDrawable shown = (android.graphics.drawable.BitmapDrawable)
				((android.widget.ImageView) profile.findViewById(R.id.profileimageview)).getDrawable();
		assertFalse(shown.getBitmap().isRecycled());

		// Logging in again through the API returns the stored profile. Gender is never edited
		// here, so the registered "Female" must survive the update.
		JSONObject user = post("/api/login", new JSONObject().put("mobileNumber", mobile).put("password", password));
		assertEquals("Meena Rao", user.getString("firstName") + " " + user.getString("lastName"));
		assertEquals("12 Temple Road|Near Bus Stand|Mysuru|570001|Kerala|meena@mail.example", user.getString("addressLine1")
				+ "|" + user.getString("addressLine2") + "|" + user.getString("city") + "|" + user.getString("pincode")
				+ "|" + user.getString("state") + "|" + user.getString("emailId"));
		assertEquals("Female", user.getString("gender"));
		// Five preference values are joined with "|" so one assertion compares them all; a missing
		// key shows as an empty slot, as in "Meena||Kerala|kan|Female".
		assertEquals("Meena|Mysuru|Kerala|kan|Female", prefs.getString("firstName", "") + "|" + prefs.getString("city", "")
				+ "|" + prefs.getString("state", "") + "|" + prefs.getString("language", "") + "|" + prefs.getString("gender", ""));
	}

	@Test
	public void profileWithBadEmailIsNotSaved() {
		UpdateProfileActivity profile = Robolectric.setupActivity(UpdateProfileActivity.class);
		// An address with no domain after "@" must leave a field error and keep the screen open.
		type(profile, R.id.primaryemailedittext, "meena@");
		profile.findViewById(R.id.save_tv).performClick();
		assertEquals("Please enter correct email-id",
				((EditText) profile.findViewById(R.id.primaryemailedittext)).getError().toString());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void newWifiAccessPointRefreshesLocation() throws Exception {
		// Clearing these fields means the values checked below can only come from the broadcast
		// handling.
		Common.previousBSSID = null;
		Common.location = "";
		Common.region = "";
		// Fakes a connected Wi-Fi network and a connection whose BSSID differs from the cleared
		// previous one, then sends the connectivity broadcast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("02:1a:11:00:00:01");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Ui.until(() -> "Bengaluru".equals(Common.location));
		assertEquals("Karnataka", Common.region);
		assertEquals("02:1a:11:00:00:01", Common.previousBSSID);
	}

	private String register(String gender) throws Exception {
		// nextInt gives 0 to 999999999, and %09d zero-pads it to nine digits, so 42 becomes
		// "9000000042": always ten digits starting with 9.
		String mobile = "9" + String.format("%09d", new Random().nextInt(1000000000));
		post("/api/register", new JSONObject().put("mobileNumber", mobile).put("firstName", "Asha")
				.put("lastName", "Gowda").put("emailId", "asha@mail.example").put("gender", gender)
				.put("dob", "Jan 02, 1990").put("location", "Bengaluru"));
		return mobile;
	}

	private void logIn(LogInActivity login, String mobile, String password) {
		type(login, R.id.edtUserName, mobile);
		type(login, R.id.edtPassword, password);
		login.findViewById(R.id.buttonLogin).performClick();
	}

	/**
	 * Returns the number field so a caller can check its error after OK is clicked.
	 */
	private EditText forgot(LogInActivity login, String mobile) {
		login.findViewById(R.id.buttonforgot).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText number = (EditText) dialog.findViewById(R.id.mobileedittext);
		number.setText(mobile);
		dialog.findViewById(R.id.okbtn).performClick();
		return number;
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when no dialog is showing or it has no message view. Callers compare with
	 * constant.equals, so null simply means no match.
	 */
	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.messagetxt);
		return msg == null ? null : msg.getText().toString();
	}

	/**
	 * Scans every shown dialog rather than only the latest, because a message dialog may sit on
	 * top of the progress dialog.
	 */
	private static boolean pleaseWaitShowing() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) return true;
		}
		return false;
	}

	/**
	 * Writing output with setDoOutput turns the request into a POST. An error status makes
	 * getInputStream throw, failing the test. The "\A" delimiter makes Scanner return the whole
	 * body as one token.
	 */
	private static JSONObject post(String path, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}
}
