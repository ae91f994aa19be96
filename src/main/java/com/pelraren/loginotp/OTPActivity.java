/*
 * Drives the one-time-code step of login: it takes a code typed, entered with the keyboard's done
 * or enter action, or passed in through recivedSms, and posts it with the stored mobile number to
 * the login endpoint. The resend link stays inert until a 60-second countdown has run out. A
 * successful resend restarts that countdown and may change the allowed code length. A successful
 * login response passes through parseResponseJSONObject into a Bundle, which responseHandler
 * unpacks on the main thread into Common statics and SharedPreferences before opening
 * BrowserActivity. Network calls run in AsyncTask subclasses, whose onPostExecute callbacks update
 * the UI.
 */
package com.pelraren.loginotp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.R;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONStringer;

public class OTPActivity extends BaseActivity {
	private TextView otpverificationtitle, message1_tv, message2_tv, nocodetxt, resend_tv, change_mobile_no_tv, copyright_tv, resend_tv_timers;
	private EditText otpedittext;
	private Button submit_btn;
	private ImageView offerImageView;

	 /**
	  * Holds the activity that most recently ran onStart; instance() returns it, or null before
	  * any onStart has run.
	  */
	 private static OTPActivity inst;
     public static OTPActivity instance(){
         return inst;
     }
     @Override
      public void onStart() {
          super.onStart();
          inst = this;
      }

	/**
	 * Both the login task and responseHandler write through this single editor, and each commits
	 * after its own batch of puts.
	 */
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;

	/**
	 * Filled from the launching intent; getBoolean yields false for missing keys.
	 */
	private boolean isNative = false, isActivityAd = false, isScheduleAd = false;
	private String resendMsg = " Or wait for ";
	private Dialog m_mobiledialog;

	/**
	 * Stays 0 while the countdown runs and becomes fixtimeIterval in onFinish; the resend link
	 * compares against that value, so these two must stay equal.
	 */
	private int timer = 0;
	private Handler customHandler = new Handler();
	private long startTime = 0L;
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;
	/**
	 * Countdown length in seconds, used both to start the timer and as the "finished" marker in
	 * timer.
	 */
	private int fixtimeIterval = 60;
	private int tempfixtimeIterval = 60;
	/**
	 * Last code submitted, kept with any dots; the dots are stripped only when it is passed to
	 * callGrantURl.
	 */
	private String otp = "";
	private int project_id = 0;
	/**
	 * Any stored value other than "eng", in any letter case, including the empty default read in
	 * onCreate, selects the non-English strings throughout.
	 */
	private String language="eng";

	/**
	 * Loads prefs and language, binds views, and sets localized text before wiring the listeners.
	 * It then starts the countdown, so resend is locked from the moment the screen opens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otp);

		loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", Context.MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();
		
		language=loginSavedPrefrence.getString("language", "");

		// Without extras these fields keep their defaults (false and 0); project_id is later
		// forwarded unchanged to BrowserActivity.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			isNative = extras.getBoolean("isNative");
			isActivityAd = extras.getBoolean("isActivityAd");
			isScheduleAd = extras.getBoolean("isScheduleAd");
			project_id  = extras.getInt("project_id");
		}

		otpverificationtitle = (TextView)findViewById(R.id.otpverificationtitle);
		otpverificationtitle.setTypeface(Common.zentaBoldFont);
		message1_tv = (TextView)findViewById(R.id.message1_tv);
		message2_tv = (TextView)findViewById(R.id.message2_tv);
		nocodetxt = (TextView)findViewById(R.id.nocodetxt);
		copyright_tv = (TextView)findViewById(R.id.copyright_tv);
		otpedittext = (EditText)findViewById(R.id.otpedittext);
		// A numeric keyboard is requested; the length cap is set only after a successful resend,
		// when the server reports which code format it sent.
		otpedittext.setInputType(InputType.TYPE_CLASS_NUMBER);

		submit_btn = (Button)findViewById(R.id.submit_btn);
		submit_btn.setTypeface(Common.zentaBoldFont);
		resend_tv = (TextView)findViewById(R.id.resend_tv);
		change_mobile_no_tv = (TextView)findViewById(R.id.change_mobile_no_tv);
		// The link text is wrapped in underline markup and rendered through Html.fromHtml so it
		// looks like a link.
		if(language.equalsIgnoreCase("eng")){
			String htmlString="<u> "+getResources().getString(R.string.send_again_en)+"</u>";
			resend_tv.setText(Html.fromHtml(htmlString));
		}else{
			String htmlString="<u> "+getResources().getString(R.string.send_again_kan)+"</u>";
			resend_tv.setText(Html.fromHtml(htmlString));
		}
		
		resend_tv_timers = (TextView)findViewById(R.id.resend_tv_timers);
		offerImageView = (ImageView) findViewById(R.id.offerImageView);

		
		message1_tv.setTypeface(Common.zentaBoldFont);
		otpedittext.setTypeface(Common.zentaBoldFont);
		message2_tv.setTypeface(Common.zentaBoldFont);
		nocodetxt.setTypeface(Common.zentaBoldFont);
		resend_tv.setTypeface(Common.zentaBoldFont);
		resend_tv_timers.setTypeface(Common.zentaBoldFont);
		submit_btn.setTypeface(Common.zentaBoldFont);
		copyright_tv.setTypeface(Common.zentaBoldFont);
		
		if(language.equalsIgnoreCase("eng")){
			otpverificationtitle.setText(getResources().getString(R.string.otpverification_en));
			message1_tv.setText(getResources().getString(R.string.message1_tv_en));
			message2_tv.setText(getResources().getString(R.string.message2_tv_en));
			nocodetxt.setText(getResources().getString(R.string.nocodetxt_en));
			submit_btn.setText(getResources().getString(R.string.submit_en));
			// resendMsg is the prefix written before the mm:ss time on every countdown tick.
			resendMsg = " Or wait for ";
		}else{
			otpverificationtitle.setText(getResources().getString(R.string.otpverification_kan));
			message1_tv.setText(getResources().getString(R.string.message1_tv_kan));
			message2_tv.setText(getResources().getString(R.string.message2_tv_kan));
			nocodetxt.setText(getResources().getString(R.string.nocodetxt_kan));
			submit_btn.setText(getResources().getString(R.string.submit_kan));
			resendMsg = " या प्रतीक्षा करें  ";
		}


		// Submit path: an empty trimmed field shows an inline error and no request is made.
		// Otherwise connectivity is checked before callGrantURl runs.
		submit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				otp = otpedittext.getText().toString().trim();
				if(otp.length() > 0){
					if(Common.isConnectionAvailable(OTPActivity.this)){
						// Dots are removed before sending, so "12.34" is sent as "1234"; input of
						// only dots becomes empty and callLogInFunctionality then quietly does
						// nothing.
						callGrantURl(otp.replace(".", ""));
					}else{
						if(language.equalsIgnoreCase("eng")){
							showLongToast(getResources().getString(R.string.connection_error));
						}else{
							showLongToast(getResources().getString(R.string.connection_error_kan));
						}
					}
				}else{
					otpedittext.setError("Please enter OTP");
				}
			}
		});

		// Mirrors the submit button for the keyboard's done action or a hardware enter key.
		otpedittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the ACTION_DOWN of the enter key counts, so one key press does not submit
				// twice when its up event also arrives.
				if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
					otp = otpedittext.getText().toString().trim();
					if(otp.length() > 0){
						if(Common.isConnectionAvailable(OTPActivity.this)){
							callGrantURl(otp.replace(".", ""));
						}else{
							if(language.equalsIgnoreCase("eng")){
								showLongToast(getResources().getString(R.string.connection_error));
							}else{
								showLongToast(getResources().getString(R.string.connection_error_kan));
							}
						}
					}else{
						otpedittext.setError("Please enter OTP");
					}
				}
				// Returning false leaves the default editor-action handling, such as closing the
				// keyboard, in place.
				return false;
			}
		});

		resend_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resend is only allowed once the countdown has finished
				if(timer == fixtimeIterval){
					// The old code is cleared before the new request, whether or not the device
					// turns out to be online.
					otpedittext.setText(""); 
					if(Common.isConnectionAvailable(OTPActivity.this)){
						if(language.equalsIgnoreCase("eng")){
							showProgressDialog(getResources().getString(R.string.please_wait_en), null);
						}else{
							showProgressDialog(getResources().getString(R.string.please_wait_kan), null);
						}
						// The progress dialog shown here is hidden in
						// callResendOTPAPI.onPostExecute on every outcome.
						new callResendOTPAPI().execute();
					}else{
						if(language.equalsIgnoreCase("eng")){
							showLongToast(getResources().getString(R.string.connection_error));
						}else{
							showLongToast(getResources().getString(R.string.connection_error_kan));
						}
					}
				}
			}
		});
		
		Common.isConnectionAvailable(OTPActivity.this);
		
		// The change-number link is hidden here and again on timer finish and on resend success,
		// so in this class it is never shown.
		change_mobile_no_tv.setVisibility(View.GONE);

		reverseTimer(fixtimeIterval);
		// The optional offer image URL comes from Common; spaces are escaped before Picasso loads
		// it, so "a b.png" becomes "a%20b.png".
		if(Common.otpImage.length() >0){
			offerImageView.setVisibility(View.VISIBLE);
			String imgUrl = Common.otpImage.replaceAll(" ", "%20");
			Picasso.with(getApplicationContext()).load(imgUrl).into(offerImageView);
		}
		
	}

	/**
	 * Logs in with the stored mobile number and the given OTP
	 */
	private void callGrantURl(String token){
		// Connectivity is checked again here because recivedSms and the listeners may reach this
		// method at any time; the user id always comes from Common.mobileNumber.
		if(Common.isConnectionAvailable(this)){
			String userid = Common.mobileNumber;
			callLogInFunctionality(userid, token);
		}else{
			if(language.equalsIgnoreCase("eng")){
				Common.showToastMessage(OTPActivity.this, "Authentication Error, Please try again with correct information.");
			}else{
				Common.showToastMessage(OTPActivity.this, "ದೃಢೀಕರಣ ದೋಷ, ಸರಿಯಾದ ಮಾಹಿತಿಯೊಂದಿಗೆ ಮತ್ತೆ ಪ್ರಯತ್ನಿಸಿ.");
			}
		}
	}

	/**
	 * Counts down with a one-second step and shows the remaining time as mm:ss after resendMsg.
	 * When it finishes it marks timer as done, which unlocks resend.
	 */
	public void reverseTimer(int Seconds){

		// One extra second is added so a 60-second request runs 61000 ms, letting the display
		// reach the final second before onFinish writes 00:00.
		new CountDownTimer((Seconds* 1000) + 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				// Example: 75000 ms left gives 75 s, which is 1 minute and 15 seconds, so the text
				// shows "01:15".
				int seconds = (int) (millisUntilFinished / 1000);
				int minutes = seconds / 60;
				seconds = seconds % 60;
				resend_tv_timers.setText(resendMsg+String.format("%02d", minutes)
						+ ":" + String.format("%02d", seconds));
			}

			public void onFinish() {
				resend_tv_timers.setText(resendMsg+"00:00");
				// This assignment is the only thing that enables the resend link; a new countdown
				// started by resend resets timer to 0 first.
				timer = fixtimeIterval;
				change_mobile_no_tv.setVisibility(View.GONE);
			}
		}.start();
	}

	/**
	 * Shows a message dialog; pressing OK closes this activity.
	 */
	Dialog m_dialogrest;

	/**
	 * Any dialog from an earlier call that is still showing is dismissed first, so only one is
	 * ever on screen. The view gets a minimum size relative to the visible window frame.
	 */
	public void showErrorDialog(String message) {
		System.out.println("Grant Service");

		if(m_dialogrest != null && m_dialogrest.isShowing()){
			m_dialogrest.dismiss();
		}

		m_dialogrest = new Dialog(this,  R.style.Dialog_No_Border);
		m_dialogrest.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View m_view = inflater.inflate(R.layout.showdialogwithouttitle, null);
		LinearLayout m_llMain = (LinearLayout)m_view.findViewById(R.id.cadllMain);
		// Example: a 1080x1920 visible frame gives a minimum of 756 px wide and 384 px tall.
		m_view.setMinimumWidth((int)(displayRectangle.width() * 0.70f));
		m_view.setMinimumHeight((int)(displayRectangle.height() * 0.20f));

		m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);

		TextView textView1 = (TextView)m_view.findViewById(R.id.textView1);
		TextView messagetxt = (TextView)m_view.findViewById(R.id.messagetxt);   
		Button cadbtnOk = (Button)m_view.findViewById(R.id.cadbtnOk);

		textView1.setText("Time Extension Alert");
		messagetxt.setText(message);
		cadbtnOk.setText("OK");
		
		cadbtnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_dialogrest.dismiss();
				finish();
			}
		});

		m_dialogrest.setContentView(m_view);
		// Because the dialog is not cancelable, back and outside taps do nothing; only OK closes
		// it, and OK also finishes the activity.
		m_dialogrest.setCancelable(false);
		// The dialog window is given the system-alert type rather than the default application
		// type.
		m_dialogrest.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		m_dialogrest.show();
	}

	/**
	 * Back simply finishes this screen without returning any result.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Both values must be non-empty, or no dialog is shown and no request is sent. On the request
	 * path the progress dialog stays up until onPostExecute or responseHandler hides it.
	 */
	private void callLogInFunctionality(String username, String password) {
		System.out.println("Username "+username);
		if(username.length() > 0 && password.length() > 0){
			showProgressDialog(getResources().getString(R.string.please_wait_en), null);
			new callLoginApi().execute(username, password);
		}
	}

	/**
	 * Sends the login request on a background thread and handles the reply on the main thread. The
	 * credentials are copied into fields so onPostExecute can save them once the server reports
	 * success.
	 */
	private class callLoginApi extends AsyncTask<String, Void, HttpURLConnection>{
		String username = "", password="";
		@Override
		protected HttpURLConnection doInBackground(String...params) {
			username = params[0];
			password = params[1];
			HttpURLConnection results = callWebService(username, password);
			return results;
		}

		public HttpURLConnection callWebService(String username, String password){
			HttpURLConnection urlConnection = null;
			try {
				// The JSON body carries the trimmed number and code plus location, push
				// registration id, region and the current Wi-Fi SSID, which is empty when the
				// device is not on Wi-Fi.
				JSONStringer request_String = new JSONStringer()
				.object()
				.key("mobileNumber")
				.value(username.trim())
				.key("password")
				.value(password.trim())
				.key("location")
				.value(Common.location)
				.key("gcmRegId")
				.value(Common.gcmRegId)
				.key("region")
				.value(Common.region)
				.key("ssid")
				.value(getNetworkInfoSSID())
				.endObject();

				String requestBody = Common.buildPostParameters(request_String);
				urlConnection = Common.makeRequest("POST", Common.Host_URL+":"+Common.port_Number+Common.Login_URL,"application/json", requestBody);
			} catch (Exception e) {
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		/**
		 * Reads the full body only on HTTP 200, joining lines with "\n", and parses it as JSON.
		 * Every path except success hides the progress dialog and shows a toast or the failure
		 * dialog.
		 */
		@Override
		protected void onPostExecute(HttpURLConnection results) {
			if(results != null){
				try {
					if(results.getResponseCode() == HttpURLConnection.HTTP_OK){
						try {
							System.out.println(results.getResponseMessage());
							InputStream in = results.getInputStream();
							BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								sb.append(line + "\n");
							}
							reader.close();
							in.close();		

							String ret = sb.toString();
							System.out.println("Response Text "+ret);
							JSONObject obj = new JSONObject(ret);
							// A missing or null "status" counts as failure; here "success" is
							// matched without regard to case.
							String status = "failure";
							if(!obj.isNull("status")){
								status = obj.getString("status");
							}

							if(status.equalsIgnoreCase("success")){
								System.out.println("Success "+status);
								// The mobile number and code are committed under "loginid" and
								// "password" before the response is parsed, so they remain stored
								// even if parsing later throws.
								editor.putString("loginid", username);
								editor.putString("password", password);

								editor.commit();
								// On success the progress dialog is left up; responseHandler hides
								// it when it handles the posted message.
								parseResponseJSONObject(obj);
							}else{
								hideProgressDialog();
								if(language.equalsIgnoreCase("eng")){
									showErrorDialog(getResources().getString(R.string.alert_en), getResources().getString(R.string.login_failed_en), getResources().getString(R.string.ok_en));
								}else{
									showErrorDialog(getResources().getString(R.string.alert_kan), getResources().getString(R.string.login_failed_kan), getResources().getString(R.string.ok_kan));
								}
								System.out.println("Fail "+status);
							}
						}catch (Exception e) {
							System.out.println("JSON Parse Exception.");
							e.printStackTrace();
							if(language.equalsIgnoreCase("eng")){
								showLongToast(getResources().getString(R.string.connection_error));
							}else{
								showLongToast(getResources().getString(R.string.connection_error_kan));
							}
							hideProgressDialog();
						}
					}else{
						if(language.equalsIgnoreCase("eng")){
							showLongToast(getResources().getString(R.string.connection_error));
						}else{
							showLongToast(getResources().getString(R.string.connection_error_kan));
						}
						hideProgressDialog();
					}
				} catch (Exception e){
					if(language.equalsIgnoreCase("eng")){
						showLongToast(getResources().getString(R.string.connection_error));
					}else{
						showLongToast(getResources().getString(R.string.connection_error_kan));
					}
					hideProgressDialog();
				}
			}else{
				if(language.equalsIgnoreCase("eng")){
					showLongToast(getResources().getString(R.string.connection_error));
				}else{
					showLongToast(getResources().getString(R.string.connection_error_kan));
				}
				hideProgressDialog();
			}
		}
	}

	/**
	 * Asks the server to send a new code to Common.mobileNumber, including the current location.
	 * On success it restarts the countdown and may change the input length cap.
	 */
	private class callResendOTPAPI extends AsyncTask<String, Void, HttpURLConnection>{
		@Override
		protected HttpURLConnection doInBackground(String...params) {
			HttpURLConnection urlConnection = null;
			try {
				JSONStringer request_String = new JSONStringer()
				.object()
				.key("mobileNumber")
				.value(Common.mobileNumber)
				.key("location")
				.value(Common.location)
				.endObject();
				String requestBody = Common.buildPostParameters(request_String);
				System.out.println("ReSend_OTP_URL URL "+Common.Host_URL+":"+Common.port_Number+Common.ReSend_OTP_URL);
				System.out.println("ReSend_OTP_URL Request "+request_String.toString());
				urlConnection = Common.makeRequest("POST", Common.Host_URL+":"+Common.port_Number+Common.ReSend_OTP_URL, "application/json", requestBody);
			} catch (Exception e) {
				System.out.println("MainActivity.LongOperation.doInBackground()"+e);
			}
			return urlConnection;
		}

		/**
		 * If the request could not be made, results is null; the first call on it throws, the
		 * empty catch absorbs it and resent stays false, so the error toast below appears.
		 */
		@Override
		protected void onPostExecute(HttpURLConnection results) {
			boolean resent = false;
			try {
				if(results.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream in = results.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					reader.close();
					in.close();		

					String ret = sb.toString();
					System.out.println("Response Text "+ret);
					JSONObject obj = new JSONObject(ret);
					String status = "failure";
					if(!obj.isNull("status")){
						status = obj.getString("status");
					}
					// Unlike login, the resend status is compared case-sensitively, so only
					// exactly "success" counts.
					if(status.equals("success")){
						System.out.println("Success "+status);
						// "isOtp" true caps input at 4 characters and false at 6; when the key is
						// absent or null the existing cap is kept.
						if(!obj.isNull("isOtp")){
							boolean isOtp = obj.getBoolean("isOtp");
							if(isOtp){
								InputFilter[] fArray = new InputFilter[1];
								fArray[0] = new InputFilter.LengthFilter(4);
								otpedittext.setFilters(fArray);
							}else{
								InputFilter[] fArray = new InputFilter[1];
								fArray[0] = new InputFilter.LengthFilter(6);
								otpedittext.setFilters(fArray);
							}
						}
						// timer is reset before the new countdown starts so the link stays locked
						// for the full interval again.
						resent = true;
						timer = 0;
						change_mobile_no_tv.setVisibility(View.GONE);


						reverseTimer(fixtimeIterval);
						if(language.equalsIgnoreCase("eng")){
							Common.showToastMessage(OTPActivity.this, getResources().getString(R.string.resend_otp_en));
						}else{
							Common.showToastMessage(OTPActivity.this, getResources().getString(R.string.resend_otp_kan));
						}
					}else{
						System.out.println("Fail "+status);
					}
				}
			} catch (Exception e) {}
			// Runs after the try on every path, so the dialog from the resend click is always
			// dismissed.
			hideProgressDialog();
			// a failed resend leaves the link usable (timer stays finished), so the user can tap it again
			if(!resent){
				if(language.equalsIgnoreCase("eng")){
					showLongToast(getResources().getString(R.string.connection_error));
				}else{
					showLongToast(getResources().getString(R.string.connection_error_kan));
				}
			}
		}
	}

	/**
	 * Copies optional fields from a successful login reply into a Bundle, using "" for a missing
	 * or null string and false for a missing flag. It then posts the Bundle to responseHandler.
	 * JSON errors propagate to the caller's catch.
	 */
	public void parseResponseJSONObject(JSONObject obj) throws Exception{
		String triggerTime="", url="";
		// Unlike the other flags, isNative defaults to true when the reply omits it.
		boolean isNative = true;
		String firstName="", lastName="", emailId="", mobileNumber="", gender="", dob="", location="", addressLine1="", addressLine2="", city="", pinCode="", state="", secondaryEmailId="",
		profileImage="";	
		
		boolean isActivityAd = false, isScheduleAd = false;
		String scheduleTime = "";
		
		if(!obj.isNull("triggerTime")){
			triggerTime = obj.getString("triggerTime");
		}
		if(!obj.isNull("url")){
			url = obj.getString("url");//Url Page to show
		}
		if(!obj.isNull("isNative")){
			isNative = obj.getBoolean("isNative");
		}
		if(!obj.isNull("isActivityAd")){
			isActivityAd = obj.getBoolean("isActivityAd");
		}
		if(!obj.isNull("isScheduleAd")){
			isScheduleAd = obj.getBoolean("isScheduleAd");
		}
		if(!obj.isNull("scheduleTime")){
			scheduleTime = obj.getString("scheduleTime");
		}

		//================= Userdetails ==================
		if(!obj.isNull("firstName")){
			firstName = obj.getString("firstName");
		}
		if(!obj.isNull("lastName")){
			lastName = obj.getString("lastName");
		}
		if(!obj.isNull("emailId")){
			emailId = obj.getString("emailId");
		}
		if(!obj.isNull("mobileNumber")){
			mobileNumber = obj.getString("mobileNumber");
		}
		if(!obj.isNull("gender")){
			gender = obj.getString("gender");
		}
		if(!obj.isNull("dob")){
			dob = obj.getString("dob");
		}
		if(!obj.isNull("location")){
			location = obj.getString("location");
		}
		if(!obj.isNull("addressLine1")){
			addressLine1 = obj.getString("addressLine1");
		}
		if(!obj.isNull("addressLine2")){
			addressLine2 = obj.getString("addressLine2");
		}
		if(!obj.isNull("city")){
			city = obj.getString("city");
		}
		// The JSON key "pincode" is carried in the Bundle as "pinCode" and stored back in prefs as
		// "pincode".
		if(!obj.isNull("pincode")){
			pinCode = obj.getString("pincode");
		}
		if(!obj.isNull("state")){
			state = obj.getString("state");
		}
		if(!obj.isNull("secondaryEmailId")){
			secondaryEmailId = obj.getString("secondaryEmailId");
		}
		if(!obj.isNull("profile_image")){
			profileImage  = obj.getString("profile_image");
		}
		//================= Userdetails ==================
		
		if(isScheduleAd){
			Common.scheduleTime = scheduleTime;
		}

		// Because the message is sent rather than handled directly, the hand-off to
		// BrowserActivity happens on a later pass of the main loop, after onPostExecute returns.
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
		b.putString("addressLine1", addressLine1);
		b.putString("addressLine2", addressLine2);
		b.putString("city", city);
		b.putString("pinCode", pinCode);
		b.putString("state", state);
		b.putString("secondaryEmailId", secondaryEmailId);
		b.putString("profileImage", profileImage);
		
		msgObj.setData(b);
		responseHandler.sendMessage(msgObj);
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that builds the activity,
	 * which is the main thread. handleMessage therefore touches views and starts activities there.
	 */
	private final Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			String aResponse = msg.getData().getString("message");
			String url = msg.getData().getString("url");
			String triggerTime = msg.getData().getString("triggerTime");
			boolean isNative = msg.getData().getBoolean("isNative");
			boolean isActivityAd = msg.getData().getBoolean("isActivityAd");
			boolean isScheduleAd = msg.getData().getBoolean("isScheduleAd");
			
			String firstName= msg.getData().getString("firstName");
			String lastName= msg.getData().getString("lastName");
			String emailId= msg.getData().getString("emailId");
			String mobileNumber = msg.getData().getString("mobileNumber");
			String gender= msg.getData().getString("gender");
			String dob= msg.getData().getString("dob");
			String location= msg.getData().getString("location");
			String addressLine1= msg.getData().getString("addressLine1");
			String addressLine2= msg.getData().getString("addressLine2");
			String city= msg.getData().getString("city");
			String pinCode= msg.getData().getString("pinCode");
			String state= msg.getData().getString("state");
			String secondaryEmailId= msg.getData().getString("secondaryEmailId");
			String profileImage= msg.getData().getString("profileImage");
			
			// This hides the progress dialog that was left up by a successful login.
			hideProgressDialog();
			// parseResponseJSONObject always puts "Success." here, so any message it sends takes
			// this branch.
			if(aResponse != null){
				Bundle bundle = new Bundle();
				bundle.putBoolean("isNative", isNative);
				bundle.putBoolean("isActivityAd", isActivityAd);
				bundle.putBoolean("isScheduleAd", isScheduleAd);
				bundle.putInt("project_id", project_id);
				
				// These Common statics are overwritten with the reply's values; a field missing
				// from the reply becomes "".
				Common.triggerTime = triggerTime;
				Common.url = url;
				Common.mobileNumber = mobileNumber;
				Common.location = location;
				
				//============ User Details==============
				System.out.println("PPPPPPPPPPPPPP "+profileImage);
				// The decoded image is kept in memory in Common, while the raw Base64 text is also
				// saved to prefs under "profile_image".
				Common.profile_image = ConvertStringToBitmap(profileImage);
				editor.putString("firstName", firstName);
				editor.putString("lastName", lastName);
				editor.putString("emailId", emailId);
				editor.putString("mobileNumber", mobileNumber);
				editor.putString("gender", gender);
				editor.putString("dob", dob);
				editor.putString("secondaryEmailId", secondaryEmailId);
				
				editor.putString("state", state);
				editor.putString("pincode", pinCode);
				editor.putString("city", city);
				editor.putString("addressLine1", addressLine1);
				editor.putString("addressLine2", addressLine2);
				
				editor.putString("profile_image", profileImage);
				editor.commit();
				
				// The bundle passes on the reply's ad flags and this screen's project_id; finish()
				// removes the OTP screen after the launch.
				openActivityClearTask(BrowserActivity.class, bundle);
				finish();
			}
		}
	};
	
	/*
	 * Convert String to Bitmap
	 */
	private Bitmap ConvertStringToBitmap(String imageString){
		// Every path returns a bitmap: empty input, bad Base64 or bytes that are not an image all
		// fall back to the bundled profile_pic drawable. The input is never null when called from
		// responseHandler, because each Bundle value defaults to "".
		Bitmap bitmap;
    	if(imageString.length() > 0){
	      try
	      {
	        // Base64.decode throws IllegalArgumentException on malformed input, and the catch
	        // below turns that into the fallback image.
	        byte[] encodeByte = Base64.decode(imageString, Base64.DEFAULT);
	        bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
	        System.out.println("Outer Bitmap "+bitmap);
	        // decodeByteArray returns null rather than throwing when the bytes are not a decodable
	        // image.
	        if(bitmap == null){
	        	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
	        	System.out.println("Inneer Bitmap "+bitmap);
	        }
	      }
	      catch(Exception e)
	      {
	        e.getMessage();
	        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
	      }
    	}else{
    		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
    	}
    	return bitmap;
	}

    /**
     * Takes a code from outside the activity, shows it in the field and submits it at once. An
     * empty code shows the inline error instead, and any exception here is swallowed.
     */
    public void recivedSms(String verificationCode){
      try {
        // The field shows the code without dots, while the emptiness check below uses the
        // original, so "." passes the check but submits an empty code, which
        // callLogInFunctionality skips.
        otpedittext.setText(verificationCode.replace(".", ""));
        if(verificationCode.length() > 0){
            if(Common.isConnectionAvailable(OTPActivity.this)){
                otp = verificationCode;
      			callGrantURl(otp.replace(".", ""));
            }else{
                if(language.equalsIgnoreCase("eng")){
                    Common.showToastMessage(OTPActivity.this, getResources().getString(R.string.connection_error));
                }else{
                    Common.showToastMessage(OTPActivity.this, getResources().getString(R.string.connection_error_kan));
                }
            }
      	}else{
      		otpedittext.setError("Please enter OTP");
      	}
      }catch(Exception e){}
    }
	
	/**
	 * Returns current SSID
	 */
	private String getNetworkInfoSSID(){
		// The SSID is looked up only when the active network is Wi-Fi; otherwise, or with no
		// active network, "" is returned.
		String ssid = "";
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null){
			if(info.getType() ==  ConnectivityManager.TYPE_WIFI){
				NetworkInfo[] s = cm.getAllNetworkInfo();
				for(NetworkInfo i : s){
					// Each network entry whose type name is "WIFI" reads the SSID again from
					// WifiManager, so duplicates just rewrite the same value.
					if(i.getTypeName().contentEquals("WIFI")){
						i.getState();
						ssid = mWifiManager.getConnectionInfo().getSSID();
					}
				}
			}
		}
		// Surrounding quotes in the reported SSID are removed, so "\"Net1\"" becomes Net1.
		if(ssid.contains("\"")){
		ssid = ssid.replace("\"", "");
		}
		mWifiManager.getConnectionInfo();
		return ssid;
	}
	
	/**
	 * Fetches Common.otpImage directly over HTTP, following redirects and using Common's timeout
	 * for both connect and read, then decodes the stream into a Bitmap. The result is null for an
	 * empty URL, an IOException or undecodable data.
	 */
	class DownloadImageTask extends AsyncTask<Void,Void,Bitmap>{

		@Override
		protected Bitmap doInBackground(Void... urls) {
			Bitmap bitmap = null;
			try {
				System.out.println("Offer Image URL "+Common.otpImage);
				if(Common.otpImage.length() > 0){
					URL imageUrl = new URL(Common.otpImage);
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
					conn.setConnectTimeout(Common.connection_Time_Out);
					conn.setReadTimeout(Common.connection_Time_Out);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
					conn.disconnect();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return bitmap;
		}

		/**
		 * A null result leaves the image view as it was; a bitmap is set as the view's background,
		 * not as its image content.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			System.out.println("RRRRRRRRRRRRRRRRRRRRRR  "+result);
			if(result!= null){
				offerImageView.setBackgroundDrawable(new BitmapDrawable(result));
			}
		}
	}
}
