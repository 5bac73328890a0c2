// Stand-in for the Flurry analytics SDK class com.flurry.android.FlurryAgent (not served by any
// registry). Sends nothing; it only logs the session start and end.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "onStartSession: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "onEndSession: " + context.getClass().getSimpleName());
	}
}
