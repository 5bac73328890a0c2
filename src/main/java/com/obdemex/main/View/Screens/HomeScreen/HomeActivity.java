/*
 * Runs the home screen, which switches between a feed layout and a search layout by showing and
 * hiding fragments that live side by side in the activity's containers. Two fields drive every
 * redraw: mStateLayout picks feed, initial search or continuing search, and mSearchState picks the
 * recommendation or people tab; handleActivityStateLayout reads both and must run only after
 * createAllFragments has filled the fragment fields. A submitted query rebuilds both search
 * fragments, and on the first submit the screen waits until both report their result counts before
 * choosing the tab with more results. Category, location and distance filters build a new
 * recommendation fragment from the current one's last arguments and swap it in with a back stack
 * entry, which onBackPressed later pops and re-binds by tag.
 */
package com.obdemex.main.View.Screens.HomeScreen;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Services.UploadContactsService;
import com.obdemex.main.Model.LoadingStatusEnum;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.SearchRecommendationItem;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Fragments.Feed.FeedListFragment;
import com.obdemex.main.View.Fragments.SearchPeople.SearchPeopleFragment;
import com.obdemex.main.View.Fragments.SearchRecommendation.ChildFragments.LocationFilterFragment;
import com.obdemex.main.View.Fragments.SearchRecommendation.SearchRecommendationFragment;
import com.obdemex.main.View.Screens.Conversation.AskQuestionActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;
import com.obdemex.main.View.SharedFragments.CategoryListFragment;
import com.obdemex.main.View.SharedFragments.LoadingStatusFragment;

public class HomeActivity extends BaseActivity implements SearchRecommendationFragment.OnSearchResultItemClick,
		BaseFragment.DataLinkInterface, ActionBarSearchFragment.SearchRequestInterface,
		LocationFilterFragment.OnChoosenLocationChanged, ActionBarSearchFragment.OnLeftButtonClick, ResultInterface,
		View.OnClickListener {

	// Layout States
	public static final int LAYOUT_STATE_FEED = 1;
	/**
	 * Initial search shows the search bar together with the logo bar and hides the tabs;
	 * continuing search, reached after a submitted query or a filter, shows the tabs and hides the
	 * logo bar.
	 */
	public static final int LAYOUT_STATE_INITIAL_SEARCH = 2;
	public static final int LAYOUT_STATE_SEARCH_CONTINUES = 3;

	/**
	 * Values of mSearchState that pick the visible tab; the same values arrive as resultCode in
	 * searchResultsReceived to say which search a count belongs to.
	 */
	public static final int SEARCH_RECOMMENDATION = 1;
	public static final int SEARCH_PEOPLE = 2;

	/**
	 * Bundle keys under which onSaveInstanceState stores mStateLayout and mSearchState for
	 * onCreate to read back.
	 */
	private static final String STATE_FEED_MODE = "HomeActivity.STATE_IS_FEED_MODE";
	private static final String SEARCH_STATE = "HomeActivity.SEARCH_STATE";

	/**
	 * Name given to each filter replacement that replaceFragment pushes, so back undoes one filter
	 * at a time.
	 */
	private static final String BACK_STACK_SEARCH = "HomeActivity.BACK_STACK_SEARCH";

	/**
	 * Tags let onCreate re-bind the fragments after recreation and let onSearchSubmit,
	 * replaceFragment and onBackPressed find the current search fragments without relying on the
	 * fields.
	 */
	private static final String TAG_FRAGMENT_PEOPLE_SEARCH = "HomeActivity.TAG_FRAGMENT_PEOPLE_SEARCH";
	private static final String TAG_FRAGMENT_SEARCH_RECOMMENDATION = "HomeActivity.TAG_FRAGMENT_RECOMMENDATION_SEARCH";
	private static final String TAG_FRAGMENT_ACTION_BAR_SEARCH = "HomeActivity.TAG_ACTION_BAR_SEARCH";
	private static final String TAG_FRAGMENT_FEED = "HomeActivity.TAG_FRAGMENT_FEED";
	private static final String TAG_FRAGMENT_MANUAL_LOADING = "HomeActivity.TAG_FRAGMENT_MANUAL_LOADING";

	// Intent Flags
	public static final String ACTION_START_FEED = "HomeActivity.ACTION_START_FEED";
	/**
	 * Actions read by onCreate for a fresh start and by onNewIntent when the running activity is
	 * asked to switch mode.
	 */
	public static final String ACTION_START_SEARCH = "HomeActivity.ACTION_START_SEARCH";

	private ActionBarSearchFragment mActionBarSearchFragment;
	private SearchRecommendationFragment mSearchRecommendationFragment;
	private FeedListFragment mFeedFragment;
	private SearchPeopleFragment mSearchPeopleFragment;

	/**
	 * Holds one of the LAYOUT_STATE values once onCreate has run; 0 matches no branch in
	 * handleActivityStateLayout, so nothing would be shown or hidden.
	 */
	public int mStateLayout = 0;
	public int mSearchState;
	/**
	 * True once a query was submitted or a filter placed, so a later search intent resumes the
	 * continuing search instead of the initial one; onSearchCancel clears it.
	 */
	public boolean mStateLayoutWasSearchSubmit;

	/**
	 * True until the first submit after start or after a cancel; only that submit shows the
	 * loading placeholder and waits for both result counts.
	 */
	private boolean mIsFirstTermSearch = true;

	private Uri mImageCaptureUri;

	/**
	 * Toggled by setShowAddNewMenu; starts false so the add-new menu is hidden.
	 */
	private boolean mShowAddNewMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShowAddNewMenu = false;
		if (savedInstanceState == null) {
			// A new Home opens in the state its intent's action asks for (the side menu's Search).
			mStateLayout = ACTION_START_SEARCH.equals(getIntent().getAction()) ? LAYOUT_STATE_INITIAL_SEARCH
					: LAYOUT_STATE_FEED;
			mSearchState = SEARCH_RECOMMENDATION;
		} else {
			// The saved layout state is read back first, because the submit flag below is rebuilt
			// from it rather than saved on its own.
			mStateLayout = savedInstanceState.getInt(STATE_FEED_MODE);
			mSearchState = savedInstanceState.getInt(SEARCH_STATE);
			// Only the continuing-search state implies a submitted query; feed and initial search
			// both mean none was submitted.
			if (mStateLayout == LAYOUT_STATE_FEED || mStateLayout == LAYOUT_STATE_INITIAL_SEARCH) {
				mStateLayoutWasSearchSubmit = false;
			} else {
				mStateLayoutWasSearchSubmit = true;
			}
			// After recreation the fragment manager already holds the tagged fragments, so the
			// fields are re-bound here and createAllFragments adds only those still null.
			FragmentManager fragmentManager = getSupportFragmentManager();
			mActionBarSearchFragment = (ActionBarSearchFragment) fragmentManager
					.findFragmentByTag(TAG_FRAGMENT_ACTION_BAR_SEARCH);
			mSearchRecommendationFragment = (SearchRecommendationFragment) fragmentManager
					.findFragmentByTag(TAG_FRAGMENT_SEARCH_RECOMMENDATION);
			mSearchPeopleFragment = (SearchPeopleFragment) fragmentManager
					.findFragmentByTag(TAG_FRAGMENT_PEOPLE_SEARCH);
			mFeedFragment = (FeedListFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_FEED);
		}
		// Fragments must exist before the layout pass, which calls show and hide on every fragment
		// field.
		createAllFragments();
		handleActivityStateLayout();
		findViewById(R.id.RecommendationBtn).setOnClickListener(mOnSearchTabPressed);
		findViewById(R.id.PeopleBtn).setOnClickListener(mOnSearchTabPressed);
		if (mApp.isUserConnectedToObdemex())
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startService(new Intent(HomeActivity.this, UploadContactsService.class));
				}
			}, 2000); // upload the user's contacts after a short delay
		// All four add-new menu buttons go to this activity's onClick, which sends each to its
		// action by view id.
		findViewById(R.id.addRecoMenuWeb).setOnClickListener(this);
		findViewById(R.id.addRecoMenuCamera).setOnClickListener(this);
		findViewById(R.id.addRecoMenuGallery).setOnClickListener(this);
		findViewById(R.id.addRecoMenuAsk).setOnClickListener(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent with no action leaves both states untouched and skips the redraw.
		if (intent != null && intent.getAction() != null) {
			String action = intent.getAction();
			if (action.equals(ACTION_START_FEED)) {
				mStateLayout = LAYOUT_STATE_FEED;
			} else if (action.equals(ACTION_START_SEARCH)) {
				// A search intent resumes a submitted search with its tabs, or otherwise opens the
				// initial search view.
				if (!mStateLayoutWasSearchSubmit)
					mStateLayout = LAYOUT_STATE_INITIAL_SEARCH;
				else
					mStateLayout = LAYOUT_STATE_SEARCH_CONTINUES;
			}
			handleActivityStateLayout();
		}

	}

	@Override
	public int getActivityLayout() {
		return R.layout.activity_home;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before calling the base class so the values go into the same bundle the
		// framework saves.
		outState.putInt(STATE_FEED_MODE, mStateLayout);
		outState.putInt(SEARCH_STATE, mSearchState);
		super.onSaveInstanceState(outState);
	}

	/**
	 * place all necessary fragments
	 */
	private void createAllFragments() {
		// Every fragment except the action bar search is added hidden, leaving
		// handleActivityStateLayout to decide what shows; all adds go in one transaction committed
		// at the end.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// place Feed Fragment
		if (mFeedFragment == null) {
			mFeedFragment = FeedListFragment.newInstance(null);
			trans.add(R.id.homeActivityMainFragmentContainerFeed, mFeedFragment, TAG_FRAGMENT_FEED).hide(mFeedFragment);
		}
		if (mSearchRecommendationFragment == null) {
			// place nearby search fragment
			mSearchRecommendationFragment = createNearbySearchFragment();
			trans.add(R.id.homeActivityMainFragmentContainerSearch, mSearchRecommendationFragment,
					TAG_FRAGMENT_SEARCH_RECOMMENDATION).hide(mSearchRecommendationFragment);
		}
		if (mSearchPeopleFragment == null) {
			// Place people fragment
			mSearchPeopleFragment = SearchPeopleFragment.newInstance("a");
			trans.add(R.id.homeActivityMainFragmentContainerSearch, mSearchPeopleFragment,
					TAG_FRAGMENT_PEOPLE_SEARCH).hide(mSearchPeopleFragment);
		}
		if (mActionBarSearchFragment == null) {
			mActionBarSearchFragment = ActionBarSearchFragment.newInstance(R.drawable.btn_sidemenu, null,
					getString(R.string.search_main_hint), 1, true);
			trans.add(R.id.fragmentActionBarSearch, mActionBarSearchFragment, TAG_FRAGMENT_ACTION_BAR_SEARCH);
		}

		// Listeners are set on every call, so fragments re-bound by tag after recreation get them
		// as well as new ones.
		mSearchRecommendationFragment.setOnCategoryItemClick(mOnSearchCategoryClick);
		mFeedFragment.setOnCategoryItemClick(mOnFeedCategoryClick);
		trans.commit();
	}

	/**
	 * create proper instance of a nearby search fragment
	 * 
	 * @return the nearby search fragment
	 */
	private SearchRecommendationFragment createNearbySearchFragment() {
		SearchRecommendationFragment fragment;
		// Without a last known location the nearby fragment is built with no distance and no
		// location, and the user is told no location is available.
		if (getLastKnownLocation() == null) {
			Loger.d("LOCATION", "lastknownlocation is null - no search");
			Toast.makeText(this, getString(R.string.notify_no_location_available), Toast.LENGTH_LONG).show();
			fragment = SearchRecommendationFragment.newInstance(null, null, null, null, null, null, true);
		} else {
			Loger.d("LOCATION", "Search by lastknownlocation");
			// The default maximum distance comes from the app keys as text; a value that is not a
			// whole number makes parseInt throw NumberFormatException.
			fragment = SearchRecommendationFragment.newInstance(null, null, null,
					Integer.parseInt(mKeys.getValue(AppKeys.API_DEFAULT_MAX_DISTANCE)), getLastKnownLocation(), null,
					true);
		}
		return fragment;
	}

	/**
	 * handle selection and layout display of all fragments that are part of the
	 * CONTAINER LAYOUT
	 */
	public void handleActivityStateLayout() {
		// Shows and hides fragments from mStateLayout and mSearchState; commitAllowingStateLoss
		// lets it run from onNewIntent or a posted runnable even after the state may already have
		// been saved.
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		if (mStateLayout == LAYOUT_STATE_FEED) {
			mActionBarLogoFragment.setIsSearchView(false);
			findViewById(R.id.HomeSearchTabs).setVisibility(View.GONE);
			// show feed, hide search
			trans.show(mFeedFragment);
			trans.hide(mSearchRecommendationFragment);
			trans.hide(mSearchPeopleFragment);
			trans.hide(mActionBarSearchFragment);

			trans.show(mActionBarLogoFragment);

		} else if (mStateLayout == LAYOUT_STATE_INITIAL_SEARCH || mStateLayout == LAYOUT_STATE_SEARCH_CONTINUES) {
			mActionBarLogoFragment.setIsSearchView(true);
			// hide other options
			trans.hide(mFeedFragment);
			// set search view
			if (mSearchState == SEARCH_RECOMMENDATION) {
				trans.show(mSearchRecommendationFragment);
				trans.hide(mSearchPeopleFragment);
			} else {
				trans.show(mSearchPeopleFragment);
				trans.hide(mSearchRecommendationFragment);
			}
			trans.show(mActionBarSearchFragment);
			// The search request listener is registered again each time the search layout is
			// shown.
			mActionBarSearchFragment.setOnSearchRequest(this);

			// For example, an intent with ACTION_START_SEARCH and no prior submit gives state 2,
			// which keeps the logo bar and hides the tabs, while state 3 reverses both.
			if (mStateLayout == LAYOUT_STATE_INITIAL_SEARCH) {
				findViewById(R.id.HomeSearchTabs).setVisibility(View.GONE);
				trans.show(mActionBarLogoFragment);
			} else if (mStateLayout == LAYOUT_STATE_SEARCH_CONTINUES) {
				findViewById(R.id.HomeSearchTabs).setVisibility(View.VISIBLE);
				trans.hide(mActionBarLogoFragment);
			}
		}

		trans.commitAllowingStateLoss();
	}

	@Override
	public void onSearchResultItemClick(SearchRecommendationItem recommendation) {
		Intent openRecommendation = new Intent(this, RecommendationActivity.class);
		// The item ID is passed as a Long extra so the recommendation screen opens that item.
		openRecommendation.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId",
				Long.valueOf(recommendation.itemBasicDetails.itemID));
		startActivity(openRecommendation);
	}

	@Override
	public void restartData() {
	}

	@Override
	public void onSearchTyping(String query) {
	}

	@Override
	public void onSearchSubmit(String searchQuery) {
		// An empty or null query is ignored and leaves the layout as it was.
		if (!TextUtils.isEmpty(searchQuery)) {// make sure we get an argument!
			getSupportFragmentManager().beginTransaction().hide(mActionBarLogoFragment).commit();
			findViewById(R.id.HomeSearchTabs).setVisibility(View.VISIBLE);
			mStateLayoutWasSearchSubmit = true;
			mStateLayout = LAYOUT_STATE_SEARCH_CONTINUES;
			mActionBarSearchFragment.setSearchBarLayout(3);
			mActionBarSearchFragment.setOnLeftButtonClick(this);
			// Both search fragments are rebuilt for the query; the recommendation one gets the
			// last known location, which may be null.
			mSearchRecommendationFragment = SearchRecommendationFragment.newInstance(searchQuery, null, null, null,
					getLastKnownLocation(), null, false);
			mSearchRecommendationFragment.setOnCategoryItemClick(mOnSearchCategoryClick);
			mSearchPeopleFragment = SearchPeopleFragment.newInstance(searchQuery);
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			// The old fragments are removed by tag and the new ones added hidden under the same
			// tags in one transaction, so later lookups find only the new instances.
			beginTransaction.remove(getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH_RECOMMENDATION));
			beginTransaction.remove(getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_PEOPLE_SEARCH));
			beginTransaction.add(R.id.homeActivityMainFragmentContainerSearch, mSearchRecommendationFragment,
					TAG_FRAGMENT_SEARCH_RECOMMENDATION).hide(mSearchRecommendationFragment);
			beginTransaction.add(R.id.homeActivityMainFragmentContainerSearch, mSearchPeopleFragment,
					TAG_FRAGMENT_PEOPLE_SEARCH).hide(mSearchPeopleFragment);
			beginTransaction.commit();
			// On the first submit the search container is hidden behind a loading placeholder, the
			// counts are reset to -1 (not yet received) and both fragments report their counts
			// back through searchResultsReceived; later submits skip this and redraw at once on
			// the current tab.
			if (mIsFirstTermSearch) {// show progress of search results
				FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
				if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MANUAL_LOADING) != null)
					trans.show(getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MANUAL_LOADING));
				else {
					LoadingStatusFragment loadingFragment = LoadingStatusFragment.newInstance(LoadingStatusEnum.LOADING);
					trans.add(R.id.searchListLoadingPlaceHolder, loadingFragment, TAG_FRAGMENT_MANUAL_LOADING);
				}
				trans.commitAllowingStateLoss();
				findViewById(R.id.homeActivityMainFragmentContainerSearch).setVisibility(View.GONE);
				peopleResult = -1;
				recoResult = -1;
				mSearchRecommendationFragment.setResultCountHandler(this);
				mSearchPeopleFragment.setResultCountHandler(this);
				mIsFirstTermSearch = false;
			} else {
				handleActivityStateLayout();
			}
		}
	}

	/**
	 * Switches between the recommendation and people search tabs
	 */
	View.OnClickListener mOnSearchTabPressed = new View.OnClickListener() {
		// Views are compared by identity; any view other than the recommendation button is treated
		// as the people tab, and a tap on the tab already shown does nothing.
		public void onClick(View v) {
			if (v == findViewById(R.id.RecommendationBtn)) {
				if (mSearchState != SEARCH_RECOMMENDATION) {
					mSearchState = SEARCH_RECOMMENDATION;
					handleActivityStateLayout();
				}
			} else {
				if (mSearchState != SEARCH_PEOPLE) {
					mSearchState = SEARCH_PEOPLE;
					handleActivityStateLayout();
				}
			}
		}
	};

	/**
	 * Result counts for the first submit; -1 means that search has not reported yet.
	 */
	int peopleResult = -1;
	int recoResult = -1;

	@Override
	public void searchResultsReceived(int resultCode, int resultCount) {
		// Codes other than the two search values change no count but still trigger the check
		// below.
		if (resultCode == SEARCH_PEOPLE)
			peopleResult = resultCount;
		else if (resultCode == SEARCH_RECOMMENDATION)
			recoResult = resultCount;
		showMoreResults();
	}

	/**
	 * Choose main search type based on result count
	 */
	private void showMoreResults() {
		// Acts only once both counts are in; for example recommendations 6 and people 5 picks
		// recommendations, while a tie of 5 and 5 picks people.
		if (peopleResult != -1 && recoResult != -1) {
			if (recoResult > peopleResult)
				mSearchState = SEARCH_RECOMMENDATION;
			else
				mSearchState = SEARCH_PEOPLE;
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			beginTransaction.hide(getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_MANUAL_LOADING))
					.commitAllowingStateLoss();
			// The layout pass is posted to run on a later turn of the main looper, after this call
			// returns, and the container is made visible here.
			new Handler().post(new Runnable() {
				public void run() {
					handleActivityStateLayout();
				}
			});
			findViewById(R.id.homeActivityMainFragmentContainerSearch).setVisibility(View.VISIBLE);
		}
	}

	// Category filter click from feed fragment
	CategoryListFragment.OnCategoryItemClick mOnFeedCategoryClick = new CategoryListFragment.OnCategoryItemClick() {

		// A null category rebuilds the unfiltered feed; otherwise the feed is filtered by the
		// category ID.
		@Override
		public void onCategoryItemClick(ItemCategory categorySelected) {
			FeedListFragment newFragment;
			if (categorySelected == null) {
				newFragment = FeedListFragment.newInstance(null);
			} else {
				newFragment = FeedListFragment.newInstance(categorySelected.categoryID);
			}
			// The new feed fragment is added without hide, and the layout is forced to feed so it
			// is the one shown.
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			beginTransaction.remove(mFeedFragment);
			beginTransaction.add(R.id.homeActivityMainFragmentContainerFeed, newFragment, TAG_FRAGMENT_FEED);
			beginTransaction.commit();
			mFeedFragment = newFragment;
			mFeedFragment.setOnCategoryItemClick(mOnFeedCategoryClick);
			mStateLayout = LAYOUT_STATE_FEED;
			handleActivityStateLayout();
		}
	};

	// Category filter click from search fragment
	CategoryListFragment.OnCategoryItemClick mOnSearchCategoryClick = new CategoryListFragment.OnCategoryItemClick() {

		@Override
		public void onCategoryItemClick(ItemCategory categorySelected) {
			// The new fragment keeps the current term, location filter type, location value and
			// maximum distance from the current fragment's last arguments and adds the chosen
			// category.
			SearchRecommendationFragment newFragment = SearchRecommendationFragment
					.newInstance(mSearchRecommendationFragment.getLastStringArgument("searchTerm"),
							mSearchRecommendationFragment.getLastIntegerArgument("filterLocationTypeID"),
							mSearchRecommendationFragment.getLastLocationArgument("filterLocationValue"),
							mSearchRecommendationFragment.getLastIntegerArgument("maxDistance"),
							getLastKnownLocation(), categorySelected.categoryID, false);
			placeSearchFragment(newFragment);
		}
	};

	/**
	 * Every filter change goes through here, which always switches to the recommendation tab in
	 * the continuing-search layout.
	 */
	private void placeSearchFragment(SearchRecommendationFragment newFragment) {
		replaceFragment(newFragment);
		mSearchRecommendationFragment = newFragment;
		mSearchRecommendationFragment.setOnCategoryItemClick(mOnSearchCategoryClick);
		mStateLayoutWasSearchSubmit = true;
		mStateLayout = LAYOUT_STATE_SEARCH_CONTINUES;
		mSearchState = SEARCH_RECOMMENDATION;
		handleActivityStateLayout();
	}

	/**
	 * Replace current search fragment with another one
	 * 
	 * @param newFragment
	 *            the search fragment to place
	 */
	private void replaceFragment(SearchRecommendationFragment newFragment) {
		// The old fragment is removed only when one is tagged; the replacement is pushed to the
		// back stack, so back restores the previous fragment under the same tag.
		FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
		if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH_RECOMMENDATION) != null) {
			beginTransaction
					.remove(getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH_RECOMMENDATION));
		}
		beginTransaction.add(R.id.homeActivityMainFragmentContainerSearch, newFragment, TAG_FRAGMENT_SEARCH_RECOMMENDATION);
		beginTransaction.addToBackStack(BACK_STACK_SEARCH);
		beginTransaction.commit();
	}

	@Override
	public void onLocationSelected(ItemLocation locationSelected) {
		// make a new instance of the fragment and add it to container
		SearchRecommendationFragment newFragment;
		// A chosen location keeps the filter type the current fragment received; a null location
		// clears the location filter. Both branches keep the term and category and drop the
		// maximum distance.
		if (locationSelected != null)
			newFragment = SearchRecommendationFragment.newInstance(
					mSearchRecommendationFragment.getLastStringArgument("searchTerm"),
					mSearchRecommendationFragment.getLocationFilterTypeIdRecieved(), locationSelected, null,
					getLastKnownLocation(),
					mSearchRecommendationFragment.getLastIntegerArgument("filterCategoryID"), false);
		else
			newFragment = SearchRecommendationFragment.newInstance(
					mSearchRecommendationFragment.getLastStringArgument("searchTerm"), null, null, null,
					getLastKnownLocation(), mSearchRecommendationFragment.getLastIntegerArgument("filterCategoryID"),
					false);
		placeSearchFragment(newFragment);

	}

	@Override
	public void onDistanceSelected(int distanceSelcted) {
		// Without a last known location only the toast appears and the current results stay;
		// otherwise the distance search keeps the term and category and drops any location filter.
		if (getLastKnownLocation() == null) {
			Toast.makeText(this, getString(R.string.notify_no_location_available), Toast.LENGTH_LONG).show();
		} else {
			SearchRecommendationFragment newFragment = SearchRecommendationFragment.newInstance(
					mSearchRecommendationFragment.getLastStringArgument("searchTerm"), null, null, distanceSelcted,
					getLastKnownLocation(), mSearchRecommendationFragment.getLastIntegerArgument("filterCategoryID"),
					false);
			placeSearchFragment(newFragment);
		}
	}

	@Override
	public void onBackPressed() {
		// In the feed or on the recommendation tab, back pops the last filter (or leaves when the
		// stack is empty); on the people tab it closes the activity at once.
		if (mStateLayout == LAYOUT_STATE_FEED || mSearchState != SEARCH_PEOPLE) {
			super.onBackPressed(); // pop the back stack, then pick up the restored fragments
			// Popping restores earlier fragment instances under the same tags, so the fields are
			// re-bound when a tagged fragment is found.
			if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH_RECOMMENDATION) != null) {
				mSearchRecommendationFragment = (SearchRecommendationFragment) getSupportFragmentManager()
						.findFragmentByTag(TAG_FRAGMENT_SEARCH_RECOMMENDATION);
			}
			if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_PEOPLE_SEARCH) != null) {
				mSearchPeopleFragment = (SearchPeopleFragment) getSupportFragmentManager()
						.findFragmentByTag(TAG_FRAGMENT_PEOPLE_SEARCH);
			}
		} else {
			Loger.d("FINISH", "mStateLayout = " + mStateLayout + " , mSearchState = " + mSearchState);
			finish();
		}
		Loger.i(TAG, "BackStackEntryCount=" + getSupportFragmentManager().getBackStackEntryCount());
	}

	@Override
	protected boolean isLocationServiceNeeded() {
		return true;
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}

	@Override
	protected boolean isBehindViewEnabled() {
		return true;
	}

	@Override
	public void onSearchCancel() {
		// Placing the nearby fragment goes through placeSearchFragment, which pushes a back stack
		// entry and draws the continuing state; the state is then set back to initial and drawn
		// again.
		placeSearchFragment(createNearbySearchFragment());
		mActionBarSearchFragment.setSearchBarLayout(1);
		// Resetting this makes the next submit show the loading placeholder and choose the tab by
		// result counts again.
		mIsFirstTermSearch = true;
		mStateLayout = LAYOUT_STATE_INITIAL_SEARCH;
		mStateLayoutWasSearchSubmit = false;
		handleActivityStateLayout();
	}
	@Override
	public void onNewLocation(Location locFromGps) {
		// The location argument is not read, which is why refreshScreenAfterAction can pass null
		// to refresh both lists.
		mFeedFragment.refreshFeedListFragment();
		mSearchRecommendationFragment.refreshSearchListFragment();
	}
	@Override
	protected void refreshScreenAfterAction() {
		onNewLocation(null);
	}

	@Override
	protected Bundle getActionBarBundle() {
		Bundle bundle = super.getActionBarBundle();
		// Added to the bundle from the base class to mark the action bar as the home screen's.
		bundle.putBoolean("ActionBarFragment.argument_home_screen", true);
		return bundle;
	}

	private void showHideAddNewMenu() {
		if (mShowAddNewMenu) {
			findViewById(R.id.addRecoMenu).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE hides the menu while keeping its space in the layout.
			findViewById(R.id.addRecoMenu).setVisibility(View.INVISIBLE);
		}
	}

	public void setShowAddNewMenu() {
		// Each call flips the flag, so two calls leave the menu as it started.
		mShowAddNewMenu = !mShowAddNewMenu;
		showHideAddNewMenu();
	}

	@Override
	public void onClick(View v) {
		// Base click handling runs for every view. The add-new actions run only for connected
		// users; for others a tap on the add-new menu gets the not-logged-in handling.
		super.onClick(v);
		if (mApp.isUserConnectedToObdemex()) {
			switch (v.getId()) {
			case R.id.addRecoMenuWeb:
				onWebButtonClicked();
				break;
			case R.id.addRecoMenuCamera:
				onCameraButtonClicked();
				break;
			case R.id.addRecoMenuGallery:
				onGalleryButtonClicked();
				break;
			case R.id.addRecoMenuAsk:
				Intent askIntent = new Intent(this, AskQuestionActivity.class);
				startActivity(askIntent);
				break;
			default:
				break;
			}
		} else if (v.getParent() == findViewById(R.id.addRecoMenu)) {
			handleUserNotLoggedIn(false);
		}
	}
}
