/*
 * Loads pages of feed activities through the base list loader, turns each raw activity into a
 * typed feed row, and shows them in a list with a category filter child fragment above it.
 * prepareRequestParams builds each request from the chosen category and the type id of every
 * FeedTypeEnum value. onLoadFinishedSuccessfully converts the response, adds a separator before
 * the first not-followed activity, creates or shows the category fragment and hands the rows to
 * setData. Category clicks and recommendation delete or update broadcasts all end in restartData,
 * which reloads from the first page with the current mLastCatIdSelected. The fragment is passed to
 * most feed rows as their click target and opens the recommendation, profile, display and item
 * screens from there.
 */
package com.obdemex.main.View.Fragments.Feed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Feed.BaseFeed;
import com.obdemex.main.Control.Feed.FeedMoreRecommendationSeperator;
import com.obdemex.main.Control.Feed.FeedTypeEnum;
import com.obdemex.main.Control.Feed.FriendJoined;
import com.obdemex.main.Control.Feed.LikeDisplay;
import com.obdemex.main.Control.Feed.LikeRecommendation;
import com.obdemex.main.Control.Feed.NewDisplay;
import com.obdemex.main.Control.Feed.NewQuestion;
import com.obdemex.main.Control.Feed.NewRecommendation;
import com.obdemex.main.Control.Feed.NewResponse;
import com.obdemex.main.Control.Feed.TaggedAsExpert;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.NumbersList;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.SharedFragments.CategoryListFragment;
import com.obdemex.main.View.SharedFragments.CategoryListWithHeaderFragment;

import java.util.ArrayList;
import java.util.List;

/***
 * Feed screen fragment
 */
public class FeedListFragment
        extends
        BaseDynamicListLoaderFragment
                <FeedListFragment.FeedsAdapter, BaseFeed, GetFeed.GetFeedResponse>
        implements CategoryListWithHeaderFragment.OnHeaderCategoryClick, OnActivityAction, CategoryListFragment.OnCategoryItemClick, OnSnooxit {

    //region - Members
    //region - Default fields & filter related parameters
    public static final String ARGS_SEARCH_CATEGORY = "categoryID";
    public static final String ARGS_SUPPORTED_TYPES = "supportedTypes";
    private static final String ARGS_PAGE_NUMBER = "pageNumber";
    private static final int PAGE_NUMBER_FIRST = 0;
    /**
     * Marks the "show all" choice from the category header. It differs from 0, which means no
     * category has been picked yet.
     */
    public static final int CATEGORY_ALL_DUMMY = -999;
    /**
     * 0 until a category or the header is clicked; prepareRequestParams reads it to pick the
     * category filter.
     */
    private int mLastCatIdSelected = 0;
    //endregion
    //Define constant for the filter fragment creation
    private static final String TAG_FEED_FRAGMENT_CATEGORIES = "TAG_TEED_FRAGMENT_CATEGORIES";
    //endregion

    //region - Listener for category click
    private CategoryListFragment.OnCategoryItemClick mOnCategoryClickListener;

    /**
     * Looked up by tag in onActivityCreated so an existing child fragment is reused; otherwise it
     * is created on the first successful load.
     */
    CategoryListWithHeaderFragment mCategoryFragment;
    /**
     * Loading placeholder, looked up lazily from the activity's view rather than the fragment's.
     */
    private View mLoaderContainer;

    /**
     * A null CategoryId leaves the argument out, so the request carries no category filter unless
     * one is later clicked.
     */
    public static FeedListFragment newInstance(Integer CategoryId) {

        Bundle args = new Bundle();
        if (CategoryId != null)
            args.putInt(ARGS_SEARCH_CATEGORY, CategoryId);

        FeedListFragment fragment = new FeedListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDataLink = this;
        new ApiAtomicMethods(activity);
        // Reset so the first not-followed activity of the coming load gets a separator.
        mIsNotFollowAdded = false;
    }

    //region - Overrides section
    //region - Loader abstract methods - implement as expected
    @Override
    protected int getNotConnectedFrame() {
        return R.id.notLoggedIn;
    }

    @Override
    protected int getNotConnectedButton() {
        return R.id.notConnectedConnectButton;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoader(savedInstanceState);

        //Find the existing category fragment, if any
        mCategoryFragment = (CategoryListWithHeaderFragment) getChildFragmentManager().findFragmentByTag(TAG_FEED_FRAGMENT_CATEGORIES);

        //region - Receive Message
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecommendationChangeReceiver,
                new IntentFilter("ApiAtomicMethods.INTENT_DELETE_RECOMMENDATION"));

        // The same receiver is registered for both actions, so both end in restartData; the single
        // unregister in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRecommendationChangeReceiver,
                new IntentFilter("ApiAtomicMethods.INTENT_UPDATE_RECOMMENDATION"));
        //endregion
    }
    //endregion
    //endregion

    // region - Category click listener
    public void setOnCategoryItemClick(CategoryListFragment.OnCategoryItemClick listener) {
        mOnCategoryClickListener = listener;
    }
    //endregion


    //Adapter holding the feed items displayed as list items
    public class FeedsAdapter extends ArrayAdapter<BaseFeed> {

        /**
         * The layout resource passed here is 0; that is harmless because getView is overridden and
         * each feed row builds its own view.
         */
        public FeedsAdapter(Context context) {
            super(context, 0, 0);
        }

        @Override
        public int getViewTypeCount() {
            // One view type per FeedTypeEnum value; each row's getViewType must fall in 0 to count
            // minus 1 for the list's view recycling.
            return FeedTypeEnum.values().length;
        }

        @Override
        public int getItemViewType(int position) {
            //Return the proper object layout according to the type of the object
            return getItem(position).getViewType();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row fills convertView itself; getItemViewType makes sure a recycled view came
            // from a row of the same type.
            return getItem(position).getView(convertView);
        }
    }

    @Override
    public FeedsAdapter createNewAdapter() {
        return new FeedsAdapter(getActivity().getApplicationContext());
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_feeds;
    }

    @Override
    protected int getLoadingFragmentResId() {
        return R.id.listFeedsLoadingPlaceHolder;
    }


    @Override
    public void restartData() {
        // The same loader id is always used, so restartLoader replaces the previous load instead
        // of adding a second one. The reload starts from the first page, so paging and the
        // separator start over.
        mMaxPageLoaded = 0;
        mIsNotFollowAdded = false;
        getLoaderManager().restartLoader(888, getRequestArgs(), this);
    }
    //endregion

    //region - Loader implemented abstract methods
    //region - Request related methods
    @Override
    public Bundle prepareRequestParams() {

        //If the extras contains the extra for category we want to request it
        Bundle requestParams = new Bundle();
        // The page number put here is always the first page.
        requestParams.putInt(ARGS_PAGE_NUMBER, PAGE_NUMBER_FIRST);
        requestParams.putBoolean("isFullItemAddress", true);

        // Example: with 0 the fragment argument is used if present; with -999 no category is sent,
        // so all categories load; with 12 category 12 is sent. Once any category has been clicked,
        // the argument is never read again.
        if ((mLastCatIdSelected != 0)) {
            if (mLastCatIdSelected != FeedListFragment.CATEGORY_ALL_DUMMY)
                requestParams.putInt(ARGS_SEARCH_CATEGORY, mLastCatIdSelected);

        } else {
            if (getArguments().containsKey(ARGS_SEARCH_CATEGORY))
                requestParams.putInt(ARGS_SEARCH_CATEGORY, getArguments().getInt(ARGS_SEARCH_CATEGORY));
        }
        // Lists the type id of every FeedTypeEnum value and wraps it in NumbersList so it can be
        // put in the Bundle as a Serializable.
        ArrayList<Long> supportedTypes = new ArrayList<>();
        for (int i = 0; i < FeedTypeEnum.values().length; i++) {
            supportedTypes.add(FeedTypeEnum.values()[i].getTypeId());
        }
        NumbersList intList = new NumbersList();
        intList.list = supportedTypes;

        requestParams.putSerializable(ARGS_SUPPORTED_TYPES, intList);

        return requestParams;
    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_get_feed);
    }

    @Override
    protected Class getResponseClassType() {
        return GetFeed.GetFeedResponse.class;
    }
    //endregion

    //region On load finished
    private Boolean mIsNotFollowAdded;

    @Override
    protected void onLoadFinishedSuccessfully(GetFeed.GetFeedResponse newResponse, boolean isTheDataNew) {
        // The second footer argument is true only when the response holds at least one activity; a
        // null response, null data or an empty page all pass false.
        if (newResponse != null && newResponse.DataFields != null && !((GetFeed.FeedDataFields) newResponse.DataFields).activities.isEmpty())
            super.setFooterStatus(false, true);
        else
            super.setFooterStatus(false, false);

        if (mLoaderContainer == null)
            mLoaderContainer = getActivity().findViewById(R.id.feedListLoadingPlaceHolder);
        // Hides the placeholder that refreshToSelectedCategory shows before a reload.
        mLoaderContainer.setVisibility(View.GONE);

        // On a null response the footer and placeholder are still updated, but the list and
        // category fragment are left as they were.
        if (newResponse == null || newResponse.DataFields == null)
            return;

        List<BaseFeed> feeds = new ArrayList<>();
        // Each case writes the activity back to JSON and reads it into the class that matches its
        // type code, giving the feed row a concrete activity.
        Gson gson = new Gson();

        for (GetFeed.Feed feed : ((GetFeed.FeedDataFields) newResponse.DataFields).activities) {

            //Insert a separator before the first not-followed feed item
            if (feed.IsNotFollowed && !mIsNotFollowAdded) {
                // The separator is added before the type switch, so it appears even when the
                // activity's type has no case and adds no row of its own.
                feeds.add(new FeedMoreRecommendationSeperator(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, (BaseFragment.UserNotLoggedinListener) getActivity()));
                // The flag stays set across later pages until restartData or onAttach clears it,
                // so only one separator appears per reload.
                mIsNotFollowAdded = true;
            }

            // Type codes without a case, such as 6, add no row and are dropped. Every row
            // constructor casts the host to HomeActivity.
            switch (feed.type.intValue()) {
                case 1:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityFriendJoined.class);
                    feeds.add(new FriendJoined(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 2:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityNewRecommendation.class);
                    feeds.add(new NewRecommendation(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 3:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityNewDisplay.class);
                    feeds.add(new NewDisplay(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 4:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityLikeRecommendation.class);
                    feeds.add(new LikeRecommendation(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 5:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityLikeDisplay.class);
                    feeds.add(new LikeDisplay(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 7:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityTagExpert.class);
                    ((GetFeed.ActivityTagExpert) feed.activity).ActivityTagExpertExtraFields = new ArrayList<>();

                    // Each related feed item is parsed into its own ActivityTagExpert and
                    // collected on the main one; two related items give a list of two extras, and
                    // the main item becomes a single row.
                    for (GetFeed.Feed currentExtra : feed.relatedFeedItems) {
                        GetFeed.ActivityTagExpert exp = gson.fromJson(gson.toJson(currentExtra.activity), GetFeed.ActivityTagExpert.class);
                        ((GetFeed.ActivityTagExpert) feed.activity).ActivityTagExpertExtraFields.add(exp);
                    }

                    feeds.add(new TaggedAsExpert(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 8:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityNewQuestion.class);
                    feeds.add(new NewQuestion(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 9:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityNewResponse.class);
                    // Types 9 and 10 also receive the host as a BaseActivity.
                    feeds.add(new NewResponse(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, ((BaseActivity)getActivity()), (BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

                case 10:
                    feed.activity = gson.fromJson(gson.toJson(feed.activity), GetFeed.ActivityNewComment.class);
                    feeds.add(new NewComment(((HomeActivity) getActivity()), getActivity().getApplicationContext(), getActivity().getLayoutInflater(), feed, this, ((BaseActivity)getActivity()),(BaseFragment.UserNotLoggedinListener) getActivity()));
                    break;

            }
        }


        // The first successful load builds the category fragment from this response's Categories;
        // later loads only show the existing one. commitAllowingStateLoss lets the commit run even
        // after state has been saved, at the risk of the change being lost on restore.
        if (mCategoryFragment == null) {
            mCategoryFragment = CategoryListWithHeaderFragment.newInstance(((GetFeed.FeedDataFields) newResponse.DataFields).Categories, getString(R.string.category_show_all_icon), getString(R.string.category_show_all_font));
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .add(R.id.feedCategoryFragContainer, mCategoryFragment, TAG_FEED_FRAGMENT_CATEGORIES)
                    .commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .show(mCategoryFragment)
                    .commitAllowingStateLoss();
        }


        //Pass loaded data to super
        super.setData(feeds, isTheDataNew);

        // Set after every load, so a child fragment reused by tag also gets this fragment as its
        // click listener.
        mCategoryFragment.setOnCategoryItemClick(this);
    }
    //endregion

    //endregion

    @Override
    public void refreshFeedListFragment() {
        // Asks the list to redraw its rows from the current adapter contents.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRecommendationClick(long itemId, long basedRecommendationID, long viewdFromDisplayID) {
        startActivity(RecommendationActivity.getIntent(itemId,
                basedRecommendationID,
                viewdFromDisplayID,
                getActivity()));
    }

    @Override
    public void onRecommendationClick(long onlyRecommendationID) {
        startActivity(RecommendationActivity.getIntent(onlyRecommendationID,
                getActivity()));
    }

    @Override
    public void onProfileClick(AccountOwner recommender) {
        // The profile opens only for statusID 1; any other status does nothing.
        if (recommender.statusID == 1) {
            //Open Profile of this certain user
            Intent openProfileActivity = new Intent(getActivity(), ProfileActivity.class);
            openProfileActivity.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner", recommender);
            openProfileActivity.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", recommender.accountID());
            startActivity(openProfileActivity);
        }
    }

    @Override
    public void onDisplayClick(long displayId) {
        //When click on onDisplayClick, show the DisplayActivity
        Intent openDisplay = new Intent(getActivity(), DisplayActivity.class);
        openDisplay.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", displayId);
        startActivity(openDisplay);
    }

    /**
     * The new page's activities are appended, so they come after the cached ones.
     */
    @Override
    public GetFeed.GetFeedResponse expendCachedDataAfterPaging(GetFeed.GetFeedResponse mainData, GetFeed.GetFeedResponse newData) {
        ((GetFeed.FeedDataFields) mainData.DataFields).activities.addAll(((GetFeed.FeedDataFields) newData.DataFields).activities);
        // The same mainData object is returned, so the cached response grows in place; newData is
        // not changed.
        return mainData;
    }

    @Override
    public void onCategoryItemClick(ItemCategory itemClicked) {
        // Reloads the feed filtered to the clicked category's id.
        refreshToSelectedCategory(itemClicked.categoryID);
    }


    @Override
    public void onHeaderCategoryItemClick() {
        // The "show all" marker makes prepareRequestParams send no category filter.
        refreshToSelectedCategory(FeedListFragment.CATEGORY_ALL_DUMMY);
    }

    private void refreshToSelectedCategory(int selectedCat) {
        // Stored before the restart so prepareRequestParams picks up the new choice.
        mLastCatIdSelected = selectedCat;

        if (mLoaderContainer == null)
            mLoaderContainer = getActivity().findViewById(R.id.feedListLoadingPlaceHolder);

        // Shown for the reload and hidden again in onLoadFinishedSuccessfully.
        mLoaderContainer.setVisibility(View.VISIBLE);

        // Scrolls the list back to the first row after the header so the new results start at the
        // top.
        mList.getRefreshableView().setSelectionAfterHeaderView();
        restartData();
    }



    //region - Broadcast Receiver: On Recommendation change
    private BroadcastReceiver mRecommendationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //When a recommendation is deleted or updated, refresh the feed
            Loger.d("BROAD", "restart feed");
            restartData();
        }
    };
    //endregion

    @Override
    public void onSnooxitClick(ItemBasicDetails item, RecommendationsSuggestions.SuggestedItem suggestion, ImageMetaData meta) {
        ((BaseActivity) getActivity()).obdemexIt(item, suggestion, meta, EditItemActivity.CreationFlowId.ObdemexITFromFeed, null, null, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver for both actions it was registered for in onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRecommendationChangeReceiver);
    }

}
