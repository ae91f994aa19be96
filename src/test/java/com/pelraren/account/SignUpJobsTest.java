/*
 * Robolectric tests for the splash screen, the registration form and its banner pagers, and the
 * OTP screen. StubServer is started once per class. Before each test, setUp resets Common's fields
 * and grants the overlay permission. Most tests chain through register, which fills a valid form,
 * confirms the dialog and returns the intent used to build OTPActivity. Every registration screen
 * is opened through openRegistration, so the @After method can press back on the last one opened.
 */
package com.pelraren.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.CompanyLogoActivity;
import com.pelraren.cscezone.R;
import com.pelraren.loginotp.OTPActivity;
import com.pelraren.registration.RegistrationActivity;
import com.pelraren.testsupport.StubServer;
import com.pelraren.testsupport.Ui;
import com.pelraren.util.Common;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 1-4: open the app, register, verify the OTP, resend it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

	/**
	 * JUnit makes a new instance for each test, so this initializer runs again every time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private RegistrationActivity registration;

	@BeforeClass
	public static void startStandIns() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		Common.location = "Bengaluru";
		// Clearing region makes the "Karnataka" check in the first test depend on the splash
		// screen's own lookup.
		Common.region = "";
		Common.mobileNumber = "";
		ShadowSettings.setCanDrawOverlays(true);
	}

	@After
	public void stopBannerTimer() {
		// Back is the screen's only way to stop its banner Timer (a real thread).
		if (registration != null) registration.onBackPressed();
	}

	@Test
	public void startAsksForOverlayPermissionThenLooksUpLocationAndOpensRegistration() throws Exception {
		ShadowSettings.setCanDrawOverlays(false);
		ActivityController<CompanyLogoActivity> splash = Robolectric.buildActivity(CompanyLogoActivity.class).setup();
		// With the permission denied, the settings screen is started at once. After five seconds
		// of main-looper time the progress bar is hidden and nothing else has opened.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Ui.nextActivity(0).getAction());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, splash.get().findViewById(R.id.progressBar1).getVisibility());

		ShadowSettings.setCanDrawOverlays(true);
		// pause().resume() acts like returning from the settings screen, so the permission is
		// checked again now that it is granted.
		splash.pause().resume();
		Intent next = Ui.nextActivity(1000);
		assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
		// Different defaults (-1 and 0) mean a value missing on either side makes the comparison
		// fail.
		assertEquals(prefs().getInt("project_id", -1), next.getIntExtra("project_id", 0));
		assertEquals("Karnataka", Common.region);
	}

	@Test
	public void splashLeftAndReopenedDuringItsWaitOpensRegistrationOnce() throws Exception {
		// Leaving and returning during the splash wait must still yield exactly one registration
		// intent, even after the delayed work is run below.
		Robolectric.buildActivity(CompanyLogoActivity.class).setup().pause().resume();
		assertEquals(RegistrationActivity.class.getName(), Ui.nextActivity(1000).getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this empty task finishes only
		// after every lookup queued before it. idle then runs what they posted to the main looper.
		FutureTask<Void> lookupsDone = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(lookupsDone);
		lookupsDone.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startWithSavedLoginLogsInAndOpensHub() throws Exception {
		String mobile = newMobile();
		// Registers through the app's own request helper, then saves the login so the splash logs
		// in without the form.
		Common.makeRequest("POST", Common.Host_URL + ":" + Common.port_Number + Common.Registration_URL,
				"application/json", "{\"mobileNumber\":\"" + mobile + "\",\"firstName\":\"Ravi\"}");
		prefs().edit().putString("loginid", mobile).putString("password", StubServer.otpFor(mobile)).commit();
		Robolectric.buildActivity(CompanyLogoActivity.class).setup();
		Intent next = Ui.nextActivity(1000);
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(prefs().getInt("project_id", -1), next.getIntExtra("project_id", 0));
		assertEquals("Ravi", prefs().getString("firstName", null));
	}

	@Test
	public void startWithoutConnectionShowsEnglishErrorDialogWhoseOkClosesTheApp() {
		// A null active network makes the splash show its connection error dialog with the English
		// texts.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CompanyLogoActivity splash = Robolectric.buildActivity(CompanyLogoActivity.class).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.alert_en), text(dialog, R.id.textView1));
		assertEquals(app.getString(R.string.connection_error), text(dialog, R.id.messagetxt));
		dialog.findViewById(R.id.cadbtnOk).performClick();
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registrationSendsTheConfirmedFormAndOpensOtpScreen() throws Exception {
		String mobile = newMobile();
		Intent otp = register(mobile);
		assertEquals(OTPActivity.class.getName(), otp.getComponent().getClassName());
		// 77 is the extra given in openRegistration, carried on to the OTP screen.
		assertEquals(77, otp.getIntExtra("project_id", 0));
		assertNotNull(StubServer.otpFor(mobile));
		// The female button was tapped in register; "eng" is checked though the test never sets a
		// language.
		assertEquals("Female", prefs().getString("gender", null));
		assertEquals("eng", prefs().getString("language", null));
	}

	@Test
	public void invalidFormShowsEachFieldErrorAndNoConfirmation() {
		RegistrationActivity reg = openRegistration();
		// Every field is invalid here: an empty name, a date of birth the form rejects, an email
		// with no domain and a five-digit mobile. No confirmation dialog may follow.
		fill(reg, "", "01012099", "asha@", "98765");
		reg.findViewById(R.id.signup_btn).performClick();
		assertEquals(app.getString(R.string.first_name_error_en), error(reg, R.id.nameedittext));
		assertEquals(app.getString(R.string.dob_error_en), error(reg, R.id.dobedittext));
		assertEquals(app.getString(R.string.email_error_en), error(reg, R.id.emailidedittext));
		assertEquals(app.getString(R.string.mobile_error_en), error(reg, R.id.mobileedittext));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void bannersLoadAndATapOpensItsLinkAndIsCounted() throws Exception {
		final RegistrationActivity reg = openRegistration();
		Ui.until(10, () -> reg.findViewById(R.id.top_ll).getVisibility() == View.VISIBLE
				&& reg.findViewById(R.id.bottom_ll).getVisibility() == View.VISIBLE);
		final ViewPager top = (ViewPager) reg.findViewById(R.id.topviewPager);
		// The pagers hold one banner each.
		assertEquals(1, top.getAdapter().getCount());
		assertEquals(1, ((ViewPager) reg.findViewById(R.id.bottomviewPager)).getAdapter().getCount());

		View banner = top.getChildAt(0);
		assertNotNull(((BitmapDrawable) banner.findViewById(R.id.offerimageview).getBackground()).getBitmap());
		// The count is read before the tap, so taps recorded by earlier runs don't matter; the
		// condition below waits for it to rise.
		final int taps = taps(211);
		banner.performClick();
		assertEquals("http://www.brightlane.example/portal.html", Ui.nextActivity(0).getDataString());
		Ui.until(() -> taps(211) > taps);
	}

	@Test
	public void otpFromTheOutboxLogsInAndOpensHub() throws Exception {
		String mobile = newMobile();
		OTPActivity screen = Robolectric.buildActivity(OTPActivity.class, register(mobile)).setup().get();
		String otp = StubServer.otpFor(mobile);
		submit(screen, otp);
		Intent hub = Ui.nextActivity(0);
		assertEquals(BrowserActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals(77, hub.getIntExtra("project_id", 0));
		assertEquals(mobile, prefs().getString("loginid", null));
		assertEquals(otp, prefs().getString("password", null));
	}

	@Test
	public void emptyOtpGetsItsErrorAndWrongOtpTheLoginFailedDialog() throws Exception {
		String mobile = newMobile();
		OTPActivity screen = Robolectric.buildActivity(OTPActivity.class, register(mobile)).setup().get();
		submit(screen, "");
		assertEquals("Please enter OTP", error(screen, R.id.otpedittext));

		String otp = StubServer.otpFor(mobile);
		// Changes only the last character, '0' to '1' and anything else to '0', so "4827" becomes
		// "4820" and "4830" becomes "4831"; the result never equals the real OTP.
		submit(screen, otp.substring(0, otp.length() - 1) + (otp.charAt(otp.length() - 1) == '0' ? '1' : '0'));
		Ui.until(() -> app.getString(R.string.login_failed_en).equals(text(ShadowDialog.getLatestDialog(), R.id.messagetxt)));
		assertNull(shadowOf(app).getNextStartedActivity());
		// A failed OTP must not save any password.
		assertNull(prefs().getString("password", null));
	}

	@Test
	public void resendAfterTheCountdownSendsANewOtpThatLogsIn() throws Exception {
		String mobile = newMobile();
		OTPActivity screen = Robolectric.buildActivity(OTPActivity.class, register(mobile)).setup().get();
		String first = StubServer.otpFor(mobile);
		EditText field = (EditText) screen.findViewById(R.id.otpedittext);
		field.setText("12");
		screen.findViewById(R.id.resend_tv).performClick();
		// A tap before the countdown ends leaves the typed "12" in place.
		assertEquals("12", field.getText().toString());

		// Advances the main looper 62 seconds, past the countdown, so the second tap sends a new
		// OTP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		screen.findViewById(R.id.resend_tv).performClick();
		Ui.until(() -> app.getString(R.string.resend_otp_en).equals(ShadowToast.getTextOfLatestToast()));
		String second = StubServer.otpFor(mobile);
		assertNotEquals(first, second);
		submit(screen, second);
		assertEquals(BrowserActivity.class.getName(), Ui.nextActivity(0).getComponent().getClassName());
	}

	private Intent register(String mobile) throws Exception {
		RegistrationActivity reg = openRegistration();
		fill(reg, "Asha", "15081990", "asha@example.com", mobile);
		reg.findViewById(R.id.femalebutton).performClick();
		reg.findViewById(R.id.signup_btn).performClick();
		// The latest dialog is the confirmation; its OK sends the form and starts the OTP screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
		return Ui.nextActivity(0);
	}

	private RegistrationActivity openRegistration() {
		registration = Robolectric.buildActivity(RegistrationActivity.class,
				new Intent().putExtra("project_id", 77)).setup().get();
		return registration;
	}

	/**
	 * The last name is always "Rao" and gender is left alone; register taps the gender button
	 * itself.
	 */
	private static void fill(RegistrationActivity reg, String name, String dobDigits, String email, String mobile) {
		((EditText) reg.findViewById(R.id.nameedittext)).setText(name);
		((EditText) reg.findViewById(R.id.lastnameedittext)).setText("Rao");
		((EditText) reg.findViewById(R.id.dobedittext)).setText(dobDigits);
		((EditText) reg.findViewById(R.id.emailidedittext)).setText(email);
		((EditText) reg.findViewById(R.id.mobileedittext)).setText(mobile);
	}

	private static void submit(OTPActivity screen, String otp) {
		((EditText) screen.findViewById(R.id.otpedittext)).setText(otp);
		screen.findViewById(R.id.submit_btn).performClick();
	}

	/**
	 * Null-safe when there is no dialog or no view with that id.
	 */
	private static String text(Dialog dialog, int id) {
		View v = dialog == null ? null : dialog.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private static String error(android.app.Activity screen, int id) {
		CharSequence e = ((TextView) screen.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	/**
	 * optInt returns 0 when the id's key is absent, so a banner never tapped counts as 0.
	 */
	private static int taps(int adId) throws Exception {
		return new JSONObject(StubServer.counts()).getJSONObject("banners").optInt(String.valueOf(adId));
	}

	private SharedPreferences prefs() {
		// Same file name the app writes, read in private mode.
		return app.getSharedPreferences("LoginPrefrenceSevasindhu", Context.MODE_PRIVATE);
	}

	private static String newMobile() {
		// Ten digits starting with 9, as in AccountJobsTest.register; 42 becomes "9000000042".
		return "9" + String.format("%09d", new Random().nextInt(1000000000));
	}
}
