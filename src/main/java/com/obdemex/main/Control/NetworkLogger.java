/*
 * Tags traffic on the calling thread through TrafficStats on API 14 and above, and does nothing on
 * older versions. The tag is per thread, so startTrafficLog and stopTrafficLog belong around a
 * request on the same thread.
 */
package com.obdemex.main.Control;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;

/**
 * A static class used to tag the app's network traffic by type
 * 
 */
@TargetApi(14)
public class NetworkLogger {

	public enum NetworkType {
		REST, ATOMIC, SESSION, IMAGE, ANALYTICS;		
	}

	public static void startTrafficLog(NetworkType type) {
		// The tag is the enum ordinal (REST 0 through ANALYTICS 4), so reordering NetworkType
		// changes the recorded tags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		     TrafficStats.setThreadStatsTag(type.ordinal()); 
		
	}

	public static void stopTrafficLog() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		     TrafficStats.clearThreadStatsTag();
		
	}

}
