/*
 * Shows a single-choice list of filter items and reports each selection and deselection to the
 * host activity, which must implement onFilterItemSelected. The items come from the arguments that
 * newInstance sets. mLastPositions remembers the clicked list position; it is saved in
 * onSaveInstanceState and read back in onActivityCreated. The click listener moves the selected
 * flag between items and calls the host after each change.
 */
package com.obdemex.main.View.Screens.SearchItem.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.SharedAdapters.SimpleCountedItemAdapter;

import java.util.ArrayList;

public class SearchItemFilterFragment extends BaseListFragment<SimpleCountedItemAdapter,SimpleCountedItemInterface> {

    public static SearchItemFilterFragment newInstance(ArrayList<SimpleCountedItemInterface> availableItems) {
        SearchItemFilterFragment fragment = new SearchItemFilterFragment();
        Bundle bund = new Bundle();
        bund.putSerializable(ARGS_ITEMS, availableItems);
        fragment.setArguments(bund);
        return fragment;
    }

    /**
     * Means no row is selected. -999 is never a list position, so the click handler cannot mistake
     * it for a row.
     */
    private static final int NO_SELECTION = -999;
    private static final String ARGS_ITEMS = "SearchItemFilterFragment.ARGS_ITEMS";
    private static final String LAST_ITEM_POSITION = "SearchItemFilterFragment.LAST_POSITION_SELECTED";
    /**
     * Holds the list position of the selected row, not its adapter index; the adapter index is
     * this value minus one.
     */
    protected int mLastPositions = NO_SELECTION;

    public SearchItemFilterFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            // If the key is missing, the value falls back to NO_SELECTION.
            mLastPositions = savedInstanceState.getInt(LAST_ITEM_POSITION, NO_SELECTION);

        }
        // A fragment made by newInstance shows the items it was given.
        if (getArguments() != null)
            setData((ArrayList<SimpleCountedItemInterface>) getArguments().getSerializable(ARGS_ITEMS), true);
        super.getVerticalList().setMode(PullToRefreshBase.Mode.DISABLED);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clicking the selected item again cancels the selection
                if (mLastPositions==position){
                    // Example: with row 3 selected, clicking row 3 again clears item 2's flag,
                    // reports item 2 as canceled and resets to NO_SELECTION.
                    mAdapter.getItem(position-1).setSelected(false);
                    ((onFilterItemSelected)getActivity()).selectionCanceled(mAdapter.getItem(position-1));
                    mLastPositions=NO_SELECTION;
                }else {
                    // Example: with row 3 selected, clicking row 5 clears item 2, sets item 4,
                    // reports item 4 and stores 5. With nothing selected, only the new item is
                    // set.
                    if (mLastPositions!=NO_SELECTION)mAdapter.getItem(mLastPositions-1).setSelected(false);
                    mAdapter.getItem(position-1).setSelected(true);
                    ((onFilterItemSelected)getActivity()).itemSelected(mAdapter.getItem(position-1));
                    mLastPositions=position;
                }
                // Redraws the rows so the changed selected flags become visible.
                mAdapter.notifyDataSetChanged();
            }
        });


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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(LAST_ITEM_POSITION,mLastPositions);
        super.onSaveInstanceState(outState);

    }

    public interface onFilterItemSelected {
        void itemSelected(SimpleCountedItemInterface item);
        void selectionCanceled(SimpleCountedItemInterface item);

    }
}
