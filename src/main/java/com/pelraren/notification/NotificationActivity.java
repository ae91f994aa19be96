/*
 * Shows two lists of notifications behind two tab buttons: those fetched from the server and those
 * kept in the local notification_saved table, with one shared text view shown when the visible
 * list is empty. onCreate reads the mobile number and language from shared preferences, builds the
 * views (which starts the fetch when a connection exists), loads saved rows, then attaches both
 * adapters. The fetch runs in callNotificationAPI; its onPostExecute reads the reply and hands the
 * JSON to parseResponseJSONObject, which rebuilds the online list and refreshes its adapter. A
 * language of eng picks the _en strings; any other value picks the _kan ones.
 */
package com.pelraren.notification;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelraren.cscezone.R;
import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class NotificationActivity extends Activity {
    private ImageView back_img;
    private Button privatebtn, officialbtn;
    private TextView titletxt, nooffertxt;
    private ListView lvCoupons, savelvCoupons;

    private SharedPreferences loginSavedPrefrence;
    private SharedPreferences.Editor editor;

    private ArrayList<NotificationItem> notificationItemArrayList;
    private ArrayList<NotificationItem> savedNotificationItemArrayList;
    private NotificationAdapter mAdapter;
    private NotificationAdapter savemAdapter;
    private String language = "eng";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This policy lifts StrictMode's checks for the UI thread on SDK levels above 9. The HTTP
        // response is read off it, in Common.makeRequest; onPostExecute reads it from memory.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // NotificationAdapter opens the same preference file name, so both read one language
        // value.
        loginSavedPrefrence = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", Activity.MODE_PRIVATE);
        editor = loginSavedPrefrence.edit();
        // Stored in the shared Common field so the request bodies of both the fetch here and the
        // adapter's delete call carry it.
        Common.mobileNumber = loginSavedPrefrence.getString("mobileNumber", "");
        // A missing key gives an empty string, which every language check here treats as the
        // non-English branch.
        language = loginSavedPrefrence.getString("language", "");

        // Must run first: it creates the two lists that getDataFromDB clears and Fill_List hands
        // to the adapters.
        initlizeUi();

        getDataFromDB();

        // The fetch started inside initlizeUi calls mAdapter from onPostExecute, which runs on
        // this UI thread only after onCreate returns, so mAdapter already exists by then.
        Fill_List();
    }

    private void initlizeUi() {
        setContentView(R.layout.activity_notification);

        lvCoupons = (ListView) findViewById(R.id.lvCoupons);
        savelvCoupons = (ListView) findViewById(R.id.savelvCoupons_notification);

        back_img = (ImageView) findViewById(R.id.back_img);

        privatebtn = (Button) findViewById(R.id.privatebtn);
        privatebtn.setTypeface(Common.zentaBoldFont);

        officialbtn = (Button) findViewById(R.id.officialbtn);
        officialbtn.setTypeface(Common.zentaBoldFont);

        titletxt = (TextView) findViewById(R.id.titletxt);
        titletxt.setTypeface(Common.zentaBoldFont);

        nooffertxt = (TextView) findViewById(R.id.nooffertxt);
        nooffertxt.setTypeface(Common.zentaBoldFont);

        // These list objects are given to the adapters by reference; later clear and add calls act
        // on the same objects, so reassigning them would leave the adapters showing stale lists.
        notificationItemArrayList = new ArrayList<NotificationItem>();
        savedNotificationItemArrayList = new ArrayList<NotificationItem>();

        if (language.equalsIgnoreCase("eng")) {
            privatebtn.setText(getResources().getString(R.string.online_en));
            titletxt.setText(getResources().getString(R.string.notification_en));
            officialbtn.setText(getResources().getString(R.string.saved_en));
            nooffertxt.setText(getResources().getString(R.string.no_notification_available_en));
        } else {
            privatebtn.setText(getResources().getString(R.string.online_kan));
            titletxt.setText(getResources().getString(R.string.notification_kan));
            officialbtn.setText(getResources().getString(R.string.saved_kan));
            nooffertxt.setText(getResources().getString(R.string.no_notification_available_kan));
        }

        // The progress dialog shown here is dismissed either in parseResponseJSONObject or in one
        // of the error branches of onPostExecute.
        if (Common.isConnectionAvailable(NotificationActivity.this)) {

            Common.showProgressDialog(NotificationActivity.this);
            new callNotificationAPI().execute();
        } else {
            if (language.equalsIgnoreCase("eng")) {
                Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error));
            } else {
                Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error_kan));
            }

            lvCoupons.setVisibility(View.GONE);
            nooffertxt.setVisibility(View.VISIBLE);
        }

        // The online tab is the starting view, so the saved list stays hidden until the second
        // button is tapped.
        savelvCoupons.setVisibility(View.GONE);

        back_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        privatebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                privatebtn.setBackgroundResource(R.drawable.button_left_selected);
                officialbtn.setBackgroundResource(R.drawable.button_right_unselected);

                savelvCoupons.setVisibility(View.GONE);

                // No new fetch happens on a tab switch; the list shows whatever the last reply
                // left.
                if (notificationItemArrayList.size() > 0) {
                    nooffertxt.setVisibility(View.GONE);
                    lvCoupons.setVisibility(View.VISIBLE);
                } else {
                    lvCoupons.setVisibility(View.GONE);
                    nooffertxt.setVisibility(View.VISIBLE);
                }
            }
        });

        officialbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                privatebtn.setBackgroundResource(R.drawable.button_left_unselected);
                officialbtn.setBackgroundResource(R.drawable.button_right_selected);

                // Reloads the table each time so rows saved from the online tab since the last
                // load appear; savemAdapter was created in Fill_List during onCreate, before any
                // tap can happen.
                getDataFromDB();
                savemAdapter.notifyDataSetChanged();

                lvCoupons.setVisibility(View.GONE);

                if (savedNotificationItemArrayList.size() > 0) {
                    nooffertxt.setVisibility(View.GONE);
                    savelvCoupons.setVisibility(View.VISIBLE);
                } else {
                    savelvCoupons.setVisibility(View.GONE);
                    nooffertxt.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Both adapters wrap the activity's lists; the true flag marks the saved one, whose rows hide
     * the save button.
     */
    public void Fill_List() {
        mAdapter = new NotificationAdapter(this, notificationItemArrayList, false);
        lvCoupons.setAdapter(mAdapter);

        savemAdapter = new NotificationAdapter(this, savedNotificationItemArrayList, true);
        System.out.println("savemAdapter " + savemAdapter);
        savelvCoupons.setAdapter(savemAdapter);
    }

    /**
     * Clears the online list first, so a reply without success status leaves it empty and shows
     * the empty message. Entries missing a field take 0 or an empty string, and an id already in
     * the list is skipped: ids 5, 7, 5 give two rows, 5 then 7, keeping the first 5's text.
     * Entries with no notifyId all get id 0, so only the first of them is kept.
     */
    public void parseResponseJSONObject(JSONObject josnobj) throws Exception {
        notificationItemArrayList.clear();
        String status = "failure";
        if (!josnobj.isNull("status")) {
            status = josnobj.getString("status");
        }

        if (status.equalsIgnoreCase("success")) {
            if (!josnobj.isNull("notificationList")) {
                JSONArray obj_arr = josnobj.getJSONArray("notificationList");

                for (int i = 0; i < obj_arr.length(); i++) {

                    JSONObject obj = obj_arr.getJSONObject(i);

                    int id = 0;
                    String heading = "";
                    String description = "";
                    String imgURL = "";

                    if (!obj.isNull("notifyId")) {
                        id = obj.getInt("notifyId");
                    }
                    if (!obj.isNull("heading")) {
                        heading = obj.getString("heading");
                    }
                    if (!obj.isNull("message")) {
                        description = obj.getString("message");
                    }
                    if (!obj.isNull("adUrl")) {
                        imgURL = obj.getString("adUrl");
                    }

                    boolean isExist = false;

                    // Linear search over the items already added from this same reply, since the
                    // list was cleared above.
                    for (int j = 0; j < notificationItemArrayList.size(); j++) {
                        NotificationItem item = notificationItemArrayList.get(j);
                        if (item.getId() == id) {
                            isExist = true;
                            break;
                        }
                    }

                    if (!isExist)
                        notificationItemArrayList.add(new NotificationItem(id, heading, description, imgURL));
                }
            }
        }
        // Runs in every case, including failure, so the adapter drops the rows removed by the
        // clear above.
        mAdapter.notifyDataSetChanged();

        if (notificationItemArrayList.size() > 0) {
            lvCoupons.setVisibility(View.VISIBLE);
            nooffertxt.setVisibility(View.GONE);
        } else {
            lvCoupons.setVisibility(View.GONE);
            nooffertxt.setVisibility(View.VISIBLE);
        }

        // Closes the dialog opened in initlizeUi before the fetch started.
        Common.dismissProgressDialog();
    }

    /**
     * Get Saved Notification
     */

    private void getDataFromDB() {
        // Replaces the saved list with every row of the notification_saved table; a null cursor
        // leaves it empty.
        Cursor cursor = Common.dbHelper.getAllData("notification_saved");
        savedNotificationItemArrayList.clear();
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                String notifyId = cursor.getString(cursor.getColumnIndex("notifyId"));
                String heading = cursor.getString(cursor.getColumnIndex("heading"));
                String message = cursor.getString(cursor.getColumnIndex("message"));
                String adUrl = cursor.getString(cursor.getColumnIndex("adUrl"));

                // The id column is read as text and parsed; a value that is not a decimal integer
                // throws NumberFormatException out of this method.
                savedNotificationItemArrayList.add(new NotificationItem(Integer.parseInt(notifyId), heading, message, adUrl));

                cursor.moveToNext();
            }

            cursor.close();
        }
    }

    /**
     * Returns the connection itself; onPostExecute takes the status code and body from it and
     * updates the views.
     */
    private class callNotificationAPI extends AsyncTask<String, Void, HttpURLConnection> {

        @Override
        protected HttpURLConnection doInBackground(String...params) {
            HttpURLConnection results = callWebService();
            return results;
        }

        /**
         * Any exception while building or sending the request is printed and null is returned;
         * onPostExecute then throws on results.getResponseCode(), and its outer catch shows the
         * connection error.
         */
        public HttpURLConnection callWebService() {

            HttpURLConnection urlConnection = null;
            try {

                // The body is a JSON object with location and mobileNumber, both taken from the
                // shared Common fields.
                JSONStringer request_String = new JSONStringer().object().key("location").value(Common.location)
                        .key("mobileNumber").value(Common.mobileNumber).endObject();

                String requestBody = Common.buildPostParameters(request_String);

                // Joins host, a colon, the port number and the notification path into one address.
                String notification_URL = Common.Host_URL + ":" + Common.port_Number + Common.NOTIFICATION_URL;

                System.out.println("NOTIFICATION URL " + notification_URL);
                System.out.println("NOTIFICATION URL Request " + requestBody);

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
                // Any status other than 200 goes to the error branch below without reading a body.
                if (results.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try {
                        InputStream in = results.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // Rejoins the lines with a newline after each; JSONObject skips the
                            // extra whitespace when parsing.
                            sb.append(line + "\n");
                        }
                        reader.close();
                        in.close();
                        String ret = sb.toString();

                        System.out.println("Response Text " + ret);

                        // Throws JSONException when the text is not a JSON object, which the catch
                        // below turns into the error toast and the empty message.
                        JSONObject obj = new JSONObject(ret);

                        parseResponseJSONObject(obj);

                    } catch (Exception e) {
                        if (language.equalsIgnoreCase("eng")) {
                            Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error));
                        } else {
                            Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error_kan));
                        }

                        // Every failure path hides the online list, shows the empty message and
                        // closes the dialog itself, since parseResponseJSONObject, which would
                        // otherwise do so, was not reached or did not finish.
                        lvCoupons.setVisibility(View.GONE);
                        nooffertxt.setVisibility(View.VISIBLE);
                        Common.dismissProgressDialog();
                    }

                } else {
                    if (language.equalsIgnoreCase("eng")) {
                        Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error));
                    } else {
                        Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error_kan));
                    }

                    lvCoupons.setVisibility(View.GONE);
                    nooffertxt.setVisibility(View.VISIBLE);
                    Common.dismissProgressDialog();
                }
            } catch (Exception e) {
                if (language.equalsIgnoreCase("eng")) {
                    Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error));
                } else {
                    Common.showToastMessage(NotificationActivity.this, getResources().getString(R.string.connection_error_kan));
                }

                lvCoupons.setVisibility(View.GONE);
                nooffertxt.setVisibility(View.VISIBLE);
                Common.dismissProgressDialog();
            }

        }

    }

}
