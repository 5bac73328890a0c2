/*
 * Shows locations passed in at construction and reports each tapped one to the host activity,
 * which must implement onLocationSelected. Selection is shown on the row views, not in the list
 * data. The click handler keeps the last tapped row in mLastSelectedItem and moves the removeIcon
 * from that row to the new one.
 */
package com.obdemex.main.View.Screens.SearchItem.Fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.SharedAdapters.SimpleCountedItemAdapter;

import java.util.ArrayList;

public class SearchItemLocationFragment extends BaseListFragment<SimpleCountedItemAdapter,SimpleCountedItemInterface> {

    public static SearchItemLocationFragment newInstance(ArrayList<ItemLocation> availableLocations) {
        SearchItemLocationFragment fragment = new SearchItemLocationFragment();
        Bundle bund = new Bundle();
        bund.putSerializable(ARGS_LOCATIONS, availableLocations);
        fragment.setArguments(bund);
        return fragment;
    }

    private static final String ARGS_LOCATIONS = "ARGS_LOCATIONS";
    /**
     * The row view tapped last, not a data item. It stays null until the first click.
     */
    private View mLastSelectedItem=null;

    public SearchItemLocationFragment() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Position 1 maps to adapter item 0, as in the other lists here.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                ((ImageView)view.findViewById(R.id.removeIcon)).setVisibility(View.VISIBLE);
                // Tapping the same row again keeps its icon visible and reports the same location
                // again. Only a different previous row loses its icon.
                if (mLastSelectedItem!=null && mLastSelectedItem!=view){
                    ((ImageView)mLastSelectedItem.findViewById(R.id.removeIcon)).setVisibility(View.GONE);
                }
                mLastSelectedItem=view;
                ((onLocationSelected)getActivity()).LocationSelected(((ItemLocation)mAdapter.getItem(position - 1)));
            }
        });


        // The locations are read without a null check, so the fragment must come from newInstance.
        // The cast to a list of SimpleCountedItemInterface is what lets setData accept the
        // ItemLocation list.
        ArrayList<SimpleCountedItemInterface> availableLocations = (ArrayList<SimpleCountedItemInterface>) getArguments().get(ARGS_LOCATIONS);
        super.getVerticalList().setMode(PullToRefreshBase.Mode.DISABLED);
        super.setData(availableLocations, true);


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

    public interface onLocationSelected {
        void LocationSelected(ItemLocation location);


    }
}
