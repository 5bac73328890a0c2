/*
 * Builds the feed row for an account creating a display: owner picture, up to four preview images,
 * a sentence with tappable owner name and display title, view count, relative time, and a like
 * control shown only when the display has like data. A recycled view is reused through the
 * ViewHolder cached in its tag, and the row is rebound from the current feed entry. Profile and
 * display taps go to the OnActivityAction fragment; like taps go to the host activity, cast to
 * OnLikeClick, which is also cast to BaseActivity when binding.
 */
package com.obdemex.main.Control.Feed;

import android.app.Activity;
import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.OnLikeClick;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.LikeView;
import com.obdemex.main.View.Fragments.Feed.FeedListFragment;

import java.util.ArrayList;

public class NewDisplay extends BaseFeed {

	public static class ViewHolder {
		public TextView title;
		public TextView views;
		public TextView time;
		public ExtendedImageView profilePicture;
		public ExtendedImageView firstPic;
		public ExtendedImageView secondPic;
		public ExtendedImageView thirdPic;
		public ExtendedImageView fourthPic;
		public LikeView like;
		public LinearLayout display;
		ArrayList<ExtendedImageView> itemImages;
	}

	protected OnActivityAction mActivityAction;
	private FeedListFragment mFeedistFragment;
	private OnLikeClick onLikeClick;

	public NewDisplay(Activity image, Context ctx, LayoutInflater inflater,
			GetFeed.Feed feed, OnActivityAction feedListFragment,BaseFragment.UserNotLoggedinListener notConnectedHandler) {
		// The activity argument must implement ImageLoaderInterface and the action argument must
		// be a FeedListFragment whose activity implements OnLikeClick; these casts run here, so a
		// mismatched type throws at construction.
		super((BaseFragment.ImageLoaderInterface) image,ctx, inflater, feed, notConnectedHandler);
		mActivityAction = feedListFragment;
		mFeedistFragment = (FeedListFragment) feedListFragment;
		onLikeClick = (OnLikeClick) mFeedistFragment.getActivity();

	}

	@Override
	public View getView(View convertView) {
		final GetFeed.ActivityNewDisplay activity = ((GetFeed.ActivityNewDisplay) mFeed.activity);
		
		ViewHolder holder = null;
		// Only a null convertView triggers inflation and child lookup; otherwise the holder cached
		// in the tag is reused, so a recycled view must carry this class's ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feed_new_display, null);
			holder = new ViewHolder();

			holder.profilePicture = (ExtendedImageView) (convertView
					.findViewById(R.id.profilePicture));
			holder.firstPic = (ExtendedImageView) convertView.findViewById(R.id.pic1);
            holder.secondPic = (ExtendedImageView) convertView.findViewById(R.id.pic2);
            holder.thirdPic = (ExtendedImageView) convertView.findViewById(R.id.pic3);
            holder.fourthPic = (ExtendedImageView) convertView.findViewById(R.id.pic4);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.views = (TextView) convertView.findViewById(R.id.views);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.like = (LikeView) convertView.findViewById(R.id.feedDisplayLike);
			holder.display = (LinearLayout) convertView.findViewById(R.id.pics);
			holder.itemImages = new ArrayList<ExtendedImageView>();
            // Slot order pic1 to pic4 matches the URL indexes 0 to 3 used in the loop below.
            holder.itemImages.add(0, holder.firstPic);
            holder.itemImages.add(1, holder.secondPic);
            holder.itemImages.add(2, holder.thirdPic);
            holder.itemImages.add(3, holder.fourthPic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		mImageLoader.load(activity.displayAccountOwner.profileImageURL, holder.profilePicture);
		// Slots at or past the URL count are hidden. With 3 URLs, pic1 to pic3 load and pic4 is
		// hidden.
		for (int currImage = 0; currImage < 4; currImage++) {
			if (currImage < activity.previewItemImageURLs.length) {
				holder.itemImages.get(currImage).setVisibility(View.VISIBLE);
				mImageLoader.load(activity.previewItemImageURLs[currImage], holder.itemImages.get(currImage));
            } else {
				// INVISIBLE keeps the strip's layout stable for empty slots, and resetting
				// visibility each pass stops a reused row from keeping slots hidden or shown by a
				// previous entry.
				holder.itemImages.get(currImage).setVisibility(View.INVISIBLE);
			}
		}
		spannedTextUtil s = new spannedTextUtil();
		// Owner name, the new_display_created_a_display string, then display title; the name and
		// title are tap links to the owner's profile and the display.
		s.append(activity.displayAccountOwner.firstName + " " + activity.displayAccountOwner.lastName, spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

					@Override
					public void spannedTextClicked(View widget) {
						mActivityAction.onProfileClick(activity.displayAccountOwner);

					}
				});
		s.append(mContext.getString(R.string.new_display_created_a_display));
		
		s.append(activity.displayDetails.displayTitle , spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

					@Override
					public void spannedTextClicked(View widget) {
						mActivityAction.onDisplayClick(activity.displayDetails.displayID);

					}
				});
		
		holder.title.setText(s.getString());
		// Needed for the name and title links to receive taps.
		holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		// String.valueOf turns the count into text, so setText is not given a raw number it would
		// take as a resource id if the value were an int.
		holder.views.setText(String.valueOf(activity.displayDetails.displayViews));
		holder.time.setText(Tools.calculateTimeDiffrence(
				activity.createdDateTime, TimeStringFormat.TIME_FORMAT_SHORT, mContext));
		// With null likeData the LikeView is not initialised on this pass and is hidden.
		if (activity.displayDetails.likeData != null) {
			// Set back to VISIBLE because a reused row may have been hidden by an earlier entry
			// with null likeData.
			holder.like.setVisibility(View.VISIBLE);
			// Receives the like data, whether the owner's account counts as own per
			// isOwnActivityViewed, the display id and DISPLAY as object type.
			holder.like.init(activity.displayDetails.likeData,
					((BaseActivity) mFeedistFragment.getActivity())
							.isOwnActivityViewed(activity.displayAccountOwner.accountID()),
					activity.displayDetails.displayID,
					LikeObjectTypeEnum.DISPLAY, onLikeClick);
		} else {
			holder.like.setVisibility(View.GONE);
		}

		holder.profilePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction.onProfileClick(activity.displayAccountOwner);

			}
		});
		// The preview strip opens the same display as the title link.
		holder.display.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction.onDisplayClick(activity.displayDetails.displayID);

			}
		});

		return convertView;
	}


	@Override
	public int getViewType() {
		// Returns ordinal 2, not typeId 3.
		return FeedTypeEnum.NEW_DISPLAY.ordinal();
	}

}
