/*
 * Shows one account's profile: a stats fragment on top and a paged list of that account's displays
 * below. The account id arrives through getIntent and the loader base class fetches the profile.
 * onLoadFinishedSuccessfully then records which account was loaded, titles the screen and feeds
 * the list, and for new data also the stats. Later pages are appended to the cached response by
 * expendCachedDataAfterPaging. Local broadcasts about follows, recommendations and questions
 * trigger restartData through receivers registered in onCreate and unregistered in onDestroy.
 */
package com.obdemex.main.View.Screens.ProfileScreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.RestLoader;
import com.obdemex.main.Model.Responses.APIResponses.GetProfile;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.DisplayItem;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.ProfileScreen.Fragments.DisplayListFragment;
import com.obdemex.main.View.Screens.ProfileScreen.Fragments.ProfileStatsFragment;

public class ProfileActivity extends BaseRestActivity<GetProfile.GetProfileResponse> implements DisplayListFragment.OnListItemClick, RestLoader.PagingInterface<GetProfile.GetProfileResponse>
{
	/**
	 * Extra carrying an AccountOwner; when it is present, handleExtraFromIntent sets mAccountId
	 * and shows the owner's stats before any load.
	 */
	public final static String INTENT_OWNER = "com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner";
	/**
	 * Set only from the INTENT_OWNER extra; it stays 0 otherwise, and then mFollowingReceiver
	 * reloads on every follow broadcast.
	 */
	private long mAccountId;
	/**
	 * Account id of the last loaded profile, 0 until the first successful load; comparing it with
	 * the connected account gives the own-profile flag.
	 */
	private long profileRequested;
	private DisplayListFragment mFragmentDisplayList;
	private ProfileStatsFragment mFragmentProfileStats;

	@Override
	public int getActivityLayout()
	{
		return R.layout.activity_profile;
	}

	public static Intent getIntent(long accountId, Context caller)
	{
		Intent profile = new Intent(caller, ProfileActivity.class);
		// The id goes under the leading-id extra key, the same key onListItemClick uses when
		// opening DisplayActivity.
		profile.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", accountId);
		return profile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mFragmentDisplayList = ((DisplayListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentDisplayList));
		mAllFragments.add(mFragmentDisplayList);
		mRequestParams.putBoolean("addRecommendations", false);// don't need recommendations
		super.initLoader(); // after adding fragments to activity
		super.handleIntent();// after setting up the loader
		// The recommendation receiver is registered twice, once per action, so both updates and
		// deletions reload the screen.
		LocalBroadcastManager.getInstance(this).registerReceiver(mFollowingReceiver, new IntentFilter("ApiAtomicMethods.INTENT_IS_FOLLOWING_ACCOUNT"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRecommendationChangeReceiver, new IntentFilter("ApiAtomicMethods.INTENT_UPDATE_RECOMMENDATION"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mRecommendationChangeReceiver, new IntentFilter("ApiAtomicMethods.INTENT_DELETE_RECOMMENDATION"));
		LocalBroadcastManager.getInstance(this).registerReceiver(mQuestionChangeReceiver, new IntentFilter("ApiAtomicMethods.BROADCAST_QUESTION_CHENGED"));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The stats fragment is looked up only once; handleExtraFromIntent and
		// onLoadFinishedSuccessfully call onStart directly to fill this field when they run before
		// it.
		if (mFragmentProfileStats == null)
		{
			mFragmentProfileStats = (ProfileStatsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentProfileStats);
			mAllFragments.add(mFragmentProfileStats);
		}
	}

	private BroadcastReceiver mFollowingReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.hasExtra("ApiAtomicMethods.INTENT_IS_FOLLOWING_ACCOUNT"))
			{
				// -99 is the fallback when the id extra is missing; the screen reloads when the
				// changed account is the one shown or when mAccountId was never set.
				long changedAccountID = intent.getLongExtra("ApiAtomicMethods.INTENT_FOLLOW_ACCOUNT_ID", -99);
				Loger.d("BROAD", "Profile follow : " + mAccountId + " got : " + changedAccountID);
				Loger.d("BROAD", "connected accont: " + mApp.getConnectedAccountId() + " mAccountId: " + mAccountId + " changedAccountID:" + changedAccountID);
				if (changedAccountID == mAccountId || mAccountId == 0)
					restartData();
			}

		}
	};

	private BroadcastReceiver mRecommendationChangeReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// if we are on our own profile activty
			if (isOwnActivityViewed(profileRequested))
				restartData();
		}
	};
	
	private BroadcastReceiver mQuestionChangeReceiver = new BroadcastReceiver()
	{
		
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// if we are on our own profile activty
			if (isOwnActivityViewed(profileRequested))
				restartData();
		}
	};

	@Override
	protected boolean handleExtraFromIntent(Bundle extraFromIntent)
	{
		boolean isHandled = false;
		// Returns true only when the owner extra was consumed; any other extra is left unhandled
		// here.
		if (extraFromIntent.containsKey(ProfileActivity.INTENT_OWNER))
		{
			AccountOwner owner = (AccountOwner)extraFromIntent.getSerializable(ProfileActivity.INTENT_OWNER);
			mAccountId = owner.accountID;
			if (mFragmentProfileStats == null)
				this.onStart(); // if the intent came after the activity resume the fragments are still null.
			mFragmentProfileStats.setData(owner);
			isHandled = true;
		} 
		return isHandled;
	}

	@Override
	protected String getRequestApiName()
	{
		return getString(R.string.api_get_profile);
	}

	@Override
	protected Class getResponseClassType()
	{
		return GetProfile.GetProfileResponse.class;
	}

	@Override
	protected void onLoadFinishedSuccessfully(GetProfile.GetProfileResponse newResponse, boolean isTheDataNew)
	{
		// profileRequested must be set first, because the calls below pass whether the loaded
		// profile is the connected user's own.
		profileRequested = ((GetProfile.ProfileDataFields) newResponse.DataFields).profile.accountDetails.accountID();
		setActivityTitle(((GetProfile.ProfileDataFields) newResponse.DataFields).profile.accountDetails.getFullName());
		Log.d("PAGE Profile", "new response : " + ((GetProfile.ProfileDataFields) newResponse.DataFields).profile.profileDisplays.size());
		Log.d("PAGE Profile", "new data : " + isTheDataNew);
		mFragmentDisplayList.setData(((GetProfile.ProfileDataFields) newResponse.DataFields).profile.profileDisplays, isTheDataNew, profileRequested == mApp.getConnectedAccountId());
		// The footer's first flag is cleared now that the page has arrived; the second is true
		// only when this page held at least one display, so an empty page gives false.
		mFragmentDisplayList.setFooterStatus(false, (((GetProfile.ProfileDataFields) newResponse.DataFields).profile.profileDisplays.size() > 0));
		// Stats are refreshed only for new data, so appended pages leave them as they are.
		if (isTheDataNew)
		{
			if (mFragmentProfileStats == null)
				this.onStart(); // if the intent came after the activity resume the fragments are still null.
			mFragmentProfileStats.setData(((GetProfile.ProfileDataFields) newResponse.DataFields).profile.accountDetails, ((GetProfile.ProfileDataFields) newResponse.DataFields).profile.accountExtraInfo,
					((GetProfile.ProfileDataFields) newResponse.DataFields).profile.followingData, profileRequested == mApp.getConnectedAccountId());
		}
	}

	@Override
	public void onListItemClick(DisplayItem displayItem)
	{
		Intent openDisplay = new Intent(this, DisplayActivity.class);
		openDisplay.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleDisplay", displayItem);
		// Both the item itself and its display id are passed; the id uses the leading-id key, as
		// in getIntent.
		openDisplay.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", displayItem.displayDetails.displayID);
		startActivity(openDisplay);
	}

	public void loadMoreData()
	{
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow()
	{
		return false;
	}

	/**
	 * Puts isFollowing back to its value from before the request and moves the follower count one
	 * step: true adds one, false removes one, so 9 becomes 10 when the account was being followed.
	 * Only the cached response changes here.
	 */
	@Override
	protected void refrashScreenAfterFollowError(boolean isFollowingBeforeRequest)
	{
		((GetProfile.ProfileDataFields) ((GetProfile.GetProfileResponse) mLoader.mResponse).DataFields).profile.followingData.isFollowing = isFollowingBeforeRequest;
		if (isFollowingBeforeRequest)
			((GetProfile.ProfileDataFields) ((GetProfile.GetProfileResponse) mLoader.mResponse).DataFields).profile.followingData.followersStats++;
		else
			((GetProfile.ProfileDataFields) ((GetProfile.GetProfileResponse) mLoader.mResponse).DataFields).profile.followingData.followersStats--;
	}

	@Override
	protected String getLeadingIdParamName()
	{
		return "accountID";
	}

	/**
	 * Appends the new page's displays after the cached ones, and returns the same
	 * mainData object it changed.
	 */
	@Override
	public GetProfile.GetProfileResponse expendCachedDataAfterPaging(GetProfile.GetProfileResponse mainData, GetProfile.GetProfileResponse newData)
	{
		((GetProfile.ProfileDataFields) mainData.DataFields).profile.profileDisplays.addAll(((GetProfile.ProfileDataFields) newData.DataFields).profile.profileDisplays);
		Log.d("PAGE Profile", "expended : " + (((GetProfile.ProfileDataFields) mainData.DataFields).profile.profileDisplays.size()));
		return mainData;
	}

	@Override
	public void requestNewPage()
	{
		// The footer is set to (true, false) while the next page is requested;
		// onLoadFinishedSuccessfully sets the first flag back to false.
		super.requestNextPage();
		mFragmentDisplayList.setFooterStatus(true, false);

	}

	@Override
	protected boolean isLocationServiceNeeded()
	{
		return false;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// unregisterReceiver removes every filter of a receiver, so one call covers both
		// recommendation actions.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mFollowingReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRecommendationChangeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mQuestionChangeReceiver);
	}
	
	@Override
	protected void refreshScreenAfterAction()
	{
		// This local hides the field of the same name and is read from the cached response, so the
		// field itself is not updated here.
		long profileRequested = ( (GetProfile.ProfileDataFields) ((GetProfile.GetProfileResponse)mLoader.mResponse).DataFields).profile.accountDetails.accountID();
		mFragmentProfileStats.setData(((GetProfile.ProfileDataFields) ((GetProfile.GetProfileResponse)mLoader.mResponse).DataFields).profile.accountDetails, ((GetProfile.ProfileDataFields) ((GetProfile.GetProfileResponse)mLoader.mResponse).DataFields).profile.accountExtraInfo,
				((GetProfile.ProfileDataFields) ((GetProfile.GetProfileResponse)mLoader.mResponse).DataFields).profile.followingData, profileRequested == mApp.getConnectedAccountId());
	}
	
	@Override
	protected boolean isBehindViewEnabled()
	{
		return true;
	}
}
