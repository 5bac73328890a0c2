/*
 * Renders a base-row notification whose text is the actor's clickable name, a fixed phrase and the
 * highlighted param. getView follows the shared pattern: reuse or inflate the view, bind the
 * picture, time and divider, then set the text. Its row click calls the same like-recommendation
 * callback, with the same arguments, as NotificationLikeRecommendation.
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

public class NotificationSnooxit extends BaseNotification {

    public NotificationSnooxit(OnNotificationsClick onNotificationClick, Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification notification) {
        super(onNotificationClick, ctx, inflater, notification);
    }

    @Override
    public int getViewType() { return NotificationRowTypeEnum.BASE_NOTIFICATION_ROW.ordinal(); }


    @Override
    public View getView(View convertView) {
        NotificationViewHolder viewHolder;
        if (convertView == null) {
            // Inflated only when there is no view to reuse; the new holder is tagged onto it for
            // later calls.
            convertView = mInflater.inflate(R.layout.list_item_notification_base, null);
            viewHolder = new NotificationViewHolder();
            viewHolder.setBaseViewHolderFields(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NotificationViewHolder) convertView.getTag();
        }
        // Runs on each bind to overwrite the picture, time and divider a recycled view still
        // shows.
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
                .append(mContext.getString(R.string.notification_snooxit))
                .append(mNotification.param, spannedTextUtil.SpannedColor.tag_light_blue);
        viewHolder.notificationText.setText(spanned.getString());

        // Without this movement method the clickable name span gets no taps.
        viewHolder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // paramIDs is converted with Long.valueOf and passed first; both IDs are read at
                // tap time.
                mOnNotificationClick.onLikeRecommendationClick(Long.valueOf(mNotification.paramIDs), mNotification.notificationObjectID);      }
        });

        return convertView;
    }
}
