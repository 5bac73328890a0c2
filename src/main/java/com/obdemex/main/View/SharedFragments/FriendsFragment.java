package com.obdemex.main.View.SharedFragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity.GetAccountCommunityResponce;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;

/**
 * A searchable, paged list of community accounts (friends, followers, experts). The subclass
 * chooses which accounts are asked for, the row adapter, the search hint, the subtitle, whether the
 * "select all" header shows and the bottom button. Nothing is requested until the first
 * onSearchSubmit, which subclasses call with an empty query once their views exist.
 */
public abstract class FriendsFragment<VH> extends BaseDynamicListLoaderFragment<BaseArrayAdapter<CommunityAccount, VH>, CommunityAccount, GetAccountCommunityResponce> implements
		ActionBarSearchFragment.SearchRequestInterface {

	private static final String TAG_FRAGMENT_SEARCH_FRIENDS = "FriendsFragment.TAG_FRAGMENT_SEARCH_FRIENDS";

	/**
	 * Empty means no term, and the request then carries no searchTerm.
	 */
	private String mSearchTerm = "";

	protected View mListWrapper;
	protected View mHeaderView;

	public abstract String getSearchHint();

	/**
	 * The account types to include and the first page number. The search term is added on top.
	 */
	public abstract Bundle setRequestParams();

	public abstract boolean isHeaderVisible();

	public abstract BaseArrayAdapter<CommunityAccount, VH> prepareArrayAdapter();

	/**
	 * Drawable of the bottom button; 0 hides the button.
	 */
	public abstract int getBottomPannelBtn();

	/**
	 * Null hides the subtitle.
	 */
	public abstract CharSequence getFragmentSubTitle();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A search bar restored with the fragment is reused, so a second one is not added on top.
		ActionBarSearchFragment searchFragment = (ActionBarSearchFragment) getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH_FRIENDS);
		if (searchFragment == null) {
			searchFragment = ActionBarSearchFragment.newInstance(null, null, getSearchHint(), ActionBarSearchFragment.SEARCH_BAR_STATE_TAPPED, false);
			getChildFragmentManager().beginTransaction().add(R.id.friendsListSearch, searchFragment, TAG_FRAGMENT_SEARCH_FRIENDS).commit();
		}
		// The listener is set on the instance itself, so it does not wait for the queued commit.
		searchFragment.setOnSearchRequest(this);

		CharSequence subTitle = getFragmentSubTitle();
		TextView subTitleView = (TextView) getView().findViewById(R.id.inviteFriendsSubTitle);
		if (subTitle != null)
			subTitleView.setText(subTitle);
		else
			subTitleView.setVisibility(View.GONE);

		mHeaderView = getView().findViewById(R.id.friendsListHeader);
		mHeaderView.setVisibility(isHeaderVisible() ? View.VISIBLE : View.GONE);

		mListWrapper = getView().findViewById(R.id.listWrapper);

		View bottomButton = getView().findViewById(R.id.rightBottomBtn);
		if (getBottomPannelBtn() != 0)
			bottomButton.setBackgroundResource(getBottomPannelBtn());
		else
			bottomButton.setVisibility(View.GONE);

		// Pull-to-refresh is off. The list reloads on a new search and grows through the footer.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_friends;
	}

	@Override
	protected String getRequestApiName() {
		return getString(R.string.api_get_account_community);
	}

	@Override
	public Bundle prepareRequestParams() {
		Bundle params = setRequestParams();
		if (!TextUtils.isEmpty(mSearchTerm))
			params.putString("searchTerm", mSearchTerm);
		return params;
	}

	@Override
	protected Class getResponseClassType() {
		return GetAccountCommunity.GetAccountCommunityResponce.class;
	}

	/**
	 * A later page goes after the accounts already cached, in the order the adapter shows them.
	 * mainData is changed in place and returned.
	 */
	@Override
	public GetAccountCommunityResponce expendCachedDataAfterPaging(GetAccountCommunityResponce mainData, GetAccountCommunityResponce newData) {
		mainData.DataFields.accountsList.addAll(newData.DataFields.accountsList);
		return mainData;
	}

	/**
	 * Loads the list again from the first page with the current search term.
	 */
	@Override
	public void restartData() {
		mMaxPageLoaded = 0;
		mLoader.mBasicParams = prepareRequestParams();
		setFooterStatus(false, false);
		// reset followed by forceLoad drops the cached pages, so the answer arrives as new data.
		mLoader.reset();
		mLoader.forceLoad();
		showLoadingFragment();
	}

	@Override
	protected void onLoadFinishedSuccessfully(GetAccountCommunityResponce newResponse, boolean isTheDataNew) {
		// Further pages are asked for while the cached list is shorter than accountsFullCount.
		// For example, 20 of 45 accounts leaves more to load.
		super.setFooterStatus(false, mLoader.mResponse.DataFields.accountsList.size() < mLoader.mResponse.DataFields.accountsFullCount);

		// A subclass may have hidden the list after an empty result.
		mListWrapper.setVisibility(View.VISIBLE);
		// New data replaces the rows; a further page is appended to them.
		setData(newResponse.DataFields.accountsList, isTheDataNew);
	}

	@Override
	protected int getLoadingFragmentResId() {
		return R.id.searchResultsListLoadingPlaceHolder;
	}

	@Override
	public BaseArrayAdapter<CommunityAccount, VH> createNewAdapter() {
		return prepareArrayAdapter();
	}

	@Override
	public void onSearchSubmit(String query) {
		mSearchTerm = query;
		// The first submit creates the loader and so makes the first request. Later ones reload
		// the list for the new term.
		if (mLoader == null)
			initLoader(null);
		else
			restartData();
	}

	@Override
	public void onSearchTyping(String query) {
		// The server is asked only when a search is submitted.
	}

	@Override
	public void onSearchCancel() {
		// Clearing the field goes back to the list without a term.
		if (!TextUtils.isEmpty(mSearchTerm))
			onSearchSubmit("");
	}
}
