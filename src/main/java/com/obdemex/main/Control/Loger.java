package com.obdemex.main.Control;

import android.util.Log;

import com.obdemex.main.BuildConfig;

/**
 * Logging facade over android.util.Log. Debug and info messages are written only in debug builds;
 * errors are always written.
 */
public class Loger {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}
}
