/*
 * Shows one display by splitting a loaded GetDisplayResponse between a stats header fragment and a
 * recommendations list fragment. onCreate finds both fragments in the layout, adds them to
 * mAllFragments, then calls initLoader and handleIntent. Each successful load lands in
 * onLoadFinishedSuccessfully, which records the owner and display ids used by the rest of the
 * class. Two local broadcast receivers reload the data when a recommendation on this display is
 * deleted or updated; they are unregistered in onDestroy. The like and follow error callbacks
 * write the pre-request state back into the cached mLoader.mResponse.
 */
package com.obdemex.main.View.Screens.DisplayScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetDisplay.DisplayDataFields;
import com.obdemex.main.Model.Responses.APIResponses.GetDisplay.GetDisplayResponse;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions.SuggestedItem;
import com.obdemex.main.Model.Responses.DisplayItem;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemRecommendations;
import com.obdemex.main.Model.Responses.LikeData;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseHorizentalGalleryFragment.OnListItemClick;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Screens.DisplayScreen.Fragments.DisplayStatsFragment;
import com.obdemex.main.View.Screens.DisplayScreen.Fragments.RecommendationsListFragment;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity.CreationFlowId;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;

public class DisplayActivity 
							extends BaseRestActivity<GetDisplayResponse> 
							implements OnListItemClick, OnSnooxit {

	/**
	 * Extra key for a serialized DisplayItem; handleExtraFromIntent reads it.
	 */
	public static final String INTENT_DISPLAY = "com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleDisplay";

	private DisplayStatsFragment mFragmentDisplayStats;
	private RecommendationsListFragment mFragmentRecommendationList;
	
	/**
	 * Compared with the connected account id to decide whether the viewer owns this display. It is
	 * set from the intent extra and again from every response.
	 */
	private long mDisplayAccountOwnerId;
	/**
	 * Set only from a successful load and stays 0 before one; the broadcast receivers compare
	 * incoming display ids against it.
	 */
	private long mDisplayId;


	@Override
	public int getActivityLayout()
	{
		return R.layout.activity_display;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 	
		
		// Both fragments come from activity_display, so the casts and later calls depend on those
		// ids being in that layout.
		mFragmentDisplayStats = (DisplayStatsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentDisplayStats);
		mFragmentRecommendationList = (RecommendationsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentRecommendation);
		
		mAllFragments.add(mFragmentDisplayStats);
		mAllFragments.add(mFragmentRecommendationList);
		// Put into mRequestParams before initLoader and handleIntent run.
		mRequestParams.putBoolean("isEditMode", true);
		
		super.initLoader();
		super.handleIntent();
		
		// The action strings are literals, so senders must use exactly these values for the
		// receivers to fire.
		LocalBroadcastManager.getInstance(this)
		.registerReceiver(mDeleteRecoMessageReceiver, 
				new IntentFilter("ApiAtomicMethods.INTENT_DELETE_RECOMMENDATION"));
		LocalBroadcastManager.getInstance(this)
		.registerReceiver(mUpdateRecoMessageReceiver, 
				new IntentFilter("ApiAtomicMethods.INTENT_UPDATE_RECOMMENDATION"));
	}

	@Override
	protected String getRequestApiName() {
		return getString(R.string.api_get_display); // Api for the Displayer
	}
	
	@Override
	protected Class getResponseClassType() {
		return GetDisplayResponse.class;  // call Model response class
	}

	/**
	 * Redraws the header from the cached response first, then shows the message.
	 */
	public void refreshDataAfterError(String errorMsgToUser)
	{
		refreshData();
		super.notifyErrorToUser(errorMsgToUser);
	}
	
	/**
	 * Needs a completed response in mLoader.mResponse. It redraws only the stats header, not the
	 * recommendation list.
	 */
	public void refreshData()
	{
		// Refresh data after the request have been sent
		mDisplayAccountOwnerId = ((DisplayDataFields)mLoader.mResponse.DataFields).display.displayAccountOwner.accountID();
		mFragmentDisplayStats.setData(((DisplayDataFields)mLoader.mResponse.DataFields).display,
				mDisplayAccountOwnerId == mApp.getConnectedAccountId());
	}
	@Override
	public void onListItemClick(Object listItemData) {
		// Items from the recommendations list must be ItemRecommendations, or this cast throws.
		ItemRecommendations recommendation = (ItemRecommendations)listItemData;
		
		// The recommendation screen gets the item details, the item id as leading id, the
		// recommendation id and this display's id, taken from the cached response.
		Intent i = new Intent (DisplayActivity.this,
							  RecommendationActivity.class);
		i.putExtra("RecommendationActivity.INTENT_RECOMMENDATION_ITEM", recommendation.itemBasicDetails);
		i.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", recommendation.itemBasicDetails.itemID);
		i.putExtra("RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID",
				recommendation.recommendation.recommendationID);
		i.putExtra("RecommendationActivity.INTENT_VIEWED_FROM_DISPLAY_ID",
				 ((DisplayDataFields)mLoader.mResponse.DataFields).display.displayDetails.displayID);
		
		startActivity(i);

	}

	@Override
	protected boolean handleExtraFromIntent(Bundle extras) {
	 	boolean isExtraNeeded = false;
		// Returns true only when the INTENT_DISPLAY extra is present. Only the owner id is taken
		// from it; the display id comes from the response.
		if (extras.containsKey(INTENT_DISPLAY))
		{
			isExtraNeeded = true;
			DisplayItem currentDisplay = (DisplayItem) extras.getSerializable(INTENT_DISPLAY);
			mDisplayAccountOwnerId = currentDisplay.displayAccountOwner.accountID();
		}
		
		return isExtraNeeded;
	}

	@Override
	protected void onLoadFinishedSuccessfully(GetDisplayResponse newResponse, boolean isTheDataNew)
	{
				// The response from the API is received, split data to 2 screens
		
				mDisplayAccountOwnerId = ((DisplayDataFields)newResponse.DataFields).display.displayAccountOwner.accountID();
				// The receivers below compare against this value.
				mDisplayId = ((DisplayDataFields)newResponse.DataFields).display.displayDetails.displayID;

				Loger.d("EDIT", "Displaying : " + ((DisplayDataFields)newResponse.DataFields).display.recommendations.size());
				
				// The list gets data on every load, with isTheDataNew passed through; the adapter
				// is then notified so the rows redraw.
				mFragmentRecommendationList.setData(((DisplayDataFields)newResponse.DataFields).display.recommendations,
													isTheDataNew,
													mDisplayAccountOwnerId == mApp.getConnectedAccountId());
				mFragmentRecommendationList.mAdapter.notifyDataSetChanged();
				
				// The list is hidden only for new data that is empty; an empty result that is not
				// new leaves visibility unchanged.
				if (((DisplayDataFields)newResponse.DataFields).display.recommendations.size() == 0 && isTheDataNew) {
					mFragmentRecommendationList.hideView();
				}
				
				// The header is redrawn only when the data is new.
				if (isTheDataNew)
				{
					mFragmentDisplayStats.setData(((DisplayDataFields)newResponse.DataFields).display,
												mDisplayAccountOwnerId == mApp.getConnectedAccountId());  //self view
				}
	}

	@Override
	protected String getLeadingIdParamName() {
		// Request parameter name under which the leading id is sent for this screen.
		return "displayID";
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
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}
	
	@Override
	public void onSnooxitClick(ItemBasicDetails item,
			SuggestedItem suggestion, ImageMetaData meta) {
		// Starts the creation flow tagged ObdemexITFromDisplay, with both optional arguments null
		// and the flag false.
		obdemexIt(item,
				suggestion,
				meta,
				CreationFlowId.ObdemexITFromDisplay,
				null,
				null,
				false);

	}
	
	// Broadcast receiver
	// Notification about deleting one of the recommendations of the current user 
	private BroadcastReceiver mDeleteRecoMessageReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					// Acts only when the display id extra is present; the deleted recommendation
					// id is only logged.
					if (intent.hasExtra("ApiAtomicMethods.INTENT_RECOMMENDATION_DELETED_DISPLAY_ID"))
					{
						Loger.d("BROAD", "Display : got delete message : " + 
									intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_DELETED_ID"));
						
						long deletedRecoDisplayId = intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_DELETED_DISPLAY_ID");
						
						// Reloads only for this display. For example, with mDisplayId 42 a message
						// for display 42 restarts the data, while one for 17 is ignored.
						if (mDisplayId == deletedRecoDisplayId)
						{
							Loger.d("BROAD", "Display : restart data after delete");
							restartData();
						}
					}	
				}
	};
	
	// Notification about updating one of the recommendations of the current user
	private BroadcastReceiver mUpdateRecoMessageReceiver = new BroadcastReceiver() {
				@Override
					public void onReceive(Context context, Intent intent) {
						
						if (intent.hasExtra("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID"))
						{
							Loger.d("BROAD", "Display : got update message old : " + 
										intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID"));
							Loger.d("BROAD", "Display : got update message new : " + 
									intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_NEW_DISPLAY_ID"));

							long updatedOldRecoDisplayId = intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_OLD_DISPLAY_ID");
							long updatedNewRecoDisplayId = intent.getExtras().getLong("ApiAtomicMethods.INTENT_RECOMMENDATION_UPDATED_NEW_DISPLAY_ID");
										
							// A recommendation updated from display A to display B affects both,
							// so a match on either the old or the new id reloads.
							if (mDisplayId == updatedOldRecoDisplayId ||
									mDisplayId == updatedNewRecoDisplayId)
							{
								Loger.d("BROAD", "Display : restart data adter update");
								restartData();
							}
						}			
				}
	};

	@Override
	protected void refreshScreenAfterAction() {
		// Notifies the list adapter, then redraws the header from the cached response.
		mFragmentRecommendationList.mAdapter.notifyDataSetChanged();
		refreshData();
	}

	@Override
	protected void refrashScreenAfterFollowError(boolean isFollowingBeforeRequest) {
		((DisplayDataFields)mLoader.mResponse.DataFields).display.followingData.isFollowing = isFollowingBeforeRequest;
		if (isFollowingBeforeRequest)
		{
			((DisplayDataFields)mLoader.mResponse.DataFields).display.followingData.followersStats++;
		}
		else
		{
			((DisplayDataFields)mLoader.mResponse.DataFields).display.followingData.followersStats--;
		}
	}

	@Override
	protected void refrashScreenAfterLikeError(Boolean isLikeBeforeRequest, LikeObjectTypeEnum objectType, long objectId) {
		// The display's own like, or the like of one of its recommendations
		LikeData likeData = ((DisplayDataFields)mLoader.mResponse.DataFields).display.displayDetails.likeData;
		// Defaults to the display's own like data. For a RECOMMENDATION type, the recommendation
		// whose id matches objectId is used instead, and the last match wins.
		for (ItemRecommendations currReco : ((DisplayDataFields)mLoader.mResponse.DataFields).display.recommendations)
			if (objectType == LikeObjectTypeEnum.RECOMMENDATION && currReco.recommendation.recommendationID == objectId)
				likeData = currReco.recommendation.likeData;
		// Example: isLikeBeforeRequest false with likesStats 5 gives isLiked false and 4.
		// refreshScreenAfterAction then redraws.
		likeData.isLiked = isLikeBeforeRequest;
		if (isLikeBeforeRequest)
		{
			likeData.likesStats++;
		}
		else
		{
			likeData.likesStats--;
		}
		refreshScreenAfterAction();
	}
	
	@Override
	protected void onDestroy()
	{
		// Both receivers are removed here, so broadcasts stop reaching a destroyed activity.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this)
			.unregisterReceiver(mDeleteRecoMessageReceiver);
		LocalBroadcastManager.getInstance(this)
			.unregisterReceiver(mUpdateRecoMessageReceiver);

	}
}
