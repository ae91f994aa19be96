/*
 * Runs as a started service that waits until a daily time of day taken from Common.scheduleTime,
 * then asks a server for ad details and offers the returned ads in a system-level dialog.
 * onStartCommand posts a delayed message to handler; when it fires, a callGetAdDetailAPI task
 * sends a POST request in the background and, back on the main thread, parseResponseJSONObject
 * turns the reply into plain values. Those values travel in a Bundle through responseHandler to
 * showDialog, which shows buttons for the static, video, audio and purchase options and starts the
 * matching activity. When exactly one of the static, video or audio flags is set, that activity is
 * launched at once without waiting for a click. The project_id field, filled from the start
 * intent, is passed to every ad activity.
 */
package com.pelraren.cscezone;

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
import android.view.View.OnClickListener;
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
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Handler callbacks and onPostExecute run on the main thread, where the dialog and every
 * startActivity call in this class are made; only the network request runs on a worker thread.
 */
public class ScheduleAdService extends Service {
	String restoredssid			= "";
	long restoredExpireTime		= 0;
	/**
	 * Copied from the start intent and forwarded to ImageViewActivity, VideoViewActivity and
	 * AudioViewActivity. It keeps its prior value when the intent carries no extras at all, and if
	 * extras exist without the key, getInt resets it to 0.
	 */
	private int project_id				= 0;
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service is driven only through
		// onStartCommand.
		return null;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any failure below, from a null intent to a time string that is not numeric, lands in the
		// catch and leaves nothing scheduled, while START_STICKY is still returned.
		try{
			Bundle extras 		= intent.getExtras();
			if (extras != null) {
					project_id = extras.getInt("project_id");
  			}
			// Common.scheduleTime is read as hours and minutes joined by one colon, such as 21:15;
			// any other number of parts skips scheduling without an error.
			String[] splitTime = Common.scheduleTime.split(":");
			if(splitTime.length==2){
				// The calendar starts from the current moment and only hour and minute are
				// replaced, so seconds and milliseconds keep their current values.
				Calendar cal = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(splitTime[0]));
				cal.set(Calendar.MINUTE,Integer.parseInt(splitTime[1]));
				// Worked example: with scheduleTime 09:30 and a current time of 10:00, today's
				// 09:30 is already past, so the target becomes 09:30 tomorrow and diff is about
				// 23.5 hours; at 08:00 the target stays today and diff is about 1.5 hours.
				if (cal.getTimeInMillis() < System.currentTimeMillis()) {
					cal.add(Calendar.DAY_OF_MONTH, 1);
				}
				Date date = cal.getTime();

				// delay until the scheduled time of day
				long diff = date.getTime() - System.currentTimeMillis();
				// handler only checks that the message key is present; its text is never compared.
				// Each start of the service posts one more delayed message, so repeated starts
				// queue repeated fetches.
				Message msgObj = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("message", "Push Dialog.");
				msgObj.setData(b);
				// A time that has already passed today was moved to tomorrow above.
				handler.sendMessageDelayed(msgObj, diff);
			}
		} catch (Exception e) {
			System.out.println("Thread Exception.");
		}
		
		// START_STICKY asks the system to recreate the service after it is killed; such a restart
		// can deliver a null intent, which the catch above absorbs.
		return START_STICKY;

	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	/**
	 * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
	 * that creates the service, which for a service is the main thread. With no connection when
	 * the delayed message arrives, the message is dropped and nothing is retried.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String aResponse = msg.getData().getString("message");
			if ((null != aResponse)) {
				System.out.println("Schedule Ads AFTER TRIGGER TIME HIT URL");
				// getApplicationContext is used because inside this anonymous Handler the word
				// this names the Handler, not the service.
				if(Common.isConnectionAvailable(getApplicationContext())){
					callGetAdDetailAPI();
				}
			}
		}
	};
	
	/**
	 * Builds and shows a borderless dialog with one button per flagged option; each button
	 * forwards its group of parameters as extras to the matching activity and then dismisses the
	 * dialog. Called from responseHandler on the main thread. The parameters are captured by the
	 * click listeners, so they must not be reassigned inside this method.
	 */
	public void showDialog(boolean isStatic,int staticScreenType,ArrayList<StaticAd> staticAdArrayList,String staticFreeMinute,String staticTriggerTime,boolean isStaticRating,boolean isStaticLike,int staticShowTime,int staticAdPoint,
			boolean isVideo,String videoAdUrl,String videoFreeMinute,String videoTriggerTime,boolean isVideoRating,boolean isVideoLike,String videoRatingPoints,int videoTotalRatingCount,double videoRateAvg,String videoLikePoints,String videoDislikePoints,int videoAdPoint,int videoAdId,
			boolean isAudio,String audioAdUrl,String audioFreeMinute,String audioTriggerTime,boolean isAudioRating,boolean isAudioLike,String audioRatingPoints,int audioTotalRatingCount,double audioRateAvg,String audioLikePoints,String audioDislikePoints,int audioAdPoint,int audioAdId,
			boolean isPgUrl,String pgUrl,boolean isRedirection,String redirectionUrl,int skipTime){

		// Set in shared state on every call and not cleared anywhere in this class.
		Common.isSchedule = true;
		System.out.println("Schedule Ad Service");
		 String msg 				= "Do you want to see?";
		 // Built on the application context rather than an activity, which is why the window type
		 // is changed to a system alert before show below.
		 final Dialog m_dialog 		= new Dialog (getApplicationContext(),R.style.Dialog_No_Border);
		 m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  	 Rect displayRectangle = new Rect();
	     LayoutInflater m_inflater 	= (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	     // Inflated with a null parent, so the view has no layout parameters from a container
	     // until setContentView attaches it to the dialog.
	     View m_view 				= m_inflater.inflate(R.layout.showdialogwithouttitle_ads, null);
	     LinearLayout m_llMain 		= (LinearLayout) m_view.findViewById(R.id.cadllMain);
	     
	     m_view.setMinimumWidth((int)(displayRectangle.width() * 0.7f));
	     m_view.setMinimumHeight((int)(displayRectangle.height() *0.5f));
	     
	     m_llMain.setBackgroundResource(R.drawable.btn_style_border_roundcorner);
	     TextView messagetxt 		= (TextView) m_view.findViewById(R.id.messagetxt);
	     Button cadbtnstatic 		= (Button) m_view.findViewById(R.id.cadbtnstatic);
	     Button cadbtnvideo 		= (Button) m_view.findViewById(R.id.cadbtnvideo);
	     Button cadbtnaudio 		= (Button) m_view.findViewById(R.id.cadbtnaudio);
	     Button cadbtnpurchase 		= (Button) m_view.findViewById(R.id.cadbtnpurchase);
	     // Each button is shown only when its flag is true; hidden buttons use GONE so they take
	     // no space in the layout.
	     if(isStatic){
	    	 cadbtnstatic.setVisibility(View.VISIBLE);
	     }else{
	    	 cadbtnstatic.setVisibility(View.GONE);
	     }
	     if(isVideo){
	    	 cadbtnvideo.setVisibility(View.VISIBLE);
	     }else{
	    	 cadbtnvideo.setVisibility(View.GONE);
	     }
	     if(isAudio){
	    	 cadbtnaudio.setVisibility(View.VISIBLE);
	     }else{
	    	 cadbtnaudio.setVisibility(View.GONE);
	     }
	     if(isPgUrl){
	    	 cadbtnpurchase.setVisibility(View.VISIBLE);
	     }else{
	    	 cadbtnpurchase.setVisibility(View.GONE);
	     }
	 	
	     messagetxt.setText(msg);
	     // The static button sends the static group plus the redirection values.
	     // FLAG_ACTIVITY_NEW_TASK is needed because a service context has no task of its own to
	     // start an activity into.
	     cadbtnstatic.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View arg0) {
					// ScheduleAdService.this is needed here because inside the listener the word
					// this is the listener.
					Intent imageIntent 				= new Intent(ScheduleAdService.this, ImageViewActivity.class);
					imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					imageIntent.putExtra("closebuttonStatus", "0");
					imageIntent.putExtra("staticScreenType", staticScreenType);
					imageIntent.putExtra("staticAdArrayList", staticAdArrayList);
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
					System.out.println("staticTriggerTime "+staticTriggerTime);
					m_dialog.dismiss();
		}
	});
		// The video button sends the video group plus skipTime; skipTime is passed only to
		// VideoViewActivity.
		cadbtnvideo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent videoIntent 					= new Intent(ScheduleAdService.this, VideoViewActivity.class);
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
					m_dialog.dismiss();
				}
			});
		// The audio button mirrors the video one with the audio group and without skipTime.
		cadbtnaudio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent audioIntent 					= new Intent(ScheduleAdService.this, AudioViewActivity.class);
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
				m_dialog.dismiss();
			}
		});
	     cadbtnpurchase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = pgUrl.startsWith("http://") || pgUrl.startsWith("https://") ? pgUrl : "http://" + pgUrl;
				// ACTION_VIEW lets the system choose which installed app opens the link.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				m_dialog.dismiss();
			}
		});
	 	// stopService only requests the stop; onDestroy cannot run until this main-thread method
	 	// returns, so the remaining lines still run and the dialog is still shown.
	 	stopService(new Intent(getBaseContext(), ScheduleAdService.class));
	  	// Not cancelable, so the back key and outside touches leave it open; only a button tap, or
	  	// the automatic launch below, dismisses it.
	  	m_dialog.setCancelable(false);
	    m_dialog.setContentView(m_view);
	    // TYPE_SYSTEM_ALERT lets a dialog without an activity window appear over other apps. It
	    // needs the SYSTEM_ALERT_WINDOW permission, and without it show would throw.
	    m_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	    m_dialog.show();
	    
		// When exactly one of static, video or audio is flagged, the matching activity is launched
		// right away and the dialog is dismissed, so no choice is offered; isPgUrl is not part of
		// this test. Example: isStatic true with isVideo and isAudio false opens ImageViewActivity
		// at once, even if the purchase button was made visible. With two or more of them set, or
		// none, the dialog stays until a button is tapped.
		if(isStatic && !isVideo && !isAudio){
			Intent imageIntent 				= new Intent(ScheduleAdService.this, ImageViewActivity.class);
			imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			imageIntent.putExtra("closebuttonStatus", "0");
			imageIntent.putExtra("staticScreenType", staticScreenType);
			imageIntent.putExtra("staticAdArrayList", staticAdArrayList);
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
			System.out.println("staticTriggerTime "+staticTriggerTime);
			m_dialog.dismiss();
		}else if((!isStatic)&&isVideo && !isAudio){
			Intent videoIntent 					= new Intent(ScheduleAdService.this, VideoViewActivity.class);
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
			m_dialog.dismiss();
		}else if((!isStatic)&&!isVideo && isAudio){
			Intent audioIntent 				= new Intent(ScheduleAdService.this, AudioViewActivity.class);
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
			m_dialog.dismiss();
		}
	}

	/**
	 * Checks the connection again with the service context and, if one is available, starts a new
	 * task. Each call creates its own instance because an AsyncTask can be executed only once.
	 */
	private void callGetAdDetailAPI() {
		if(Common.isConnectionAvailable(this)){
			new callGetAdDetailAPI().execute();
		}
	}

        /**
         * Copies the server reply into local values and passes them to responseHandler. A key that
         * is absent or JSON null keeps its default. A value that cannot be converted to the
         * requested type throws, and the onPostExecute catch logs it, so nothing is shown.
         */
        public void parseResponseJSONObject(JSONObject obj) throws Exception{
      	  	// These defaults are what the dialog receives for any key the reply omits; for
      	  	// example, a reply without isVideo leaves the video button hidden.
      	  	String		macAddress		 	= "";
      		@SuppressWarnings("unused")
			String					reason 			= "";
			boolean									isStatic 							= false;
			ArrayList<StaticAd>						staticAdArrayList 					= new ArrayList<StaticAd>();
			int										staticScreenType 					= 0;
			String									staticFreeMinute 					= "";
			String									staticTriggerTime 					= "";
			boolean									isStaticRating 						= false;
			boolean									isStaticLike 						= false;
			int										staticShowTime 						= 0;
			int										staticAdPoint 						= 0;
			boolean									isVideo 							= false;
			String									videoAdUrl 							= "";
			String									videoFreeMinute 					= "";
			String									videoTriggerTime 					= "";
			boolean									isVideoRating 						= false;
			boolean									isVideoLike 						= false;
			String									videoRatingPoints 					= "";
			int										videoTotalRatingCount 				= 0;
			double									videoRateAvg 						= 0.0d;
			String									videoLikePoints 					= "";
			String									videoDislikePoints 					= "";
			int										videoAdPoint 						= 0;
			int										videoAdId 							= 0;
			boolean									isAudio 							= false;
			String									audioAdUrl 							= "";
			String									audioFreeMinute 					= "";
			String									audioTriggerTime 					= "";
			boolean									isAudioRating 						= false;
			boolean									isAudioLike 						= false;
			String									audioRatingPoints 					= "";
			int										audioTotalRatingCount 				= 0;
			double									audioRateAvg 						= 0.0d;
			String									audioLikePoints 					= "";
			String									audioDislikePoints 					= "";
			int										audioAdPoint 						= 0;
			int										audioAdId 							= 0;
			boolean									isPgUrl 							= false;
			String									pgUrl 								= "";
			boolean									isRedirection 						= false;
			String									redirectionUrl 						= "";
			int										skipTime 							= 0;


				// macAddress gates the whole result: when it is absent, null or empty, every other
				// field is still parsed but nothing is posted.
				if(!obj.isNull("macAddress")) {
					  macAddress 						= obj.getString("macAddress");
		          }
				if(!obj.isNull("reason")) {
					  reason 							= obj.getString("reason");
		          }
				if(!obj.isNull("isStatic")) {
					isStatic 							= obj.getBoolean("isStatic");
		          }
				if(!obj.isNull("skipTime")) {
					skipTime 							= obj.getInt("skipTime");
		          }
				// Each element of staticAds becomes one StaticAd in array order. The per-element
				// values are declared outside the loop, so a key missing from one element keeps
				// the previous element's value: if the first has staticAdId 5 and the second has
				// none, both ads get 5.
				if(!obj.isNull("staticAds")) {
					JSONArray obj_arr 					= obj.getJSONArray("staticAds");

					String									staticAdUrl 				= "";
					int										staticAdId 					= 0;
					int										staticRatingPoints 			= 0;
					int										staticTotalRatingCount 		= 0;
					int										staticLikePoints 			= 0;
					int										staticDislikePoints 		= 0;
					double									staticRateAvg 				= 0.0d;
				  for (int i = 0; i < obj_arr.length(); i++) {
					  // Every element must be a JSON object; any other value makes the cast throw,
					  // which stops parsing so that nothing is shown.
					  JSONObject obj_arr_data 			= (JSONObject) obj_arr.get(i);
					 	if(!obj_arr_data.isNull("staticAdUrl")) {
					 		staticAdUrl 				= obj_arr_data.getString("staticAdUrl");
			          }
					 	if(!obj_arr_data.isNull("staticAdId")) {
					 		staticAdId 					= obj_arr_data.getInt("staticAdId");
			          }
					 	if(!obj_arr_data.isNull("staticRatingPoints")) {
					 		staticRatingPoints 			= obj_arr_data.getInt("staticRatingPoints");
			          }
					 	if(!obj_arr_data.isNull("staticTotalRatingCount")) {
					 		staticTotalRatingCount 		= obj_arr_data.getInt("staticTotalRatingCount");
			          }
					 	if(!obj_arr_data.isNull("staticLikePoints")) {
					 		staticLikePoints 			= obj_arr_data.getInt("staticLikePoints");
			          }
					 	if(!obj_arr_data.isNull("staticDislikePoints")) {
					 		staticDislikePoints 		= obj_arr_data.getInt("staticDislikePoints");
			          }
					 	if(!obj_arr_data.isNull("staticRateAvg")) {
					 		staticRateAvg 				= obj_arr_data.getDouble("staticRateAvg");
			          }

					 	StaticAd s1 = new StaticAd(
						 		  staticAdUrl,
						 		  staticAdId,
						 		  staticRatingPoints,
						 		  staticTotalRatingCount,
						 		  staticLikePoints,
						 		  staticDislikePoints,
						 		  staticRateAvg
						 		  );
					 	staticAdArrayList.add(s1);
				  }
		        }
				// getInt and getBoolean also accept strings that convert, such as "3" or "true",
				// and throw on anything else, which ends parsing.
				if(!obj.isNull("staticScreenType")) {
					staticScreenType 					= obj.getInt("staticScreenType");
		        }
				if(!obj.isNull("staticFreeMinute")) {
					staticFreeMinute 					= obj.getString("staticFreeMinute");
		        }
				if(!obj.isNull("staticTriggerTime")) {
					staticTriggerTime 					= obj.getString("staticTriggerTime");
		        }
				if(!obj.isNull("isStaticRating")) {
					isStaticRating 						= obj.getBoolean("isStaticRating");
		        }
				if(!obj.isNull("isStaticLike")) {
					isStaticLike 						= obj.getBoolean("isStaticLike");
		        }
				if(!obj.isNull("staticShowTime")) {
					staticShowTime 						= obj.getInt("staticShowTime");
		        }
				if(!obj.isNull("staticAdPoint")) {
					staticAdPoint 						= obj.getInt("staticAdPoint");
		        }

				if(!obj.isNull("isVideo")) {
					isVideo 							= obj.getBoolean("isVideo");
		        }
				if(!obj.isNull("videoAdUrl")) {
					videoAdUrl 							= obj.getString("videoAdUrl");
		        }
				if(!obj.isNull("videoFreeMinute")) {
					videoFreeMinute 					= obj.getString("videoFreeMinute");
		        }
				if(!obj.isNull("videoTriggerTime")) {
					videoTriggerTime 					= obj.getString("videoTriggerTime");
		        }
				if(!obj.isNull("isVideoRating")) {
					isVideoRating 						= obj.getBoolean("isVideoRating");
		        }
				if(!obj.isNull("isVideoLike")) {
					isVideoLike 						= obj.getBoolean("isVideoLike");
		        }
				// The video rating, like and dislike points are read as strings, unlike the
				// integer fields of StaticAd, so a numeric value such as 4 arrives as the text 4.
				if(!obj.isNull("videoRatingPoints")) {
					videoRatingPoints 					= obj.getString("videoRatingPoints");
		        }
				if(!obj.isNull("videoTotalRatingCount")) {
					videoTotalRatingCount 				= obj.getInt("videoTotalRatingCount");
		        }
				if(!obj.isNull("videoRateAvg")) {
					videoRateAvg 						= obj.getDouble("videoRateAvg");
		        }
				if(!obj.isNull("videoLikePoints")) {
					videoLikePoints 					= obj.getString("videoLikePoints");
		        }
				if(!obj.isNull("videoDislikePoints")) {
					videoDislikePoints 					= obj.getString("videoDislikePoints");
		        }
				if(!obj.isNull("videoAdPoint")) {
					videoAdPoint 						= obj.getInt("videoAdPoint");
		        }
				if(!obj.isNull("videoAdId")) {
					videoAdId 							= obj.getInt("videoAdId");
		        }
				// The audio group repeats the video group's keys and types with an audio prefix.
				if(!obj.isNull("isAudio")) {
					isAudio 							= obj.getBoolean("isAudio");
		        }
				if(!obj.isNull("audioAdUrl")) {
					audioAdUrl 							= obj.getString("audioAdUrl");
		        }
				if(!obj.isNull("audioFreeMinute")) {
					audioFreeMinute 					= obj.getString("audioFreeMinute");
		        }
				if(!obj.isNull("audioTriggerTime")) {
					audioTriggerTime 					= obj.getString("audioTriggerTime");
		        }
				if(!obj.isNull("isAudioRating")) {
					isAudioRating 						= obj.getBoolean("isAudioRating");
		        }
				if(!obj.isNull("isAudioLike")) {
					isAudioLike 						= obj.getBoolean("isAudioLike");
		        }
				if(!obj.isNull("audioRatingPoints")) {
					audioRatingPoints 					= obj.getString("audioRatingPoints");
		        }
				if(!obj.isNull("audioTotalRatingCount")) {
					audioTotalRatingCount 				= obj.getInt("audioTotalRatingCount");
		        }
				if(!obj.isNull("audioRateAvg")) {
					audioRateAvg 						= obj.getDouble("audioRateAvg");
		        }
				if(!obj.isNull("audioLikePoints")) {
					audioLikePoints 					= obj.getString("audioLikePoints");
		        }
				if(!obj.isNull("audioDislikePoints")) {
					audioDislikePoints 					= obj.getString("audioDislikePoints");
		        }
				if(!obj.isNull("audioAdPoint")) {
					audioAdPoint 						= obj.getInt("audioAdPoint");
		        }
				if(!obj.isNull("audioAdId")) {
					audioAdId 							= obj.getInt("audioAdId");
		        }
				// isPgUrl alone is enough for responseHandler to show the dialog, even when no ad
				// kind is flagged.
				if(!obj.isNull("isPgUrl")) {
					isPgUrl 							= obj.getBoolean("isPgUrl");
		        }
				if(!obj.isNull("pgUrl")) {
					pgUrl 								= obj.getString("pgUrl");
		        }
				if(!obj.isNull("isRedirection")) {
					isRedirection 						= obj.getBoolean("isRedirection");
		        }
				if(!obj.isNull("redirectionUrl")) {
					redirectionUrl 						= obj.getString("redirectionUrl");
		        }

				// The dialog is posted through responseHandler, not shown inline. It appears after
				// the current onPostExecute returns.
				if(macAddress.length()>0){
					// Every key written here is read back under the same name in responseHandler,
					// with the list stored under staticAds; renaming one side without the other
					// silently yields a default value.
					Message msgObj 	= responseHandler.obtainMessage();
					Bundle b 		= new Bundle();
					b.putString("message", "Again Ads Trigger.");
					b.putBoolean("isStatic", isStatic);
					b.putInt("staticScreenType", staticScreenType);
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
					b.putInt("skipTime", skipTime);
					msgObj.setData(b);
					responseHandler.sendMessage(msgObj);
					}
			}

	/**
	 * doInBackground sends the request and reads the reply on a worker thread. onPostExecute
	 * parses the reply on the main thread.
	 */
	private class callGetAdDetailAPI  extends AsyncTask<String, Void, HttpURLConnection> {
        @Override
        protected HttpURLConnection doInBackground(String... params) {
            // The params array is not used; execute is called with no arguments.
            return callWebService();
        }
        /**
         * Returns the connection from Common.makeRequest, or null when building the request or the
         * call throws; a null result makes onPostExecute do nothing.
         */
        public HttpURLConnection callWebService() {
        	HttpURLConnection  urlConnection   = null;
            JSONStringer request_String			= null;
			try {
				// Builds the JSON object
				// {"isActivityAd":false,"location":Common.location,"source":"app"}, with the keys
				// in that order.
				request_String 			= new JSONStringer()
						.object()
						.key("isActivityAd")
						.value(false)
						.key("location")
						.value(Common.location)
						.key("source")
						.value("app")
						.endObject();
				String requestBody   = Common.buildPostParameters(request_String);
				System.out.println("getAdDetails_URL URL "+Common.Host_URL+":"+Common.port_Number+Common.getAdDetails_URL);
				System.out.println("getAdDetails_URL Request "+request_String.toString());
				urlConnection =Common.makeRequest("POST", Common.Host_URL+":"+Common.port_Number+Common.getAdDetails_URL, "application/json", requestBody);
			} catch (Exception e) {
				System.out.println("Server Error or No Data Found.");
				e.printStackTrace();
			}
			return urlConnection;
              }

        @Override
        protected void onPostExecute(HttpURLConnection results) {
                try{
          	  	  if(null!=results){
          	  		  // Only HTTP 200 is read; any other status, including other 2xx codes, is
          	  		  // dropped without a log line.
          	  		  int responseCode 					= results.getResponseCode();
          	  		  if(responseCode==HttpURLConnection.HTTP_OK) {
          	  			  InputStream in 				= results.getInputStream();
          	  			  BufferedReader reader 		= new BufferedReader(new InputStreamReader(in, "utf-8"), 8);
          	  			  StringBuilder sb 				= new StringBuilder();
          	  			  String line 					= null;
          	  			  // Lines are rejoined with newline characters, which the JSON parser
          	  			  // treats as whitespace.
          	  			  while ((line = reader.readLine()) != null) {
          	  				  sb.append(line + "\n");
          	  			  }
						  reader.close();
						  in.close();
						  String ret 					= sb.toString();
						  System.out.println("Response Text "+ret);
						  JSONObject obj 				= new JSONObject(ret);
						  // A missing or null status counts as failure. Any other value, compared
						  // case-sensitively with failure, counts as success, so both "success"
						  // and "FAILURE" lead to parsing.
						  String status             	= "failure";
						  if(!obj.isNull("status")) {
							  status 					= obj.getString("status");
						  }
						  if(status.equals("failure")){
							  System.out.println("Fail "+status);
						  } else {
							  System.out.println("Success "+status);
							  parseResponseJSONObject(obj);
						  }
          	  		  }
          	  	  }
              } catch(Exception e){
            	  // Covers I/O, JSON and parsing errors alike; each is only printed, and the
            	  // scheduled run ends without a dialog.
            	  e.printStackTrace();
              }
      }
  }

	 /**
	  * Unpacks the Bundle built in parseResponseJSONObject and hands the values to showDialog on
	  * the main thread. A key missing from the Bundle reads as false, 0, 0.0 or null, depending on
	  * the getter.
	  */
	 private final Handler responseHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	                String aResponse 						= msg.getData().getString("message");
	                boolean									isStatic 							= msg.getData().getBoolean("isStatic");
	    			// The list is never null for a message posted by parseResponseJSONObject,
	    			// because that method always starts from a new list, which stays empty when
	    			// the reply has no staticAds.
	    			ArrayList<StaticAd>						staticAdArrayList 					= msg.getData().getParcelableArrayList("staticAds");
	    			int										staticScreenType 					= msg.getData().getInt("staticScreenType");
	    			String									staticFreeMinute 					= msg.getData().getString("staticFreeMinute");
	    			String									staticTriggerTime 					= msg.getData().getString("staticTriggerTime");
	    			boolean									isStaticRating 						= msg.getData().getBoolean("isStaticRating");
	    			boolean									isStaticLike 						= msg.getData().getBoolean("isStaticLike");
	    			int										staticShowTime 						= msg.getData().getInt("staticShowTime");
	    			int										staticAdPoint 						= msg.getData().getInt("staticAdPoint");
	    			boolean									isVideo 							= msg.getData().getBoolean("isVideo");
	    			String									videoAdUrl 							= msg.getData().getString("videoAdUrl");
	    			String									videoFreeMinute 					= msg.getData().getString("videoFreeMinute");
	    			String									videoTriggerTime 					= msg.getData().getString("videoTriggerTime");
	    			boolean									isVideoRating 						= msg.getData().getBoolean("isVideoRating");
	    			boolean									isVideoLike 						= msg.getData().getBoolean("isVideoLike");
	    			String									videoRatingPoints 					= msg.getData().getString("videoRatingPoints");
	    			int										videoTotalRatingCount 				= msg.getData().getInt("videoTotalRatingCount");
	    			double									videoRateAvg 						= msg.getData().getDouble("videoRateAvg");
	    			String									videoLikePoints 					= msg.getData().getString("videoLikePoints");
	    			String									videoDislikePoints 					= msg.getData().getString("videoDislikePoints");
	    			int										videoAdPoint 						= msg.getData().getInt("videoAdPoint");
	    			int										videoAdId 							= msg.getData().getInt("videoAdId");
	    			boolean									isAudio 							= msg.getData().getBoolean("isAudio");
	    			String									audioAdUrl 							= msg.getData().getString("audioAdUrl");
	    			String									audioFreeMinute 					= msg.getData().getString("audioFreeMinute");
	    			String									audioTriggerTime 					= msg.getData().getString("audioTriggerTime");
	    			boolean									isAudioRating 						= msg.getData().getBoolean("isAudioRating");
	    			boolean									isAudioLike 						= msg.getData().getBoolean("isAudioLike");
	    			String									audioRatingPoints 					= msg.getData().getString("audioRatingPoints");
	    			int										audioTotalRatingCount 				= msg.getData().getInt("audioTotalRatingCount");
	    			double									audioRateAvg 						= msg.getData().getDouble("audioRateAvg");
	    			String									audioLikePoints 					= msg.getData().getString("audioLikePoints");
	    			String									audioDislikePoints 					= msg.getData().getString("audioDislikePoints");
	    			int										audioAdPoint 						= msg.getData().getInt("audioAdPoint");
	    			int										audioAdId 							= msg.getData().getInt("audioAdId");
	    			boolean									isPgUrl 							= msg.getData().getBoolean("isPgUrl");
	    			String									pgUrl 								= msg.getData().getString("pgUrl");
	    			boolean									isRedirection 						= msg.getData().getBoolean("isRedirection");
	    			String									redirectionUrl 						= msg.getData().getString("redirectionUrl");
	    			int										skipTime 							= msg.getData().getInt("skipTime");


	                // The dialog appears only if the message key is present and at least one of
	                // isPgUrl, isStatic, isVideo or isAudio is true; with all four false, the
	                // reply is dropped.
	                if ((null != aResponse)&&(isPgUrl||(isStatic ||isVideo ||isAudio))) {
						showDialog(isStatic, staticScreenType, staticAdArrayList, staticFreeMinute, staticTriggerTime, isStaticRating, isStaticLike,
								staticShowTime, staticAdPoint, isVideo, videoAdUrl, videoFreeMinute, videoTriggerTime, isVideoRating, isVideoLike, videoRatingPoints, videoTotalRatingCount, videoRateAvg, videoLikePoints, videoDislikePoints, videoAdPoint, videoAdId,
								isAudio, audioAdUrl, audioFreeMinute, audioTriggerTime, isAudioRating, isAudioLike, audioRatingPoints, audioTotalRatingCount, audioRateAvg, audioLikePoints, audioDislikePoints, audioAdPoint, audioAdId,
								isPgUrl, pgUrl, isRedirection, redirectionUrl, skipTime);
	                }
	        }
	};
}
