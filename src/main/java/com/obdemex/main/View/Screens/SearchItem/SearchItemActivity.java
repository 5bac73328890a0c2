/*
 * Runs the item search screen of the add-recommendation flow: the user searches by text or by
 * current location, and the results, filters and suggestions come back from the inherited REST
 * loader. Each search fills mRequestParams, sets mLayoutState and calls restartData.
 * onLoadFinishedSuccessfully then updates the result count, the list fragment, the location and
 * category filters and the suggestion bar, and finally applies the visibility for mLayoutState.
 * Choosing a filter value adds it to the same parameters and reruns the search. Tapping a result
 * or the add button moves on either to EditItemActivity or to another screen, depending on whether
 * a picture path came in.
 */
package com.obdemex.main.View.Screens.SearchItem;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.RestLoader;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqCropData;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.SearchItems.SearchItemsResponse;
import com.obdemex.main.Model.Responses.AvailableCategory;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.ItemResponseFields;
import com.obdemex.main.Model.Responses.SearchResultItem;
import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.SearchItem.Fragments.SearchItemFilterFragment;
import com.obdemex.main.View.Screens.SearchItem.Fragments.SearchResultItemsListFragment;
import com.obdemex.main.View.Screens.SearchPictures.SearchPicturesActivity;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The screen is its own callback for the search bar, paging, filter selection, result clicks and
 * action bar buttons, so every user event ends up in a method of this class.
 */
public class SearchItemActivity extends BaseRestActivity<SearchItemsResponse> implements ActionBarSearchFragment.SearchRequestInterface, RestLoader.PagingInterface<SearchItemsResponse>,
        SearchItemFilterFragment.onFilterItemSelected, SearchResultItemsListFragment.SearchItemClickInterface, ActionBarLogoFragment.OnRightButtonClick {

    /**
     * Keys for the entries this screen writes into mRequestParams, the inherited parameter bundle
     * that each restartData call uses.
     */
    private static final String MAX_DISTANCE = "maxDistance";
    private static final String LOCATION = "location";
    private static final String ITEM_TITLE = "itemTitle";
    private static final String DISPLAY_ID = "displayID";
    /**
     * Read in handleExtraFromIntent and copied into the request as DISPLAY_ID.
     */
    public static final String INTENT_DISPLAY_ID = "SearchItemActivity.INTENT_DISPLAY_ID";
    private static final String RETURNED_PROPERTIES_TYPE = "returnedPropertiesType";
    private static final String PAGE_NUMBER = "pageNumber";
    private static final String FILTER_LOCATION_VALUE = "filterLocationValue";
    private static final String FILTER_LOCATION_TYPE_ID = "filterLocationTypeID";
    private static final String FILTER_CATEGORY_ID = "filterCategoryID";
    private static final String IS_ALLOW_SUGGESTIONS = "isAllowSuggestions";
    /**
     * Fragment tags let onCreate find the search bar and result list again after the activity is
     * recreated, rather than adding duplicates.
     */
    private static final String TAG_FRAGMENT_SEARCH_BAR = "TAG_FRAGMENT_SEARCH_BAR";
    private static final String TAG_ITEMS_RESULS = "TAG_ITEMS_RESULS";
    private static final String LAST_QUERY = "LAST_QUERY";


    /**
     * Page numbers start at zero; filterResults also resets to page 0.
     */
    private static final int FIRST_PAGE = 0;


    /**
     * Holds one of NEARBY_SEARCH, TEXT_SEARCH, TEXT_SEARCH_FILTERS or NO_RESULTS. It is set before
     * each restartData and read back when the result arrives. It starts at 0, which matches no
     * case in HandleLayoutState, so nothing changes there until a search has run.
     */
    private int mLayoutState;
    /**
     * Set only by onLoadFinishedSuccessfully when the result list is empty, never by a caller.
     */
    private static final int NO_RESULTS = 4;

    private ActionBarSearchFragment mActionBarSearchItemsFragment;
    private SearchItemFilterFragment mFilterLocation;
    private SearchItemFilterFragment mFilterCategories;
    private SearchResultItemsListFragment mSearchResultsFragment;

    private ImageView mLineSeperator;
    private Button mLocationsButton, mCategoriesButton;
    /**
     * False when a local picture came in, true otherwise; every new result list fragment receives
     * it.
     */
    private boolean mItemsShouldDisplayImages;
    private ExtendedImageView mItemImage;
    /**
     * Non-null means the screen is in the picture flow. This changes what a result click and
     * addNewItem open, and the value is kept across recreation.
     */
    private String mImagePath = null;


    private ViewGroup mSearchResultsHolder, mSearchResultsFilters, mAddNewHolder, mItemsNearByFrame;

    /**
     * Last submitted text query, untrimmed. addNewItem requires it to be non-blank, and it appears
     * in the suggestion message.
     */
    private String mLastQuery = null;

    /**
     * Crop data that arrived with the picture and is forwarded with it to EditItemActivity.
     */
    private ReqCropData mImageCrop;

    public static final int NEARBY_SEARCH = 1;
    public static final int TEXT_SEARCH = 2;
    public static final int TEXT_SEARCH_FILTERS = 3;

    /**
     * Only the presence of this extra is checked, not its value; when present, onCreate starts a
     * nearby search at once.
     */
    public static final String INTENT_SHOW_NEARBY = "SearchItemActivity.NEARBY_SEARCH_FIRST";

    /**
     * Taken from the first response after each initSearchParameters reset. itemSelected sends it
     * along with a chosen location.
     */
    private Number mAvailableLocationFilterTypeID = null;
    /**
     * Recommendation data from the intent, passed unchanged to every screen this one starts.
     */
    ReqSendNewRecommendation addReqData;

    // Toggles one filter panel and hides the other
    private View.OnClickListener buttonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One transaction shows the chosen panel and hides the other, so both changes commit
            // together; a click on any other view commits an empty transaction.
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            if (v == mLocationsButton) {
                if (mFilterLocation.isVisible()) {
                    trans.hide(mFilterLocation);
                } else {
                    trans.show(mFilterLocation);
                    trans.hide(mFilterCategories);
                }
            } else if (v == mCategoriesButton) {
                if (mFilterCategories.isVisible()) {
                    trans.hide(mFilterCategories);
                } else {
                    trans.show(mFilterCategories);
                    trans.hide(mFilterLocation);
                }
            }
            trans.commit();
        }
    };

    @Override
    public int getActivityLayout() {
        return R.layout.activity_search_item;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the picture path first; handleIntent at the end of onCreate can still replace
        // it from the intent extras.
        if (savedInstanceState != null && savedInstanceState.containsKey("EditItemActivity.INTENT_PICTURE_LOCAL")) {
            mImagePath = savedInstanceState.getString("EditItemActivity.INTENT_PICTURE_LOCAL");
        }
        if (savedInstanceState != null && savedInstanceState.containsKey(LAST_QUERY)) {
            mLastQuery = savedInstanceState.getString(LAST_QUERY);
        }
        // Builds the base parameters before anything else writes to mRequestParams.
        initSearchParameters();
        mItemImage = (ExtendedImageView) findViewById(R.id.searchItemsItemImage);
        mAddNewHolder = (ViewGroup) findViewById(R.id.searchItemsAddNew);
        mSearchResultsFilters = (ViewGroup) findViewById(R.id.searchResultFilters);
        mSearchResultsHolder = (ViewGroup) findViewById(R.id.searchItemResults);

        mLocationsButton = (Button) findViewById(R.id.filterByLocations);
        mCategoriesButton = (Button) findViewById(R.id.filterByCategories);

        mLocationsButton.setOnClickListener(buttonClicked);
        mCategoriesButton.setOnClickListener(buttonClicked);

        mLineSeperator = (ImageView) findViewById(R.id.secondPannelLineSeperator);
        mLineSeperator.setVisibility(View.GONE);

        // Null on a fresh start. onLoadFinishedSuccessfully uses that null to choose between
        // adding and replacing the list fragment.
        mSearchResultsFragment = (SearchResultItemsListFragment) getSupportFragmentManager().findFragmentByTag(TAG_ITEMS_RESULS);
        // Both filter panels start hidden; they only appear after a filter button toggles them.
        hideFilters();

        mActionBarSearchItemsFragment = (ActionBarSearchFragment) getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH_BAR);
        if (mActionBarSearchItemsFragment == null) {
            mActionBarSearchItemsFragment = ActionBarSearchFragment.newInstance(null, null, getString(R.string.recommend_item_hint), TEXT_SEARCH, false);
            getSupportFragmentManager().beginTransaction().add(R.id.searchItemsSearchActionBar, mActionBarSearchItemsFragment, TAG_FRAGMENT_SEARCH_BAR).commit();
        }
        // The callback is set on each create, whether the fragment is new or was found by tag.
        mActionBarSearchItemsFragment.setOnSearchRequest(this);

        ((Button) findViewById(R.id.searchItemsAddNewButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewItem();
            }
        });
        mItemsNearByFrame = (ViewGroup) findViewById(R.id.searchItemsNearBy);

        // With INTENT_SHOW_NEARBY the nearby search starts immediately. Otherwise the nearby frame
        // and separator are shown so the user can start that search by tapping.
        if (getIntent().getExtras().containsKey(INTENT_SHOW_NEARBY)) {
            onNearbySearchSubmit();
        } else {
            mItemsNearByFrame.setVisibility(View.VISIBLE);
            mLineSeperator.setVisibility(View.VISIBLE);
        }
        mItemsNearByFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNearbySearchSubmit();

            }
        });
        handleIntent();
    }

    /**
     * Shows the suggestion bar only for a plain text search whose response flags a suggested term.
     * On NO_RESULTS or any filtered or nearby search, the else branch hides a bar left from a
     * previous result.
     */
    private void handleSuggetions(ItemResponseFields suggestion) {
        final RelativeLayout suggestionFrame = (RelativeLayout) findViewById(R.id.suggettionView);

        if (mLayoutState == TEXT_SEARCH && suggestion != null && suggestion.isSuggested) {

            spannedTextUtil m = new spannedTextUtil();
            // Builds the message from three string resources, with the suggested term and the
            // user's query set in bold between them.
            SpannableString s = m.append(getString(R.string.search_item_suggestion1)).append(suggestion.suggestedTerm, spannedTextUtil.SpannedColor.boldText).append(getString(R.string.search_item_suggestion2)).append(mLastQuery, spannedTextUtil.SpannedColor.boldText).append(getString(R.string.search_item_suggestion3)).getString();

            TextView suggestionText = (TextView) findViewById(R.id.searchItemSuggestionText);

            suggestionText.setText(s);
            FrameLayout suggestionRemove = (FrameLayout) findViewById(R.id.removeSuggestionImage);
            // Accepting the suggestion only puts the suggested term in the search bar and in
            // ITEM_TITLE and hides the bar. No new request runs here; the changed title is used by
            // the next restartData that keeps these parameters, such as a filter change.
            suggestionRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mActionBarSearchItemsFragment.setSearchQuery(suggestion.suggestedTerm);
                    mRequestParams.putString(ITEM_TITLE, suggestion.suggestedTerm);
                    suggestionFrame.setVisibility(View.GONE);

                }
            });
            // Tapping the message reruns the search for the user's own query with suggestions
            // turned off.
            suggestionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    suggestionFrame.setVisibility(View.GONE);
                    originalTermRequested(mLastQuery);
                }
            });

            suggestionFrame.setVisibility(View.VISIBLE);
        } else {
            suggestionFrame.setVisibility(View.GONE);
        }

    }

    /**
     * Without a last known location the user only gets a toast, and the current parameters, state
     * and results stay unchanged.
     */
    private void onNearbySearchSubmit() {
        if (getLastKnownLocation() == null) {
            Toast.makeText(this, getString(R.string.notify_no_location_available), Toast.LENGTH_LONG).show();
        } else {
            // The fresh parameters carry no ITEM_TITLE, so this is a pure distance search around
            // the current coordinates. mLastQuery keeps the earlier text for addNewItem.
            initSearchParameters();
            mRequestParams.putString(LOCATION, getLocationCoordinates());
            // The configured distance must be a decimal integer string, because Integer.valueOf
            // throws on anything else.
            mRequestParams.putInt(MAX_DISTANCE, Integer.valueOf(mKeys.getValue(AppKeys.API_DEFAULT_MAX_DISTANCE)));
            mLayoutState = NEARBY_SEARCH;
            showProgressDialog(getString(R.string.searchItemsNearByMessage));
            restartData();
        }
    }

    /**
     * Clears every earlier entry, including title, filters and the suggestion flag, and forgets
     * the filter type ID so that the next response supplies it again.
     */
    private void initSearchParameters() {
        mAvailableLocationFilterTypeID = null;
        mRequestParams.clear();
        mRequestParams.putBoolean("isFullItemAddress", true);
        mRequestParams.putInt(RETURNED_PROPERTIES_TYPE, 1);
        mRequestParams.putInt(PAGE_NUMBER, FIRST_PAGE);
        mRequestParams.putBoolean("isFullItemAddress", true);
    }


    @Override
    protected String getLeadingIdParamName() {
        return null;
    }

    /**
     * Each extra is optional and read independently. It returns true in every case.
     */
    @Override
    protected boolean handleExtraFromIntent(Bundle extraFromIntent) {

        if (extraFromIntent != null && extraFromIntent.containsKey(INTENT_DISPLAY_ID)) {
            mRequestParams.putInt(DISPLAY_ID, extraFromIntent.getInt(INTENT_DISPLAY_ID));
        }
        if (extraFromIntent != null && extraFromIntent.containsKey("NewRecoService.intent_rec_data")) {
            addReqData = (ReqSendNewRecommendation) extraFromIntent.getSerializable("NewRecoService.intent_rec_data");
        }
        // When a picture path is given, the header image shows it only if the file exists. Result
        // rows stop showing images either way, so the user's own picture stays the focus.
        if (extraFromIntent != null && extraFromIntent.containsKey("EditItemActivity.INTENT_PICTURE_LOCAL")) {

            mImagePath = extraFromIntent.getString("EditItemActivity.INTENT_PICTURE_LOCAL");
            mImageCrop = (ReqCropData) extraFromIntent.getSerializable("EditItemActivity.INTENT_SELECTED_PICTURE_CROP");
            File imgFile = new File(mImagePath);

            if (imgFile.exists()) {
                mItemImage.setImageURI(Uri.fromFile(imgFile));
            }

            mItemsShouldDisplayImages = false;
        } else {
            mItemImage.setVisibility(View.GONE);
            mItemsShouldDisplayImages = true;
        }

        return true;
    }


    @Override
    protected String getRequestApiName() {

        return getString(R.string.api_item_search);
    }

    @Override
    protected Class getResponseClassType() {

        return SearchItemsResponse.class;
    }

    /**
     * isSameSession selects the branch. With an empty list it means no results; otherwise it means
     * a new list fragment is built, while false updates the existing list in place.
     */
    @Override
    protected void onLoadFinishedSuccessfully(SearchItemsResponse newResponse, boolean isSameSession) {


        boolean shouldWaitForNextPage = false;
        // Read only while unset, so later pages and filtered reruns keep the first value until
        // initSearchParameters clears it.
        if (mAvailableLocationFilterTypeID == null) {
            mAvailableLocationFilterTypeID = newResponse.DataFields.searchItemResponse.itemResponseFields.getAvailableLocationFilterTypeID();
        }
        // On an empty result the screen switches to NO_RESULTS and calls addNewItem at once. That
        // opens the next screen if a query exists, or shows the enter-query toast. The filters
        // keep their previous data because handleFilters is skipped.
        if (isSameSession && newResponse.DataFields.searchItemResponse.items.isEmpty()) {
            ((TextView) findViewById(R.id.result_count)).setText(getString(R.string.results_count_no_results));
            mLayoutState = NO_RESULTS;

            addNewItem();
        } else {
            // Chooses the singular text when the total is exactly 1; any other total, including 0,
            // uses the plural text with the number.
            if (newResponse.DataFields.searchItemResponse.itemResponseFields.getTotalResults().intValue() == 1)
                ((TextView) findViewById(R.id.result_count)).setText(getString(R.string.results_count_single));

            else {
                ((TextView) findViewById(R.id.result_count)).setText(getString(R.string.results_count_plural, newResponse.DataFields.searchItemResponse.itemResponseFields.getTotalResults().intValue()));
            }
            // More pages are expected while the items held in mLoader.mResponse are fewer than the
            // total. For example, 20 held and 45 total gives true and a waiting footer; 45 held
            // and 45 total gives false.
            shouldWaitForNextPage = (((SearchItemsResponse) mLoader.mResponse).DataFields.searchItemResponse.items.size() < newResponse.DataFields.searchItemResponse.itemResponseFields.getTotalResults().intValue());

            // When isSameSession is false, the existing fragment's data and footer are updated in
            // place.
            if (!isSameSession) {
                mSearchResultsFragment.setData(newResponse.DataFields.searchItemResponse.items, false);
                mSearchResultsFragment.setFooterStatus(false, shouldWaitForNextPage);
            } else {
                boolean firstSearch = mSearchResultsFragment == null;
                // Otherwise a new fragment replaces the list.
                mSearchResultsFragment = SearchResultItemsListFragment.newInstance(newResponse.DataFields.searchItemResponse.items, mItemsShouldDisplayImages, shouldWaitForNextPage);
                final boolean finalFirstSearch = firstSearch;
                // The fragment transaction is posted to run after this callback returns.
                // commitAllowingStateLoss lets it proceed even if state has already been saved.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalFirstSearch) {
                            getSupportFragmentManager().beginTransaction().add(R.id.fragmentItemsListResultHolder, mSearchResultsFragment, TAG_ITEMS_RESULS).commitAllowingStateLoss();
                        } else {
                            getSupportFragmentManager().beginTransaction().replace(R.id.fragmentItemsListResultHolder, mSearchResultsFragment, TAG_ITEMS_RESULS).commitAllowingStateLoss();
                        }
                    }
                });

            }
            handleFilters(newResponse);
        }
        // Suggestions are checked on every result. On the empty branch mLayoutState is already
        // NO_RESULTS, so the bar is hidden.
        handleSuggetions(newResponse.DataFields.searchItemResponse.itemResponseFields);


        // Runs last so the visibility matches the final state, including a switch to NO_RESULTS
        // above.
        HandleLayoutState(mLayoutState);

    }

    /**
     * A filter list is reloaded when it has not been fetched yet, after a plain text search, or
     * when that filter has no chosen value. For example, after a category is picked, the category
     * list keeps its old entries while the location list is refreshed with the narrowed results.
     */
    private void handleFilters(SearchItemsResponse newResponse) {
        ArrayList<?> locations = newResponse.DataFields.searchItemResponse.availableLocations;

        if (mFilterLocation == null || mLayoutState == TEXT_SEARCH || !mRequestParams.containsKey(FILTER_LOCATION_VALUE)) {
            mFilterLocation = (SearchItemFilterFragment) getSupportFragmentManager().findFragmentById(R.id.searchItemsLocationFilter);
            // The list is cast without checks, so its elements must implement
            // SimpleCountedItemInterface. The selection callbacks then tell locations and
            // categories apart by their class.
            mFilterLocation.setData((List<SimpleCountedItemInterface>) locations, true);
            // The button is disabled when the list is null or empty, so an empty panel cannot be
            // opened.
            mLocationsButton.setEnabled(!(locations == null || locations.isEmpty()));
        }
        ArrayList<?> categories = newResponse.DataFields.searchItemResponse.availableCategories;

        if (mFilterCategories == null || mLayoutState == TEXT_SEARCH || !mRequestParams.containsKey(FILTER_CATEGORY_ID)) {
            mFilterCategories = (SearchItemFilterFragment) getSupportFragmentManager().findFragmentById(R.id.searchItemsCategoriesFilter);
            mFilterCategories.setData((List<SimpleCountedItemInterface>) categories, true);
            mCategoriesButton.setEnabled(!(categories == null || categories.isEmpty()));
        }
    }

    @Override
    public void onSearchSubmit(String searchQuery) {
        // Queries that are empty or only whitespace are ignored and start no request.
        if (searchQuery.trim().length() > 0) {
            initSearchParameters();
            mRequestParams.putBoolean(IS_ALLOW_SUGGESTIONS, true);
            mRequestParams.putString(LOCATION, getLocationCoordinates());
            mLastQuery = searchQuery;
            mRequestParams.putString(ITEM_TITLE, searchQuery);
            showProgressDialog(getString(R.string.searchItemsMessage));
            mLayoutState = TEXT_SEARCH;
            restartData();
        }
    }


    @Override
    public void onSearchTyping(String searchQuery) {

    }

    /**
     * Maps a state to the visibility of the result, add-new, filter, separator and nearby views.
     * Any value without a case leaves every view as it is.
     */
    private void HandleLayoutState(int layoutState) {

        switch (layoutState) {
            case NEARBY_SEARCH:
                mSearchResultsHolder.setVisibility(View.VISIBLE);
                mAddNewHolder.setVisibility(View.GONE);
                mSearchResultsFilters.setVisibility(View.GONE);
                mLineSeperator.setVisibility(View.GONE);
                mItemsNearByFrame.setVisibility(View.GONE);
                break;
            case TEXT_SEARCH:
                mSearchResultsHolder.setVisibility(View.VISIBLE);
                mAddNewHolder.setVisibility(View.VISIBLE);
                mSearchResultsFilters.setVisibility(View.VISIBLE);
                mLineSeperator.setVisibility(View.VISIBLE);
                // Plain text search clears both filter buttons' selection, since
                // initSearchParameters has already dropped the filter values.
                mLocationsButton.setSelected(false);
                mCategoriesButton.setSelected(false);
                mItemsNearByFrame.setVisibility(View.GONE);
                break;
            case TEXT_SEARCH_FILTERS:
                mSearchResultsHolder.setVisibility(View.VISIBLE);
                mAddNewHolder.setVisibility(View.VISIBLE);
                mSearchResultsFilters.setVisibility(View.VISIBLE);
                mLineSeperator.setVisibility(View.VISIBLE);
                mItemsNearByFrame.setVisibility(View.GONE);
                break;
            case NO_RESULTS:
                mSearchResultsHolder.setVisibility(View.GONE);
                mAddNewHolder.setVisibility(View.VISIBLE);
                // With no results, the filter bar stays visible only while a filter is active, so
                // the user can cancel it.
                if (mRequestParams.containsKey(FILTER_CATEGORY_ID) || mRequestParams.containsKey(FILTER_LOCATION_VALUE)) {
                    mSearchResultsFilters.setVisibility(View.VISIBLE);
                    mLineSeperator.setVisibility(View.VISIBLE);

                } else {
                    mSearchResultsFilters.setVisibility(View.GONE);
                    mLineSeperator.setVisibility(View.GONE);
                }
                break;


        }
    }


    /**
     * The footer switches to its loading state right after the next page is requested. This uses
     * mSearchResultsFragment, so a result list must already exist.
     */
    @Override
    public void requestNewPage() {
        super.requestNextPage();
        mSearchResultsFragment.setFooterStatus(true, false);
    }

    @Override
    protected boolean isBehindViewEnabled() {
        return false;
    }

    @Override
    protected boolean isLocationServiceNeeded() {
        return true;
    }


    @Override
    public SearchItemsResponse expendCachedDataAfterPaging(SearchItemsResponse mainData, SearchItemsResponse newData) {

        // mainData is changed in place and returned. Its list grows by the size of newData's list,
        // and the new items are appended after the existing ones.
        mainData.DataFields.searchItemResponse.items.addAll(newData.DataFields.searchItemResponse.items);
        Loger.d("SI PAGING", "After Expand: " + mainData.DataFields.searchItemResponse.items.size());
        return mainData;
    }

    /**
     * Only the entries for the cancelled filter type are removed; title, location and the other
     * filter stay, and the search reruns.
     */
    @Override
    public void selectionCanceled(SimpleCountedItemInterface item) {
        if (item instanceof ItemLocation) {
            mLocationsButton.setSelected(false);
            mRequestParams.remove(FILTER_LOCATION_VALUE);
            mRequestParams.remove(FILTER_LOCATION_TYPE_ID);

        } else if (item instanceof AvailableCategory) {
            mCategoriesButton.setSelected(false);
            mRequestParams.remove(FILTER_CATEGORY_ID);

        }
        filterResults();
    }

    /**
     * IDs are sent as strings. A location also sends the filter type ID captured from the first
     * response, so a response must have arrived before a location is chosen.
     */
    @Override
    public void itemSelected(SimpleCountedItemInterface item) {
        if (item instanceof ItemLocation) {
            mLocationsButton.setSelected(true);
            mRequestParams.putString(FILTER_LOCATION_VALUE, String.valueOf(((ItemLocation) item).locationID));
            mRequestParams.putInt(FILTER_LOCATION_TYPE_ID, mAvailableLocationFilterTypeID.intValue());
        } else if (item instanceof AvailableCategory) {
            mCategoriesButton.setSelected(true);
            mRequestParams.putString(FILTER_CATEGORY_ID, String.valueOf(((AvailableCategory) item).category.categoryID));
        }


        filterResults();
    }

    /**
     * Unlike initSearchParameters this keeps the existing title and filters; it only refreshes the
     * coordinates and returns to the first page. The filtered state keeps the button selection and
     * hides the suggestion bar.
     */
    private void filterResults() {
        hideFilters();
        mRequestParams.putString(LOCATION, getLocationCoordinates());
        mRequestParams.putInt(PAGE_NUMBER, 0);
        mLayoutState = TEXT_SEARCH_FILTERS;
        showProgressDialog(getString(R.string.searchItemsFilteringMessage));
        restartData();
    }

    /**
     * Looks the fragments up by ID instead of using the fields, so it works in onCreate before
     * handleFilters has assigned them.
     */
    private void hideFilters() {
        getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentById(R.id.searchItemsLocationFilter)).commit();
        getSupportFragmentManager().beginTransaction().hide(getSupportFragmentManager().findFragmentById(R.id.searchItemsCategoriesFilter)).commit();
    }


    @Override
    public void OnSearchItemClick(SearchResultItem selectedItem) {
        // A picture path means the user came from the picture flow. The chosen item is then opened
        // for editing together with that picture and crop instead of going through ObdemexIt.
        if (mImagePath != null) {

            editRecommendation(selectedItem);
        } else {
            ObdemexIt(selectedItem.item, selectedItem.itemSourceTypeAPI, addReqData);
        }

    }

    /**
     * Opens the chosen existing item for editing and forwards the picture path, crop, source type
     * and recommendation data.
     */
    private void editRecommendation(SearchResultItem selectedItem) {
        Intent i = new Intent(this, EditItemActivity.class);
        i.putExtra("EditItemActivity.EXISTING_ITEM", selectedItem.item);
        i.putExtra("EditItemActivity.INTENT_SOURCE_TYPE_API", selectedItem.itemSourceTypeAPI);
        i.putExtra("EditItemActivity.INTENT_PICTURE_LOCAL", mImagePath);
        i.putExtra("NewRecoService.intent_rec_data", addReqData);
        i.putExtra("EditItemActivity.INTENT_SELECTED_PICTURE_CROP", mImageCrop);
        startActivity(i);
    }

    /**
     * Requires a non-blank last query, otherwise only a toast appears. This runs from the add
     * button and automatically on an empty result.
     */
    private void addNewItem() {

        if (mLastQuery != null && !mLastQuery.trim().equals("")) {

            // With a picture the user goes straight to editing with that picture and the query as
            // title. Without one, the picture search screen opens first.
            if (mImagePath != null) {
                Intent i = new Intent(this, EditItemActivity.class);
                i.putExtra("EditItemActivity.INTENT_PICTURE_LOCAL", mImagePath);
                i.putExtra("EditItemActivity.INTENT_SELECTED_PICTURE_CROP", mImageCrop);
                i.putExtra("SearchPicturesActivity.INTENT_ITEM_TITLE", mLastQuery);
                i.putExtra("NewRecoService.intent_rec_data", addReqData);
                startActivity(i);
            } else {


                Intent i = new Intent(this, SearchPicturesActivity.class);
                i.putExtra("SearchPicturesActivity.INTENT_ITEM_TITLE", mLastQuery);
                i.putExtra("NewRecoService.intent_rec_data", addReqData);
                startActivity(i);
            }
        } else {
            Toast.makeText(this, getString(R.string.search_item_enter_query), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the picture path and last query are kept here; onCreate reads both back.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mImagePath != null)
            outState.putString("EditItemActivity.INTENT_PICTURE_LOCAL", mImagePath);
        if (mLastQuery != null)
            outState.putString(LAST_QUERY, mLastQuery);
        super.onSaveInstanceState(outState);
    }

    /**
     * Extends the base action bar arguments with a title and both button images, and registers
     * this activity for both button clicks.
     */
    @Override
    protected Bundle getActionBarBundle() {
        Bundle bund = super.getActionBarBundle();
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.addRecommendationTopBar));

        bund.putInt("ActionBarFragment.left_button_draw", R.drawable.btn_back);
        bund.putInt("ActionBarFragment.right_button_draw", R.drawable.crop_close_idle_240);
        mActionBarLogoFragment.setOnLeftButtonClick(this);
        mActionBarLogoFragment.setOnRightButtonClick(this);
        return bund;
    }

    @Override
    public void onLeftButtonClick() {
        onBackPressed();
    }

    @Override
    public boolean isActivityAddNewRecommendationFlow() {
        return true;
    }

    /**
     * Cancelling the text search falls back to a nearby search, which only shows a toast when no
     * location is known.
     */
    @Override
    public void onSearchCancel() {
        onNearbySearchSubmit();
    }

    /**
     * A location update only refreshes the shown list; it does not run a new search.
     */
    @Override
    public void onNewLocation(Location locFromGps) {

        if (mSearchResultsFragment != null)
            mSearchResultsFragment.refreshSerachItemsFragment();
    }

    /**
     * Reruns a search like onSearchSubmit but with suggestions turned off. It also writes the term
     * back into the search bar and does not check for blank text.
     */
    protected void originalTermRequested(String originalTerm) {
        initSearchParameters();
        mRequestParams.putBoolean(IS_ALLOW_SUGGESTIONS, false);
        mRequestParams.putString(LOCATION, getLocationCoordinates());
        mRequestParams.putString(ITEM_TITLE, originalTerm);
        mLastQuery = originalTerm;
        mActionBarSearchItemsFragment.setSearchQuery(originalTerm);
        showProgressDialog("Searching Items");
        mLayoutState = TEXT_SEARCH;
        restartData();
    }
}
