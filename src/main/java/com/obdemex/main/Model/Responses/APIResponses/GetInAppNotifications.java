/*
 * Response model for in-app notifications, where the payload holds a list of notifications and a
 * flag for whether another page is available. Each notification carries its IDs, a type ID, the
 * executor account, expertise data and two string parameters.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class GetInAppNotifications {
    public class GetInAppNotificationsResponse extends BaseResponse<InAppNotificationsDataFields> {
    }

    public class InAppNotificationsDataFields implements Serializable {

        private static final long serialVersionUID = 6822396799940457654L;
        public ArrayList<InAppNotification> inAppNotifications;
        public boolean IsNextPageAvailable;

    }

    public class InAppNotification implements Serializable {
        private static final long serialVersionUID = 8047093728751976713L;

        public int inAppNotificationID;
        public int notificationTypeID;
        public String CreatedDateTime;
        public AccountOwner executorAccount;
        public int notificationObjectID;
        public ArrayList<Expertise> additionalData;
        public String param;
        public String paramIDs;

        /**
         * Starts false on each instance, and nothing in this class sets it.
         */
        public boolean isTodayDivider;
    }

}
