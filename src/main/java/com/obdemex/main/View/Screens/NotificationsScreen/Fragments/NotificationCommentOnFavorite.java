/*
 * Builds the list row for a notification that another account commented on a recommendation,
 * reusing a recycled row view when one is passed in. The text starts with the commenter's name,
 * which opens that account's profile, then names the recommendation from param when present or
 * refers to the user's own recommendation otherwise. Tapping the row hands the parsed paramIDs and
 * the notification object ID to the click listener.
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
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

public class NotificationCommentOnFavorite extends BaseNotification{

	

	

	public NotificationCommentOnFavorite(OnNotificationsClick onNotificationClick,
			Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification n) {
		super(onNotificationClick, ctx, inflater, n);
	}

	@Override
	public int getViewType() {
		return NotificationRowTypeEnum.BASE_NOTIFICATION_ROW.ordinal();
	}

	@Override
	public View getView(View convertView) {
		NotificationViewHolder holder;
		// A new row is inflated and its holder cached in the tag only when nothing is recycled; a
		// recycled view must carry a NotificationViewHolder tag for the cast below to succeed.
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
		spannedTextUtil spanned = new spannedTextUtil();
		spanned.append(
				mNotification.executorAccount.getFullName(),
				spannedTextUtil.SpannedColor.tag_light_blue,
				new spannedTextUtil.OnSpannedClick() {
					@Override
					public void spannedTextClicked(View widget) {
						// FLAG_ACTIVITY_NEW_TASK lets the profile start from mContext even when
						// that context is not an Activity.
						mContext.startActivity(ProfileActivity.getIntent(mNotification.executorAccount.accountID, 
								mContext).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				});
		if (mNotification.param!= null) {
			spanned.append(mContext.getString(R.string.notification_comment_on_the_recommendation))
			.append(mNotification.param,spannedTextUtil.SpannedColor.tag_blue);
		}
		else {
			spanned.append(mContext.getString(R.string.notification_comment_on_your_recommendation));
		}
		
		holder.notificationText.setText(spanned.getString());
		// Without LinkMovementMethod the clickable name span would not receive taps.
		holder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());

		holder.notificationRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// paramIDs goes through Long.valueOf, so it must be a plain decimal number such as
				// "42"; when it is null the row tap does nothing.
				if (mNotification.paramIDs != null)
					mOnNotificationClick.onCommentRecommendationClick(
							Long.valueOf(mNotification.paramIDs), mNotification.notificationObjectID);
			}
		});


		return convertView;
	}

	

}
