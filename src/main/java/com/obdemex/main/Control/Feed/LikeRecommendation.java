/*
 * Builds the feed row for one account liking another account's recommendation: liker picture,
 * recommendation image, a sentence naming both people as tappable links, the item title and the
 * recommendation text. A recycled view is reused through the ViewHolder in its tag and then
 * rebound from the current entry. Profile taps go to onProfileClick, and taps on the
 * recommendation block go to onRecommendationClick on the OnActivityAction passed in.
 */
package com.obdemex.main.Control.Feed;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;

public class LikeRecommendation extends BaseFeed {

	public static class ViewHolder {
		public TextView description;
		public TextView recoTitle;
		public TextView recoDescripton;
		public ExtendedImageView profilePicture;
		public ExtendedImageView recommendationPicture;
		public LinearLayout recommendationWrapper;
	}

	/**
	 * The only dependency beyond BaseFeed's; this row has no like control and never reads the host
	 * activity.
	 */
	private OnActivityAction mActivityAction;

	public LikeRecommendation(BaseFragment.ImageLoaderInterface image, Context ctx,LayoutInflater inflater, GetFeed.Feed feed, 
			OnActivityAction feedListFragment,BaseFragment.UserNotLoggedinListener notConnectedHandler) {
		super(image,ctx, inflater, feed, notConnectedHandler);
		mActivityAction = feedListFragment;

	}

	@Override
	public View getView(View convertView) {

		final GetFeed.ActivityLikeRecommendation activity = ((GetFeed.ActivityLikeRecommendation) mFeed.activity);
		ViewHolder holder = null;
		// Views are inflated and looked up only when no recycled row is given; a recycled row must
		// carry this class's ViewHolder in its tag or the cast fails.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.feed_like_recommendation,null);
			holder = new ViewHolder();

			holder.profilePicture = (ExtendedImageView) (convertView.findViewById(R.id.profilePicture));
			holder.recommendationPicture = (ExtendedImageView) (convertView.findViewById(R.id.recommendationPic));
			holder.description = (TextView) (convertView.findViewById(R.id.likeDescription));
			holder.recoTitle = (TextView) (convertView.findViewById(R.id.recommendationTitle));
			holder.recoDescripton = (TextView) (convertView.findViewById(R.id.recommendationDiscription));
			holder.recommendationWrapper = (LinearLayout) (convertView.findViewById(R.id.recommendationWrapper));

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		mImageLoader.load(activity.likerAccount.profileImageURL, holder.profilePicture);
		// The image comes from the nested recommendation.recommendation object, while the title
		// shown below comes from recommendation.item.
		mImageLoader.load(activity.recommendation.recommendation.recommendationImageURL, holder.recommendationPicture);
		spannedTextUtil s = new spannedTextUtil();
		s.append(activity.likerAccount.firstName + " " + activity.likerAccount.lastName, spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

			@Override
			public void spannedTextClicked(View widget) {
				mActivityAction.onProfileClick(activity.likerAccount);
			}
		});
		// Sentence order: liker name link, likes_recommendation_likes text, recommender name link,
		// likes_recommendation_recommendation text; each name opens its own profile.
		s.append(mContext.getString(R.string.likes_recommendation_likes));
		s.append(activity.recommendation.recommender.firstName + " "+ activity.recommendation.recommender.lastName,
				spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

                    @Override
                    public void spannedTextClicked(View widget) {
                        mActivityAction.onProfileClick(activity.recommendation.recommender);
                    }
                });
		s.append(mContext.getString(R.string.likes_recommendation_recommendation));
		holder.description.setText(s.getString());
		// LinkMovementMethod lets the two name links respond to taps.
		holder.description.setMovementMethod(LinkMovementMethod.getInstance());

		holder.recoTitle.setText(activity.recommendation.item.itemTitle);
		holder.recoDescripton.setText(activity.recommendation.recommendation.recommendationText);

		holder.recommendationWrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes three ids: the item's, the recommendation's and the entry's displayID.
				mActivityAction.onRecommendationClick(activity.recommendation.item.itemID, 
                        activity.recommendation.recommendation.recommendationID, 
                        activity.recommendation.displayID);
                }
        });
		holder.profilePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction.onProfileClick(activity.likerAccount);

			}
		});
		return convertView;
	}

	@Override
	public int getViewType() {
		// Returns ordinal 3, not typeId 4.
		return FeedTypeEnum.LIKE_RECOMMENDATION.ordinal();
	}

}
