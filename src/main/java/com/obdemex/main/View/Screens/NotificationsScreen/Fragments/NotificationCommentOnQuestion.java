/*
 * Builds the list row for a notification that an account answered a question, reusing a recycled
 * view the same way the recommendation-comment row does. It splits paramIDs into a question ID and
 * the asking account's ID before any text is built. The wording depends on whether the application
 * reports the asker's account as own activity: if so the text addresses the user's question,
 * otherwise it names the asker from param as a second profile link between two fixed strings.
 * Tapping the row opens the question through the click listener.
 */
package com.obdemex.main.View.Screens.NotificationsScreen.Fragments;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import com.obdemex.main.Control.Notifications.BaseNotification;
import com.obdemex.main.Control.Notifications.NotificationViewHolder;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.OnNotificationsClick;
import com.obdemex.main.Model.Requests.NewRecommendation.NotificationRowTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetInAppNotifications;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

public class NotificationCommentOnQuestion extends BaseNotification{

	
	/**
	 * Application object, consulted only to choose which wording to use for the asker.
	 */
	ObdemexApplication mApp;
	public NotificationCommentOnQuestion(
			OnNotificationsClick onNotificationClick, Context ctx,
			LayoutInflater inflater, GetInAppNotifications.InAppNotification n,
			ObdemexApplication app) {
		super(onNotificationClick, ctx, inflater, n);
		mApp = app;
	}
	

	@Override
	public int getViewType() {
		return NotificationRowTypeEnum.BASE_NOTIFICATION_ROW.ordinal();
	}

	@Override
	public View getView(View convertView) {
		NotificationViewHolder holder;
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item_notification_base, null,false);
			holder = new NotificationViewHolder();
			holder.setBaseViewHolderFields(convertView);
			convertView.setTag(holder);
		}
		else
			holder = (NotificationViewHolder) convertView.getTag();
		

		holder.setBaseViewHolder(mImageLoader, mNotification,mContext,mOnNotificationClick);
		// paramIDs holds "questionId,askingAccountId"
		String[] value = mNotification.paramIDs.split(",");
		// For paramIDs "42,7" the split gives ["42","7"], so questionId is 42 and askingAccountId
		// is 7; both parts must be present and numeric. They are final because the click handlers
		// below capture them.
		final Long questionId = Long.valueOf(value[0]);
		final Long askingAccountId = Long.valueOf(value[1]);
		

		spannedTextUtil spanned = new spannedTextUtil();
		spanned.append(mNotification.executorAccount.getFullName(),
				spannedTextUtil.SpannedColor.tag_light_blue, new spannedTextUtil.OnSpannedClick() {
					@Override
					public void spannedTextClicked(View widget) {
						Intent i = ProfileActivity
								.getIntent(
										mNotification.executorAccount.accountID,
										mContext);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(i);
					}
				});

		// The result is either name plus the your-question string, or name plus the
		// someones_answered string, the asker's name and the someones_question string.
		if (mApp.isOwnActivityViewed(askingAccountId)) {
			spanned.append(mContext
					.getString(R.string.notification_answered_on_your_question));
		} else {
			spanned.append(mContext
					.getString(R.string.notification_answered_someones_answered));
			spanned.append(mNotification.param,
					spannedTextUtil.SpannedColor.tag_light_blue, new spannedTextUtil.OnSpannedClick() {
						@Override
						public void spannedTextClicked(View widget) {
							// This link opens the asker's profile (askingAccountId), not the
							// executor's, and needs NEW_TASK for the same reason as the name link.
							Intent i = ProfileActivity.getIntent(askingAccountId, mContext);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							mContext.startActivity(i);
						}
					});
			spanned.append(mContext
					.getString(R.string.notification_answered_someones_question));
		}

		holder.notificationText.setText(spanned.getString());
		// Needed so both profile spans react to taps.
		holder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());

		holder.notificationRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback uses questionId parsed during binding rather than reading paramIDs
				// again.
				if (mNotification.paramIDs != null)
					mOnNotificationClick.onCommentQuestionClick(questionId);
			}
		});

		return convertView;
	}

}
