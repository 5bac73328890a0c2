/*
 * Holds what every notification row needs to build its view: the notification data, the inflater,
 * a context, and the click callback, which also serves as the image loader. Subclasses implement
 * the view type and view building from NotificationItemInterface using these fields.
 */
package com.obdemex.main.Control.Notifications;

import android.content.Context;
import android.view.LayoutInflater;

import com.obdemex.main.Model.OnNotificationsClick;
import com.obdemex.main.Model.Responses.APIResponses.GetInAppNotifications;
import com.obdemex.main.View.Base.BaseFragment;

abstract public class BaseNotification implements NotificationItemInterface {
    protected final GetInAppNotifications.InAppNotification mNotification;
    protected final LayoutInflater mInflater;
    protected final BaseFragment.ImageLoaderInterface mImageLoader;
    protected final OnNotificationsClick mOnNotificationClick;
    protected final Context mContext;


    public BaseNotification(OnNotificationsClick onNotificationClick, Context ctx, LayoutInflater inflater, GetInAppNotifications.InAppNotification notification) {
        mNotification = notification;
        mInflater = inflater;
        mContext = ctx;
        // The click callback must also implement ImageLoaderInterface, or this cast throws
        // ClassCastException when the row is constructed.
        mImageLoader = (BaseFragment.ImageLoaderInterface) onNotificationClick;
        mOnNotificationClick = onNotificationClick;
    }
}
