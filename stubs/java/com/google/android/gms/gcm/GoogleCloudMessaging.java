/*
 * STAND-IN for Google Play services' GCM client, com.google.android.gms.gcm.GoogleCloudMessaging
 * (artifact com.google.android.gms:play-services-gcm, which no registry here serves). Compiled with
 * the app as an extra source root. It holds only what the app calls: getInstance, register and
 * getMessageType. register hands out a registration id made on this installation (no Google
 * servers are involved) and keeps it in SharedPreferences of its own name across starts. Pushes
 * arrive as the platform delivers them: the com.google.android.c2dm.intent.RECEIVE broadcast with
 * the message's extras.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final String PREFS_NAME = "com.google.android.gms.gcm.GoogleCloudMessaging";
	private static final String KEY_REG_ID = "registrationId";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Returns this installation's registration id, made on the first call and kept afterwards.
	 */
	public String register(String... senderIds) throws IOException {
		synchronized (GoogleCloudMessaging.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			String regId = prefs.getString(KEY_REG_ID, null);
			if (regId == null) {
				regId = "gcm-" + UUID.randomUUID().toString();
				prefs.edit().putString(KEY_REG_ID, regId).commit();
			}
			return regId;
		}
	}

	/**
	 * The type of a received push: its "message_type" extra when it has one, otherwise "gcm" (a message).
	 */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : "gcm";
	}
}
