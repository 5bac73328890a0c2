// Stand-in for the Facebook Android SDK 3.x enum com.facebook.SessionState (not served by any registry).
package com.facebook;

public enum SessionState {
	CREATED,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}
}
