package com.pelraren.content;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelraren.cscezone.R;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

/**
 * Streams one video or movie from ContentActivity in a VideoView with playback controls, under
 * its name. A movie (videoId other than 0) is counted as played. Completion, an error and Back all
 * clear ContentActivity.isClick and close the player.
 */
public class StreamingVideoPlayer extends BaseActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private VideoView videoview;
	private TextView TextVideoName;
	private String videoName = "", videoURL = "";
	private int videoId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streaming_video_player);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			videoName = extras.getString("videoName");
			videoURL = extras.getString("videoURL");
			// Only movies pass "videoId", so videos keep 0.
			videoId = extras.getInt("videoId");
		}
		initView();
		// Songs and documents are counted by ContentActivity itself; movies are counted here.
		if (videoId != 0) {
			new ContentActivity.callFeedbackAPI().execute("" + videoId);
		}
	}

	private void initView() {
		TextVideoName = (TextView) findViewById(R.id.TextVideoName);
		TextVideoName.setText(videoName);
		TextVideoName.setTypeface(Common.zentaBoldFont);

		videoview = (VideoView) findViewById(R.id.VideoView);
		System.out.println("Video URL " + videoURL);
		try {
			MediaController mediacontroller = new MediaController(StreamingVideoPlayer.this);
			mediacontroller.setAnchorView(videoview);
			videoview.setMediaController(mediacontroller);

			// Parse the video URL
			Uri video = Uri.parse(videoURL.replace(" ", "%20"));
			videoview.setVideoURI(video);
		} catch (Exception e) {
			e.printStackTrace();
		}
		videoview.setOnCompletionListener(this);
		videoview.setOnErrorListener(this);
		videoview.requestFocus();
		// Playback begins as soon as the stream is prepared.
		videoview.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		ContentActivity.isClick = false;
		this.finish();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		System.out.println("Media Player Error!");
		ContentActivity.isClick = false;
		this.finish();
		// Handled here, so the VideoView shows no error dialog of its own.
		return true;
	}

	@Override
	public void onBackPressed() {
		videoview.stopPlayback();
		ContentActivity.isClick = false;
		this.finish();
	}
}
