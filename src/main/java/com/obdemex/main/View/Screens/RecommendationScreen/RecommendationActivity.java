/*
 * Shows an item's recommendations in a main fragment and a slide-out info drawer, loaded through
 * the base rest activity with the get-item API. The static getIntent factories put the ids into
 * extras, and handleExtraFromIntent turns them into request parameters. onLoadFinishedSuccessfully
 * then picks the featured recommendation and image and hands the response to both fragments. Local
 * broadcasts about deleted or updated recommendations and changed comments call restartData when
 * the featured or a loaded recommendation is affected, judged by mRecommendationId and the
 * loader's last response. The receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.obdemex.main.View.Screens.RecommendationScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.SlidingDrawer;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.NumbersList;
import com.obdemex.main.Control.RestLoader;
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetItem;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemRecommendations;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseHorizentalGalleryFragment;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.DisplayScreen.Fragments.RecommendationsListFragment;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.Fragments.RecommendationInfoFragment;
import com.obdemex.main.View.Screens.RecommendationScreen.Fragments.RecommendationMainFragment;

import java.util.ArrayList;
import java.util.Iterator;

public class RecommendationActivity extends BaseRestActivity<GetItem.GetItemResponse> implements RestLoader.PagingInterface, OnSnooxit, RecommendationsListFragment.OnDisplayNameClick, BaseHorizentalGalleryFragment.OnListItemClick {

    /**
     * Asks for a recommendation by its own id; handleExtraFromIntent then sends the item id as 0.
     */
    public static final String INTENT_RECOMMENDATION_ID_INSTEAD_ITEM = "recommendationID";
    public static final String INTENT_BASED_RECOMMENDATION_ID = "RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID";
    public static final String INTENT_VIEWED_FROM_DISPLAY_ID = "RecommendationActivity.INTENT_VIEWED_FROM_DISPLAY_ID";
    public static final String INTENT_VIEW_COMMENT_ID = "RecommendationActivity.INTENT_VIEW_COMMENT_ID";
    /**
     * Private, so only the list factory below sets it; it maps to the same request parameter as
     * the single based id.
     */
    private static final String INTENT_BASED_RECOMMENDATION_ID_LIST = "RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID_LIST";
    private static final String PARAM_VIEWED_BASED_RECOMMENDATION_ID = "viewedBasedRecommendationID";
    public static final String PARAM_VIEWED_FROM_DISPLAY_ID = "viewedFromDisplayID";
    public static final String INTENT_RECOMMENDATION_ITEM = "RecommendationActivity.INTENT_RECOMMENDATION_ITEM";
    public static final String TAG_FRAGMENT_WRITE_RECOMMENDATION = "TAG_FRAGMENT_WRITE_RECOMMENDATION";

    private RecommendationMainFragment mRecommendationMainFragment;
    private RecommendationInfoFragment mRecommendationInfoFragment;

    private SlidingDrawer mDrawer;
    /**
     * Id of the featured recommendation, set on a successful load and compared with broadcast ids.
     * It stays 0 until a load sets it.
     */
    long mRecommendationId;


    /**
     * Opens the item page with one recommendation featured; the display id later becomes the
     * viewed-from-display request parameter.
     */
    public static Intent getIntent(long itemId, long basedRecommendationID, long viewdFromDisplayID, Context caller) {

        Intent openRecommendation = new Intent(caller, RecommendationActivity.class);
        openRecommendation.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", itemId);
        openRecommendation.putExtra(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID, basedRecommendationID);
        openRecommendation.putExtra(RecommendationActivity.INTENT_VIEWED_FROM_DISPLAY_ID, viewdFromDisplayID);
        return openRecommendation;

    }

    /**
     * Passes several based ids but no single based-id extra, so the loaded page features its first
     * recommendation.
     */
    public static Intent getIntent(long itemId, ArrayList<Long> basedRecommendationIDs, Context caller) {

        Intent openRecommendation = new Intent(caller, RecommendationActivity.class);
        openRecommendation.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", itemId);
        openRecommendation.putExtra(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID_LIST, basedRecommendationIDs);
        return openRecommendation;

    }

    /**
     * Puts the same id under both keys: the request asks by recommendation rather than by item,
     * and the load step takes that id as the featured one.
     */
    public static Intent getIntent(long onlyRecommendationID, Context caller) {

        Intent openRecommendation = new Intent(caller, RecommendationActivity.class);
        openRecommendation.putExtra(INTENT_RECOMMENDATION_ID_INSTEAD_ITEM, onlyRecommendationID);
        openRecommendation.putExtra(INTENT_BASED_RECOMMENDATION_ID, onlyRecommendationID);
        return openRecommendation;


    }
    /**
     * Builds on the recommendation-only intent and adds a comment id extra.
     */
    public static Intent getIntent(long onlyRecommendationID,long commentId, Context caller) {

        Intent openRecommendation = getIntent(onlyRecommendationID,caller);
        openRecommendation.putExtra(RecommendationActivity.INTENT_VIEW_COMMENT_ID, commentId);
        return openRecommendation;


    }

    @Override
    public int getActivityLayout() {

        return R.layout.activity_recommendations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.mRecommendationMainFragment = ((RecommendationMainFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRecommendationReviews));
        this.mRecommendationInfoFragment = ((RecommendationInfoFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRecoDrawer));
        this.mDrawer = ((SlidingDrawer) findViewById(R.id.recoStatsSlidingDrawer));
        // Hidden until the first successful load makes it visible.
        this.mDrawer.setVisibility(View.INVISIBLE);
        this.disableEnableMenuBehindSliding();
        this.mAllFragments.add( mRecommendationInfoFragment);
        // The fragments and the drawer are looked up before handleIntent and initLoader, because
        // the load callbacks write to them.
        super.handleIntent();
        super.initLoader();
        // Each receiver registered here is unregistered in onDestroy; the action strings must
        // match the ones the senders broadcast.
        LocalBroadcastManager.getInstance(this).registerReceiver(mObdemexItMessageReceiver, new IntentFilter("INTENT_SNOOXIT_STARTED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mDeleteRecoMessageReceiver, new IntentFilter("ApiAtomicMethods.INTENT_DELETE_RECOMMENDATION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateRecoMessageReceiver, new IntentFilter("ApiAtomicMethods.INTENT_UPDATE_RECOMMENDATION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommentsChangeReceiver, new IntentFilter("ApiAtomicMethods.BROADCAST_COMMENT_CHANGED"));

    }

    /**
     * Sliding of the view behind is disabled while the drawer is open and enabled again when it
     * closes.
     */
    private void disableEnableMenuBehindSliding() {

        mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                RecommendationActivity.this.disableBehineViewSliding();

            }

        });

        mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                RecommendationActivity.this.enableBehineViewSliding();

            }
        });

    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_get_item);
    }


    @Override
    protected Class getResponseClassType() {
        return GetItem.GetItemResponse.class;
    }


    /**
     * Nothing is merged: the newer response replaces the older one.
     */
    @Override
    public Object expendCachedDataAfterPaging(Object oldResponse, Object newResponse) {

        GetItem.GetItemResponse expended = (GetItem.GetItemResponse) newResponse;
        return expended;
    }

    @Override
    protected boolean handleExtraFromIntent(Bundle extraFromIntent) {

        // The single id and the list go under the same parameter name; when both extras are
        // present, the list is written second and replaces the single id.
        if (extraFromIntent.containsKey(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID)) {
            this.mRequestParams.putLong(PARAM_VIEWED_BASED_RECOMMENDATION_ID, extraFromIntent.getLong(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID));
        }

        if (extraFromIntent.containsKey(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID_LIST) && extraFromIntent.getSerializable(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID_LIST) != null) {

            // The list is wrapped in NumbersList so it can be stored as one serializable
            // parameter.
            NumbersList recommendations = new NumbersList();
            recommendations.list = (ArrayList) extraFromIntent.getSerializable(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID_LIST);
            this.mRequestParams.putSerializable(PARAM_VIEWED_BASED_RECOMMENDATION_ID, recommendations);
        }

        if (extraFromIntent.containsKey(RecommendationActivity.INTENT_VIEWED_FROM_DISPLAY_ID)) {
            this.mRequestParams.putLong(PARAM_VIEWED_FROM_DISPLAY_ID, extraFromIntent.getLong(RecommendationActivity.INTENT_VIEWED_FROM_DISPLAY_ID));
        }

        // Asking by recommendation id also puts 0 under the leading-id name, so the request
        // carries no item id.
        if (extraFromIntent.containsKey(INTENT_RECOMMENDATION_ID_INSTEAD_ITEM)) {
            this.mRequestParams.putLong(INTENT_RECOMMENDATION_ID_INSTEAD_ITEM, extraFromIntent.getLong(INTENT_RECOMMENDATION_ID_INSTEAD_ITEM));
            this.mRequestParams.putLong(getLeadingIdParamName(),0);
        }

        return false;
    }

    @Override
    protected void onLoadFinishedSuccessfully(GetItem.GetItemResponse newResponse, boolean isTheDataNew) {

        this.mDrawer.setVisibility(View.VISIBLE);


        String UrltoShowImage ;
        // With a based id in the intent, that id is featured and the item's own image is shown.
        // Otherwise the first recommendation is featured with its image, e.g. ids [42, 17] give
        // 42. With no recommendations the item image is used and mRecommendationId keeps its
        // previous value.
        if (getIntent().getExtras().containsKey(INTENT_BASED_RECOMMENDATION_ID)) {

            UrltoShowImage = newResponse.DataFields.itemReponse.displayedItemImageURL;
            mRecommendationId = getIntent().getLongExtra(INTENT_BASED_RECOMMENDATION_ID, -1);

        } else {
            if (newResponse.DataFields.itemReponse.recommendations.size() > 0) {
                UrltoShowImage = newResponse.DataFields.itemReponse.recommendations.get(0).recommendation.recommendationImageURL;
                mRecommendationId= newResponse.DataFields.itemReponse.recommendations.get(0).recommendation.recommendationID;

            }
            else
                UrltoShowImage = newResponse.DataFields.itemReponse.displayedItemImageURL;

        }
        this.mRecommendationMainFragment.setData(newResponse.DataFields.itemReponse.recommendations, newResponse.DataFields.itemReponse.itemBasicDetails, newResponse.DataFields.itemReponse, isTheDataNew, UrltoShowImage,mRecommendationId);
        this.mRecommendationInfoFragment.setData(newResponse.DataFields.itemReponse, isTheDataNew);


    }

    @Override
    protected String getLeadingIdParamName() {
        // Name of the request parameter that carries the leading id; handleExtraFromIntent sets it
        // to 0 in recommendation-only mode.
        return "itemID";
    }

    /**
     * Redraws the main fragment from the loader's cached response before showing the error. It
     * reads mLoader.mResponse without checks, so a response must already be loaded.
     */
    protected void refreshDataAfterError(String data) {

        this.mRecommendationMainFragment.setData(this.mLoader.mResponse.DataFields.itemReponse.recommendations, this.mLoader.isTheDataNew());
        super.notifyErrorToUser(data);
    }

    @Override
    public void requestNewPage() {
    }

    @Override
    protected boolean isLocationServiceNeeded() {
        return false;
    }

    @Override
    protected boolean isBehindViewEnabled() {
        return true;
    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
    }

    @Override
    public void onDisplayNameClick(long displayId) {

        Intent openDisplayActivity = new Intent(getApplicationContext(), DisplayActivity.class);
        openDisplayActivity.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", displayId);
        startActivity(openDisplayActivity);

    }

    /**
     * Listen for the message that recommendation is deleted and act
     */
    private BroadcastReceiver mDeleteRecoMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A deletion of the featured recommendation reloads without it as the viewed one; of
            // another shown recommendation, reloads the page as it is.
            if (intent.hasExtra("ApiAtomicMethods.INTENT_RECOMMENDATION_DELETED_ID"))

            {

                long deletedRecoId = intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_DELETED_ID");
                Loger.d("BROAD", "Reco : got delete message : " + deletedRecoId);

                // Check if this is the element that was deleted
                if (RecommendationActivity.this.mRecommendationId == deletedRecoId)
                {
                    Loger.d("BROAD", "Reco : restart data after delete");
                    onRecommendationDeleted();
                }
                else if (isRecommendationShown(deletedRecoId))
                    restartData();

            }
        }
    };

    /**
     * Listen for the message that recommendation is updated and act
     */
    private BroadcastReceiver mUpdateRecoMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID"))

            {

                // Only the old display id is checked for presence; the new display id and the
                // recommendation id read as 0 when absent, and a 0 display id is then ignored by
                // onRecommendationEdited.
                long updatedOldRecoDisplayId = intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID");
                long updatedNewRecoDisplayId = intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_NEW_DISPLAY_ID");
                long updatedRecoId = intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_ID");

                Loger.d("BROAD", "Reco : got update message : " + updatedRecoId + "display : " + updatedOldRecoDisplayId + " new : " + updatedNewRecoDisplayId);


                // Check if this is the element that was edited
                if (RecommendationActivity.this.mRecommendationId == updatedRecoId)
                {
                    Loger.d("BROAD", "Reco : restart data after update");
                    onRecommendationEdited(updatedNewRecoDisplayId);
                }
                else if (isRecommendationShown(updatedRecoId))
                    restartData();

            }
        }


    };
    /**
     * Listen for comments change and reload the data when a shown recommendation is affected
     */
    private BroadcastReceiver mCommentsChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Runs for every comment change; a missing object id reads as 0 and is then checked
            // against the loaded recommendations like any other id.
            long changedCommentObject = intent.getExtras().getLong("ApiAtomicMethods.INTENT_COMMENT_CHANGED_OBJECT_ID");

            // Check if the changed object is one of the shown recommendations
            if (isRecommendationShown(changedCommentObject))
                restartData();
        }


    };

    /**
     * Whether the recommendation is one of those shown. A broadcast can arrive before the first
     * response, when there is nothing to compare against.
     */
    private boolean isRecommendationShown(long recommendationId) {
        if (mLoader == null || mLoader.mResponse == null)
            return false;
        // This is a linear scan over the loaded recommendations; e.g. with ids [42, 17], 17 gives
        // true and 5 gives false.
        for (ItemRecommendations currReco : mLoader.mResponse.DataFields.itemReponse.recommendations) {
            if (recommendationId == currReco.recommendation.recommendationID)
                return true;
        }
        return false;
    }

    /**
     * Clears the deleted recommendation as the viewed one in three places: the based-id parameter,
     * the display parameter and the intent extra. The next load then falls into the
     * first-recommendation branch of onLoadFinishedSuccessfully.
     */
    public void onRecommendationDeleted() {

        mRequestParams.remove(PARAM_VIEWED_BASED_RECOMMENDATION_ID);
        mRequestParams.remove(PARAM_VIEWED_FROM_DISPLAY_ID);
        getIntent().removeExtra(INTENT_BASED_RECOMMENDATION_ID);
        restartData();

    }

    /**
     * A display id of 0 means none was sent, so the previous viewed-from-display parameter stays;
     * any other value replaces it before the reload.
     */
    public void onRecommendationEdited(long updatedNewRecoDisplayId) {

        if (updatedNewRecoDisplayId != 0) {
            mRequestParams.putLong(PARAM_VIEWED_FROM_DISPLAY_ID, updatedNewRecoDisplayId);
        }

        restartData();
    }

    @Override
    protected void refreshScreenAfterAction() {


        this.mRecommendationMainFragment.refershReviewsAdapter();
    }

    /**
     * Walks the loaded recommendations for the one with objectId and sets its like state back to
     * isLikeBeforeRequest. The count moves by +1 if it had been liked and by -1 if not, e.g. 4
     * becomes 5 when it had been liked. The list is then redrawn.
     */
    @Override
    protected void refrashScreenAfterLikeError(Boolean isLikeBeforeRequest, LikeObjectTypeEnum objectType, long objectId) {
        for (ItemRecommendations currReco : mLoader.mResponse.DataFields.itemReponse.recommendations) {
            if (currReco.recommendation.recommendationID == objectId) {
                currReco.recommendation.likeData.isLiked = isLikeBeforeRequest;
                currReco.recommendation.likeData.likesStats += isLikeBeforeRequest ? 1 : -1;
            }
        }
        this.mRecommendationMainFragment.refershReviewsAdapter();
    }
    @Override
    public boolean isActivityAddNewRecommendationFlow()
    {return false;}

    @Override
    public void onSnooxitClick(ItemBasicDetails item, RecommendationsSuggestions.SuggestedItem selectedSuggestion, ImageMetaData imageData) {
        // Starts the obdemexIt flow from the item page, using the creation flow id for that path
        // and no extra arguments.
        super.obdemexIt(item, selectedSuggestion, imageData, EditItemActivity.CreationFlowId.ObdemexITFromItemPage,null,null,false);

    }

    @Override
    public void onListItemClick(Object itemPk) {


    }

    /**
     * Listen for the message that snooxit was clicked and hide the footer view
     */
    private BroadcastReceiver mObdemexItMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only broadcasts that carry the item extra hide the footer.
            if (intent.hasExtra("SNOOXIT_ITEM"))
                mRecommendationMainFragment.hideFooterView();
        }
    };

    @Override
    public void onNewLocation(Location locFromGps) {

        // A new position only recomputes the distances shown in the main fragment; no data is
        // reloaded.
        this.mRecommendationMainFragment.setDistanceToView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the four receivers registered in onCreate, so none of them reaches the
        // fragments after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mObdemexItMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDeleteRecoMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateRecoMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommentsChangeReceiver);



    }

}
