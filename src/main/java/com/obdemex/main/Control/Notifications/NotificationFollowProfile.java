/*
 * Renders a follow notification in the base row layout. getView reuses the tagged holder or
 * inflates and tags a new one, binds the shared picture, time and divider, and sets the text to
 * the follower's clickable name followed by a fixed phrase. Tapping the name starts the profile
 * screen directly, while tapping the row hands the follower's account and its ID to the profile
 * callback.
 */
package com.obdemex.main.Control.Notifications;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;

import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.OnNotificationsClick;
import com.obdemex.main.Model.Requests.NewRecommendation.NotificationRowTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetInAppNotifications;
import com.obdemex.main.R;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

public class NotificationFollowProfile extends BaseNotification {

    public NotificationFollowProfile(OnNotificationsClick onNotificationClick, Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification notification) {
        super(onNotificationClick, ctx, inflater, notification);
    }

    @Override
    public int getViewType() { return NotificationRowTypeEnum.BASE_NOTIFICATION_ROW.ordinal(); }


    @Override
    public View getView(View convertView) {
        NotificationViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_notification_base, null);
            viewHolder = new NotificationViewHolder();
            viewHolder.setBaseViewHolderFields(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NotificationViewHolder) convertView.getTag();
        }
        // Runs on every call since a recycled view still holds the previous notification's data.
        viewHolder.setBaseViewHolder(mImageLoader, mNotification, mContext, mOnNotificationClick);

        spannedTextUtil spanned = new spannedTextUtil();

        spanned.append(mNotification.executorAccount.getFullName(), spannedTextUtil.SpannedColor.tag_light_blue, new spannedTextUtil.OnSpannedClick() {
            @Override
            public void spannedTextClicked(View widget) {
                // NEW_TASK lets this start even when mContext is not an Activity.
                mContext.startActivity(
                        ProfileActivity.getIntent(mNotification.executorAccount.accountID,mContext )
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        })
                .append(mContext.getString(R.string.notification_follow_profile));
        viewHolder.notificationText.setText(spanned.getString());

        // Needed for the clickable name span to receive taps.
        viewHolder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());

        // Replaced on each bind so the listener refers to this notification rather than one the
        // recycled view showed before.
        viewHolder.notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnNotificationClick.onProfileClick(mNotification.executorAccount, mNotification.executorAccount.accountID );      }
        });

        return convertView;
    }
}
