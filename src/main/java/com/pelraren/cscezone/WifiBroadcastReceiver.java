/*
 * Looks up location when the device joins a different Wi-Fi access point. onReceive runs only when
 * the active network is Wi-Fi, and it compares the current BSSID with Common.previousBSSID. On a
 * change it starts a chain of two AsyncTasks: callIpAddressApi POSTs to a public IP lookup service
 * and hands the parsed JSON to parseIpResponseJSONObject, which starts callLocationAPI with the
 * city and region. That task POSTs them to the app server, and on a "success" status it writes
 * region and location into static fields of Common, the only state shared with the rest of the
 * app.
 */
package com.pelraren.cscezone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;
import org.json.JSONStringer;

public  class WifiBroadcastReceiver  extends BroadcastReceiver
{
	/**
	 * Holds the context from the most recent onReceive call.
	 */
	Context context_final ;
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		intent.getAction();

		context_final=context;
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, so the null check
		// stops lookups while offline.
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
		{
			checkConnectedToDesiredWifi(context);
		}

	}
	/**
	 * Returns true only when the BSSID has changed and equals desiredMacAddress; it stays false
	 * when getConnectionInfo is null or the BSSID is unchanged.
	 */
	private boolean checkConnectedToDesiredWifi(Context context) 
	{
		boolean flag=false;

		String desiredMacAddress = "router mac address";
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = wifiManager.getConnectionInfo();
		if (wifi != null) 
		{
			String bssid = wifi.getBSSID();
			// only look up the location again when the access point changed
			if(!TextUtils.equals(Common.previousBSSID, bssid))
			{

				// The new BSSID is stored before any request runs, so a failed lookup is not
				// retried until the device moves to another access point; TextUtils.equals treats
				// two nulls as equal, so repeated null BSSIDs trigger nothing.
				Common.previousBSSID=bssid;
				flag=desiredMacAddress.equals(bssid);
				callgetIpAPI(bssid,context);
			}

		}


		return flag;
	}

	private void callgetIpAPI(String bssid,Context context) 
	{
		// The lookup task is started only when Common reports a connection, so no task is queued
		// while offline.
		if(Common.isConnectionAvailable(context))
		{
			new callIpAddressApi().execute();
		}

	}

	/**
	 * doInBackground only opens the connection; the response is read in onPostExecute, which
	 * AsyncTask runs on the UI thread.
	 */
	private class callIpAddressApi extends AsyncTask<String, Void, HttpURLConnection>
	{
		@Override
		protected HttpURLConnection doInBackground(String... params) 
		{
			HttpURLConnection results=callWebService();
			return results;
		}
		/**
		 * Returns null when makeHttpsRequest throws, which onPostExecute checks before reading
		 * anything.
		 */
		public HttpURLConnection callWebService()
		{
			String urlString="https://www.extreme-ip-lookup.com/json/";

			HttpURLConnection urlConnection=null;

			try
			{
				String requestBody="";
				String host="extreme-ip-lookup.com";

				urlConnection=Common.makeHttpsRequest("POST", urlString, "application/json", requestBody, host);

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
			if(results!=null)
			{
				try
				{
					// Non-200 responses are dropped without output, and the empty outer catch
					// swallows failures from getResponseCode itself.
					int responseCode = results.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK)
					{
						try 
						{
							System.out.println(results.getResponseMessage());
							InputStream in = results.getInputStream();
							BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
							StringBuilder sb = new StringBuilder();
							String line = null;
							while ((line = reader.readLine()) != null) {
								// Each line is rejoined with a newline; JSONObject ignores that
								// trailing whitespace when parsing.
								sb.append(line + "\n");
							}
							reader.close();
							in.close();
							String ret = sb.toString();
							System.out.println("Response Text "+ret);

							JSONObject obj= new JSONObject(ret);
							parseIpResponseJSONObject(obj);
						}
						catch (Exception e)
						{
							System.out.println("JSON Parse Exception.");
							e.printStackTrace();
						}
					}
				}
				catch (Exception e) {
				}

			}
		}
	}

	/**
	 * Keys that are missing or JSON null leave their field as an empty string; for example
	 * {"city":null,"region":"X"} starts callLocationAPI with city "" and region "X". The argument
	 * order (city, then region) must match the indices callLocationAPI reads.
	 */
	public void parseIpResponseJSONObject(JSONObject obj) throws Exception 
	{
		String query="";
		String city="";
		String region="";
		if(!obj.isNull("query"))
		{
			query=obj.getString("query");
		}
		if(!obj.isNull("city"))
		{
			city=obj.getString("city");
		}
		if(!obj.isNull("region"))
		{
			region=obj.getString("region");
		}

		System.out.println("IP Address "+query +" City "+city);
		new callLocationAPI().execute(city, region);

	}

	/**
	 * city and region are kept as fields so onPostExecute can store the region that was actually
	 * sent.
	 */
	private class callLocationAPI extends AsyncTask<String, Void, HttpURLConnection>
	{
		String city="";
		String region="";
		@Override
		protected HttpURLConnection doInBackground(String... params) 
		{
			HttpURLConnection results=null;
			// execute must pass at least two arguments, because these reads sit before the try
			// block.
			city=params[0];
			region=params[1];
			try 
			{
				String urlString =Common.Host_URL +":"+ Common.port_Number + Common.CheckLocation_URL;
				
				// Builds the body {"location": city, "region": region}, which
				// Common.buildPostParameters converts before sending.
				JSONStringer request_String = new JSONStringer()
						.object()
						.key("location")
						.value(city)
						.key("region")
						.value(region)
						.endObject();
				String requestBody = Common.buildPostParameters(request_String);
				System.out.println("redirectLocation URL "+urlString);
				System.out.println("redirectLocation Request "+request_String.toString());
				results=Common.makeRequest("POST", urlString,
						"application/json", requestBody);
				// If makeRequest returns null, this line throws, the catch logs it and null is
				// returned; onPostExecute then throws on null and its empty catch ends the chain.
				System.out.println("REsponse Code "+results.getResponseCode());
				

			} catch (Exception e) {

				System.out.println("MainActivity.LongOperation.doInBackground()" + e);
			}
			return results;
		}
		@Override
		protected void onPostExecute(HttpURLConnection results)
		{


			int responseCode;
			try 
			{
				System.out.println("results.getResponseCode() "+results.getResponseCode());
				responseCode = results.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					try {
						InputStream in = results.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
						StringBuilder sb = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							sb.append(line + "\n");
						}
						reader.close();
						in.close();
						String ret = sb.toString();
						System.out.println("Response Text "+ret);
						JSONObject obj= new JSONObject(ret);
						// status defaults to "failure", so a missing or null status is treated as
						// failure; only the exact string "success" updates Common.
						String status="failure";
						if(!obj.isNull("status"))
						{
							status=obj.getString("status");
						}
						if(status.equals("success"))
						{
							System.out.println("Success "+status);
							// Success
							Common.region=region;
							parseResponseJSONObject_locationAPI(obj);
						}
						else
						{
							System.out.println("Fail "+status);
						}
					}
					catch (Exception e)
					{
						System.out.println("JSON Parse Exception. Redirect "+e);
					}
				}
			} 
			catch (Exception e)
			{

			}
		}
	}
	public void parseResponseJSONObject_locationAPI(JSONObject obj)throws Exception
	{
		// Common.location is overwritten with an empty string when the response has no location.
		String location="";
		if(!obj.isNull("location"))
		{
			location=obj.getString("location");
		}
		Common.location=location;


	}
}
