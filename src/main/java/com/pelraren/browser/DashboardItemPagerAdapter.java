/*
 * Shows each DashboardItem in the given list as one swipeable page whose background is the item's
 * drawable resource. The pager builds pages on demand through instantiateItem and removes them in
 * destroyItem, and a tap on a page triggers nothing. The class also holds a private helper and a
 * nested AsyncTask that post a JSON click report for an ad id to the server and log the status
 * reply, in the same way as BottomAdPagerAdapter.
 */
package com.pelraren.browser;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONStringer;

public class DashboardItemPagerAdapter extends PagerAdapter {
    // Context object
    Context context;
    //Dashboard items
    private ArrayList<DashboardItem> dashboardItemArrayList;
    // initiate the number of pages here
    int NumberOfPages = 3;



    // this is the constructor that we need to
    // implement in our main program
    public DashboardItemPagerAdapter(Context context,
                                     ArrayList<DashboardItem> dashboardItemArrayList) {
        this.context = context;
        this.dashboardItemArrayList = dashboardItemArrayList;
        // Replaces the default of 3 with the list size at construction; later changes to the list
        // do not change getCount.
        NumberOfPages = dashboardItemArrayList.size();
    }

    @Override
    public int getCount() {
        return NumberOfPages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own root view, which instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // inflate our layout into our PagerAdapter
        View layout = View.inflate(context, R.layout.discount_menu_item, null);
        ImageView offerImageView = (ImageView) layout.findViewById(R.id.offerimageview);
        // A position at or past the list size gets a page that is neither filled, attached nor
        // clickable, rather than an index exception.
        if(position < dashboardItemArrayList.size()) {
            DashboardItem itemDetails = dashboardItemArrayList.get(position);
            // Here getImage supplies a drawable resource id, not a bitmap.
            offerImageView.setBackgroundResource(itemDetails.getImage());
            container.addView(layout);
            // With an empty listener the page still takes taps, but they have no effect.
            layout.setOnClickListener(new View.OnClickListener() {
                                          public void onClick(View v) {
                                          }
                                      }
            );
        }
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
        // Each call makes a new task, because an AsyncTask instance can run only once.
        new callBottomAdRedirectionCountAPI().execute(AdId);
    }

    public static class callBottomAdRedirectionCountAPI extends AsyncTask<Integer, Void, HttpURLConnection> {
        int AdId = 0;
        protected HttpURLConnection doInBackground(Integer... params) {
            // Stored in a field so the argument-free callWebService can read it.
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

                // For ad 7 the JSON holds adId 7, the current Common.location, isLike true,
                // isRating true and a fixed ratingPoint of 5.
                String requestBody = Common.buildPostParameters(request_String);
                System.out.println("RatingRequest_URL URL " + Common.Host_URL + ":" + Common.port_Number + Common.BottomAdRedirectionCount_URL);
                System.out.println("RatingRequest_URL Request " + request_String.toString());
                //Call API without Form Data
                urlConnection = Common.makeRequest("POST", Common.Host_URL + ":" + Common.port_Number + Common.BottomAdRedirectionCount_URL, "application/json", requestBody);
            } catch (Exception e) {
                // On any failure the connection stays null and onPostExecute receives null.
                System.out.println("Server Error or No Data Found.");
                e.printStackTrace();
            }
            return urlConnection;
        }

        protected void onPostExecute(HttpURLConnection results) {
            try {
                // A null connection throws here and the empty outer catch drops it silently.
                int responseCode = results.getResponseCode();
                try {
                    // Replies other than 200 are ignored without reading the body.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = results.getInputStream();

                        // Decodes the body as UTF-8 and rebuilds it line by line with newlines.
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

                        // A body that is not a JSON object throws JSONException, which the inner
                        // catch only logs.
                        final JSONObject jsonObject = new JSONObject(jsonString);

                        // A missing or null status is skipped; only success in any letter case is
                        // logged.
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
