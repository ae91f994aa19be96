/*
 * Plays an audio ad from a URL passed in the launching intent, then gathers feedback or reports a
 * fixed result. onCreate reads the intent extras, registers a phone-call listener and calls
 * showAudioAdsDialog. That method shows a "Buffering..." dialog and prepares a MediaPlayer in the
 * background, behind a borderless full-window dialog. The ad ends in one of two places: the
 * completion listener, or the call listener when a call rings. Both check and set the shared
 * isComplete flag, so feedback is reported only once. Every exit path releases the player through
 * killMediaPlayer and then finishes the activity or dismisses the dialog.
 */
package com.pelraren.cscezone;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraren.util.Common;

import java.util.ArrayList;

public class AudioViewActivity extends Activity {

	/**
	 * Created anew for each showAudioAdsDialog call. It is released by killMediaPlayer but the
	 * reference is not cleared.
	 */
	private MediaPlayer player;
	private TextView myTextProgress;
	private ProgressBar mProgressBar;
	private ProgressDialog pDialog;
	private ProgressTask progressTask;
	private Dialog v_dialog;

	/**
	 * Holds the intent extras read in onCreate. The defaults apply when the intent carries no
	 * extras. Several of these values are handed on unchanged to the Common feedback dialogs or to
	 * callFeedbackAPI.
	 */
	String audioAdUrl="";
	/**
	 * Parsed from a string extra. It is passed back to the feedback calls as a string, through
	 * audioFreeMinute+"".
	 */
	int audioFreeMinute=0;
	int audioTriggerTime=0;
	boolean isAudioRating= false;
	boolean isAudioLike= false;
	String audioRatingPoints="";
	int audioTotalRatingCount=0;
	double audioRateAvg=0.0;
	String audioLikePoints="";
	String audioDislikePoints="";
	int audioAdPoint=0;
	int audioAdId=0;
	boolean isActivity= false;
	/**
	 * Shared by the call listener and the completion listener. Whichever runs first sets it, so
	 * the feedback step runs once even if a call rings just as playback ends.
	 */
	private boolean isComplete=false;
	private int project_id=0; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audioview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Spaces are percent-encoded before the URL reaches MediaPlayer. "audioFreeMinute" must
			// be a numeric string, or parseInt throws and onCreate fails. "audioTriggerTime" is
			// empty when the ad reply lacked it, and then stays 0.
			audioAdUrl= extras.getString("audioAdUrl").replace(" ","%20");
			audioFreeMinute=Integer.parseInt(extras.getString("audioFreeMinute"));
			if (extras.getString("audioTriggerTime").length() > 0) {
				audioTriggerTime=Integer.parseInt(extras.getString("audioTriggerTime"));
			}
			isAudioRating=extras.getBoolean("isAudioRating");
			isAudioLike=extras.getBoolean("isAudioLike");
			audioRatingPoints=extras.getString("audioRatingPoints");
			audioTotalRatingCount=extras.getInt("audioTotalRatingCount");
			audioRateAvg=extras.getDouble("audioRateAvg");
			audioLikePoints=extras.getString("audioLikePoints");
			audioDislikePoints=extras.getString("audioDislikePoints");
			audioAdPoint=extras.getInt("audioAdPoint");
			audioAdId=extras.getInt("audioAdId");
			isActivity=extras.getBoolean("isActivity");
			project_id=extras.getInt("project_id");
			
		}
		// Permitting everything on this thread lifts StrictMode's checks for the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

        // The listener is stored in a field so that onDestroy can unregister the same instance.
        callStateListener_Audio = new CallStateListener_Audio();
        TelephonyManager telephonyManager = ((TelephonyManager) getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        telephonyManager.listen(callStateListener_Audio,
                PhoneStateListener.LISTEN_CALL_STATE);
        isComplete = false;
        // Playback starts as soon as the activity is created.
        showAudioAdsDialog(audioAdUrl);

	}
	private CallStateListener_Audio callStateListener_Audio;
    /**
     * Reacts only to CALL_STATE_RINGING. Off-hook and idle leave playback as it is.
     */
    private class CallStateListener_Audio extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
            case TelephonyManager.CALL_STATE_OFFHOOK:
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            // An incoming call ends the ad early. A fixed Ratedata with rating 5 is reported, the
            // player is released, and the dialog and activity are closed.
            case TelephonyManager.CALL_STATE_RINGING:
                if (!isComplete) {
                    isComplete = true;
                    System.out.println("Incoming Call State "
                            + incomingNumber);
                    ArrayList<Ratedata> rateArrayList= new ArrayList<Ratedata>();
                    rateArrayList.add(new Ratedata(audioAdId, true, false, true, 5));
                    // The feedback flag is false here, the same as in the plain completion branch.
                    Common.callFeedbackAPI(AudioViewActivity.this,rateArrayList,Common.location,isActivity,audioFreeMinute+"",false,project_id+"");
                    killMediaPlayer();
                    if (v_dialog != null) {
                        v_dialog.dismiss();
                    }
                    finish();
                }
                break;
            }
        }
    }
	/**
	 * Shows "Buffering..." while the player is prepared in the background; it starts once ready.
	 * On any failure the player is released and the activity finishes.
	 */
	public void showAudioAdsDialog(String audioAdUrl) {
		// Not cancelable, so the user cannot dismiss it while buffering. onPrepared or a failure
		// path dismisses it.
		pDialog = new ProgressDialog( AudioViewActivity.this);
		pDialog.setMessage("Buffering...");
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.show();
		// Inflates the same activity_audioview layout again, as the dialog's content. It is sized
		// to the window's visible display area through the minimum width and height, where the
		// factor 1.0f keeps the full size.
		v_dialog=new Dialog(AudioViewActivity.this,R.style.Dialog_No_Border);
		v_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		Rect displayRectangle = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		LayoutInflater m_inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View m_view = m_inflater.inflate(R.layout.activity_audioview, null);
		RelativeLayout m_llMain=(RelativeLayout)m_view.findViewById(R.id.cadllMain);
		// myTextProgress refers to the copy inside the dialog, not to the activity's own content
		// view.
		myTextProgress=(TextView)m_view.findViewById(R.id.myTextProgress);
		m_view.setMinimumWidth((int)(displayRectangle.width() * 1.0f));
		m_view.setMinimumHeight((int)(displayRectangle.height() * 1.0f));
		m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);
		try {
			Uri.parse(audioAdUrl); 
			// Releases any earlier player before a new one is created, so two players never play
			// at once through this method.
			killMediaPlayer();
			player = new MediaPlayer();
			player.setDataSource(audioAdUrl);
			// prepareAsync() buffers off the UI thread, so the progress dialog stays up for the
			// whole buffering time and playback starts once the stream is ready.
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					pDialog.dismiss();
				}
			});
			// A stream that fails while buffering ends the ad as a failure at setup does. A later
			// error returns false, so the completion listener ends the ad as before.
			player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (!pDialog.isShowing()) {
						return false;
					}
					killMediaPlayer();
					pDialog.dismiss();
					v_dialog.dismiss();
					finish();
					return true;
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			// Failures from setDataSource, or from the listener setup, end up here. The dialog was
			// created but not yet shown, so isShowing is normally false and only the progress
			// dialog needs dismissing.
			Log.e("Error", "" + e.getMessage());
			e.printStackTrace();
			killMediaPlayer();
			if (v_dialog.isShowing()) {
				v_dialog.dismiss();
			}
			pDialog.dismiss();
			finish();
			return;
		}

		// Registered only when setup succeeded, because the catch block returns. With a feedback
		// flag set, one of the Common dialogs takes over and this code does not finish the
		// activity. With no flag set, the activity finishes and the same fixed Ratedata is
		// reported as for a ringing call.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if(!isComplete){
					isComplete=true;
					if(isAudioLike && isAudioRating){
						Common.showbothDialog( AudioViewActivity.this, "Please give the feedback, Thanks for watching advertisment.", audioRatingPoints, audioTotalRatingCount, audioRateAvg, audioLikePoints, audioDislikePoints, audioAdId,isActivity,audioFreeMinute+"",project_id);

					}else if(isAudioLike){
						Common.showLikeDislikeDialog( AudioViewActivity.this, "Please give the feedback, Thanks for watching advertisment.", audioLikePoints, audioDislikePoints, audioAdId,isActivity,audioFreeMinute+"",project_id);

					}else if(isAudioRating){
						Common.showRateDialog( AudioViewActivity.this, "Please give the feedback, Thanks for watching advertisment.", audioRatingPoints, audioTotalRatingCount, audioRateAvg, audioAdId,isActivity,audioFreeMinute+"",project_id);
					}else{
						finish();
						ArrayList<Ratedata> rateArrayList= new ArrayList<Ratedata>();
						rateArrayList.add(new Ratedata(audioAdId, true, false, true, 5));
						Common.callFeedbackAPI(AudioViewActivity.this,rateArrayList,Common.location,isActivity,audioFreeMinute+"",false,project_id+"");
					}
				}
				// Runs even when isComplete was already true, so the player is always released and
				// the dialog closed when playback completes.
				killMediaPlayer();
				v_dialog.dismiss();
			}
		});

		v_dialog.setCancelable(false);
		v_dialog.setContentView(m_view);
		v_dialog.show();
	}


	/**
	 * Releases the player if one exists, swallowing any exception. It also cancels the progress
	 * task and clears its reference, so a second call does not cancel it again.
	 */
	private void killMediaPlayer() {
		if (player != null) {
			try {
				player.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(progressTask!=null){
			progressTask.cancel(true);
			progressTask=null;
		}
	}

	/**
	 * The empty body ignores the back key, so the ad screen cannot be left that way while it
	 * plays.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A finished ad must not hear later calls.
		((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener_Audio, PhoneStateListener.LISTEN_NONE);
	}
	/**
	 * Combines flags for sticky immersive full screen: both the navigation and status bars are
	 * hidden, and the layout is kept stable beneath them.
	 */
	private void hideSystemUI(View mDecorView) {
		mDecorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE);
	}
	/**
	 * Polls the player position in a loop and publishes it as a percentage of the duration passed
	 * as the first parameter, in milliseconds. It needs a prepared player, plus myTextProgress and
	 * mProgressBar.
	 */
	private class ProgressTask extends AsyncTask<Integer, Integer, String> {
		int duration=0;
		int current = 0;
		@Override
		protected String doInBackground(Integer...integer) {
			duration=integer[0];
			while (true) {
				current = player.getCurrentPosition();
				// Splits milliseconds into minutes and seconds. For example, 90500 ms gives 90 s,
				// which is 1 minute and 30 seconds.
				int current_seconds = current/1000;
				int current_minutes = current_seconds/60;
				current_seconds = current_seconds % 60;

				int duration_seconds = duration/1000;
				int duration_minutes = duration_seconds/60;
				duration_seconds = duration_seconds % 60;
				myTextProgress.setText(current_minutes + ":" + current_seconds+" / " + duration_minutes + ":" + duration_seconds );
				System.out.println("current_minutes - "+current_minutes + ":" + current_seconds+"/" + duration_minutes + ":" + duration_seconds );

				try{
					// progress in percent of the total duration
					publishProgress(current * 100 / duration);//Run on UI thread
					// Both conditions reduce to "progress is at least 100". The loop stops once
					// the bar reaches full, or when the publish step throws.
					if (mProgressBar.getProgress() >= 100 || mProgressBar.getProgress() > 100) {
						break;
					}
				}catch(Exception e){
					break;
				}

			}
			return "success";
		}

		@Override
		protected void onProgressUpdate(Integer...values) {
			super.onProgressUpdate(values);
			mProgressBar.setProgress(values[0]);
			current = player.getCurrentPosition();
			int current_seconds = current/1000;
			int current_minutes = current_seconds/60;
			current_seconds = current_seconds % 60;

			int duration_seconds = duration/1000;
			int duration_minutes = duration_seconds/60;
			duration_seconds = duration_seconds % 60;
			
			// Pads each part to two digits. For 90500 ms of 180000 ms, the text reads "01:30 /
			// 03:00".
			myTextProgress.setText(String.format("%02d", current_minutes) + ":" + String.format("%02d", current_seconds)+" / " + String.format("%02d", duration_minutes) + ":" + String.format("%02d", duration_seconds));

		}
		@Override
		protected void onPostExecute(String results) {
			System.out.println("Progree or duration is completed.");
			progressTask.cancel(true);
		}

	}
}
