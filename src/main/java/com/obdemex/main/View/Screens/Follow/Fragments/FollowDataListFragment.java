/*
 * Lists either the followers of one account or the accounts it follows, chosen by the arguments
 * that newInstance stores. Builds on FriendsFragment: setRequestParams supplies the community
 * request flags, and each successful load gets default follow data before the base class shows it.
 * The adapter binds each account to a row with a picture, a name, a follow control and a tap that
 * opens the profile. An empty search is submitted on creation to start the first load.
 */
package com.obdemex.main.View.Screens.Follow.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Model.OnFollowClick;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity.GetAccountCommunityResponce;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity.GetAccountCommunityResponceDataFilds;
import com.obdemex.main.Model.Responses.FollowingData;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.FollowView;
import com.obdemex.main.View.Screens.Follow.FollowDataActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.SharedFragments.FriendsFragment;

public class FollowDataListFragment extends FriendsFragment<FollowDataListFragment.FollowDataAdapter.ViewHolder> {

	public FollowDataListFragment() {

	}

	/**
	 * getSearchHint and setRequestParams read these arguments without a null check, so the
	 * fragment must be created through this method.
	 */
	public static FollowDataListFragment newInstance(int followDataValue, long accountId) {
		FollowDataListFragment frag = new FollowDataListFragment();
		Bundle args = new Bundle();
		args.putInt("FollowDataActivity.INTENT_FOLLOW", followDataValue);
		args.putLong("FollowDataActivity.INTENT_ACCOUNT_ID", accountId);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The empty query starts the first, unfiltered load.
		onSearchSubmit("");
	}

	@Override
	public int getBottomPannelBtn() {
		return 0;
	}

	@Override
	protected void onLoadFinishedSuccessfully(GetAccountCommunity.GetAccountCommunityResponce newResponse, boolean isTheDataNew) {
		// Reads the loader's stored response rather than the parameter. Accounts without
		// followingData get one built from isFollowing before the base class binds rows, so
		// FollowView.init receives a non-null object.
		if (mLoader.mResponse != null) {
			for (CommunityAccount currCommunityAccount : ((GetAccountCommunityResponceDataFilds) (((GetAccountCommunityResponce) mLoader.mResponse).DataFields)).accountsList) {
				if (currCommunityAccount.followingData == null) {
					currCommunityAccount.followingData = new FollowingData();
					currCommunityAccount.followingData.isFollowing = currCommunityAccount.isFollowing;
				}
			}
		}

		super.onLoadFinishedSuccessfully(newResponse, isTheDataNew);

		// Runs after the base class has handled the data; an empty account list hides the list
		// wrapper.
		if ((((GetAccountCommunityResponceDataFilds) (((GetAccountCommunityResponce) mLoader.mResponse).DataFields)).accountsList.size() == 0)) {

			mListWrapper.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public CharSequence getFragmentSubTitle() {
		return null;
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public String getSearchHint() {
		// Any type code other than Followers gets the "following" hint.
		return FollowDataActivity.FollowDataTypeId.Followers.code == getArguments().getInt("FollowDataActivity.INTENT_FOLLOW") ? getString(R.string.followDataFindFollowers) : getString(R.string.followDataFindFollowing);
	}

	@Override
	public Bundle setRequestParams() {
		Bundle bundle = new Bundle();
		// Exactly one of the follower and following flags is set to true, depending on the type
		// code.
		if (FollowDataActivity.FollowDataTypeId.Followers.code == getArguments().getInt("FollowDataActivity.INTENT_FOLLOW")) {
			bundle.putBoolean("isIncludeFollowers", true);
			bundle.putBoolean("isIncludeFollowing", false);
		} else {
			bundle.putBoolean("isIncludeFollowing", true);
			bundle.putBoolean("isIncludeFollowers", false);

		}
		bundle.putLong("accountID", getArguments().getLong("FollowDataActivity.INTENT_ACCOUNT_ID"));
		// Friends, external friends and experts are always excluded, and the request always asks
		// for page 0.
		bundle.putBoolean("isIncludeFriends", false);
		bundle.putBoolean("isIncludeExternalFriends", false);
		bundle.putBoolean("isIncludeExternalFriends", false);
		bundle.putBoolean("isIncludeExperts", false);
		bundle.putInt("pageNumber", 0);
		return bundle;
	}


	@Override
	public BaseArrayAdapter<CommunityAccount, FollowDataAdapter.ViewHolder> prepareArrayAdapter() {
		return new FollowDataAdapter(getActivity(), mImageLoader, this);
	}


	public class FollowDataAdapter extends BaseArrayAdapter<CommunityAccount, FollowDataAdapter.ViewHolder> {

		FragmentManager mFragmentManager;
		private BaseFragment.ImageLoaderInterface mImageLoader;

		public FollowDataAdapter(Context context, BaseFragment.ImageLoaderInterface imageLoader, FollowDataListFragment followingListFragment) {
			super(context);

			mImageLoader = imageLoader;
			// Takes the fragment manager of the fragment that was passed in, at construction time.
			mFragmentManager = followingListFragment.getFragmentManager();
		}

		@Override
		protected void setDataToView(final FollowDataAdapter.ViewHolder viewHolder, int position, final CommunityAccount data) {

			mImageLoader.load(data.accountDetails.profileImageURL, viewHolder.profilePicture);

			viewHolder.profileName.setText(data.accountDetails.firstName + " " + data.accountDetails.lastName);

			// The third argument is true when the row's account is the connected account.
			viewHolder.follow.init((OnFollowClick) getActivity(), data.followingData, mApp.getConnectedAccountId() == data.accountDetails.accountID, data.accountDetails.accountID);
			// The listener is set again on every bind because rows are reused, so it always opens
			// the account bound at this position.
			viewHolder.profileWrapper.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent openProfileActivityIntent = new Intent(getContext(), ProfileActivity.class);
					// The profile screen receives both the full account details and the account id
					// under its extra keys.
					openProfileActivityIntent.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner", data.accountDetails);
					openProfileActivityIntent.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", data.accountDetails.accountID);
					startActivity(openProfileActivityIntent);

				}
			});

		}

		@Override
		protected FollowDataAdapter.ViewHolder createViewHolder(View viewToExtract) {
			FollowDataAdapter.ViewHolder holder = new FollowDataAdapter.ViewHolder();
			holder.follow = (FollowView) viewToExtract.findViewById(R.id.followView);
			holder.profileName = (TextView) viewToExtract.findViewById(R.id.friendName);
			holder.profilePicture = (ExtendedImageView) viewToExtract.findViewById(R.id.profilePicture);
			holder.profileWrapper = viewToExtract.findViewById(R.id.ProfileWrapper);
			return holder;
		}

		@Override
		protected int getItemLayout(int position) {
			return R.layout.list_item_follow_list;
		}

		public class ViewHolder {

			TextView profileName;
			ExtendedImageView profilePicture;
			FollowView follow;
			View profileWrapper;
		}
	}

}
