/*
 * Shows a searchable list of categories. An action-bar search child fragment passes each query
 * into the loader's "categoryName" parameter, and the loader fetches categories from the
 * search-categories API. Each successful result goes to the host activity for filtering, is sorted
 * and is shown through the adapter. Tapping a row reads the category stored as the name view's tag
 * and hands it back to the activity, which must implement ExpertisInterface because it is cast to
 * it on creation.
 */
package com.obdemex.main.View.Screens.Follow.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.ItemCategoryWrapper;
import com.obdemex.main.Model.Responses.APIResponses.SearchCategories.SearchCategoriesDataFields;
import com.obdemex.main.Model.Responses.APIResponses.SearchCategories.SearchCategoriesResponse;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment.SearchRequestInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoriesListFragment extends BaseDynamicListLoaderFragment<CategoriesListFragment.ExpertiseListAdapter, ItemCategoryWrapper, SearchCategoriesResponse> implements
		SearchRequestInterface, OnItemClickListener {

	private static final String TAG_SEARCH_EXPERTISE_FRAGMENT = "ExpertiseListFragment.TAG_SEARCH_EXPERTISE_FRAGMENT";
	private String mSearchTerm = "";
	/**
	 * Set to true on every search callback and never reset in this class.
	 */
	public boolean mIsSearchExecuted = false;
	protected ActionBarSearchFragment mSearchFragment;

	/**
	 * The list currently displayed, held as the same object that was passed to setData, so
	 * removeCategory changes the shown data in place.
	 */
	public ArrayList<ItemCategoryWrapper> searchResult;
	ItemCategoryWrapper.ExpertiseComparer categorySorter = new ItemCategoryWrapper.ExpertiseComparer();
	ExpertisInterface mCaller;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mSearchFragment = ActionBarSearchFragment.newInstance(null, null, getString(R.string.expertise_search_hint), 2, false);
		getChildFragmentManager().beginTransaction().add(R.id.ExpertiseListSearch, mSearchFragment, TAG_SEARCH_EXPERTISE_FRAGMENT).commit();
		mSearchFragment.setOnSearchRequest(this);
		// Pull-to-refresh is off, so new loads only start from search callbacks.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);

		// Throws ClassCastException if the host activity does not implement ExpertisInterface.
		mCaller = (ExpertisInterface) getActivity();
		mList.setOnItemClickListener(this);
	}

	@Override
	public void restartData() {

	}

	@Override
	public SearchCategoriesResponse expendCachedDataAfterPaging(SearchCategoriesResponse mainData, SearchCategoriesResponse newData) {
		// Paging does not merge anything: the first response is kept and any later page's data is
		// dropped.
		return mainData;
	}

	@Override
	public Bundle prepareRequestParams() {
		Bundle b = new Bundle();
		// Starts as the empty string until the first search callback changes mSearchTerm.
		b.putString("categoryName", mSearchTerm);
		return b;
	}

	@Override
	protected String getRequestApiName() {
		return getString(R.string.api_search_categories);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class getResponseClassType() {
		return SearchCategoriesResponse.class;
	}

	@Override
	protected void onLoadFinishedSuccessfully(SearchCategoriesResponse newResponse, boolean isTheDataNew) {
		searchResult = ((SearchCategoriesDataFields) newResponse.DataFields).availableCategories;
		// The activity gets the same list object before sorting, so any in-place change it makes
		// is what gets sorted and displayed.
		mCaller.filterSearchResults(((SearchCategoriesDataFields) newResponse.DataFields).availableCategories);
		Collections.sort(searchResult, categorySorter);
		// Calls the base setData directly, which skips this class's override; searchResult was
		// already assigned above.
		super.setData(((SearchCategoriesDataFields) newResponse.DataFields).availableCategories, isTheDataNew);

	}

	@Override
	protected int getLoadingFragmentResId() {
		return R.id.searchResultsListLoadingPlaceHolder;
	}

	@Override
	public ExpertiseListAdapter createNewAdapter() {
		return new ExpertiseListAdapter(getActivity());
	}

	class ExpertiseListAdapter extends BaseArrayAdapter<ItemCategoryWrapper, ExpertiseListAdapter.ViewHolder> {

		public ExpertiseListAdapter(Context context) {
			super(context);
		}

		@Override
		protected void setDataToView(ExpertiseListAdapter.ViewHolder viewHolder, int position, ItemCategoryWrapper data) {
			viewHolder.expertiseName.setText(data.getDisplayName());

			// Only a positive count is shown: a count of 3 shows "3", while 0 leaves the field
			// blank.
			if (data.getCount() > 0) {
				viewHolder.expertiseCount.setText("" + data.getCount());
			} else {
				viewHolder.expertiseCount.setText("");
			}

			// onItemClick reads the category back from this tag instead of using the row position.
			viewHolder.expertiseName.setTag(data);
		}

		@Override
		protected ViewHolder createViewHolder(View viewToExtract) {
			ViewHolder holder = new ViewHolder();
			holder.expertiseCount = (TextView) viewToExtract.findViewById(R.id.SelectExpertiseCount);
			holder.expertiseName = (TextView) viewToExtract.findViewById(R.id.selectExpertiseName);
			return holder;
		}

		@Override
		protected int getItemLayout(int position) {
			return R.layout.list_item_expertise_selection;
		}

		public class ViewHolder {
			RelativeLayout selectExpertyWrapper;
			TextView expertiseName;
			TextView expertiseCount;
		}
	}

	@Override
	public void onSearchSubmit(String searchQuery) {
		onSearchTyping(searchQuery);
	}

	@Override
	public void onSearchTyping(String query) {
		boolean isDifferentSearch = true;
		Loger.d(TAG, "Reset loader. query = " + query);
		mIsSearchExecuted = true;
		// Repeating the current term, for example "abc" typed again, does not start a new load.
		if (query.equals(mSearchTerm)) {
			isDifferentSearch = false;
		}

		// Updated before the loader is touched, so prepareRequestParams returns the new query
		// whenever it runs.
		mSearchTerm = query;

		if (mLoader == null) {
			initLoader(null);
		} else {
			// A blank or whitespace-only query keeps the old results but still replaces
			// mSearchTerm, so "abc", then " ", then "abc" again reloads.
			if (isDifferentSearch && !TextUtils.isEmpty(query.trim())) {
				// The existing loader keeps its own parameter bundle, so the new term is written
				// into it before reset and forceLoad.
				mLoader.mBasicParams.putString("categoryName", query);
				mLoader.reset();
				mLoader.forceLoad();
				showLoadingFragment();
			}
		}
	}

	@Override
	public void onSearchCancel() {

	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_expertise_list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ItemCategoryWrapper category = (ItemCategoryWrapper) view.findViewById(R.id.selectExpertiseName).getTag();
		mCaller.onPossibleExpertyClicked(category);
	}

	public interface ExpertisInterface {

		void filterSearchResults(ArrayList<ItemCategoryWrapper> activeCategories);

		void onPossibleExpertyClicked(ItemCategoryWrapper expertise);

	}

	/**
	 * Requires searchResult to have been set by an earlier load or setData. Removal matches by
	 * equals, and then the list is displayed again as reset data.
	 */
	public void removeCategory(ItemCategoryWrapper category) {
		searchResult.remove(category);
		setData(searchResult, true);

	}

	@Override
	public void setData(List<ItemCategoryWrapper> objects, boolean isResetedData) {
		// The cast requires every caller to pass an ArrayList.
		searchResult = (ArrayList<ItemCategoryWrapper>) objects;
		super.setData(objects, isResetedData);
	}

}
