/*
 * Shows a horizontal list of recommendations, each row bound from an ItemRecommendations with its
 * picture, optional badge, distance, title, view and like counts, description and price tag.
 * onAttach takes the like and snooxit callbacks from the host activity, and the adapter passes
 * them into each row's buttons. A tap on a row looks up the adapter item at that position and
 * hands it to mOnItemClick. The viewer's own recommendations get an edit button loaded with dialog
 * arguments, and everyone else's get a like button. Every row button shares one callback that
 * turns item clicks off for a second and then back on.
 */
package com.obdemex.main.View.Screens.DisplayScreen.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.OnLikeClick;
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Responses.ItemRecommendations;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseHorizentalListViewFragment;
import com.obdemex.main.View.Components.DistanceView;
import com.obdemex.main.View.Components.EditView;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Components.LikeView;
import com.obdemex.main.View.Components.ObdemexItView;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsListFragment extends
        BaseHorizentalListViewFragment<RecommendationsListFragment.RecommendationsListAdapterNew, ItemRecommendations> {

    protected OnDisplayNameClick mDisplayNameClick;
    /**
     * Both callbacks are set from the host activity in onAttach, so they are non-null from then
     * on.
     */
    protected OnSnooxit mRecommendationObdemex;
    protected OnLikeClick onLikeClick;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts use the same activity, so a host missing either interface fails at attach
        // time with a message naming the activity.
        try {
            mRecommendationObdemex = (OnSnooxit) activity;
            onLikeClick = (OnLikeClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement all the interfaces");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Item clicks start enabled. The buttons' callback later toggles them through
        // setItemClickable.
        setItemClickable(true);
    }

    /**
     * Passing true installs a new listener that resolves the clicked position through mAdapter.
     * Passing false removes the listener so row taps do nothing.
     */
    private void setItemClickable(final boolean isClickable){
        if(isClickable) {
            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView,
                                        int position, long id) {
                    Loger.d(TAG, "onItemClick. ID=" + id + ", position=" + position);
                    ItemRecommendations item = mAdapter.getItem(position);
                    mOnItemClick.onListItemClick(item);
                }
            });
        } else {
            mList.setOnItemClickListener(null);
        }
    }

    /**
     * Only the list is passed on. The base setData always receives true, whatever isTheDataNew and
     * isOwnProfileViewed hold.
     */
    public void setData(List<ItemRecommendations> chosensConnectionsList, boolean isTheDataNew, boolean isOwnProfileViewed) {
        super.setData(chosensConnectionsList, true);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_recommendations;
    }

    @Override
    public RecommendationsListAdapterNew createNewAdapter() {
        return new RecommendationsListAdapterNew(getActivity());
    }


    /**
     * An inner class, so rows can reach the fragment's mList, mImageLoader, mApp, callbacks and
     * setItemClickable.
     */
    public class RecommendationsListAdapterNew extends BaseArrayAdapter<ItemRecommendations, RecommendationsListAdapterNew.ViewHolder> {

        // Briefly disables list item clicks so a button tap inside a row does not also open the item
        LikeView.OnClickButtonWorkaround workaround = new LikeView.OnClickButtonWorkaround() {

            @Override
            public void onClickButtonWorkaround() {
                setItemClickable(false);
                // The Handler posts to the calling thread's looper. If a button is tapped at t=0,
                // item clicks come back at about t=1000 ms. A second tap at t=500 re-enables at
                // t=1000 and again at t=1500.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setItemClickable(true);
                    }
                }, 1000);
            }
        };
        public RecommendationsListAdapterNew(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(ViewHolder viewHolder, int position, ItemRecommendations data) {
            int currPosition = mList.currPosition;
            mImageLoader.load(data.recommendation.recommendationImageURL, viewHolder.recommendationPicture);
            if(data.recommendation.badge != null) {
                viewHolder.badge.setVisibility(View.VISIBLE);
                mImageLoader.load(data.recommendation.badge.badgeIcon, viewHolder.badge);
            } else {
                viewHolder.badge.setVisibility(View.GONE);
            }
            // Distance is worked out from the item's latitude and longitude, and the host activity
            // must be a BaseActivity or this cast throws.
            viewHolder.recommendationDistance.setDistance(data.itemBasicDetails.itemLatitude, data.itemBasicDetails.itemLongitude, (BaseActivity) getActivity());
            viewHolder.recommendationTitle.setText(data.itemBasicDetails.itemTitle);
            // The counts go through String.valueOf because setText with a bare int would look the
            // number up as a string resource ID.
            viewHolder.recommendationViews.setText(String.valueOf(data.views));
            viewHolder.recommendationDescription.setText(data.recommendation.recommendationText);
            viewHolder.recommendationLikes.setText(String.valueOf(data.recommendation.likeData.likesStats));
            if (data.itemBasicDetails.isCommercialLinks) {
                viewHolder.priceTag.setBackgroundResource(R.drawable.price);
            } else {
                // Resource 0 clears the background, so only rows with commercial links show the
                // price drawable.
                viewHolder.priceTag.setBackgroundResource(0);
            }
            // Ownership is checked against the recommender's account ID. The owner sees the edit
            // button and others see the like button, never both.
            if(mApp.isOwnActivityViewed(data.recommender.accountID())) {
                viewHolder.edit.setVisibility(View.VISIBLE);
                viewHolder.like.setVisibility(View.GONE);
                // The bundle carries the recommendation, item details and display data, plus the
                // option labels in the order Edit, Delete, Cancel and a hint, under the string
                // keys the edit and options dialogs read.
                Bundle bundle = new Bundle();
                bundle.putSerializable("EditDialogFragment.RECOMMENDATION_DATA",
                        data.recommendation);
                bundle.putSerializable("EditDialogFragment.CHANGED_ITEM_DATA", data.itemBasicDetails);
                bundle.putSerializable("EditDialogFragment.DISPLAY_DATA", data.display);
                ArrayList<String> options = new ArrayList<String>();
                options.add(getString(R.string.Edit));
                options.add(getString(R.string.Delete));
                options.add(getString(R.string.Cancel));
                bundle.putSerializable("OptionsDialogFragment.OPTIONS_ARRAY", options);
                bundle.putSerializable("OptionsDialogFragment.OPTIONS_HINT", getString(R.string.editRecommendationHint));

                viewHolder.edit.init(bundle, getFragmentManager(), 0);
                viewHolder.edit.setOnClickButtonWorkaround(workaround);
            }
            else {
                viewHolder.edit.setVisibility(View.GONE);
                viewHolder.like.setVisibility(View.VISIBLE);
                // The like view gets the like data, the result of the same ownership check, the
                // recommendation ID and the RECOMMENDATION object type, so a like is recorded
                // against this recommendation.
                viewHolder.like.init(data.recommendation.likeData,
                        mApp.isOwnActivityViewed(data.recommender.accountID()),
                        data.recommendation.recommendationID, LikeObjectTypeEnum.RECOMMENDATION,
                        onLikeClick
                );
                viewHolder.like.setOnClickButtonWorkaround(workaround);
            }
            // The picture view's own metadata object is updated in place with this row's URL and
            // recommendation ID before it is handed to the snooxit button.
            ImageMetaData imageMetaData = viewHolder.recommendationPicture.getImageMetaData();
            imageMetaData.urlToShow = data.recommendation.recommendationImageURL;
            imageMetaData.recommendationId = data.recommendation.recommendationID;
            viewHolder.snooxit.init(mRecommendationObdemex, data.itemBasicDetails, null,
                    imageMetaData,
                    data.recommendation
            );
            // The snooxit button registers the same callback as the edit or like button, so a tap
            // on any of them pauses item clicks.
            viewHolder.snooxit.setOnClickButtonWorkaround(workaround);
        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract) {
            ViewHolder viewHolder = new ViewHolder();

            // Each child view is looked up once per holder, and every cast must match the view
            // type in list_item_recommendation.
            viewHolder.layoutWrapper = viewToExtract.findViewById(R.id.displayRecommendationLayout);
            viewHolder.recommendationPicture = (ExtendedImageView) viewToExtract.findViewById(R.id.listItemDisplayPicture);
            viewHolder.recommendationTitle = (TextView) viewToExtract.findViewById(R.id.displayRecommendationTitle);
            viewHolder.recommendationViews = (TextView) viewToExtract.findViewById(R.id.displayRecommendationViews);
            viewHolder.recommendationDistance = (DistanceView) viewToExtract.findViewById(R.id.displayListRecommendationDistance);
            viewHolder.recommendationDescription = (TextView) viewToExtract.findViewById(R.id.displayRecommendationDescription);
            viewHolder.like = (LikeView) viewToExtract.findViewById(R.id.displayRecommmendationLikeButton);
            viewHolder.edit = (EditView) viewToExtract.findViewById(R.id.displayRecommmendationEditButton);
            viewHolder.snooxit = (ObdemexItView) viewToExtract.findViewById(R.id.displayRecommendationSnooxit);
            viewHolder.recommendationLikes = (TextView) viewToExtract.findViewById(R.id.displayRecommendationLikes);
            viewHolder.priceTag = (ImageView) viewToExtract.findViewById(R.id.priceTag);
            viewHolder.badge = (ExtendedImageView) viewToExtract.findViewById(R.id.badge);

            return viewHolder;
        }

        @Override
        protected int getItemLayout(int position) {
            // One layout for every position, whatever the row.
            return R.layout.list_item_recommendation;
        }

        class ViewHolder {
            View layoutWrapper;
            ExtendedImageView recommendationPicture;
            TextView recommendationTitle;
            TextView recommendationViews;
            DistanceView recommendationDistance;
            TextView recommendationDescription;
            LikeView like;
            EditView edit;
            ObdemexItView snooxit;
            TextView recommendationLikes;
            ImageView priceTag;
            ExtendedImageView badge;
        }
    }

    /**
     * Callback that receives the account ID of a clicked display name.
     */
    public interface OnDisplayNameClick {
        public void onDisplayNameClick(long displayAccount);
    }

    @Override
    protected int getLoadingFragmentResId() {
        // ID of the view in this fragment's layout that the base class uses to hold its loading
        // indicator.
        return R.id.listRecommendationLoadingPlaceHolder;
    }
}
