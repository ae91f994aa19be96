/*
 * Runs the splash screen that decides where the app starts: it records the process id, starts push
 * registration, walks through overlay and permission checks, then waits about three seconds before
 * looking up the device's public location. The lookup result fills Common.location and
 * Common.region. If both saved credentials exist in the shared preferences, they are posted to the
 * login endpoint; otherwise the registration screen opens. A successful login response becomes a
 * Bundle for responseHandler, which stores it in the preferences and in Common and then opens
 * BrowserActivity. Failures of the lookup and login requests show a toast and hide the progress
 * bar, while a missing connection or a rejected login shows a dialog whose OK button finishes the
 * activity.
 */
package com.pelraren.cscezone;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelraren.browser.BrowserActivity;
import com.pelraren.registration.RegistrationActivity;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * openActivityClearTask and showLongToast are inherited, not declared here; their behavior comes
 * from BaseActivity or its ancestors.
 */
public class CompanyLogoActivity extends BaseActivity {

	/**
	 * Preferences file shared by the whole flow: onCreate reads language,
	 * parseIpResponseJSONObject reads the saved loginid and password, and the login path writes
	 * credentials and profile fields through editor.
	 */
	private SharedPreferences loginSavedPrefrence;
	/**
	 * One editor is reused for every write, and each batch ends with commit(), which writes
	 * synchronously on the calling thread, here always the main thread.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Holds the current process id from onCreate, not a project number; it is saved to preferences
	 * and forwarded in the bundles for RegistrationActivity and BrowserActivity.
	 */
	private int project_id = 0;
	/**
	 * Hidden in onCreate, shown when the IP request starts, and hidden again on the failure paths
	 * and in responseHandler before navigation.
	 */
	ProgressBar pbar;

	/**
	 * Created lazily on getRegId's background thread and kept for later resumes.
	 */
	GoogleCloudMessaging gcm;
	/**
	 * Last id returned by register; the copy in Common.gcmRegId is what the login body sends.
	 */
	String regid;
	/**
	 * Sender id passed to gcm.register.
	 */
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

	/**
	 * Counts one-second ticks of runnable; nothing resets it, so once it reaches 3 any later post
	 * of runnable goes straight to the lookup.
	 */
	private int counter = 0;
	/**
	 * Replaced on each getIpAddress call; onDestroy uses it to cancel a pending tick.
	 */
	private Handler handler;

	/**
	 * "eng", compared ignoring case, selects the English strings; any other stored value selects
	 * the *_kan resources.
	 */
	private String language = "eng";

	/**
	 * Request code for the overlay settings screen started by checkDrawOverlayPermission.
	 */
	public static final int OVERLAY_PERMISSION_REQ_CODE = 2;
	/**
	 * Request code for the Wi-Fi picker; its result triggers getIpAddress.
	 */
	public static final int PERMISSION_WIFI_CONNECTED = 3;
	/**
	 * Request code for the MIUIUtils permission screen; onActivityResult takes no action for it.
	 */
	public static final int PERMISSION_ALL_MIUI = 1;
	/**
	 * Handled in onRequestPermissionsResult, where every entry in the result must be granted.
	 */
	public static final int PERMISSION_ALL = 99;
	/**
	 * Coarse location request code; a grant opens the Wi-Fi picker.
	 */
	private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 0x200;

	/**
	 * Kills this package's background processes first, then loads the language and records the
	 * process id; the lookup and login chain starts from onResume, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_logo);
		killBackgroudProcess();

		loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", Context.MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();

		language = loginSavedPrefrence.getString("language", "eng");

		project_id = android.os.Process.myPid();
		editor.putInt("project_id", project_id);
		editor.commit();

		pbar =(ProgressBar)findViewById(R.id.progressBar1);
		// Stays hidden until runnable finds a connection and starts the IP request.
		pbar.setVisibility(View.GONE);

	}

	/**
	 * Removing runnable keeps a pending tick from starting a lookup after the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {

		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Starts a registration task on every call, and onResume calls it each time; nothing orders it
	 * before the login request, so the login body carries whatever id Common.gcmRegId holds at
	 * that moment.
	 */
	public void getRegId() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";

				try {
					// The instance is created once and reused on later calls.
					if (gcm == null) {

						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					regid = gcm.register(PROJECT_NUMBER);
					// Shared through Common so that callLoginApi can put it in the login body.
					Common.gcmRegId = regid;
					msg = "Device registered, registration ID="+ regid;
					System.out.println("GCM "+ msg);


				} catch (IOException ex) {

					// Only IOException is caught; the message is returned for logging, and
					// Common.gcmRegId keeps its previous value.
					msg = "Error :" + ex.getMessage();

				}
				return msg;

			}

			@Override
			protected void onPostExecute(String msg) {
				// Runs on the main thread and only logs the outcome.
				System.out.println("Complete GCM "+ msg);

			}

		}.execute(null, null, null);

	}

	/**
	 * killBackgroundProcesses affects only processes the system treats as background, so this
	 * running activity continues; the broadcast then reaches any receiver registered for the
	 * com.android.ServiceStopped action.
	 */
	private void killBackgroudProcess() {

		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		mActivityManager.getRunningAppProcesses();

		String myPackage = getApplicationContext().getPackageName();

		mActivityManager.killBackgroundProcesses(myPackage);

		Intent intent = new Intent("com.android.ServiceStopped");
		sendBroadcast(intent);
	}


	/**
	 * Starts the lookup countdown. It is called from the permission checks and after the Wi-Fi
	 * picker returns, and a new Handler on the calling main thread posts runnable at once.
	 */
	private void getIpAddress()
	{
		// a second resume must not start a second countdown beside the pending one
		if (handler != null) {
			handler.removeCallbacks(runnable);
		}
		handler = new Handler();
		handler.post(runnable);
	}
	//Waits about three seconds, then looks up the public IP if a connection is available
	Runnable runnable = new Runnable() {

		// On the first run, the runnable reposts itself after 1000 ms three times, with counter
		// going from 0 to 1, 1 to 2 and 2 to 3, so the lookup branch runs on the fourth call.
		@Override
		public void run() {

			if (counter < 3) {
				handler.postDelayed(this, 1000);
				counter++;
			} else {

				// The connection is checked again after the wait because it may have dropped since
				// onResume checked it.
				if (Common.isConnectionAvailable(CompanyLogoActivity.this))
				{
					pbar.setVisibility(View.VISIBLE);

					WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = manager.getConnectionInfo();
					// Saved to Common.previousBSSID before the request, whatever the connection
					// type.
					String bssid = info.getBSSID();
					Common.previousBSSID = bssid;
					// Continues in callIpAddressApi.onPostExecute, which calls
					// parseIpResponseJSONObject on success.
					new callIpAddressApi().execute();
				}
				else
				{
					// No connection after the wait: the dialog's OK button finishes the activity.
					if (language.equalsIgnoreCase("eng")) {
						showErrorDialogClose(getResources().getString(R.string.alert_en), getResources().getString(R.string.connection_error),getResources().getString(R.string.ok_en));
					}
					else {
						showErrorDialogClose(getResources().getString(R.string.alert_kan), getResources().getString(R.string.connection_error_kan),getResources().getString(R.string.ok_kan));
					}
				}

			}
		}
	};

	/**
	 * Posts an empty body to a public IP lookup service in the background and returns the open
	 * connection; the response is read later in onPostExecute on the main thread.
	 */
	private class callIpAddressApi extends AsyncTask<String,Void,HttpURLConnection> {

		@Override
		protected HttpURLConnection doInBackground(String... params) {
			return callWebService();
		}

		public HttpURLConnection callWebService()
		{
			HttpURLConnection urlConnection = null;
			try
			{
				String urlString = "https://www.extreme-ip-lookup.com/json/";
				String postParams = "";

				// Any exception leaves urlConnection null, which onPostExecute treats as a
				// connection error.
				urlConnection = Common.makeHttpsRequest("POST", urlString, "application/json", postParams, "extreme-ip-lookup.com");
			}
			catch (Exception e)
			{

				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {

			// A null connection, a non-200 status, an exception while reading the status, and a
			// body that fails to read or parse all end in the same language-specific toast with
			// the progress bar hidden; nothing retries from here.
			if (results != null) {
				try {

					if(results.getResponseCode()== HttpURLConnection.HTTP_OK ){

						try {

							System.out.println(results.getResponseMessage());
							InputStream in = results.getInputStream();
							// Reads the body as UTF-8 line by line with an 8-character buffer,
							// appending a newline after each line before JSON parsing.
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
							// Any exception thrown by parseIpResponseJSONObject is caught below
							// and reported as a parse failure.
							parseIpResponseJSONObject(obj);
						} catch (Exception e)
						{
							System.out.println("JSON Parse Exception.");
							e.printStackTrace();
							if (language.equalsIgnoreCase("eng")) {
								showLongToast(getResources().getString(R.string.connection_error));
							}
							else {
								showLongToast(getResources().getString(R.string.connection_error_kan));
							}
							pbar.setVisibility(View.GONE);
						}

					}
					else{
						if (language.equalsIgnoreCase("eng")) {
							showLongToast(getResources().getString(R.string.connection_error));
						}
						else {
							showLongToast(getResources().getString(R.string.connection_error_kan));
						}
						pbar.setVisibility(View.GONE);
					}

				} catch (Exception e) {

					if (language.equalsIgnoreCase("eng")) {
						showLongToast(getResources().getString(R.string.connection_error));
					}
					else {
						showLongToast(getResources().getString(R.string.connection_error_kan));
					}
					pbar.setVisibility(View.GONE);
				}
			}
			else{

				if (language.equalsIgnoreCase("eng")) {
					showLongToast(getResources().getString(R.string.connection_error));
				}
				else {
					showLongToast(getResources().getString(R.string.connection_error_kan));
				}
				pbar.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Absent keys and JSON nulls leave their field as an empty string, so Common.location and
	 * Common.region may end up empty; the address from query is only logged.
	 */
	public void parseIpResponseJSONObject(JSONObject obj)throws Exception
	{
		String ipaddress="", city="", region="";
		if(!obj.isNull("query"))
			ipaddress= obj.getString("query");
		if(!obj.isNull("city"))
			city= obj.getString("city");
		if(!obj.isNull("region"))
			region= obj.getString("region");

		System.out.println("IP Address "+ipaddress+" City "+city);

		Common.location = city;
		Common.region = region;

		// callLoginApi writes these after a successful login; both must be non-null to attempt a
		// login.
		String username = loginSavedPrefrence.getString("loginid",null);
		String passWord = loginSavedPrefrence.getString("password",null);

		if(username!=null && passWord!=null) {
			new callLoginApi().execute(username, passWord);
		}
		else {

			// Without saved credentials, registration opens with project_id in the bundle and this
			// activity finishes.
			pbar.setVisibility(View.GONE);
			Bundle bundle = new Bundle();
			bundle.putInt("project_id", project_id);
			openActivityClearTask(RegistrationActivity.class, bundle);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
			finish();

		}

	}


	/**
	 * Takes the mobile number and password as params[0] and params[1] and keeps both in fields, so
	 * onPostExecute can save the values exactly as passed, untrimmed, after a successful login.
	 */
	private class callLoginApi extends AsyncTask<String,Void,HttpURLConnection> {

		String username = "";
		String password = "";
		@Override
		protected HttpURLConnection doInBackground(String... params) {
			username = params[0];
			password = params[1];

			return callWebService(username,password);
		}

		public HttpURLConnection callWebService(String username, String password)
		{
			HttpURLConnection urlConnection = null;
			try
			{
				// Login endpoint assembled from the host, port and path held in Common.
				String urlString = Common.Host_URL+":"+ Common.port_Number+Common.Login_URL;

				// create JSONObject
				JSONStringer jsonobj = new JSONStringer()
						.object()
						.key("mobileNumber")
						.value(username.trim())
						.key("password")
						.value(password.trim())
						.key("gcmRegId")
						.value(Common.gcmRegId)
						.key("location")
						.value(Common.location)
						.key("region")
						.value(Common.region)
						.key("ssid")
						.value(getNetworkInfoSSID())
						.endObject();

				// The body carries the trimmed credentials, the push id, the city and region from
				// the IP lookup, and the current Wi-Fi SSID from getNetworkInfoSSID, read on this
				// background thread.
				String postParams = Common.buildPostParameters(jsonobj);

				urlConnection = Common.makeRequest("POST", urlString, "application/json", postParams);
			}
			catch (Exception e)
			{

				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {

			// Failure handling matches callIpAddressApi, except that a status other than success
			// shows a closing dialog instead of a toast.
			if (results != null) {
				try {

					if(results.getResponseCode()== HttpURLConnection.HTTP_OK ){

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

							// A missing or null status counts as failure, so only a status equal
							// to success, ignoring case, goes on.
							String status = "failure";
							if(!obj.isNull("status"))
								status= obj.getString("status");

							if(!status.equalsIgnoreCase("success"))
							{
								pbar.setVisibility(View.GONE);

								if (language.equalsIgnoreCase("eng")) {
									showErrorDialogClose(getResources().getString(R.string.alert_en), getResources().getString(R.string.login_failed_en),getResources().getString(R.string.ok_en));
								}
								else {
									showErrorDialogClose(getResources().getString(R.string.alert_kan), getResources().getString(R.string.login_failed_kan),getResources().getString(R.string.ok_kan));
								}
								System.out.println("Fail "+status);
								return;
							}
							System.out.println("Success "+status);
							// Credentials are saved only after the server accepts them, so the
							// next launch goes straight to login instead of registration.
							editor.putString("loginid", username);
							editor.putString("password", password);
							editor.commit();

							// Passes the whole response on; parseResponseJSONObject continues
							// through responseHandler to navigation.
							parseResponseJSONObject(obj);

						} catch (Exception e)
						{
							System.out.println("JSON Parse Exception.");
							e.printStackTrace();
							if (language.equalsIgnoreCase("eng")) {
								showLongToast(getResources().getString(R.string.connection_error));
							}
							else {
								showLongToast(getResources().getString(R.string.connection_error_kan));
							}
							pbar.setVisibility(View.GONE);
						}

					}
					else{
						if (language.equalsIgnoreCase("eng")) {
							showLongToast(getResources().getString(R.string.connection_error));
						}
						else {
							showLongToast(getResources().getString(R.string.connection_error_kan));
						}
						pbar.setVisibility(View.GONE);
					}

				} catch (Exception e) {

					if (language.equalsIgnoreCase("eng")) {
						showLongToast(getResources().getString(R.string.connection_error));
					}
					else {
						showLongToast(getResources().getString(R.string.connection_error_kan));
					}
					pbar.setVisibility(View.GONE);
				}
			}
			else{

				if (language.equalsIgnoreCase("eng")) {
					showLongToast(getResources().getString(R.string.connection_error));
				}
				else {
					showLongToast(getResources().getString(R.string.connection_error_kan));
				}
				pbar.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Returns the SSID without quote characters when the active network is Wi-Fi, else an empty
	 * string; a reported name wrapped in double quotes, such as Office in quotes, is returned as
	 * Office.
	 */
	private String getNetworkInfoSSID() {

		String ssid = "";
		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context
				.CONNECTIVITY_SERVICE);
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();

		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {

			// Every entry whose type name is exactly WIFI reads the same current connection from
			// WifiManager, so several matches just overwrite ssid with the same value.
			NetworkInfo[] s = cManager.getAllNetworkInfo();
			for (NetworkInfo i : s) {
				if (i.getTypeName().contentEquals("WIFI")) {

					i.getState();

					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

					ssid = wifiInfo.getSSID();
				}
			}
		}

		// Removes every double quote, including any that are part of the name itself.
		if (ssid.contains("\"")) {
			ssid = ssid.replace("\"", "");
		}

		mWifiManager.getConnectionInfo();

		return ssid;

	}

	/**
	 * Defaults are empty strings, landingPage B, isNative true and both ad flags false; only keys
	 * that are present and non-null override them.
	 */
	public void parseResponseJSONObject(JSONObject obj)throws Exception
	{

		String firstName="", lastName="", emailId="", mobileNumber="", gender="", dob="", location="", triggerTime="", url="";
		String addressLine1="", addressLine2="", city="", pinCode="", state="", secondaryEmailId="", profileImage="";
		String vleName="",vleNumber="",gpName="",stateName="",bottomotpImage="";
		String landingPage="B";
		boolean isNative = true, isActivityAd = false, isScheduleAd = false;
		String scheduleTime="";

		if(!obj.isNull("triggerTime"))
			triggerTime= obj.getString("triggerTime");

		if(!obj.isNull("url"))
			url= obj.getString("url");

		if(!obj.isNull("isNative"))
			isNative= obj.getBoolean("isNative");

		if(!obj.isNull("isActivityAd"))
			isActivityAd= obj.getBoolean("isActivityAd");

		if(!obj.isNull("isScheduleAd"))
			isScheduleAd= obj.getBoolean("isScheduleAd");

		if(!obj.isNull("scheduleTime"))
			scheduleTime= obj.getString("scheduleTime");

		if(!obj.isNull("firstName"))
			firstName= obj.getString("firstName");

		if(!obj.isNull("lastName"))
			lastName= obj.getString("lastName");

		if(!obj.isNull("emailId"))
			emailId= obj.getString("emailId");

		if(!obj.isNull("mobileNumber"))
			mobileNumber= obj.getString("mobileNumber");

		if(!obj.isNull("gender"))
			gender= obj.getString("gender");

		if(!obj.isNull("dob"))
			dob= obj.getString("dob");

		if(!obj.isNull("location"))
			location= obj.getString("location");

		if(!obj.isNull("addressLine1"))
			addressLine1= obj.getString("addressLine1");

		if(!obj.isNull("addressLine2"))
			addressLine2= obj.getString("addressLine2");

		if(!obj.isNull("city"))
			city= obj.getString("city");

		if(!obj.isNull("pincode"))
			pinCode= obj.getString("pincode");

		if(!obj.isNull("state"))
			state= obj.getString("state");

		if(!obj.isNull("secondaryEmailId"))
			secondaryEmailId= obj.getString("secondaryEmailId");

		if(!obj.isNull("profile_image"))
			profileImage= obj.getString("profile_image");

		// Common.scheduleTime changes only when isScheduleAd is true, so a false flag leaves any
		// earlier value in place.
		if(isScheduleAd)
			Common.scheduleTime = scheduleTime;

		if(!obj.isNull("vleName"))
			vleName= obj.getString("vleName");

		if(!obj.isNull("vleNumber"))
			vleNumber= obj.getString("vleNumber");

		if(!obj.isNull("gpName"))
			gpName= obj.getString("gpName");

		if(!obj.isNull("stateName"))
			stateName= obj.getString("stateName");

		if(!obj.isNull("landingPage"))
			landingPage= obj.getString("landingPage");

			if(!obj.isNull("bottomOtpImage"))
				bottomotpImage= obj.getString("bottomOtpImage");

		// Keys are renamed on the way: pincode becomes pinCode, profile_image becomes profileImage
		// and bottomOtpImage becomes bottomotpImage, and responseHandler must read these same
		// names.
		Message msgObj = responseHandler.obtainMessage();
		Bundle b = new Bundle();
		// responseHandler goes on to BrowserActivity only when message is non-null, and this path
		// always sets it.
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
		b.putString("vleName", vleName);
		b.putString("vleNumber", vleNumber);
		b.putString("gpName", gpName);
		b.putString("stateName", stateName);
		b.putString("landingPage", landingPage);
		b.putString("bottomotpImage", bottomotpImage);
		msgObj.setData(b);
		// The message is queued to the main looper, so handleMessage runs after the current
		// onPostExecute returns.
		responseHandler.sendMessage(msgObj);
	}

	/**
	 * The dialog has no title or border, and its OK button both dismisses it and finishes the
	 * activity. The view's minimum size is 70% of the visible frame's width and 20% of its height,
	 * for example 756 by 384 for a 1080 by 1920 frame.
	 */
	public void showErrorDialogClose(String title, String msg, String buttonmsg) {

		final Dialog m_dialog = new Dialog(this, R.style.Dialog_No_Border);

		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

		View m_view = layoutInflater.inflate(R.layout.showdialogwithouttitle, null);

		LinearLayout m_llMain =(LinearLayout)m_view.findViewById(R.id.cadllMain);

		m_view.setMinimumWidth((int)(displayRectangle.width() * 0.7f));
		m_view.setMinimumHeight((int)(displayRectangle.height() * 0.2f));

		m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);

		final TextView messagetxt = (TextView) m_view.findViewById(R.id.messagetxt);
		final Button cadbtnOk = (Button) m_view.findViewById(R.id.cadbtnOk);
		cadbtnOk.setText(buttonmsg);
		cadbtnOk.setTypeface(Common.zentaBoldFont);
		messagetxt.setText(msg);
		messagetxt.setTypeface(Common.zentaBoldFont);

		TextView textView1 = (TextView) m_view.findViewById(R.id.textView1);
		textView1.setText(title);
		textView1.setTypeface(Common.zentaBoldFont);

		cadbtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				m_dialog.dismiss();
				finish();
			}

		});

		m_dialog.setContentView(m_view);
		m_dialog.show();
	}

	/**
	 * Built on the main thread together with the activity, so handleMessage runs there and can
	 * change views and preferences.
	 */
	private final Handler responseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){


			String aResponse = msg.getData().getString("message");

			String url = msg.getData().getString("url");
			String triggerTime = msg.getData().getString("triggerTime");
			boolean isNative= msg.getData().getBoolean("isNative");
			boolean isActivityAd = msg.getData().getBoolean("isActivityAd");
			boolean isScheduleAd = msg.getData().getBoolean("isScheduleAd");

			String firstName = msg.getData().getString("firstName");
			String lastName = msg.getData().getString("lastName");
			String emailId = msg.getData().getString("emailId");
			String mobileNumber = msg.getData().getString("mobileNumber");
			String gender = msg.getData().getString("gender");
			String dob = msg.getData().getString("dob");
			String location = msg.getData().getString("location");
			String addressLine1 = msg.getData().getString("addressLine1");
			String addressLine2 = msg.getData().getString("addressLine2");
			String city = msg.getData().getString("city");
			String pinCode = msg.getData().getString("pinCode");
			String state = msg.getData().getString("state");
			String secondaryEmailId = msg.getData().getString("secondaryEmailId");
			String profileImage = msg.getData().getString("profileImage");
			String vleName = msg.getData().getString("vleName");
			String vleNumber = msg.getData().getString("vleNumber");
			String gpName = msg.getData().getString("gpName");
			String stateName = msg.getData().getString("stateName");
			String landingPage = msg.getData().getString("landingPage");
			String bottomotpImage = msg.getData().getString("bottomotpImage");


			// The spinner is hidden before the message is checked.
			pbar.setVisibility(View.GONE);
			if(aResponse!=null){

				Bundle bundle = new Bundle();
				bundle.putBoolean("isNative", isNative);
				bundle.putBoolean("isActivityAd", isActivityAd);
				bundle.putBoolean("isScheduleAd", isScheduleAd);
				bundle.putInt("project_id", project_id);

				// Common.location is overwritten here with the server's location, replacing the
				// city from the IP lookup.
				Common.triggerTime = triggerTime;
				Common.url = url;
				Common.mobileNumber = mobileNumber;
				Common.location = location;

				System.out.println("PPPPPPPPPPPPPP "+profileImage);
				// The Base64 image is decoded once into Common, and the raw string is still saved
				// to preferences below.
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
				//For Profile Image
				editor.putString("profile_image", profileImage);
				editor.putString("vleName", vleName);
				editor.putString("vleNumber", vleNumber);
				editor.putString("gpName", gpName);
				editor.putString("stateName", stateName);
				editor.putString("landingPage", landingPage);
				// bottomotpImage is stored under vle_profile_image, a key that differs from both
				// the JSON and the bundle names.
				editor.putString("vle_profile_image", bottomotpImage);

				editor.commit();
				// Only the ad flags and project_id go to BrowserActivity in the bundle; the
				// profile data travels through preferences and Common.
				openActivityClearTask(BrowserActivity.class, bundle);

				finish();
			}
		}
	};

	/**
	 * Falls back to the profile_pic drawable when the string is empty, when the decoded bytes are
	 * not an image and decodeByteArray returns null, or when Base64 decoding throws on bad input.
	 * imageString must be non-null, which holds for the bundle values because each defaults to an
	 * empty string.
	 */
	private Bitmap ConvertStringToBitmap(String imageString){

		Bitmap bitmap = null;
		if(imageString.length()>0)
		{
			try
			{
				byte[] encodeByte = Base64.decode(imageString, Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
				System.out.println("Outer Bitmap "+bitmap);
				if(bitmap==null)
				{
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
					System.out.println("Inneer Bitmap "+bitmap);
				}
			}
			catch(Exception e)
			{
				e.getMessage();
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
			}
		}
		else{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
		}
		return bitmap;
	}


	/**
	 * Returns false at the first permission not granted. Below API 23, or with a null context or
	 * array, it returns true without checking, and an empty list also gives true.
	 */
	public static boolean hasPermissions(Context context, String... permissions)
	{
		if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null)
		{
			for (String permission : permissions)
			{
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * If MIUIUtils reports the float-window op denied, the user is sent to a permission screen or
	 * shown a closing dialog. Otherwise, on API 23 and up, the overlay permission is requested if
	 * missing, else getIpAddress starts. The method returns true in every case.
	 */
	public boolean checkAllPermission() {

		if (Build.VERSION.SDK_INT >= 19 && MIUIUtils.isMIUI()) {

			if( !MIUIUtils.isFloatWindowOpAllowed(this) ) {
				System.out.println("MIUI DEVICE: Screen Overlay Not allowed");
				Common.showToastMessage(this, "Click on Other Permission and accept display pop-up window permission." );
				String version = MIUIUtils.getVersionName();
				// Only version V5 gets the direct permission screen; other versions get a dialog
				// whose OK button finishes the activity.
				if ("V5".equals(version)) {
					startActivityForResult( MIUIUtils.toFloatWindowPermission(this, getPackageName()), PERMISSION_ALL_MIUI);
				} else {
					showErrorDialogClose(getResources().getString(R.string.alert_kan), "Please go to setting and select Connected Karnataka in installed app then Click on Other Permission and accept display pop-up window permission." ,"OK");
				}
			}
			else {
				try {
					if (Build.VERSION.SDK_INT >= 23) {
						if (!Settings.canDrawOverlays(CompanyLogoActivity.this)) {
							checkDrawOverlayPermission();
						}
						else {
							getIpAddress();
						}
					}
				}
				catch (Exception apiException) {
					System.out.println("Exception Screen Overlay "+apiException);
				}
			}

		}
		else if(Build.VERSION.SDK_INT > 20)
		{
			// API 21 and 22 have no runtime overlay check and go straight to getIpAddress.
			try {
				if (Build.VERSION.SDK_INT >= 23) {
					if (!Settings.canDrawOverlays(CompanyLogoActivity.this)) {
						checkDrawOverlayPermission();
					}
					else {
						getIpAddress();
					}
				}
				else {
					getIpAddress();
				}
			}
			catch (Exception apiException) {
				System.out.println("Exception Screen Overlay "+apiException);
			}
		}
		else
		{
			// API 20 and below skip all overlay checks.
			getIpAddress();
		}

		return true;
	}

	/**
	 * PERMISSION_ALL needs every result granted, and an empty result array counts as granted; it
	 * then repeats the overlay chain of checkAllPermission. A grant for coarse location opens the
	 * Wi-Fi picker, and any other request code finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		System.out.println("RequestCode "+requestCode);

		switch(requestCode)
		{

			case PERMISSION_ALL:
				boolean granted = true;
				for(int i = 0;i<grantResults.length;i++){
					if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
					{
						granted = false;
						System.out.println("Not Allowed PERMISSION "+permissions[i]);
					}
				}
				if(granted){

					if (Build.VERSION.SDK_INT >= 19 && MIUIUtils.isMIUI()) {

						if( !MIUIUtils.isFloatWindowOpAllowed(this) ) {

							Common.showToastMessage(this, "Click on Other Permission and accept display pop-up window permission." );
							System.out.println("MIUI DEVICE: Screen Overlay Not allowed");
							String version = MIUIUtils.getVersionName();
							if ("V5".equals(version)) {
								startActivityForResult( MIUIUtils.toFloatWindowPermission(this, getPackageName()), PERMISSION_ALL_MIUI);
							} else {
								showErrorDialogClose(getResources().getString(R.string.alert_kan), "Please go to setting and select Connected Karnataka in installed app then Click on Other Permission and accept display pop-up window permission." ,"OK");
							}
						}
						else {
							try {
								if (Build.VERSION.SDK_INT >= 23) {
									if (!Settings.canDrawOverlays(CompanyLogoActivity.this)) {
										checkDrawOverlayPermission();
									}
									else {
										getIpAddress();
									}
								}
								else {
									getIpAddress();
								}
							}
							catch (Exception apiException) {
								System.out.println("Screen Overlay Exception "+apiException);
							}
						}

					}
					else {
						try {
							if (Build.VERSION.SDK_INT >= 23) {
								if (!Settings.canDrawOverlays(CompanyLogoActivity.this)) {
									checkDrawOverlayPermission();
								}
								else {
									getIpAddress();
								}
							}
							else {
								getIpAddress();
							}
						}
						catch (Exception apiException) {
							System.out.println("Screen Overlay Exception "+apiException);
						}
					}

				}
				else{
					Common.showToastMessage(this, "All permissions must be required.");
				}
				break;

			case PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION:
				if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
					// an empty result means the request was cancelled
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						startActivityForResult(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK), PERMISSION_WIFI_CONNECTED);
					}
				}
				break;

			default: finish();
				break;

		}
	}

	/**
	 * Calls AppOpsManager.checkOp through reflection with the calling uid and this package and
	 * returns true only for MODE_ALLOWED; any failure, including a missing method, gives false.
	 */
	public static boolean canDrawOverlaysUsingReflection(Context context) {
		try {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(APP_OPS_SERVICE);
			Class clazz = AppOpsManager.class;
			Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
			//AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
			int mode = (Integer) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
			return AppOpsManager.MODE_ALLOWED == mode;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only the Wi-Fi picker result acts here, and it starts the lookup whatever resultCode comes
	 * back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == PERMISSION_ALL_MIUI) {
			// nothing to do after returning from the MIUI permission screen
		}
		else if(requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			// onResume follows and runs checkAllPermission() again
		}
		else if(requestCode == PERMISSION_WIFI_CONNECTED) {
			getIpAddress();
		}
	}

	/**
	 * Opens the system overlay settings for this package under OVERLAY_PERMISSION_REQ_CODE;
	 * Settings.canDrawOverlays exists from API 23, and every caller here checks that level first.
	 */
	public void checkDrawOverlayPermission() {
		// check if we already  have permission to draw over other apps
		if (!Settings.canDrawOverlays(this)) {
			// if not construct intent to request permission
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + getApplicationContext().getPackageName()));
			// request permission via start activity for result
			startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
		}
	}

	/**
	 * Runs on every resume, including the return from settings screens. Each time it starts a new
	 * push registration task, then runs the permission chain if a connection exists, or else shows
	 * a closing dialog.
	 */
	@Override
	public void onResume() {
		super.onResume();

		getRegId();

				if(Common.isConnectionAvailable(getApplicationContext())){
					checkAllPermission();
		}
		else{
			if (language.equalsIgnoreCase("eng")) {
				showErrorDialogClose(getResources().getString(R.string.alert_en), getResources().getString(R.string.connection_error),getResources().getString(R.string.ok_en));
			}
			else {
				showErrorDialogClose(getResources().getString(R.string.alert_kan), getResources().getString(R.string.connection_error_kan),getResources().getString(R.string.ok_kan));
			}
		}

	}


}
