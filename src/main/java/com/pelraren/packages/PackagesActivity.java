/*
 * Fetches a list of packages for the stored location from the server, shows them in a list, and
 * opens the tapped package's redirect URL in a viewing app. onCreate relaxes StrictMode, then
 * initlizeUi sets the localized texts and starts callPackagesAPI, and Fill_List binds an adapter
 * to packagesItemArrayList. The task's onPostExecute passes the JSON reply to
 * parseResponseJSONObject, which refills that same list and switches between the list and the
 * empty message. Every failure path hides the list, shows the empty message and dismisses the
 * progress dialog.
 */
package com.pelraren.packages;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

public class PackagesActivity extends BaseActivity{
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	private ListView lvCoupons;
	private ImageView back_img;
	private String language="eng";
	private TextView titletxt,nooffertxt;
	private ArrayList<PackagesItem> packagesItemArrayList;
	private PackagesAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitAll lifts StrictMode's checks for the main thread. The response is read off it, in
		// Common.makeRequest, and onPostExecute reads it from memory.
		if (Build.VERSION.SDK_INT > 9) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The task is started inside initlizeUi before Fill_List creates mAdapter. This works
		// because onPostExecute runs on the main thread only after onCreate has returned.
		initlizeUi();
		Fill_List();
	}

	private void initlizeUi() {
		setContentView(R.layout.activity_packages);
		loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", Context.MODE_PRIVATE);
		editor=loginSavedPrefrence.edit();
		// This overwrites the "eng" field default with an empty string when nothing is saved. An
		// empty value makes every later check take the _kan branch.
		language=loginSavedPrefrence.getString("language", "");
		lvCoupons=(ListView) findViewById(R.id.lvCoupons);
		back_img=(ImageView) findViewById(R.id.back_img);
		titletxt=(TextView) findViewById(R.id.titletxt);
		titletxt.setTypeface(Common.zentaBoldFont);
		nooffertxt=(TextView) findViewById(R.id.nooffertxt);
		nooffertxt.setTypeface(Common.zentaBoldFont);
		if(language.equalsIgnoreCase("eng")){
			titletxt.setText(getResources().getString(R.string.packages_en));
			nooffertxt.setText(getResources().getString(R.string.no_package_available_en));
		}else{
			titletxt.setText(getResources().getString(R.string.packages_kan));
			nooffertxt.setText(getResources().getString(R.string.no_package_available_kan));
		}
		// The adapter in Fill_List and parseResponseJSONObject both use this one instance.
		// Replacing it later would leave the adapter showing a stale list.
		packagesItemArrayList=new ArrayList<PackagesItem>();
		if(Common.isConnectionAvailable(this)){
			Common.showProgressDialog(this);
			callPackagesAPI packagesAPI=new callPackagesAPI();
			packagesAPI.execute();
		}else{
			if(language.equalsIgnoreCase("eng")){
				showLongToast(getResources().getString(R.string.connection_error));
			}else{
				showLongToast(getResources().getString(R.string.connection_error_kan));
			}
			lvCoupons.setVisibility(View.GONE);
			nooffertxt.setVisibility(View.VISIBLE);
		}
		back_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
	public void Fill_List(){
		mAdapter=new PackagesAdapter(this, packagesItemArrayList);
		lvCoupons.setAdapter(mAdapter);
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes the same list the adapter renders, so it stays valid after
				// parseResponseJSONObject refills the list in place.
				PackagesItem item=packagesItemArrayList.get(position);
				System.out.println("Redirection URL "+item.getRedirectUrl());
				String redirectionUrl=item.getRedirectUrl();
				if(!redirectionUrl.startsWith("http://") && !redirectionUrl.startsWith("https://")){
					redirectionUrl="http://"+redirectionUrl;
				}
				Uri uri = Uri.parse(redirectionUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				// NEW_TASK is needed because the start goes through the application context, not
				// this activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
		});
	}

	private class callPackagesAPI extends AsyncTask<String, Void, HttpURLConnection> 
	{
		@Override
		protected HttpURLConnection doInBackground(String... params) 
		{
			HttpURLConnection results =callWebService();
			return results;
		} 

		public HttpURLConnection callWebService()
		{
			HttpURLConnection urlConnection = null;
			try 
			{
				// The request body is {"location": Common.location}.
				JSONStringer request_String=new JSONStringer().object().key("location").value(Common.location).endObject();
				String requestBody = Common.buildPostParameters(request_String);
				String package_URL=Common.Host_URL+":"+Common.port_Number+Common.Package_URL;
				System.out.println("Package URL "+package_URL);
				System.out.println("Package_URL Request "+requestBody);
				urlConnection=Common.makeRequest("POST", package_URL, "application/json", requestBody);
			} 
			catch (Exception e)
			{
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			// This is null when building or sending the request threw. onPostExecute then fails on
			// getResponseCode and falls into its outer catch.
			return urlConnection;
		}
		@Override
		protected void onPostExecute(HttpURLConnection results) 
		{
			try 
			{
				// A null connection throws here, and the outer catch shows the connection error.
				int responseCode = results.getResponseCode();
				try
				{
					if(responseCode==HttpURLConnection.HTTP_OK)
					{
						InputStream in = results.getInputStream();
						// The reader has an 8-character buffer and re-adds "\n" after each line,
						// so the text passed to JSONObject keeps its line breaks.
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null)
						{
							sb.append(line + "\n");
						}
						reader.close();
						in.close();
						String ret=sb.toString();
						System.out.println("Response Text "+ret);
						JSONObject obj=new JSONObject(ret);
						parseResponseJSONObject(obj);
					}
					else
					{
						// Any status other than 200 is treated the same as a network failure.
						if(language.equalsIgnoreCase("eng")){
							showLongToast(getResources().getString(R.string.connection_error));
						}else{
							showLongToast(getResources().getString(R.string.connection_error_kan));
						}
						lvCoupons.setVisibility(View.GONE);
						nooffertxt.setVisibility(View.VISIBLE);
						Common.dismissProgressDialog();
					}
				}
				catch (Exception e)
				{
					// This catches read and JSON errors, including anything thrown by
					// parseResponseJSONObject.
					if(language.equalsIgnoreCase("eng")){
						showLongToast(getResources().getString(R.string.connection_error));
					}else{
						showLongToast(getResources().getString(R.string.connection_error_kan));
					}
					lvCoupons.setVisibility(View.GONE);
					nooffertxt.setVisibility(View.VISIBLE);
					Common.dismissProgressDialog();
				}
			}
			catch(Exception e)
			{
				if(language.equalsIgnoreCase("eng")){
					showLongToast(getResources().getString(R.string.connection_error));
				}else{
					showLongToast(getResources().getString(R.string.connection_error_kan));
				}
				lvCoupons.setVisibility(View.GONE);
				nooffertxt.setVisibility(View.VISIBLE);
				Common.dismissProgressDialog();
			}
		}
	}

	/**
	 * Clears the list first, so repeated calls do not pile up items. Only an explicit "success"
	 * status fills it; a missing or null status stays "failure" and leaves the list empty. Each
	 * packageList entry defaults missing or null fields to 0 or "". For example,
	 * {"status":"success","packageList":[{"adId":4}]} yields one item (4, "", ""). The method then
	 * notifies the adapter, picks the list or the empty message by size, and dismisses the dialog.
	 */
	public  void parseResponseJSONObject(JSONObject josnobj) throws Exception 
	{
		packagesItemArrayList.clear();
		String status = "failure";
		if(!josnobj.isNull("status"))
		{
			status = josnobj.getString("status");
		}
		if(status.equalsIgnoreCase("success"))
		{
			if(!josnobj.isNull("packageList"))
			{
				JSONArray obj_arr=josnobj.getJSONArray("packageList");
				for(int i=0;i<obj_arr.length();i++){
					JSONObject obj=obj_arr.getJSONObject(i);
					int adId=0;
					String adUrl="",redirectUrl="";
					if(!obj.isNull("adId")){
						adId=obj.getInt("adId");
					}
					if(!obj.isNull("adUrl")){
						adUrl=obj.getString("adUrl");
					}
					if(!obj.isNull("redirectUrl")){
						redirectUrl=obj.getString("redirectUrl");
					}
					packagesItemArrayList.add(new PackagesItem(adId, adUrl, redirectUrl));
				}  	 
			}
		}
		// The adapter must be notified after the list is changed in place, or the ListView keeps
		// its old row count.
		mAdapter.notifyDataSetChanged();
		if(packagesItemArrayList.size()>0){
			lvCoupons.setVisibility(View.VISIBLE);
			nooffertxt.setVisibility(View.GONE);
		}else{
			lvCoupons.setVisibility(View.GONE);
			nooffertxt.setVisibility(View.VISIBLE);
		}
		Common.dismissProgressDialog();
	}
}
