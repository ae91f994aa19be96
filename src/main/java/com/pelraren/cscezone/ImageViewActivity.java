/*
 * Shows static image ads in a full-screen dialog that the back key cannot close, and reports
 * feedback for them through Common. onCreate reads extras chosen by closebuttonStatus, sizes list
 * cells by ad count, binds the activity layout and starts listening for call state.
 * showImageAdsDialog then inflates the same layout into the dialog and rebinds the list, close
 * button and timer fields to the dialog's views. Closing, tapping a redirecting ad, the end of the
 * countdown started by callHandler, or an incoming call each report feedback and end the activity.
 */
package com.pelraren.cscezone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraren.util.Common;

import java.util.ArrayList;

public class ImageViewActivity extends Activity {

	private CustomImageAdAdapter mAdapter;
	ArrayList<StaticAd> staticAdArrayList;
	ListView adlist_view;
	/**
	 * "0" reads the ad timing and redirection extras and enables the countdown; "2" and "3" read
	 * the network login extras; "1" and "2" show the close button in the activity layout.
	 */
	String closebuttonStatus = "0";
	boolean isStaticRating = false;
	boolean isStaticLike = false;
	int staticScreenType = 0;
	int staticShowTime = 0;
	int staticAdId = 0;
	boolean isActivity = false;
	String duration = "";
	boolean isRedirection = false;
	String redirectionUrl = "";

	private String baseURL = "",cmd = "",essid = "",ip = "",apname = "",
			vcname = "",switchip = "",url_aruba = "",ap_tags = "",
			user_continue_url = "",loginUrl = "",client_mac = "",targetIp = "";

	/**
	 * isComplete keeps the incoming-call handler from reporting feedback twice.
	 */
	private boolean isClick = false,isComplete = false;
	private int project_id = 0;

	Handler handler = new Handler();
	/**
	 * Milliseconds between countdown ticks.
	 */
	private final int interval = 1000;
	public int counter = 0;
	RelativeLayout closebtnimg;
	static TextView timertxt;
	ProgressDialog  pDialog ;

	private Dialog v_dialog;

	private CallStateListener_Image callStateListener_Image;
	public static boolean isStart = false; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imageview);

		isClick = false;
		isStart = false;
		Bundle extras = getIntent().getExtras();
		// permitAll lifts every thread-policy restriction, including network access, on the main
		// thread for API levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		if (extras != null) {
			System.out.println("eXTRAS "+extras);
			staticAdArrayList = extras.getParcelableArrayList("staticAdArrayList");
			closebuttonStatus = extras.getString("closebuttonStatus");
			project_id = extras.getInt("project_id");
			if(closebuttonStatus.equals("0")) {
				staticScreenType = extras.getInt("staticScreenType");
				isStaticRating = extras.getBoolean("isStaticRating");
				isStaticLike = extras.getBoolean("isStaticLike");
				staticShowTime = extras.getInt("staticShowTime");
				staticAdId = extras.getInt("staticAdId");
				isActivity = extras.getBoolean("isActivity");
				duration = extras.getString("staticFreeMinute");
				isRedirection = extras.getBoolean("isRedirection");
				redirectionUrl = extras.getString("redirectionUrl");
			} else if(closebuttonStatus.equals("2")) {
				baseURL = "http://"+extras.getString("baseURL");
				cmd = extras.getString("cmd");
				essid = extras.getString("essid");
				ip = extras.getString("ip");
				apname = extras.getString("apname");
				vcname = extras.getString("vcname");
				switchip = extras.getString("switchip");
				url_aruba = extras.getString("url_aruba");
				user_continue_url = extras.getString("user_continue_url");
				loginUrl = extras.getString("loginUrl");
				ap_tags = extras.getString("ap_tags");
				client_mac = extras.getString("client_mac");
			} else if(closebuttonStatus.equals("3")) {
				baseURL = "http://"+extras.getString("baseURL");
				cmd = extras.getString("cmd");
				essid = extras.getString("essid");
				ip = extras.getString("ip");
				apname = extras.getString("apname");
				vcname = extras.getString("vcname");
				switchip = extras.getString("switchip");
				url_aruba = extras.getString("url_aruba");
				user_continue_url = extras.getString("user_continue_url");
				loginUrl = extras.getString("loginUrl");
				ap_tags = extras.getString("ap_tags");
				client_mac = extras.getString("client_mac");
			}
			targetIp = extras.getString("targetIp");
		}
		System.out.println("IsRRRRRRRRRRRRRRR "+isRedirection);
		System.out.println("IsRRRRRRRRRRRRRRR "+redirectionUrl);
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Cells share the screen height minus 50 px each: with a 1920 px display, two ads give 960
		// - 50 = 910 and three or more give 640 - 50 = 590. An empty list leaves Common.cellheight
		// as it was.
		if(staticAdArrayList.size()==1) {
			Common.cellheight = height-50;
		} else if(staticAdArrayList.size()==2) {
			Common.cellheight = (height/2)-50;
		} else if(staticAdArrayList.size()>=3) {
			Common.cellheight = (height/3)-50;
		}
		adlist_view = (ListView) findViewById(R.id.adlist_view);
		mAdapter = new CustomImageAdAdapter(ImageViewActivity.this,R.layout.ad_image_item, staticAdArrayList);
		adlist_view.setAdapter(mAdapter);

		closebtnimg =  (RelativeLayout) findViewById(R.id.closebtnimg);
		timertxt =  (TextView) findViewById(R.id.timertxt);
		closebtnimg.setVisibility(View.GONE);
		timertxt.setVisibility(View.GONE);

		System.out.println(" 1111111111 "+closebuttonStatus);
		// This only sets up the activity layout; the dialog built later shows its own close button
		// whatever the status.
		if(closebuttonStatus.equals("1") || closebuttonStatus.equals("2")) {
			closebtnimg.setVisibility(View.VISIBLE);
			timertxt.setVisibility(View.GONE);
		} else {
			closebtnimg.setVisibility(View.GONE);
			timertxt.setVisibility(View.GONE);
			timertxt.setText("Ad closing time left "+staticShowTime+" sec.");
			timertxt.setTypeface(Common.zentaBoldFont);
		}
		// Stops the countdown and reports every ad as liked, not disliked, with a rating of 5,
		// then finishes.
		closebtnimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRepeatingTask();
				ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
				for(int i = 0; i < staticAdArrayList.size(); i++) {
					StaticAd item = staticAdArrayList.get(i);
					rateArrayList.add(new Ratedata(item.getStaticAdId(), true, false, true, 5));
				} 
				Common.callFeedbackAPI(ImageViewActivity.this, rateArrayList, Common.location, isActivity, duration, false,project_id+"");

				finish();
			}
		});
		// Registered here and removed in onDestroy, so ringing is only acted on while this
		// activity exists.
		callStateListener_Image = new CallStateListener_Image();
		TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener_Image,PhoneStateListener.LISTEN_CALL_STATE);
		isComplete = false;
		// Called last so the dialog is built from the fields read above.
		showImageAdsDialog();
	}

	/**
	 * Rebinds adlist_view, closebtnimg and timertxt to the dialog's freshly inflated views, so the
	 * countdown and later clicks act on the dialog rather than the activity layout.
	 */
	public void showImageAdsDialog() {
		pDialog = new ProgressDialog(ImageViewActivity.this);
		pDialog.setMessage("Loading...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);


		// A full-screen, non-cancelable dialog; with onBackPressed empty, only the close button,
		// an ad tap, the countdown or a call can end the ad.
		v_dialog = new Dialog(ImageViewActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		Rect displayRectangle = new Rect();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View m_view = inflater.inflate(R.layout.activity_imageview, null);

		RelativeLayout layout = (RelativeLayout) m_view.findViewById(R.id.cadllMain);
		adlist_view = (ListView) m_view.findViewById(R.id.adlist_view);
		mAdapter = new CustomImageAdAdapter(this,R.layout.ad_image_item, staticAdArrayList);
		adlist_view.setAdapter(mAdapter);

		closebtnimg =  (RelativeLayout) m_view.findViewById(R.id.closebtnimg);
		timertxt =  (TextView) m_view.findViewById(R.id.timertxt);
		closebtnimg.setVisibility(View.VISIBLE);
		timertxt.setVisibility(View.GONE);

		closebtnimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopRepeatingTask();
				ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
				for(int i = 0; i < staticAdArrayList.size(); i++) {
					StaticAd item = staticAdArrayList.get(i);
					rateArrayList.add(new Ratedata(item.getStaticAdId(), true, false, true, 5));
				} 
				Common.callFeedbackAPI(ImageViewActivity.this, rateArrayList, Common.location, isActivity, duration, false,project_id+"");
				v_dialog.dismiss();
				finish();
			}
		});


		// Taps are enabled only when redirection is on and the URL is not empty; the click handler
		// repeats the check.
		if(isRedirection && redirectionUrl.length()>0) {
			adlist_view.setClickable(true);
		} else {
			adlist_view.setClickable(false);
		}

		adlist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				System.out.println("IsRRRRRRRRRRRRRRR "+isRedirection);
				if(isRedirection && redirectionUrl.length()>0) {
					isClick = true;
					// Reports the tapped ad's id.
					int AdId = staticAdArrayList.get(position).getStaticAdId();
					ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
					rateArrayList.add(new Ratedata(AdId, true, false, true, 5));
					if(handler!=null) {
						stopRepeatingTask();
						// The feedback task runs in the background while the browser starts and
						// the dialog and activity close at once.
						new callFeedbackAPI().execute("" + AdId);
						if (redirectionUrl.startsWith("http://") || redirectionUrl.startsWith("https://")) {
						} else {
							redirectionUrl = "http://"+redirectionUrl;
						}
						Uri uri = Uri.parse(redirectionUrl); 
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						v_dialog.dismiss();
						finish();
					}
				}
			}
		});

		v_dialog.setCancelable(false);
		v_dialog.setContentView(m_view);
		v_dialog.show();
	}

	/**
	 * Left empty so the back key does nothing.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished ad must not hear later calls, nor report its feedback again.
		((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener_Image, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * The countdown starts from staticShowTime and runs only for status "0"; with staticShowTime 0
	 * the first tick goes straight to callFeedback.
	 */
	public void callHandler() {
		counter = staticShowTime;
		if(closebuttonStatus.equals("0")) {
			handler.post(runnable);
		}

	}

	// Counts down once per second, updating the closing-time label
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(counter>0) {
				timertxt.setText("Ad closing time left "+counter+" sec.");
				timertxt.setTypeface(Common.zentaBoldFont);
				// Reschedules before decrementing. With staticShowTime 3, the label shows 3, 2 and
				// 1, then the next run asks for the feedback.
				handler.postDelayed(runnable, interval);
				counter--;
			} else {
				callFeedback();
			}
		}
	};


	/**
	 * Picks the feedback dialog mode: 2 when both like and rating are enabled, 1 for like only, 0
	 * for rating only. With neither, it finishes and still reports every ad as liked with rating
	 * 5, since finish does not stop the rest of the method.
	 */
	private void callFeedback() {
		if(isStaticLike && isStaticRating) {
			Common.showbothDialogImage(ImageViewActivity.this, "Please give the feedback, Thanks for watching advertisment.", staticAdArrayList,isActivity, duration,2,project_id);
		} else {
			if(isStaticLike) {
				Common.showbothDialogImage(ImageViewActivity.this, "Please give the feedback, Thanks for watching advertisment.", staticAdArrayList,isActivity, duration,1,project_id);
			} else if(isStaticRating) {
				Common.showbothDialogImage(ImageViewActivity.this, "Please give the feedback, Thanks for watching advertisment.", staticAdArrayList,isActivity, duration,0,project_id);
			} else {
				finish();
				ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
				for(int i = 0; i < staticAdArrayList.size(); i++) {
					StaticAd item = staticAdArrayList.get(i);
					rateArrayList.add(new Ratedata(item.getStaticAdId(), true, false, true, 5));
				} 
				Common.callFeedbackAPI(ImageViewActivity.this, rateArrayList, Common.location, isActivity, duration, false,project_id+"");
			}
		}
	}

	/**
	 * Removes any pending tick, ending the countdown; it does nothing if none is pending.
	 */
	public void stopRepeatingTask() {
		handler.removeCallbacks(runnable);
	}


	/**
	 * Only RINGING acts: the first ring stops the countdown, reports every ad as liked with rating
	 * 5, dismisses the dialog and finishes, and isComplete blocks repeats on later rings.
	 */
	private class CallStateListener_Image extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			case TelephonyManager.CALL_STATE_IDLE:
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;

			case TelephonyManager.CALL_STATE_RINGING:
				System.out.println("Incoming Call State "+incomingNumber);
				if(isComplete) {
				} else {
					isComplete = true;
					stopRepeatingTask();
					ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
					for(int i = 0; i < staticAdArrayList.size(); i++) {
						StaticAd item = staticAdArrayList.get(i);
						rateArrayList.add(new Ratedata(item.getStaticAdId(), true, false, true, 5));
					} 
					Common.callFeedbackAPI(ImageViewActivity.this, rateArrayList, Common.location, isActivity, duration, false,project_id+"");

					if(v_dialog!=null) {
						v_dialog.dismiss();						
					}
					finish();
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Returns the Wi-Fi SSID with its quotes removed, so "\"Cafe\"" becomes Cafe, or an empty
	 * string when there is no active network or the active one is not Wi-Fi.
	 */
	private String getNetworkInfoSSID(Context context) {
		String ssid = "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null)
		{
			if (info.getType() == ConnectivityManager.TYPE_WIFI )
			{
				NetworkInfo[] netInfo = cm.getAllNetworkInfo();
				// Each network whose type name is WIFI takes its SSID from WifiManager's current
				// connection info.
				for (NetworkInfo ni : netInfo){
					if (ni.getTypeName().contentEquals("WIFI") ) 
					{
						ni.getState();
						ssid = mWifiManager.getConnectionInfo().getSSID();
					}
				}
			}
		}
		if(ssid.contains("\"")) {
			ssid = ssid.replace("\"", "");
		}
		return ssid;
	}

	/**
	 * Reports the tapped ad only (its id is the parameter). Unlike the other feedback calls, it
	 * passes true as the sixth argument and sets Common.rating_activity first.
	 */
	public class callFeedbackAPI extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the id string the click handler builds with "" + AdId.
			int AdId = Integer.parseInt(params[0]);
			ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
			rateArrayList.add(new Ratedata(AdId, true, false, true, 5));
			Common.rating_activity = ImageViewActivity.this;
			Common.callFeedbackAPI(ImageViewActivity.this, rateArrayList, Common.location, isActivity, duration, true,project_id+"");
			return "SUCCESS";
		}

		@Override
		protected void onPostExecute(String results) {
			// doInBackground returns "SUCCESS" whenever it completes, so the check passes and the
			// dialog is dismissed if the click handler has not already done so.
			if (results != null && results.length() > 0) {
				if(v_dialog.isShowing()) {
					v_dialog.dismiss();
				}
			}
		}
	}


}
