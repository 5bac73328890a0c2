/*
 * Shows the signed-in account's in-app notifications as a paged list. The base loader sends a
 * request built from the account ID and a page size of 20 to the API named by a string resource,
 * and each successful response arrives in onLoadFinishedSuccessfully. That method updates the
 * paging footer and marks the last notification from today as a divider, which happens at most
 * once until onActivityCreated resets the flag. It then turns each raw notification into a row
 * object chosen by its type ID and hands the rows to the base list. The adapter asks each row for
 * its own view and view type, and every row gets the host activity as its OnNotificationsClick.
 */
package com.obdemex.main.View.Screens.NotificationsScreen.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obdemex.main.Control.Notifications.BaseNotification;
import com.obdemex.main.Control.Notifications.NotificationAskedQuestion;
import com.obdemex.main.Control.Notifications.NotificationFollowProfile;
import com.obdemex.main.Control.Notifications.NotificationLikeDisplay;
import com.obdemex.main.Control.Notifications.NotificationLikeRecommendation;
import com.obdemex.main.Control.Notifications.NotificationSnooxit;
import com.obdemex.main.Control.Notifications.NotificationTagExpert;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.OnNotificationsClick;
import com.obdemex.main.Model.Requests.NewRecommendation.NotificationRowTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetInAppNotifications;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;

import java.util.ArrayList;

public class NotificationsListFragment
        extends
        BaseDynamicListLoaderFragment<NotificationsListFragment.NotificationsAdapater, BaseNotification, GetInAppNotifications.GetInAppNotificationsResponse> {

    private static final long ARGS_PAGE_SIZE_20 = 20;
    private static final int PAGE_NUMBER_FIRST = 0;

    private static final String ARGS_PAGE_NUMBER = "pageNumber";
    private static final String ARGS_ACCOUNT_ID = "accountID";
    private static final String ARGS_PAGE_SIZE = "pageSize";

    /**
     * Becomes true once a notification not from today is found; while false, each newly loaded
     * page is scanned again, and once true no later page is scanned.
     */
    private boolean findLastRecommendationFromToday;

    protected OnNotificationsClick mOnNotificationClick;
    @Override
    protected int getLoadingFragmentResId() {
        return R.id.listNotificationsLoadingPlaceHolder;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_notifications;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cleared before initLoader so that the first page loaded into this activity is scanned
        // for the today divider.
        findLastRecommendationFromToday = false;

        initLoader(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registers this fragment as the base class's data link in onAttach, which runs before
        // onActivityCreated calls initLoader.
        mDataLink = this;

        // The cast happens at attach time, so a host without OnNotificationsClick fails here with
        // this message instead of a bare cast error.
        try {
            mOnNotificationClick = (OnNotificationsClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement all the interfaces"

            );
        }
    }

    /**
     * The new page's notifications are appended after the cached ones. mainData is
     * changed in place and returned.
     */
    @Override
    public GetInAppNotifications.GetInAppNotificationsResponse expendCachedDataAfterPaging(GetInAppNotifications.GetInAppNotificationsResponse mainData,
                                                                    GetInAppNotifications.GetInAppNotificationsResponse newData) {

        ((GetInAppNotifications.InAppNotificationsDataFields) mainData.DataFields).inAppNotifications
                .addAll(((GetInAppNotifications.InAppNotificationsDataFields) newData.DataFields).inAppNotifications);

        return mainData;
    }

    @Override
    public Bundle prepareRequestParams() {

        Bundle params = new Bundle();
        // Every request asks for page 0 with 20 items; nothing in this method advances the page
        // number.
        params.putInt(ARGS_PAGE_NUMBER, PAGE_NUMBER_FIRST);
        params.putLong(ARGS_ACCOUNT_ID, mApp.getConnectedAccountId());
        params.putLong(ARGS_PAGE_SIZE, ARGS_PAGE_SIZE_20);

        return params;

    }

    @Override
    protected String getRequestApiName() {

        return getString(R.string.api_get_in_app_notifications);
    }

    @Override
    protected Class<GetInAppNotifications.GetInAppNotificationsResponse> getResponseClassType() {
        return GetInAppNotifications.GetInAppNotificationsResponse.class;
    }

    @Override
    protected void onLoadFinishedSuccessfully(GetInAppNotifications.GetInAppNotificationsResponse newResponse, boolean isTheDataNew) {

        GetInAppNotifications.InAppNotificationsDataFields newDataFields = (GetInAppNotifications.InAppNotificationsDataFields) newResponse.DataFields;

        // The footer's second argument mirrors IsNextPageAvailable: when the server reports
        // another page the call is setFooterStatus(false, true), otherwise setFooterStatus(false,
        // false).
        if (newDataFields.IsNextPageAvailable)
            super.setFooterStatus(false, true);
        else
            super.setFooterStatus(false, false);

        //mark the last notification from today as the today divider
        if (newDataFields != null && newDataFields.inAppNotifications.size() > 0) {


            if (!findLastRecommendationFromToday) {
                int currNotificationPosition = 0;

                // Stops at the first notification not from today, or at the end of the page; if
                // every item is from today the flag stays false and the next page is scanned.
                while (!findLastRecommendationFromToday && currNotificationPosition < newDataFields.inAppNotifications.size()) {

                    GetInAppNotifications.InAppNotification notification = newDataFields.inAppNotifications.get(currNotificationPosition);

                    if (!Tools.isTimeFromToday(notification.CreatedDateTime))
                        findLastRecommendationFromToday = true;
                    else
                        currNotificationPosition++;

                }

                if (findLastRecommendationFromToday) {

                    // currNotificationPosition is the index of the first older notification, so
                    // the one before it is the last from today. Example: items 0, 1 and 2 are from
                    // today and item 3 is older, so the loop stops at 3 and item 2 is flagged. If
                    // item 0 is already older, the index is -1, nothing is flagged, and the flag
                    // still stays true.
                    int lastIndexFromToday = currNotificationPosition - 1;
                    if (lastIndexFromToday >= 0 && lastIndexFromToday < newDataFields.inAppNotifications.size())
                        newDataFields.inAppNotifications.get(lastIndexFromToday).isTodayDivider = true;
                }
            }


            ArrayList<BaseNotification> notifications = new ArrayList<BaseNotification>();

            for (GetInAppNotifications.InAppNotification item : newDataFields.inAppNotifications) {

                // Each type ID selects a row class. An ID with no case, such as 7, adds no row, so
                // the row list can be shorter than the response. Cases 6 and 14 take extra inputs:
                // the account ID and the application object.
                switch (item.notificationTypeID) {
                    case 5:
                        notifications.add(new NotificationFollowProfile(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item));
                        break;
                    case 3:
                        notifications.add(new NotificationLikeDisplay(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item));
                        break;
                    case 4:
                        notifications.add(new NotificationLikeRecommendation(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item));
                        break;
                    case 6:
                        notifications.add(new NotificationTagExpert(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item, mApp.getConnectedAccountId()));
                        break;
                    case 11:
                        notifications.add(new NotificationSnooxit(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item));
                        break;
                    case 12:
                        notifications.add(new NotificationAskedQuestion(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item));
                        break;
                    case 15:
                        notifications.add(new NotificationCommentOnFavorite(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item));
                        break;
                    case 14:
                        notifications.add(new NotificationCommentOnQuestion(mOnNotificationClick, getActivity().getApplicationContext(),
                                getActivity().getLayoutInflater(), item, mApp));
                        break;

                }
            }

            // Reached only when the page holds at least one notification; for an empty page
            // setData is never called.
            super.setData(notifications, isTheDataNew);
        }

    }

    @Override
    public NotificationsAdapater createNewAdapter() {

        return new NotificationsAdapater(getActivity());
    }

    @Override
    public void restartData() {
        // Restarts loader ID 888 with getRequestArgs() and this fragment as callbacks.
        getLoaderManager().restartLoader(888, getRequestArgs(), this);
    }

    /**
     * Holds BaseNotification rows and lets each row build and type its own view; the layout
     * resource 0 passed to ArrayAdapter is never inflated because getView is overridden.
     */
    public class NotificationsAdapater extends ArrayAdapter<BaseNotification> {

        public NotificationsAdapater(Context context) {
            super(context, 0);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ListView passes a recycled view of the same view type as convertView, so the row can
            // reuse it.
            return getItem(position).getView(convertView);
        }

        @Override
        public int getViewTypeCount() {

            // One view type per NotificationRowTypeEnum value; every row's getViewType must lie
            // between 0 and this count minus one, as ListView requires for view recycling.
            return NotificationRowTypeEnum.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).getViewType();
        }

    }

}
