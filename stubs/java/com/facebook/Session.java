// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (not served by any registry).
// A plain session object without network: LoginButton opens it with a configured access token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class Builder {
		private String mApplicationId;

		public Builder(Context context) {
		}

		public Builder setApplicationId(String applicationId) {
			mApplicationId = applicationId;
			return this;
		}

		public Session build() {
			return new Session(mApplicationId);
		}
	}

	private static Session sActiveSession;

	private final String mApplicationId;
	private SessionState mState = SessionState.CREATED;
	private String mAccessToken;

	private Session(String applicationId) {
		mApplicationId = applicationId;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	/**
	 * Moves the session to OPENED with the given token. Called by the stand-in LoginButton.
	 */
	public void open(String accessToken) {
		mAccessToken = accessToken;
		mState = SessionState.OPENED;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public SessionState getState() {
		return mState;
	}

	public void closeAndClearTokenInformation() {
		mAccessToken = null;
		mState = SessionState.CLOSED;
	}

	/**
	 * The stand-in uses no login activity, so there is never a result to take.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
