/*
 * Shows a fixed list of categories passed in at construction and hands the tapped one to the host
 * activity. newInstance stores the list in the arguments. onActivityCreated reads it back, turns
 * pull-to-refresh off and fills the base list. Clicks are passed to the host through
 * onCategorySelected, so the host activity must implement that interface or a tap throws
 * ClassCastException.
 */
package com.obdemex.main.View.Screens.SearchItem.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Model.Responses.AvailableCategory;
import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.SharedAdapters.SimpleCountedItemAdapter;

import java.util.ArrayList;

public class SearchItemCategoryFragment extends BaseListFragment<SimpleCountedItemAdapter,SimpleCountedItemInterface> {

    /**
     * Build the fragment with this factory, not the constructor. onActivityCreated reads the
     * categories from the arguments without a null check, so a fragment made without them fails
     * there.
     */
    public static SearchItemCategoryFragment newInstance(ArrayList<AvailableCategory> availableCategories) {
        SearchItemCategoryFragment fragment = new SearchItemCategoryFragment();
        Bundle bund = new Bundle();
        bund.putSerializable(ARGS_CATEGORIES, availableCategories);
        fragment.setArguments(bund);
        return fragment;
    }

    private static final String ARGS_CATEGORIES = "ARGS_CATEGORIES";

    public SearchItemCategoryFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The click position is one more than the adapter index, so position 1 maps to item 0.
            // The item is cast to AvailableCategory, which holds because the list came from
            // newInstance.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ((onCategorySelected)getActivity()).categorySelected((AvailableCategory)(mAdapter.getItem(position - 1)));
            }
        });

        ArrayList<SimpleCountedItemInterface> availableCategories = (ArrayList<SimpleCountedItemInterface>) getArguments().get(ARGS_CATEGORIES);
        super.getVerticalList().setMode(PullToRefreshBase.Mode.DISABLED);
        super.setData(availableCategories, true);


    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_add_recommendation_popup_box;
    }

    @Override
    public SimpleCountedItemAdapter createNewAdapter() {
        return new SimpleCountedItemAdapter(getActivity());
    }

    public interface onCategorySelected {
        void categorySelected(AvailableCategory category);


    }
}
