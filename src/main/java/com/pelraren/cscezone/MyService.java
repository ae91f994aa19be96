/*
 * Shows ads on a timer while the app's own process is in the foreground. Each start of the service
 * posts a delayed message that waits Common.triggerTime minutes. When it fires, it checks the
 * connection, the foreground state and a project_id match, then posts an ad request in a
 * background task. onPostExecute parses the JSON reply into flat values and sends them in a Bundle
 * through responseHandler to showDialog. showDialog opens a viewer activity directly or shows a
 * chooser, may replace Common.triggerTime from the chosen ad, and stops the service; project_id,
 * currentIntent and the static Common fields are the state these steps share.
 */
package com.pelraren.cscezone;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelraren.util.Common;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A started service only: onBind returns null, so all work enters through onStartCommand and the
 * two main-thread handlers below.
 */
public class MyService extends Service {

    /**
     * Holds the intent from the most recent onStartCommand, so that both the background-restart
     * path and showDialog can stop the instance that was started with it.
     */
    private Intent currentIntent = null;
    /**
     * Created with the no-argument Handler constructor while the service is built on the main
     * thread, so handleMessage runs on the main looper after the delay set in onStartCommand.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String aResponse = msg.getData().getString("message");
            // Every message posted by onStartCommand carries the "message" key, so this check
            // passes for them; a message without the key does nothing.
            if ((null != aResponse)) {
                System.out.println("Ads triggerTime " + Common.triggerTime);

                if (Common.isConnectionAvailable(getApplicationContext())) {
                    // Reads the project id saved under "project_id", defaulting to 0. If the
                    // service was also started without an id, both values are 0 and they count as
                    // a match.
                    int current_project_id = getApplicationContext().getSharedPreferences("LoginPrefrenceSevasindhu", MODE_PRIVATE).getInt("project_id", 0);
                    System.out.println("Current p Id " + project_id + " Saved SERVICE PID " + current_project_id);
                    try {

                        // execute().get() makes the main thread wait for doInBackground to finish,
                        // so the foreground check runs on a worker thread but blocks here; an
                        // interruption or a failed task lands in the empty catch below, and
                        // nothing more happens for this trigger.
                        boolean foregroud = new ForegroundCheckTask().execute(getApplicationContext()).get();

                        System.out.println("Forground status " + foregroud);

                        if (foregroud) {
                            {
                                // Example: started with project_id 5 and 5 saved, the ad request
                                // is sent; with 7 saved, only the log line runs, and no new
                                // delayed message is posted in this branch.
                                if (project_id == current_project_id) {
                                    callGetAdDetailAPI();
                                } else {
                                    System.out.println("Project Id Different So Failed!");
                                }
                            }
                        } else {
                            // App is in the background: restart the service to wait for the next trigger
                            stopService(currentIntent);
                            // The new intent carries the same project_id, so the next
                            // onStartCommand reads it back and posts a fresh delayed trigger of
                            // Common.triggerTime minutes.
                            Intent intent = new Intent(getBaseContext(), MyService.class);
                            intent.putExtra("project_id", project_id);
                            startService(intent);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Unpacks the Bundle that parseResponseJSONObject builds; every key read here has to match the
     * key put there, because a missing key silently yields false, 0, 0.0 or null instead of
     * failing.
     */
    private final Handler responseHandler = new Handler() {
        public void handleMessage(Message msg) {

            String aResponse = msg.getData().getString("message");
            boolean isStatic = msg.getData().getBoolean("isStatic");
            // The generic bound of getParcelableArrayList requires StaticAd to be Parcelable,
            // which is what lets the list travel in the Bundle and later in the static viewer's
            // intent.
            ArrayList<StaticAd> staticAdArrayList = msg.getData().getParcelableArrayList("staticAds");
            int staticScreenType = msg.getData().getInt("staticScreenType");
            String staticFreeMinute = msg.getData().getString("staticFreeMinute");
            String staticTriggerTime = msg.getData().getString("staticTriggerTime");
            boolean isStaticRating = msg.getData().getBoolean("isStaticRating");
            boolean isStaticLike = msg.getData().getBoolean("isStaticLike");
            int staticShowTime = msg.getData().getInt("staticShowTime");
            int staticAdPoint = msg.getData().getInt("staticAdPoint");

            boolean isVideo = msg.getData().getBoolean("isVideo");
            String videoAdUrl = msg.getData().getString("videoAdUrl");
            String videoFreeMinute = msg.getData().getString("videoFreeMinute");
            String videoTriggerTime = msg.getData().getString("videoTriggerTime");
            boolean isVideoRating = msg.getData().getBoolean("isVideoRating");
            boolean isVideoLike = msg.getData().getBoolean("isVideoLike");
            String videoRatingPoints = msg.getData().getString("videoRatingPoints");
            int videoTotalRatingCount = msg.getData().getInt("videoTotalRatingCount");
            double videoRateAvg = msg.getData().getDouble("videoRateAvg");
            String videoLikePoints = msg.getData().getString("videoLikePoints");
            String videoDislikePoints = msg.getData().getString("videoDislikePoints");
            int videoAdPoint = msg.getData().getInt("videoAdPoint");
            int videoAdId = msg.getData().getInt("videoAdId");

            boolean isAudio = msg.getData().getBoolean("isAudio");
            String audioAdUrl = msg.getData().getString("audioAdUrl");
            String audioFreeMinute = msg.getData().getString("audioFreeMinute");
            String audioTriggerTime = msg.getData().getString("audioTriggerTime");
            boolean isAudioRating = msg.getData().getBoolean("isAudioRating");
            boolean isAudioLike = msg.getData().getBoolean("isAudioLike");
            String audioRatingPoints = msg.getData().getString("audioRatingPoints");
            int audioTotalRatingCount = msg.getData().getInt("audioTotalRatingCount");
            double audioRateAvg = msg.getData().getDouble("audioRateAvg");
            String audioLikePoints = msg.getData().getString("audioLikePoints");
            String audioDislikePoints = msg.getData().getString("audioDislikePoints");
            int audioAdPoint = msg.getData().getInt("audioAdPoint");
            int audioAdId = msg.getData().getInt("audioAdId");

            boolean isPgUrl = msg.getData().getBoolean("isPgUrl");
            String pgUrl = msg.getData().getString("pgUrl");
            boolean isRedirection = msg.getData().getBoolean("isRedirection");
            String redirectionUrl = msg.getData().getString("redirectionUrl");
            int skipTime = msg.getData().getInt("skipTime");

            System.out.println("Dialog Ads Test ");
            // parseResponseJSONObject always puts a non-null "message", so for its messages only
            // the four flags in the next check decide whether anything is shown.
            if ((null != aResponse)) {
                // isRedirection alone does not count. When all four flags are false, showDialog is
                // not called, so Common.isPeriodic is not set and the service is not stopped on
                // this path.
                if (isPgUrl || isStatic || isVideo || isAudio) {
                    showDialog(isStatic, staticScreenType, staticAdArrayList, staticFreeMinute, staticTriggerTime, isStaticRating, isStaticLike, staticShowTime, staticAdPoint,
                            isVideo, videoAdUrl, videoFreeMinute, videoTriggerTime, isVideoRating, isVideoLike, videoRatingPoints, videoTotalRatingCount, videoRateAvg,
                            videoLikePoints, videoDislikePoints, videoAdPoint, videoAdId,
                            isAudio, audioAdUrl, audioFreeMinute, audioTriggerTime, isAudioRating, isAudioLike, audioRatingPoints, audioTotalRatingCount, audioRateAvg,
                            audioLikePoints, audioDislikePoints, audioAdPoint, audioAdId,
                            isPgUrl, pgUrl, isRedirection, redirectionUrl, skipTime);
                }
            }
        }
    };
    /**
     * The id this instance was started with. It is overwritten only when the start intent has
     * extras, so a start without extras keeps the previous value, or 0 on a fresh instance.
     */
    private int project_id = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null refuses binding; clients can only start and stop this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            currentIntent = intent;

            // With START_STICKY the system can restart the service with a null intent; getExtras
            // then throws, the catch below logs "Thread Exception." and no trigger is scheduled
            // for that start.
            Bundle extras = currentIntent.getExtras();

            if (extras != null) {
                project_id = extras.getInt("project_id");
            }
            System.out.println("triggerTime " + Common.triggerTime);
            // Common.triggerTime is a whole number of minutes in string form. A value of 0 or less
            // schedules nothing, while a null or non-numeric value throws into the catch.
            if (Integer.parseInt(Common.triggerTime) > 0) {
                // Example: "3" gives 3 * 60000 = 180000 ms. Above 35791 minutes the int product
                // wraps negative, and sendMessageDelayed treats a negative delay as zero, so the
                // trigger would fire at once.
                int time = Integer.parseInt(Common.triggerTime) * 60000;
                // Earlier pending messages are not removed, so several starts in a row queue
                // several triggers, and each one runs the full check on its own.
                Message msgObj = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("message", "Push Dialog.");
                msgObj.setData(b);
                handler.sendMessageDelayed(msgObj, time);
            }
        } catch (Exception e) {
            System.out.println("Thread Exception.");
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is how
        // the null-intent case above can arise.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // No pending messages are removed from either handler here, so a trigger or parsed
        // response already queued still runs on the main looper after the service stops.
        super.onDestroy();
    }

    /**
     * Decides what the user sees from the four flags, wires each chooser button to launch its
     * activity with the matching extras, and ends by stopping the service. Every branch builds the
     * dialog first, but only the chooser branch shows it.
     */
    public void showDialog(boolean isStatic, final int staticScreenType, final ArrayList<StaticAd> staticAdArrayList, final String staticFreeMinute, final String staticTriggerTime, final boolean isStaticRating, final boolean isStaticLike,
                           final int staticShowTime, final int staticAdPoint,
                           boolean isVideo, final String videoAdUrl, final String videoFreeMinute, final String videoTriggerTime, final boolean isVideoRating, final boolean isVideoLike, final String videoRatingPoints, final int videoTotalRatingCount, final double videoRateAvg,
                           final String videoLikePoints, final String videoDislikePoints, final int videoAdPoint, final int videoAdId,
                           boolean isAudio, final String audioAdUrl, final String audioFreeMinute, final String audioTriggerTime, final boolean isAudioRating, final boolean isAudioLike, final String audioRatingPoints, final int audioTotalRatingCount, final double audioRateAvg,
                           final String audioLikePoints, final String audioDislikePoints, final int audioAdPoint, final int audioAdId,
                           final boolean isPgUrl, String pgUrl, final boolean isRedirection, final String redirectionUrl, final int skipTime) {
        // Set before any of the branches run, so the shared flag is true even when a viewer
        // activity is launched directly and the dialog is never shown.
        Common.isPeriodic = true;
        System.out.println("My Service");

        String msg = "Do you want to see?";
        // The dialog is built on the application context rather than an activity, which is why the
        // chooser branch must give its window the system-alert type before show.
        final Dialog m_dialog = new Dialog(getApplicationContext(), R.style.Dialog_No_Border);

        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Rect displayRectangle = new Rect();

        LayoutInflater m_inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied until setContentView attaches the view to the dialog window.
        View m_view = m_inflater.inflate(R.layout.showdialogwithouttitle_ads, null);

        LinearLayout m_llMain = (LinearLayout) m_view.findViewById(R.id.cadllMain);


        m_view.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
        m_view.setMinimumHeight((int) (displayRectangle.height() * 0.5f));


        m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);

        TextView messagetxt = (TextView) m_view.findViewById(R.id.messagetxt);
        Button cadbtnstatic = (Button) m_view.findViewById(R.id.cadbtnstatic);
        Button cadbtnvideo = (Button) m_view.findViewById(R.id.cadbtnvideo);
        Button cadbtnaudio = (Button) m_view.findViewById(R.id.cadbtnaudio);
        Button cadbtnpurchase = (Button) m_view.findViewById(R.id.cadbtnpurchase);

        // Each of the four buttons is visible only when its flag is set, so the chooser offers
        // exactly the ad kinds the reply enabled.
        if (isStatic) {
            cadbtnstatic.setVisibility(View.VISIBLE);
        } else {
            cadbtnstatic.setVisibility(View.GONE);
        }

        if (isVideo) {
            cadbtnvideo.setVisibility(View.VISIBLE);
        } else {
            cadbtnvideo.setVisibility(View.GONE);
        }

        if (isAudio) {
            cadbtnaudio.setVisibility(View.VISIBLE);
        } else {
            cadbtnaudio.setVisibility(View.GONE);
        }

        if (isPgUrl) {
            cadbtnpurchase.setVisibility(View.VISIBLE);
        } else {
            cadbtnpurchase.setVisibility(View.GONE);
        }

        messagetxt.setText(msg);


        // The listeners capture the final parameters when showDialog runs, but they read the
        // project_id field only at click time, so they pass whatever value the instance holds
        // then.
        cadbtnstatic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent imageIntent = new Intent(MyService.this, ImageViewActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because an activity is started here from a
                // service context, not from an activity.
                imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                imageIntent.putExtra("closebuttonStatus", "0");
                imageIntent.putExtra("staticScreenType", staticScreenType);
                imageIntent.putParcelableArrayListExtra("staticAdArrayList", staticAdArrayList);
                imageIntent.putExtra("staticFreeMinute", staticFreeMinute);
                imageIntent.putExtra("staticTriggerTime", staticTriggerTime);

                imageIntent.putExtra("isStaticRating", isStaticRating);
                imageIntent.putExtra("isStaticLike", isStaticLike);
                imageIntent.putExtra("staticShowTime", staticShowTime);
                imageIntent.putExtra("staticAdPoint", staticAdPoint);

                imageIntent.putExtra("isRedirection", isRedirection);
                imageIntent.putExtra("redirectionUrl", redirectionUrl);
                // The extras match those of the direct static launch further down, so
                // ImageViewActivity receives the same input whichever path opens it.
                imageIntent.putExtra("isActivity", false);
                imageIntent.putExtra("project_id", project_id);
                startActivity(imageIntent);

                System.out.println("staticTriggerTime " + staticTriggerTime);
                // The activity has already started before this parse. A reply without
                // staticTriggerTime keeps the current delay; a value that is not an integer throws
                // and skips the dismiss below, so the dialog stays open.
                if (staticTriggerTime.length() > 0) {
                    // The round trip through parseInt normalizes the string, so "05" is stored as
                    // "5"; the new value is read only when onStartCommand next runs.
                    Common.triggerTime = String.valueOf(Integer.parseInt(staticTriggerTime));
                }

                m_dialog.dismiss();

            }
        });

        // Same pattern as the static button, but for VideoViewActivity; only the video intent
        // carries skipTime.
        cadbtnvideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(MyService.this, VideoViewActivity.class);
                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                videoIntent.putExtra("videoAdUrl", videoAdUrl);
                videoIntent.putExtra("videoFreeMinute", videoFreeMinute);
                videoIntent.putExtra("videoTriggerTime", videoTriggerTime);

                videoIntent.putExtra("isVideoRating", isVideoRating);
                videoIntent.putExtra("isVideoLike", isVideoLike);
                videoIntent.putExtra("videoRatingPoints", videoRatingPoints);
                videoIntent.putExtra("videoTotalRatingCount", videoTotalRatingCount);
                videoIntent.putExtra("videoRateAvg", videoRateAvg);
                videoIntent.putExtra("videoLikePoints", videoLikePoints);
                videoIntent.putExtra("videoDislikePoints", videoDislikePoints);
                videoIntent.putExtra("videoAdPoint", videoAdPoint);
                videoIntent.putExtra("videoAdId", videoAdId);
                videoIntent.putExtra("isActivity", false);
                videoIntent.putExtra("project_id", project_id);
                videoIntent.putExtra("skipTime", skipTime);

                startActivity(videoIntent);


                // Same rule as the static button: the activity starts first, a missing
                // videoTriggerTime keeps the delay, and a non-numeric one skips the dismiss.
                if (videoTriggerTime.length() > 0) {
                    Common.triggerTime = String.valueOf(Integer.parseInt(videoTriggerTime));
                }

                m_dialog.dismiss();

            }
        });

        // The audio intent carries no skipTime and no closebuttonStatus, unlike the video and
        // static intents.
        cadbtnaudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent audioIntent = new Intent(MyService.this, AudioViewActivity.class);
                audioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                audioIntent.putExtra("audioAdUrl", audioAdUrl);
                audioIntent.putExtra("audioFreeMinute", audioFreeMinute);
                audioIntent.putExtra("audioTriggerTime", audioTriggerTime);
                audioIntent.putExtra("isAudioRating", isAudioRating);
                audioIntent.putExtra("isAudioLike", isAudioLike);
                audioIntent.putExtra("audioRatingPoints", audioRatingPoints);
                audioIntent.putExtra("audioTotalRatingCount", audioTotalRatingCount);
                audioIntent.putExtra("audioRateAvg", audioRateAvg);
                audioIntent.putExtra("audioLikePoints", audioLikePoints);
                audioIntent.putExtra("audioDislikePoints", audioDislikePoints);
                audioIntent.putExtra("audioAdPoint", audioAdPoint);
                audioIntent.putExtra("audioAdId", audioAdId);

                audioIntent.putExtra("isActivity", false);
                audioIntent.putExtra("project_id", project_id);

                startActivity(audioIntent);

                // Same order as the other buttons: the activity is already started, an empty
                // audioTriggerTime keeps the current delay, and a non-integer value throws before
                // the dismiss, so the dialog stays open.
                if (audioTriggerTime.length() > 0) {
                    Common.triggerTime = String.valueOf(Integer.parseInt(audioTriggerTime));
                }

                m_dialog.dismiss();

            }
        });

        // The purchase button opens pgUrl in an outside app and does not change
        // Common.triggerTime.
        cadbtnpurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = pgUrl.startsWith("http://") || pgUrl.startsWith("https://") ? pgUrl : "http://" + pgUrl;
                // ACTION_VIEW hands the URI to whichever installed app handles it; if none does,
                // startActivity throws here and the dismiss below does not run.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                m_dialog.dismiss();
            }
        });

        // Back and outside taps cannot close the chooser, so one of the four buttons is the only
        // way out of it.
        m_dialog.setCancelable(false);
        m_dialog.setContentView(m_view);

        // When exactly one of static, video or audio is set, that activity is launched directly
        // without any button press. isPgUrl is not considered in this check. Otherwise the
        // chooser is shown, as ScheduleAdService does, and the buttons lead to an activity.
        if (isStatic && !isVideo && !isAudio) {

            // Exactly one content flag is set: the image viewer opens at once, and m_dialog,
            // though built, is never shown.
            Intent imageIntent = new Intent(this, ImageViewActivity.class);
            imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            imageIntent.putExtra("closebuttonStatus", "0");
            imageIntent.putExtra("staticScreenType", staticScreenType);
            imageIntent.putParcelableArrayListExtra("staticAdArrayList", staticAdArrayList);
            imageIntent.putExtra("staticFreeMinute", staticFreeMinute);
            imageIntent.putExtra("staticTriggerTime", staticTriggerTime);

            imageIntent.putExtra("isStaticRating", isStaticRating);
            imageIntent.putExtra("isStaticLike", isStaticLike);
            imageIntent.putExtra("staticShowTime", staticShowTime);
            imageIntent.putExtra("staticAdPoint", staticAdPoint);

            imageIntent.putExtra("isRedirection", isRedirection);
            imageIntent.putExtra("redirectionUrl", redirectionUrl);
            imageIntent.putExtra("isActivity", false);
            imageIntent.putExtra("project_id", project_id);
            startActivity(imageIntent);

            System.out.println("staticTriggerTime " + staticTriggerTime);
            // staticTriggerTime must be an integer string, or parseInt throws and leaves
            // showDialog before stopService runs. When the response lacked the key (the empty
            // default), the current delay is kept.
            if (staticTriggerTime.length() > 0) {
                Common.triggerTime = String.valueOf(Integer.parseInt(staticTriggerTime));
            }

        } else if (!isStatic && isVideo && !isAudio) {
            // Only the video flag is set: the video viewer opens directly with the same extras the
            // video button would send, including skipTime.
            Intent videoIntent = new Intent(this, VideoViewActivity.class);
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            videoIntent.putExtra("videoAdUrl", videoAdUrl);
            videoIntent.putExtra("videoFreeMinute", videoFreeMinute);
            videoIntent.putExtra("videoTriggerTime", videoTriggerTime);

            videoIntent.putExtra("isVideoRating", isVideoRating);
            videoIntent.putExtra("isVideoLike", isVideoLike);
            videoIntent.putExtra("videoRatingPoints", videoRatingPoints);
            videoIntent.putExtra("videoTotalRatingCount", videoTotalRatingCount);
            videoIntent.putExtra("videoRateAvg", videoRateAvg);
            videoIntent.putExtra("videoLikePoints", videoLikePoints);
            videoIntent.putExtra("videoDislikePoints", videoDislikePoints);
            videoIntent.putExtra("videoAdPoint", videoAdPoint);
            videoIntent.putExtra("videoAdId", videoAdId);
            videoIntent.putExtra("isActivity", false);
            videoIntent.putExtra("project_id", project_id);
            videoIntent.putExtra("skipTime", skipTime);
            startActivity(videoIntent);


            if (videoTriggerTime.length() > 0) {
                Common.triggerTime = String.valueOf(Integer.parseInt(videoTriggerTime));
            }

        } else if (!isStatic && !isVideo && isAudio) {
            // Only the audio flag is set: the audio viewer opens directly, again without showing
            // the chooser.
            Intent audioIntent = new Intent(this, AudioViewActivity.class);
            audioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            audioIntent.putExtra("audioAdUrl", audioAdUrl);
            audioIntent.putExtra("audioFreeMinute", audioFreeMinute);
            audioIntent.putExtra("audioTriggerTime", audioTriggerTime);
            audioIntent.putExtra("isAudioRating", isAudioRating);
            audioIntent.putExtra("isAudioLike", isAudioLike);
            audioIntent.putExtra("audioRatingPoints", audioRatingPoints);
            audioIntent.putExtra("audioTotalRatingCount", audioTotalRatingCount);
            audioIntent.putExtra("audioRateAvg", audioRateAvg);
            audioIntent.putExtra("audioLikePoints", audioLikePoints);
            audioIntent.putExtra("audioDislikePoints", audioDislikePoints);
            audioIntent.putExtra("audioAdPoint", audioAdPoint);
            audioIntent.putExtra("audioAdId", audioAdId);

            audioIntent.putExtra("isActivity", false);
            audioIntent.putExtra("project_id", project_id);
            startActivity(audioIntent);

            // As above, this must parse as an integer or showDialog ends here with an exception;
            // a missing key keeps the current delay.
            if (audioTriggerTime.length() > 0) {
                Common.triggerTime = String.valueOf(Integer.parseInt(audioTriggerTime));
            }
        } else {
            // Reached when two or three content flags are set, or when none is and only isPgUrl
            // is. Example: only isPgUrl true gives a chooser that holds just the purchase button.
            m_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            m_dialog.show();
        }

        // Runs right after the launch or the show, unless a trigger-time parse above has thrown.
        // No new delayed trigger is posted here, so the next one depends on the service being
        // started again.
        stopService(currentIntent);
    }

    /**
     * Repeats the connection check made in the handler, then starts the task class of the same
     * name; the reply arrives later through onPostExecute, not as a return value.
     */
    private void callGetAdDetailAPI() {
        if (Common.isConnectionAvailable(this)) {
            System.out.println("Call Ad API");
            new callGetAdDetailAPI().execute();
        }
    }

    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Context... params) {
            // Uses the application context, so the package name compared below is the app's own
            // whichever context the caller passed in.
            final Context context = params[0].getApplicationContext();
            return isAppOnForeground(context);
        }

        private boolean isAppOnForeground(Context context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            // A null process list is treated as not in the foreground, which sends the handler
            // down the restart path.
            if (appProcesses == null) {
                return false;
            }
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Only a process named exactly like the package counts, so a secondary process
                // named with a ":suffix" never makes this return true, even when it is in the
                // foreground.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Posts the ad request and reads the response off the main thread. onPostExecute then parses
     * it on the main thread.
     */
    private class callGetAdDetailAPI extends AsyncTask<String, Void, HttpURLConnection> {

        @Override
        protected HttpURLConnection doInBackground(String... params) {

            HttpURLConnection results = callWebService();
            return results;
        }

        public HttpURLConnection callWebService() {
            HttpURLConnection urlConnection = null;
            try {

                // Builds the JSON body with isActivityAd false, the current Common.location,
                // source "app" and Common.mobileNumber.
                JSONStringer request_String = new JSONStringer().object()
                        .key("isActivityAd").value(false)
                        .key("location").value(Common.location)
                        .key("source").value("app")
                        .key("mobileNumber").value(Common.mobileNumber)
                        .endObject();

                // The body actually sent comes from Common.buildPostParameters, while the log line
                // after the URL prints the raw stringer.
                String requestBody = Common.buildPostParameters(request_String);

                System.out.println("getAdDetails_URL URL " + Common.Host_URL + ":" + Common.port_Number + Common.getAdDetails_URL);
                System.out.println("getAdDetails_URL Request " + request_String.toString());
                // The URL is assembled as host, a colon, port, then the path, so Common.Host_URL
                // has to hold the scheme and host without a trailing port.
                urlConnection = Common.makeRequest("POST",
                        Common.Host_URL + ":" + Common.port_Number + Common.getAdDetails_URL,
                        "application/json",
                        requestBody);

            } catch (Exception e) {
                System.out.println("Server Error or No Data Found.");
                e.printStackTrace();
            }
            // Returns null when building or sending the request throws. onPostExecute then fails
            // on getResponseCode and its catch logs and drops the result.
            return urlConnection;
        }

        @Override
        protected void onPostExecute(HttpURLConnection results) {
            // Stays "failure" unless the reply carries a non-null "status", so a reply without
            // that key is never parsed.
            String status = "failure";

            try {
                // A null connection from callWebService throws a NullPointerException here, and a
                // response other than HTTP 200 is ignored; neither reaches the parser.
                int responseCode = results.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    //Get the data from the server
                    InputStream in = results.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            in, "utf-8"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // A newline is added after each line; JSONObject ignores the extra
                        // whitespace when it parses the text.
                        sb.append(line + "\n");
                    }
                    reader.close();
                    in.close();
                    String ret = sb.toString();
                    System.out.println("Response Text " + ret);

                    JSONObject obj = new JSONObject(ret);

                    if (!obj.isNull("status")) {
                        status = obj.getString("status");
                    }

                    // The comparison is exact: "Failure" or "success" both go on to parsing, and
                    // only the lowercase string "failure" stops it.
                    if (status.equals("failure")) {
                        System.out.println("Fail " + status);
                    } else {
                        System.out.println("Success " + status);
                        // Exceptions from parsing, including a ClassCastException from a
                        // non-object entry in staticAds, fall through to the catch below and are
                        // only printed.
                        parseResponseJSONObject(obj);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each field keeps its default (false, 0, 0.0 or "") when its key is missing or JSON null. A
     * present value of the wrong type makes getX throw JSONException. That aborts the whole parse,
     * and the caller's catch logs it.
     */
    public void parseResponseJSONObject(JSONObject obj) throws Exception {
        // These defaults are what the Bundle carries for every key the reply leaves out or sets to
        // null.
        boolean isStatic = false;
        ArrayList<StaticAd> staticAdArrayList = new ArrayList<>();
        String staticAdUrl = "";
        int staticAdId = 0;
        int staticRatingPoints = 0;
        int staticTotalRatingCount = 0;
        int staticLikePoints = 0;
        int staticDislikePoints = 0;
        double staticRateAvg = 0.0;
        int staticScreenType = 0;
        String staticFreeMinute = "";
        String staticTriggerTime = "";
        boolean isStaticRating = false;
        boolean isStaticLike = false;
        int staticShowTime = 0;
        int staticAdPoint = 0;

        boolean isVideo = false;
        String videoAdUrl = "";
        String videoFreeMinute = "";
        String videoTriggerTime = "";
        boolean isVideoRating = false;
        boolean isVideoLike = false;
        String videoRatingPoints = "";
        int videoTotalRatingCount = 0;
        double videoRateAvg = 0.0;
        String videoLikePoints = "";
        String videoDislikePoints = "";
        int videoAdPoint = 0;
        int videoAdId = 0;

        boolean isAudio = false;
        String audioAdUrl = "";
        String audioFreeMinute = "";
        String audioTriggerTime = "";
        boolean isAudioRating = false;
        boolean isAudioLike = false;
        String audioRatingPoints = "";
        int audioTotalRatingCount = 0;
        double audioRateAvg = 0.0;
        String audioLikePoints = "";
        String audioDislikePoints = "";
        int audioAdPoint = 0;
        int audioAdId = 0;

        boolean isPgUrl = false;
        String pgUrl = "";
        boolean isRedirection = false;
        String redirectionUrl = "";

        int skipTime = 0;

        // macAddress and reason are read but their values are not stored or used.
        if (!obj.isNull("macAddress")) {
            obj.getString("macAddress");
        }

        if (!obj.isNull("reason")) {
            obj.getString("reason");
        }

        if (!obj.isNull("isStatic")) {
            isStatic = obj.getBoolean("isStatic");
        }

        if (!obj.isNull("skipTime")) {
            skipTime = obj.getInt("skipTime");
        }

        // The per-ad fields are reset once before the loop, not for each entry, so an entry
        // missing a key inherits the previous entry's value. Example: the first ad has staticAdId
        // 4 and the second omits it, so both StaticAds get 4.
        if (!obj.isNull("staticAds")) {
            JSONArray obj_arr = obj.getJSONArray("staticAds");
            staticAdUrl = "";
            staticAdId = 0;
            staticRatingPoints = 0;
            staticTotalRatingCount = 0;
            staticLikePoints = 0;
            staticDislikePoints = 0;
            staticRateAvg = 0.0;

            staticAdArrayList.clear();

            for (int i = 0; i < obj_arr.length(); i++) {
                // Each array element must be a JSON object; any other element type fails this cast
                // and aborts the whole parse.
                JSONObject obj_arr_data = (JSONObject) obj_arr.get(i);

                if (!obj_arr_data.isNull("staticAdUrl")) {
                    staticAdUrl = obj_arr_data.getString("staticAdUrl");
                }

                if (!obj_arr_data.isNull("staticAdId")) {
                    staticAdId = obj_arr_data.getInt("staticAdId");
                }

                if (!obj_arr_data.isNull("staticRatingPoints")) {
                    staticRatingPoints = obj_arr_data.getInt("staticRatingPoints");
                }

                if (!obj_arr_data.isNull("staticTotalRatingCount")) {
                    staticTotalRatingCount = obj_arr_data.getInt("staticTotalRatingCount");
                }

                if (!obj_arr_data.isNull("staticLikePoints")) {
                    staticLikePoints = obj_arr_data.getInt("staticLikePoints");
                }

                if (!obj_arr_data.isNull("staticDislikePoints")) {
                    staticDislikePoints = obj_arr_data.getInt("staticDislikePoints");
                }

                if (!obj_arr_data.isNull("staticRateAvg")) {
                    staticRateAvg = obj_arr_data.getDouble("staticRateAvg");
                }

                // One StaticAd is added per array element in array order, so an empty array yields
                // an empty list and isStatic still depends only on its own key.
                staticAdArrayList.add(new StaticAd(staticAdUrl, staticAdId, staticRatingPoints, staticTotalRatingCount, staticLikePoints, staticDislikePoints, staticRateAvg));
            }
        }

        if (!obj.isNull("staticScreenType")) {
            staticScreenType = obj.getInt("staticScreenType");
        }

        if (!obj.isNull("staticFreeMinute")) {
            staticFreeMinute = obj.getString("staticFreeMinute");
        }

        // Read with getString, which turns a JSON number such as 5 into "5", so the later parseInt
        // in showDialog accepts both forms.
        if (!obj.isNull("staticTriggerTime")) {
            staticTriggerTime = obj.getString("staticTriggerTime");
        }

        if (!obj.isNull("isStaticRating")) {
            isStaticRating = obj.getBoolean("isStaticRating");
        }

        if (!obj.isNull("isStaticLike")) {
            isStaticLike = obj.getBoolean("isStaticLike");
        }

        if (!obj.isNull("staticShowTime")) {
            staticShowTime = obj.getInt("staticShowTime");
        }

        if (!obj.isNull("staticAdPoint")) {
            staticAdPoint = obj.getInt("staticAdPoint");
        }

        if (!obj.isNull("isVideo")) {
            isVideo = obj.getBoolean("isVideo");
        }

        if (!obj.isNull("videoAdUrl")) {
            videoAdUrl = obj.getString("videoAdUrl");
        }

        if (!obj.isNull("videoFreeMinute")) {
            videoFreeMinute = obj.getString("videoFreeMinute");
        }

        if (!obj.isNull("videoTriggerTime")) {
            videoTriggerTime = obj.getString("videoTriggerTime");
        }

        if (!obj.isNull("isVideoRating")) {
            isVideoRating = obj.getBoolean("isVideoRating");
        }

        if (!obj.isNull("isVideoLike")) {
            isVideoLike = obj.getBoolean("isVideoLike");
        }

        // The video rating, like and dislike points are read as strings, while the matching static
        // fields inside staticAds are read as ints.
        if (!obj.isNull("videoRatingPoints")) {
            videoRatingPoints = obj.getString("videoRatingPoints");
        }

        if (!obj.isNull("videoTotalRatingCount")) {
            videoTotalRatingCount = obj.getInt("videoTotalRatingCount");
        }

        if (!obj.isNull("videoRateAvg")) {
            videoRateAvg = obj.getDouble("videoRateAvg");
        }

        if (!obj.isNull("videoLikePoints")) {
            videoLikePoints = obj.getString("videoLikePoints");
        }

        if (!obj.isNull("videoDislikePoints")) {
            videoDislikePoints = obj.getString("videoDislikePoints");
        }

        if (!obj.isNull("videoAdPoint")) {
            videoAdPoint = obj.getInt("videoAdPoint");
        }

        if (!obj.isNull("videoAdId")) {
            videoAdId = obj.getInt("videoAdId");
        }

        if (!obj.isNull("isAudio")) {
            isAudio = obj.getBoolean("isAudio");
        }

        if (!obj.isNull("audioAdUrl")) {
            audioAdUrl = obj.getString("audioAdUrl");
        }

        if (!obj.isNull("audioFreeMinute")) {
            audioFreeMinute = obj.getString("audioFreeMinute");
        }

        if (!obj.isNull("audioTriggerTime")) {
            audioTriggerTime = obj.getString("audioTriggerTime");
        }

        if (!obj.isNull("isAudioRating")) {
            isAudioRating = obj.getBoolean("isAudioRating");
        }

        if (!obj.isNull("isAudioLike")) {
            isAudioLike = obj.getBoolean("isAudioLike");
        }

        // The audio fields mirror the video ones key for key, down to reading the rating and like
        // points as strings.
        if (!obj.isNull("audioRatingPoints")) {
            audioRatingPoints = obj.getString("audioRatingPoints");
        }

        if (!obj.isNull("audioTotalRatingCount")) {
            audioTotalRatingCount = obj.getInt("audioTotalRatingCount");
        }

        if (!obj.isNull("audioRateAvg")) {
            audioRateAvg = obj.getDouble("audioRateAvg");
        }

        if (!obj.isNull("audioLikePoints")) {
            audioLikePoints = obj.getString("audioLikePoints");
        }

        if (!obj.isNull("audioDislikePoints")) {
            audioDislikePoints = obj.getString("audioDislikePoints");
        }

        if (!obj.isNull("audioAdPoint")) {
            audioAdPoint = obj.getInt("audioAdPoint");
        }

        if (!obj.isNull("audioAdId")) {
            audioAdId = obj.getInt("audioAdId");
        }

        if (!obj.isNull("isPgUrl")) {
            isPgUrl = obj.getBoolean("isPgUrl");
        }

        if (!obj.isNull("pgUrl")) {
            pgUrl = obj.getString("pgUrl");
        }

        if (!obj.isNull("isRedirection")) {
            isRedirection = obj.getBoolean("isRedirection");
        }

        if (!obj.isNull("redirectionUrl")) {
            redirectionUrl = obj.getString("redirectionUrl");
        }

        // The result goes through responseHandler, so showDialog runs in a later message on the main
        // looper rather than inside this parse.
        Message msgObj = responseHandler.obtainMessage();
        Bundle b = new Bundle();
        // The text itself is never read; it only has to be non-null for responseHandler to act.
        b.putString("message", "Again Ads Trigger.");

        b.putBoolean("isStatic", isStatic);
        b.putInt("staticScreenType", staticScreenType);
        // The StaticAd list travels as parcelables, so responseHandler reads it back with
        // getParcelableArrayList under the same "staticAds" key.
        b.putParcelableArrayList("staticAds", staticAdArrayList);
        b.putString("staticFreeMinute", staticFreeMinute);
        b.putString("staticTriggerTime", staticTriggerTime);
        b.putBoolean("isStaticRating", isStaticRating);
        b.putBoolean("isStaticLike", isStaticLike);
        b.putInt("staticShowTime", staticShowTime);
        b.putInt("staticAdPoint", staticAdPoint);

        b.putBoolean("isVideo", isVideo);
        b.putString("videoAdUrl", videoAdUrl);
        b.putString("videoFreeMinute", videoFreeMinute);
        b.putString("videoTriggerTime", videoTriggerTime);
        b.putBoolean("isVideoRating", isVideoRating);
        b.putBoolean("isVideoLike", isVideoLike);
        b.putString("videoRatingPoints", videoRatingPoints);
        b.putInt("videoTotalRatingCount", videoTotalRatingCount);
        b.putDouble("videoRateAvg", videoRateAvg);
        b.putString("videoLikePoints", videoLikePoints);
        b.putString("videoDislikePoints", videoDislikePoints);
        b.putInt("videoAdPoint", videoAdPoint);
        b.putInt("videoAdId", videoAdId);

        b.putBoolean("isAudio", isAudio);
        b.putString("audioAdUrl", audioAdUrl);
        b.putString("audioFreeMinute", audioFreeMinute);
        b.putString("audioTriggerTime", audioTriggerTime);
        b.putBoolean("isAudioRating", isAudioRating);
        b.putBoolean("isAudioLike", isAudioLike);
        b.putString("audioRatingPoints", audioRatingPoints);
        b.putInt("audioTotalRatingCount", audioTotalRatingCount);
        b.putDouble("audioRateAvg", audioRateAvg);
        b.putString("audioLikePoints", audioLikePoints);
        b.putString("audioDislikePoints", audioDislikePoints);
        b.putInt("audioAdPoint", audioAdPoint);
        b.putInt("audioAdId", audioAdId);

        b.putBoolean("isPgUrl", isPgUrl);
        b.putString("pgUrl", pgUrl);
        b.putBoolean("isRedirection", isRedirection);
        b.putString("redirectionUrl", redirectionUrl);
        // skipTime is the last value packed; responseHandler reads every key put here, so a new
        // field must be added both here and there.
        b.putInt("skipTime", skipTime);

        msgObj.setData(b);
        // sendMessage queues the Bundle on the main looper, so showDialog runs only after
        // onPostExecute has returned.
        responseHandler.sendMessage(msgObj);

    }

}
