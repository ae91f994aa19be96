package com.pelraren.cscezone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives a push (the com.google.android.c2dm.intent.RECEIVE broadcast) and hands its extras to
 * GcmMessageHandler, holding a wake lock until the handler calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, GcmMessageHandler.class);
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		startWakefulService(context, service);
		setResultCode(Activity.RESULT_OK);
	}
}
