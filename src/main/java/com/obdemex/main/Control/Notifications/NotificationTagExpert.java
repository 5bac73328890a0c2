/*
 * Renders an expert-tag notification in the base row layout, with wording that depends on the
 * actor's gender. getView reuses or inflates the view, binds the shared picture, time and divider,
 * then appends the clickable name, a phrase, a gendered word, another phrase and the highlighted
 * param. Tapping the name opens that profile; tapping the row forwards additionalData to the
 * expertise callback.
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
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.R;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

public class NotificationTagExpert extends BaseNotification {

    long mConnectedAccountId;
    public NotificationTagExpert(OnNotificationsClick onNotificationClick, Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification notification, long connectedAccountId) {
        super(onNotificationClick, ctx, inflater, notification);
        mConnectedAccountId = connectedAccountId;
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
        // Rebinds on each call because a recycled view still shows the previous notification.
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
                .append(mContext.getString(R.string.notification_tagged_as_expert));

        // Only an exact match with the male code picks the his string; any other GenderID,
        // including unknown values, falls to the her string.
        if(mNotification.executorAccount.GenderID == AccountOwner.Gender.Male.Code) {
            spanned.append(mContext.getString(R.string.notification_tagged_as_expert_his));
        } else
            spanned.append(mContext.getString(R.string.notification_tagged_as_expert_her));

        // Appended after the pronoun, so the order is name, phrase, pronoun, phrase, param.
        spanned.append(mContext.getString(R.string.notification_tagged_as_expert_expert))
                .append(mNotification.param, spannedTextUtil.SpannedColor.tag_light_blue);
        viewHolder.notificationText.setText(spanned.getString());

        // Needed for the name span to receive taps.
        viewHolder.notificationText.setMovementMethod(LinkMovementMethod.getInstance());
        viewHolder.notificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only additionalData is read from the notification on click.
                mOnNotificationClick.onExpertiseClick(mNotification.additionalData);      }
        });

        return convertView;
    }
}
