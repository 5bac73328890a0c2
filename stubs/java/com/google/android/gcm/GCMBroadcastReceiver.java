// Stand-in for the GCM client library class com.google.android.gcm.GCMBroadcastReceiver (gcm.jar, not
// served by any registry). Passes each broadcast on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	/**
	 * Starts <package>.GCMIntentService with the same action and extras.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context, context.getPackageName() + ".GCMIntentService");
		context.startService(service);
	}
}
