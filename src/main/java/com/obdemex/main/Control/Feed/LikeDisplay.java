/*
 * Builds the feed row for one account liking a display: liker picture, up to four preview images
 * from the display, a sentence with tappable liker name and display title, view count, relative
 * time and a like control. A recycled view is reused through the ViewHolder kept in its tag, then
 * rebound from the current feed entry. Profile and display taps go to the fragment's
 * OnActivityAction; like taps go to the host activity as OnLikeClick.
 */
package com.obdemex.main.Control.Feed;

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

public class LikeDisplay extends BaseFeed {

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
		/**
		 * Holds the four preview slots in order so the loop in getView can index them 0 to 3.
		 */
		ArrayList<ExtendedImageView> itemImages;
	}

	private OnActivityAction mActivityAction;
	private FeedListFragment mFeedistFragment;
	private OnLikeClick onLikeClick;

	public LikeDisplay(BaseFragment.ImageLoaderInterface image, Context ctx,
			LayoutInflater inflater, GetFeed.Feed feed, OnActivityAction feedListFragment,
			BaseFragment.UserNotLoggedinListener notConnectedHandler) {
		super(image, ctx, inflater, feed, notConnectedHandler);

		mActivityAction = feedListFragment;
		mFeedistFragment = (FeedListFragment) feedListFragment;
		// The host activity is read once here and cast to OnLikeClick, so it must implement that
		// interface; getView later casts the same fragment's activity to BaseActivity.
		onLikeClick = (OnLikeClick) mFeedistFragment.getActivity();

	}

	@Override
	public View getView(View convertView) {
		final GetFeed.ActivityLikeDisplay activity = (GetFeed.ActivityLikeDisplay) mFeed.activity;
		ViewHolder holder = null;
		// Only with no recycled row is the layout inflated and its children looked up once, cached
		// in a ViewHolder set as the tag; otherwise the holder comes back from the tag, so the
		// recycled view must carry this class's ViewHolder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feed_like_display, null);
			holder = new ViewHolder();

			holder.profilePicture = (ExtendedImageView) (convertView
					.findViewById(R.id.profilePicture));
			holder.firstPic =(ExtendedImageView) (convertView.findViewById(R.id.pic1));
			holder.secondPic = (ExtendedImageView) (convertView.findViewById(R.id.pic2));
			holder.thirdPic = (ExtendedImageView) (convertView.findViewById(R.id.pic3));
			holder.fourthPic = (ExtendedImageView) (convertView.findViewById(R.id.pic4));
			holder.title = (TextView) (convertView.findViewById(R.id.title));
			holder.views = (TextView) (convertView.findViewById(R.id.views));
			holder.time = (TextView) (convertView.findViewById(R.id.time));
			holder.like = (LikeView) (convertView
					.findViewById(R.id.feedDisplayLike));
			holder.display = (LinearLayout) (convertView
					.findViewById(R.id.pics));
			holder.itemImages = new ArrayList<ExtendedImageView>();
			// Index order must match pic1 to pic4, since loop index i loads
			// previewItemImageURLs[i] into slot i.
			holder.itemImages.add(0, holder.firstPic);
			holder.itemImages.add(1, holder.secondPic);
			holder.itemImages.add(2, holder.thirdPic);
			holder.itemImages.add(3, holder.fourthPic);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mImageLoader.load(activity.likerAccount.profileImageURL,
				holder.profilePicture);
		// Only slots below the URL count are loaded. With 2 URLs, pic1 and pic2 load while pic3
		// and pic4 are hidden.
		for (int currImage = 0; currImage < 4; currImage++) {
			if (currImage < activity.display.previewItemImageURLs.length) {
				holder.itemImages.get(currImage).setVisibility(View.VISIBLE);
				mImageLoader.load(
						activity.display.previewItemImageURLs[currImage],
						holder.itemImages.get(currImage));
			} else {
				// INVISIBLE keeps the empty slots' space; every slot is set on each pass so a
				// reused row does not keep a previous entry's visibility.
				holder.itemImages.get(currImage).setVisibility(View.INVISIBLE);
			}
		}
		spannedTextUtil s = new spannedTextUtil();
		// Sentence order is liker name, the likes_display_likes string, then display title; only
		// the name and title have click handlers, leading to the liker's profile and the display.
		s.append(activity.likerAccount.firstName + " "
				+ activity.likerAccount.lastName,
				spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

					@Override
					public void spannedTextClicked(View widget) {
						mActivityAction.onProfileClick(activity.likerAccount);

					}
				});
		s.append(mContext.getString(R.string.likes_display_likes));
		s.append(activity.display.displayDetails.displayTitle,
				spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

					@Override
					public void spannedTextClicked(View widget) {
						mActivityAction
								.onDisplayClick(activity.display.displayDetails.displayID);

					}
				});
		holder.title.setText(s.getString());
		holder.title.setMovementMethod(LinkMovementMethod.getInstance());
		// String.valueOf turns the count into text so setText is not handed a raw number, which
		// TextView would read as a resource id if it were an int.
		holder.views.setText(String
				.valueOf(activity.display.displayDetails.displayViews));
		holder.time.setText(Tools.calculateTimeDiffrence(
				activity.createdDateTime, TimeStringFormat.TIME_FORMAT_SHORT, mContext));

		// The like control gets the display's likeData, whether the display owner's account counts
		// as own, the display id and DISPLAY as object type.
		holder.like.init(
				activity.display.displayDetails.likeData,
				((BaseActivity) mFeedistFragment.getActivity())
						.isOwnActivityViewed(activity.display.displayAccountOwner
								.accountID()),
				activity.display.displayDetails.displayID,
				LikeObjectTypeEnum.DISPLAY, onLikeClick);

		holder.profilePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction.onProfileClick(activity.likerAccount);

			}
		});
		// Tapping anywhere in the preview strip opens the same display as the title link.
		holder.display.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction
						.onDisplayClick(activity.display.displayDetails.displayID);

			}
		});
		return convertView;
	}

	@Override
	public int getViewType() {
		// Returns ordinal 4, not typeId 5.
		return FeedTypeEnum.LIKE_DISPLAY.ordinal();
	}

}
