/*
 * Shows one pager page per BottomAd image and, when a page is tapped, opens its redirect URL and
 * reports the tap to the server. Each page is an inflated view that doubles as the pager's key
 * object. The report runs in a static AsyncTask that posts the ad id and location and only logs
 * the reply.
 */
package com.pelraren.registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelraren.browser.BottomAd;
import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONStringer;

public class RegistrationAdPagerAdapter extends PagerAdapter{

	Context context;
	int NumberOfPages = 5;
	private ArrayList<BottomAd> bottomAdArrayList;
	
	public RegistrationAdPagerAdapter(Context context,ArrayList<BottomAd> arrayList)
	{
		this.context =context;
		this.bottomAdArrayList=arrayList;
		// The page count is fixed from the list size here. Items added to the list later do not
		// change getCount.
		NumberOfPages=arrayList.size();
	}
	
	@Override
	public int getCount() {
		return NumberOfPages;
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// instantiateItem returns the inflated view itself as the key, so an identity check is
		// enough.
		return v == o;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) 
	{
		View layout = View.inflate(context,R.layout.discount_menu_item, null);
		ImageView offerImageView=(ImageView) layout.findViewById(R.id.offerimageview);
		
		final BottomAd itemDetails=bottomAdArrayList.get(position);
		
		Drawable d = new BitmapDrawable(context.getResources(), itemDetails.getImage());
		offerImageView.setBackgroundDrawable(d);
		
		// The page must be attached to the container before it is returned, as PagerAdapter
		// requires.
		container.addView(layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override	
			public void onClick(View v) {
				// After trimming, a blank URL makes the tap do nothing, and no count is sent.
				String redirectionUrl=itemDetails.getRedirectUrl().trim();
				if(redirectionUrl.length()>0){
					System.out.println("Redirection URL "+itemDetails.getRedirectUrl());
					if(!redirectionUrl.startsWith("http://") && !redirectionUrl.startsWith("https://")){
						redirectionUrl="http://"+redirectionUrl;
					}
					
					Uri uri = Uri.parse(redirectionUrl);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The application context needs NEW_TASK to start an activity; the flag is
					// added just above.
					context.getApplicationContext().startActivity(intent);
					// The count is reported only after the view intent has been started.
					callRedirectionCountAPI(itemDetails.getAdId());
				}
			}
		});
		
		return layout;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// The cast requires the root of discount_menu_item to be a LinearLayout.
		container.removeView((LinearLayout) object);
	}
	
	private void callRedirectionCountAPI(int AdId){
		callBottomAdRedirectionCountAPI redirect=new callBottomAdRedirectionCountAPI();
		redirect.execute(AdId);
	}
	
	/**
	 * Being a static nested class, the task holds no reference to the adapter or its context.
	 */
	public static class callBottomAdRedirectionCountAPI extends AsyncTask<Integer, Void, HttpURLConnection> 
	{
		int AdId = 0;
		@Override
		protected HttpURLConnection doInBackground(Integer... params) 
		{
			// AdId must be set before callWebService reads it when building the request.
			AdId =params[0];
			HttpURLConnection results =callWebService();
			return results;
		} 

		public HttpURLConnection callWebService()
		{
			HttpURLConnection urlConnection = null;
			/*
			 * {"adId":3,"location":"Lat,Lng","isLike":false,"isRating":true,"ratingPoint":2}
			 */
			try 
			{
				// isLike, isRating and ratingPoint are sent as fixed values (true, true, 5) with
				// every tap.
				JSONStringer request_String=new JSONStringer().object().key("adId").value(AdId).key("location").value(Common.location)
						.key("isLike").value(true)
						.key("isRating").value(true).key("ratingPoint").value(5)
						.endObject();
				String requestBody = Common.buildPostParameters(request_String);
				System.out.println("RatingRequest_URL URL "+Common.Host_URL+":"+Common.port_Number+Common.BottomAdRedirectionCount_URL);
				System.out.println("RatingRequest_URL Request "+request_String.toString());
				urlConnection=Common.makeRequest("POST", Common.Host_URL+":"+Common.port_Number+Common.BottomAdRedirectionCount_URL, "application/json", requestBody);
			} 
			catch (Exception e)
			{
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
		}
		@Override
		protected void onPostExecute(HttpURLConnection results) 
		{
			try 
			{
				// A null connection from a failed request throws here and is dropped silently by
				// the outer catch.
				int responseCode = results.getResponseCode();
				try
				{
					if(responseCode==HttpURLConnection.HTTP_OK)
					{
						InputStream in = results.getInputStream();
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
						
						// Only a "success" status is logged. Any other reply is ignored.
						if(!obj.isNull("status")){
							if(obj.getString("status").equalsIgnoreCase("success")){
								System.out.println("Bottom ad redirection count completed");
							}
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("JSON Parse Exception.");
				}
			}
			catch(Exception e)
			{
				// no usable response; nothing to report
			}
		}
	}
}
