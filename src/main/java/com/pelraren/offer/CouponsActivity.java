/*
 * Lists promotional offers fetched from the server. onCreate builds the views and an empty offer
 * list and attaches CouponAdapter to it. It then either shows a progress dialog and starts
 * callOfferAPI, or, with no connection, shows the empty-state text. The task POSTs the location,
 * and its onPostExecute reads the reply and hands the JSON to parseResponseJSONObject, which
 * refills the shared list, notifies the adapter and switches between the list and the no-offers
 * text. Tapping a row opens CoupanDetailActivity with that offer's fields as extras, and every
 * completion path of the task hides the progress dialog.
 */
package com.pelraren.offer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

public class CouponsActivity extends BaseActivity {

	private ListView lvCoupons;
	private ImageView back_img;
	private CouponAdapter mAdapter;
	private TextView titletxt, nooffertxt;
	private SharedPreferences loginSavedPrefrence;
	private SharedPreferences.Editor editor;
	
	private ArrayList<CoupansItem> coupansItemArrayList;
	
	private String language="eng";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// Order matters: initlizeUi creates the views and the list that Fill_List wraps, and the
		// adapter must exist before the task's result reaches notifyDataSetChanged.
		initlizeUi();
		Fill_List();
		
		if (Common.isConnectionAvailable(this)) {
			if(language.equalsIgnoreCase("eng"))
			{
				showProgressDialog(getResources().getString(R.string.please_wait_en), null);
			}
			else
			{
				showProgressDialog(getResources().getString(R.string.please_wait_kan), null);
			}
			
			new callOfferAPI().execute();
		} else {
			
			if(language.equalsIgnoreCase("eng"))
			{
				Common.showToastMessage(this,
					getResources().getString(R.string.connection_error));
			}
			else
			{
				Common.showToastMessage(this,
					getResources().getString(R.string.connection_error_kan));
			}
			lvCoupons.setVisibility(View.GONE);
			nooffertxt.setVisibility(View.VISIBLE);
			
		}
	}

	

	private void initlizeUi() {
		setContentView(R.layout.activity_coupons);

		loginSavedPrefrence = getApplicationContext().getSharedPreferences(
				"LoginPrefrenceSevasindhu", MODE_PRIVATE);
		
		editor = loginSavedPrefrence.edit();
		// A missing preference reads as an empty string, which selects the _kan texts here and in
		// every other language check of this class.
		language = loginSavedPrefrence.getString("language", "");
		
		lvCoupons = (ListView) findViewById(R.id.lvCoupons);
		back_img = (ImageView) findViewById(R.id.back_img);
		
		titletxt=(TextView) findViewById(R.id.titletxt);
		titletxt.setTypeface(Common.zentaBoldFont);
		
		nooffertxt=(TextView) findViewById(R.id.nooffertxt);
		nooffertxt.setTypeface(Common.zentaBoldFont);
		
		if(language.equalsIgnoreCase("eng"))
		{
			titletxt.setText(getResources().getString(R.string.eventoffer_en));
			
			nooffertxt.setText(getResources().getString(R.string.no_event_offer_available_en));
		}
		else
		{
			titletxt.setText(getResources().getString(R.string.eventoffer_kan));
			
			nooffertxt.setText(getResources().getString(R.string.no_event_offer_available_kan));
		}
		
		// This one list instance is shared with the adapter and is cleared and refilled in place,
		// never reassigned, so the adapter keeps seeing current data.
		coupansItemArrayList=new ArrayList<CoupansItem>();
		
		back_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void Fill_List() {
		mAdapter = new CouponAdapter(this,
				coupansItemArrayList);
		lvCoupons.setAdapter(mAdapter);
		
		lvCoupons.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent offerDetail_Intent=new Intent(CouponsActivity.this,CoupanDetailActivity.class);
				// The row position indexes the same list the adapter shows, as no header rows are
				// added to the ListView.
				CoupansItem item=coupansItemArrayList.get(position);
				
				offerDetail_Intent.putExtra("id",item.getId());
				offerDetail_Intent.putExtra("title",item.getName());
				// The item name is sent as both title and heading, so a name of "Notification"
				// also changes the detail screen's header.
				offerDetail_Intent.putExtra("heading",item.getName());
				offerDetail_Intent.putExtra("description",item.getCoupanDesc());
				offerDetail_Intent.putExtra("imgUrl",item.getImgUrl());
				System.out.println("validity_to "+item.getValidity_to());
				offerDetail_Intent.putExtra("valid_to",item.getValidity_to());
				System.out.println("validity_from "+item.getValidity_from());
				offerDetail_Intent.putExtra("valid_from",item.getValidity_from());
				startActivity(offerDetail_Intent);
			}
		});
	}

	/**
	 * The request and the reading of the reply run off the main thread (Common.makeRequest). The
	 * status check and parsing happen in onPostExecute.
	 */
	private class callOfferAPI extends
			AsyncTask<String, Void, HttpURLConnection> {
		@Override
		protected HttpURLConnection doInBackground(String... params) {
			return callWebService();
		}

		public HttpURLConnection callWebService() {
			// Stays null if building or sending the request throws; onPostExecute's
			// getResponseCode call then fails and lands in its outer catch with the error toast.
			HttpURLConnection urlConnection = null;

			try {

				// The body is a single-key object, {"location": Common.location}, passed through
				// Common.buildPostParameters before sending.
				JSONStringer request_String = new JSONStringer().object()
						.key("location").value(Common.location).endObject();

				String requestBody = Common.buildPostParameters(request_String);

				// The endpoint is the host, a colon, the port number and the offer path, joined in
				// that order.
				String offer_URL = Common.Host_URL + ":"
						+ Common.port_Number + Common.OFFER_URL;

				System.out.println("OFFER URL " + offer_URL);

				System.out.println("OFFER_URL Request " + requestBody);

				urlConnection = Common.makeRequest("POST",
						offer_URL, "application/json", requestBody);

			} catch (Exception e) {
				System.out.println("Server Error or No Data Found.");

				e.printStackTrace();

			}

			return urlConnection;

		}

		@Override
		protected void onPostExecute(HttpURLConnection results) {

			try {
				if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {

					try {

						InputStream in = results.getInputStream();

						// Reads the whole body as UTF-8 line by line through an 8-character
						// buffer, appending a newline after each line, then parses the result as
						// one JSON object.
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
						parseResponseJSONObject(obj);
					} catch (Exception e) {
						
						// Any read or parse failure, including an exception thrown from
						// parseResponseJSONObject, falls back to the error toast and the
						// empty-state text.
						if(language.equalsIgnoreCase("eng"))
						{
							Common.showToastMessage(CouponsActivity.this,
								getResources().getString(R.string.connection_error));
						}
						else
						{
							Common.showToastMessage(CouponsActivity.this,
								getResources().getString(R.string.connection_error_kan));
						}
						
						lvCoupons.setVisibility(View.GONE);
						nooffertxt.setVisibility(View.VISIBLE);
						hideProgressDialog();

					}
				} else {
					
					if(language.equalsIgnoreCase("eng"))
					{
						Common.showToastMessage(CouponsActivity.this,
							getResources().getString(R.string.connection_error));
					}
					else
					{
						Common.showToastMessage(CouponsActivity.this,
							getResources().getString(R.string.connection_error_kan));
					}
					
					lvCoupons.setVisibility(View.GONE);
					nooffertxt.setVisibility(View.VISIBLE);
					hideProgressDialog();

				}
			} catch (Exception e) {
				
				if(language.equalsIgnoreCase("eng"))
				{
					Common.showToastMessage(CouponsActivity.this,
						getResources().getString(R.string.connection_error));
				}
				else
				{
					Common.showToastMessage(CouponsActivity.this,
						getResources().getString(R.string.connection_error_kan));
				}
				
				lvCoupons.setVisibility(View.GONE);
				nooffertxt.setVisibility(View.VISIBLE);
				hideProgressDialog();

			}

		}

	}

	public void parseResponseJSONObject(JSONObject josnobj) throws Exception {
		
		coupansItemArrayList.clear();
		
		// A missing or null status counts as failure, so only "success" in any case fills the
		// list; otherwise it stays empty after the clear.
		String status = "failure";

		if (!josnobj.isNull("status")) {
			status = josnobj.getString("status");
		}

		if (status.equalsIgnoreCase("success")) {
			
			if (!josnobj.isNull("promotionalOffers")) {
				
				JSONArray obj_arr=josnobj.getJSONArray("promotionalOffers");
					
					for(int i=0;i<obj_arr.length();i++)
					{
						JSONObject obj=obj_arr.getJSONObject(i);
						
						// Each missing or null field keeps its default of 0 or an empty string;
						// for example {"adId":7,"heading":"Sale"} yields an item with id 7,
						// heading "Sale" and empty description, image URL and dates.
						int id=0;
						String name="",coupanDesc="",imgURL="",validity_to="",validity_from="";
						if(!obj.isNull("adId"))
						{
							id=obj.getInt("adId");
						}
						if(!obj.isNull("heading"))
						{
							name=obj.getString("heading");
						}
						if(!obj.isNull("description"))
						{
							coupanDesc=obj.getString("description");
						}
						if(!obj.isNull("imgUrl"))
						{
							imgURL=obj.getString("imgUrl");
						}
						if(!obj.isNull("validTo"))
						{
							validity_to=obj.getString("validTo");
						}
						if(!obj.isNull("validFrom"))
						{
							validity_from=obj.getString("validFrom");
						}
						coupansItemArrayList.add(new CoupansItem(id,coupanDesc,name,imgURL,validity_to,validity_from));
					}
			}
		}
		
		mAdapter.notifyDataSetChanged();
		
		// The empty-state text replaces the list whenever no offer was added, whether the status
		// failed or the array was empty.
		if(coupansItemArrayList.size()>0)
		{
			lvCoupons.setVisibility(View.VISIBLE);
			nooffertxt.setVisibility(View.GONE);
		}
		else
		{
			lvCoupons.setVisibility(View.GONE);
			nooffertxt.setVisibility(View.VISIBLE);
		}
		
		hideProgressDialog();
	}

}
