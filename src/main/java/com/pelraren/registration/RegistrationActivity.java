/*
 * Drives a sign-up screen that collects first and last name, date of birth, mobile number,
 * optional email and gender, with every label switched between two text sets by englishButton and
 * kanadButton. Tapping sign-up validates the fields and shows a confirmation dialog; confirming
 * posts the details as JSON from callRegisterationAPI. A success response is copied by
 * parseResponseJSONObject into a Message for responseHandler, which saves the profile to shared
 * preferences and Common and then opens OTPActivity. The isClick flag runs through that whole
 * path: it is cleared on the tap and set again by each dialog button and each failure branch.
 * Separately, the screen fetches top and bottom ad lists, downloads their images and shows them in
 * two ViewPagers, which a Timer flips and refetches after each full cycle.
 */
package com.pelraren.registration;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelraren.browser.BottomAd;
import com.pelraren.cscezone.R;
import com.pelraren.loginotp.OTPActivity;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RegistrationActivity extends BaseActivity {
	private EditText nameedittext, mobileedittext, emailidedittext,
			dobedittext, lastnameedittext;
	private EditText dobedittext_dialog;
	private RadioButton malebtn, femalebtn;
	/**
	 * Kept in step with the two gender buttons by their listeners; it stays "Male" if neither
	 * button is ever changed, and that value goes to the dialog and the request.
	 */
	private String gender = "Male";
	private Button signup_btn;
	/**
	 * Blocks repeat sign-up taps: set false as soon as a tap is accepted, and set true again only
	 * when validation fails, there is no connection, a dialog button is pressed, or the
	 * registration request finishes.
	 */
	private boolean isClick = true;
	private TextView registrationtitle;
	/**
	 * Taken from the launching intent and passed on unchanged in the Bundle for OTPActivity; stays
	 * 0 when no extras are present.
	 */
	private int project_id = 0;
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	RadioButton kanadButton, englishButton;

	private boolean isLeftRight = true;

	/* Bottom Ad Related Variables Start */
	private ViewPager bottomviewPager;
	private ViewPager topviewPager;
	private LinearLayout bottom_ll;
	private LinearLayout top_ll;
	private RegistrationAdPagerAdapter bottomcategoryItemAdapter;
	private ArrayList<BottomAd> bottomAdList;
	private RegistrationAdPagerAdapter topcategoryItemAdapter;
	private ArrayList<BottomAd> topAdList;
	/**
	 * Seconds between page flips; pageSwitcher turns the default 10 into a 10000 ms timer period.
	 */
	private int bottomAdAnimationTimeSec = 10;
	/* Bottom Ad Related Variables End */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		/* Get Bundle */
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when the key is absent, which matches the field's default.
			project_id = extras.getInt("project_id");
		}

		// One editor is kept for the activity's life and reused by responseHandler.
		loginSavedPrefrence = getApplicationContext().getSharedPreferences(
				"LoginPrefrenceSevasindhu", Context.MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();

		registrationtitle = (TextView) findViewById(R.id.registrationtitle);
		// Set in English here, then overwritten by setLanguage below according to whichever
		// language button is checked.
		registrationtitle.setText(getResources().getString(R.string.registration_en));
		englishButton = (RadioButton) findViewById(R.id.englishButton);
		kanadButton = (RadioButton) findViewById(R.id.kanadButton);

		englishButton.setText(getResources().getString(R.string.english));
		kanadButton.setText(getResources().getString(R.string.kanad));
		englishButton.setTypeface(Common.zentaBoldFont);
		kanadButton.setTypeface(Common.zentaBoldFont);

		nameedittext = (EditText) findViewById(R.id.nameedittext);
		nameedittext.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		lastnameedittext = (EditText) findViewById(R.id.lastnameedittext);
		lastnameedittext.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		emailidedittext = (EditText) findViewById(R.id.emailidedittext);
		mobileedittext = (EditText) findViewById(R.id.mobileedittext);
		dobedittext = (EditText) findViewById(R.id.dobedittext);
		malebtn = (RadioButton) findViewById(R.id.malebutton);
		femalebtn = (RadioButton) findViewById(R.id.femalebutton);
		signup_btn = (Button) findViewById(R.id.signup_btn);
		// tw rewrites every edit into the dd-MM-yyyy mask, so the text validated later is normally
		// either a full date or a mask with D, M or Y letters still in it.
		dobedittext.addTextChangedListener(tw);

		registrationtitle.setTypeface(Common.zentaBoldFont);

		nameedittext.setTypeface(Common.zentaBoldFont);
		lastnameedittext.setTypeface(Common.zentaBoldFont);
		dobedittext.setTypeface(Common.zentaBoldFont);
		malebtn.setTypeface(Common.zentaBoldFont);
		femalebtn.setTypeface(Common.zentaBoldFont);
		mobileedittext.setTypeface(Common.zentaBoldFont);
		emailidedittext.setTypeface(Common.zentaBoldFont);
		signup_btn.setTypeface(Common.zentaBoldFont);

		// Language
		setLanguage();

		// Reads the trimmed fields, validates them and checks connectivity, and only then opens
		// the confirmation dialog; nothing is sent from here, because the request starts from the
		// dialog's OK button.
		signup_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while isClick is false, because a dialog is open or a request is pending,
				// does nothing.
				if (isClick) {
					isClick = false;
					String firstName = nameedittext.getText().toString().trim();
					String lastName = lastnameedittext.getText().toString()
							.trim();
					String dob = dobedittext.getText().toString().trim();
					String email = emailidedittext.getText().toString().trim();
					String mobile = mobileedittext.getText().toString().trim();
					// The form has no password field, so an empty string is passed on to
					// validation, the dialog and the request.
					String password = "";
					boolean isValidate = isValidationChecking(firstName,
							lastName, email, mobile, dob, password);
					if (isValidate) {
						// Uses the connectivity check inherited from BaseActivity, while the ad
						// fetch uses Common.isConnectionAvailable.
						if (isConnectionAvailable(RegistrationActivity.this)) {

							showConfirmationDialog(firstName, lastName, email,
									mobile, gender, dob, "App", password);
						} else {
							// The error toast is shown only when one of the language buttons is
							// checked; either way the tap is released below.
							if (englishButton.isChecked()) {
								showLongToast(getResources().getString(
										R.string.connection_error));
							} else if (kanadButton.isChecked()) {
								showLongToast(getResources().getString(
										R.string.connection_error_kan));
							}

							// Released here because no dialog was opened that could release it.
							isClick = true;
						}

					} else {
						isClick = true;
					}
				}
			}
		});

		// Each gender listener records its value and unchecks the other button. That uncheck
		// reaches the other listener with isChecked false, which it ignores, so the two listeners
		// never call each other in a loop.
		malebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					gender = "Male";
					femalebtn.setChecked(false);
				}
			}
		});
		femalebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					gender = "Female";
					malebtn.setChecked(false);
				}
			}
		});

		// Both language listeners ignore isChecked and just rerun setLanguage, which reads the
		// buttons' current states, so whichever button is checked when it runs decides the text.
		englishButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				setLanguage();

			}

		});// End
		kanadButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setLanguage();
			}

		});// End

		/* Bottom Ad View Set Start */
		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		// Both ad rows start hidden; DownloadImageTask shows each row only after its list turns
		// out to be non-empty.
		if (bottom_ll != null) {
			bottom_ll.setVisibility(View.GONE);
		}
		if (top_ll != null) {
			top_ll.setVisibility(View.GONE);
		}
		bottomviewPager = (ViewPager) findViewById(R.id.bottomviewPager);
		topviewPager = (ViewPager) findViewById(R.id.topviewPager);
		// The lists start empty so the pagers have adapters before any ad data arrives;
		// parseBottomAdApiJSON later refills these same list objects.
		bottomAdList = new ArrayList<BottomAd>();
		topAdList = new ArrayList<BottomAd>();
		bottomcategoryItemAdapter = new RegistrationAdPagerAdapter(
				RegistrationActivity.this, bottomAdList);
		bottomviewPager.setAdapter(bottomcategoryItemAdapter);

		topcategoryItemAdapter = new RegistrationAdPagerAdapter(
				RegistrationActivity.this, topAdList);
		topviewPager.setAdapter(topcategoryItemAdapter);

		top_ll.setVisibility(View.GONE);
		bottom_ll.setVisibility(View.GONE);
		// Starts the ad fetch. Without a connection it does nothing, so the rows stay hidden and
		// no timer is started.
		callBottomAdApi();

		/* Bottom Ad View Set End */

	}

	/**
	 * Runs every check without stopping at the first failure, so each invalid field shows its own
	 * error at once, and returns false if any check failed. The password argument is not examined.
	 * Error texts are set only when a language button is checked, but the result does not depend
	 * on that.
	 */
	private boolean isValidationChecking(String name, String lastname,
			String email, String mobile, String dob, String password) {
		boolean isValid = true;
		if (name.length() <= 0) {
			isValid = false;

			if (englishButton.isChecked()) {
				nameedittext.setError(getResources().getString(
						R.string.first_name_error_en));
			} else if (kanadButton.isChecked()) {
				nameedittext.setError(getResources().getString(
						R.string.first_name_error_kan));
			}
		}

		// Email is optional: an empty string passes, and only non-empty text is run through
		// emailValidator.
		if (email.length() > 0 && !emailValidator(email)) {
			isValid = false;
			if (englishButton.isChecked()) {
				emailidedittext.setError(getResources().getString(
						R.string.email_error_en));
			} else if (kanadButton.isChecked()) {
				emailidedittext.setError(getResources().getString(
						R.string.email_error_kan));
			}

		}
		// Only the length is checked: "12345" fails, while any text of ten or more characters
		// passes here, digits or not.
		if (mobile.length() < 10) {
			isValid = false;

			if (englishButton.isChecked()) {
				mobileedittext.setError(getResources().getString(
						R.string.mobile_error_en));
			} else if (kanadButton.isChecked()) {
				mobileedittext.setError(getResources().getString(
						R.string.mobile_error_kan));
			}
		}
		// Unfinished input still holds mask letters; for example, typing 3 alone leaves
		// "3D-MM-YYYY", so it falls to the else branch and fails. A full 10-character date goes on
		// to isDateValid. Empty text also fails, which makes the date required.
		if (dob.length() >= 10 && !dob.contains("D") && !dob.contains("M") && !dob.contains("Y")) {
			if (!isDateValid(dob)) {
				isValid = false;
				if (englishButton.isChecked()) {
					dobedittext.setError(getResources().getString(
							R.string.dob_error_en));
				} else if (kanadButton.isChecked()) {
					dobedittext.setError(getResources().getString(
							R.string.dob_error_kan));
				}

			}
		} else {
			isValid = false;
			if (englishButton.isChecked()) {
				dobedittext.setError(getResources().getString(
						R.string.dob_error_en));
			} else if (kanadButton.isChecked()) {
				dobedittext.setError(getResources().getString(
						R.string.dob_error_kan));
			}

		}
		return isValid;
	}

	public boolean emailValidator(String email) {
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();

	}

	/**
	 * Copies each known key of the success response into locals and keeps the defaults above when
	 * a key is missing or JSON null. Absent fields therefore arrive as empty strings, isNative as
	 * true and landingPage as "B". A value that cannot be read as the requested type makes the
	 * getter throw, and callRegisterationAPI's catch turns that into the failure dialog.
	 */
	public void parseResponseJSONObject(JSONObject obj) throws Exception {
		String triggerTime = "", url = "";
		boolean isNative = true;
		String firstName = "", lastName = "", emailId = "", mobileNumber = "", gender = "", dob = "", location = "";
		boolean isActivityAd = false, isScheduleAd = false;
		String scheduleTime = "", otpImage = "", bottomotpImage = "";
		String vleName = "", vleNumber = "", gpName = "", stateName = "";
		String landingPage = "B";
		if (!obj.isNull("triggerTime")) {
			triggerTime = obj.getString("triggerTime");
		}
		if (!obj.isNull("url")) {
			url = obj.getString("url");
		}
		if (!obj.isNull("isNative")) {
			isNative = obj.getBoolean("isNative");
		}
		if (!obj.isNull("isActivityAd")) {
			isActivityAd = obj.getBoolean("isActivityAd");
		}		
		if (!obj.isNull("isScheduleAd")) {
			isScheduleAd = obj.getBoolean("isScheduleAd");
		}
		if (!obj.isNull("scheduleTime")) {
			scheduleTime = obj.getString("scheduleTime");
		}

		if (!obj.isNull("firstName")) {
			firstName = obj.getString("firstName");
		}
		if (!obj.isNull("lastName")) {
			lastName = obj.getString("lastName");
		}
		if (!obj.isNull("emailId")) {
			emailId = obj.getString("emailId");
		}
		if (!obj.isNull("mobileNumber")) {
			mobileNumber = obj.getString("mobileNumber");
		}
		if (!obj.isNull("gender")) {
			gender = obj.getString("gender");
		}
		if (!obj.isNull("dob")) {
			dob = obj.getString("dob");
		}
		if (!obj.isNull("location")) {
			location = obj.getString("location");
		}
		if (!obj.isNull("otpImage")) {
			otpImage = obj.getString("otpImage");
		}		
		if (!obj.isNull("bottomOtpImage")) {
			bottomotpImage = obj.getString("bottomOtpImage");
		}

		// This is the only value written to Common here, and only for schedule ads; the rest is
		// written by responseHandler.
		if (isScheduleAd) {
			Common.scheduleTime = scheduleTime;
		}

		if (!obj.isNull("vleName")) {
			vleName = obj.getString("vleName");
		}
		if (!obj.isNull("vleNumber")) {
			vleNumber = obj.getString("vleNumber");
		}
		if (!obj.isNull("gpName")) {
			gpName = obj.getString("gpName");
		}
		if (!obj.isNull("stateName")) {
			stateName = obj.getString("stateName");
		}
		if (!obj.isNull("landingPage")) {
			landingPage = obj.getString("landingPage");
		}

		// Results go through responseHandler, created with the activity on the main thread, so the
		// prefs write and the navigation run there.
		Message msgObj = responseHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", "Success.");
		b.putString("url", url);
		b.putString("triggerTime", triggerTime);
		b.putBoolean("isNative", isNative);
		b.putBoolean("isActivityAd", isActivityAd);
		b.putBoolean("isScheduleAd", isScheduleAd);
		b.putString("firstName", firstName);
		b.putString("lastName", lastName);
		b.putString("emailId", emailId);
		b.putString("mobileNumber", mobileNumber);
		b.putString("gender", gender);
		b.putString("dob", dob);
		b.putString("location", location);
		b.putString("otpImage", otpImage);
		b.putString("bottomotpImage", bottomotpImage);
		b.putString("vleName", vleName);
		b.putString("vleNumber", vleNumber);
		b.putString("gpName", gpName);
		b.putString("stateName", stateName);
		b.putString("landingPage", landingPage);		
		msgObj.setData(b);
		responseHandler.sendMessage(msgObj);

	}

	/**
	 * Created with the no-argument Handler constructor while the activity is constructed, so it is
	 * bound to that thread's Looper. The keys read here must match the ones
	 * parseResponseJSONObject puts, including "bottomotpImage" with its lower-case o.
	 */
	private final Handler responseHandler = new Handler() {
		public void handleMessage(Message msg) {
			String aResponse = msg.getData().getString("message");
			String url = msg.getData().getString("url");
			String triggerTime = msg.getData().getString("triggerTime");
			boolean isNative = msg.getData().getBoolean("isNative");
			boolean isActivityAd = msg.getData().getBoolean("isActivityAd");
			boolean isScheduleAd = msg.getData().getBoolean("isScheduleAd");
			String firstName = msg.getData().getString("firstName");
			String lastName = msg.getData().getString("lastName");
			String emailId = msg.getData().getString("emailId");
			String mobileNumber = msg.getData().getString("mobileNumber");
			String gender = msg.getData().getString("gender");
			String dob = msg.getData().getString("dob");
			String location = msg.getData().getString("location");
			String otpImage = msg.getData().getString("otpImage");
			String bottomotpImage = msg.getData().getString("bottomotpImage");
			String vleName = msg.getData().getString("vleName");
			String vleNumber = msg.getData().getString("vleNumber");
			String gpName = msg.getData().getString("gpName");
			String stateName = msg.getData().getString("stateName");
			String landingPage = msg.getData().getString("landingPage");
			// The progress dialog is closed whether or not the message text is present.
			hideProgressDialog();			
			// The only sender shown, parseResponseJSONObject, always puts "Success." under this
			// key, so this branch runs for every message it sends.
			if (aResponse != null) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isNative", isNative);
				bundle.putBoolean("isActivityAd", isActivityAd);
				bundle.putBoolean("isScheduleAd", isScheduleAd);
				bundle.putInt("project_id", project_id);
				
				// Values for the next screen go into Common's static fields, while the profile
				// goes into the preferences; vle_profile_image stores the same value as
				// Common.bottomotpImage.
				Common.triggerTime = triggerTime;
				Common.url = url;
				Common.mobileNumber = mobileNumber;
				Common.location = location;
				Common.otpImage = otpImage;
				Common.bottomotpImage = bottomotpImage;
				editor.putString("firstName", firstName);
				editor.putString("lastName", lastName);
				editor.putString("emailId", emailId);
				editor.putString("mobileNumber", mobileNumber);
				editor.putString("gender", gender);
				editor.putString("dob", dob);
				editor.putString("vleName", vleName);
				editor.putString("vleNumber", vleNumber);
				editor.putString("gpName", gpName);
				editor.putString("stateName", stateName);
				editor.putString("landingPage", landingPage);
				editor.putString("vle_profile_image", bottomotpImage);
				// Stored as "eng" or "kan"; with neither button checked, no language key is
				// written and any earlier value remains.
				if (englishButton.isChecked()) {
					editor.putString("language", "eng");
				} else if (kanadButton.isChecked()) {
					editor.putString("language", "kan");
				}
				// commit writes synchronously, so the saved profile is on disk before OTPActivity
				// starts.
				editor.commit();
				openActivityClearTask(OTPActivity.class, bundle);
				finish();

			}
		}
	};

	/**
	 * Returns true only for a dd-MM-yyyy date on or before today. Today is formatted and parsed
	 * back with the same pattern, which drops the time of day, so a birth date of today compares
	 * equal and passes while tomorrow fails. Unparseable text is caught and gives false.
	 * SimpleDateFormat is lenient by default, so out-of-range parts roll over instead of failing.
	 */
	private boolean isDateValid(String appointmentDate) {
		boolean valid = false;
		try {
			Date currentDate_ = new Date();
			SimpleDateFormat format_ = new SimpleDateFormat("dd-MM-yyyy");
			String ss = format_.format(currentDate_);

			Date appointDate = format_.parse(appointmentDate);
			Date currentDate = format_.parse(ss);
			if (currentDate.compareTo(appointDate) >= 0) {
				valid = true;
			}
		} catch (Exception ex) {
			System.out.println("Exception " + ex);
		}
		return valid;
	}

	/**
	 * Turns MM/dd/yyyy text into the MMM dd, yyyy form using the default locale's month names; on
	 * a parse failure it prints the stack trace and returns an empty string.
	 */
	private String formatedBirthday(String birthday) {
		String formatedBirthday = "";
		DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
		DateFormat format2 = new SimpleDateFormat("MMM dd, yyyy");
		Date date1;
		try {
			date1 = format.parse(birthday);
			formatedBirthday = format2.format(date1);
			System.out.println(formatedBirthday);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatedBirthday;
	}

	/***** Show Confirmation Dailog *********/
	TextView headingtxt;
	Button okbtn, cancelbtn, closebtn;

	/**
	 * Shows the entered values for a last check before sending. The dialog is not cancelable, so
	 * it closes only through its three buttons, and each of them sets isClick back to true. Only
	 * OK starts callRegisterationAPI.
	 */
	private void showConfirmationDialog(String firstName, String lastName,
			String email, String mobile, String gender, String dob,
			final String type, final String password) {
		final Dialog m_dialog = new Dialog(RegistrationActivity.this,
				R.style.DialogCustomTheme);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View m_view = inflater.inflate(R.layout.cofirmationdialog, null);
		LinearLayout m_llMain = (LinearLayout) m_view
				.findViewById(R.id.main_ll);
		// The dialog view gets a minimum size of a fifth of the visible window frame in each
		// dimension; for example, a 1080 px wide frame gives a 216 px minimum width.
		m_view.setMinimumWidth((int) (displayRectangle.width() * .20f));
		m_view.setMinimumHeight((int) (displayRectangle.height() * .20f));
		m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);
		headingtxt = (TextView) m_view.findViewById(R.id.headingtxt);
		headingtxt.setTypeface(Common.zentaBoldFont);
		okbtn = (Button) m_view.findViewById(R.id.okbtn);
		okbtn.setTypeface(Common.zentaBoldFont);

		cancelbtn = (Button) m_view.findViewById(R.id.cancelbtn);
		cancelbtn.setTypeface(Common.zentaBoldFont);
		closebtn = (Button) m_view.findViewById(R.id.closebtn);
		TextView msgtxt = (TextView) m_view.findViewById(R.id.msgtxt);

		// The summary text follows the checked language; if neither button is checked, msgtxt
		// keeps its layout text.
		if (englishButton.isChecked()) {
			String msg = "First Name : " + firstName + "\n" + "Last Name : "
					+ lastName + "\n" + "Gender : " + gender + "\n"
					+ "D.O.B. : " + dob + "\n" + "Mobile No. : " + mobile
					+ "\n" + "Email-id : " + email;
			msgtxt.setText(msg);
		} else if (kanadButton.isChecked()) {
			String msg = "पहला नाम  : " + firstName + "\n"
					+ "अंतिम नाम  : " + lastName + "\n"
					+ "लिंग  : " + gender + "\n"
					+ "जन्म तिथि  : " + dob + "\n"
					+ "मोबाइल नंबर : " + mobile + "\n"
					+ "ईमेल आईडी  : " + email;
			msgtxt.setText(msg);
		}
		// Must run after headingtxt, okbtn and cancelbtn are assigned above, since it sets their
		// texts.
		setDialogLanguage();
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dob arrives in the dd-MM-yyyy form of the text mask and is reformatted to MMM
				// dd, yyyy with the default locale's abbreviated month name before sending. If
				// parsing fails, the empty catch keeps the raw text, so the request still goes
				// out.
				String dob_final = dob;
				if (englishButton.isChecked()) {
					showProgressDialog(getResources().getString(
							R.string.please_wait_en), null);
				} else if (kanadButton.isChecked()) {
					showProgressDialog(getResources().getString(
							R.string.please_wait_kan), null);
				}
				try {
					/* Convert Valid date */

					Date valid_date_dob = new SimpleDateFormat("dd-MM-yyyy")
							.parse(dob);
					dob_final = new SimpleDateFormat("MMM dd, yyyy")
							.format(valid_date_dob);
				} catch (Exception e) {

				}
				// The argument order is the one callRegisterationAPI reads by index: first name,
				// last name, email, mobile, gender, date of birth, type, password.
				new callRegisterationAPI().execute(firstName, lastName, email,
						mobile, gender, dob_final, type, password);
				m_dialog.dismiss();				
				// isClick is released as soon as the request is started, before its result
				// arrives.
				isClick = true;
			}
		});

		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
				isClick = true;
			}
		});
		closebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
				isClick = true;
			}
		});
		m_dialog.setContentView(m_view);
		m_dialog.setCancelable(false);
		m_dialog.show();
	}

	/******** Date TextWatcher ***********/
	Calendar c;
	/**
	 * Masks the date field as dd-MM-yyyy while typing. Each change strips everything but digits
	 * and dots and pads short input with the matching tail of "DDMMYYYY". Once eight digits exist,
	 * it clamps the month to at most 12, the year to 1900 through 2100 and the day to the month's
	 * length. The result is written back with setText, which fires this method again; the
	 * equals(current) check ends that second call without changes.
	 */
	TextWatcher tw = new TextWatcher() {
		private String current = "";
		private String ddmmyyyy = "DDMMYYYY";
		private Calendar cal = Calendar.getInstance();

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (!s.toString().equals(current)) {
				String clean = s.toString().replaceAll("[^\\d.]", "");
				String cleanC = current.replaceAll("[^\\d.]", "");

				// sel is the cursor position after reformatting, with one extra step for each
				// completed two-digit group before the year: 2 digits give 3 (just after the first
				// dash), 4 give 6 and 5 give 7.
				int cl = clean.length();
				int sel = cl;
				for (int i = 2; i <= cl && i < 6; i += 2) {
					sel++;
				}
				// Fix for pressing delete next to a separator
				if (clean.equals(cleanC))
					sel--;

				// Padding example: the digit "3" becomes "3" plus "DMMYYYY", shown as
				// "3D-MM-YYYY". When a dash was deleted, the digits equal the previous ones and
				// sel was moved back one above, so the cursor steps left of the dash.
				if (clean.length() < 8) {
					clean = clean + ddmmyyyy.substring(clean.length());
				} else {

					int day = Integer.parseInt(clean.substring(0, 2));
					int mon = Integer.parseInt(clean.substring(2, 4));
					int year = Integer.parseInt(clean.substring(4, 8));

					// A month of 13 becomes 12 and a year of 1850 becomes 1900. The Calendar is
					// set to that month and year only to ask how many days the month has, and the
					// four-digit year keeps substring(4, 8) below in range.
					mon = mon > 12 ? 12 : mon;
					cal.set(Calendar.MONTH, mon - 1);
					year = (year < 1900) ? 1900 : (year > 2100) ? 2100 : year;
					cal.set(Calendar.YEAR, year);

					day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal
							.getActualMaximum(Calendar.DATE) : day;
					clean = String.format("%02d%02d%02d", day, mon, year);
				}

				clean = String.format("%s-%s-%s", clean.substring(0, 2),
						clean.substring(2, 4), clean.substring(4, 8));

				// Covers an extra delete on an already empty field, where the digit count is 0 and
				// the step back above leaves sel at -1.
				sel = sel < 0 ? 0 : sel;
				current = clean;
				dobedittext.setText(current);
				// The cursor is capped at the text length, which is 10 once the mask is complete.
				dobedittext
						.setSelection(sel < current.length() ? sel : current
								.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/******** Dialog Date TextWatcher ***********/
	TextWatcher tw_dialog = new TextWatcher() {
		// Repeats tw's masking for dobedittext_dialog; each watcher has its own current text and
		// Calendar, so the two fields never share state.
		private String current = "";
		private String ddmmyyyy = "DDMMYYYY";
		private Calendar cal = Calendar.getInstance();

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (!s.toString().equals(current)) {
				String clean = s.toString().replaceAll("[^\\d.]", "");
				String cleanC = current.replaceAll("[^\\d.]", "");

				int cl = clean.length();
				int sel = cl;
				for (int i = 2; i <= cl && i < 6; i += 2) {
					sel++;
				}
				// Fix for pressing delete next to a separator
				if (clean.equals(cleanC))
					sel--;

				if (clean.length() < 8) {
					clean = clean + ddmmyyyy.substring(clean.length());
				} else {

					int day = Integer.parseInt(clean.substring(0, 2));
					int mon = Integer.parseInt(clean.substring(2, 4));
					int year = Integer.parseInt(clean.substring(4, 8));

					mon = mon > 12 ? 12 : mon;
					cal.set(Calendar.MONTH, mon - 1);
					year = (year < 1900) ? 1900 : (year > 2100) ? 2100 : year;
					cal.set(Calendar.YEAR, year);

					day = (day > cal.getActualMaximum(Calendar.DATE)) ? cal
							.getActualMaximum(Calendar.DATE) : day;
					clean = String.format("%02d%02d%02d", day, mon, year);
				}

				clean = String.format("%s-%s-%s", clean.substring(0, 2),
						clean.substring(2, 4), clean.substring(4, 8));

				sel = sel < 0 ? 0 : sel;
				current = clean;
				dobedittext_dialog.setText(current);
				dobedittext_dialog
						.setSelection(sel < current.length() ? sel : current
								.length());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/* Back Press Override */

	@Override
	public void onBackPressed() {
		// Stops the page-flip timer, so once the screen is left by back, RemindTask no longer
		// touches the pagers or starts ad fetches. The field is cleared so a later pageSwitcher
		// call would create a new timer.
		super.onBackPressed();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/* Bottom-AD logic Start */

	/* Call API For Bottom Ad */
	private void callBottomAdApi() {
		// Without a connection no task starts, so the lists and the rows stay as they were.
		if (Common.isConnectionAvailable(RegistrationActivity.this)) {
			new callBottomAdApi().execute();
		}
	}

	/**
	 * Builds a JSON body holding only Common.location, sends it through Common.makeRequest in the
	 * background and returns the connection; the response is read in onPostExecute. A failure to
	 * build or send yields null, which ends the task without any visible effect.
	 */
	private class callBottomAdApi extends
			AsyncTask<String, Void, HttpURLConnection> {

		@Override
		protected HttpURLConnection doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			try {

				JSONStringer request_String = new JSONStringer().object()
						.key("location").value(Common.location).endObject();

				String requestBody = Common.buildPostParameters(request_String);
				System.out.println("BottomAdApi_URL URL "
						+ Common.Host_URL
						+ ":"
						+ Common.port_Number
						+ Common.RegistrationPageAdList_URL);
				System.out.println("BottomAdApi_URL Request "
						+ request_String.toString());

				urlConnection = Common.makeRequest("POST",
						Common.Host_URL + ":" + Common.port_Number
								+ Common.RegistrationPageAdList_URL,
						"application/json", requestBody);
			} catch (Exception e) {
				System.out
						.println("MainActivity.LongOperation.doInBackground()"
								+ e);
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {
			if (results == null) {
				return;
			}

			try {
				// Only HTTP 200 with a "success" status leads to parsing. Any other code, a read
				// or JSON error, or another status leaves the current lists unchanged and shows
				// nothing.
				int responseCode = results.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream in = results.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
					in.close();
					String ret = sb.toString();
					System.out.println("Response Text " + ret);
					JSONObject obj = new JSONObject(ret);
					String status = "failure";
					if (!obj.isNull("status")) {
						status = obj.getString("status");
					}
					// This status comparison is case-sensitive, unlike the equalsIgnoreCase check
					// used for registration.
					if (status.equals("success")) {

						System.out.println("Success " + status);
						parseBottomAdApiJSON(obj);
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Both lists are emptied first, so ads from an earlier fetch are dropped even when the new
	 * response has no bottomAdList key. That key's presence gates reading both arrays; if it is
	 * present but topAdList is absent, getJSONArray throws, the lists stay empty and no message is
	 * sent. Each entry defaults to adId 0 and empty URLs for missing values.
	 */
	private void parseBottomAdApiJSON(JSONObject obj) throws Exception {
		if (bottomAdList == null) {
			bottomAdList = new ArrayList<BottomAd>();
			topAdList = new ArrayList<BottomAd>();
		} else {
			bottomAdList.clear();
			topAdList.clear();
		}

		if (!obj.isNull("bottomAdList")) {
			JSONArray obj_arr_top = obj.getJSONArray("topAdList");
			topAdList.clear();
			for (int i = 0; i < obj_arr_top.length(); i++) {
				JSONObject obj_arr_obj = obj_arr_top.getJSONObject(i);
				int adId = 0;
				String adUrl = "";
				String redirectUrl = "";
				if (!obj_arr_obj.isNull("adId")) {
					adId = obj_arr_obj.getInt("adId");
				}
				if (!obj_arr_obj.isNull("adUrl")) {
					adUrl = obj_arr_obj.getString("adUrl");
				}
				if (!obj_arr_obj.isNull("redirectUrl")) {
					redirectUrl = obj_arr_obj.getString("redirectUrl");
				}
				BottomAd bottomAd = new BottomAd(adId, adUrl, redirectUrl);
				topAdList.add(bottomAd);
			}

			JSONArray obj_arr = obj.getJSONArray("bottomAdList");
			bottomAdList.clear();
			for (int i = 0; i < obj_arr.length(); i++) {
				JSONObject obj_arr_obj = obj_arr.getJSONObject(i);
				int adId = 0;
				String adUrl = "";
				String redirectUrl = "";
				if (!obj_arr_obj.isNull("adId")) {
					adId = obj_arr_obj.getInt("adId");
				}
				if (!obj_arr_obj.isNull("adUrl")) {
					adUrl = obj_arr_obj.getString("adUrl");
				}
				if (!obj_arr_obj.isNull("redirectUrl")) {
					redirectUrl = obj_arr_obj.getString("redirectUrl");
				}
				BottomAd bottomAd = new BottomAd(adId, adUrl, redirectUrl);
				bottomAdList.add(bottomAd);
			}
		}
		// A message is sent even when both lists are empty, so DownloadImageTask still runs and
		// then hides both rows.
		Message msgObj = bottomAdResponseHandler.obtainMessage();
		Bundle b = new Bundle();
		// The text is only a non-null marker checked by bottomAdResponseHandler.
		b.putString("message", "sucess");
		msgObj.setData(b);
		bottomAdResponseHandler.sendMessage(msgObj);
	}

	/**
	 * Bound to the thread that constructs the activity, like responseHandler; it turns a parsed ad
	 * list into an image download.
	 */
	private final Handler bottomAdResponseHandler = new Handler() {
		public void handleMessage(Message msg) {
			String aResponse = msg.getData().getString("message");
			if (aResponse != null) {
				/* Ad lists are filled, so download their images */
				new DownloadImageTask().execute();
			}
		}
	};

	/* Download Image For Ad from the lists "topAdList" and "bottomAdList" */
	class DownloadImageTask extends AsyncTask<Void, Void, String> {
		/**
		 * Downloads each ad image in turn, top list first, using Common.connection_Time_Out for
		 * both connect and read. An IOException, including the MalformedURLException from an empty
		 * adUrl, leaves the bitmap null. setImage still runs with null, so the ad stays in its
		 * list without an image.
		 */
		@Override
		protected String doInBackground(Void... urls) {
			for (int i = 0; i < topAdList.size(); i++) {
				Bitmap bitmap = null;

				try {
					URL imageUrl = new URL(topAdList.get(i).getAdUrl());
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.setConnectTimeout(Common.connection_Time_Out);
					conn.setReadTimeout(Common.connection_Time_Out);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					System.out.println("urldisplay " + topAdList.get(i).getAdUrl());
					is.close();
					conn.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				topAdList.get(i).setImage(bitmap);
				System.out.println("urldisplay " + topAdList.get(i).getAdUrl());
			}

			for (int i = 0; i < bottomAdList.size(); i++) {
				Bitmap bitmap = null;

				try {
					URL imageUrl = new URL(bottomAdList.get(i).getAdUrl());
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					conn.setConnectTimeout(Common.connection_Time_Out);
					conn.setReadTimeout(Common.connection_Time_Out);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					System.out.println("urldisplay " + bottomAdList.get(i).getAdUrl());
					is.close();
					conn.disconnect();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				bottomAdList.get(i).setImage(bitmap);
				System.out.println("urldisplay " + bottomAdList.get(i).getAdUrl());
			}
			return "Success";
		}

		/**
		 * New adapters are set so each pager reads the refilled lists, and each row is shown only
		 * when its list has entries. pageSwitcher is called after every download but creates the
		 * timer only the first time.
		 */
		protected void onPostExecute(String result) {
			topviewPager.removeAllViews();
			topviewPager.setAdapter(new RegistrationAdPagerAdapter(
					RegistrationActivity.this, topAdList));

			bottomviewPager.removeAllViews();
			bottomviewPager.setAdapter(new RegistrationAdPagerAdapter(
					RegistrationActivity.this, bottomAdList));
			pageSwitcher(bottomAdAnimationTimeSec);
			System.out.println("bottomAdList Size " + bottomAdList.size());

			if (bottomAdList.size() > 0) {
				bottom_ll.setVisibility(View.VISIBLE);
			} else {
				bottom_ll.setVisibility(View.GONE);
			}

			if (topAdList.size() > 0) {
				top_ll.setVisibility(View.VISIBLE);
			} else {
				top_ll.setVisibility(View.GONE);
			}
			System.out.println("Result " + result);

		}
	}

	/**
	 * Created once by pageSwitcher and cancelled in onBackPressed; while it exists, later
	 * pageSwitcher calls do nothing.
	 */
	Timer timer;

	/**
	 * Runs on the Timer's own thread, so all pager and list work is posted to the main thread
	 * through runOnUiThread.
	 */
	class RemindTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int max;
					// With both lists empty, max and check are both 0, so every tick starts a new
					// ad fetch.
					if (topAdList.size() > bottomAdList.size()) {
						max = topAdList.size();
					} else {
						max = bottomAdList.size();
					}

					int check;
					if (toppage > bottompage) {
						check = toppage;
					} else {
						check = bottompage;
					}
					// A new ad fetch starts when the larger counter has reached the longer list.
					// E.g. with 2 top and 3 bottom ads, the fourth tick finds bottompage at 3,
					// after the last page's period, and the ads are fetched again.
					if (check >= max) {
						/* Call Bottom AD API */
						callBottomAdApi();
					}
					// Each counter advances one page per tick and starts over at 0 once it
					// reaches its list size.
					if (toppage >= topAdList.size()) {
						// After wrapping, page 0 is shown and the counter is left at 1, so the
						// next tick shows page 1.
						toppage = 0;
						topviewPager.setCurrentItem(toppage++);
					} else {
						topviewPager.setCurrentItem(toppage++);
					}
					if (bottompage >= bottomAdList.size()) {
						bottompage = 0;
						bottomviewPager.setCurrentItem(bottompage++);
					} else {
						bottomviewPager.setCurrentItem(bottompage++);
					}
				}
			});

		}

	}

	/**
	 * Index of the next page each pager will show. The counters are not reset when new ads arrive,
	 * so after a refetch a counter beyond the new list size wraps to 0 on the next tick.
	 */
	int toppage = 0, bottompage = 0;

	/**
	 * A delay of 0 makes the first tick fire at once, and 10 seconds gives a 10000 ms fixed-rate
	 * period.
	 */
	public void pageSwitcher(int seconds) {
		if (timer == null) {
			timer = new Timer();
			int delay = 0;
			int period = seconds * 1000;
			timer.scheduleAtFixedRate(new RemindTask(), delay, period);
		}
	}

	/* Bottom-AD logic End */

	private String getNetworkInfoSSID() {
		// Returns the Wi-Fi network name without quotes, or an empty string when there is no
		// active network or it is not Wi-Fi. WifiManager reports names inside double quotes when
		// they decode as UTF-8, so a name reported as "Home" with its quotes becomes Home.
		String ssid = "";
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		@SuppressWarnings("deprecation")
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				@SuppressWarnings("deprecation")
				NetworkInfo[] s = cm.getAllNetworkInfo();
				for (NetworkInfo i : s) {
					if (i.getTypeName().contentEquals("WIFI")) {
						i.getState();
						ssid = mWifiManager.getConnectionInfo().getSSID();

					}
				}
			}
		}
		if (ssid.contains("\"")) {
			ssid = ssid.replace("\"", "");

		}
		mWifiManager.getConnectionInfo();
		return ssid;
	}

	/******* callRegisterationAPI ****************/
	private class callRegisterationAPI extends
			AsyncTask<String, Void, HttpURLConnection> {
		String source = "";

		@Override
		protected HttpURLConnection doInBackground(String... params) {
			// params must hold eight non-null strings in the order built by the OK button; a null
			// one makes trim throw, and the catch turns that into a null connection and the
			// failure dialog.
			HttpURLConnection urlConnection = null;
			try {
				String firstName = params[0].trim();
				String lastName = params[1].trim();
				String emailId = params[2].trim();
				String mobileNumber = params[3].trim();
				String gender = params[4].trim();
				String dob = params[5].trim();
				source = params[6].trim();
				String password = params[7].trim();

				// Besides the form values, the body carries Common.gcmRegId, Common.location,
				// Common.region and the current Wi-Fi name from getNetworkInfoSSID; the source key
				// is sent as the text "app".
				JSONStringer request_String = new JSONStringer().object()
						.key("firstName").value(firstName).key("lastName")
						.value(lastName).key("emailId").value(emailId)
						.key("mobileNumber").value(mobileNumber).key("gender")
						.value(gender).key("password").value(password)
						.key("dob").value(dob).key("source").value("app")
						.key("gcmRegId").value(Common.gcmRegId)
						.key("location").value(Common.location)
						.key("region").value(Common.region)
						.key("ssid").value(getNetworkInfoSSID()).endObject();

				String requestBody = Common.buildPostParameters(request_String);
				urlConnection = Common.makeRequest("POST",
						Common.Host_URL + ":" + Common.port_Number
								+ Common.Registration_URL, "application/json",
						requestBody);
			} catch (Exception e) {
				System.out
						.println("MainActivity.LongOperation.doInBackground()"
								+ e);
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {
			// A null connection means the request could not be built or sent. The progress dialog
			// is closed, the failure dialog is shown in the checked language, and the tap is
			// released before returning, because the early return skips the final isClick line.
			if (results == null) {
				hideProgressDialog();
				if (englishButton.isChecked()) {
					showErrorDialog(
							getResources().getString(R.string.alert_en),
							getResources().getString(R.string.reg_failed_en),
							getResources().getString(R.string.ok_en));
				} else if (kanadButton.isChecked()) {
					showErrorDialog(getResources()
							.getString(R.string.alert_kan),
							getResources().getString(R.string.reg_failed_kan),
							getResources().getString(R.string.ok_kan));
				}

				isClick = true;
				return;
			}

			try {
				System.out.println("Response Code " + results.getResponseCode());
				// Four outcomes besides success end in the same failure dialog: a non-200 code, an
				// unreadable or non-JSON body, a status other than success, and an exception from
				// parseResponseJSONObject.
				if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try {
						InputStream in = results.getInputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in, "utf-8"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();
						in.close();
						String ret = sb.toString();
						System.out.println("Response Text " + ret);
						JSONObject obj = new JSONObject(ret);
						String status = "failure";
						if (!obj.isNull("status")) {
							status = obj.getString("status");
						}
						// Matches success in any letter case, so "SUCCESS" also counts.
						if (status.equalsIgnoreCase("success")) {

							System.out.println("Success " + status);

							// On success the progress dialog stays up; responseHandler hides it
							// after saving the profile.
							parseResponseJSONObject(obj);

						} else {
							hideProgressDialog();
							if (englishButton.isChecked()) {
								showErrorDialog(
										getResources().getString(
												R.string.alert_en),
										getResources().getString(
												R.string.reg_failed_en),
										getResources()
												.getString(R.string.ok_en));
							} else if (kanadButton.isChecked()) {
								showErrorDialog(
										getResources().getString(
												R.string.alert_kan),
										getResources().getString(
												R.string.reg_failed_kan),
										getResources()
												.getString(R.string.ok_kan));
							}

							System.out.println("Fail " + status);
						}
					} catch (Exception ex) {
						hideProgressDialog();
						if (englishButton.isChecked()) {
							showErrorDialog(
									getResources().getString(R.string.alert_en),
									getResources().getString(
											R.string.reg_failed_en),
									getResources().getString(R.string.ok_en));
						} else if (kanadButton.isChecked()) {
							showErrorDialog(
									getResources().getString(
											R.string.alert_kan),
									getResources().getString(
											R.string.reg_failed_kan),
									getResources().getString(R.string.ok_kan));
						}

					}
				} else {
					hideProgressDialog();
					if (englishButton.isChecked()) {
						showErrorDialog(
								getResources().getString(R.string.alert_en),
								getResources()
										.getString(R.string.reg_failed_en),
								getResources().getString(R.string.ok_en));
					} else if (kanadButton.isChecked()) {
						showErrorDialog(
								getResources().getString(R.string.alert_kan),
								getResources().getString(
										R.string.reg_failed_kan),
								getResources().getString(R.string.ok_kan));
					}

				}
			} catch (Exception ex) {
				hideProgressDialog();
				if (englishButton.isChecked()) {
					showErrorDialog(
							getResources().getString(R.string.alert_en),
							getResources().getString(R.string.reg_failed_en),
							getResources().getString(R.string.ok_en));
				} else if (kanadButton.isChecked()) {
					showErrorDialog(getResources()
							.getString(R.string.alert_kan),
							getResources().getString(R.string.reg_failed_kan),
							getResources().getString(R.string.ok_kan));
				}

			}
			// Reached on every path except the early return for a null connection.
			isClick = true;
		}
	}

	// ---- Method to set the language
	// ----
	private void setLanguage() {
		// Rewrites the title, all hints and the sign-up text for the checked language. The
		// required fields (first name, date of birth and mobile) get a " *" suffix, while last
		// name and email do not. If neither button is checked, nothing changes. The debug line
		// prints the English button's state on every call.
		System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!! "
				+ englishButton.isChecked());
		if (englishButton.isChecked()) {
			registrationtitle
					.setText(getResources().getString(R.string.registration_en));
			nameedittext.setHint(getResources().getString(
					R.string.first_name_en)
					+ " *");
			lastnameedittext.setHint(getResources().getString(
					R.string.last_name_en));
			dobedittext.setHint(getResources().getString(
					R.string.date_of_birth_en)
					+ " *");
			mobileedittext.setHint(getResources().getString(
					R.string.digit_mobile_number_en)
					+ " *");
			emailidedittext.setHint(getResources().getString(
					R.string.email_id_optional_en));
			signup_btn.setText(getResources().getString(R.string.sign_up_en));
		} else if (kanadButton.isChecked()) {
			registrationtitle
					.setText(getResources().getString(R.string.registration_kan));
			nameedittext.setHint(getResources().getString(
					R.string.first_name_kanada)
					+ " *");
			lastnameedittext.setHint(getResources().getString(
					R.string.last_name_kan));
			dobedittext.setHint(getResources().getString(
					R.string.date_of_birth_kan) + " *");
			mobileedittext.setHint(getResources().getString(
					R.string.digit_mobile_number_kan)
					+ " *");
			emailidedittext.setHint(getResources().getString(
					R.string.email_id_optional_kan));
			signup_btn.setText(getResources().getString(R.string.sign_up_kan));
		}

	}

	// ---- setDialogLanguage
	private void setDialogLanguage() {
		// Precondition: showConfirmationDialog has already assigned headingtxt, okbtn and
		// cancelbtn, otherwise these calls fail on null. closebtn keeps its layout text.
		if (englishButton.isChecked()) {
			headingtxt.setText(getResources().getString(
					R.string.confirmation_alert_en));
			okbtn.setText(getResources().getString(R.string.generate_otp_en));
			cancelbtn.setText(getResources().getString(R.string.cancel_en));
		} else if (kanadButton.isChecked()) {
			headingtxt.setText(getResources().getString(
					R.string.confirmation_alert_kan));
			okbtn.setText(getResources().getString(R.string.generate_otp_kan));
			cancelbtn.setText(getResources().getString(R.string.cancel_kan));
		}
	}
}
