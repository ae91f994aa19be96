/*
 * Binds NotificationItem rows to a ListView for either the online list (isSaved false) or the
 * saved list (isSaved true). The list it holds is the very object the activity owns, so removals
 * here also change the activity's list. On a saved row the delete button removes the row from the
 * notification_saved table and the list at once. On an online row it posts a delete request
 * through callNotificationDeleteAPI, and the item goes only when the reply reports success with
 * its notifyId. The save button, shown only on online rows, inserts the item into the local table.
 */
package com.pelraren.notification;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONStringer;

public class NotificationAdapter extends BaseAdapter {
    Context context;
    int layoutResID;

    private ArrayList<NotificationItem> listItems;
    private boolean isSaved = false;

    private String language = "eng";

    private SharedPreferences loginSavedPrefrence;
    private SharedPreferences.Editor editor;

    public NotificationAdapter(Context context, ArrayList<NotificationItem> listItems, boolean isSaved) {
        this.context = context;
        this.listItems = listItems;
        this.isSaved = isSaved;

        // Same preference file as NotificationActivity; only the language value is read from it
        // here.
        loginSavedPrefrence = context.getSharedPreferences("LoginPrefrenceSevasindhu", Activity.MODE_PRIVATE);
        editor = loginSavedPrefrence.edit();

        // A missing key gives an empty string, which the checks below treat as non-English.
        language = loginSavedPrefrence.getString("language", "");
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DrawerItemHolder drawerHolder;

        // Inflates a row only when the ListView has no recycled one, and caches its child views in
        // a holder on the view's tag so later binds skip findViewById.
        if (view == null) {
            // Casts the context to Activity, so the adapter must be built with an Activity, as
            // NotificationActivity does.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            drawerHolder = new DrawerItemHolder();
            view = inflater.inflate(R.layout.notification_item, parent, false);
            drawerHolder.icon = (ImageView) view.findViewById(R.id.imgvCoupon);
            drawerHolder.headingtxt = (TextView) view.findViewById(R.id.headingtxt);
            drawerHolder.detailstxt = (TextView) view.findViewById(R.id.detailstxt);
            drawerHolder.delete_img = (ImageView) view.findViewById(R.id.delete_img);
            drawerHolder.save_img = (ImageView) view.findViewById(R.id.save_img);

            view.setTag(drawerHolder);

        } else {

            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        final NotificationItem item = listItems.get(position);

        // Each field sets visibility in both branches because a recycled row may still show the
        // previous item's heading, text or image.
        if (item.getHeading().length() > 0) {
            drawerHolder.headingtxt.setText(item.getHeading());
            drawerHolder.headingtxt.setTypeface(Common.zentaBoldFont);
            drawerHolder.headingtxt.setVisibility(View.VISIBLE);
        } else {
            drawerHolder.headingtxt.setVisibility(View.GONE);
        }

        if (item.getDescription().length() > 0) {
            drawerHolder.detailstxt.setText(item.getDescription());
            drawerHolder.detailstxt.setTypeface(Common.zentaBoldFont);
            drawerHolder.detailstxt.setVisibility(View.VISIBLE);
        } else {
            drawerHolder.detailstxt.setVisibility(View.GONE);
        }

        if (item.getImgURL().length() > 0) {
            drawerHolder.icon.setVisibility(View.VISIBLE);
            // Only spaces are encoded, e.g. a b.png becomes a%20b.png; other characters reach
            // Picasso unchanged.
            String imgUrl = item.getImgURL().replaceAll(" ", "%20");
            Picasso.with(context).load(imgUrl).into(drawerHolder.icon);
        } else {
            drawerHolder.icon.setVisibility(View.GONE);
        }

        // Saved rows hide the save button since their item is already in the local table.
        if (isSaved) {
            drawerHolder.save_img.setVisibility(View.GONE);
        } else {
            drawerHolder.save_img.setVisibility(View.VISIBLE);
        }

        // Listeners are set on every bind so they capture this position's item rather than the one
        // a recycled row held before.
        drawerHolder.delete_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                System.out.println("Delete Action");

                if (isSaved) {

                    // Deletes from the local table by id first, then drops matching entries from
                    // the shared list and redraws.
                    Common.dbHelper.delete_Row("notifyId", item.getId(), "notification_saved");

                    int notifyId = item.getId();

                    for (int i = 0; i < listItems.size(); i++) {
                        NotificationItem item = listItems.get(i);
                        if (item.getId() == notifyId) {
                            listItems.remove(i);
                        }
                    }

                    notifyDataSetChanged();

                } else {

                    if (Common.isConnectionAvailable(context)) {
                        Common.showProgressDialog((Activity) context);
                        // The id goes as a string; the row stays until parseResponseJSONObject
                        // gets a success reply.
                        new callNotificationDeleteAPI().execute(item.getId() + "");
                    } else {
                        if (language.equalsIgnoreCase("eng")) {
                            Common.showToastMessage(context, context.getResources().getString(R.string.connection_error));
                        } else {
                            Common.showToastMessage(context, context.getResources().getString(R.string.connection_error_kan));
                        }
                    }
                }
            }
        });

        drawerHolder.save_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("Save Action");

                // A positive result from the insert means a new row; zero or less is reported as
                // already saved.
                if (Common.dbHelper.insert_notification_saved(item.getId() + "", item.getHeading(), item.getDescription(), item.getImgURL()) > 0) {
                    Common.showToastMessage(context, "Notification Saved.");
                } else {
                    Common.showToastMessage(context, "Notification Already Saved.");
                }

            }
        });

        return view;
    }

    /**
     * Removes the entries whose id equals the notifyId echoed in the reply, not the tapped item,
     * so a success reply without notifyId removes nothing. It refreshes and closes the progress
     * dialog whatever the status.
     */
    public void parseResponseJSONObject(JSONObject josnobj) throws Exception {
        String status = "failure";
        if (!josnobj.isNull("status")) {
            status = josnobj.getString("status");
        }

        if (status.equalsIgnoreCase("success")) {
            if (!josnobj.isNull("notifyId")) {
                int notifyId = josnobj.getInt("notifyId");

                for (int i = 0; i < listItems.size(); i++) {
                    NotificationItem item = listItems.get(i);
                    if (item.getId() == notifyId) {
                        listItems.remove(i);
                    }
                }
            }
        }
        notifyDataSetChanged();

        Common.dismissProgressDialog();
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row without looking them up
     * again.
     */
    private static class DrawerItemHolder {
        ImageView icon, delete_img, save_img;
        TextView headingtxt, detailstxt;
    }

    /**
     * Takes the notification id as its one string parameter; like the activity's fetch task, it
     * returns the connection and handles the reply in onPostExecute.
     */
    private class callNotificationDeleteAPI extends AsyncTask<String, Void, HttpURLConnection> {

        @Override
        protected HttpURLConnection doInBackground(String...params) {
            String notiofication_id = params[0];
            HttpURLConnection results = callWebService(notiofication_id);
            return results;
        }

        /**
         * Returns null when building or sending fails; onPostExecute's call on it then throws, and
         * the outer catch shows the connection error.
         */
        public HttpURLConnection callWebService(String notiofication_id) {

            HttpURLConnection urlConnection = null;
            try {

                // For id 12 the body holds notifyId as the string 12, not a number, plus the
                // shared mobileNumber.
                JSONStringer request_String = new JSONStringer().object().key("notifyId").value(notiofication_id).key("mobileNumber")
                        .value(Common.mobileNumber).endObject();

                String requestBody = Common.buildPostParameters(request_String);

                String notification_URL = Common.Host_URL + ":" + Common.port_Number + Common.NOTIFICATION_DELETE_URL;

                System.out.println("NOTIFICATION Delete URL " + notification_URL);
                System.out.println("NOTIFICATION Delete URL Request " + requestBody);

                urlConnection = Common.makeRequest("POST", notification_URL, "application/json", requestBody);

            } catch (Exception e) {
                System.out.println("Server Error or No Data Found.");
                e.printStackTrace();
            }

            return urlConnection;

        }

        @Override
        protected void onPostExecute(HttpURLConnection results) {

            try {
                // Non-200 replies skip the body, show the error and close the dialog; the row
                // stays in the list.
                if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {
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

                        System.out.println("Response Text " + ret);

                        // Parse failures land in the catch below, which shows the error toast and
                        // closes the dialog, leaving the list as it was.
                        JSONObject obj = new JSONObject(ret);

                        parseResponseJSONObject(obj);

                    } catch (Exception e) {
                        if (language.equalsIgnoreCase("eng")) {
                            Common.showToastMessage(context, context.getResources().getString(R.string.connection_error));
                        } else {
                            Common.showToastMessage(context, context.getResources().getString(R.string.connection_error_kan));
                        }

                        Common.dismissProgressDialog();
                    }

                } else {
                    if (language.equalsIgnoreCase("eng")) {
                        Common.showToastMessage(context, context.getResources().getString(R.string.connection_error));
                    } else {
                        Common.showToastMessage(context, context.getResources().getString(R.string.connection_error_kan));
                    }

                    Common.dismissProgressDialog();
                }
            } catch (Exception e) {
                if (language.equalsIgnoreCase("eng")) {
                    Common.showToastMessage(context, context.getResources().getString(R.string.connection_error));
                } else {
                    Common.showToastMessage(context, context.getResources().getString(R.string.connection_error_kan));
                }

                Common.dismissProgressDialog();
            }

        }

    }

}
