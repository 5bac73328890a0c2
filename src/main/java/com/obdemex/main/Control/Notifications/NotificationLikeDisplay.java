/*
 * Renders a like notification in the base row layout. After reusing or inflating the view and
 * binding the shared picture, time and divider, it builds the text in four parts: the liker's
 * clickable name, a like phrase, the highlighted param, and a closing phrase. Tapping the name
 * opens that profile; tapping the row passes the notification object ID to the like-display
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

public class NotificationLikeDisplay extends BaseNotification {

    public NotificationLikeDisplay(OnNotificationsClick onNotificationClick, Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification notification) {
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
        // Rebinds the picture, time and divider on each call because convertView may still show
        // another notification.
        viewHolder.setBaseViewHolder(mImageLoader, mNotification, mContext, mOnNotificationClick);

        spannedTextUtil spanned = new spannedTextUtil();

        spanned.append(mNotification.executorAccount.getFullName(), spannedTextUtil.SpannedColor.tag_light_blue, new spannedTextUtil.OnSpannedClick() {
            @Override
            public void spannedTextClicked(View widget) {
                mContext.startActivity(
                        ProfileActivity.getIntent(mNotification.executorAccount.accountID,mContext)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        })
                .append(mContext.getString(R.string.notification_like))
                .append(mNotification.param, spannedTextUtil.SpannedColor.tag_light_blue)
                .append(mContext.getString(R.string.notification_like_display));
        viewHolder.notificationText.setText(spanned.getString());

        // Clickable spans react to taps only with this movement method set.
        viewHolder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the question and recommendation rows, the ID is passed as is, without a
                // Long.valueOf conversion.
                mOnNotificationClick.onLikeDisplayClick(mNotification.notificationObjectID);
            }
        });

        return convertView;
    }
}
