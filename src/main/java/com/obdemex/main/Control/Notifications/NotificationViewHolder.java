/*
 * Caches the child views shared by every notification layout and fills them from a notification.
 * Callers must call setBaseViewHolderFields once on a newly inflated view before
 * setBaseViewHolder, since the latter writes into those fields.
 */
package com.obdemex.main.Control.Notifications;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnNotificationsClick;
import com.obdemex.main.Model.Responses.APIResponses.GetInAppNotifications;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ProfilePicView;

public class NotificationViewHolder {
        public ProfilePicView profilePicture;
        public TextView notificationText;
        public TextView notificationTime;
        public View notificationRow;
        public ImageView notificationTodayDivider;

        /**
         * Looks up each view by ID once; the caller stores the holder as the view's tag, so
         * recycled rows skip these lookups.
         */
        public void setBaseViewHolderFields(View convertView) {
            profilePicture = convertView.findViewById(R.id.profilePicture);
            notificationText = convertView.findViewById(R.id.notificationText);
            notificationTime = convertView.findViewById(R.id.notificationTime);
            notificationRow = convertView.findViewById(R.id.notification_wrapper);
            notificationTodayDivider = convertView.findViewById(R.id.notificationDeviderView);
        }

        /**
         * Writes only the shared parts; text and click listeners are left to each notification
         * class.
         */
        public void setBaseViewHolder(BaseFragment.ImageLoaderInterface mImageLoader, GetInAppNotifications.InAppNotification mNotification, Context ctx, OnNotificationsClick mOnNotificationClick) {
            profilePicture.init(mNotification.executorAccount, mImageLoader);
            // Shows the time since CreatedDateTime in the long format.
            notificationTime.setText(Tools.calculateTimeDiffrence(mNotification.CreatedDateTime, TimeStringFormat.TIME_FORMAT_LONG, ctx));

            // Both branches set a background, so a recycled row never keeps the previous row's
            // divider colour.
            if(mNotification.isTodayDivider) {
                notificationTodayDivider.setBackgroundResource(R.drawable.notification_divider_orange);
            } else {
                notificationTodayDivider.setBackgroundResource(R.drawable.notification_divider);
            }
        }
    }
