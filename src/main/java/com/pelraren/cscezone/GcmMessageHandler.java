/*
 * Turns an incoming push message into a system notification that opens the offer detail screen.
 * onHandleIntent copies the message, text, image URL and validity dates from the intent extras
 * into fields, then picks a path. With both a message and an image URL, the sendNotification task
 * downloads the image off the main thread and posts a big-picture notification. With only a
 * message, showNotification posts a plain one at once. Both paths use notification id 0 and
 * PendingIntent request code 0, so a new push replaces the previous notification and its extras.
 */
package com.pelraren.cscezone;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelraren.offer.CoupanDetailActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("NewApi") public class GcmMessageHandler extends IntentService {
	private Handler handler;
	/**
	 * These fields carry the latest push. sendNotification copies mes, text, imageUrl and the
	 * valid dates when it is created, so it shows the push it was started for.
	 */
	String mes = "",text = "";
	String imageUrl = "";
	String validFrom = "";
	String validTo = "";
	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// getString returns null for any key the push lacks. If the intent has no extras at all,
		// the fields keep whatever an earlier intent handled by this service instance left in
		// them.
		Bundle extras = intent.getExtras();
		if(extras!=null) {
			mes = extras.getString("message");
			text = extras.getString("text");
			imageUrl = extras.getString("imgUrl");
			validFrom = extras.getString("validFrom");
			validTo = extras.getString("validTo");
		}
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		System.out.println("Message "+mes);
		System.out.println("imageUrl "+imageUrl);
		// Message and image URL both present takes the big-picture path, message alone takes the
		// plain path, and a null message posts nothing. An empty imgUrl still counts as present,
		// so new URL throws MalformedURLException and onPostExecute receives a null bitmap.
		if(mes!=null && imageUrl!=null) {
			new sendNotification(GcmMessageHandler.this).execute(mes,imageUrl);
		} else if(mes!=null){
			showNotification();
		}
		Log.i("GCM", "Received : (" + messageType + ")  "	+ (extras!=null ? extras.getString("message") : null));
		// Called as soon as a path is chosen, so it does not wait for the image download started
		// above.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	public void showNotification() {
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(GcmMessageHandler.this,CoupanDetailActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing CoupanDetailActivity to the top and hands
		// it this intent rather than starting a second copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("id", 0);
		notificationIntent.putExtra("title", "Notification");
		notificationIntent.putExtra("heading", mes);
		notificationIntent.putExtra("description", text);
		// The plain path passes an empty image URL, so no picture address reaches the detail
		// screen.
		notificationIntent.putExtra("imgUrl", "");
		notificationIntent.putExtra("valid_to", validTo);
		notificationIntent.putExtra("valid_from", validFrom);
		// FLAG_UPDATE_CURRENT with request code 0 rewrites the extras of a pending intent left by
		// an earlier notification, so a tap carries the latest push's data.
		PendingIntent pendingIntent = PendingIntent.getActivity(GcmMessageHandler.this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification.Builder(this).setContentTitle(getResources().getString(R.string.app_name)).setContentText(mes)
				.setSmallIcon(R.drawable.ic_launcher)
				.addAction(android.R.drawable.ic_menu_view, "View details", pendingIntent)
				.setContentIntent(pendingIntent).setTicker(mes).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);
	}

	/**
	 * Runs in two phases: doInBackground fetches the image over HTTP and returns the decoded
	 * bitmap, or null after a malformed URL or I/O failure; onPostExecute then builds and posts
	 * the notification with that bitmap.
	 */
	@SuppressLint("NewApi") private class sendNotification extends AsyncTask<String, Void, Bitmap> {
		String message;
		String heading = mes, description = text, imgUrl = imageUrl, valid_to = validTo, valid_from = validFrom;
		Context ctx;
		public sendNotification(Context context) {
			ctx = context;
		}
		@Override
		protected Bitmap doInBackground(String... urlBitmap) {
			// Used for the content, summary and ticker text. The "heading" extra takes the copy of
			// mes instead.
			message = urlBitmap[0];
			URL url;
			HttpURLConnection connection = null;
			try {
				url = new URL(urlBitmap[1]);
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream in = connection.getInputStream();
				// decodeStream itself returns null when the bytes are not a decodable image, which
				// reaches onPostExecute the same way as a failed download.
				return BitmapFactory.decodeStream(in);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// disconnect also closes the stream
				if (connection != null) {
					connection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Any exception while building or posting is printed and swallowed, leaving no
			// notification for this push.
			try {
				NotificationManager notificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE);
				System.out.println("RRRRRRRRRRRRRR "+result);
				Intent notificationIntent = new Intent(GcmMessageHandler.this,CoupanDetailActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				notificationIntent.putExtra("id", 0);
				notificationIntent.putExtra("title", "Notification");
				notificationIntent.putExtra("heading", heading);
				notificationIntent.putExtra("description", description);
				notificationIntent.putExtra("imgUrl", imgUrl);
				notificationIntent.putExtra("valid_to", valid_to);
				notificationIntent.putExtra("valid_from", valid_from);
				PendingIntent pendingIntent = PendingIntent.getActivity(GcmMessageHandler.this, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
				NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
				notiStyle.setSummaryText(message);
				notiStyle.bigPicture(result);
				long when = System.currentTimeMillis();
				NotificationCompat.Builder mBuilder = new android.support.v7.app.NotificationCompat.Builder(ctx);
				Notification notification = mBuilder.setContentTitle(ctx.getResources().getString(R.string.app_name)).setContentText(message).
						addAction(android.R.drawable.ic_menu_view, "View details", pendingIntent).
						setContentIntent(pendingIntent).setSmallIcon(R.drawable.ic_launcher).
						setWhen(when).setStyle(notiStyle).setTicker(message).setAutoCancel(true).build();

				// This assignment replaces every flag the builder set with just FLAG_AUTO_CANCEL;
				// the defaults below are then ORed in.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notification.defaults |= Notification.DEFAULT_LIGHTS;
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.defaults |= Notification.DEFAULT_VIBRATE;

				// Same id 0 as showNotification, so the two paths replace each other's
				// notification.
				notificationManager.notify(0, notification);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Decodes the file downsampled by powers of two until either side would drop below 70 px
		private Bitmap decodeFile(File f) {
			Bitmap b = null;
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// The first pass only reads the dimensions into o without allocating pixels; the
				// file is then reopened for the real decode.
				o.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(f);
				BitmapFactory.decodeStream(fis, null, o);
				// For a 500x300 image, 250x150 and then 125x75 pass the check, giving scale 4; the
				// next halving would be 62 px wide, so the loop stops and the image decodes at
				// about 125x75.
				int scale = 1;
				int REQUIRED_SIZE = 70;
				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				while (true) {
					if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, o2);
			} catch (FileNotFoundException e) {
			}
			// A missing file leaves b null, and that null is returned.
			return b;
		}
	}

}
