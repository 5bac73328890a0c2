// Stand-in for the Facebook Android SDK 3.x widget com.facebook.widget.LoginButton (not served by any
// registry). No network: a click opens a new active Session with the token from the system property
// "obdemex.facebookToken" (default "fb-token-1") and reports it to the status callback.
package com.facebook.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {

	private List<String> mReadPermissions;
	private String mApplicationId;
	private Session.StatusCallback mStatusCallback;

	public LoginButton(Context context) {
		super(context);
		init();
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	/**
	 * Opens a new active session unless one is already open, then tells the callback on the main
	 * thread, after the click has returned.
	 */
	private void login() {
		Session session = Session.getActiveSession();
		if (session == null || !session.getState().isOpened()) {
			session = new Session.Builder(getContext()).setApplicationId(mApplicationId).build();
			Session.setActiveSession(session);
			session.open(System.getProperty("obdemex.facebookToken", "fb-token-1"));
		}
		final Session opened = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mStatusCallback != null) {
					mStatusCallback.call(opened, opened.getState(), null);
				}
			}
		});
	}

	/**
	 * Kept for the caller; the stand-in asks for no permissions.
	 */
	public void setReadPermissions(List<String> permissions) {
		mReadPermissions = permissions;
	}

	public void setApplicationId(String applicationId) {
		mApplicationId = applicationId;
	}

	public void setSessionStatusCallback(Session.StatusCallback callback) {
		mStatusCallback = callback;
	}

	/**
	 * The stand-in starts no login activity, so there is never a result to take.
	 */
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
