/*
 * Contract each notification row implements: its recycle type and bound view.
 */
package com.obdemex.main.Control.Notifications;

import android.view.View;

public interface NotificationItemInterface {

    int getViewType();
    View getView(View convertView);

}
