/*
 * Shows search recommendation results in a pull-to-refresh list, using a base loader fragment for
 * loading, paging and the not-connected state; this class builds the request parameters from its
 * argument Bundle, merges pages and reacts to each loaded response. newInstance packs the search
 * term, filters and device location into arguments. onActivityCreated adds a result-count header,
 * starts the loader only when the arguments hold search input, and recovers the child fragments by
 * tag. Each successful load updates the header text and footer, and on new data adds a category
 * child fragment and a hidden location filter child, which the header category click then toggles.
 * The nested adapter binds each item's address, distance, counts, image and a colored "recommended
 * by" line, and item clicks go to the host activity.
 */
package com.obdemex.main.View.Fragments.SearchRecommendation;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Responses.APIResponses.SearchRecommendations;
import com.obdemex.main.Model.Responses.AvailableCategory;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.RecommendationText;
import com.obdemex.main.Model.Responses.SearchRecommendationItem;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.Components.DistanceView;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.Fragments.SearchRecommendation.ChildFragments.LocationFilterFragment;
import com.obdemex.main.View.Screens.Conversation.AskQuestionActivity;
import com.obdemex.main.View.Screens.HomeScreen.ResultInterface;
import com.obdemex.main.View.SharedFragments.CategoryListFragment;
import com.obdemex.main.View.SharedFragments.CategoryListWithHeaderFragment;

import java.util.ArrayList;

public class SearchRecommendationFragment extends BaseDynamicListLoaderFragment<SearchRecommendationFragment.SearchResultsAdapter, SearchRecommendationItem, SearchRecommendations.SearchRecommendationsResponse> implements CategoryListWithHeaderFragment.OnHeaderCategoryClick, LocationFilterFragment.OnLocationEvent, LocationFilterFragment.OnCloseClick {

    /**
     * Argument keys that prepareRequestParams reuses as request parameter names, so each filter
     * value travels under one name from newInstance to the request Bundle.
     */
    public static final String ARGS_MAX_DISTANCE = "maxDistance";
    public static final String ARGS_FILTER_LOCATION_VALUE = "filterLocationValue";
    public static final String ARGS_FILTER_CATEGORY_ID = "filterCategoryID";
    public static final String ARGS_SEARCH_QUERY = "searchTerm";
    public static final String ARGS_FILTER_TYPE_ID = "filterLocationTypeID";
    public static final String ARGS_LOCATION = "location";

    /**
     * newInstance always writes this key, so a fragment built that way has at least one argument;
     * the size() > 1 test in onActivityCreated relies on this to tell whether any search input was
     * given.
     */
    private static final String ARGS_IS_FIRST_QUERY_IN_SCREEN = "ARGS_IS_FIRST_QUERY_IN_SCREEN";

    /**
     * prepareRequestParams sends this value as the page number on every request it builds.
     */
    private static final int PAGE_NUMBER_FIRST = 0;
    //Args Keys

    private static final String ARGS_PAGE_NUMBER = "pageNumber";

    /**
     * Child fragments are added under these tags and looked up by them again after recreation, so
     * add and lookup must use the same strings.
     */
    private static final String TAG_FRAGMENT_LOCATION_FILTER = "TAG_FRAGMENT_LOCATION_FILTER";
    private static final String TAG_FRAGMENT_CATEGORIES = "TAG_FRAGMENT_CATEGORIES";
    /**
     * Sentinel meaning no filter type has been received yet; onSaveInstanceState writes nothing
     * while the field holds it.
     */
    private static final int NO_LAST_LOCATION_FILTER_TYPE_ID = -1;
    private static final String LAST_LOCATION_FILTER_TYPE_ID = "LAST_LOCATION_FILTER_TYPE_ID";

    /**
     * Set in onAttach from the host activity and called with the adapter item when a data row is
     * tapped.
     */
    protected OnSearchResultItemClick mOnItemClick;
    CategoryListFragment mCategoryFragment;
    LocationFilterFragment mLocationFragment;

    /**
     * Preselected location taken from the arguments and handed to
     * LocationFilterFragment.newInstance when that child is first created.
     */
    private ItemLocation mLastLocationFilter = null;
    private TextViewExtended mSearchResultsText;
    /**
     * When true, the header shows the generic subtitle instead of a count, and the category child
     * is added hidden and slides in only after the list scrolls.
     */
    private boolean mIsFirstQueryInScreen;
    /**
     * Latest non-null availableLocationFilterTypeID from a response; it survives recreation
     * through the saved state and is exposed by getLocationFilterTypeIdRecieved.
     */
    private int mLocationFilterTypeIdRecieved = NO_LAST_LOCATION_FILTER_TYPE_ID;
    /**
     * Handed to the category child at the end of every successful load, so a listener set before
     * the first load still reaches the child once it exists.
     */
    private CategoryListFragment.OnCategoryItemClick mOnCategoryClickListener;
    /**
     * Optional; when set, it receives the total item count after each successful load.
     */
    private ResultInterface mResultCountHandler;

    @Override
    public void onAttach(Activity activity) {
        Loger.i(TAG, "Search - onAttach");
        super.onAttach(activity);
        // A host that does not implement OnSearchResultItemClick fails here at attach time rather
        // than on the first row tap.
        try {
            mOnItemClick = (OnSearchResultItemClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement all the interfaces");
        }
    }

    /**
     * Stores only the non-null values, so an absent key later means no such filter. The device
     * location becomes a "lat,lng" string, for example 32.1 and 34.8 give "32.1,34.8", and the
     * location filter is stored as a Serializable.
     */
    public static SearchRecommendationFragment newInstance(String searchTerm, Integer filterLocationTypeID, ItemLocation filterLocation,
                                                           Integer maxDistance, Location lastKnownLocation, Integer categoryCode,
                                                           boolean isFirstQuery) {
        SearchRecommendationFragment retFrag = new SearchRecommendationFragment();
        Bundle args = new Bundle();
        if (searchTerm != null)
            args.putString(ARGS_SEARCH_QUERY, searchTerm);
        if (filterLocationTypeID != null)
            args.putInt(ARGS_FILTER_TYPE_ID, filterLocationTypeID);
        if (lastKnownLocation != null)
            args.putString(ARGS_LOCATION, lastKnownLocation.getLatitude()+","+lastKnownLocation.getLongitude());
        if (filterLocation != null)
            args.putSerializable(ARGS_FILTER_LOCATION_VALUE, filterLocation);
        if (maxDistance != null)
            args.putInt(ARGS_MAX_DISTANCE, maxDistance);
        if (categoryCode != null)
            args.putInt(ARGS_FILTER_CATEGORY_ID, categoryCode);

        // Written even when every other value is null, which keeps the argument count at one or
        // more.
        args.putBoolean(ARGS_IS_FIRST_QUERY_IN_SCREEN, isFirstQuery);
        retFrag.setArguments(args);
        return retFrag;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_search_result_recommendation;
    }

    public void setOnCategoryItemClick(CategoryListFragment.OnCategoryItemClick listener) {
        this.mOnCategoryClickListener = listener;
    }

    /**
     * Returns null for a missing key instead of the Bundle default.
     */
    public String getLastStringArgument(String stringArgument) {
        return getArguments().containsKey(stringArgument) ? getArguments().getString(stringArgument) : null;
    }

    /**
     * The containsKey check matters because getInt alone returns 0 for a missing key, which would
     * read like a real filter value; absent keys give null instead.
     */
    public Integer getLastIntegerArgument(String intArgument) {
        return getArguments().containsKey(intArgument) ? getArguments().getInt(intArgument) : null;
    }

    public ItemLocation getLastLocationArgument(String locArgument) {
        return getArguments().containsKey(locArgument) ? (ItemLocation) getArguments().getSerializable(locArgument) : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated without a parent and placed above the data rows as a list header view.
        View mResultCounterHeader = getActivity().getLayoutInflater().inflate(R.layout.list_item_search_reco_header, null);
        this.mList.getRefreshableView().addHeaderView(mResultCounterHeader);
        mSearchResultsText = (TextViewExtended) mResultCounterHeader.findViewById(R.id.searchResultsText);

        // The adapter is created before the loader starts so loaded data has somewhere to go, and
        // pull-to-refresh is switched off for this list.
        createAdapter();
        mList.setMode(PullToRefreshBase.Mode.DISABLED);


        // Restores the filter type before loading, so it is available even if no new response
        // arrives.
        if (savedInstanceState != null && savedInstanceState.containsKey(LAST_LOCATION_FILTER_TYPE_ID))
            mLocationFilterTypeIdRecieved = savedInstanceState.getInt(LAST_LOCATION_FILTER_TYPE_ID);

        // More than one key means there is at least one search value besides the first-query flag.
        // With only the flag, for example newInstance(null, null, null, null, null, null, true),
        // no request is made and an empty list is shown.
        if (getArguments().size() > 1)
            initLoader(savedInstanceState);
        else
            setData(new ArrayList<SearchRecommendationItem>(), true);

        mIsFirstQueryInScreen = getArguments().getBoolean(ARGS_IS_FIRST_QUERY_IN_SCREEN);

        if (getArguments().containsKey(ARGS_FILTER_LOCATION_VALUE)) {
            mLastLocationFilter = (ItemLocation) getArguments().getSerializable(ARGS_FILTER_LOCATION_VALUE);
        }
        // After recreation the child fragment manager restores the children, so looking them up by
        // tag reconnects the fields instead of adding duplicates later.
        mLocationFragment = (LocationFilterFragment) getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOCATION_FILTER);
        mCategoryFragment = (CategoryListFragment) getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_CATEGORIES);


        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //id -2 by reason of header item
                if (position > 1)
                    mOnItemClick.onSearchResultItemClick(mAdapter.getItem(position - 2));

            }
        });

        // Starts with the location filter hidden whenever a restored child was found.
        removeLocationFragment();
    }

    @Override
    protected boolean isFragmentUsingHeaderView() {
        return true;
    }

    @Override
    protected int getNotConnectedFrame() {
        return R.id.notLoggedIn;
    }

    @Override
    protected int getNotConnectedButton() {
        return R.id.notConnectedConnectButton;
    }

    @Override
    public PullToRefreshListView getVerticalList() {
        // Reads through getView, so it works only once the fragment's view exists.
        return (PullToRefreshListView) getView().findViewById(R.id.ObdemexVerticalList3);
    }

    @Override
    public Bundle prepareRequestParams() {
        Bundle requestParams = new Bundle();
        requestParams.putInt(ARGS_PAGE_NUMBER, PAGE_NUMBER_FIRST);
        requestParams.putString(ARGS_SEARCH_QUERY, getArguments().getString(ARGS_SEARCH_QUERY));

        if (getArguments().containsKey(ARGS_FILTER_TYPE_ID))
            requestParams.putInt(ARGS_FILTER_TYPE_ID, getArguments().getInt(ARGS_FILTER_TYPE_ID));
        if (getArguments().containsKey(ARGS_LOCATION))
            requestParams.putString(ARGS_LOCATION, getArguments().getString(ARGS_LOCATION));
        if (getArguments().containsKey(ARGS_FILTER_LOCATION_VALUE))
            requestParams.putString(ARGS_FILTER_LOCATION_VALUE, String.valueOf(((ItemLocation)getArguments().getSerializable(ARGS_FILTER_LOCATION_VALUE)).locationID));
        if (getArguments().containsKey(ARGS_MAX_DISTANCE))
            requestParams.putInt(ARGS_MAX_DISTANCE, getArguments().getInt(ARGS_MAX_DISTANCE));
        if (getArguments().containsKey(ARGS_FILTER_CATEGORY_ID))
            requestParams.putInt(ARGS_FILTER_CATEGORY_ID, getArguments().getInt(ARGS_FILTER_CATEGORY_ID));

        requestParams.putBoolean("isFullItemAddress", true);

        return requestParams;

    }

    @Override
    public SearchResultsAdapter createNewAdapter() {

        return new SearchResultsAdapter(getActivity().getApplicationContext());
    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_recommendation_search);
    }

    @Override
    protected Class getResponseClassType() {
        return SearchRecommendations.SearchRecommendationsResponse.class;
    }

    @Override
    protected void onLoadFinishedSuccessfully(SearchRecommendations.SearchRecommendationsResponse newResponse, boolean isTheDataNew) {
        // Reports the total count first, then sets the footer: its second flag is true only when
        // fewer items are loaded than itemsCount, for example 20 of 45 gives true and 45 of 45
        // gives false.
        if (mResultCountHandler != null)
            mResultCountHandler.searchResultsReceived(1, mLoader.mResponse.DataFields.itemsCount);

        if (mLoader.mResponse != null && mLoader.mResponse.DataFields != null && mLoader.mResponse.DataFields.recommendedItems != null
                && mLoader.mResponse.DataFields.recommendedItems.size() < mLoader.mResponse.DataFields.itemsCount)
            super.setFooterStatus(false, true);
        else
            super.setFooterStatus(false, false);

        if (newResponse != null) {
            if (newResponse.DataFields.availableLocationFilterTypeID != null)
                mLocationFilterTypeIdRecieved = newResponse.DataFields.availableLocationFilterTypeID;
            super.setData(newResponse.DataFields.recommendedItems, isTheDataNew);
            mList.getRefreshableView().setVisibility(View.VISIBLE);
            if (((mIsFirstQueryInScreen)))
                mSearchResultsText.setText(getString(R.string.search_subtitle));
            else if (mLoader.mResponse.DataFields != null) {
                // Header text by total count: 0 gives the no-recommendations text followed by the
                // search term, or nothing if there is none, and shows the ask-a-friend button; 1
                // gives the single form; any other count, for example 7, fills the plural format
                // with that number.
                switch (mLoader.mResponse.DataFields.itemsCount) {
                    case 0:
                        mSearchResultsText.setText(getString(R.string.results_no_recommendations_yet) + (getArguments().containsKey(ARGS_SEARCH_QUERY) ? getArguments().getString(ARGS_SEARCH_QUERY) : ""));
                        showAskAFriendBtn();
                        break;
                    case 1:
                        mSearchResultsText.setText(getString(R.string.results_count_single));
                        break;
                    default:
                        mSearchResultsText.setText( getString(R.string.results_count_plural, mLoader.mResponse.DataFields.itemsCount));
                }
            }

        }
        // Children change only when isTheDataNew is true; an empty result hides an existing
        // category child rather than removing it.
        if (isTheDataNew) {
            if (newResponse.DataFields.itemsCount == 0) {
                if (mCategoryFragment != null) {
                    FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                    trans.hide(mCategoryFragment).commit();
                }
            } else {
                //TODO: check how we know if there is location filter
                boolean isLocationsExist = (newResponse.DataFields.availableLocations != null && newResponse.DataFields.availableLocations.size() > 0 ? true : true);
                boolean isCategoriesExist = (newResponse.DataFields.availableCategories != null && newResponse.DataFields.availableCategories.size() > 0 ? true : true);

                // The category child is created once; later new data with the field already set
                // keeps the existing child and does not rebuild it with the new categories.
                if (mCategoryFragment == null) {
                    if (isCategoriesExist || isLocationsExist) {

                        // Unwraps each AvailableCategory into its ItemCategory, giving an empty
                        // list when the response has no categories.
                        ArrayList<ItemCategory> items = new ArrayList<ItemCategory>();
                        if (newResponse.DataFields.availableCategories != null)
                        for (AvailableCategory currAvailableCat : newResponse.DataFields.availableCategories) {
                            items.add(currAvailableCat.category);
                        }
                        // The header variant also gets the location icon and font strings.
                        if (isCategoriesExist)
                            mCategoryFragment = CategoryListWithHeaderFragment.newInstance(items, getString(R.string.category_location_icon), getString(R.string.category_location_font));
                        else
                            mCategoryFragment = CategoryListFragment.newInstance(items);

                        FragmentTransaction transaction = getChildFragmentManager().beginTransaction()
                                .add(R.id.categoryFragContainer, mCategoryFragment, TAG_FRAGMENT_CATEGORIES);

                        // Fires on every scroll event. Once the first visible row is past the top,
                        // the ask-a-friend button is shown, and on first-query screens the
                        // category child slides in.
                        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                            }

                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                if (firstVisibleItem > 0) {
                                    showAskAFriendBtn();
                                    if (mIsFirstQueryInScreen) {
                                        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
                                        trans.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                        trans.show(mCategoryFragment).commitAllowingStateLoss();
                                    }
                                }
                            }
                        });
                        // On first-query screens the child is added hidden and shown by the scroll
                        // listener above.
                        if (mIsFirstQueryInScreen)
                            transaction.hide(mCategoryFragment);
                        else
                            transaction.show(mCategoryFragment);

                        // commitAllowingStateLoss does not throw if the load finishes after the
                        // state was saved, but the transaction may then be lost on recreation.
                        transaction.commitAllowingStateLoss();
                    }

                }

                if (isLocationsExist) {
                    // add locations if exist


                    mLocationFragment = (LocationFilterFragment) getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_LOCATION_FILTER);

                    if (mLocationFragment == null) {

                        // Created with the response's available locations and the preselected
                        // filter, then added hidden; it becomes visible only through
                        // onHeaderCategoryItemClick.
                        mLocationFragment = LocationFilterFragment.newInstance(newResponse.DataFields.availableLocations, mLastLocationFilter);

                        getChildFragmentManager().beginTransaction().
                                add(R.id.searchResultsLocationFilterPlaceHolder, mLocationFragment, TAG_FRAGMENT_LOCATION_FILTER)
                                .hide(mLocationFragment).commitAllowingStateLoss();
                    }
                }
            }
        }
        // Runs on every load, so a category child found by tag after recreation gets the listener
        // as well.
        if (mCategoryFragment != null)
            mCategoryFragment.setOnCategoryItemClick(mOnCategoryClickListener);


    }

    /**
     * Does nothing while the button is already visible. The button becomes visible and clickable
     * only when the push-up animation ends, and a click opens the question screen with the current
     * search term, which may be null.
     */
    private void showAskAFriendBtn() {
        if (getView().findViewById(R.id.askFriendBtn).getVisibility() != View.VISIBLE) {
            final Button askFriendBtn = (Button) getView().findViewById(R.id.askFriendBtn);
            Animation animBtn = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
            animBtn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    askFriendBtn.setVisibility(View.VISIBLE);
                    askFriendBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(AskQuestionActivity.getIntent(getArguments().getString(ARGS_SEARCH_QUERY), getActivity()));
                        }
                    });
                }
            });
            askFriendBtn.startAnimation(animBtn);
        }
    }

    @Override
    public void restartData() {

    }

    @Override
    public SearchRecommendations.SearchRecommendationsResponse expendCachedDataAfterPaging(SearchRecommendations.SearchRecommendationsResponse mainData, SearchRecommendations.SearchRecommendationsResponse newData) {
        // New page items are appended after the cached ones. For example, cached
        // [a, b] plus new [c, d] gives [a, b, c, d].
        mainData.DataFields.recommendedItems.addAll(newData.DataFields.recommendedItems);
        return mainData;
    }

    @Override
    protected int getLoadingFragmentResId() {
        return R.id.searchRecommendationsListLoadingPlaceHolder;
    }


    /**
     * Hides rather than removes, so the child stays registered under its tag and can be shown
     * again.
     */
    public void removeLocationFragment() {
        if (mLocationFragment != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(mLocationFragment).commit();
        }
    }

    @Override
    public void onHeaderCategoryItemClick() {
        if (mLocationFragment.isVisible())
            getChildFragmentManager().beginTransaction().hide(mLocationFragment).commit();
        else
            getChildFragmentManager().beginTransaction().show(mLocationFragment).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mLocationFilterTypeIdRecieved != NO_LAST_LOCATION_FILTER_TYPE_ID)
            outState.putInt(LAST_LOCATION_FILTER_TYPE_ID, mLocationFilterTypeIdRecieved);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLocationRequestClose() {
        onHeaderCategoryItemClick();
    }

    @Override
    public void onCloseClick() {
        onHeaderCategoryItemClick();
    }

    public int getLocationFilterTypeIdRecieved() {
        return mLocationFilterTypeIdRecieved;
    }

    /**
     * Rows bind again through setDataToView, which recomputes distance and stats text from the
     * current items.
     */
    public void refreshSearchListFragment() {
        mAdapter.notifyDataSetChanged();
    }

    public void setResultCountHandler(ResultInterface caller) {
        this.mResultCountHandler = caller;
    }

    /**
     * Inner class that uses the fragment's getActivity, getString, mApp and mImageLoader, so it
     * needs an attached fragment while binding.
     */
    class SearchResultsAdapter extends BaseArrayAdapter<SearchRecommendationItem, SearchResultsAdapter.ViewHolder> {

        public SearchResultsAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(ViewHolder holder, int position, SearchRecommendationItem data) {

            // Distance comes from the item's coordinates and needs the host activity to be a
            // BaseActivity for the cast.
            holder.resultDistance.setDistance(data.itemBasicDetails.itemLatitude, data.itemBasicDetails.itemLongitude, (BaseActivity) getActivity());
            if (data.itemBasicDetails.itemAddress != null) {
                holder.resultAdress.setText(data.itemBasicDetails.getAddress());
                holder.resultAdress.setVisibility(View.VISIBLE);
            } else
                holder.resultAdress.setVisibility(View.GONE);
            holder.resultName.setText(data.itemBasicDetails.itemTitle);

            // copy, so that removing the connected user's entry doesn't change the item's data
            ArrayList<RecommendationText> recommendationTexts = new ArrayList<RecommendationText>(data.recommendationTexts);
            // The total count is passed separately, because the "more" number is based on it and
            // not on the list size.
            holder.stats.setText(createStatsString(recommendationTexts, data.itemBasicDetails.totalRecommendations));
            holder.bravosStats.setText(String.valueOf(data.itemBasicDetails.itemLikes));
            holder.viewsStats.setText(String.valueOf(data.itemBasicDetails.itemViews));


            mImageLoader.load(data.itemBasicDetails.imageURL, holder.resultPicture);
        }

        /**
         * Builds the colored "recommended by" line from the copied list. With no texts the result
         * is empty. With the connected user plus A, B and C, and a total of 5, it gives the by
         * text, the you text, ", ", A, ", ", B, the and text, then 3 with the more text.
         */
        private SpannableString createStatsString(ArrayList<RecommendationText> recommendationTexts, long totalRecommendation) {
            spannedTextUtil statsString = new spannedTextUtil();
            if (recommendationTexts.size() > 0)
                statsString.append(getString(R.string.search_reco_stats_by), spannedTextUtil.SpannedColor.plainText);
            boolean isSnooxed = false;
            for(int i = 0; i < recommendationTexts.size(); i++) {
                // Only the first entry matching the connected account is removed, so the user is
                // shown as "you" and is not listed again by name.
                if(mApp.getConnectedAccountId()== recommendationTexts.get(i).recommenderAccount.accountID) {
                    isSnooxed = true;
                    recommendationTexts.remove(i);
                    break;
                 }
             }
            if(isSnooxed)
                statsString.append(getString(R.string.search_reco_stats_you),spannedTextUtil.SpannedColor.orangeText );
            // The branches count the names left after removal; a lone "you" entry adds nothing
            // more here.
            if (recommendationTexts.size() == 1) {
                if(isSnooxed)
                    statsString.append(getString(R.string.search_reco_stats_and));
                statsString.append(String.valueOf(recommendationTexts.get(0).recommenderAccount.getFullName()), spannedTextUtil.SpannedColor.orangeText);
            } else if (recommendationTexts.size() == 2) {
                if(isSnooxed)
                    statsString.append(", ", spannedTextUtil.SpannedColor.plainText);
                statsString.append(String.valueOf(recommendationTexts.get(0).recommenderAccount.getFullName()), spannedTextUtil.SpannedColor.orangeText)
                        .append(getString(R.string.search_reco_stats_and), spannedTextUtil.SpannedColor.plainText)
                        .append(String.valueOf(recommendationTexts.get(1).recommenderAccount.getFullName()), spannedTextUtil.SpannedColor.orangeText);
            } else if (recommendationTexts.size() > 2) {
                if(isSnooxed)
                    statsString.append(", ", spannedTextUtil.SpannedColor.plainText);
                statsString.append(String.valueOf(recommendationTexts.get(0).recommenderAccount.getFullName()), spannedTextUtil.SpannedColor.orangeText)
                        .append(", ", spannedTextUtil.SpannedColor.plainText)
                        .append(String.valueOf(recommendationTexts.get(1).recommenderAccount.getFullName()), spannedTextUtil.SpannedColor.orangeText);
                // Subtracts the two named recommenders from the total, for example a total of 6
                // gives 4; the connected user, if removed, is not subtracted.
                long moreFriendsCount = totalRecommendation - 2;

                statsString.append(getString(R.string.search_reco_stats_and), spannedTextUtil.SpannedColor.plainText)
                        .append(String.valueOf(String.valueOf(moreFriendsCount)) + getString(R.string.search_reco_stats_more), spannedTextUtil.SpannedColor.orangeText);

            }
            return statsString.getString();

        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract) {
            ViewHolder holder = new ViewHolder();
            holder.resultName = (TextView) viewToExtract.findViewById(R.id.resultItemName);
            holder.resultAdress = (TextView) viewToExtract.findViewById(R.id.resultItemAdress);
            holder.resultDistance = (DistanceView) viewToExtract.findViewById(R.id.resultItemDistanceNew);
            holder.stats = (TextView) viewToExtract.findViewById(R.id.statsLable);
            holder.resultPicture = (ExtendedImageView) viewToExtract.findViewById(R.id.resultItemPicture);
            holder.bravosStats = (TextViewExtended) viewToExtract.findViewById(R.id.resultItemLikes);
            holder.viewsStats = (TextViewExtended) viewToExtract.findViewById(R.id.resultItemViews);
            return holder;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_search_result_recommendation;
        }

        /**
         * Caches the row's child views so setDataToView does not search the view tree on every
         * bind.
         */
        public class ViewHolder {
            TextView resultName;
            TextView resultAdress;
            DistanceView resultDistance;
            TextView stats;
            ExtendedImageView resultPicture;
            TextViewExtended bravosStats;
            TextViewExtended viewsStats;
        }
    }

    /**
     * The host activity must implement this; onAttach enforces it, and row taps deliver the tapped
     * SearchRecommendationItem.
     */
    public interface OnSearchResultItemClick {
        void onSearchResultItemClick(SearchRecommendationItem obj);
    }


}
