/*
 * Shows a menu of content categories with labels taken from the stored language setting. Each
 * category opens a content list, and one tile opens a fixed web address. onCreate first reads
 * login preferences, copying the mobile number into the static Common.mobileNumber and loading the
 * language, and only then builds the views. Both the back image and the system back button finish
 * with RESULT_CANCELED. The radio tile instead either returns its address as a result or opens it
 * in an external viewer, depending on the stored landingPage value.
 */
package com.pelraren.content;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.R;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

public class ContentMenuActivity extends BaseActivity {

	private TextView titletxt,audiotxt,videotxt,movietxt,pdftxt,elearningtxt;
	private RelativeLayout audio_layout,video_layout,pdf_layout,elearning_layout,movie_layout;
	private ImageView back_img;

	private String location = "", mobileNumber = "";
	private SharedPreferences.Editor editor;
	private SharedPreferences loginSavedPrefrence;

	/**
	 * onCreate replaces this default with the stored value, whose fallback is the empty string, so
	 * the "eng" initial value never reaches initlizeUi.
	 */
	private String language = "eng";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		loginSavedPrefrence = getApplicationContext().getSharedPreferences(
				"LoginPrefrenceSevasindhu", MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();
		// Common.mobileNumber is static state shared beyond this activity, and it is refreshed
		// from preferences on every creation.
		Common.mobileNumber = loginSavedPrefrence.getString("mobileNumber", "");
		language = loginSavedPrefrence.getString("language", "");
		// This call must come after language is loaded, because initlizeUi uses language to choose
		// every label.
		initlizeUi(savedInstanceState);
	}

	private void initlizeUi(Bundle savedInstanceState) {

		setContentView(R.layout.activity_digitalcontentmenu);


		back_img =(ImageView)findViewById(R.id.back_img);
		titletxt=(TextView)findViewById(R.id.titletxt);
		titletxt.setTypeface(Common.zentaBoldFont);

		// Any language other than "eng" (case ignored) selects the _kan strings, including the
		// empty string when nothing is stored.
		if (language.equalsIgnoreCase("eng")) {
			titletxt.setText(getResources().getString(R.string.digital_content_en));

		} else {
			titletxt.setText(getResources().getString(R.string.digital_content_kan));
		}

		audio_layout=(RelativeLayout)findViewById(R.id.audio_layout);
		video_layout=(RelativeLayout)findViewById(R.id.video_layout);
		movie_layout=(RelativeLayout)findViewById(R.id.movie_layout);
		elearning_layout=(RelativeLayout)findViewById(R.id.elearning_layout);
		pdf_layout=(RelativeLayout)findViewById(R.id.pdf_layout);
		audiotxt=(TextView)findViewById(R.id.audiotxt);
		videotxt=(TextView)findViewById(R.id.videotxt);
		movietxt=(TextView)findViewById(R.id.movietxt);
		pdftxt=(TextView)findViewById(R.id.pdftxt);
		elearningtxt=(TextView)findViewById(R.id.elearningtxt);


		if (language.equalsIgnoreCase("eng")) {
			audiotxt.setText(getResources().getString(R.string.songs_en));
			videotxt.setText(getResources().getString(R.string.video_en));
			movietxt.setText(getResources().getString(R.string.movie_en));
			pdftxt.setText(getResources().getString(R.string.radio_en));
			elearningtxt.setText(getResources().getString(R.string.elearning_en));
		}

		else{
			audiotxt.setText(getResources().getString(R.string.songs_kan));
			videotxt.setText(getResources().getString(R.string.video_kan));
			movietxt.setText(getResources().getString(R.string.movie_kan));
			pdftxt.setText(getResources().getString(R.string.radio_kan));
			elearningtxt.setText(getResources().getString(R.string.elearning_kan));
		}




		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty intent with RESULT_CANCELED tells a caller that used
				// startActivityForResult that no link was chosen.
				Intent resultIntent = new Intent();
				setResult(Activity.RESULT_CANCELED, resultIntent);
				finish();

			}
		});



		audio_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the four category tiles opens ContentActivity and differs only in the
				// "Type" extra: songs, videos, movies or elearning.
				Intent content_intent = new Intent(ContentMenuActivity.this,
						ContentActivity.class);
				content_intent.putExtra("Type", "songs");
				startActivity(content_intent);
			}
		});



		video_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent content_intent = new Intent(ContentMenuActivity.this,
						ContentActivity.class);
				content_intent.putExtra("Type", "videos");
				startActivity(content_intent);
			}
		});



		movie_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent content_intent = new Intent(ContentMenuActivity.this,
						ContentActivity.class);
				content_intent.putExtra("Type", "movies");
				startActivity(content_intent);
			}
		});


		elearning_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent content_intent = new Intent(ContentMenuActivity.this,
						ContentActivity.class);
				content_intent.putExtra("Type", "elearning");
				startActivity(content_intent);
			}
		});


		// This tile shows the radio label and opens a fixed web address rather than
		// ContentActivity.
		pdf_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.radio.garden/live/";

				// If landingPage is empty or is any value other than B or S, the click does
				// nothing.
				String landingPage = loginSavedPrefrence.getString("landingPage", "");

				// "B": hand the link back to the in-app browser; "S": open it externally
				if (landingPage.equalsIgnoreCase("B")) {

					Intent resultIntent = new Intent();
					resultIntent.putExtra("link",url);
					// The custom result code and the "link" extra carry the address back to the
					// activity that started this one for a result, and finish delivers them.
					setResult(BrowserActivity.eServiesResult, resultIntent);
					finish();

				} else if (landingPage.equalsIgnoreCase("S")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				}


			}
		});


	}



	@Override
	public void onBackPressed() {
		// This mirrors the back image, so every exit other than the radio tile reports a cancel.
		Intent resultIntent = new Intent();
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();		
	}
}
