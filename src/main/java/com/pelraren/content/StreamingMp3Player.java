/*
 * Streams one song from the URL in the launching intent's extras, with a play/pause button and a
 * seek bar, and shows ads fetched from a server around it. initView wires the MediaPlayer
 * callbacks and starts async preparation; onPrepared starts playback and a once-per-second seek
 * bar loop, and completion, error or back press finish the activity. Meanwhile callBottomAdApi
 * posts to the server, the JSON is parsed into top and bottom lists, a Handler message starts
 * DownloadImageTask to fetch each image, and its result fills the pager and the offer image. A
 * Timer then steps the pager and refetches the ads after each pass; onResume and onPause start and
 * cancel it.
 */
package com.pelraren.content;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelraren.browser.BottomAd;
import com.pelraren.cscezone.R;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StreamingMp3Player extends BaseActivity implements View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	private ImageButton buttonPlayPause;
	 /**
	  * Null when no page switching is scheduled; pageSwitcher creates it only while null, and
	  * onPause and onBackPressed cancel and clear it, so repeated calls do not stack timers.
	  */
	 Timer timer;
	public TextView TextSongURL;
	private ImageView offerImageView;
	private SeekBar seekBarProgress;
	private MediaPlayer mediaPlayer;
	private ViewPager viewPager;
	private LinearLayout bottom_ll;
	/**
	 * bottomAdList feeds the pager pages and topAdList the single offer image;
	 * parseBottomAdApiJSON replaces both with new lists on each fetch.
	 */
	private ArrayList<BottomAd> bottomAdList, topAdList;
	private AudioAdPagerAdapter categoryItemAdapter;
	
	private boolean isLeftRight = true;
	/**
	 * True between onResume and onPause: page switching runs only then.
	 */
	private boolean resumed = false;
	/**
	 * Seconds between pager page changes; pageSwitcher turns it into the Timer period.
	 */
	private int bottomAdAnimationTimeSec = 10;

/**
 * Read from getDuration in onPrepared and on each play/pause click; both seek bar conversions
 * divide by it.
 */
private int mediaFileLengthInMilliseconds;
private String songName = "", songUrl = "";
/**
 * Runs the seek bar update loop on the UI thread; onDestroy empties its queue.
 */
private final Handler handler = new Handler();
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
setContentView(R.layout.mp3player_activity);
	Bundle extras = getIntent().getExtras();
	if (extras != null) {
		songName = extras.getString("songName");
		songUrl = extras.getString("songUrl");
	}
		initView();
	}

	/**
	 * Must run after setContentView because it looks up every view; it starts the stream first and
	 * then the ad fetch, and the two proceed independently.
	 */
	private void initView() {
		offerImageView = (ImageView) findViewById(R.id.offerImageView);
		buttonPlayPause = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
		buttonPlayPause.setOnClickListener(this);

		seekBarProgress = (SeekBar) findViewById(R.id.SeekBarTestPlay);
		seekBarProgress.setMax(99); // It means 100% .0-99
		seekBarProgress.setOnTouchListener(this);

		TextSongURL = (TextView) findViewById(R.id.TextSongURL);
		TextSongURL.setText(songName);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		System.out.println("Song URL " + songUrl);
		// The button waits for the stream: the player cannot start or pause while it prepares.
		buttonPlayPause.setEnabled(false);
		try {
			mediaPlayer.setDataSource(songUrl);

				// prepareAsync() returns at once; onPrepared starts playback when the stream is
				// ready, and onError closes the player if it cannot be opened.
				mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// A data source that cannot be set takes the same path as a playback error, which
			// finishes the activity.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		// The bottom strip stays hidden until DownloadImageTask finds at least one bottom ad.
		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);
		if (bottom_ll != null) {
			bottom_ll.setVisibility(View.GONE);
		}
		viewPager = (ViewPager) findViewById(R.id.viewPager);

		bottomAdList = new ArrayList<BottomAd>();

		topAdList = new ArrayList<BottomAd>();

		// The pager starts on an empty list, so nothing shows until the first fetch ends and
		// DownloadImageTask installs a new adapter.
		categoryItemAdapter = new AudioAdPagerAdapter(StreamingMp3Player.this, bottomAdList);
		viewPager.setAdapter(categoryItemAdapter);
		callBottomAdApi();
		offerImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (topAdList.size() > 0) {
					String redirectionUrl = topAdList.get(0).getRedirectUrl().trim();
					if (redirectionUrl.length() > 0) {
						System.out.println("Redirection URL " + redirectionUrl);
						if (!redirectionUrl.startsWith("http://") && !redirectionUrl.startsWith("https://")) {
							redirectionUrl = "http://" + redirectionUrl;
						}

						Uri uri = Uri.parse(redirectionUrl);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						// Starting from the application context rather than the activity requires
						// NEW_TASK.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getApplicationContext().startActivity(intent);
						callRedirectionCountAPI(topAdList.get(0).getAdId());
					}
				}
			}
		});

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		buttonPlayPause.setEnabled(true);
		mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL
		// A fresh player has not been started, so this branch starts playback.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			buttonPlayPause.setImageResource(R.drawable.button_pause);
		} else {
			mediaPlayer.pause();
			buttonPlayPause.setImageResource(R.drawable.button_play);
		}

		// Starts the seek bar loop, which reposts itself only while the player is playing.
		primarySeekBarProgressUpdater();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// A stream that cannot be opened or played closes the player, as onCompletion does.
		System.out.println("Media Player Error!");
		// Every exit path clears ContentActivity.isClick before finishing. Returning true marks
		// the error as handled, so MediaPlayer does not also call onCompletion.
		ContentActivity.isClick = false;
		this.finish();
		return true;
	}

	/**
	 * Progress is position over length times 100, e.g. 45000 ms of 180000 ms gives 0.25 * 100 =
	 * 25. Each call posts the next one a second later only while still playing, so pausing or
	 * completion ends the loop and onClick or onPrepared restarts it.
	 */
	private void primarySeekBarProgressUpdater() {
		seekBarProgress.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / mediaFileLengthInMilliseconds) * 100)); // This math construction give a percentage of "was playing"/"song length"
		if (mediaPlayer.isPlaying()) {
			Runnable notification = new Runnable() {
				public void run() {
					primarySeekBarProgressUpdater();
				}
			};
			handler.postDelayed(notification, 1000);
		}
	}

	@Override
	public void onClick(View v) {
	if(v.getId() == R.id.ButtonTestPlayPause){
/** ImageButton onClick event handler. Method which start/pause mediaplayer playing */
mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL

// The same button toggles between start and pause, with its icon showing the action the next tap
// will take.
if(!mediaPlayer.isPlaying()){
mediaPlayer.start();
	buttonPlayPause.setImageResource(R.drawable.button_pause);
}else {
mediaPlayer.pause();
	buttonPlayPause.setImageResource(R.drawable.button_play);
}

// Restarts the loop after a start; after a pause it only refreshes the bar once.
primarySeekBarProgressUpdater();
}
}

	/**
	 * Seeks only while playing, turning the bar's progress back into milliseconds with integer
	 * division first: 180000 / 100 = 1800, times progress 25 gives 45000 ms. Returning false lets
	 * the SeekBar handle the touch itself and move its thumb.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		/** Seekbar onTouch event handler. Method which seeks MediaPlayer to seekBar primary progress position */
		if(v.getId() == R.id.SeekBarTestPlay){
			if(mediaPlayer.isPlaying()){
			SeekBar sb = (SeekBar)v;
			int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * sb.getProgress();
			mediaPlayer.seekTo(playPositionInMillisecconds);
			}
			}
		return false;
	}

@Override
public void onCompletion(MediaPlayer mp) {
	/** MediaPlayer onCompletion event handler. Method which calls then song playing is complete*/
		buttonPlayPause.setImageResource(R.drawable.button_play);
		// The player is stopped and the screen closed as soon as the song ends, so there is no
		// replay from here.
		mp.stop();
		ContentActivity.isClick = false;
		this.finish();
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		/** Method which updates the SeekBar secondary progress by current song loading from URL position*/
		seekBarProgress.setSecondaryProgress(percent);
  }

	/**
	 * Pausing the audio and cancelling the timer stops sound and page switching while hidden. The
	 * final update redraws the bar at the paused position and does not repost, since the player is
	 * no longer playing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			buttonPlayPause.setImageResource(R.drawable.button_play);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		primarySeekBarProgressUpdater();

	}

	/**
	 * With no connection reported, nothing is fetched and the pager keeps what it already shows.
	 */
	private void callBottomAdApi() {
		if (Common.isConnectionAvailable(StreamingMp3Player.this)) {
			new callBottomAdApi().execute();
		}
	}

	/**
	 * Runs on the UI thread from onPostExecute. Ads lacking adId, adUrl or redirectUrl get 0 or
	 * empty-string defaults, and the message sent at the end is what starts the image download.
	 */
	private void parseBottomAdApiJSON(JSONObject obj) throws Exception {
		// The ads are read into new lists, so the pager's adapter and an image download still
		// running keep the lists they were given; DownloadImageTask shows the new ones.
		bottomAdList = new ArrayList<BottomAd>();
		topAdList = new ArrayList<BottomAd>();
		if (!obj.isNull("bottomAdList")) {
			JSONArray obj_arr_top = obj.getJSONArray("topAdList");
			topAdList.clear();
			for (int i = 0; i < obj_arr_top.length(); i++) {
				JSONObject obj_arr_obj = obj_arr_top.getJSONObject(i);

				int adId = 0;

				String adUrl = "", redirectUrl = "";
				if (!obj_arr_obj.isNull("adId")) {
					adId = obj_arr_obj.getInt("adId");
				}
				if (!obj_arr_obj.isNull("adUrl")) {
					adUrl = obj_arr_obj.getString("adUrl");
				}

				if (!obj_arr_obj.isNull("redirectUrl")) {
					redirectUrl = obj_arr_obj.getString("redirectUrl");
				}
				topAdList.add(new BottomAd(adId, adUrl, redirectUrl));
			}

			JSONArray obj_arr = obj.getJSONArray("bottomAdList");
			bottomAdList.clear();
			for (int i = 0; i < obj_arr.length(); i++) {
				JSONObject obj_arr_obj = obj_arr.getJSONObject(i);

				int adId = 0;

				String adUrl = "", redirectUrl = "";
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

		// The non-null "message" value is what handleMessage tests before starting
		// DownloadImageTask.
		Message msgObj = bottomAdResponseHandler.obtainMessage();
		Bundle b = new Bundle();
		b.putString("message", "sucess");
		msgObj.setData(b);
		bottomAdResponseHandler.sendMessage(msgObj);
	}

	/**
	 * The request body carries only Common.location. The connection is handed to onPostExecute,
	 * which reads the response on the UI thread; any exception here leaves it null.
	 */
	private class callBottomAdApi extends AsyncTask<String, Void, HttpURLConnection> {

		@Override
		protected HttpURLConnection doInBackground(String... params) {
			HttpURLConnection urlConnection = null;

			try {
				JSONStringer request_String = new JSONStringer().object().key("location").value(Common.location)
						.endObject();

				String requestBody = Common.buildPostParameters(request_String);

				System.out.println("BottomAdApi_URL URL " + Common.Host_URL + ":" + Common.port_Number
						+ Common.AudioPageAdList_URL);
				System.out.println("BottomAdApi_URL Request " + request_String.toString());

				urlConnection = Common.makeRequest("POST", Common.Host_URL + ":"
						+ Common.port_Number + Common.AudioPageAdList_URL, "application/json", requestBody);
			} catch (Exception e) {
				System.out.println("MainActivity.LongOperation.doInBackground()" + e);
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {
			try {
				// A null connection or any read or parse failure falls into the empty catch,
				// leaving the current ads unchanged.
				int responseCode = results.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream in = results.getInputStream();
					// Read the output from the web service

					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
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
					// Only a status of exactly "success" is parsed; a missing status counts as
					// failure.
					String status = "failure";
					if (!obj.isNull("status")) {
						status = obj.getString("status");
					}
					if (status.equals("success")) {
						System.out.println("Success " + status);
						parseBottomAdApiJSON(obj);
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Reports one tap on a top ad, posting its id and location with fixed isLike and isRating true
	 * and ratingPoint 5. Being static, it holds no activity reference, and its result is only
	 * logged.
	 */
	public static class callBottomAdRedirectionCountAPI extends AsyncTask<Integer, Void, HttpURLConnection> {
		int AdId;

		@Override
		protected HttpURLConnection doInBackground(Integer... params) {
			AdId = params[0];
			return callWebService();
		}

		public HttpURLConnection callWebService() {
			HttpURLConnection urlConnection = null;

			try {
				JSONStringer request_String = new JSONStringer().object().key("adId").value(AdId).key("location")
						.value(Common.location).key("isLike").value(true).key("isRating").value(true).key("ratingPoint")
						.value(5).endObject();

				String requestBody = Common.buildPostParameters(request_String);

				System.out.println("RatingRequest_URL URL " + Common.Host_URL + ":" + Common.port_Number
						+ Common.BottomAdRedirectionCount_URL);
				System.out.println("RatingRequest_URL Request " + request_String.toString());

				urlConnection = Common.makeRequest("POST", Common.Host_URL + ":"
						+ Common.port_Number + Common.BottomAdRedirectionCount_URL, "application/json", requestBody);
			} catch (Exception e) {
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {
			int responseCode;
			try {
				// A null connection or a failed response code ends the task quietly.
				responseCode = results.getResponseCode();
			} catch (Exception e) {
				return;
			}
			try {
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream in = results.getInputStream();
					// Read the output from the web service

					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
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
					if (!obj.isNull("status")) {
						// Unlike the ad fetch, this status check ignores case.
						if (obj.getString("status").equalsIgnoreCase("success")) {
							System.out.println("Bottom ad redirection count completed");
						}
					}
				}
			} catch (Exception e) {
				System.out.println("JSON Parse Exception.");
			}
		}

	}

	/**
	 * Created on the UI thread with the activity, so DownloadImageTask is started from that thread
	 * as AsyncTask requires.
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
	 * Downloads every image one after another off the UI thread. A failure on one ad leaves its
	 * image null and moves on to the next.
	 */
	class DownloadImageTask extends AsyncTask<Void, Void, String> {
		// The lists parsed for this task; a later refetch replaces the activity's lists, not these.
		private final ArrayList<BottomAd> topAdList = StreamingMp3Player.this.topAdList;
		private final ArrayList<BottomAd> bottomAdList = StreamingMp3Player.this.bottomAdList;

		@Override
		protected String doInBackground(Void... urls) {

			Bitmap bitmap = null;
			for (int i = 0; i < topAdList.size(); i++) {
				bitmap = null;
				try {
					URL imageUrl = new URL(topAdList.get(i).getAdUrl());
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
					// Both timeouts come from Common, so a slow image server cannot hold the task
					// forever on connect or read.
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
				// Assigned even after a failure, so that ad keeps a null image.
				topAdList.get(i).setImage(bitmap);
				System.out.println("urldisplay " + topAdList.get(i).getAdUrl());
			}

			for (int i = 0; i < bottomAdList.size(); i++) {
				bitmap = null;
				try {
					URL imageUrl = new URL(bottomAdList.get(i).getAdUrl());
					HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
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

		@Override
		protected void onPostExecute(String result) {
			// The old pages are removed and a fresh adapter over this task's bottom list shows the
			// new ones.
			viewPager.removeAllViews();
			viewPager.setAdapter(new AudioAdPagerAdapter(StreamingMp3Player.this, bottomAdList));
			// A screen that was paused or closed meanwhile gets no new timer; onResume starts one.
			if (resumed) {
				pageSwitcher(bottomAdAnimationTimeSec);
			}
			System.out.println("bottomAdList Size " + bottomAdList.size());
			// The bottom strip is shown only when there is at least one bottom ad.
			if (bottomAdList.size() > 0) {
				bottom_ll.setVisibility(View.VISIBLE);
			} else {
				bottom_ll.setVisibility(View.GONE);
			}
			if (topAdList.size() > 0) {
				// Only the first top ad is shown, the same index the offer click handler opens.
				Drawable d = new BitmapDrawable(getResources(), topAdList.get(0).getImage());
				offerImageView.setBackground(d);
			}
			System.out.println("Result " + result);
		}
	}

	/**
	 * Next pager index; only RemindTask's UI-thread runnable reads and advances it.
	 */
	int page = 0;

	/**
	 * The first tick runs at once with delay 0, then every seconds * 1000 ms, so 10 gives 10000
	 * ms. Ticks run on the Timer's own thread.
	 */
	public void pageSwitcher(int seconds) {
		if (timer == null) {
			timer = new Timer(); // At this line a new Thread will be created
			timer.scheduleAtFixedRate(new RemindTask(), 0, seconds * 1000); // period in milliseconds
		}
	}

	/**
	 * Each tick hops to the UI thread, since the pager and the refetch must not run on the Timer
	 * thread. With an empty bottom list, page 0 is already at the size, so every tick resets and
	 * refetches.
	 */
	class RemindTask extends TimerTask {

		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				public void run() {
					// With 3 bottom ads the ticks show pages 0, 1 and 2, and the fourth tick
					// starts over at page 0 and fetches the ads again. At 10 seconds per tick one
					// cycle lasts 30 seconds.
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

	/**
	 * Fire-and-forget: the tap is counted in the background and nothing on screen waits for it.
	 */
	private void callRedirectionCountAPI(int AdId) {
		new callBottomAdRedirectionCountAPI().execute(AdId);
	}

	@Override
	protected void onResume() {
		// Set before starting the timer, so a DownloadImageTask finishing later sees the screen as
		// resumed.
		resumed = true;
		if (timer == null) {
			pageSwitcher(bottomAdAnimationTimeSec);
		}
		Common.dismissProgressDialog();
		super.onResume();
	}
	
	/**
	 * Back stops playback and the pager timer before finishing, and resets ContentActivity.isClick
	 * as the other exit paths do.
	 */
	@Override
	public void onBackPressed() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			buttonPlayPause.setImageResource(R.drawable.button_play);
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		ContentActivity.isClick = false;
		this.finish();
	}

	@Override
	protected void onDestroy() {
		// The seek bar updates read the player, so they end before it is released with its stream.
		handler.removeCallbacksAndMessages(null);
		mediaPlayer.release();
		super.onDestroy();
	}

}
