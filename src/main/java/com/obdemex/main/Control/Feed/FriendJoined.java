/*
 * Builds the feed row announcing that a friend joined: the friend's picture, a sentence whose name
 * part is a tappable link, and a follow control. Taps on the name or the picture go to the
 * fragment's onProfileClick. The follow control is wired to the fragment's host activity, which is
 * cast to both OnFollowClick and BaseActivity during binding.
 */
package com.obdemex.main.Control.Feed;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.OnFollowClick;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.FollowView;
import com.obdemex.main.View.Fragments.Feed.FeedListFragment;

public class FriendJoined extends BaseFeed {

	public static class ViewHolder {
		public TextView profileName;
		public ExtendedImageView profilePicture;
		public FollowView follow;
	}

	protected OnActivityAction mActivityAction;
	private FeedListFragment mFeedistFragment;

	/**
	 * The activity is cast to ImageLoaderInterface and the fragment to OnActivityAction here, so a
	 * host of the wrong type throws ClassCastException at construction rather than at bind time.
	 */
	public FriendJoined(Activity image, Context ctx, LayoutInflater inflater,
			GetFeed.Feed feed, FeedListFragment feedListFragment,
			BaseFragment.UserNotLoggedinListener notConnectedHandler) {
		super((BaseFragment.ImageLoaderInterface) image, ctx, inflater, feed, notConnectedHandler);
		mActivityAction = (OnActivityAction) feedListFragment;
		mFeedistFragment = (FeedListFragment) feedListFragment;

	}

	@Override
	public View getView(View convertView) {
		final GetFeed.ActivityFriendJoined activity = (GetFeed.ActivityFriendJoined) mFeed.activity;
		// A fresh layout is inflated on every call and convertView is ignored, so each call also
		// builds a new ViewHolder and sets it as the tag.
		View view = mInflater.inflate(R.layout.feed_friend_joined, null);
		ViewHolder holder = null;
		holder = new ViewHolder();

		holder.profilePicture = (ExtendedImageView) (view
				.findViewById(R.id.profilePicture));
		holder.profileName = (TextView) (view
				.findViewById(R.id.friendName));
		holder.follow = (FollowView) (view.findViewById(R.id.follow));
		view.setTag(holder);

		mImageLoader.load(activity.friend.profileImageURL,
				holder.profilePicture);
		spannedTextUtil s = new spannedTextUtil();
		s.append(activity.friend.getFullName(),
				spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

					@Override
					public void spannedTextClicked(View widget) {
						mActivityAction.onProfileClick(activity.friend);

					}
				});
		s.append(mContext
				.getString(R.string.joined_obdemex_has_joined_obdemex));
		holder.profileName.setText(s.getString());
		// LinkMovementMethod is set so the tappable name appended above can respond to touches.
		holder.profileName.setMovementMethod(LinkMovementMethod.getInstance());

		// The follow control gets the host activity as click listener, the entry's followingData,
		// whether the friend's account counts as own per isOwnActivityViewed, and the friend's
		// accountID.
		holder.follow.init(
				(OnFollowClick) mFeedistFragment.getActivity(),
				((GetFeed.ActivityFriendJoined) mFeed.activity).followingData,
				((BaseActivity) mFeedistFragment.getActivity())
						.isOwnActivityViewed(activity.friend.accountID()), activity.friend.accountID());

		holder.profilePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction.onProfileClick(activity.friend);

			}
		});

		return view;
	}

	@Override
	public int getViewType() {
		// Returns the ordinal, 0, not the typeId 1.
		return FeedTypeEnum.FRIEND_JOINED.ordinal();
	}
}
