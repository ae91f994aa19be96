/*
 * Runs a download speed test and, beside it, a rotating strip of ads. A worker thread streams one
 * file byte by byte and sends SpeedInfo results to mHandler, which updates the speedometer, speed
 * text and buttons on the UI thread; the refresh button starts a new worker once a run has
 * completed. The ad strip posts a location to a server, parses the ad list, downloads each ad
 * image in DownloadImageTask and then installs a pager adapter. A Timer advances the pages and
 * refetches the ads after each full cycle. onResume and onPause start and stop that Timer, and the
 * resumed flag tells DownloadImageTask whether it may start one.
 */
package com.pelraren.speedtest;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraren.browser.BottomAd;
import com.pelraren.browser.BottomAdPagerAdapter;
import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SpeedTestLauncher extends Activity {

	private SpeedometerView speedometer;
	private TextView txtheadig, speedtxt;
	private ImageView back_img;
	private Button uploadbtn, downloadbtn;
	private ImageButton refereshbtn;

	private DecimalFormat mDecimalFormater;
	/**
	 * Minimum number of milliseconds between progress messages from the download loop.
	 */
	private static final int UPDATE_THRESHOLD = 100;
	/**
	 * Used only to turn bytes read into a progress percentage: 524288 bytes read gives 50.
	 */
	private static final int EXPECTED_SIZE_IN_BYTES = 1048576;
	private static final String TAG = SpeedTestLauncher.class.getSimpleName();
	/**
	 * Equal to 1/1024, so 2048 kilobits become 2 megabits.
	 */
	private static final double KILOBIT_TO_MEGABIT = 0.0009765625;
	/**
	 * Equal to 1/128 (8 bits over 1024), so 128 bytes become 1 kilobit.
	 */
	private static final double BYTE_TO_KILOBIT = 0.0078125;
	private static final double EDGE_THRESHOLD = 176.0;
	private TextView mTxtNetwork;
	private long mStartRX = 0;
	private long mStartTX = 0;

	private ArrayList<BottomAd> bottomAdList;

	private BottomAdPagerAdapter categoryItemAdapter;

	// autoPager
	private ViewPager viewPager;

	private LinearLayout bottom_ll;
	/**
	 * Also the Timer period: each ad page stays 10 seconds before the next tick.
	 */
	private int bottomAdAnimationTimeSec = 10;

	/**
	 * Result of calculate: megabits drives the speedometer and labels, kilobits is passed to
	 * networkType, uploadSpeed is shown on completion, and downspeed holds whole bytes per second.
	 */
	private static class SpeedInfo {
		public double kilobits = 0.0;
		public double megabits = 0.0;
		public double downspeed = 0.0;
		public double uploadSpeed = 0.0;
		public double downloadSpeed = 0.0;
	}

	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may touch views
	 * while the worker thread only sends messages.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_STATUS:
				final SpeedInfo info0 = (SpeedInfo) msg.obj;
				// arg1 is a percentage; multiplying by 100 maps it onto the window progress range
				// of 0 to 10000, so 50 becomes 5000.
				setProgress(msg.arg1 * 100);
				speedometer.setSpeed(info0.megabits);
				speedtxt.setText(mDecimalFormater.format(info0.megabits) + " "
						+ "Mb/sec");
				mTxtNetwork.setText("Network : " + networkType(info0.kilobits));
				break;
			case MSG_UPDATE_CONNECTION_TIME:
				break;
			// The refresh button becomes visible only here, so a new test can be started only
			// after the previous one has sent its completion message.
			case MSG_COMPLETE_STATUS:
				final SpeedInfo info1 = (SpeedInfo) msg.obj;
				speedometer.setSpeed(info1.megabits);
				speedtxt.setText(mDecimalFormater.format(info1.megabits) + " "
						+ "Mb/sec");

				downloadbtn.setText("Download:\n"
						+ mDecimalFormater.format(info1.megabits) + " Mbps");
				uploadbtn.setText("Upload:\n"
						+ mDecimalFormater.format(info1.uploadSpeed) + " Mbps");
				mTxtNetwork.setText("Network : " + networkType(info1.kilobits));
				refereshbtn.setVisibility(View.VISIBLE);

				SpeedTestLauncher.this.setProgressBarVisibility(false);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

	/**
	 * Message codes sent by mWorker and switched on in mHandler.
	 */
	private final int MSG_UPDATE_STATUS = 0;
	private final int MSG_UPDATE_CONNECTION_TIME = 1;
	private final int MSG_COMPLETE_STATUS = 2;

	private final Runnable mWorker = new Runnable() {
		public void run() {
			InputStream stream = null;
			int bytesIn = 0;
			int bytesInThreshold = 0;
			long downloadTime = 0l;
			long txBytes = 0l;
			long rxBytes = 0l;

			final String downloadFileUrl = "http://www.brightlane.example/ads/download.mp4";
			// This timestamp also starts downloadTime, so the final speed includes connection
			// setup as well as the transfer.
			final long startCon = System.currentTimeMillis();
			try {
				final URLConnection con = new URL(downloadFileUrl)
						.openConnection();
				con.setUseCaches(false);
				final long connectionLatency = System.currentTimeMillis()
						- startCon;
				stream = con.getInputStream();

				// TrafficStats totals cover the whole device; their difference after the loop
				// gives the bytes sent and received during the test.
				final long TotalTxBeforeTest = TrafficStats.getTotalTxBytes();
				final long TotalRxBeforeTest = TrafficStats.getTotalRxBytes();

				final Message msgUpdateConnection = Message.obtain(mHandler,
						MSG_UPDATE_CONNECTION_TIME);
				msgUpdateConnection.arg1 = (int) connectionLatency;
				mHandler.sendMessage(msgUpdateConnection);
				long updateStart = System.currentTimeMillis();
				long updateDelta = 0;

				while (true) {
					final int b = stream.read();
					if (b == -1) {
						break;
					}

					bytesIn++;
					bytesInThreshold++;

					// Here updateDelta is at least 100, so calculate never divides by zero.
					// txBytes is still 0 inside the loop, so progress messages carry an upload
					// speed of 0. Example: 30000 bytes in 120 ms gives 30000/120 = 250, times 1000
					// = 250000 B/s, about 1.91 Mb/sec.
					if (updateDelta >= UPDATE_THRESHOLD) {
						final int progress = (int) ((bytesIn / (double) EXPECTED_SIZE_IN_BYTES) * 100);
						final Message msg = Message.obtain(mHandler,
								MSG_UPDATE_STATUS, calculate(updateDelta,
										bytesInThreshold, txBytes, rxBytes));
						msg.arg1 = progress;
						msg.arg2 = bytesIn;
						mHandler.sendMessage(msg);

						// Starts a new measuring window so each progress message reports only the
						// bytes read since the previous one.
						updateStart = System.currentTimeMillis();
						bytesInThreshold = 0;

					}
					// Recomputed after every byte, so a message goes out on the first byte read
					// once 100 ms have passed.
					updateDelta = System.currentTimeMillis() - updateStart;
				}

				downloadTime = System.currentTimeMillis() - startCon;

				txBytes = TrafficStats.getTotalTxBytes() - TotalTxBeforeTest;
				rxBytes = TrafficStats.getTotalRxBytes() - TotalRxBeforeTest;
				System.out.println("DDDDDDDDDDDDDD " + downloadTime);
				System.out.println("downloadTime " + downloadTime + " bytesIn "
						+ bytesIn + " txBytes " + txBytes + " rxBytes "
						+ rxBytes);
				// Example: 1048576 bytes in 4000 ms gives 262 * 1000 = 262000 B/s, 2046.875
				// kilobits and about 1.999 megabits, which the "##.##" format shows as 2.
				final Message msg = Message.obtain(mHandler,
						MSG_COMPLETE_STATUS, calculate(downloadTime, bytesIn,
								txBytes, rxBytes));
				msg.arg1 = bytesIn;
				mHandler.sendMessage(msg);
			} catch (final MalformedURLException e) {
				Log.e(TAG, e.getMessage());
			} catch (final IOException e) {
				Log.e(TAG, e.getMessage());
				// A failed download ends the test too, at 0 Mb/sec, so it can be run again.
				mHandler.sendMessage(Message.obtain(mHandler, MSG_COMPLETE_STATUS, new SpeedInfo()));
			} finally {
				// Closes the stream on every path, including failures; an error while closing is
				// ignored.
				if (stream != null) {
					try {
						stream.close();
					} catch (final IOException ex) {
					}
				}
			}
		}
	};

	// Get the network info
	private String networkType(double kbps) {
		// The result is empty when Common reports no connection, "Wi-fi(name)" when an SSID is
		// found, and otherwise the cellular class, for example "4G" on LTE.
		String type = "";
		if (Common.isConnectionAvailable(this)) {
			String ssid = getNetworkInfoSSID(SpeedTestLauncher.this);
			if (ssid.length() > 0) {
				type = "Wi-fi(" + ssid + ")";
			} else {
				type = getNetworkClass(SpeedTestLauncher.this);
			}
		}
		return type;
	}

	/**
	 * Any network type not listed, including none, maps to "Unknown".
	 */
	private String getNetworkClass(Context context) {

		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = mTelephonyManager.getNetworkType();
		String s = "";
		switch (networkType) {

		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:

			s = "3G";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:

			s = "2G";

			break;
		case TelephonyManager.NETWORK_TYPE_LTE:

			s = "4G";
			break;

		default:
			s = "Unknown";
			break;
		}
		return s;

	}

	/**
	 * An SSID is read only when the active network is Wi-Fi; otherwise the empty string is
	 * returned, and networkType then falls back to the cellular class.
	 */
	private String getNetworkInfoSSID(Context context) {

		String ssid = "";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);

		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {

				NetworkInfo[] allInfos = cm.getAllNetworkInfo();
				for (NetworkInfo networkInfo : allInfos) {
					if (networkInfo.getTypeName().contentEquals("WIFI")) {
						networkInfo.getState();
						ssid = mWifiManager.getConnectionInfo().getSSID();
					}
				}
			}
		}
		// WifiInfo.getSSID wraps a readable name in double quotes, so they are removed before the
		// name is displayed.
		if (ssid.contains("\"")) {
			ssid = ssid.replace("\"", "");
		}
		return ssid;
	}

	/**
	 * Integer division runs first, so whole bytes per millisecond are truncated: 1500 bytes in
	 * 1000 ms gives 1 * 1000 = 1000 B/s, not 1500. A dur of 0 throws ArithmeticException.
	 */
	private SpeedInfo calculate(final long dur, final long bytes,
			final long txBytes, final long rxBytes) {
		final SpeedInfo info = new SpeedInfo();
		long bytespersecond = bytes / dur * 1000;
		double kilobits = bytespersecond * BYTE_TO_KILOBIT;
		double megabits = kilobits * KILOBIT_TO_MEGABIT;
		// The same long division applies to txBytes, so fewer bytes sent than milliseconds elapsed
		// gives an upload speed of 0.
		double uploaded_megabits = txBytes / dur * 1000 * BYTE_TO_KILOBIT
				* KILOBIT_TO_MEGABIT;
		info.downspeed = bytespersecond;
		info.kilobits = kilobits;
		info.megabits = megabits;
		info.uploadSpeed = uploaded_megabits;
		return info;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps up to two decimals and drops trailing zeros: 1.9073 shows as "1.91" and 0 as "0".
		mDecimalFormater = new DecimalFormat("##.##");

		// Must be called before setContentView, because Android rejects window feature requests
		// once content has been set.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		this.setContentView(R.layout.activity_speedtest);
		speedometer = (SpeedometerView) findViewById(R.id.speedometer);
		txtheadig = (TextView) findViewById(R.id.txtheadig);
		back_img = (ImageView) findViewById(R.id.back_img);
		txtheadig.setText("Brightlane");
		txtheadig.setTypeface(Common.zentaBoldFont);
		refereshbtn = (ImageButton) findViewById(R.id.refereshbtn);
		uploadbtn = (Button) findViewById(R.id.uploadbtn);
		downloadbtn = (Button) findViewById(R.id.downloadbtn);
		// Tick labels are the tick values rounded to whole numbers.
		speedometer.setLabelConverter(new SpeedometerView.LabelConverter() {
			@Override
			public String getLabelFor(double progress, double maxProgress) {
				return String.valueOf((int) Math.round(progress));
			}
		});
		// Stays hidden until the first test sends MSG_COMPLETE_STATUS.
		refereshbtn.setVisibility(View.INVISIBLE);
		speedometer.setMaxSpeed(100);
		speedometer.setMajorTickStep(10);
		speedometer.setMinorTicks(9);
		speedometer.setSpeed(0);
		speedometer.addColoredRange(0, 40, Color.GREEN);
		speedometer.addColoredRange(40, 80, Color.YELLOW);
		speedometer.addColoredRange(80, 100, Color.RED);
		back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hides itself before starting a new worker thread, so a second run cannot start while one
		// is in progress.
		refereshbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				uploadbtn.setText("Upload:\n0.0 mbps");
				downloadbtn.setText("Download:\n0.0 mbps");
				speedometer.setSpeed(0);
				refereshbtn.setVisibility(View.INVISIBLE);
				SpeedTestLauncher.this.setProgressBarVisibility(true);
				mTxtNetwork.setText(R.string.network_detecting);
				new Thread(mWorker).start();
			}
		});

		uploadbtn.setText("Upload:\n0.0 mbps");
		downloadbtn.setText("Download:\n0.0 mbps");

		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		// Stays hidden until a DownloadImageTask finishes with at least one ad.
		bottom_ll.setVisibility(View.GONE);

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		bottomAdList = new ArrayList<>();

		// Starts with an empty adapter; DownloadImageTask later replaces it with one built on the
		// downloaded list.
		categoryItemAdapter = new BottomAdPagerAdapter(this, bottomAdList);
		viewPager.setAdapter(categoryItemAdapter);

		bindListeners();
		callBottomAdApi();
	}

	/**
	 * Looks up mTxtNetwork and speedtxt before starting the worker, because mHandler writes to
	 * both views as soon as the first message arrives.
	 */
	private void bindListeners() {
		mTxtNetwork = (TextView) findViewById(R.id.networktype);
		speedtxt = (TextView) findViewById(R.id.speedtxt);
		SpeedTestLauncher.this.setProgressBarVisibility(true);

		mTxtNetwork.setText(R.string.network_detecting);
		new Thread(mWorker).start();
	}

	/**
	 * A null timer means no page switching is scheduled; pageSwitcher sets it and onPause cancels
	 * and clears it.
	 */
	Timer timer;
	/**
	 * True between onResume and onPause: page switching runs only then.
	 */
	private boolean resumed = false;

	@Override
	protected void onResume() {

		resumed = true;
		// onPause cleared the timer, so coming back to the screen schedules a fresh one.
		if (timer == null) {
			pageSwitcher(bottomAdAnimationTimeSec);
		}

		super.onResume();
	}

	@Override
	protected void onPause() {

		resumed = false;
		if (timer != null) {
			// cancel stops any further ticks, and clearing the field lets the next pageSwitcher
			// call create a new Timer.
			timer.cancel();
			timer = null;
		}

		super.onPause();
	}

	private void callBottomAdApi() {
		// Without a connection nothing is fetched, and the ad strip keeps its current state.
		if (Common.isConnectionAvailable(this)) {

			new callBottomAdApi().execute();

		}
	}

	/**
	 * The POST runs on a background thread; the response is read and parsed in onPostExecute on
	 * the UI thread.
	 */
	private class callBottomAdApi extends
			AsyncTask<String, Void, HttpURLConnection> {
		@Override
		protected HttpURLConnection doInBackground(String... params) {
			HttpURLConnection urlConnection = null;
			try {
				// Request body is a single JSON object whose only key is location.
				JSONStringer request_String = new JSONStringer().object()
						.key("location").value(Common.location).endObject();

				String requestBody = Common.buildPostParameters(request_String);

				System.out.println("BottomAdApi_URL URL " + Common.Host_URL
						+ ":" + Common.port_Number + Common.BottomAdApi_URL);

				System.out.println("BottomAdApi_URL Request "
						+ request_String.toString());

				urlConnection = Common.makeRequest("POST",
						Common.Host_URL + ":" + Common.port_Number
								+ Common.BottomAdApi_URL, "application/json",
						requestBody);

			} catch (Exception e) {
				// Any failure leaves urlConnection null, and onPostExecute receives that null.
				System.out
						.println("MainActivity.LongOperation.doInBackground()"
								+ e);
			}
			return urlConnection;
		}

		protected void onPostExecute(HttpURLConnection results) {
			try {
				int responseCode;
				try {
					// A null connection makes this call throw, and the task ends without changing
					// the ads.
					responseCode = results.getResponseCode();
				} catch (Exception e) {
					return;
				}

				if (responseCode == HttpURLConnection.HTTP_OK) {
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

						// A missing status counts as failure; only the exact value "success" leads
						// to parsing.
						String status = "failure";

						if (!obj.isNull("status")) {
							status = obj.getString("status");
						}

						if (status.equals("success")) {
							System.out.println("Success " + status);

							parseBottomAdApiJSON(obj);
						}

						return;

					} catch (Exception e) {

					}
				}

				// A response code other than 200, like an exception while reading or parsing,
				// leaves the current ads as they are.
				return;
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Reads the ads into a new list, so the pager's adapter and an image download still running
	 * keep the list they were given, then hands off to bottomAdResponseHandler, which starts the image
	 * downloads that show the new list. Missing fields default to 0 or an empty string.
	 */
	private void parseBottomAdApiJSON(JSONObject obj) throws Exception {

		bottomAdList = new ArrayList<BottomAd>();

		if (!obj.isNull("adList")) {
			JSONArray obj_arr = obj.getJSONArray("adList");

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

				bottomAdList.add(new BottomAd(adId, adUrl, redirectUrl));
			}

		}

		// The bundle always holds a non-null "message", so the handler always starts an image
		// download.
		Message msgObj = bottomAdResponseHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", "sucess");
		msgObj.setData(b);
		bottomAdResponseHandler.sendMessage(msgObj);
	}

	/**
	 * Returns the upper-cased MAC address from the current Wi-Fi connection info.
	 */
	public String getMACAddess(Context context) {
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = manager.getConnectionInfo();
		String macaddress = info.getMacAddress().toUpperCase();
		return macaddress;
	}

	/**
	 * Starts DownloadImageTask only for messages whose bundle carries a "message" string.
	 */
	private final Handler bottomAdResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			String aResponse = msg.getData().getString("message");

			if (aResponse != null) {

				new DownloadImageTask().execute();

			}
		}
	};

	/**
	 * Downloads the ad images one at a time in list order on a background thread, then shows them
	 * on the UI thread.
	 */
	class DownloadImageTask extends AsyncTask<Void, Void, String> {
		// The list parsed for this task; a later refetch replaces the activity's list, not this one.
		private final ArrayList<BottomAd> bottomAdList = SpeedTestLauncher.this.bottomAdList;

		@Override
		protected String doInBackground(Void... urls) {

			for (int i = 0; i < bottomAdList.size(); i++) {

				Bitmap bitmap = null;

				try {
					URL imageUrl = new URL(bottomAdList.get(i).getAdUrl());
					HttpURLConnection conn = (HttpURLConnection) imageUrl
							.openConnection();
					// Connect and read timeouts come from Common, so a stalled image server fails
					// with an IOException instead of waiting indefinitely.
					conn.setConnectTimeout(Common.connection_Time_Out);
					conn.setReadTimeout(Common.connection_Time_Out);
					conn.setInstanceFollowRedirects(true);
					InputStream is = conn.getInputStream();

					// Decode Bitmap
					bitmap = BitmapFactory.decodeStream(is);

					System.out.println("urldisplay "
							+ bottomAdList.get(i).getAdUrl());

					is.close();
					conn.disconnect();

				} catch (IOException e1) {

					// After an IOException the bitmap stays null; the ad keeps a null image and
					// the loop goes on to the next ad.
					e1.printStackTrace();
				}

				// Also stores null when decodeStream cannot decode the data.
				bottomAdList.get(i).setImage(bitmap);

				System.out.println("urldisplay "
						+ bottomAdList.get(i).getAdUrl());

			}

			return "Success";

		}

		@Override
		protected void onPostExecute(String result) {

			// Old pages are removed before a new adapter for this task's list replaces the old
			// one.
			viewPager.removeAllViews();
			viewPager.setAdapter(new BottomAdPagerAdapter(
					SpeedTestLauncher.this, bottomAdList));
			// A screen that was paused or closed meanwhile gets no new timer; onResume starts one.
			if (resumed) {
				pageSwitcher(bottomAdAnimationTimeSec);
			}

			System.out.println("bottomAdList Size " + bottomAdList.size());

			// An empty list hides the strip, so no blank ad area is shown.
			if (bottomAdList.size() > 0) {
				bottom_ll.setVisibility(View.VISIBLE);
			} else {
				bottom_ll.setVisibility(View.GONE);
			}

			System.out.println("Result " + result);

		}

	}

	/**
	 * Does nothing when a timer already exists, so repeated calls from onResume and each finished
	 * image task never stack timers. The first tick comes at once, then every seconds * 1000 ms,
	 * so 10 gives 10000 ms.
	 */
	public void pageSwitcher(int seconds) {
		if (timer == null) {
			timer = new Timer();
			// period in milliseconds
			timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000);
		}
	}

	/**
	 * Index of the next page to show; it is read and written only in the runnable posted to the UI
	 * thread.
	 */
	int page = 0;

	/**
	 * Runs on the Timer's own thread, so the page change is posted with runOnUiThread, because the
	 * ViewPager may only be changed on the UI thread.
	 */
	class RemindTask extends TimerTask {

		public void run() {

			runOnUiThread(new Runnable() {
				public void run() {

					// Pages 0..size-1 are shown, then the next tick starts over at page 0 and
					// refetches the ads. With 3 ads the refetch happens on the 4th tick (30 s at
					// 10 s). With an empty list it happens on every tick.
					if (page >= bottomAdList.size()) {
						page = 0;
						viewPager.setCurrentItem(page++);
						callBottomAdApi();
					} else {
						viewPager.setCurrentItem(page++);
					}
				}
			});

		}
	}

}
