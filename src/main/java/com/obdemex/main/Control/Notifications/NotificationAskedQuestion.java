/*
 * Renders a question notification as a row with a respond button. getView reuses or inflates the
 * question layout, binds the shared picture, time and divider, then builds the text from the
 * asker's clickable name and a fixed phrase. Tapping the row passes the notification object ID to
 * the question callback; tapping the button passes that ID and paramIDs to the answer callback.
 */
package com.obdemex.main.Control.Notifications;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.OnNotificationsClick;
import com.obdemex.main.Model.Requests.NewRecommendation.NotificationRowTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetInAppNotifications;
import com.obdemex.main.R;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

public class NotificationAskedQuestion extends BaseNotification {

    /**
     * Adds the respond button, which only the question layout has, to the shared holder fields.
     */
    static class ViewHolder extends NotificationViewHolder {
        public Button respondBtn;
        @Override
        public void setBaseViewHolderFields(View convertView) {
            // The shared fields are filled first, so the holder is complete before getView tags it
            // onto the view.
            super.setBaseViewHolderFields(convertView);
            respondBtn = (Button) convertView.findViewById(R.id.notificationsRespondBtn);
        }
    }


    public NotificationAskedQuestion(OnNotificationsClick onNotificationClick, Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification notification) {
        super(onNotificationClick, ctx, inflater, notification);
    }

    @Override
    public int getViewType() { return NotificationRowTypeEnum.NOTIFICATION_BUTTON_ROW.ordinal(); }

    @Override
    public View getView(View convertView) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_notification_question, null);
            viewHolder = new ViewHolder();
            viewHolder.setBaseViewHolderFields(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Runs on every call because a recycled view still shows the previous notification's
        // picture, time and divider.
        viewHolder.setBaseViewHolder(mImageLoader, mNotification, mContext, mOnNotificationClick);

        spannedTextUtil spanned = new spannedTextUtil();

        spanned.append(mNotification.executorAccount.getFullName(), spannedTextUtil.SpannedColor.tag_light_blue, new spannedTextUtil.OnSpannedClick() {
            @Override
            public void spannedTextClicked(View widget) {
                // NEW_TASK lets startActivity succeed when mContext is not an Activity.
                mContext.startActivity(
                        ProfileActivity.getIntent(mNotification.executorAccount.accountID,mContext)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        })
                .append(mContext.getString(R.string.notification_asked_question));
        viewHolder.notificationText.setText(spanned.getString());

        // Clickable text spans only receive taps when the TextView uses LinkMovementMethod.
        viewHolder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.notificationRow.setOnClickListener(notificationClick);
        // A new listener is attached on each bind, so the button acts on this item's notification
        // instead of whatever a recycled view held before.
        viewHolder.respondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnNotificationClick.onAnswerClick(Long.valueOf(mNotification.notificationObjectID),
                        Long.valueOf(mNotification.paramIDs));
            }
        });

        return convertView;
    }

    /**
     * Created once per item and reused across binds; it reads this item's notification only when
     * clicked.
     */
    View.OnClickListener notificationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOnNotificationClick.onQuestionClick(Long.valueOf(mNotification.notificationObjectID));
        }
    };
}
