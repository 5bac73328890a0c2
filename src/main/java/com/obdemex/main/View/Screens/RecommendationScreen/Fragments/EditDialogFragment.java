/*
 * Shows an options dialog for one recommendation and passes the chosen option to the host
 * activity. The recommendation, display and item details arrive as serializable fragment arguments
 * read in onCreate. The host is captured as the callback interface in onAttach. The listener set
 * in onCreateView sends index 0 to the edit callback with all three objects, and index 1 to the
 * delete callback with only the two IDs.
 */
package com.obdemex.main.View.Screens.RecommendationScreen.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.RecommendationItemOfFeed;
import com.obdemex.main.Model.Responses.ReviewDisplay;
import com.obdemex.main.View.Components.OptionsDialogFragment;

public class EditDialogFragment extends OptionsDialogFragment {


    public static final String RECOMMENDATION_DATA = "EditDialogFragment.RECOMMENDATION_DATA";
    public static final String DISPLAY_DATA="EditDialogFragment.DISPLAY_DATA";
    public static final String CHANGED_ITEM_DATA = "EditDialogFragment.CHANGED_ITEM_DATA";
    EditDialogFragmentInterface mHandler;
    private RecommendationItemOfFeed mRecommendation;
    private ReviewDisplay mDisplay;
    private ItemBasicDetails mItemBasicDetails;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement EditDialogFragmentInterface, or this cast throws
        // ClassCastException when the fragment attaches.
        mHandler = (EditDialogFragmentInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is registered before super.onCreateView builds the dialog, so it is in
        // place before any option can be picked.
        setSelectionLictener(new onOptionSelected() {
            @Override
            public void optionSelected(int optionIndex) {
                // option 0 edits the recommendation, option 1 deletes it
                switch (optionIndex)
                {
                    case 0:
                        mHandler.onEditRecommendationClick(mItemBasicDetails,mRecommendation,mDisplay);
                        break;
                    case 1:
                        // Unlike the edit case, this dereferences mRecommendation and mDisplay, so
                        // both arguments must have been supplied for a delete to work.
                        mHandler.onDeleteRecommendationClick(mRecommendation.recommendationID,mDisplay.displayID);
                        break;

                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here. A key that is absent leaves its field null rather
        // than failing.
        if(getArguments().containsKey(RECOMMENDATION_DATA))
        mRecommendation = (RecommendationItemOfFeed) getArguments().getSerializable(RECOMMENDATION_DATA);
        if(getArguments().containsKey(DISPLAY_DATA))
            mDisplay = (ReviewDisplay) getArguments().getSerializable(DISPLAY_DATA);
        if(getArguments().containsKey(CHANGED_ITEM_DATA))
            mItemBasicDetails = (ItemBasicDetails) getArguments().getSerializable(CHANGED_ITEM_DATA);
    }

    public interface EditDialogFragmentInterface {
        void onEditRecommendationClick(ItemBasicDetails item,RecommendationItemOfFeed recommendation, ReviewDisplay display);
        void onDeleteRecommendationClick(long recommendationID, long displayID);
    }
}
