/*
 * Holds app-wide settings and mutable state that screens and services read and write as statics,
 * plus helpers for HTTP, dialogs and ad feedback. Requests go from makeRequest or makeHttpsRequest
 * into send, which writes the body, reads the whole reply and returns a ReadConnection holding the
 * status and bytes. The feedback dialogs build Ratedata entries and hand them to callFeedbackAPI,
 * which posts them off the main thread and may restart the ad service whose flag is set. dbHelper
 * and the fonts are null until init has run.
 */
package com.pelraren.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelraren.cscezone.CustomRateImageAdAdapter;
import com.pelraren.cscezone.MyService;
import com.pelraren.cscezone.R;
import com.pelraren.cscezone.Ratedata;
import com.pelraren.cscezone.ScheduleAdService;
import com.pelraren.cscezone.StaticAd;
import com.pelraren.db.DBHelper;

import org.json.JSONStringer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Shared settings, state and helpers. Every URL is Host_URL + ":" + port_Number + path.
 */
public class Common {

	public static String Host_URL = "http://www.brightlane.example";
	public static int port_Number = 8080;
	/**
	 * Milliseconds; send applies it both as the connect timeout and as the read timeout.
	 */
	public static int connection_Time_Out = 30000;

	/**
	 * Paths only: at the default port the rating post goes to Host_URL followed by
	 * ":8080/api/rating".
	 */
	public static String Login_URL = "/api/login";
	public static String Registration_URL = "/api/register";
	public static String ReSend_OTP_URL = "/api/resendOtp";
	public static String Forgot_URL = "/api/forgot";
	public static String UpdateProfile_URL = "/api/updateProfile";
	public static String CheckLocation_URL = "/api/checkLocation";
	public static String getAdDetails_URL = "/api/getAdDetails";
	public static String RatingRequest_URL = "/api/rating";
	public static String BottomAdRedirectionCount_URL = "/api/bottomAdRedirectionCount";
	public static String BottomAdApi_URL = "/api/bottomAds";
	public static String RegistrationPageAdList_URL = "/api/registrationPageAds";
	public static String AudioPageAdList_URL = "/api/audioPageAds";
	public static String OFFER_URL = "/api/offers";
	public static String Package_URL = "/api/packages";
	public static String EServicesList_URL = "/api/eservices";
	public static String Cotent_URL = "/api/content";
	public static String Cotent_Rate_URL = "/api/contentRate";
	public static String NOTIFICATION_URL = "/api/notifications";
	public static String NOTIFICATION_DELETE_URL = "/api/notificationDelete";

	/**
	 * Passed to callFeedbackAPI when a feedback dialog's OK is tapped, so its value at that moment
	 * is posted.
	 */
	public static String location = "";
	public static String region = "";
	/**
	 * Read inside the background task, so the post carries its value at send time, not at call
	 * time.
	 */
	public static String mobileNumber = "";
	/**
	 * volatile, so a value written on one thread is seen by reads on any other.
	 */
	public static volatile String gcmRegId = "";
	public static String previousBSSID = "";
	public static String scheduleTime = "";
	public static String triggerTime = "0";
	/**
	 * The page BrowserActivity.onCreate loads into its WebView.
	 */
	public static String url = "";
	public static String otpImage = "";
	public static String bottomotpImage = "";
	public static Bitmap profile_image;
	public static int cellheight = 0;
	public static Activity rating_activity;
	// Set by MyService / ScheduleAdService when they hand an ad over; callFeedbackAPI restarts that service.
	public static boolean isPeriodic = false;
	/**
	 * callFeedbackAPI checks this before isPeriodic: with both set, only ScheduleAdService is
	 * restarted and isPeriodic stays true for the next call.
	 */
	public static boolean isSchedule = false;
	// One Ratedata per static ad, in the order of the list CustomRateImageAdAdapter shows.
	public static ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();

	/**
	 * Null until init runs.
	 */
	public static DBHelper dbHelper;
	/**
	 * Null until init; if the asset fails to load, both fonts stay null. boldfont is the same
	 * object.
	 */
	public static Typeface zentaBoldFont;
	public static Typeface boldfont;

	private static final String FONT_FILE = "fonts/zenta_bold.ttf";
	/**
	 * The application context init last ran for; a call with the same one returns at once.
	 */
	private static Context appContext;
	/**
	 * The one progress dialog shared by every screen, separate from BaseActivity's own dialog.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Makes the database helper and the fonts once per application. BaseActivity.onCreate calls it,
	 * so the splash screen runs it before any other screen.
	 */
	public static synchronized void init(Context context) {
		Context ctx = context.getApplicationContext();
		// Comparing the application context, not the caller, makes calls from every later screen
		// return here.
		if (appContext == ctx) {
			return;
		}
		appContext = ctx;
		dbHelper = new DBHelper(ctx);
		try {
			// createFromAsset throws when the font asset can't be read; the catch only logs.
			zentaBoldFont = Typeface.createFromAsset(ctx.getAssets(), FONT_FILE);
			boldfont = zentaBoldFont;
		} catch (Exception e) {
			System.out.println("Font not loaded " + FONT_FILE);
		}
	}

	/**
	 * The stringer's JSON text, which makeRequest then sends as the request body.
	 */
	public static String buildPostParameters(JSONStringer body) {
		return body.toString();
	}

	/**
	 * Sends the request and reads the whole reply, then closes the connection, so callers can read the
	 * reply on any thread without touching the network.
	 */
	public static HttpURLConnection makeRequest(String method, String url, String contentType, String body) throws IOException {
		// openConnection touches no network; send does all the I/O.
		return send((HttpURLConnection) new URL(url).openConnection(), method, contentType, body);
	}

	/**
	 * The same over HTTPS, with the platform's certificate and host name checks.
	 */
	public static HttpURLConnection makeHttpsRequest(String method, String url, String contentType, String body, String host) throws IOException {
		// url must use https, or this cast throws ClassCastException.
		return send((HttpsURLConnection) new URL(url).openConnection(), method, contentType, body);
	}

	private static HttpURLConnection send(HttpURLConnection conn, String method, String contentType, String body) throws IOException {
		// Method, headers and timeouts must be set before getOutputStream or getResponseCode opens
		// the connection.
		conn.setRequestMethod(method);
		conn.setRequestProperty("Content-Type", contentType);
		conn.setConnectTimeout(connection_Time_Out);
		conn.setReadTimeout(connection_Time_Out);
		// A null body writes nothing, as for a GET.
		if (body != null) {
			// The length is counted in bytes, not chars: the text {"a":"é"} is 9 chars but 10
			// UTF-8 bytes, and the fixed length must match the bytes written.
			byte[] bytes = body.getBytes("UTF-8");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream os = conn.getOutputStream();
			os.write(bytes);
			os.close();
		}
		// Blocks until the status line arrives; a 404 then sends the read to the error stream.
		int code = conn.getResponseCode();
		InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[4096];
			// getErrorStream can return null when there is no body, so the in != null check ends
			// the loop with an empty reply.
			for (int n; in != null && (n = in.read(buffer)) != -1; ) {
				reply.write(buffer, 0, n);
			}
		} finally {
			// Runs even when reading fails: the stream and connection are released and the
			// exception still reaches the caller.
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		// The caller gets this copy, never the live connection.
		return new ReadConnection(conn.getURL(), code, conn.getResponseMessage(), reply.toByteArray());
	}

	/**
	 * A finished exchange: its status and body, read off the network by send.
	 */
	private static class ReadConnection extends HttpURLConnection {
		private final byte[] body;

		ReadConnection(URL url, int code, String message, byte[] body) {
			super(url);
			this.responseCode = code;
			this.responseMessage = message;
			this.body = body;
			// Marked connected, so URLConnection setters such as setRequestProperty throw
			// IllegalStateException as they do on a used connection.
			this.connected = true;
		}

		@Override
		public int getResponseCode() {
			return responseCode;
		}

		@Override
		public String getResponseMessage() {
			return responseMessage;
		}

		@Override
		public InputStream getInputStream() throws IOException {
			// Errors fail here as a live connection's do; the body stays reachable through
			// getErrorStream.
			if (responseCode >= 400) {
				throw new FileNotFoundException(url.toString());
			}
			// A new stream on each call, so the body can be read more than once.
			return new ByteArrayInputStream(body);
		}

		@Override
		public InputStream getErrorStream() {
			// Null for a success status, as with a live connection.
			return responseCode >= 400 ? new ByteArrayInputStream(body) : null;
		}

		@Override
		public void connect() {
		}

		@Override
		public void disconnect() {
		}

		@Override
		public boolean usingProxy() {
			return false;
		}
	}

	public static boolean isConnectionAvailable(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No ConnectivityManager or no active network counts as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private static boolean isEnglish(Context context) {
		// Only "eng" in any case is English: "ENG" is true, while "kan" or the "" default gives
		// the Kannada strings.
		return "eng".equalsIgnoreCase(context.getSharedPreferences("LoginPrefrenceSevasindhu", 0).getString("language", ""));
	}

	/**
	 * One progress dialog shared by all screens: a new one replaces the one showing.
	 */
	public static void showProgressDialog(Activity a) {
		// Dismisses any dialog already showing, even another screen's, so at most one is up.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(a);
		progressDialog.setMessage(a.getResources().getString(isEnglish(a) ? R.string.please_wait_en : R.string.please_wait_kan));
		progressDialog.setIndeterminate(false);
		// Back can't close it; only dismissProgressDialog does.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public static void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// the window it belonged to is gone
		}
		// Cleared even when dismiss threw, so the next show starts fresh.
		progressDialog = null;
	}

	public static void showErrorDialog(Activity a, String msg, String buttonmsg) {
		// Only the title follows the language; msg and buttonmsg are shown as passed.
		showErrorDialog(a, a.getResources().getString(isEnglish(a) ? R.string.alert_en : R.string.alert_kan), msg, buttonmsg);
	}

	/**
	 * House-style alert (showdialogwithouttitle); the button only dismisses it.
	 */
	static void showErrorDialog(Activity a, String title, String msg, String buttonmsg) {
		final Dialog m_dialog = newDialog(a, R.layout.showdialogwithouttitle, 0.2f);
		TextView textView1 = (TextView) m_dialog.findViewById(R.id.textView1);
		TextView messagetxt = (TextView) m_dialog.findViewById(R.id.messagetxt);
		Button cadbtnOk = (Button) m_dialog.findViewById(R.id.cadbtnOk);
		textView1.setText(title);
		textView1.setTypeface(zentaBoldFont);
		messagetxt.setText(msg);
		messagetxt.setTypeface(zentaBoldFont);
		cadbtnOk.setText(buttonmsg);
		cadbtnOk.setTypeface(zentaBoldFont);
		cadbtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
			}
		});
		m_dialog.show();
	}

	private static Dialog newDialog(Activity a, int layout, float minHeight) {
		// Minimum size is a share of the visible frame: on 1080 by 1920 with minHeight 0.2 the
		// view is at least 756 by 384.
		Dialog m_dialog = new Dialog(a, R.style.Dialog_No_Border);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Rect displayRectangle = new Rect();
		a.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		View m_view = ((LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, null);
		m_view.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
		m_view.setMinimumHeight((int) (displayRectangle.height() * minHeight));
		// Every layout passed in must have a LinearLayout with id cadllMain, or this line fails.
		LinearLayout m_llMain = (LinearLayout) m_view.findViewById(R.id.cadllMain);
		m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);
		m_dialog.setContentView(m_view);
		return m_dialog;
	}

	public static void showbothDialog(Activity a, String msg, String ratingPoints, int totalRatingCount, double rateAvg, String likePoints, String dislikePoints, int adId, boolean isActivity, String freeMinute, int projectId) {
		showFeedbackDialog(a, msg, true, true, ratingPoints, rateAvg, likePoints, dislikePoints, adId, isActivity, freeMinute, projectId);
	}

	public static void showLikeDislikeDialog(Activity a, String msg, String likePoints, String dislikePoints, int adId, boolean isActivity, String freeMinute, int projectId) {
		// Like/dislike only: the rating fields are passed empty and hidden.
		showFeedbackDialog(a, msg, true, false, "", 0, likePoints, dislikePoints, adId, isActivity, freeMinute, projectId);
	}

	public static void showRateDialog(Activity a, String msg, String ratingPoints, int totalRatingCount, double rateAvg, int adId, boolean isActivity, String freeMinute, int projectId) {
		// Rating only: the like row is hidden.
		showFeedbackDialog(a, msg, false, true, ratingPoints, rateAvg, "", "", adId, isActivity, freeMinute, projectId);
	}

	/**
	 * Feedback for one audio/video ad: like/dislike and/or a rating, then the feedback call and the end
	 * of the ad screen.
	 */
	private static void showFeedbackDialog(final Activity a, String msg, boolean isLike, final boolean isRate, String ratingPoints, double rateAvg, final String likePoints, final String dislikePoints,
			final int adId, final boolean isActivity, final String freeMinute, final int projectId) {
		final Dialog m_dialog = newDialog(a, R.layout.feedback_dialog, 0.3f);
		// Not cancelable: Back does nothing, so OK is the only way out, and it always finishes a.
		m_dialog.setCancelable(false);
		TextView messagetxt = (TextView) m_dialog.findViewById(R.id.messagetxt);
		final Button cadbtnlike = (Button) m_dialog.findViewById(R.id.cadbtnlike);
		final Button cadbtndislike = (Button) m_dialog.findViewById(R.id.cadbtndislike);
		TextView ratetxt = (TextView) m_dialog.findViewById(R.id.ratetxt);
		final RatingBar ratingBar = (RatingBar) m_dialog.findViewById(R.id.ratingBar);
		Button cadbtnOk = (Button) m_dialog.findViewById(R.id.cadbtnOk);
		messagetxt.setText(msg);
		messagetxt.setTypeface(zentaBoldFont);
		if (isLike) {
			cadbtnlike.setText(likePoints + " Likes ");
			cadbtndislike.setText(dislikePoints + " Dislikes ");
			cadbtnlike.setTypeface(zentaBoldFont);
			cadbtndislike.setTypeface(zentaBoldFont);
		} else {
			m_dialog.findViewById(R.id.likelayout).setVisibility(View.GONE);
		}
		if (isRate) {
			// For example "People-12", two tabs, then "Avg. Rating-4.5".
			ratetxt.setText("People-" + ratingPoints + "\t\t" + "Avg. Rating-" + rateAvg);
			ratetxt.setTypeface(zentaBoldFont);
		} else {
			ratetxt.setVisibility(View.GONE);
			ratingBar.setVisibility(View.GONE);
		}
		// one vote: the tapped button shows the count with it, then both are disabled
		View.OnClickListener likeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves both buttons: the tapped one is marked selected and its
				// count rises by one, then both are disabled, so at most one is selected when OK
				// reads them.
				v.setSelected(true);
				if (v == cadbtnlike) {
					cadbtnlike.setText(plusOne(likePoints) + " Likes ");
				} else {
					cadbtndislike.setText(plusOne(dislikePoints) + " Dislikes ");
				}
				cadbtnlike.setEnabled(false);
				cadbtndislike.setEnabled(false);
			}
		};
		cadbtnlike.setOnClickListener(likeListener);
		cadbtndislike.setOnClickListener(likeListener);
		cadbtnOk.setText(a.getResources().getString(isEnglish(a) ? R.string.ok_en : R.string.ok_kan));
		cadbtnOk.setTypeface(zentaBoldFont);
		cadbtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getRating is cut to a whole number, so 3.5 stars sends 3; with the rating
				// hidden, points stays 0.
				int points = isRate ? (int) ratingBar.getRating() : 0;
				ArrayList<Ratedata> list = new ArrayList<Ratedata>();
				// isRating is true only when at least one star was given.
				list.add(new Ratedata(adId, cadbtnlike.isSelected(), cadbtndislike.isSelected(), points > 0, points));
				// The dialog is dismissed before a finishes, so its window isn't left behind by
				// the closing screen.
				m_dialog.dismiss();
				callFeedbackAPI(a, list, location, isActivity, freeMinute, false, projectId + "");
				a.finish();
			}
		});
		m_dialog.show();
	}

	private static String plusOne(String count) {
		try {
			// "12" gives "13" and " 7 " gives "8"; text that isn't a number comes back unchanged.
			return String.valueOf(Integer.parseInt(count.trim()) + 1);
		} catch (Exception e) {
			return count;
		}
	}

	/**
	 * Feedback for the static ads, one row each through CustomRateImageAdAdapter. type: 0 rating
	 * only, 1 like/dislike only, 2 both.
	 */
	public static void showbothDialogImage(final Activity a, String msg, ArrayList<StaticAd> ads, final boolean isActivity, final String freeMinute, int type, final int projectId) {
		// Each call replaces the shared list with one zeroed entry per ad, in the order of ads.
		rateArrayList = new ArrayList<Ratedata>();
		for (StaticAd ad : ads) {
			rateArrayList.add(new Ratedata(ad.getStaticAdId(), false, false, false, 0));
		}
		final Dialog m_dialog = newDialog(a, R.layout.feedback_list_dialog, 0.5f);
		m_dialog.setCancelable(false);
		TextView messagetxt = (TextView) m_dialog.findViewById(R.id.messagetxt);
		ListView ratelist_view = (ListView) m_dialog.findViewById(R.id.ratelist_view);
		Button cadbtnOk = (Button) m_dialog.findViewById(R.id.cadbtnOk);
		messagetxt.setText(msg);
		messagetxt.setTypeface(zentaBoldFont);
		ratelist_view.setAdapter(new CustomRateImageAdAdapter(a, R.layout.rate_image_ad_item, ads, type));
		cadbtnOk.setText(a.getResources().getString(isEnglish(a) ? R.string.ok_en : R.string.ok_kan));
		cadbtnOk.setTypeface(zentaBoldFont);
		cadbtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the static field when OK is tapped, so it posts whatever list the latest
				// call built.
				for (Ratedata item : rateArrayList) {
					// isRating is derived from the points, whatever the rows set it to.
					item.setRating(item.getRatingPoint() > 0);
				}
				m_dialog.dismiss();
				callFeedbackAPI(a, rateArrayList, location, isActivity, freeMinute, false, projectId + "");
				a.finish();
			}
		});
		m_dialog.show();
	}

	/**
	 * Posts the ad feedback in the background (application context only). For an ad a service
	 * handed over (isActivity false), that service is started again with its project id so the next
	 * ad is scheduled.
	 */
	public static void callFeedbackAPI(Activity a, ArrayList<Ratedata> list, final String location, final boolean isActivity, final String freeMinute, boolean flag, final String projectId) {
		final Context ctx = a.getApplicationContext();
		// Copied on the calling thread, so adding or removing entries afterwards doesn't change
		// what is posted; the Ratedata objects themselves are shared.
		final ArrayList<Ratedata> ratings = new ArrayList<Ratedata>(list);
		Class<?> service = null;
		if (!isActivity) {
			// The flag is cleared here on the calling thread, so a second call before the post
			// ends doesn't restart the same service again.
			if (isSchedule) {
				isSchedule = false;
				service = ScheduleAdService.class;
			} else if (isPeriodic) {
				isPeriodic = false;
				service = MyService.class;
			}
		}
		final Class<?> restart = service;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					JSONStringer request_String = new JSONStringer();
					// Body shape: {"ratingList":[{adId, isLike, isDisLike, isRating, ratingPoint},
					// ...], location, isActivity, freeMinute, mobileNumber}.
					request_String.object().key("ratingList").array();
					for (Ratedata item : ratings) {
						request_String.object()
								.key("adId").value(item.getAdId())
								.key("isLike").value(item.isLike())
								.key("isDisLike").value(item.isDisLike())
								.key("isRating").value(item.isRating())
								.key("ratingPoint").value(item.getRatingPoint())
								.endObject();
					}
					request_String.endArray()
							.key("location").value(location)
							.key("isActivity").value(isActivity)
							.key("freeMinute").value(freeMinute)
							.key("mobileNumber").value(mobileNumber)
							.endObject();
					String url = Host_URL + ":" + port_Number + RatingRequest_URL;
					System.out.println("RatingRequest_URL URL " + url + " " + request_String);
					// Returns only after the whole reply is read; a failure status just gets
					// logged.
					HttpURLConnection conn = makeRequest("POST", url, "application/json", buildPostParameters(request_String));
					System.out.println("RatingRequest_URL response " + conn.getResponseCode());
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread after the post, whether or not it succeeded.
				if (restart != null) {
					Intent intent = new Intent(ctx, restart);
					// projectId must be a decimal int, or parseInt throws here on the main thread;
					// the dialogs always pass one built from an int.
					intent.putExtra("project_id", Integer.parseInt(projectId));
					ctx.startService(intent);
				}
			}
		}.execute();
	}
}
