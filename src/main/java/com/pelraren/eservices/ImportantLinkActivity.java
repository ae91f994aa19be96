/*
 * Shows a list of e-service links fetched from the server and lets the user open one. onCreate
 * wires the views and listeners and picks English or _kan strings from the saved language. When a
 * connection is available, it shows a progress dialog and starts callEServicesAPI. That task posts
 * the location in the background, then reads the reply on the UI thread and hands the JSON to
 * parseResponseJSONObject. The parser refills linksArrayList behind the adapter and switches
 * between the list and the empty-state text. Tapping a row either returns the link to the calling
 * activity or opens it externally, depending on the saved landingPage value.
 */
package com.pelraren.eservices;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraren.browser.BrowserActivity;
import com.pelraren.cscezone.R;
import com.pelraren.util.BaseActivity;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ImportantLinkActivity extends BaseActivity {

	private ImageView back_img;
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	private TextView titletxt, nooffertxt;
	private ListView importantlinkslist_view;
	/**
	 * Backs linksAdapterView directly, so any change must be followed by notifyDataSetChanged; a
	 * tapped row's position indexes straight into it.
	 */
	private LinkedList<String> linksArrayList;
	private ArrayAdapter<String> linksAdapterView;	
	/**
	 * Overwritten in onCreate from preferences; a missing value becomes an empty string, which
	 * fails every eng check and selects the _kan strings.
	 */
	private String language = "eng";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_important_link);		
		loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", MODE_PRIVATE);
		editor = loginSavedPrefrence.edit();
		language = loginSavedPrefrence.getString("language", "");			
		back_img = (ImageView) findViewById(R.id.back_img);		
		titletxt = (TextView) findViewById(R.id.titletxt);		
		importantlinkslist_view = (ListView) findViewById(R.id.importantlinkslist_view);		
		linksArrayList = new LinkedList<String>();
		// The adapter shares linksArrayList rather than copying it, which is why
		// parseResponseJSONObject can mutate the list and only notify.
		linksAdapterView = new ArrayAdapter<String>(this, R.layout.links_items, linksArrayList);		
		importantlinkslist_view.setAdapter(linksAdapterView);		
		nooffertxt = (TextView) findViewById(R.id.nocontenttxt);
		nooffertxt.setTypeface(Common.zentaBoldFont);
		titletxt.setTypeface(Common.zentaBoldFont);
		if(language.equalsIgnoreCase("eng")){
			titletxt.setText(getResources().getString(R.string.eservice_en));
			nooffertxt.setText(getResources().getString(R.string.no_eservices_available_en));			
		} else{
			titletxt.setText(getResources().getString(R.string.eservice_kan));
			nooffertxt.setText(getResources().getString(R.string.no_eservices_available_kan));			
		}		
		// Same result as onBackPressed: RESULT_CANCELED with an empty intent, so the caller
		// receives no link.
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				ImportantLinkActivity.this.setResult(RESULT_CANCELED, resultIntent);
				ImportantLinkActivity.this.finish();				
			}
		});		
		importantlinkslist_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				String url = linksArrayList.get(position);				
				if(!url.startsWith("https://") && !url.startsWith("http://")){
					if(url.contains("www.")){
						url = "http://" + url;
					} else{
						url = "https://" + url;
					}					
				}				
				// With B the link goes back to the caller under BrowserActivity.eServiesResult and
				// this screen closes; with S it opens through ACTION_VIEW and this screen stays;
				// any other value ignores the tap.
				String pageType = loginSavedPrefrence.getString("landingPage", "");
				if(pageType.equalsIgnoreCase("B")){					
					Intent resultIntent = new Intent();
					resultIntent.putExtra("link", url);
					ImportantLinkActivity.this.setResult(BrowserActivity.eServiesResult, resultIntent);
					ImportantLinkActivity.this.finish();
				} else if(pageType.equalsIgnoreCase("S")){
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				}				
			}
		});		
		// The progress dialog is shown only when a request actually starts; offline, no request is
		// made and the empty-state text replaces the list.
		if(Common.isConnectionAvailable(ImportantLinkActivity.this)){
			Common.showProgressDialog(ImportantLinkActivity.this);
            new callEServicesAPI().execute();
		} else{
			if(language.equalsIgnoreCase("eng")){
				showLongToast(getResources().getString(R.string.connection_error));
			} else{
				showLongToast(getResources().getString(R.string.connection_error_kan));
			}
			importantlinkslist_view.setVisibility(View.GONE);
			nooffertxt.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}	

	@Override
	protected void onStop() {
		super.onStop();		
	}	

	/**
	 * Rebuilds the list from the reply and updates visibility; it expects to run on the UI thread
	 * because it touches views and the adapter.
	 */
	public void parseResponseJSONObject(JSONObject josnobj) throws Exception{
		linksArrayList.clear();
		// The status defaults to failure, so a reply without status leaves the list empty and
		// shows the empty-state text.
		String status = "failure";
		if(!josnobj.isNull("status")){
			status = josnobj.getString("status");
		}
		if(status.equalsIgnoreCase("success")){
			if(!josnobj.isNull("urlList")){
				JSONArray obj_arr = josnobj.getJSONArray("urlList");
				for(int i=0; i < obj_arr.length(); i++){
					JSONObject obj = obj_arr.getJSONObject(i);					
					String url = "";			
					if(!obj.isNull("urlId")){
						obj.getInt("urlId");
					}					
					if(!obj.isNull("url")){
						url = obj.getString("url");
					}
					// A row is added even when url is absent, so the row count always matches the
					// array length.
					linksArrayList.add(url);
				}
			}			
		}		
		linksAdapterView.notifyDataSetChanged();		
		if(linksArrayList.size() > 0){
			importantlinkslist_view.setVisibility(View.VISIBLE);
			nooffertxt.setVisibility(View.GONE);
		} else {
			importantlinkslist_view.setVisibility(View.GONE);
			nooffertxt.setVisibility(View.VISIBLE);
		}
		// Exceptions thrown above skip this line; the caller's catch then dismisses the dialog
		// instead.
		Common.dismissProgressDialog();
	}
	
	@Override
	public void onBackPressed() {
		Intent resultIntent = new Intent();
		ImportantLinkActivity.this.setResult(RESULT_CANCELED, resultIntent);
		ImportantLinkActivity.this.finish();		
	}	
	
	/**
	 * doInBackground returns the open connection, and onPostExecute reads its body and parses it
	 * on the UI thread.
	 */
	private class callEServicesAPI extends AsyncTask<String, Void, HttpURLConnection> {
		// Runs the server call in the background
		@Override
		protected HttpURLConnection doInBackground(String... params) {
			HttpURLConnection results = callWebService();
			return results;
		}

		/**
		 * Sends a body holding only location from Common; any exception is printed and null is
		 * returned.
		 */
		public HttpURLConnection callWebService(){
			HttpURLConnection urlConnection= null;
			try {							
				JSONStringer request_String = new JSONStringer()
											.object()
											.key("location").value(Common.location)
											.endObject();			
				String requestBody = Common.buildPostParameters(request_String);				
				String eServices_URL = Common.Host_URL+":"+Common.port_Number+Common.EServicesList_URL;						
				System.out.println("E-Service URL " + eServices_URL);
				System.out.println("E-Service_URL Request " + requestBody);			
				urlConnection = Common.makeRequest("POST", eServices_URL, "application/json", requestBody);
			}catch (Exception e) {
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {
	        try {
	            // A null connection throws here and is handled by the outer catch, which shows the
	            // same connection error as a non-200 reply.
	            if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try{
						InputStream in = results.getInputStream();
						String ret = "";
						// Uses an 8-character buffer and appends a newline per line, which JSON
						// parsing ignores.
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();						
						in.close();
						ret = sb.toString();						
						System.out.println("Response Text " + ret);						
						JSONObject obj = new JSONObject(ret);
						parseResponseJSONObject(obj);
					}catch(Exception e){
						if(language.equalsIgnoreCase("eng")){
							showLongToast(getResources().getString(R.string.connection_error));
						} else{
							showLongToast(getResources().getString(R.string.connection_error_kan));
						}
						importantlinkslist_view.setVisibility(View.GONE);
						nooffertxt.setVisibility(View.VISIBLE);
						Common.dismissProgressDialog();
					}
	            } else {
	            	if(language.equalsIgnoreCase("eng")){
	            		showLongToast(getResources().getString(R.string.connection_error));
	            	} else{
	            		showLongToast(getResources().getString(R.string.connection_error_kan));
	            	}
	            	importantlinkslist_view.setVisibility(View.GONE);
	            	nooffertxt.setVisibility(View.VISIBLE);
	            	Common.dismissProgressDialog();
	            }
	        } catch (Exception e) {
	        	if(language.equalsIgnoreCase("eng")){
	        		showLongToast(getResources().getString(R.string.connection_error));
	        	} else{
	        		showLongToast(getResources().getString(R.string.connection_error_kan));
	        	}
	        	importantlinkslist_view.setVisibility(View.GONE);
	        	nooffertxt.setVisibility(View.VISIBLE);
	        	Common.dismissProgressDialog();
	        }			
		}
	}	
}
