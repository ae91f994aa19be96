/*
 * Shows each BottomAd for the audio page as one swipeable page with the ad's bitmap as background;
 * a tap opens the ad's redirect URL in whatever app handles it. Once the URL has been opened, the
 * nested AsyncTask posts a JSON click report built from the ad id and Common.location and logs the
 * server's status reply. The page count is fixed from the list in the constructor, and the stored
 * context serves for inflating pages, making drawables and starting activities.
 */
package com.pelraren.content;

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

public class AudioAdPagerAdapter extends PagerAdapter {
    // Context object
    Context context;
    //Audio page ad items
    private ArrayList<BottomAd> bottomAdArrayList;
    // initiate the number of pages here
    int NumberOfPages = 5;



    // this is the constructor that we need to
    // implement in our main program
    public AudioAdPagerAdapter(Context context,
                               ArrayList<BottomAd> bottomAdArrayList) {
        this.context = context;
        this.bottomAdArrayList = bottomAdArrayList;
        // Replaces the default of 5, so the count is the list size at this moment; later additions
        // or removals do not change getCount. A null list throws here.
        NumberOfPages = bottomAdArrayList.size();
    }

    @Override
    public int getCount() {
        return NumberOfPages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key is its own root view, since instantiateItem returns the inflated layout.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = View.inflate(context, R.layout.discount_menu_item, null);
        ImageView offerImageView = (ImageView) layout.findViewById(R.id.offerimageview);
        // The ad is captured as final so the click listener below can read its URL and id later.
        final BottomAd itemDetails = bottomAdArrayList.get(position);
        // Building the drawable with the app resources lets the bitmap be drawn for the screen
        // density.
        Drawable d = new BitmapDrawable(context.getResources(),itemDetails.getImage());
        offerImageView.setBackgroundDrawable(d);
        // Attaching before returning is needed, because the pager displays only views held by the
        // container.
        container.addView(layout);
        layout.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // After trimming, a blank URL counts as empty and the tap
                                        // is ignored with no count report; a null URL throws.
                                        String redirectionUrl = itemDetails.getRedirectUrl().trim();
                                        if(redirectionUrl.length() > 0) {
                                            System.out.println("Redirection URL "+itemDetails.getRedirectUrl());
                                            // Prefix a scheme when the URL has none
                                            if(redirectionUrl.startsWith("http://") || redirectionUrl.startsWith("https://")  ) {
                                            } else {
                                                redirectionUrl = "http://"+redirectionUrl;
                                            }
                                            Uri webpage = Uri.parse(redirectionUrl);
                                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                                            // NEW_TASK must be set because the start comes from
                                            // the application context, not an activity.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // If no app can open the URI this throws
                                            // ActivityNotFoundException and the count report is
                                            // not sent.
                                            context.getApplicationContext().startActivity(intent);
                                            //Call API for bottom ad redirection count
                                            callRedirectionCountAPI(itemDetails.getAdId());
                                        }
                                    }
                                }
        );
        return layout;
    }

    // this will handle the action when we want to destroy any item(page)
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view added in instantiateItem; the cast works only when the inflated root is
        // a LinearLayout.
        container.removeView((LinearLayout) object);
    }

    private void callRedirectionCountAPI(int AdId) {
        // A fresh task per click is needed, since an AsyncTask instance can be executed only once.
        new callBottomAdRedirectionCountAPI().execute(AdId);
    }

    public static class callBottomAdRedirectionCountAPI extends AsyncTask<Integer, Void, HttpURLConnection> {
        int AdId = 0;
        protected HttpURLConnection doInBackground(Integer... params) {
            // Saved in a field because callWebService takes no arguments and reads it from there.
            AdId = params[0];
            HttpURLConnection results = callWebService();
            return results;
        }

        public HttpURLConnection callWebService() {
            HttpURLConnection urlConnection = null;
            try {
                //Api Parameter Preparation with headder and Post data
                JSONStringer request_String = new JSONStringer().object()
                        .key("adId").value(AdId)
                        .key("location").value(Common.location)
                        .key("isLike").value(true)
                        .key("isRating").value(true)
                        .key("ratingPoint").value(5).endObject();

                // For ad 15 the JSON holds adId 15, the current Common.location, isLike true,
                // isRating true and a fixed ratingPoint of 5, which Common.buildPostParameters
                // turns into the request body.
                String requestBody = Common.buildPostParameters(request_String);
                System.out.println("RatingRequest_URL URL " + Common.Host_URL + ":" + Common.port_Number + Common.BottomAdRedirectionCount_URL);
                System.out.println("RatingRequest_URL Request " + request_String.toString());
                //Call API without Form Data
                urlConnection = Common.makeRequest("POST", Common.Host_URL + ":" + Common.port_Number + Common.BottomAdRedirectionCount_URL, "application/json", requestBody);
            } catch (Exception e) {
                // Any failure leaves the connection null, and onPostExecute is handed that null.
                System.out.println("Server Error or No Data Found.");
                e.printStackTrace();
            }
            return urlConnection;
        }

        protected void onPostExecute(HttpURLConnection results) {
            try {
                // A null connection throws here and the empty outer catch swallows it, so a failed
                // request leaves no further trace.
                int responseCode = results.getResponseCode();
                try {
                    // Replies other than 200 are dropped without reading the body.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = results.getInputStream();

                        // The body is read as UTF-8 line by line, with a newline added after each
                        // line.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                        StringBuilder sb = new StringBuilder();

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }

                        reader.close();
                        in.close();
                        String jsonString = sb.toString();

                        System.out.println("Response Text " + jsonString);

                        // If the body is not a JSON object this throws JSONException, which the
                        // inner catch only logs.
                        final JSONObject jsonObject = new JSONObject(jsonString);

                        // A missing or null status does nothing; only success, in any letter case,
                        // is logged.
                        if (jsonObject.isNull("status")) {

                        } else {
                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                System.out.println("Bottom ad redirection count completed");
                            }
                        }
                    }
                } catch (Exception e) {
                    System.out.println("JSON Parse Exception.");
                }
            } catch (Exception e) {

            }
        }
    }
}
