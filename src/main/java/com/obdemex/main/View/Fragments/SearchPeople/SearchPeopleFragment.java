/*
 * Drives a paged people search for one search term and lists the matching accounts. newInstance
 * stores the term in the fragment arguments, and prepareRequestParams sends it with page 0 to the
 * account-search API. The base loader fragment turns the reply into SearchAccountsResponse
 * objects. Each later page is appended to the cached response, and onLoadFinishedSuccessfully
 * reports the total count, updates the paging footer, shows a no-results header for an empty list,
 * and hands the new page's accounts to the adapter. Each row shows the account's name, picture and
 * follow button, and a tap opens the profile.
 */
package com.obdemex.main.View.Fragments.SearchPeople;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Model.OnFollowClick;
import com.obdemex.main.Model.Responses.APIResponses.SearchAccounts;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.FollowView;
import com.obdemex.main.View.Screens.HomeScreen.ResultInterface;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

public class SearchPeopleFragment extends BaseDynamicListLoaderFragment<SearchPeopleFragment.SearchAccountsAdapter,SearchAccounts.SearchAccountsItem, SearchAccounts.SearchAccountsResponse> {

    /**
     * Optional listener, null until setResultCountHandler is called. While it is null, loads
     * finish without reporting a count.
     */
    private ResultInterface mResultCounthandler;

    /**
     * Argument key for the term, also read when building the no-results message.
     */
    private static final String ARGS_SEARCH_TERM = "searchTerm";

    public static SearchPeopleFragment newInstance(String searchTerm){
        SearchPeopleFragment frag = new SearchPeopleFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_SEARCH_TERM,searchTerm);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Must be set before a load finishes for that load's count to be reported.
     */
    public void setResultCountHandler(ResultInterface caller){
        this.mResultCounthandler = caller;
    }

    /**
     * An inner, non-static class, so rows can use the fragment's image loader, mApp, getActivity
     * and onPeopleClick.
     */
    class SearchAccountsAdapter extends BaseArrayAdapter<SearchAccounts.SearchAccountsItem, SearchAccountsAdapter.ViewHolder> {

        public SearchAccountsAdapter(Context context) {
            super(context);
        }

        public class ViewHolder {
            LinearLayout peopleWrapper;
            FollowView followButton;
            TextView accountName;
            ExtendedImageView accountPicture;
        }

        @Override
        protected void setDataToView(ViewHolder viewHolder, int position, final SearchAccounts.SearchAccountsItem data) {
            // The displayed name is the first name, a space, then the last name.
            viewHolder.accountName.setText(data.accountDetails.firstName + " " + data.accountDetails.lastName);
            mImageLoader.load(data.accountDetails.profileImageURL, viewHolder.accountPicture);

            viewHolder.peopleWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPeopleClick(data.accountDetails);
                }
            });

            // The hosting activity is cast to OnFollowClick, so any host that does not implement
            // it throws ClassCastException here. The third argument flags whether the row is the
            // viewer's own account.
            viewHolder.followButton.init((OnFollowClick) getActivity(),data.followingData,mApp.isOwnActivityViewed(data.accountDetails.accountID),data.accountDetails.accountID);

        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract) {
            ViewHolder holder = new ViewHolder();
            holder.peopleWrapper = (LinearLayout) viewToExtract.findViewById(R.id.list_item_people_wrapper);
            holder.followButton = (FollowView) viewToExtract.findViewById(R.id.searchAccountFollowButton);
            holder.accountName = (TextView) viewToExtract.findViewById(R.id.accountName);
            holder.accountPicture = (ExtendedImageView) viewToExtract.findViewById(R.id.accountPicture);
            return holder;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_people_search;
        }
    }

    /**
     * Only accounts with statusID 1 open a profile, and taps on any other status are ignored. The
     * account and its ID are passed to ProfileActivity as extras under these keys.
     */
    private void onPeopleClick(AccountOwner people) {

        if(people.statusID == 1){
            Intent openProfileActivity = new Intent(getActivity(), ProfileActivity.class);
            openProfileActivity.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner", people);
            openProfileActivity.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", people.accountID());
            this.startActivity(openProfileActivity);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pull-to-refresh is switched off before loading starts, so this list only grows through
        // paging.
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        initLoader(savedInstanceState);
    }

    @Override
    public SearchAccountsAdapter createNewAdapter() {
        return new SearchAccountsAdapter(getActivity());
    }

    @Override
    public void restartData() {

    }

    /**
     * A new page's accounts are appended to the end of the cached list, after earlier pages.
     * For example, cached [a, b] plus new [c] gives [a, b, c].
     */
    @Override
    public SearchAccounts.SearchAccountsResponse expendCachedDataAfterPaging(SearchAccounts.SearchAccountsResponse mainData, SearchAccounts.SearchAccountsResponse newData) {
        ((SearchAccounts.SearchAccountsDataFields) mainData.DataFields).accounts.addAll(((SearchAccounts.SearchAccountsDataFields) newData.DataFields).accounts);
        // mainData itself is modified and returned, so the caller's cached response ends up
        // holding the merged list.
        return mainData;
    }

    @Override
    public Bundle prepareRequestParams() {
        Bundle requestParams = new Bundle();
        // The term is sent only when the argument exists, and the request always asks for page 0.
        if(getArguments().containsKey(ARGS_SEARCH_TERM))
            requestParams.putString("searchTerm",getArguments().getString(ARGS_SEARCH_TERM));
        requestParams.putInt("pageNumber",0);
        return requestParams;
    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_account_search);
    }

    @Override
    protected Class getResponseClassType() {
        return SearchAccounts.SearchAccountsResponse.class;
    }

    @Override
    protected void onLoadFinishedSuccessfully(SearchAccounts.SearchAccountsResponse newResponse, boolean isTheDataNew) {
        // The count and the empty check use the loader's stored response. The next-page flag and
        // setData use only newResponse, the page that just arrived.
        SearchAccounts.SearchAccountsResponse loadedResponse = (SearchAccounts.SearchAccountsResponse) mLoader.mResponse;
        if(mResultCounthandler != null)
            mResultCounthandler.searchResultsReceived(2,((SearchAccounts.SearchAccountsDataFields) loadedResponse.DataFields).accountsCount);

        if(((SearchAccounts.SearchAccountsDataFields) newResponse.DataFields).IsNextPageAvailable)
            this.setFooterStatus(false,true);
        else{
            this.setFooterStatus(false,false);
        }

        // DataFields is null-checked only on the loaded response. newResponse.DataFields is
        // dereferenced above without a check.
        if(loadedResponse.DataFields != null && ((SearchAccounts.SearchAccountsDataFields) loadedResponse.DataFields).accounts.isEmpty()){
            // The message places the search term between two string resources.
            String noResultString = getString(R.string.results_no_people_it_seems)+ getArguments().getString(ARGS_SEARCH_TERM) + getString(R.string.results_no_people_isnt_on_obdemex_yet);

            getView().findViewById(R.id.ObdemexVerticalList).setVisibility(View.GONE);
            // The header is looked up through the activity rather than the fragment's own view.
            getActivity().findViewById(R.id.searchPeopleHeader).setVisibility(View.VISIBLE);
            ((TextView)getView().findViewById(R.id.headerText)).setText(noResultString);

        }else{
            // Shows the list again when results exist, reversing the hide done for an earlier
            // empty result.
            getView().findViewById(R.id.ObdemexVerticalList).setVisibility(View.VISIBLE);
        }

        // Only the new page's accounts are passed on, together with whether the data is new.
        setData(((SearchAccounts.SearchAccountsDataFields) newResponse.DataFields).accounts,isTheDataNew);
    }

    @Override
    protected int getLoadingFragmentResId() {
        return R.id.searchPeopleListLoadingPlaceHolder;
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
    public int getFragmentLayout() {
        return R.layout.fragment_search_people;
    }
}
