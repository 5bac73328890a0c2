/*
 * Lets the user search inline items and pick one, or ask to create a new item with the typed
 * title. The choice is reported to the host activity, which is cast to onItemSelected. Typing
 * updates a list header row that offers "create". Once the trimmed query is longer than one
 * character, it schedules a search that runs 2 seconds after the last submit. A result page holds
 * recommendations and items. Entries already selected are removed from the recommendations, a
 * section header is put in front of each non-empty list, and both lists are passed to setData:
 * recommendations first, then items.
 */
package com.obdemex.main.View.Screens.Conversation.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.InlineItem;
import com.obdemex.main.Model.Responses.APIResponses.ItemSection;
import com.obdemex.main.Model.Responses.APIResponses.SearchInLineItems.SearchInLineItemsDataFields;
import com.obdemex.main.Model.Responses.APIResponses.SearchInLineItems.SearchInLineItemsResponse;
import com.obdemex.main.Model.Responses.ItemPropertiesValues;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment.SearchRequestInterface;

import java.util.ArrayList;

public class ChooseRecommendationFragment
		extends BaseDynamicListLoaderFragment<ChooseRecommendationFragment.ChooseRecommendationAdapter, InlineItem, SearchInLineItemsResponse>
        implements SearchRequestInterface{

    private static final String TAG_FRAGMENT_SEARCH_RECOMMENDATION = "ChooseRecommendationFragment.TAG_FRAGMENT_SEARCH_RECOMMENDATION";
    private static final String ARGS_ALREADY_SELECTED = "ChooseRecommendationFragment.ARGS_ALREADY_SELECTED";
    /**
     * mAddNewText and addNewImage belong to the header row inflated in onActivityCreated.
     * onSearchTyping shows or hides them.
     */
    private TextViewExtended mAddNewText;
    private ImageView addNewImage;
    /**
     * Entries passed in through newInstance. They are removed from each page's recommendations,
     * and the field stays null when nothing was passed.
     */
    private ArrayList<InlineItem> selected;

	/**
	 * Header flags, one per list. Each is cleared once its header is inserted and set again by
	 * onSearchSubmit.
	 */
	private boolean isNeededToAddYoursSegment = true;
	private boolean isNeededToAddOthersSegment = true;
    /**
     * Runs the delayed search on the thread that created the fragment. executeSearch holds the
     * pending runnable so a newer submit or onDestroyView can cancel it.
     */
    private Handler searchHandler = new Handler();
    Runnable executeSearch;

    /**
     * Arguments are attached only for a non-empty list, so getArguments can be null.
     * onActivityCreated checks for that.
     */
    public static ChooseRecommendationFragment newInstance(ArrayList<InlineItem> alreadySelected) {

        ChooseRecommendationFragment fragment = new ChooseRecommendationFragment();
        if(alreadySelected!=null && alreadySelected.size()>0) {
            Bundle b = new Bundle();
            b.putSerializable(ChooseRecommendationFragment.ARGS_ALREADY_SELECTED, alreadySelected);
            fragment.setArguments(b);
        }
        return fragment;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//Create the top header view
		View listHeader = getActivity().getLayoutInflater().inflate(R.layout.list_item_add_new_header, null);
		mList.getRefreshableView().addHeaderView(listHeader);
		addNewImage = (ImageView) listHeader.findViewById(R.id.addNewImage);
		mAddNewText = (TextViewExtended) listHeader.findViewById(R.id.itemTitle);
		mAddNewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((onItemSelected)getActivity()).newItemSelected(mAddNewText.getTag().toString());
			}
		});
		//create the first list adapter;
		createAdapter();

		ActionBarSearchFragment fragmentSearch = ActionBarSearchFragment.newInstance(null,
                null,
                getString(R.string.questionResponsePickItemHint),
                2,
                false);
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.recommendationsListSearch, fragmentSearch, 
						TAG_FRAGMENT_SEARCH_RECOMMENDATION).commit();
		fragmentSearch.setOnSearchRequest(this);
		// Turns off the pull-to-refresh gestures, so results change only through searches.
		mList.setMode(Mode.DISABLED);

        if(getArguments()!=null && getArguments().containsKey(ARGS_ALREADY_SELECTED)) {
            selected = (ArrayList) getArguments().getSerializable(ChooseRecommendationFragment.ARGS_ALREADY_SELECTED);
	    }
		initLoader(savedInstanceState);
	}
	
	@Override
	public void restartData() {

	}

	/**
	 * Both lists put the new page after the cached entries.
	 */
	@Override
	public SearchInLineItemsResponse expendCachedDataAfterPaging(
			SearchInLineItemsResponse mainData,
			SearchInLineItemsResponse newData) {
		((SearchInLineItemsDataFields) mainData.DataFields).recommendations
				.addAll(((SearchInLineItemsDataFields) newData.DataFields).recommendations);
		((SearchInLineItemsDataFields) mainData.DataFields).items.addAll(((SearchInLineItemsDataFields) newData.DataFields).items);
		return mainData;
	}

	/**
	 * The first request has no itemTitle. onSearchSubmit adds it to the loader's parameters later.
	 */
	@Override
	public Bundle prepareRequestParams() {
		Bundle bundle = new Bundle();
		bundle.putInt("returnedPropertiesType", 1);
        bundle.putInt("pageNumber", 0);
		return bundle;
	}

	@Override
	protected String getRequestApiName() {
		return getString(R.string.api_search_inline_items);
	}

	@Override
	protected Class getResponseClassType() {
		return SearchInLineItemsResponse.class;
	}

    /**
     * Reports to the base class that this list carries the header row added in onActivityCreated.
     */
    @Override
    protected boolean isFragmentUsingHeaderView(){
        return true;
    }

    @Override
    protected void onLoadFinishedSuccessfully(SearchInLineItemsResponse newResponse, boolean isTheDataNew) {
        // The page is "more available" when items plus recommendations fall short of totalResults.
        // For example, 10 + 5 < 30 passes true as the second footer flag.
        if (mLoader.mResponse != null
                && ((SearchInLineItemsDataFields) ((SearchInLineItemsResponse) mLoader.mResponse).DataFields).items.size()
                + ((SearchInLineItemsDataFields) ((SearchInLineItemsResponse) mLoader.mResponse).DataFields).recommendations.size()
                < ((SearchInLineItemsDataFields) ((SearchInLineItemsResponse) mLoader.mResponse).DataFields).totalResults) {
            super.setFooterStatus(false, true);
        } else {
            super.setFooterStatus(false, false);
        }
        // removeAll drops every recommendation equal to an entry in selected, judged by
        // InlineItem's equals.
        if(selected!=null) {
            Loger.d(TAG, "removed : "+selected.size()+" values");
            ((SearchInLineItemsDataFields) newResponse.DataFields).recommendations.removeAll(selected);
        }
        // Header rows go to index 0 of their own lists, one per search, and only if that list is
        // non-empty on the page that sets them.
        if (isNeededToAddYoursSegment&& ((SearchInLineItemsDataFields) newResponse.DataFields).recommendations.size() > 0) {
            ItemSection first = new ItemSection(
                    getString(R.string.questionResponseSectionYours));
            ((SearchInLineItemsDataFields) newResponse.DataFields).recommendations.add(0, first);
            isNeededToAddYoursSegment = false;
        }
        if (isNeededToAddOthersSegment&& ((SearchInLineItemsDataFields) newResponse.DataFields).items.size() > 0) {
            ItemSection second = new ItemSection(
                    getString(R.string.questionResponseSectionOthers));
            ((SearchInLineItemsDataFields) newResponse.DataFields).items.add(0, second);
            isNeededToAddOthersSegment = false;
        }
        // Recommendations go first with the caller's isTheDataNew flag. Items follow with false,
        // so they come after the recommendations.
        setData(((SearchInLineItemsDataFields) newResponse.DataFields).recommendations, isTheDataNew);
        setData(((SearchInLineItemsDataFields) newResponse.DataFields).items, false);
    }

    @Override
	protected int getLoadingFragmentResId() {
		return R.id.searchRecommendationsListLoadingPlaceHolder;
	}

    @Override
    public ChooseRecommendationAdapter createNewAdapter() {
        return new ChooseRecommendationAdapter(getActivity());
    }

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_choose_recommendation;
	}

	/**
	 * While the loader does not exist yet, a submit only creates it with default parameters, and
	 * the query is not applied. Otherwise the query and page 0 are written at once, but the reload
	 * is deferred.
	 */
	@Override
	public void onSearchSubmit(String searchQuery) {
		if (!TextUtils.isEmpty(searchQuery.trim())) {
			if(mLoader==null){initLoader(null);}
			else {
				mLoader.mBasicParams.putString("itemTitle", searchQuery);
				mLoader.mBasicParams.putInt("pageNumber", 0);
				isNeededToAddYoursSegment = true;
				isNeededToAddOthersSegment = true;
                // Debounce: the pending search is cancelled and a new one is posted for 2000 ms.
                // If submits arrive within 2 seconds of each other, only the last one loads, using
                // the parameters already written.
                if(executeSearch!=null){
                    searchHandler.removeCallbacks(executeSearch);
                }
                executeSearch = new Runnable() {
                    public void run() {
                        mLoader.reset();
                        mLoader.forceLoad();
                        showLoadingFragment();
                    }
                };
                searchHandler.postDelayed(executeSearch, 2000);
			}
		}
	}

	/**
	 * An empty query hides the "create" header. Any other query shows it, labelled with the query
	 * in quotes and tagged with the raw text.
	 */
	@Override
	public void onSearchTyping(String query) {
		if (TextUtils.isEmpty(query)) {
			addNewImage.setVisibility(View.GONE);
			mAddNewText.setVisibility(View.GONE);
		} else {
			mAddNewText.setText(getString(R.string.questionResponseCreate) + " \""+query+"\"");
			mAddNewText.setTag(query);
			addNewImage.setVisibility(View.VISIBLE);
			mAddNewText.setVisibility(View.VISIBLE);
			// "a" only updates the header. "ab" also submits a search, which is then subject to
			// the 2-second debounce.
			if (query.trim().length() > 1) {
				onSearchSubmit(query);
			}
		}
	}
	
	@Override
	public void onSearchCancel() {

	}

	/**
	 * Cancels a pending search so it does not reset the loader or show the loading fragment after
	 * the view is gone.
	 */
	@Override
	public void onDestroyView() {
		if (executeSearch != null) {
			searchHandler.removeCallbacks(executeSearch);
		}
		super.onDestroyView();
	}

    /**
     * The host activity must implement this. Both click handlers cast getActivity() to it.
     */
    public interface onItemSelected{
        void itemSelected(InlineItem item);
        void newItemSelected(String itemTitle);
    }

    public class ChooseRecommendationAdapter extends BaseArrayAdapter<InlineItem, ChooseRecommendationAdapter.viewHolder> {

        public class viewHolder {
            TextViewExtended itemTitle;
            TextViewExtended itemDescription;
            TextViewExtended segmentName;
            View itemWrapper;

        }

        public ChooseRecommendationAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(viewHolder holder, int position, final InlineItem data) {
            InlineItem curr = mAdapter.getItem(position);
            // Section rows hide the item block and show only the segment name.
            if (curr instanceof ItemSection) {
                holder.itemWrapper.setVisibility(View.GONE);
                holder.segmentName.setVisibility(View.VISIBLE);
                holder.segmentName.setText(((ItemSection)curr).segmentName);
            } else {
                holder.segmentName.setVisibility(View.GONE);
                holder.itemWrapper.setVisibility(View.VISIBLE);
                holder.itemTitle.setText(curr.item.itemTitle);
                // The description is the category name followed by each property's multi-value
                // text, joined with ", ". For example, category "C" with properties "p1" and "p2"
                // gives "C, p1, p2".
                StringBuilder s = new StringBuilder();
                s.append(curr.item.itemCategory.categoryName);
                for (ItemPropertiesValues property: curr.itemProperties) {
                    s.append(", ");
                    s.append(property.multiValuesToString());
                }
                holder.itemDescription.setText(s);
                // The listener passes the item this row was bound with to the activity's
                // itemSelected.
                holder.itemWrapper.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        ((onItemSelected)getActivity()).itemSelected(data);

                    }
                });

            }
        }

        @Override
        protected viewHolder createViewHolder(View viewToExtract) {
            viewHolder view = new viewHolder();
            view.itemTitle = (TextViewExtended) viewToExtract.findViewById(R.id.itemTitle);
            view.itemDescription = (TextViewExtended) viewToExtract.findViewById(R.id.itemDescription);
            view.segmentName = (TextViewExtended) viewToExtract.findViewById(R.id.segmentName);
            view.itemWrapper = viewToExtract.findViewById(R.id.itemWrapper);
            return view;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_recommendation_search;
        }
    }
}
