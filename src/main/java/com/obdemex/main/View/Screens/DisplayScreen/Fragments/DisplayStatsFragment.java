/*
 * Fills the header of a display screen with the owner photo, cover colour or image, title, owner
 * name, recommendation count, view and like counts, and the like, follow and share buttons.
 * onAttach takes the host activity as the like and share listener, and onCreateView binds every
 * view. setData must run after onCreateView, because it writes to those views. It may run again on
 * later loads; text fields are made visible when present but never hidden again.
 */
package com.obdemex.main.View.Screens.DisplayScreen.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdemex.main.Model.OnFollowClick;
import com.obdemex.main.Model.OnLikeClick;
import com.obdemex.main.Model.OnShareClick;
import com.obdemex.main.Model.Requests.BackgroundTypeEnum;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Requests.ShareObjectTypeEnum;
import com.obdemex.main.Model.Responses.DisplayItem;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.FollowView;
import com.obdemex.main.View.Components.LikeView;
import com.obdemex.main.View.Components.ShareView;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

public class DisplayStatsFragment extends BaseFragment 
{
	private LikeView mLikeButton;
	private ShareView mShareButton;
	/**
	 * Package-private, unlike the other view fields.
	 */
	FollowView mFollowButton;

	private TextView mDisplayStatsViewsCount;
	private TextView mDisplayStatsLikesCount;

	private TextView mDisplayStatsDisplayDescriptionMaxItems;
	private TextView mDisplayStatsDisplayDescriptionName;
	private TextView mDisplayStatsDisplayDescriptionUser;

	private ExtendedImageView mDisplayStatsCoverImage;


	private OnLikeClick mOnLikeClick;
	private OnShareClick mOnShareClick;

	private ExtendedImageView mDisplayStatsUserImage;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// The host activity must implement OnLikeClick and OnShareClick, or attaching fails with a
		// ClassCastException.
		try {
			mOnLikeClick = (OnLikeClick) activity;
			mOnShareClick = (OnShareClick) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement all the interfaces");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// All lookups run on the view returned by the base class, which must contain these ids.
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		mLikeButton = (LikeView) v.findViewById(R.id.displayStatsLikeBtn);
		mShareButton = (ShareView) v.findViewById(R.id.displayStatsShare);
		mFollowButton = (FollowView) v.findViewById(R.id.displayStatsFollowBtn);
		
		mDisplayStatsViewsCount = (TextView) v.findViewById(R.id.displayStatsViewsCount);
		mDisplayStatsLikesCount = (TextView) v.findViewById(R.id.displayStatsBravosCount);
	
		mDisplayStatsDisplayDescriptionMaxItems = (TextView) v.findViewById(R.id.displayStatsDisplayDescriptionMaxItems);
		mDisplayStatsDisplayDescriptionName = (TextView) v.findViewById(R.id.displayStatsDisplayDescriptionName);
		mDisplayStatsDisplayDescriptionUser = (TextView) v.findViewById(R.id.displayStatsDisplayDescriptionUser);
		
		mDisplayStatsCoverImage = (ExtendedImageView) v.findViewById(R.id.displayStatsCoverImage);
		
		mDisplayStatsUserImage = (ExtendedImageView) v.findViewById(R.id.displayStatsUserImage);
		return v;
	}
	
	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_display_stats;
	}
	
	public void setData (final DisplayItem display, boolean isMyDislay)
	{	
		// Each call replaces the click listener, which captures the current display to open its
		// owner's profile.
		mImageLoader.load(display.displayAccountOwner.profileImageURL, mDisplayStatsUserImage);
		mDisplayStatsUserImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ProfileActivity.class);
				i.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner", display.displayAccountOwner);
				i.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", display.displayAccountOwner.accountID());
				startActivity(i);
			}
		});
		
		// Setting the cover image
		if (display.displayDetails.backgroundValue != null)
		{
			// A COLOR background is parsed with Color.parseColor, which throws
			// IllegalArgumentException for an unparsable string. Any other type is loaded as an
			// image URL. A null value leaves the cover untouched.
			if (display.displayDetails.backgroundTypeID == BackgroundTypeEnum.COLOR.getCode())
			{
				mDisplayStatsCoverImage.setBackgroundColor(Color.parseColor(display.displayDetails.backgroundValue));
			}
			else
			{
				mImageLoader.load(display.displayDetails.backgroundValue, mDisplayStatsCoverImage);
			}
		}
		
		if (display.displayDetails.displayTitle != null)
		{
			mDisplayStatsDisplayDescriptionName.setText(display.displayDetails.displayTitle);
			mDisplayStatsDisplayDescriptionName.setVisibility(View.VISIBLE);
		}
		// Either name part is enough to show the full name.
		if (display.displayAccountOwner.firstName != null || display.displayAccountOwner.lastName != null)
		{
			mDisplayStatsDisplayDescriptionUser.setText(display.displayAccountOwner.getFullName());
			mDisplayStatsDisplayDescriptionUser.setVisibility(View.VISIBLE);
		}
		if (display.recommendations != null)
		{
			// The count is the size of the recommendations list.
			mDisplayStatsDisplayDescriptionMaxItems.setText(
					getString(R.string.displayRecommendations, display.recommendations.size()));
			mDisplayStatsDisplayDescriptionMaxItems.setVisibility(View.VISIBLE);
		}

		mDisplayStatsViewsCount.setText(String.valueOf(display.displayDetails.displayViews));
		mDisplayStatsLikesCount.setText(String.valueOf(display.displayDetails.likeData.likesStats));
		
		// The second argument is derived from whether the viewer owns the display's account.
		mLikeButton.init(display.displayDetails.likeData,
				mApp.isOwnActivityViewed(display.displayAccountOwner.accountID()),
				display.displayDetails.displayID,
				LikeObjectTypeEnum.DISPLAY,
				mOnLikeClick);
		// The host activity must also implement OnFollowClick; this cast sits outside the onAttach
		// check.
		mFollowButton.init((OnFollowClick)getActivity(),
				display.followingData,
				isMyDislay,
				display.displayAccountOwner.accountID());
		long displayId = display.displayDetails.displayID;
		String displayTitle = display.displayDetails.displayTitle;
		mShareButton.init(ShareObjectTypeEnum.DISPLAY, displayTitle, displayId, mOnShareClick);
	}
}
