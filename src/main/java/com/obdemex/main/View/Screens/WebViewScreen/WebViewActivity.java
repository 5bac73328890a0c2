/*
 * Hosts a WebView that loads the URL passed in the INTENT_WEBVIEW_URL extra and shows load errors
 * as toasts. It also adds a close button to the action bar that finishes the activity. The back
 * key steps back through the page history before it leaves the screen.
 */
package com.obdemex.main.View.Screens.WebViewScreen;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

public class WebViewActivity extends BaseActivity {

	/**
	 * Intent extra key under which the caller puts the address to open, as a String.
	 */
	public static final String INTENT_WEBVIEW_URL = "INTENT_WEBVIEW_URL";

	private WebView mWebview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebview = (WebView) findViewById(R.id.activityWebView);

		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (!TextUtils.isEmpty(description))
					Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
				else
					Toast.makeText(getApplicationContext(), R.string.msg_error_couldnt_perform_action, Toast.LENGTH_LONG).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Deferring to the default WebViewClient keeps each link loading inside this
				// WebView instead of handing it to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		Intent urlIntent = getIntent();
		// A missing extra and an empty string both leave the WebView blank, and no error is shown.
		if (urlIntent.hasExtra(INTENT_WEBVIEW_URL) && !TextUtils.isEmpty(urlIntent.getExtras().getString(
				INTENT_WEBVIEW_URL))) {
			String url = urlIntent.getExtras().getString(INTENT_WEBVIEW_URL);
			mWebview.loadUrl(url);
		}
	}

	@Override
	public int getActivityLayout() {
		return R.layout.activity_web_view;
	}

	@Override
	protected boolean isBehindViewEnabled() {
		return true;
	}

	@Override
	protected boolean isLocationServiceNeeded() {
		return false;
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}

	@Override
	protected Bundle getActionBarBundle() {
		Bundle bund = super.getActionBarBundle();

		// ActionBarLogoFragment reads this key to make its right button visible with the given
		// icon.
		bund.putInt(ActionBarLogoFragment.ARGUMENT_RIGHT_BUTTON_DRAWABLE, R.drawable.close_button);

		return bund;
	}

	@Override
	public void onRightButtonClick() {
		finish();
	}

	@Override
	public void onBackPressed() {
		// For example, after following two links, two back presses return through the pages and
		// only the third closes the activity.
		if (mWebview.canGoBack())
			mWebview.goBack();
		else
			super.onBackPressed();
	}

}
