/*
 * Renders a recommendation-like notification in the base row layout. getView reuses or inflates
 * the view, binds the shared picture, time and divider, then sets the text to the liker's
 * clickable name, a fixed phrase and the highlighted param. Tapping the name opens that profile;
 * tapping the row converts paramIDs with Long.valueOf and passes it, with the notification object
 * ID, to the like-recommendation callback.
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

public class NotificationLikeRecommendation extends BaseNotification {

    public NotificationLikeRecommendation(OnNotificationsClick onNotificationClick, Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification notification) {
        super(onNotificationClick, ctx, inflater, notification);
    }

    @Override
    public int getViewType() { return NotificationRowTypeEnum.BASE_NOTIFICATION_ROW.ordinal(); }


    @Override
    public View getView(View convertView) {
        NotificationViewHolder viewHolder;
        if (convertView == null) {
            // Inflated only when no view is offered for reuse; the holder is tagged so later calls
            // skip the view lookups.
            convertView = mInflater.inflate(R.layout.list_item_notification_base, null);
            viewHolder = new NotificationViewHolder();
            viewHolder.setBaseViewHolderFields(convertView);
            convertView.setTag(viewHolder);
        } else {
            // The cast relies on recycled views coming only from base-type rows, which tag a
            // NotificationViewHolder.
            viewHolder = (NotificationViewHolder) convertView.getTag();
        }
        viewHolder.setBaseViewHolder(mImageLoader, mNotification, mContext, mOnNotificationClick);

        spannedTextUtil spanned = new spannedTextUtil();

        spanned.append(mNotification.executorAccount.getFullName(), spannedTextUtil.SpannedColor.tag_light_blue, new spannedTextUtil.OnSpannedClick() {
            @Override
            public void spannedTextClicked(View widget) {
                // NEW_TASK lets startActivity work when mContext is not an Activity.
                mContext.startActivity(
                        ProfileActivity.getIntent(mNotification.executorAccount.accountID,mContext)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        })
                .append(mContext.getString(R.string.notification_like_recommendation))
                .append(mNotification.param, spannedTextUtil.SpannedColor.tag_light_blue);
        viewHolder.notificationText.setText(spanned.getString());

        viewHolder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paramIDs goes first and notificationObjectID second; both are read when the row
                // is tapped, not when it is bound.
                mOnNotificationClick.onLikeRecommendationClick(Long.valueOf(mNotification.paramIDs), mNotification.notificationObjectID);      }
        });

        return convertView;
    }
}
