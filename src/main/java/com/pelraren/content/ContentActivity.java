/*
 * Shows one category of content (songs, videos, movies, e-learning documents or pdf) in a list
 * that is filled from a POST request. onCreate reads the category from the intent and the language
 * and mobile number from shared preferences, then initlizeUi builds the screen and starts
 * callContentApi. When the reply's status is success, parseResponseJSONObject rebuilds the four
 * item lists and posts to responseHandler, which sets selectedMode and binds the list for the
 * current type. A tap opens a player activity or a browser, depending on selectedMode, and may
 * also start callFeedbackAPI to report the content id with the user and location held in Common.
 */
package com.pelraren.content;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraren.cscezone.R;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ContentActivity extends BaseActivity {

	private ListView lvcontent;

	/**
	 * Copies of Common.location and Common.mobileNumber, taken only when the activity is recreated
	 * from saved state.
	 */
	private String location = "";
	private String mobileNumber = "";
	/**
	 * Decides what a list tap does and which list it reads from: 0 songs, 1 videos, 2 elearning, 3
	 * movies, 4 pdf (pdf never fills a list).
	 */
	private int selectedMode = 0;
	
	/**
	 * Stays "songs" when the intent carries no extras; otherwise it is replaced by the "Type"
	 * extra.
	 */
	private String type = "songs";
	private ArrayList<ContentItem> audioItemArrayList;
	private ArrayList<ContentItem> videosongItemArrayList;
	private ArrayList<ContentItem> pdfItemArrayList;
	private ArrayList<ContentItem> movieItemArrayList;
	private TextView titletxt;
	private ImageView back_img;

	private TextView nocontenttxt;
	private ContentAdapter mAdapter;
	/**
	 * Static, so its value outlives this activity instance; while it is true every list tap is
	 * ignored.
	 */
	public static boolean isClick = false;
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	/**
	 * Replaced in onCreate by the stored preference, which defaults to "" when missing; any value
	 * other than "eng" (ignoring case) selects the _kan strings.
	 */
	private String language = "eng";

	public final int PLAY_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// permitAll lifts the main-thread network check, which matters because callContentApi and
		// callFeedbackAPI call getResponseCode and read the body in onPostExecute, on the main
		// thread.
		if (Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    }
 
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getString("Type");
		}

		loginSavedPrefrence = getApplicationContext()
				.getSharedPreferences("LoginPrefrenceSevasindhu",
						Context.MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();
		language = loginSavedPrefrence.getString("language", "");
		// Common.mobileNumber is set before initlizeUi, so a saved instance state read there
		// replaces this preference value.
		Common.mobileNumber = loginSavedPrefrence.getString("mobileNumber", "");
		initlizeUi(savedInstanceState);
	}

	/**
	 * @param savedInstanceState
	 */
	private void initlizeUi(Bundle savedInstanceState) {
		setContentView(R.layout.activity_content);

		back_img = (ImageView) findViewById(R.id.back_img);
		titletxt = (TextView) findViewById(R.id.titletxt);
		titletxt.setTypeface(Common.zentaBoldFont);
		lvcontent = (ListView) findViewById(R.id.lvcontent);
		nocontenttxt = (TextView) findViewById(R.id.nocontenttxt);
		nocontenttxt.setTypeface(Common.zentaBoldFont);
		nocontenttxt
				.setText(getResources().getString(R.string.no_content_available_en));
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		audioItemArrayList = new ArrayList<ContentItem>();
		videosongItemArrayList = new ArrayList<ContentItem>();
		pdfItemArrayList = new ArrayList<ContentItem>();
		movieItemArrayList = new ArrayList<ContentItem>();
		// The four lists were just created empty, so each branch shows the no-content text until
		// the content response is parsed. The responseHandler repeats this dispatch with the filled
		// lists.
		if (type.equals("songs")) {
			if (language.equalsIgnoreCase("eng")) {
				titletxt.setText(getResources().getString(R.string.songs_en));
			} else {
				titletxt.setText(getResources().getString(R.string.songs_kan));
			}
			selectedMode = 0;
			if(audioItemArrayList.size()>0){
				lvcontent.setVisibility(View.VISIBLE);
				nocontenttxt.setVisibility(View.GONE);
				Fill_List(audioItemArrayList);
			}else{
				lvcontent.setVisibility(View.GONE);
				nocontenttxt.setVisibility(View.VISIBLE);
			}
		} else if (type.equals("videos")) {
			if (language.equalsIgnoreCase("eng")) {
				titletxt.setText(getResources().getString(R.string.video_en));
			} else {
				titletxt.setText(getResources().getString(R.string.video_kan));
			}
			selectedMode = 1;
			if(videosongItemArrayList.size()>0){
				lvcontent.setVisibility(View.VISIBLE);
				nocontenttxt.setVisibility(View.GONE);
				Fill_List(videosongItemArrayList);
			}else{
				lvcontent.setVisibility(View.GONE);
				nocontenttxt.setVisibility(View.VISIBLE);
			}
		} else if (type.equals("movies")) {
			if (language.equalsIgnoreCase("eng")) {
				titletxt.setText(getResources().getString(R.string.movie_en));
			} else {
				titletxt.setText(getResources().getString(R.string.movie_kan));
			}
			selectedMode = 3;
			if(movieItemArrayList.size()>0){
				lvcontent.setVisibility(View.VISIBLE);
				nocontenttxt.setVisibility(View.GONE);
				Fill_List(movieItemArrayList);
			}else{
				lvcontent.setVisibility(View.GONE);
				nocontenttxt.setVisibility(View.VISIBLE);
			}
		}else if (type.equals("elearning")) {
			if (language.equalsIgnoreCase("eng")) {
				titletxt.setText(getResources().getString(R.string.elearning_en));
			} else {
				titletxt.setText(getResources().getString(R.string.elearning_kan));
			}
			selectedMode = 2;
			if(pdfItemArrayList.size()>0){
				lvcontent.setVisibility(View.VISIBLE);
				nocontenttxt.setVisibility(View.GONE);
				Fill_List(pdfItemArrayList);
			}else{
				lvcontent.setVisibility(View.GONE);
				nocontenttxt.setVisibility(View.VISIBLE);
			}
		} else if (type.equals("pdf")) {
			if (language.equalsIgnoreCase("eng")) {
				titletxt.setText(getResources().getString(R.string.radio_en));
			} else {
				titletxt.setText(getResources().getString(R.string.radio_kan));
			}
			selectedMode = 4;
			lvcontent.setVisibility(View.GONE);
			nocontenttxt.setVisibility(View.VISIBLE);
		}

		// After recreation the saved values replace the shared Common fields, including the mobile
		// number just read from preferences; callContentApi and callFeedbackAPI read those Common
		// fields.
		if (savedInstanceState != null) {
			location = savedInstanceState.getString("location");
			mobileNumber = savedInstanceState.getString("mobileNumber");
			Common.location = location;
			Common.mobileNumber = mobileNumber;
		} 
		// Without a connection no request is made and no progress dialog is shown, so the
		// empty-list message set above stays on screen.
		if (Common.isConnectionAvailable(getApplicationContext())) {
			if (language.equalsIgnoreCase("eng")) {
				showProgressDialog(getResources().getString(R.string.please_wait_en), null);
			}else{
				showProgressDialog(getResources().getString(R.string.please_wait_kan), null);
			}
			// The progress dialog opened here is closed by responseHandler on success, or by
			// onPostExecute on any failure path.
			new callContentApi().execute();
		}
	}

	/**
	 * @param currentArrayList
	 */
	public void Fill_List(ArrayList<ContentItem> currentArrayList) {
		// The adapter and the click handler use the same list, so a click position indexes
		// directly into the list that selectedMode picks.
		mAdapter = new ContentAdapter(ContentActivity.this,
				currentArrayList);
		lvcontent.setAdapter(mAdapter);

		lvcontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isClick is set before the branch runs, so a second tap is dropped while it is
				// true; only the elearning branch clears it here.
				if (!isClick) {
					isClick = true;
					if (selectedMode == 0) {
						Common.showProgressDialog(ContentActivity.this);
						Intent playerIntent = new Intent(
								ContentActivity.this, StreamingMp3Player.class);
						// Song taps report the item id through callContetRateAPI before starting
						// the player; video taps in callVideoActivity do not.
						ContentItem item = audioItemArrayList.get(position);
						playerIntent.putExtra("songName",
								item.getName());
						playerIntent.putExtra("songUrl",
								item.getContent_url());
						callContetRateAPI(item.getId());
						startActivity(playerIntent);
					}else if (selectedMode == 1) {
						if (language.equalsIgnoreCase("eng")) {
							showProgressDialog(getResources().getString(R.string.please_wait_en), null);
						}else{
							showProgressDialog(getResources().getString(R.string.please_wait_kan), null);
						}
						new callVideoActivity().execute(position);
					}else if (selectedMode == 2) {
						Common.showProgressDialog(ContentActivity.this);
						ContentItem item = pdfItemArrayList.get(position);
						callContetRateAPI(item.getId());
						// Elearning items are opened by handing their content URL to whatever app
						// handles ACTION_VIEW for it.
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(item.getContent_url()));
						startActivity(browserIntent);
						isClick = false;
						Common.dismissProgressDialog();
					}else if (selectedMode == 3) {
						if (language.equalsIgnoreCase("eng")) {
							showProgressDialog(getResources().getString(R.string.please_wait_en), null);
						}else{
							showProgressDialog(getResources().getString(R.string.please_wait_kan), null);
						}
						new callVideoActivity().execute(position);
					}
				}
			}
		});
	}

	/**
	 * Builds and starts the video player intent for mode 1 or 3, then closes the progress dialog
	 * opened by the click handler.
	 */
	public class callVideoActivity extends AsyncTask<Integer, Void, String> {
		int position = 0;
		@Override
		protected String doInBackground(Integer... params) {
			// Stored on the task so the branch below can read the same item from
			// videosongItemArrayList or movieItemArrayList.
			position = params[0];
			if (selectedMode == 1) {
				Intent playerIntent = new Intent(
						ContentActivity.this,
						StreamingVideoPlayer.class);
				ContentItem item = videosongItemArrayList.get(position);
				playerIntent.putExtra("videoName",
						item.getName());
				playerIntent.putExtra("videoURL",
						item.getContent_url());
				startActivity(playerIntent);
			}else if (selectedMode == 3) {
				Intent playerIntent = new Intent(
						ContentActivity.this,
						StreamingVideoPlayer.class);
				ContentItem item = movieItemArrayList.get(position);
				playerIntent.putExtra("videoName",
						item.getName());
				playerIntent.putExtra("videoURL",
						item.getContent_url());
				// Only movies pass a videoId extra; video songs send just the name and URL.
				playerIntent.putExtra("videoId",
						item.getId());
				startActivity(playerIntent);
			}
			
			return "sucess";
		}
		
		@Override
		protected void onPostExecute(String results) {
			try{
				// doInBackground always returns "sucess", so this check passes whenever the task
				// completes.
				if(results.equals("sucess")){
					hideProgressDialog();
				}
			}catch(Exception e){
				
			}
		}

	}
	
	// read response for content
		public void parseResponseJSONObject(JSONObject obj) throws Exception {

			// Each list is cleared only when its key is present and non-null, so a reply without,
			// say, "movieList" keeps whatever that list already held (empty on first load).
			if (obj.isNull("audioList") == false) {
				JSONArray obj_arr = obj.getJSONArray("audioList");
				// These holders are reset for each entry, so an entry with a null or missing field
				// gets 0 or "" rather than the value of the entry before it.
				int contentId = 0;
				String contentUrl = "";
				String contentName = "";
				audioItemArrayList.clear();
				// Each element must be a JSON object: the cast throws otherwise, and
				// callContentApi's inner catch then closes the dialog without reaching
				// responseHandler.
				for (int i = 0; i < obj_arr.length(); i++) {
					JSONObject obj_arr_data = (JSONObject) obj_arr.get(i);
					contentId = 0; contentUrl = ""; contentName = "";

					if (obj_arr_data.isNull("contentId") == false) {
						contentId = obj_arr_data.getInt("contentId");
					}
					if (obj_arr_data.isNull("contentUrl") == false) {
						contentUrl = obj_arr_data.getString("contentUrl");
					}
					if (obj_arr_data.isNull("contentName") == false) {
						contentName = obj_arr_data.getString("contentName");
					}
					// Every item gets the same bundled icon for its category; the image is decoded
					// again for each entry.
					audioItemArrayList.add(new ContentItem(contentId,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_music),contentName, contentUrl));
				}
			}
			
			// Same per-entry parsing as audioList, building video items with the video icon.
			if (obj.isNull("videoList") == false) {
				JSONArray obj_arr = obj.getJSONArray("videoList");
				int contentId = 0;
				String contentUrl = "";
				String contentName = "";
				videosongItemArrayList.clear();
				for (int i = 0; i < obj_arr.length(); i++) {
					JSONObject obj_arr_data = (JSONObject) obj_arr.get(i);
					contentId = 0; contentUrl = ""; contentName = "";

					if (obj_arr_data.isNull("contentId") == false) {
						contentId = obj_arr_data.getInt("contentId");
					}
					if (obj_arr_data.isNull("contentUrl") == false) {
						contentUrl = obj_arr_data.getString("contentUrl");
					}
					if (obj_arr_data.isNull("contentName") == false) {
						contentName = obj_arr_data.getString("contentName");
					}
					videosongItemArrayList.add(new ContentItem(contentId,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_video),contentName, contentUrl));
				}
			}
	

			// documentList fills pdfItemArrayList, which the "elearning" type shows.
			if (obj.isNull("documentList") == false) {
				JSONArray obj_arr = obj.getJSONArray("documentList");
				int contentId = 0;
				String contentUrl = "";
				String contentName = "";
				pdfItemArrayList.clear();
				for (int i = 0; i < obj_arr.length(); i++) {
					JSONObject obj_arr_data = (JSONObject) obj_arr.get(i);
					contentId = 0; contentUrl = ""; contentName = "";

					if (obj_arr_data.isNull("contentId") == false) {
						contentId = obj_arr_data.getInt("contentId");
					}
					if (obj_arr_data.isNull("contentUrl") == false) {
						contentUrl = obj_arr_data.getString("contentUrl");
					}
					if (obj_arr_data.isNull("contentName") == false) {
						contentName = obj_arr_data.getString("contentName");
					}
					pdfItemArrayList.add(new ContentItem(contentId,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_elearningicon),contentName, contentUrl));
				}
			}
			
			// movieList items keep their contentId, which callVideoActivity passes to the player
			// as videoId.
			if (obj.isNull("movieList") == false) {
				JSONArray obj_arr = obj.getJSONArray("movieList");
				int contentId = 0;
				String contentUrl = "";
				String contentName = "";
				movieItemArrayList.clear();
				for (int i = 0; i < obj_arr.length(); i++) {
					JSONObject obj_arr_data = (JSONObject) obj_arr.get(i);
					contentId = 0; contentUrl = ""; contentName = "";

					if (obj_arr_data.isNull("contentId") == false) {
						contentId = obj_arr_data.getInt("contentId");
					}
					if (obj_arr_data.isNull("contentUrl") == false) {
						contentUrl = obj_arr_data.getString("contentUrl");
					}
					if (obj_arr_data.isNull("contentName") == false) {
						contentName = obj_arr_data.getString("contentName");
					}
					movieItemArrayList.add(new ContentItem(contentId,
							BitmapFactory.decodeResource(getResources(),
									R.drawable.ic_film),contentName, contentUrl));
				}
			}

			// The message always carries the non-null "Success." text, so responseHandler always
			// reaches its type dispatch for this call.
			Message msgObj = responseHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("message", "Success.");
			msgObj.setData(b);
			responseHandler.sendMessage(msgObj);

		}
		/**
		 * The Handler that updates the list once the content response has
		 * been parsed
		 */
		private final Handler responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String aResponse = msg.getData().getString("message");

				// The dialog is closed first, so it also disappears when type matches none of the
				// branches.
				hideProgressDialog();
				if ((null != aResponse)) {
					if (type.equals("songs")) {
						selectedMode = 0;
						if(audioItemArrayList.size()>0){
							lvcontent.setVisibility(View.VISIBLE);
							nocontenttxt.setVisibility(View.GONE);
							Fill_List(audioItemArrayList);
						}else{
							lvcontent.setVisibility(View.GONE);
							nocontenttxt.setVisibility(View.VISIBLE);
						}
					} else if (type.equals("videos")) {
						selectedMode = 1;
						if(videosongItemArrayList.size()>0){
							lvcontent.setVisibility(View.VISIBLE);
							nocontenttxt.setVisibility(View.GONE);
							Fill_List(videosongItemArrayList);
						}else{
							lvcontent.setVisibility(View.GONE);
							nocontenttxt.setVisibility(View.VISIBLE);
						}
					} else if (type.equals("movies")) {
						selectedMode = 3;
						if(movieItemArrayList.size()>0){
							lvcontent.setVisibility(View.VISIBLE);
							nocontenttxt.setVisibility(View.GONE);
							Fill_List(movieItemArrayList);
						}else{
							lvcontent.setVisibility(View.GONE);
							nocontenttxt.setVisibility(View.VISIBLE);
						}
					} 
					else if (type.equals("elearning")) {
						selectedMode = 2;
						if(pdfItemArrayList.size()>0){
							lvcontent.setVisibility(View.VISIBLE);
							nocontenttxt.setVisibility(View.GONE);
							Fill_List(pdfItemArrayList);
						}else{
							lvcontent.setVisibility(View.GONE);
							nocontenttxt.setVisibility(View.VISIBLE);
						}
					}else if (type.equals("pdf")) {
						selectedMode = 4;
						lvcontent.setVisibility(View.GONE);
						nocontenttxt.setVisibility(View.VISIBLE);
					} 
				}
			}
		};

	/**
	 * AsyncTask for the content list request
	 */
	private class callContentApi extends
			AsyncTask<String, Void, HttpURLConnection> {
		@Override
		protected HttpURLConnection doInBackground(String... params) {
			HttpURLConnection results = callWebService();
			return results;
		}

		/**
		 * The body is a one-key JSON object, {"location": <Common.location>}, passed through
		 * Common.buildPostParameters before being sent.
		 */
		public HttpURLConnection callWebService() {
			HttpURLConnection urlConnection = null;
			try {
				JSONStringer request_String = new JSONStringer()
						.object()
						.key("location")
						.value(Common.location)				
						.endObject();

				String requestBody = Common.buildPostParameters(request_String);
				// The URL is the host, a colon, the port and the content path, all taken from
				// Common.
				urlConnection = Common.makeRequest("POST",
						(Common.Host_URL + ":" + Common.port_Number + Common.Cotent_URL),
						"application/json", requestBody);
			} catch (Exception e) {
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {

			// There are three error paths (null connection, a status other than 200, and an
			// exception while reading the code); each shows the connection error toast in the
			// current language and closes the dialog.
			if (results != null) {
				try {
					if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {

						try {
							System.out.println(results.getResponseMessage());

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

							// A missing or null "status" counts as "failure"; the comparison
							// ignores case, so "SUCCESS" also parses.
							String status = "failure";
							if (obj.isNull("status") == false) {
								status = obj.getString("status");
							}
							if (status.equalsIgnoreCase("success")) {
								// On this path the dialog is not closed here; responseHandler
								// closes it when the posted message runs.
								parseResponseJSONObject(obj);	
							} else {
								hideProgressDialog();
								System.out.println("Fail " + status);
							}
						} catch (Exception e) {
							System.out.println("JSON Parse Exception.");
							e.printStackTrace();
							hideProgressDialog();
						}
					} else {
						if (language.equalsIgnoreCase("eng")) {
							showLongToast(getResources()
									.getString(R.string.connection_error));
						}else{
							showLongToast(getResources()
									.getString(R.string.connection_error_kan));
						}
						
						hideProgressDialog();
					}

				} catch (Exception e) {
					if (language.equalsIgnoreCase("eng")) {
						showLongToast(getResources()
								.getString(R.string.connection_error));
					}else{
						showLongToast(getResources()
								.getString(R.string.connection_error_kan));
					}
					
					hideProgressDialog();
				}

			} else {
				if (language.equalsIgnoreCase("eng")) {
					showLongToast(getResources()
							.getString(R.string.connection_error));
				}else{
					showLongToast(getResources()
							.getString(R.string.connection_error_kan));
				}
				hideProgressDialog();
			}
		}
	}

	/**
	 * The int id is sent as a string, for example 42 becomes "42", so the rate request carries
	 * contentId as a JSON string.
	 */
	private void callContetRateAPI(int id) {
		callFeedbackAPI callfeedback = new callFeedbackAPI();
		callfeedback.execute("" + id);

	}

	/**
	 * AsyncTask for the content rate request
	 */
	public static class callFeedbackAPI extends
			AsyncTask<String, Void, HttpURLConnection> {
		/**
		 * Set in doInBackground before callWebService builds the request from it.
		 */
		String contentId = "";

		@Override
		protected HttpURLConnection doInBackground(String... params) {
			contentId = params[0];
			HttpURLConnection results = callWebService();
			return results;
		}

		public HttpURLConnection callWebService() {
			HttpURLConnection urlConnection = null;
			try {
				// Sends {"contentId", "userId", "location"}, with userId taken from
				// Common.mobileNumber.
				JSONStringer request_String = new JSONStringer()
						.object()
						.key("contentId")
						.value(contentId)
						.key("userId")
						.value(Common.mobileNumber)
						.key("location")
						.value(Common.location)
						.endObject();

				String requestBody = Common.buildPostParameters(request_String);
				urlConnection = Common.makeRequest("POST",
						(Common.Host_URL + ":" + Common.port_Number + Common.Cotent_Rate_URL),
						"application/json", requestBody);
			} catch (Exception e) {
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {
			// The result only goes to standard output; nothing on screen changes and the caller
			// gets no reply, whether the rate succeeds or fails.
			try {
				// A null connection from a failed request throws here, and the outer catch drops
				// it silently.
				if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {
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

						// When "status" is absent or null neither message is printed.
						if (obj.isNull("status") == false) {
							if (obj.getString("status").equalsIgnoreCase(
									"success")) {
								System.out.println("Content RATE Success.");
							} else {
								System.out.println("Content RATE Failed.");
							}
						}
					} catch (Exception e) {
						System.out.println("JSON Parse Exception.");
					}
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes any progress dialog shown by this screen when the activity goes to the
		// background.
		hideProgressDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shared Common values rather than the instance copies, so the values restored
		// in initlizeUi are whatever Common held when the activity was paused.
		outState.putString("location", Common.location);
		outState.putString("mobileNumber", Common.mobileNumber);
	}
}
