// Stand-in for the GCM client library class com.google.android.gcm.GCMRegistrar (gcm.jar, not served
// by any registry). No Google services: the registration id is "stub-gcm-" plus a random id made once
// and kept in the app's SharedPreferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PREF_REGISTRATION_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device will do for the stand-in. */
	public static void checkDevice(Context context) {
	}

	/** The stand-in has no manifest requirements to check. */
	public static void checkManifest(Context context) {
	}

	/** The stored registration id, or "" before register. */
	public static String getRegistrationId(Context context) {
		return getPrefs(context).getString(PREF_REGISTRATION_ID, "");
	}

	/**
	 * Stores a new id right away and hands it to the app's GCMIntentService as a REGISTRATION
	 * intent, the way a finished registration is reported.
	 */
	public static void register(Context context, String... senderIds) {
		String registrationId = "stub-gcm-" + UUID.randomUUID().toString();
		getPrefs(context).edit().putString(PREF_REGISTRATION_ID, registrationId).commit();

		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
		intent.putExtra("registration_id", registrationId);
		context.startService(intent);
	}

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
