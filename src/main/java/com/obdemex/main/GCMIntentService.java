package com.obdemex.main;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.gson.Gson;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.PushNotificationMessage;

/**
 * GCM callback service. Each push carries a JSON "message" extra that becomes a
 * PushNotificationMessage, shown as a toast and a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * All notifications share this id. The time-based tag in notify() keeps each (tag, id) pair
	 * distinct, so a new push never replaces an older one.
	 */
	private static final int PUSH = 2;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
		Loger.d("PUSH", "ctor called");
	}

	@Override
	protected void onError(Context context, String errorId) {
		Loger.d("PUSH", "onError" + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Loger.d("PUSH", "got message" + intent);
		// A push with no extras is dropped without logging.
		if (intent != null && intent.getExtras() != null) {
			String messageJson = intent.getExtras().getString("message");
			Loger.d("PUSH", messageJson);

			Gson gson = new Gson();

			// Gson returns null for a null string, so a missing "message" extra goes to the else
			// branch. Malformed JSON throws and is not caught here.
			PushNotificationMessage message = gson.fromJson(messageJson,
					PushNotificationMessage.class);

			if (message != null) {
				showMessge(context, message.message, message.link);
			} else {
				Loger.d("PUSH", "no message : " + messageJson);
			}
		}

	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Loger.d("PUSH", "onRegistered - " + registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Loger.d("PUSH", "onUnRegistered - " + registrationId);
	}

	private void showMessge(final Context context, final String message,
			final String link) {
		Loger.d("PUSH", message);
		Loger.d("PUSH", link);

		// onMessage runs on the intent service's worker thread, and Toast needs a Looper thread,
		// so the UI work is posted to the main looper.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();

				createSuccessNotification(message, link);
			}
		});
	}

	private void createSuccessNotification(String text, String link) {

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this)
				.setAutoCancel(true)
				.setSmallIcon(R.drawable.obdemex_app_icon) // notification icon
				.setContentTitle("Recommendo").setContentText(text) // notification
																// text
				.setSound(
						RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(android.content.Intent.ACTION_VIEW);

		if (link != null) {
			resultIntent.setData(Uri.parse(link));
		}

		// Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for an equal
		// intent (same action and link). Only the newest notification for a given link keeps a
		// live tap action.
		PendingIntent pending = PendingIntent.getActivity(this, 0,
				resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		notificationBuilder.setContentIntent(pending);

		Loger.d("PUSH", "link : " + link);

		// tagged by time so every push gets its own notification
		mNotificationManager.notify(String.valueOf(System.currentTimeMillis()),
				PUSH, notificationBuilder.build());
	}
}
