/*
 * Layout that shows the unread in-app notification count over an optional bell image and opens the
 * notifications screen when tapped. The constructor inflates the child views and reads
 * showBackgroundImage. init must then run to show the stored count, set visibility by whether a
 * user is connected, and attach click listeners to both children. A tap resets the count
 * everywhere it is kept.
 */
package com.obdemex.main.View.Components;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Screens.NotificationsScreen.NotificationsActivity;
import com.obdemex.main.View.Screens.SplashActivity;

public class NotificationsView extends RelativeLayout implements View.OnClickListener
{
	private ImageButton mNotificationsImage;
	private TextView mNotificationsCounter;
	private ObdemexApplication mApp;
	private boolean mShowBackgroundImage;

	public NotificationsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		LayoutInflater.from(context).inflate(R.layout.component_notification_view, this);

		mNotificationsImage = (ImageButton) findViewById(R.id.notificationsImage);
		mNotificationsCounter = (TextView) findViewById(R.id.notificationsCounter);

		TypedArray attributes = context.obtainStyledAttributes(attrs,R.styleable.NotificationsView, 0, 0);
		mShowBackgroundImage = attributes.getBoolean(R.styleable.NotificationsView_showBackgroundImage,false);
		attributes.recycle();
	}

	public void init()
	{
		// The starting count comes from the static value held by SplashActivity, not from an
		// argument.
		setCounterView(SplashActivity.getLastUnreadInAppNotificationsCount());
		if(!mShowBackgroundImage){
			mNotificationsImage.setVisibility(GONE);
		}else{
			mNotificationsImage.setVisibility(VISIBLE);
		}
		
		mApp = (ObdemexApplication) getContext().getApplicationContext();
		if (mApp.isUserConnectedToObdemex())
		{
			setVisibility(VISIBLE);
		}
		else
		{
			setVisibility(GONE);
		}

		mNotificationsImage.setOnClickListener(this);
		mNotificationsCounter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		performNotificationClick();
	}

	public void performNotificationClick()
	{
		// Go to NotificationsActivity for further info
		{
			Intent notificationActivity = new Intent(getContext(), NotificationsActivity.class);
			getContext().startActivity(notificationActivity);

			//Immediately tell the app to reset the unread notfications count
			Intent intent = new Intent("SplashActivity.INTENT_NOTIFICATIONS_UPDATE");
			intent.putExtra("NotificationCounter", 0);
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

			SplashActivity.setmLastUnreadInAppNotificationsCount(0);
		}
	}

	public void setCounterView(int receivedNotificationCounter)
	{
		// Zero hides the counter with INVISIBLE, which keeps its layout space, and switches the
		// image to its off background. Any other value, negatives included, is shown as text with
		// the on background. The image changes only when showBackgroundImage is set.
		if (receivedNotificationCounter == 0)
		{
			mNotificationsCounter.setVisibility(INVISIBLE);
			if(mShowBackgroundImage){
				mNotificationsImage.setBackgroundResource(R.drawable.btn_notifications_off);
			}
		}
		else
		{
			mNotificationsCounter.setVisibility(VISIBLE);
			mNotificationsCounter.setText(String.valueOf(receivedNotificationCounter));
			if(mShowBackgroundImage){
				mNotificationsImage.setBackgroundResource(R.drawable.btn_notifications_on);
			}
		}
	}
}
