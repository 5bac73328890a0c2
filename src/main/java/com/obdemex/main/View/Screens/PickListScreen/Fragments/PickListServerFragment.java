/*
 * Loads pick-list values from the server as the user searches, either for one property type or for
 * categories, and lets the user create a missing value. A property type id equal to CATEGORY_CODE
 * switches the API name, request parameters and response class to category search. Any other id
 * searches that type's list values by filterTerm. Each query is stored in mPendingSearchQuery,
 * then either starts the loader or rewrites its parameters and forces a reload. When results
 * arrive they fill the adapter. If creation is allowed and no result matches the query exactly, a
 * footer offers to create it through createListValue.
 */
package com.obdemex.main.View.Screens.PickListScreen.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Model.PickListItemInterface;
import com.obdemex.main.Model.Responses.APIResponses.CreateListValue;
import com.obdemex.main.Model.Responses.APIResponses.GetListValues;
import com.obdemex.main.Model.Responses.APIResponses.SearchCategories;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.PropertyValues;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;

import java.util.List;

public class PickListServerFragment extends BaseDynamicListLoaderFragment<PickAdapter, PickListItemInterface, BaseResponse<?>> implements ActionBarSearchFragment.SearchRequestInterface {

	/**
	 * Passed as propTypeId to select category search instead of a property type.
	 */
	public static final long CATEGORY_CODE = -1;
	private static final String ARGS_PROP_TYPE_ID = "PickListFragment.ARGS_PROP_TYPE_ID";
	private static final String ARGS_IS_MULTI = "PickListFragment.MULY";
	private static final String ARGS_IS_NEW = "PickListCategoriesFragment.NEW";
	private static final String ARGS_TYPE_NAME = "PickListFragment.TYPENAME";
	ProgressDialog mPrograssDialog;
	private long mPropTypeId;
	private View mCreateNewFooter;
	private boolean mIsNewAllowed;
	private TextView mCreateNewTextView;
	/**
	 * Kept so that onSearchTyping can start the loader later with the same saved state.
	 */
	private Bundle mSavedInstanceState;
	/**
	 * Starts as an empty string, so the first request sends an empty search term.
	 */
	private String mPendingSearchQuery = "";

	public static PickListServerFragment newInstance(boolean isNewEnabled, boolean mIsMultiEnabled, long propTypeId, String typeName) {
		PickListServerFragment frag = new PickListServerFragment();
		Bundle args = new Bundle();

		args.putBoolean(ARGS_IS_NEW, isNewEnabled);
		args.putBoolean(ARGS_IS_MULTI, mIsMultiEnabled);
		args.putLong(ARGS_PROP_TYPE_ID, propTypeId);
		args.putString(ARGS_TYPE_NAME, typeName);

		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		mSavedInstanceState = savedInstanceState;
		super.onActivityCreated(savedInstanceState);

		// The host activity must implement PickAdapter.OnItemPick, or this cast throws
		// ClassCastException.
		mAdapter.setOnPickListener((PickAdapter.OnItemPick) getActivity());
		final String searchHint = getString(R.string.pick_list_search_hint, getArguments().getString(ARGS_TYPE_NAME).toLowerCase());
		// An existing child search fragment is reused by tag, so a recreated fragment does not add
		// a second one.
		ActionBarSearchFragment fragmentSearch = (ActionBarSearchFragment) getChildFragmentManager().findFragmentByTag("TAG_FRAGMENT_SEARCH");
		if (fragmentSearch == null) {
			fragmentSearch = ActionBarSearchFragment.newInstance(null, null, searchHint, 1, true);
			getChildFragmentManager().beginTransaction().add(R.id.pickListSearch, fragmentSearch, "TAG_FRAGMENT_SEARCH").commit();
		}
		fragmentSearch.setOnSearchRequest(this);

		mPropTypeId = getArguments().getLong(ARGS_PROP_TYPE_ID);

		mIsNewAllowed = getArguments().getBoolean(ARGS_IS_NEW);

		mList.setMode(PullToRefreshBase.Mode.DISABLED);

		if (mIsNewAllowed) {
			// The footer exists only when creation is allowed; onLoadFinishedSuccessfully sets its
			// text only in that case.
			mCreateNewFooter = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_pick, null);
			mCreateNewTextView = (TextView) mCreateNewFooter.findViewById(R.id.pickListItemText);

			mCreateNewFooter.findViewById(R.id.pickListIcon).setVisibility(View.GONE);
		}

	}

	@Override
	public void restartData() {

	}

	@Override
	public Bundle prepareRequestParams() {
		Bundle bund = new Bundle();
		if (mPendingSearchQuery == null) {
			if (mPropTypeId == CATEGORY_CODE)
				mPendingSearchQuery = "a"; // Any letter will do
			else
				mPendingSearchQuery = "";
		}

		// Category search sends the query as categoryName; property search sends it as filterTerm
		// together with the type id.
		if (mPropTypeId != CATEGORY_CODE) {
			bund.putString("filterTerm", mPendingSearchQuery);
			bund.putLong("itemPropertyTypeID", mPropTypeId);
		} else {
			bund.putString("categoryName", mPendingSearchQuery);
		}

		return bund;
	}

	@Override
	protected String getRequestApiName() {
		// Uses the same test as getResponseClassType, so the API name and the response class
		// always stay paired.
		return mPropTypeId != CATEGORY_CODE ? getString(R.string.api_search_properties) : getString(R.string.api_search_categories);
	}

	@Override
	protected Class getResponseClassType() {
		return mPropTypeId != CATEGORY_CODE ? GetListValues.GetListValuesResponse.class : SearchCategories.SearchCategoriesResponse.class;
	}

	@Override
	protected void onLoadFinishedSuccessfully(BaseResponse<?> newResponse, boolean isTheDataNew) {
		if (newResponse instanceof SearchCategories.SearchCategoriesResponse) {
			// The raw List casts let either response's element list fill the adapter.
			super.setData((List) ((SearchCategories.SearchCategoriesResponse) newResponse).DataFields.availableCategories, true);
		} else if (newResponse instanceof GetListValues.GetListValuesResponse) {
			super.setData((List) ((GetListValues.GetListValuesResponse) newResponse).DataFields.listValuesResponse.propertyListValues.propertyValues, true);
		}

		((ListView)mList.getRefreshableView()).removeFooterView(mCreateNewFooter);
		if (mIsNewAllowed && ! TextUtils.isEmpty(mPendingSearchQuery)) {
			// An exact, case-insensitive match hides the create option. For example, query "red"
			// with result "Red" returns before the footer is added, while a lone "Reddish" result
			// brings a footer offering "red".
			for(int i = 0; i < mAdapter.getCount(); i++) {
				if (mAdapter.getItem(i).getDisplayName().equalsIgnoreCase(mPendingSearchQuery))
					return; // if found -- we don't need to show the "create new" view at all!
			}

			// If no result exists, that's ok, but we need to add the "create new" view!
			mCreateNewTextView.setText(getString(R.string.pick_list_create_new, mPendingSearchQuery));
			((ListView)mList.getRefreshableView()).addFooterView(mCreateNewFooter);

			mCreateNewFooter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The field is read at click time, so the footer creates whatever query is
					// latest, not the one this load used.
					onCreateNew(mPendingSearchQuery);

				}
			});
		}

	}

	@Override
	protected int getLoadingFragmentResId() {
		return R.id.searchResultsListLoadingPlaceHolder;
	}

	@Override
	public void onSearchCancel() {

	}

	@Override
	public void onSearchSubmit(String searchQuery) {
		onSearchTyping(searchQuery);
	}

	@Override
	public void onSearchTyping(String query) {
		// An empty query becomes "a" for categories, so the category search still gets a name, and
		// "" for property values.
		if (! TextUtils.isEmpty(query)) {
			mPendingSearchQuery = query;
		} else if (mPropTypeId == CATEGORY_CODE)
			mPendingSearchQuery = "a"; // Any letter will do
		else
			mPendingSearchQuery = "";

		// The first search starts the loader. Later ones write the same keys as
		// prepareRequestParams into the loader's parameters and force a reload.
		if (mLoader == null)
			initLoader(mSavedInstanceState);
		else {
			if (mPropTypeId != CATEGORY_CODE) {
				mLoader.mBasicParams.putString("filterTerm", mPendingSearchQuery);
				mLoader.mBasicParams.putLong("itemPropertyTypeID", mPropTypeId);
			} else {
				mLoader.mBasicParams.putString("categoryName", mPendingSearchQuery);
			}

			mLoader.forceLoad();
		}
	}

	@Override
	public PickAdapter createNewAdapter() {
		return new PickAdapter(getActivity(), getArguments().getBoolean(ARGS_IS_NEW), getArguments().getBoolean(ARGS_IS_MULTI));
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_pick_list;
	}

	@Override
	public BaseResponse<?> expendCachedDataAfterPaging(BaseResponse<?> oldResponse, BaseResponse<?> newResponse) {
		return null;
	}

	protected void onCreateNew(final String name) {
		mPrograssDialog = ProgressDialog.show(getActivity(), "", getString(R.string.pick_list_create_new_loading));
		ApiAtomicMethods api = new ApiAtomicMethods(getActivity());
		// The value is created under mPropTypeId, which for category search is CATEGORY_CODE.
		api.createListValue(mPropTypeId, name, new ApiAtomicMethods.OnAtomicCommandFinished<CreateListValue.CreateListValueResponse>() {
			@Override
			public void onAtomicSuccess(CreateListValue.CreateListValueResponse result) {
				if(mPrograssDialog!=null)
					mPrograssDialog.dismiss();

				PropertyValues propValueNew = new PropertyValues();
				// The new id is stored as a string in value and the typed name in dictionaryValue.
				// The item then joins the selection and is reported with isCreated true.
				propValueNew.value = String.valueOf(result.DataFields.newValueID);
				propValueNew.dictionaryValue = name;
				mAdapter.mSelectedIds.add(propValueNew);
				mAdapter.notifyDataSetChanged();
				mAdapter.mOnItemPickListener.onItemPicked(propValueNew, true);
			}

			@Override
			public void onAtomicError(String data) {
				if(mPrograssDialog!=null)
					mPrograssDialog.dismiss();
				((BaseActivity) getActivity()).notifyErrorToUser(data);
			}

			// A not-logged-in result only closes the dialog and shows no error.
			@Override
			public void onAtomicErrorNotLogin() {
				if(mPrograssDialog!=null)
					mPrograssDialog.dismiss();
			}
		});
	}

}
