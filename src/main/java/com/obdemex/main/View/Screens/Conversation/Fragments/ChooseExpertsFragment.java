/*
 * Shows the account-community list so the user can tick experts and read them back through
 * getSelectedExperts. Ticked accounts live in the selected map, keyed by account id. That map is
 * seeded from the arguments before the first load. Each loaded page then has its isSelectedByUser
 * flags set from the map, and each tap in the adapter writes back to both. Before a page is handed
 * to setData, the connected account is dropped from it and section header rows are inserted. A
 * search submit resets the header flags and restarts the loader from page 0 with a searchTerm
 * parameter.
 */
package com.obdemex.main.View.Screens.Conversation.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.obdemex.main.Model.Responses.APIResponses.AccountSection;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity.GetAccountCommunityResponce;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity.GetAccountCommunityResponceDataFilds;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.Components.ProfilePicView;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment.SearchRequestInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseExpertsFragment extends
		BaseDynamicListLoaderFragment<ChooseExpertsFragment.ChooseExpertsAdapter, CommunityAccount, GetAccountCommunityResponce>
        implements SearchRequestInterface {

	private static final String ARGS_INITIAL_SELECTION = "ChooseExpertsFragment.ARGS_INITIAL_SELECTION";
    private static final String ARGS_INCLUDE_EXTERNALS = "ChooseExpertsFragment.ARGS_INCLUDE_EXTERNALS";
    private static final String TAG_FRAGMENT_SEARCH_EXPERTS = "ChooseExpertsFragment.TAG_FRAGMENT_SEARCH_EXPERTS";
    /**
     * Holds the ticked accounts by accountID, so an id is stored once and a later put replaces the
     * earlier entry. The adapter's click handler and onLoadFinishedSuccessfully both read it, and
     * getSelectedExperts copies its values out.
     */
    HashMap<Long, CommunityAccount> selected = new HashMap<Long, CommunityAccount>();

	/**
	 * Stays true until a page contains a non-expert account row, so the "others" header is
	 * inserted once per search.
	 */
	private boolean isSearchingForNoneExpert = true;
	/**
	 * Stays true until a page starting with an expert receives the "suggested" header;
	 * onSearchSubmit sets it back to true.
	 */
	private boolean isNeededToAddFirstSegment = true;

    /**
     * The initial selection is stored as a serializable list, and onActivityCreated reads it back
     * as CommunityAccount entries keyed by accountDetails.accountID.
     */
    public static ChooseExpertsFragment newInstance(ArrayList<AccountOwner> initalSelection, boolean isIncludeExternals) {

        ChooseExpertsFragment fragment = new ChooseExpertsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ChooseExpertsFragment.ARGS_INITIAL_SELECTION, initalSelection);
        args.putBoolean(ChooseExpertsFragment.ARGS_INCLUDE_EXTERNALS, isIncludeExternals);
        fragment.setArguments(args);
        return fragment;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        ActionBarSearchFragment fragmentSearch = ActionBarSearchFragment.newInstance(null,
                null,
                getString(R.string.askQuestionFindExpertsHint),
                2,
                false);
		// The search bar is added as a child fragment into the expertsListSearch container, and
		// this fragment registers as its SearchRequestInterface listener.
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.expertsListSearch, fragmentSearch,
						TAG_FRAGMENT_SEARCH_EXPERTS).commit();
		fragmentSearch.setOnSearchRequest(this);

		// Seeding happens before initLoader so that the first page that arrives is already matched
		// against the initial selection.
		if(getArguments().getSerializable(ChooseExpertsFragment.ARGS_INITIAL_SELECTION)!=null){
			ArrayList<CommunityAccount> initial = (ArrayList<CommunityAccount>) getArguments().getSerializable(ChooseExpertsFragment.ARGS_INITIAL_SELECTION);
			for(CommunityAccount accountOwner: initial){
				selected.put(accountOwner.accountDetails.accountID,accountOwner);
			}
		}
		// Turns off the pull-to-refresh gestures, so the list reloads only through a search
		// submit.
		mList.setMode(Mode.DISABLED);
		initLoader(savedInstanceState);
	}

	
	/**
	 * Left empty, so a data restart requested by the base class does nothing here.
	 */
	@Override
	public void restartData() {

	}

	/**
	 * The new page goes in after the cached accounts. mainData is changed in place
	 * and returned.
	 */
	@Override
	public GetAccountCommunityResponce expendCachedDataAfterPaging(
			GetAccountCommunityResponce mainData,
			GetAccountCommunityResponce newData) {
		((GetAccountCommunityResponceDataFilds) mainData.DataFields).accountsList
				.addAll(((GetAccountCommunityResponceDataFilds) newData.DataFields).accountsList);
		return mainData;
	}

	/**
	 * Builds the base parameters of the first request. onSearchSubmit later changes searchTerm and
	 * pageNumber on the loader's copy of them.
	 */
	@Override
	public Bundle prepareRequestParams() {
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("isIncludeFriends", true);
		bundle.putBoolean("isIncludeExternalFriends", false);
		bundle.putBoolean("isIncludeExperts", true);
		// A Bundle keeps the last value put under a key, so the request carries the flag from the
		// arguments and the false from the line above is replaced.
		bundle.putBoolean("isIncludeExternalFriends",
                getArguments().getBoolean(ARGS_INCLUDE_EXTERNALS));
		bundle.putInt("sortingType", 2);
        bundle.putInt("pageNumber", 0);
		return bundle;
	}

	@Override
	protected String getRequestApiName() {
		return getString(R.string.api_get_account_community);
	}

	@Override
	protected Class getResponseClassType() {
		return GetAccountCommunity.GetAccountCommunityResponce.class;
	}

	@Override
	protected void onLoadFinishedSuccessfully(GetAccountCommunityResponce newResponse, boolean isTheDataNew) {
		// Compares the cached account count with accountsFullCount. For example, 20 of 45 passes
		// true as the second footer flag, while 45 of 45 passes false.
		if (mLoader.mResponse != null
				&& ((GetAccountCommunityResponceDataFilds) ((GetAccountCommunityResponce) mLoader.mResponse).DataFields).accountsList.size()
						< ((GetAccountCommunityResponceDataFilds) ((GetAccountCommunityResponce) mLoader.mResponse).DataFields).accountsFullCount) {
			super.setFooterStatus(false, true);
		} else {
			super.setFooterStatus(false, false);
		}

		{// if communitylist contains my account - find it and remove it
			// Drops the connected account from the new page by matching its accountID, so the user
			// is not offered as their own expert.
			long accountId = mApp.getConnectedAccount().accountID;
			for (int i = 0; i < ((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.size(); i++) {
				if (((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.get(i).accountDetails.accountID == accountId)
					((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.remove(i);
			}
		}
        // Inserts the "suggested" header only when the page's first account is marked
        // isExpertForAccount. The flag is then cleared, so later pages of the same search get no
        // second header.
        if(isNeededToAddFirstSegment && ((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.size()>0 && ((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.get(0).isExpertForAccount){
            AccountSection first = new AccountSection(getString(R.string.askQuestionExpertsSectionSuggested));
            ((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.add(0,first);
            isNeededToAddFirstSegment = false;
        }

        // Marks every row whose id is in the selected map, so ticks survive paging and new
        // searches. Rows without accountDetails are skipped.
        if(selected.size()>0) {
            for (CommunityAccount expert : ((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList) {
                if(expert.accountDetails!=null && selected.containsKey(expert.accountDetails.accountID)){
                    expert.isSelectedByUser = true;
                }
            }
        }

        // Finds the first non-section row that is not an expert and inserts the "others" header at
        // that index. For example, [Suggested, A(expert), B(expert), C] becomes [Suggested, A, B,
        // Others, C]. The header rows are skipped by the instanceof check.
        if(isSearchingForNoneExpert) {
            for (int i = 0; i < ((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.size(); i++) {
                if (!(((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.get(i) instanceof AccountSection) && !((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.get(i).isExpertForAccount) {
                    isSearchingForNoneExpert = false;
                    AccountSection second = new AccountSection(getString(R.string.askQuestionExpertsSectionOthers));
                    ((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList.add(i, second);
                    break;
                }
            }
        }

		// Hands the adjusted list, with headers and selection flags in place, to the base class.
		super.setData(((GetAccountCommunityResponceDataFilds) newResponse.DataFields).accountsList, isTheDataNew);
	}

	@Override
	protected int getLoadingFragmentResId() {
		return R.id.searchExpertsListLoadingPlaceHolder;
	}

    @Override
    public ChooseExpertsAdapter createNewAdapter() {
        return new ChooseExpertsAdapter(getActivity());
    }

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_choose_experts;
	}

	/**
	 * Blank or whitespace-only queries are ignored. Otherwise the query is written into the
	 * loader's parameters with pageNumber 0, and both header flags are reset so the new result set
	 * gets its own sections. The loader is then reset and forced to load while the loading
	 * placeholder shows.
	 */
	@Override
	public void onSearchSubmit(String searchQuery) {
		if (!TextUtils.isEmpty(searchQuery.trim())) {
			mLoader.mBasicParams.putString(
					"searchTerm", searchQuery);
			mLoader.mBasicParams.putInt(
					"pageNumber", 0);
			isNeededToAddFirstSegment=true;
			isSearchingForNoneExpert=true;
			mLoader.reset();
			mLoader.forceLoad();
			showLoadingFragment();
		}
	}

	@Override
	public void onSearchTyping(String query) {

	}

	@Override
	public void onSearchCancel() {

	}

    /**
     * Returns a new list built from the map's values, so changes to the returned list do not touch
     * the selection.
     */
    public ArrayList<CommunityAccount> getSelectedExperts(){
        ArrayList<CommunityAccount> selectedExperts = new ArrayList<>();
        selectedExperts.addAll(selected.values());
        return selectedExperts;
    }

    /**
     * Draws account rows and section header rows with one item layout, switching which child views
     * are visible.
     */
    public class ChooseExpertsAdapter extends BaseArrayAdapter<CommunityAccount, ChooseExpertsAdapter.viewHolder> {

        public class viewHolder {
            ProfilePicView expertPicture;
            TextViewExtended expertName;
            ImageButton isSelected;
            TextViewExtended segmentName;
            FrameLayout isSelectedWrapper;
            LinearLayout itemWrapper;
        }

        public ChooseExpertsAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(final viewHolder holder, final int position, CommunityAccount data) {
            // The row is read from mAdapter by position, and AccountSection rows are told apart by
            // type.
            CommunityAccount curr = mAdapter.getItem(position);
            if(curr instanceof AccountSection){
                holder.expertName.setVisibility(View.GONE);
                holder.expertPicture.setVisibility(View.GONE);
                holder.isSelected.setVisibility(View.GONE);
                holder.isSelectedWrapper.setVisibility(View.GONE);
                holder.segmentName.setVisibility(View.VISIBLE);
                holder.segmentName.setText(((AccountSection)curr).segmentName);
                // Removes any click listener left on a recycled row view, so tapping a header row
                // toggles nothing.
                holder.itemWrapper.setOnClickListener(null);
            }else {
                holder.expertName.setVisibility(View.VISIBLE);
                holder.expertPicture.setVisibility(View.VISIBLE);
                holder.isSelected.setVisibility(View.VISIBLE);
                holder.isSelectedWrapper.setVisibility(View.VISIBLE);
                holder.segmentName.setVisibility(View.GONE);
                holder.expertPicture.init(data.accountDetails, mImageLoader);
                holder.expertName.setText(data.accountDetails.getFullName());
                holder.isSelected.setImageResource(data.isSelectedByUser ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);
                // A tap flips isSelectedByUser on the item at this position and adds it to, or
                // removes it from, the selected map by accountID. It then redraws the list so the
                // checkbox image follows the new flag.
                holder.itemWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityAccount changedExpert = mAdapter.getItem(position);
                        changedExpert.isSelectedByUser = !changedExpert.isSelectedByUser;
                        if (changedExpert.isSelectedByUser)
                            selected.put(changedExpert.accountDetails.accountID,changedExpert);
                        else
                            selected.remove(changedExpert.accountDetails.accountID);
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        protected viewHolder createViewHolder(View viewToExtract) {
            viewHolder view = new viewHolder();
            view.expertPicture = (ProfilePicView) viewToExtract.findViewById(R.id.accountPicture);
            view.expertName = (TextViewExtended) viewToExtract.findViewById(R.id.accountName);
            view.segmentName = (TextViewExtended) viewToExtract.findViewById(R.id.segmentName);
            view.isSelected = (ImageButton) viewToExtract.findViewById(R.id.checkView);
            view.isSelectedWrapper = (FrameLayout) viewToExtract.findViewById(R.id.checkViewWrapper);
            view.itemWrapper = (LinearLayout) viewToExtract.findViewById(R.id.ItemWrapper);
            return view;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_expert;
        }


    }
	
}
