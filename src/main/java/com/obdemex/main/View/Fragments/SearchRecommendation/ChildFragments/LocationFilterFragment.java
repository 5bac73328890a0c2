package com.obdemex.main.View.Fragments.SearchRecommendation.ChildFragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.SharedAdapters.SimpleCountedItemAdapter;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationFilterFragment extends BaseListFragment<SimpleCountedItemAdapter, SimpleCountedItemInterface>implements ActionBarSearchFragment.SearchRequestInterface {

    /**
     * The tag used to restore the latest opened tab
     */
    private static final String STATE_LAST_OPENED_TAB = "STATE_LAST_OPENED_TAB";

    /**
     * The static string of arguments, containing the locations to display
     */
    private static final String ARGS_LOCATION = "ARGS_LOCATION";

    /**
     * A string to save the current selection in the list view
     */
    private static final String SELECTED_LOCATION = "SELECTED_LOCATION";

    /**
     * The temporary selected location ID to display
     */
    private static final String LOCATION_ID = "LocationID";

    /**
     * The temporary selected location counter to display
     */
    private static final String LOCATION_COUNT = "LocationCount";

    /**
     * A string to send the last applied location indicator to fragment
     */
    private static final String LAST_LOCATION = "LAST_LOCATION";

    private static final String TAG_FRAGMENT_SEARCH_BAR = "SEARCH_ACTION_BAR";

    /**
     * The interface
     **/
    private OnLocationEvent mOnLocationEvent;


    /**
     * Location filter result object
     */
    private ItemLocation mSelectedLocation = null;

    /**
     * Text views for filter options
     */
    private TextView mTextCurrent, mTextChoose, mSelectedDistance;

    /**
     * Colors of the filter options
     */
    private int colorGray, colorOrange;

    /**
     * List View to present locations
     */
    private PullToRefreshListView mChooseLocationList;

    /**
     * The other layout's of location filter
     */
    private ViewGroup mFrameChoose, mFrameCurrent, mFrameSelectedLocation;

    /**
     * Selected location delete icon
     */
    private ImageView mImgSelectedLocationDeleter;

    private Button mCloseFragmentBtn;

    private ActionBarSearchFragment mActionBarSearchLocationFragment;

    /**
     * Interface to communicate action bar closing event
     */
    private OnCloseClick mOnCloseClick;

    /**
     * Listener notified when a location or a distance is selected
     */
    private OnChoosenLocationChanged mOnSelectedLocationChanged;


    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_location_filter;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The parent fragment must implement OnLocationEvent and OnCloseClick, and the activity
        // must implement OnChoosenLocationChanged. Otherwise these casts throw ClassCastException.
        mOnLocationEvent = (OnLocationEvent) getParentFragment();
        mOnSelectedLocationChanged = (OnChoosenLocationChanged) getActivity();
        mOnCloseClick = (OnCloseClick) getParentFragment();

       // request closing the filter when clicking behind it
        View mainView = getActivity().findViewById(R.id.locationFilterMainFilter);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnLocationEvent.onLocationRequestClose();

            }
        });

        // text color details
        colorGray = getResources().getColor(R.color.DarkGray);
        colorOrange = getResources().getColor(R.color.orangeObdemex);

        // initialize the action bar views
        mTextChoose =  (TextView) getView().findViewById(R.id.locationFilterChooseLocation);
        mTextCurrent =  (TextView)getView().findViewById(R.id.locationFilterCurrentLocation);
        mCloseFragmentBtn = (Button) getView().findViewById(R.id.locationFilterClose);

        // set listeners
        mTextChoose.setOnClickListener(mOnTabClick);
        mTextCurrent.setOnClickListener(mOnTabClick);

        Object obj = getArguments().get(ARGS_LOCATION);
        List<SimpleCountedItemInterface> availableLocations = (List<SimpleCountedItemInterface>) obj;

        // initialize each layout
        currentLocationLayoutOnCreated();
        // The current-location layout must be set up first, because the no-recommendation branch
        // here makes mFrameCurrent visible. This call also assigns mFrameSelectedLocation, which
        // is used just below.
        chooseLocationlayoutOnCreated(availableLocations);

        // A selected-location row is shown only when the caller passed a last location. Otherwise
        // its frame is hidden.
        if (getArguments().containsKey(LAST_LOCATION)) {
            ItemLocation lastLocation = (ItemLocation) getArguments().getSerializable(LAST_LOCATION);
            loadLastLocationFilter(lastLocation);
        } else {
            mFrameSelectedLocation.setVisibility(View.GONE);
        }

        // update values if orientation changed
        if (savedInstanceState != null) {
            // This restores the selection written by onSaveInstanceState. The key exists only when
            // a selection with a non-null name was held.
            if (savedInstanceState.containsKey(SELECTED_LOCATION)) {
                mSelectedLocation.locationName = savedInstanceState.getString(SELECTED_LOCATION);
                mSelectedLocation.locationID = savedInstanceState.getInt(LOCATION_ID);
                mSelectedLocation.count = savedInstanceState.getInt(LOCATION_COUNT);
            }
        }

        // This runs after the layouts are set up, so the saved tab overrides the initial
        // visibility.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_LAST_OPENED_TAB)) {
                int tabIdToShow = savedInstanceState.getInt(STATE_LAST_OPENED_TAB);
                selectTabToDisplay(tabIdToShow); // display the last tab opened
            }
        }

        // disable pull list
        getVerticalList().setMode(PullToRefreshBase.Mode.DISABLED);
        super.setData(availableLocations, true);
    }

    private void loadLastLocationFilter(ItemLocation lastLocation) {
        mSelectedLocation = lastLocation;

        TextView locationTitle = ((TextView) getActivity().findViewById(R.id.locationFilterChooseLocationSelectedTitle));
        locationTitle.setText(mSelectedLocation.locationName);

        TextView counter= (TextView) getActivity().findViewById((R.id.locationFilterChooseLocationSelectedCounter));
        counter.setText(getString(R.string.location_filter_item_counter,Integer.toString(mSelectedLocation.count)));

        mFrameSelectedLocation.setVisibility(View.VISIBLE);
    }


    /**
     * Called once the locations layout view is being created, updates the view.
     *
     * @param availableLocations the locations that can be chosen
     */
    private void chooseLocationlayoutOnCreated(List<SimpleCountedItemInterface> availableLocations) {
        mFrameChoose = (ViewGroup) getView().findViewById(R.id.locationFilterChooseLocationFrame);
        mFrameSelectedLocation = (ViewGroup) getView().findViewById(R.id.locationFilterChooseLocationSelectedFrame);

        // Disable background
        mFrameChoose.setOnClickListener(Tools.emptyOnClick()); // disable clicks behind the fragment

        // The sum of all item counts decides which tabs exist. An empty list, or counts that add
        // up to 0, leaves only the current-location tab, with no search bar and no list click
        // handling.
        int amountOfReccomendeations = 0;
        for (SimpleCountedItemInterface itemLocation : availableLocations
                ) {
            amountOfReccomendeations += itemLocation.getCount();
        }

        // Set click listener to close button
        mCloseFragmentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnCloseClick.onCloseClick();
            }
        });

        mTextCurrent.setText(getString(R.string.locationFilterCurrentLocation));

        // If there are no recommendations
        if (amountOfReccomendeations == 0) {

            // switch to current location

            // hide the choose location menu options
            mFrameChoose.setVisibility(View.GONE);
            getView().findViewById(R.id.locationFilterSeperator).setVisibility(View.GONE);
            ((TextViewExtended) getView().findViewById(R.id.locationFilterChooseLocation)).setVisibility(View.GONE);

            mFrameCurrent.setVisibility(View.VISIBLE);

        }
        // if there are some locations available
        else {
            // bind the custom search bar fragment
            mActionBarSearchLocationFragment = (ActionBarSearchFragment) getChildFragmentManager().findFragmentByTag(TAG_FRAGMENT_SEARCH_BAR);
            if (mActionBarSearchLocationFragment == null) {
                mActionBarSearchLocationFragment = ActionBarSearchFragment.newInstance(null, null, getString(R.string.search_locations_hint), 2, false);
                getChildFragmentManager().beginTransaction()
                        .add(R.id.fragmentActionBarLocationSearch, mActionBarSearchLocationFragment, TAG_FRAGMENT_SEARCH_BAR)
                        .commit();
            } else {
                getChildFragmentManager().beginTransaction()
                        .show(mActionBarSearchLocationFragment);


            }
            // The search callback is set on both the newly added and the reused instance.
            mActionBarSearchLocationFragment.setOnSearchRequest(this);

            mChooseLocationList = getVerticalList();
            mChooseLocationList.setOnItemClickListener(mOnLocationClick);


            // choose behavior for selected location
            mImgSelectedLocationDeleter = (ImageView) getView().findViewById(R.id.locationFilterChooseLocationSelectedDeleteIcon);
            mImgSelectedLocationDeleter.setOnClickListener(mOnRemoveLocationClick);
        }
    }

    /**
     * Called once the current location layout view is being created, updates the view.
     */
    private void currentLocationLayoutOnCreated() {
        mFrameCurrent = (ViewGroup) getView().findViewById(R.id.locationFilterCurrentLocationFrame);
        mFrameCurrent.setOnClickListener(Tools.emptyOnClick()); // disable clicks behind the fragment

        // fill text bar
        final LinearLayout tags = (LinearLayout) getView().findViewById(R.id.locationFilterCurrentSeekBarTags);
        for (LocationTagsEnum currTag : LocationTagsEnum.values()
                ) {
            TextView inflated = (TextView) getActivity().getLayoutInflater().inflate(R.layout.component_text_bar_location, null);
            // Zero width with weight 1 gives every tag an equal share of the row, so the labels
            // line up with the evenly spaced seek bar positions.
            inflated.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            inflated.setText(currTag.resId);
            tags.addView(inflated);

        }

        // initiate the seek bar
        SeekBar seekBar = (SeekBar) getView().findViewById(R.id.locationFilterCurrentSeekBar);
        // The max is one less than the tag count, so each progress value 0..max maps to exactly
        // one tag child index. With six tags the range is 0..5.
        seekBar.setMax(LocationTagsEnum.values().length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // reset all tags colors
                for (int currChild = 0; currChild < tags.getChildCount(); currChild++) {
                    TextView currTag = (TextView) tags.getChildAt(currChild);
                    currTag.setTextColor(colorGray);
                }

                // get selected tag and color in orange
                mSelectedDistance = (TextView) tags.getChildAt(progress);
                mSelectedDistance.setTextColor(colorOrange);
            }
        });
        // This starts the seek bar one step past the middle. With six tags the max is 5, so 5 / 2
        // + 1 = 3, which selects Location3 (3 miles). The listener is attached above, so this call
        // also sets mSelectedDistance, which the update button reads.
        seekBar.setProgress((seekBar.getMax() / 2) + 1);

        // set the buttons listeners
        Button updateBtn = (Button) getView().findViewById(R.id.locationFilterCurrentLocationUpdateButton);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (LocationTagsEnum currTag : LocationTagsEnum.values()
                        ) {
                    // The selected distance is recovered by matching its label text back to the
                    // enum. Every tag whose label equals it triggers onDistanceSelected, so labels
                    // must stay distinct to get exactly one callback.
                    if (getString(currTag.resId).equals(mSelectedDistance.getText().toString())) {
                        mOnSelectedLocationChanged.onDistanceSelected(currTag.value);
                    }
                }
            }
        });
    }


    /**
     * The possible tabs that are filled dynamically for the current location fragment
     * the string resource is the tab name and the corresponding int is the distance in meters
     */
    public enum LocationTagsEnum{
        Location0(R.string.locationFilter0, 0),
        Location1(R.string.locationFilter1,Tools.convertMilesToMeters(1) ),
        Location2(R.string.locationFilter2,Tools.convertMilesToMeters(2)),
        Location3(R.string.locationFilter3,Tools.convertMilesToMeters(3)),
        Location4(R.string.locationFilter4,Tools.convertMilesToMeters(5)),
        Location5(R.string.locationFilter5,Tools.convertMilesToMeters(50));

        public int resId;
        public int value;

        LocationTagsEnum(int resId, int value){
            this.resId = resId;
            this.value = value;
        }

    }

    /**
     * Map between each location type and it's corresponding ID
     */
    public class LocationTypeId {
        public static final int CURRENT_LOCATION = 0;
        public static final int COUNTRY = 27;
        public static final int STATE = 28;
        public static final int CITY = 29;
    }

    /**
     * Ids other than the two tab views are ignored, leaving the current visibility unchanged.
     */
    public void selectTabToDisplay(int id) {
        switch (id) {
            case R.id.locationFilterCurrentLocation:

                mFrameChoose.setVisibility(View.GONE);
                mFrameCurrent.setVisibility(View.VISIBLE);
                mTextChoose.setTextColor(colorGray);
                mTextCurrent.setTextColor(colorOrange);
                break;
            case R.id.locationFilterChooseLocation:

                mFrameChoose.setVisibility(View.VISIBLE);
                mFrameCurrent.setVisibility(View.GONE);
                mTextChoose.setTextColor(colorOrange);
                mTextCurrent.setTextColor(colorGray);
                break;
            default:
                break;
        }
    }

    /**
     * The interface to communicate with the parent fragment
     */
    public interface OnCloseClick {

        void onCloseClick();
    }

    /**
     * The interface to communicate with the activity
     */
    public interface OnChoosenLocationChanged {

        void onLocationSelected(ItemLocation location);

        void onDistanceSelected(int meters);
    }

    /**
     * The interface to communicate with the parent fragment
     */
    public interface OnLocationEvent {

        void onLocationRequestClose();

    }


    /**
     * The tab click listener
     */
    public View.OnClickListener mOnTabClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectTabToDisplay(v.getId());
        }
    };

    /**
     * The click item listener for the location list
     */
    public AdapterView.OnItemClickListener mOnLocationClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list reports row positions with one header row ahead of the items, so the
            // adapter index is one less. For example, row 1 is adapter item 0. Items must be
            // ItemLocation instances for the cast to hold.
            mOnSelectedLocationChanged.onLocationSelected((ItemLocation) mAdapter.getItem(position - 1));
        }
    };


    /**
     * Click event for the removal of the selected location
     */
    public View.OnClickListener mOnRemoveLocationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mFrameSelectedLocation.setVisibility(View.GONE);
            // Clearing the field and passing null tells the activity that no location filter
            // applies.
            mSelectedLocation = null;
            mOnSelectedLocationChanged.onLocationSelected(null);

        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The choose tab is saved only when its frame is visible. Every other state, including an
        // unset frame, saves the current-location tab.
        if (mFrameChoose != null && mFrameChoose.getVisibility() == View.VISIBLE) {
            outState.putInt(STATE_LAST_OPENED_TAB, R.id.locationFilterChooseLocation);
        } else {
            outState.putInt(STATE_LAST_OPENED_TAB, R.id.locationFilterCurrentLocation);
        }

        // Selection fields are saved only with a non-null name, because restore checks
        // SELECTED_LOCATION before reading the id and count.
        if (mSelectedLocation != null && mSelectedLocation.locationName != null) {
            outState.putString(SELECTED_LOCATION, mSelectedLocation.locationName);
            outState.putInt(LOCATION_ID, mSelectedLocation.locationID);
            outState.putInt(LOCATION_COUNT, mSelectedLocation.count);
        }

        super.onSaveInstanceState(outState);

    }

    /**
     * Creates a new instance of this fragment with the given locations as argument
     *
     * @param availableLocations - the current available locations
     * @param lastLocation       - the last selected location
     * @return the new fragment
     */
    public static LocationFilterFragment newInstance(ArrayList<ItemLocation> availableLocations, ItemLocation lastLocation) {
        LocationFilterFragment mInstance = new LocationFilterFragment();
        Bundle bund = new Bundle();
        // The list is stored as a Serializable and read back as an ArrayList in onSearchSubmit, so
        // it has to stay an ArrayList.
        bund.putSerializable(ARGS_LOCATION, availableLocations);

        // When there is no last location, the LAST_LOCATION key is left out entirely, and
        // onActivityCreated then hides the selected-location frame.
        if (lastLocation != null) {
            bund.putSerializable(LAST_LOCATION, lastLocation);
        }
        mInstance.setArguments(bund);
        return mInstance;
    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
    }

    @Override
    public SimpleCountedItemAdapter createNewAdapter() {
        return new SimpleCountedItemAdapter(getActivity());
    }

    @Override
    public void onSearchSubmit(final String searchQuery) {
        // This works on a clone of the argument list, so removing non-matching items never shrinks
        // the stored list. Every search starts again from the full set.
        ArrayList<SimpleCountedItemInterface> availableLocations = (ArrayList<SimpleCountedItemInterface>) ((ArrayList<SimpleCountedItemInterface>) getArguments().get(ARGS_LOCATION)).clone();

        // An empty query skips filtering, so the full list is shown again.
        if (!searchQuery.equals("")) {
            // Matching is a case-insensitive substring test on the item name, using the default
            // locale for lower-casing.
            final String s = searchQuery.toLowerCase();
            for (Iterator<SimpleCountedItemInterface> i = availableLocations.iterator(); i.hasNext(); ) {
                SimpleCountedItemInterface currLocation = i.next();
                if (!currLocation.getName().toLowerCase().contains(s)) {
            i.remove();
                }
            }

        }
        // Re initialize the recommendation list
        setData(availableLocations, true);
    }

    @Override
    public void onSearchTyping(String query) {
        // Every keystroke runs the same filtering as a submit.
        onSearchSubmit(query);

    }

    @Override
    public void onSearchCancel() {
    }

}
