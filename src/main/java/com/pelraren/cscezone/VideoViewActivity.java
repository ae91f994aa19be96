/*
 * Plays a video ad full screen in landscape and then collects feedback. onCreate reads the ad's
 * settings from the intent extras, listens for call state and builds a full-screen dialog holding
 * the player. The dialog's prepared callback starts ProgressTask, which drives the progress bar,
 * the elapsed-time label and the skip label. Skip, natural completion and a ringing call share the
 * isComplete flag, so whichever comes first alone shows a feedback dialog or sends feedback.
 * onPause and onResume pause the player or rebuild the dialog, so playback restarts from the
 * beginning.
 */
package com.pelraren.cscezone;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelraren.util.Common;

import java.util.ArrayList;

public class VideoViewActivity extends Activity {

	private VideoView videoview;
	/**
	 * Holds the videoAdUrl extra with its spaces encoded. onResume rebuilds the dialog from it.
	 */
	String VideoURL = "";
	private ProgressBar mProgressBar;
	private TextView myTextProgress;

	private ProgressTask progressTask;
	boolean isVideoRating = false;
	boolean isVideoLike = false;
	String videoRatingPoints = "";
	int videoTotalRatingCount = 0;
	double videoRateAvg = 0.0;
	String videoLikePoints = "";
	String videoDislikePoints = "";
	int videoAdId = 0;
	boolean isActivity = false;
	String duration = "";
	private TextView skiptxt;
	private SharedPreferences loginSavedPrefrence;
	private CallStateListener_Video callStateListener_Video;
	/**
	 * Set by whichever of skip, completion or a ringing call handles the end first; the others
	 * then do nothing. It is reset only in onCreate, so feedback fires once for the activity's
	 * life.
	 */
	private boolean isComplete = false;
	private int project_id = 0;
	/**
	 * Seconds of playback after which the skip label appears; see onProgressUpdate.
	 */
	private int skipTime = 0;
	Dialog v_dialog;
	private String language = "eng";
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_videoview);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// get the extras
			VideoURL = extras.getString("videoAdUrl");
			// Spaces become %20 before parsing. replace is called directly on the value, so the
			// videoAdUrl extra must be present.
			VideoURL = VideoURL.replace(" ", "%20");

			isVideoRating = extras.getBoolean("isVideoRating");
			isVideoLike = extras.getBoolean("isVideoLike");
			videoRatingPoints = extras.getString("videoRatingPoints");
			videoTotalRatingCount = extras.getInt("videoTotalRatingCount");
			videoRateAvg = extras.getDouble("videoRateAvg");
			videoLikePoints = extras.getString("videoLikePoints");
			videoDislikePoints = extras.getString("videoDislikePoints");
			videoAdId = extras.getInt("videoAdId");
			isActivity = extras.getBoolean("isActivity");
			// Appending "" turns a missing extra into the text "null" instead of a null reference.
			duration = extras.getString("videoFreeMinute") + "";
			project_id = extras.getInt("project_id");
			skipTime = extras.getInt("skipTime");
		}
		// On API levels above 9, replaces the thread policy with one that permits everything.
		// StrictMode then reports no disk or network access done on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// These views come from the activity's own layout. showVideoAdsDialog soon points both
		// fields at the copies inside the dialog.
		videoview = (VideoView) findViewById(R.id.VideoView);
		mProgressBar = (ProgressBar) findViewById(R.id.Progressbar);
		mProgressBar.setVisibility(View.GONE);

		callStateListener_Video = new CallStateListener_Video();
		TelephonyManager tm = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registered so that a ringing call can end the ad. onDestroy unregisters it with
		// LISTEN_NONE.
		tm.listen(callStateListener_Video, PhoneStateListener.LISTEN_CALL_STATE);
		isComplete = false;
		showVideoAdsDialog(VideoURL);
	}

	/**
	 * Inflates a fresh copy of the layout into a full-screen dialog and points videoview,
	 * mProgressBar and the labels at its views, so every later call works on the dialog's player.
	 * onResume calls this again after dropping the old player.
	 */
	public void showVideoAdsDialog(String videoAdUrl) {
		v_dialog = new Dialog(VideoViewActivity.this,
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		Rect displayRectangle = new Rect();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View m_view = inflater
				.inflate(R.layout.activity_videoview, null);

		RelativeLayout layout = (RelativeLayout) m_view
				.findViewById(R.id.cadllMain);

		videoview = (VideoView) m_view.findViewById(R.id.VideoView);
		mProgressBar = (ProgressBar) m_view.findViewById(R.id.Progressbar);

		mProgressBar.setProgress(0);
		mProgressBar.setMax(100);
		myTextProgress = (TextView) m_view.findViewById(R.id.myTextProgress);
		myTextProgress.setTypeface(Common.zentaBoldFont);
		myTextProgress.setVisibility(View.VISIBLE);
		skiptxt = (TextView) m_view.findViewById(R.id.skiptxt);
		skiptxt.setTypeface(Common.zentaBoldFont);
		
		loginSavedPrefrence = getApplicationContext()
				.getSharedPreferences("LoginPrefrenceSevasindhu",
						Context.MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();
		// With no saved language, the default empty string fails the eng test, so the non-English
		// skip text is used.
		language = loginSavedPrefrence.getString("language", "");
		if(language.equalsIgnoreCase("eng")){
			skiptxt.setText(getResources().getString(
					R.string.skip_en));
		}else{
			skiptxt.setText(getResources().getString(
					R.string.skip_kan));
		}
		
		// Stays hidden until onProgressUpdate finds that the skip time has been reached.
		skiptxt.setVisibility(View.GONE);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stretches the player to the display's full pixel size. The layout must give VideoView
		// RelativeLayout params, or this cast fails.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoview.getLayoutParams();
		params.width = metrics.widthPixels;
		params.height = metrics.heightPixels;
		params.leftMargin = 0;
		videoview.setLayoutParams(params);

		try {

			MediaController mediacontroller = new MediaController(
					VideoViewActivity.this);
			mediacontroller.setAnchorView(videoview);

			// Parse the video URL
			Uri video = Uri.parse(videoAdUrl.replace(" ", "%20"));
			// Preparation is asynchronous. Playback starts later, in ProgressTask, once onPrepared
			// can supply the duration.
			videoview.setVideoURI(video);

		} catch (Exception e) {
			Log.e("Error", "" + e.getMessage());
			e.printStackTrace();
		}

		videoview.requestFocus();
		videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				// Starts at most one progress task per dialog. onResume clears progressTask before
				// rebuilding so a new task can start.
				if (progressTask == null) {
					progressTask = new ProgressTask();
					progressTask.execute(videoview.getDuration());
				}
			}
		});

		videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				System.out.println("Media Player Error!");
				// Any playback error ends the activity without feedback. Returning true keeps the
				// video view from showing its own error dialog, whose button would report completion.
				VideoViewActivity.this.finish();
				return true;
			}
		});
		
		skiptxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skip ends the ad early. The task is cancelled and the bar is pushed past its
				// maximum, so the polling loop also sees the end.
				if (!isComplete) {
					isComplete = true;
					progressTask.cancel(true);
					mProgressBar.setProgress(105);
					// With both flags set, the combined dialog is shown; with one flag, the
					// matching dialog. With neither, the activity finishes and sends a single
					// fixed Ratedata for this ad straight to the feedback API.
					if (isVideoLike && isVideoRating) {
						Common.showbothDialog(
								VideoViewActivity.this,
								"Please give the feedback, Thanks for watching advertisment.",
								videoRatingPoints, videoTotalRatingCount,
								videoRateAvg, videoLikePoints,
								videoDislikePoints, videoAdId, isActivity,
								duration, project_id);
					} else if (isVideoLike) {
						Common.showLikeDislikeDialog(
								VideoViewActivity.this,
								"Please give the feedback, Thanks for watching advertisment.",
								videoLikePoints, videoDislikePoints,
								videoAdId, isActivity, duration,
								project_id);
					} else if (isVideoRating) {
						Common.showRateDialog(
								VideoViewActivity.this,
								"Please give the feedback, Thanks for watching advertisment.",
								videoRatingPoints, videoTotalRatingCount,
								videoRateAvg, videoAdId, isActivity, duration, project_id);
					} else {
						VideoViewActivity.this.finish();
						ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
						rateArrayList.add(new Ratedata(videoAdId, true, false, true, 5));
						Common.callFeedbackAPI(VideoViewActivity.this,
								rateArrayList, Common.location, isActivity, duration,
								false, project_id + "");
					}
					// Dismissed in every branch, which leaves any feedback dialog shown over the
					// activity.
					v_dialog.dismiss();
					
				}
			}
		});

		// Branches the same way as the skip handler, but does not cancel the task here. Setting
		// the bar past 100 ends its loop instead.
		videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				if (!isComplete) {
					isComplete = true;
					mProgressBar.setProgress(105);
					if (isVideoLike && isVideoRating) {
						Common.showbothDialog(
								VideoViewActivity.this,
								"Please give the feedback, Thanks for watching advertisment.",
								videoRatingPoints, videoTotalRatingCount,
								videoRateAvg, videoLikePoints,
								videoDislikePoints, videoAdId, isActivity,
								duration, project_id);
					} else if (isVideoLike) {
						Common.showLikeDislikeDialog(
								VideoViewActivity.this,
								"Please give the feedback, Thanks for watching advertisment.",
								videoLikePoints, videoDislikePoints,
								videoAdId, isActivity, duration,
								project_id);
					} else if (isVideoRating) {
						Common.showRateDialog(
								VideoViewActivity.this,
								"Please give the feedback, Thanks for watching advertisment.",
								videoRatingPoints, videoTotalRatingCount,
								videoRateAvg, videoAdId, isActivity, duration, project_id);
					} else {
						VideoViewActivity.this.finish();
						ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
						rateArrayList.add(new Ratedata(videoAdId, true, false, true, 5));
						Common.callFeedbackAPI(VideoViewActivity.this,
								rateArrayList, Common.location, isActivity, duration,
								false, project_id + "");
					}
					v_dialog.dismiss();
				}
			}
		});

		// Not cancelable, so Back cannot close the player dialog.
		v_dialog.setCancelable(false);
		v_dialog.setContentView(m_view);
		v_dialog.show();
	}

	// Back is ignored while the ad is shown
	@Override
	public void onBackPressed() {

	}
	/**
	 * Dismisses the dialog so it does not outlive the activity window, and stops call-state
	 * callbacks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (v_dialog != null) {
			v_dialog.dismiss();
			v_dialog = null;
		}
		((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener_Video, PhoneStateListener.LISTEN_NONE);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Only a playing video is paused. Its task is cancelled because onResume starts a new one
		// when it rebuilds the dialog.
		if (videoview != null && videoview.isPlaying()) {
			videoview.pause();
			progressTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    	// While the screen is locked the video stays paused. It starts again only on a later
    	// onResume with the lock gone.
    	if(myKM.inKeyguardRestrictedInputMode())
    	{
    		//it is locked
        	if (videoview != null && videoview.isPlaying()) {
    			videoview.pause();
    			progressTask.cancel(true);
    		}
    	}
    	else
    	{
    		// A player that exists but is not playing is dropped, whether it is paused, still
    		// preparing or finished. Clearing progressTask lets onPrepared of the new dialog start
    		// a fresh task.
    		if (videoview != null && !videoview.isPlaying() ) {
    			progressTask = null;
    			videoview =null;
    		} 
    		
    		// Rebuilding restarts the ad from the beginning. isComplete is not reset, so after the
    		// ad has ended no second feedback is triggered.
    		if(videoview == null){
    			v_dialog.dismiss();
    			showVideoAdsDialog(VideoURL);
    		}
    		//it is not locked
    	}
	}

	/**
	 * Starts playback, then polls the position in a loop and publishes it as a percentage. The
	 * loop stops once the progress bar reaches 100 or more, or once the task is cancelled (as
	 * onPause does), so that the task of the rebuilt dialog can run after it.
	 */
	private class ProgressTask extends AsyncTask<Integer, Integer, String> {
		int duration = 0;
		int current = 0;

		@Override
		protected String doInBackground(Integer... params) {

			// The prepared player's duration, in milliseconds.
			duration = params[0];
			videoview.start();

			do {
				try {

					// If reading the position throws, the bar is set past its maximum and the task
					// is cancelled. continue then jumps to the loop condition, where the
					// cancellation ends the loop.
					current = videoview.getCurrentPosition();

				} catch (Exception e) {
					mProgressBar.setProgress(101);
					progressTask.cancel(true);
					continue;
				}
				try {
					// Computes the position as a whole percentage: 15000 ms of 60000 gives 25. A
					// zero duration throws ArithmeticException, which is caught below and ends the
					// task.
					publishProgress((current * 100) / duration);
					// The bar is set on the main thread, so this sees the value once skip,
					// completion or the last update has filled it.
					if (mProgressBar.getProgress() >= 100) {
						return "success";
					}
				} catch (Exception e) {
					return "success";
				}
			} while (mProgressBar.getProgress() <= 100 && !isCancelled());
			return "success";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the main thread, so views can be updated here.
			mProgressBar.setProgress(values[0]);
			current = videoview.getCurrentPosition();
			// Converts milliseconds to minutes and seconds: 75000 ms gives 75 s, shown as 01:15.
			int current_seconds = current / 1000;
			int current_minutes = current_seconds / 60;
			int current_second_of_minute = current_seconds % 60;

			int duration_seconds = duration / 1000;
			int duration_minutes = duration_seconds / 60;
			int duration_second_of_minute = duration_seconds % 60;
			
				int skipminutes = skipTime/60;
				int skipsecond = skipTime%60;
			// Show the skip button once the skip time is reached
			if (current_minutes >= skipminutes
					&& current_second_of_minute >= skipsecond) {
				skiptxt.setVisibility(View.VISIBLE);
			} 
			myTextProgress.setText(String.format("%02d", current_minutes) + ":"
			+ String.format("%02d", current_second_of_minute) + " / "
			+ String.format("%02d", duration_minutes) + ":"
			+ String.format("%02d", duration_second_of_minute));
		}

		@Override
		protected void onPostExecute(String results) {
			System.out.println("Progree or duration is completed.");
			// Runs only when the task was not cancelled. The result string is ignored.
			progressTask.cancel(true);
		}

	}
	  
    /**
     * Reacts to phone state while the ad is up. A ringing call ends the ad, sends feedback and
     * finishes the activity; offhook only logs, and other states are ignored.
     */
    private class CallStateListener_Video extends PhoneStateListener
    {
     @Override
public void onCallStateChanged(int state, String incomingNumber) 
       {
             switch (state) 
             {
                  case TelephonyManager.CALL_STATE_RINGING:
                	  // Skipped if the ad has already ended through skip or completion, so a call
                	  // after that sends nothing.
                	  if (!isComplete) {
							isComplete = true;
							System.out.println("Incoming Call State " + incomingNumber);
							mProgressBar.setProgress(101);
							// Null before the player is prepared, or after onResume has cleared
							// it.
							if (progressTask != null) {
								progressTask.cancel(true);
								progressTask = null;
							}

							ArrayList<Ratedata> rateArrayList = new ArrayList<Ratedata>();
							// Uses the same fixed Ratedata as the no-feedback branch of skip and
							// completion.
							rateArrayList.add(new Ratedata(videoAdId, true, false, true, 5));
							Common.callFeedbackAPI(VideoViewActivity.this,
									rateArrayList, Common.location, isActivity,
									duration, false, project_id+"");

							System.out.println("Incoming Call State videoAdId "
									+ videoAdId);
							finish();
						}
                	  
                       break;
                  case TelephonyManager.CALL_STATE_OFFHOOK:
                       System.out.println("Call Continue....");
                       break;
             }
        }
    }

}
