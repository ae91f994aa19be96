/*
 * Runs the login screen: it validates the typed mobile number and password, posts them as JSON on
 * a background task, and on a "success" status saves the credentials and returned profile fields
 * before opening the browser screen. The result reaches the UI as a Bundle posted to a Handler. A
 * forgot-password dialog posts a 10-digit number, and the password in the reply is fed straight
 * into the same login task. At startup, if a connection exists, it runs a chain of
 * overlay-permission checks, with a separate path for MIUI devices, that continues in
 * onRequestPermissionsResult and onActivityResult.
 */
package com.pelraren.cscezone;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.registration.RegistrationActivity;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONStringer;

public class LogInActivity extends BaseActivity 
{
	/**
	 * Request codes that link each startActivityForResult or permission request to its branch in
	 * onActivityResult or onRequestPermissionsResult; the values must stay distinct, since any
	 * unmatched code in onRequestPermissionsResult finishes the activity.
	 */
	public static final int PERMISSION_ALL_MIUI = 1;
	public static final int OVERLAY_PERMISSION_REQ_CODE=2;
	public static final int PERMISSION_WIFI_CONNECTED = 3;
	public static final int PERMISSION_ALL = 99;
	private EditText edtUserName,edtPassword;
	private Button buttonLogin;
	private TextView buttonforgot,buttonsignUp;
	/**
	 * Holds the saved loginid and password, project_id and the profile fields written after a
	 * successful login; the editor below is the only writer in this class.
	 */
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	/**
	 * Kept so that a second tap on "forgot" dismisses the dialog already showing before a new one
	 * is built.
	 */
	private Dialog         m_mobiledialog ; 

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Preferences must be opened before initialization(), because it prefills the fields from
		// the saved loginid and password.
		loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", Context.MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();
		initialization();
		buttonLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled so a second tap cannot start a parallel login; it is re-enabled on
				// invalid input in callLogInFunctionality and at the end of each login or forgot
				// response.
				buttonLogin.setEnabled(false);
				String username = edtUserName.getText().toString().trim();
				String password = edtPassword.getText().toString().trim();
				callLogInFunctionality(username,password);
			}
		});

		buttonsignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Passes the saved project_id on, or 0 when none is stored.
				bundle.putInt("project_id", loginSavedPrefrence.getInt("project_id", 0));
				openActivityClearTask(RegistrationActivity.class,bundle);
				overridePendingTransition(R.anim.slide_left,R.anim.slide_right);
				finish();
			}
		});

		buttonforgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMobileDialog();
			}
		});

		// The permission chain only starts when a connection is available; otherwise only the
		// error dialog is shown and no permission check runs.
		if(Common.isConnectionAvailable(getApplicationContext())){
			checkAllPermission();
		}else{
			Common.showErrorDialog(LogInActivity.this,"Please connect with \"Wi-fi choupal\" network.","OK");
		}
	}

	private void initialization() 
	{
		// The layout must be set before any findViewById call, or those lookups return null.
		setContentView(R.layout.activity_log_in);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonforgot = (TextView) findViewById(R.id.buttonforgot);
		buttonsignUp = (TextView) findViewById(R.id.buttonsignUp);
		// The default is null on first run, and a TextView shows a null text as empty.
		edtUserName.setText(loginSavedPrefrence.getString("loginid",null));
		edtPassword.setText(loginSavedPrefrence.getString("password",null));
	}

	/**
	 * Starts the request only when both trimmed values are non-empty; otherwise it names the
	 * missing field, e.g. ("", "abc") gives "Please enter the username." and ("", "") asks for
	 * both, then it re-enables the button itself.
	 */
	private void callLogInFunctionality(String username, String password) 
	{
		if(username.length() > 0 && password.length() > 0)
		{
			showProgressDialog(getResources().getString(R.string.please_wait_en), null);
			new callLoginApi().execute(username, password);
		}else{
			if(username.length() > 0 || password.length() > 0)
			{
				if(username.length() <= 0){
					showLongToast("Please enter the username.");
				} else {
					showLongToast("Please enter the password.");
				}
			}else{
				showLongToast("Please enter the username and password.");
			}
			buttonLogin.setEnabled(true);
		}
	}

	/**
	 * Returns "" unless the active network is Wi-Fi; each network entry typed "WIFI" re-reads the
	 * current connection SSID, so the last match wins. Surrounding quotes are stripped, so
	 * "\"Home\"" becomes Home. It is called from callWebService on the background thread.
	 */
	private String getNetworkInfoSSID()
	{
		String ssid="";
		ConnectivityManager connManager  = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
		NetworkInfo info = connManager.getActiveNetworkInfo();
		if (info != null && info.getType() ==  ConnectivityManager.TYPE_WIFI) 
		{
			NetworkInfo[] s = connManager.getAllNetworkInfo();
			for (NetworkInfo i : s)
			{
				if (i.getTypeName().contentEquals("WIFI")) 
				{
					i.getState();
					WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
					ssid = wifiInfo.getSSID();
				}
			}
		}

		if(ssid.contains("\""))
		{
			ssid = ssid.replace("\"", "");
		}
		mWifiManager.getConnectionInfo();
		return ssid;
	}

	/**
	 * Copies each key that is present and not null, else keeps its default ("" for strings, true
	 * for isNative, false for the ad flags). JSON key "pincode" becomes Bundle key "pinCode" and
	 * "profile_image" becomes "profileImage"; responseHandler reads those Bundle names.
	 */
	public void parseResponseJSONObject(JSONObject obj) throws Exception
	{
		String triggerTime = "",url="",firstName="",lastName="",emailId="",mobileNumber="";
		String gender = "",dob = "",location = "", addressLine1 = "", addressLine2 = "";
		String city="",pinCode="",state="",secondaryEmailId="",profileImage="";
		boolean isNative = true;
	    boolean isActivityAd = false,isScheduleAd = false;
		String scheduleTime = "" ;
	    
		if(!obj.isNull("triggerTime")){
			triggerTime = obj.getString("triggerTime");
		}
		if(!obj.isNull("url")){
			url = obj.getString("url");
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
			profileImage = obj.getString("profile_image");
		}
		// Common.scheduleTime is only overwritten when the schedule-ad flag is true, so an earlier
		// value survives otherwise.
		if(isScheduleAd)
		 Common.scheduleTime = scheduleTime ;
		
		// The UI work is deferred to responseHandler; the message always carries "message", so the
		// handler's success branch runs for every call.
		Message msgObj = responseHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message",  "Success.");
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
	 * Created while the activity's fields are initialised, so it is bound to the looper of the
	 * thread that constructs the activity. It hides the progress dialog shown at login start, then
	 * moves some values into Common fields and the rest into preferences before opening
	 * BrowserActivity.
	 */
	private final Handler responseHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			boolean isActivityAd,isScheduleAd;
			String response = msg.getData().getString("message");
			String url = msg.getData().getString("url");
			String triggerTime = msg.getData().getString("triggerTime");
			boolean isNative = msg.getData().getBoolean("isNative");
			isActivityAd = msg.getData().getBoolean("isActivityAd");
			isScheduleAd = msg.getData().getBoolean("isScheduleAd");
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
			String pinCode =msg.getData().getString("pinCode");
			String state =msg.getData().getString("state");
			String secondaryEmailId = msg.getData().getString("secondaryEmailId");
			String profileImage = msg.getData().getString("profileImage");
			hideProgressDialog();
			buttonLogin.setEnabled(true);
			if(response != null)
			{
				Bundle bundle = new Bundle();
				bundle.putBoolean("isNative", isNative);
				bundle.putBoolean("isActivityAd", isActivityAd);
				bundle.putBoolean("isScheduleAd", isScheduleAd);
				bundle.putInt("project_id", loginSavedPrefrence.getInt("project_id", 0));
				Common.triggerTime =triggerTime;
				Common.url=url;
				Common.mobileNumber=mobileNumber;
				Common.location=location;
				System.out.println("PPPPPPPPPPPPPP "+profileImage);
				// Always yields a bitmap: the decoded image or the default profile drawable.
				Common.profile_image = ConvertStringToBitmap(profileImage);
				editor.putString("firstName",firstName);
				editor.putString("lastName",lastName);
				editor.putString("emailId",emailId);
				editor.putString("mobileNumber",mobileNumber);
				editor.putString("gender",gender);
				editor.putString("dob",dob);
				editor.putString("secondaryEmailId",secondaryEmailId);
				editor.putString("state",state);
				editor.putString("pincode",pinCode);
				editor.putString("city",city);
				editor.putString("addressLine1",addressLine1);
				editor.putString("addressLine2",addressLine2);
				editor.putString("profile_image", profileImage);
				// commit() writes synchronously, so the values are stored before BrowserActivity
				// opens and this activity finishes.
				editor.commit();

				openActivityClearTask(BrowserActivity.class,bundle);
				finish();
			}
		}
	};
	
	/**
	 * Runs the normal login task with the mobile number and the password from the forgot response;
	 * a successful login then saves those as loginid and password and follows the usual path. The
	 * forgot task's progress dialog stays up until that login task hides it.
	 */
	private final Handler forgotResponseHandler = new Handler(){
		public void handleMessage(android.os.Message msg) 
		{
			String response = msg.getData().getString("message");
			String password = msg.getData().getString("password");
			String mobile = msg.getData().getString("mobile");
			if(response != null)
			{
				new callLoginApi().execute(mobile, password);
			}
		}
	};

	/**
	 * Expects a non-null string; empty input, Base64 that fails to decode (caught) and bytes that
	 * BitmapFactory cannot read (null result) all fall back to the profile_pic drawable.
	 */
	private Bitmap ConvertStringToBitmap(String imageString)
	{
		Bitmap bitmap;
		if(imageString.length() > 0){
			try{
				byte[] encodeByte = Base64.decode(imageString,Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(encodeByte, 0,encodeByte.length);
				System.out.println("Outer Bitmap "+bitmap);
				if(bitmap == null){
					bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
					System.out.println("Inneer Bitmap "+bitmap);
				}
			}catch(Exception e){
				e.getMessage();
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
			}
		}else{
			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.profile_pic);
		}
		return bitmap;
	}

	/**
	 * Returns true below API 23, when context or permissions is null, or for an empty list;
	 * otherwise it stops with false at the first permission not granted.
	 */
	public static boolean hasPermissions(Context context, String... permissions)
	{
		if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) 
		{
			for (String permission : permissions) 
			{
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				{
					// Permission is not granted
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Request code for coarse location; onRequestPermissionsResult opens the Wi-Fi picker when it
	 * is granted.
	 */
	private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 512 ;
	/**
	 * Always returns true. On MIUI (API 19+) without the float-window op, it sends version "V5" to
	 * the MIUI permission screen and other versions to a help dialog. Otherwise, and on non-MIUI
	 * API 21+, it opens the overlay settings only on API 23+ when overlays are not allowed.
	 * Non-MIUI API 20 and below do nothing.
	 */
	public boolean checkAllPermission()
	{		
		if (Build.VERSION.SDK_INT >= 19 && MIUIUtils.isMIUI()) 
		{
			if (!MIUIUtils.isFloatWindowOpAllowed(this))
			{ 
		    	System.out.println("MIUI DEVICE: Screen Overlay Not allowed");
				Common.showToastMessage(LogInActivity.this,"Click on Other Permission and accept display pop-up window permission.");
				String version = MIUIUtils.getVersionName();
				if("V5".equals(version))
				{
					startActivityForResult(MIUIUtils.toFloatWindowPermission(this,getPackageName()), PERMISSION_ALL_MIUI);
				}else{
					Common.showErrorDialog(LogInActivity.this,"Please go to setting and select CSC app in installed app then Click on Other Permission and accept display pop-up window permission.","OK");
				}
			}else { 
				// Exceptions from the overlay check are caught and only printed, so the screen
				// stays usable.
				try
				{
					if (Build.VERSION.SDK_INT >= 23) 
					{ 
						if (!Settings.canDrawOverlays(this)) 
						{ 
							checkDrawOverlayPermission();
						} 
					} 
				}catch(Exception e){
					System.out.println("Exception Screen Overlay "+e);
				}
			} 
		}else if (Build.VERSION.SDK_INT > 20) {
			try
			{
				if (Build.VERSION.SDK_INT >= 23) 
				{ 
					if (!Settings.canDrawOverlays(this)) 
					{ 
						checkDrawOverlayPermission();
					} 
				} 
			}catch(Exception e){
				System.out.println("Exception Screen Overlay "+e);
			}
		}
		return true;
	}


	/**
	 * PERMISSION_ALL repeats the checkAllPermission overlay steps only when every result is
	 * granted; an empty result array counts as all granted. Any code without a case, e.g. 7,
	 * finishes the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults)
	{
		System.out.println("RequestCode "+requestCode);
		switch(requestCode)
		{
		case PERMISSION_ALL:
			boolean allPermission = true;
			for(int i=0;i<grantResults.length;i++)
			{
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
				{
					allPermission = false;
					System.out.println("Not Allowed PERMISSION "+permissions[i]);
				}
			}
			if(!allPermission)
			{
				Common.showToastMessage(LogInActivity.this,"All permissions must be required.");
			}else{
				if (Build.VERSION.SDK_INT >= 19 && MIUIUtils.isMIUI() && !MIUIUtils.isFloatWindowOpAllowed(LogInActivity.this))
				{
					Common.showToastMessage(LogInActivity.this,"Click on Other Permission and accept display pop-up window permission.");
					System.out.println("MIUI DEVICE: Screen Overlay Not allowed"); 
					String version = MIUIUtils.getVersionName();
					if("V5".equals(version))
					{
						startActivityForResult(MIUIUtils.toFloatWindowPermission(LogInActivity.this,getPackageName()), PERMISSION_ALL_MIUI);
					}else{
						Common.showErrorDialog(LogInActivity.this,"Please go to setting and select CSC app in installed app then Click on Other Permission and accept display pop-up window permission.","OK");
					}
				}else { 
					try
					{
						if (Build.VERSION.SDK_INT >= 23) 
						{ 
							if (!Settings.canDrawOverlays(LogInActivity.this)) 
							{ 
								checkDrawOverlayPermission();
							} 
						} 
					}catch(Exception e){
						System.out.println("Screen Overlay Exception "+e);
					}
				} 
			}
			break;
		case PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION:
		    // Only the first result is checked; the Wi-Fi picker's return arrives in
		    // onActivityResult as PERMISSION_WIFI_CONNECTED and restarts checkAllPermission.
		    if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION && 
		    	grantResults[0] == PackageManager.PERMISSION_GRANTED)
		    { 
		    	Intent pickWifiIntent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK); 
		    	startActivityForResult(pickWifiIntent,PERMISSION_WIFI_CONNECTED); 
		    	
		    } 
		    break ;
		default:
			finish();
		}
	}

	/**
	 * Calls AppOpsManager.checkOp by reflection with the caller's uid and this package; any
	 * failure, such as a missing method, yields false, and only MODE_ALLOWED yields true.
	 */
	public static boolean canDrawOverlaysUsingReflection(Context context) 
	{
		boolean boolValue = false;
		try 
		{
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			Class clazz = AppOpsManager.class;
			Method dispatchMethod = clazz.getMethod("checkOp", new Class[] {int.class, int.class, String.class});

			// 24 is the app-op code for drawing over other apps
			int mode = (Integer) dispatchMethod.invoke(manager, new Object[]{24,Binder.getCallingUid(),context.getApplicationContext().getPackageName()});
			boolValue = mode == AppOpsManager.MODE_ALLOWED; 
		}catch (Exception e){
		}
		return boolValue;
	}


	/**
	 * resultCode is ignored; each branch re-reads the real permission state instead. Returning
	 * from overlay settings still denied reopens them, so the user keeps being sent back until
	 * overlays are allowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    if (requestCode == PERMISSION_ALL_MIUI) 
		{
	    	System.out.println("2222222222222222222222222222222222222");
	        if (MIUIUtils.isFloatWindowOpAllowed(this)) {
	            System.out.println("Permission Granted");
	        } else {
	        	Common.showToastMessage(LogInActivity.this,"All permission must be required.");
	        }
		}else if (requestCode == OVERLAY_PERMISSION_REQ_CODE) {
			
			 try
			 {
					if (Build.VERSION.SDK_INT >= 23) 
					{ 
						if (!Settings.canDrawOverlays(this)) 
						{ 
							checkDrawOverlayPermission();
						} 
					}
			 }catch(Exception e){
					System.out.println("Screen Overlay Exception "+e);
			 }
			
		}else if (requestCode == PERMISSION_WIFI_CONNECTED) {
			checkAllPermission();
		}
	}

	/**
	 * Settings.canDrawOverlays needs API 23, which each caller here checks first; the "package:"
	 * URI opens the settings page for this app.
	 */
	public void checkDrawOverlayPermission()
	{
		if (!Settings.canDrawOverlays(this)) 
		{
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
			startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
		}
	}
	
	/**
	 * Sizes the dialog content to at least 70% of the visible width and 20% of the visible height;
	 * a 1080x1920 frame gives minimums of 756 and 384 pixels.
	 */
	private void showMobileDialog()
	{
		if (m_mobiledialog != null)
		{
			m_mobiledialog.dismiss();
			m_mobiledialog = null;
		}

		m_mobiledialog = new Dialog(LogInActivity.this, R.style.Dialog_No_Border);
		m_mobiledialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect displayRectangle = new Rect();
		Window window = LogInActivity.this.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		LayoutInflater inflater = (LayoutInflater) LogInActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View m_view = inflater.inflate(R.layout.show_mobile_dialog, null);

		LinearLayout m_llMain = (LinearLayout) m_view.findViewById(R.id.cadllMain);
		m_view.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
		m_view.setMinimumHeight((int) (displayRectangle.height() * 0.2f));
		m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);
		TextView messagetxt = (TextView) m_view.findViewById(R.id.messagetxt);
		Button okbtn = (Button) m_view.findViewById(R.id.okbtn);
		final EditText mobileedittext = (EditText) m_view.findViewById(R.id.mobileedittext);
		okbtn.setText(" OK");
		
		messagetxt.setText("Enter mobile number");

		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				String mobile = mobileedittext.getText().toString();
				// Only the length is checked: exactly 10 characters are sent, and "98765" or an
				// 11-digit number gets the inline error.
				if(mobile.length() == 10)
				{
					m_mobiledialog.dismiss();
					showProgressDialog(getResources().getString(R.string.please_wait_en), null);
					new callForgotApi().execute(mobile);
				}else{
					mobileedittext.setError("Please enter mobile number.");
				}
			}
		});

		m_mobiledialog.setContentView(m_view);
		m_mobiledialog.show();
	}
	
	/**
	 * doInBackground opens the connection off the main thread, and onPostExecute reads the reply
	 * on it. The username and password fields keep the request values so a successful reply can
	 * save them.
	 */
	private class callLoginApi extends AsyncTask<String, Void, HttpURLConnection>
	{
		String username = "";
		String password = "";
		@Override
		protected HttpURLConnection doInBackground(String... params) 
		{
			username = params[0];
			password = params[1];
			HttpURLConnection results =  callWebService(username,password);
			return results;
		}

		public HttpURLConnection callWebService(String username,String password)
		{
			HttpURLConnection urlConnection = null;
			try
			{
				// The typed username is sent as mobileNumber; gcmRegId, location and region come
				// from the shared Common fields, and ssid from the current Wi-Fi.
				JSONStringer request_String = new JSONStringer().object().key("mobileNumber").value(username.trim())
						.key("password").value(password.trim()).key("gcmRegId").value(Common.gcmRegId)
						.key("location").value(Common.location).key("region").value(Common.region)
						.key("ssid").value(getNetworkInfoSSID())
						.endObject();

				String requestBody = Common.buildPostParameters(request_String);
				urlConnection = Common.makeRequest("POST",Common.Host_URL+":"+Common.port_Number+Common.Login_URL,"application/json",requestBody);
			}catch(Exception e){
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			// Null after any exception, which onPostExecute reports as a connection error.
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) 
		{
			String inputLine;
			if(results != null){
				try{
					// Only HTTP 200 is read; any other status, or an exception from
					// getResponseCode, shows the connection error toast.
					if(results.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						try
						{
							System.out.println(results.getResponseMessage());
							InputStream in = results.getInputStream();
							// Reads the body line by line with an 8-character buffer, ending each
							// line with "\n", before parsing it as one JSON object.
							BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"),8);
							StringBuilder sb = new StringBuilder();
							while ((inputLine = reader.readLine()) != null)
							{
								sb.append(inputLine + "\n");
							}
							reader.close();
							in.close();
							String ret = sb.toString();
							System.out.println("Response Text "+ret);

							JSONObject obj = new JSONObject(ret);
							// A missing or null status counts as failure; the comparison ignores
							// case, so "SUCCESS" is accepted.
							String status = "failure";
							if(!obj.isNull("status"))
							{
								status = obj.getString("status");
							}
							if(status.equalsIgnoreCase("success"))
							{
								System.out.println("Success "+status);
								// Saved before parsing so the next launch prefills these values;
								// the progress dialog is hidden later by responseHandler.
								editor.putString("loginid", username);
								editor.putString("password", password);
								editor.commit();
								parseResponseJSONObject(obj);
							}else{
								hideProgressDialog();
								showErrorDialog("","Login Failed, Please enter correct information.","OK");
								System.out.println("Fail "+status);
							}
						}catch(Exception e){
							System.out.println("JSON Parse Exception.");
							e.printStackTrace();
							showLongToast(getResources().getString(R.string.connection_error));
							hideProgressDialog();
						}
					}else{
						showLongToast(getResources().getString(R.string.connection_error));
						hideProgressDialog();
					}
				}catch(Exception e){
					showLongToast(getResources().getString(R.string.connection_error));
					hideProgressDialog();
				}
			}else{
				showLongToast(getResources().getString(R.string.connection_error));
				hideProgressDialog();
			}
			// Runs in every path, including success, where responseHandler also re-enables the
			// button.
			buttonLogin.setEnabled(true);
		}
	}
	
	/**
	 * Same request and reading flow as callLoginApi, with a body holding only "number".
	 */
	private class callForgotApi extends AsyncTask<String, Void, HttpURLConnection>
	{
		String mobile = "";
		@Override
		protected HttpURLConnection doInBackground(String... params)
		{
			mobile = params[0];
			HttpURLConnection results =  callWebService(mobile);
			return results;
		}

		public HttpURLConnection callWebService(String mobile)
		{
			HttpURLConnection urlConnection = null;
			try{
				JSONStringer request_String = new JSONStringer().object()
						.key("number").value(mobile)
						.endObject();

				String requestBody = Common.buildPostParameters(request_String);
				urlConnection = Common.makeRequest("POST",Common.Host_URL+":"+Common.port_Number+Common.Forgot_URL,"application/json",requestBody);
			}catch(Exception e){
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) 
		{
			String inputLine;
			if(results != null){
				try{
					if(results.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						try
						{
							System.out.println(results.getResponseMessage());
							InputStream in = results.getInputStream();
							BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"),8);
							StringBuilder sb = new StringBuilder();
							while ((inputLine = reader.readLine()) != null)
							{
								sb.append(inputLine + "\n");
							}
							reader.close();
							in.close();
							String ret = sb.toString();
							// the response carries the password, so its text is not logged
							System.out.println("Response Text received.");

							JSONObject obj = new JSONObject(ret);
							String status = "failure";
							if(!obj.isNull("status"))
							{
								status = obj.getString("status");
							}
							if(status.equalsIgnoreCase("success"))
							{
								System.out.println("Success "+status);
								// The success path does not hide the progress dialog; the login
								// task started by forgotResponseHandler hides it.
								parseResponseForgotJSONObject(obj,mobile);
							}else{
								hideProgressDialog();
								// getString throws if "reason" is missing, which the inner catch
								// turns into the connection error toast.
								String reason = obj.getString("reason");
								showErrorDialog("",reason,"OK");
								System.out.println("Fail "+status);
							}
						}catch(Exception e){
							System.out.println("JSON Parse Exception.");
							e.printStackTrace();
							showLongToast(getResources().getString(R.string.connection_error));
							hideProgressDialog();
						}
					}else{
						showLongToast(getResources().getString(R.string.connection_error));
						hideProgressDialog();
					}
				}catch(Exception e){
					showLongToast(getResources().getString(R.string.connection_error));
					hideProgressDialog();
				}
			}else{
				showLongToast(getResources().getString(R.string.connection_error));
				hideProgressDialog();
			}
			buttonLogin.setEnabled(true);
		}
	}
	
	/**
	 * A missing or null password becomes "", which is still passed to the login task, since that
	 * task is started without callLogInFunctionality's empty-field checks.
	 */
	public void parseResponseForgotJSONObject(JSONObject obj,String mobile) throws Exception
	{
		String password = "";
			
		if(!obj.isNull("password")){
			password = obj.getString("password");
		}
		
		
		// The login is started from forgotResponseHandler's message rather than directly here.
		Message msgObj = forgotResponseHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message",  "Success.");
		b.putString("password", password);
		b.putString("mobile", mobile);
		msgObj.setData(b);
		forgotResponseHandler.sendMessage(msgObj);
	}
}
