// Stand-in for the Facebook Android SDK 3.x widget com.facebook.widget.WebDialog (not served by any
// registry). No web page: a plain dialog shows the request message and recipients with Send and
// Cancel buttons and reports the outcome to the OnCompleteListener: Send with the request's values,
// Cancel with an error.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	/** Last request id handed out; ids count up from 1 for the life of the process. */
	private static long sLastRequestId = 0;

	private final List<String> mRecipients;
	private final OnCompleteListener mListener;

	private WebDialog(Context context, String message, List<String> recipients, OnCompleteListener listener) {
		super(context);
		mRecipients = recipients;
		mListener = listener;
		setTitle("Send request");

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE); // the caller's light theme writes dark text
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(padding, padding, padding, padding);

		TextView messageView = new TextView(context);
		messageView.setText(message);
		root.addView(messageView);

		TextView recipientsView = new TextView(context);
		recipientsView.setText("To: " + TextUtils.join(", ", recipients));
		root.addView(recipientsView);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		Button send = new Button(context);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle values = new Bundle();
				values.putString("request", String.valueOf(++sLastRequestId));
				for (int i = 0; i < mRecipients.size(); i++) {
					values.putString("to[" + i + "]", mRecipients.get(i));
				}
				mListener.onComplete(values, null);
				dismiss();
			}
		});
		buttons.addView(send);

		Button cancel = new Button(context);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onComplete(null, new FacebookException());
				dismiss();
			}
		});
		buttons.addView(cancel);

		root.addView(buttons);
		setContentView(root);
	}

	public static class RequestsDialogBuilder {
		private final Context mContext;
		private final String mMessage;
		private final List<String> mRecipients = new ArrayList<String>();
		private OnCompleteListener mListener;

		/**
		 * Reads "message" and "to", a comma-separated list of ids, from the parameters.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			mContext = context;
			mMessage = parameters.getString("message");
			String to = parameters.getString("to");
			if (to != null) {
				for (String id : to.split(",")) {
					if (id.trim().length() > 0) {
						mRecipients.add(id.trim());
					}
				}
			}
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mMessage, mRecipients, mListener);
		}
	}
}
