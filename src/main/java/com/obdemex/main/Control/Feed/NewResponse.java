/*
 * Builds the feed row for a new answer to a question. getView inflates feed_new_response when no
 * recycled row is passed in, caches its views in a ViewHolder tag, and binds the responder, a
 * title whose wording depends on whether the asker is the viewed account, the parsed answer text
 * and the time. The answer text opens the question screen at that comment, and the tag link opens
 * FollowActivity for the responder. Up to three inline favorites fill fixed slots, and tapping a
 * slot reports that favorite's recommendation ID. Before the slots are filled, all of them are
 * hidden, so recycled rows start clean.
 */
package com.obdemex.main.Control.Feed;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.Model.Responses.Favorite;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.Follow.FollowActivity;

public class NewResponse extends BaseFeed
{
	private OnActivityAction mActivityAction;
	/**
	 * Caps the inline recommendations at three, matching the layout's three slots. The loop stops
	 * at the smaller of this cap and the list size.
	 */
	private static final int MAX_RECOMMENDATIONS_SHOWN_IN_ACTIVITY = 3;

	/**
	 * Used only to check whether the asker's account is the one being viewed, which decides the
	 * title wording.
	 */
	private BaseActivity mBaseActivity;

	public NewResponse(BaseFragment.ImageLoaderInterface imageLoader, Context ctx,
			LayoutInflater inflater, GetFeed.Feed feed,
			OnActivityAction feedListFragment, BaseActivity activity, BaseFragment.UserNotLoggedinListener notConnectedHandler)
	{
		super(imageLoader, ctx, inflater, feed, notConnectedHandler);
		mActivityAction = feedListFragment;
		mBaseActivity = activity;
	}

	/**
	 * Caches the views of one inflated row, including the three fixed recommendation slots, each
	 * with a layout, a picture, a title and a description.
	 */
	public static class ViewHolder
	{
		public ExtendedImageView profilePicture;
		public LinearLayout responseRecommendationLayout;
		public TextView responseTitle, time, responseText;
		public TextView tagThisPerson;
		public LinearLayout firstReco, secondReco, thirdReco;
		public ExtendedImageView firstRecoPic, secondRecoPic, thirdRecoPic;
		public TextView firstRecoTitle, secondRecoTitle, thirdRecoTitle,
				firstRecoDiscription, secondRecoDiscription,
				thirdRecoDiscription;

	}

	@Override
	public View getView(View convertView)
	{
		// Assumes mFeed.activity is the new-response kind. Any other kind throws
		// ClassCastException.
		final GetFeed.ActivityNewResponse activity = (GetFeed.ActivityNewResponse) mFeed.activity;
		final ViewHolder holder;

		// The layout is inflated only when there is no row to reuse. A reused row has every field
		// set again below.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.feed_new_response, null);
			holder = new ViewHolder();
			holder.profilePicture = (ExtendedImageView) convertView.findViewById(R.id.profilePicture);
			holder.responseRecommendationLayout = (LinearLayout) convertView.findViewById(R.id.responseRecommendationLayout);
			holder.responseTitle = (TextView) convertView.findViewById(R.id.responseTitle);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.responseText = (TextView) convertView.findViewById(R.id.responseText);
			holder.tagThisPerson = (TextView) convertView.findViewById(R.id.tagThisPerson);			
			holder.firstReco = (LinearLayout) convertView.findViewById(R.id.firstReco);
			holder.firstRecoPic = (ExtendedImageView) convertView.findViewById(R.id.firstRecoPic);
			holder.firstRecoDiscription = (TextView) convertView.findViewById(R.id.firstRecoDiscription);			
			holder.firstRecoTitle = (TextView) convertView.findViewById(R.id.firstRecoTitle);
			holder.secondReco = (LinearLayout) convertView.findViewById(R.id.secondReco);
			holder.secondRecoPic = (ExtendedImageView) convertView.findViewById(R.id.secondRecoPic);
			holder.secondRecoDiscription=(TextView) convertView.findViewById(R.id.secondRecoDiscription);			
			holder.secondRecoTitle = (TextView) convertView.findViewById(R.id.secondRecoTitle);
			holder.thirdReco = (LinearLayout) convertView.findViewById(R.id.thirdReco);			
			holder.thirdRecoPic = (ExtendedImageView) convertView.findViewById(R.id.thirdRecoPic);
			holder.thirdRecoDiscription = (TextView) convertView.findViewById(R.id.thirdRecoDiscription);
			holder.thirdRecoTitle = (TextView) convertView.findViewById(R.id.thirdRecoTitle);
			convertView.setTag(holder);
		}
		else holder = (ViewHolder) convertView.getTag();

		mImageLoader.load(activity.responder.profileImageURL, holder.profilePicture);

		// make name bold:
		spannedTextUtil s = new spannedTextUtil();
		// This is the first clickable span. The trailing space separates the responder's name from
		// the answered string that follows.
		s.append(activity.responder.getFullName()+" ", spannedTextUtil.SpannedColor.feed_bold_blue,
				new spannedTextUtil.OnSpannedClick()
				{
					@Override
					public void spannedTextClicked(View widget)
					{
						mActivityAction.onProfileClick(activity.responder);

					}
				});

		s.append((mContext.getString(R.string.feed_new_response_answered)));
		// When the asker is the viewed account, the plain your string is appended with no link.
		// Otherwise the asker's name plus the possessive string becomes a second clickable span to
		// the asker's profile. Either way the title ends with the question string.
		if (mBaseActivity.isOwnActivityViewed(activity.asker.accountID))
		{
			s.append((mContext.getString(R.string.feed_new_response_your)));
		}
		else s.append(activity.asker.getFullName()
				+ (mContext.getString(R.string.feed_new_response_s)),
				spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick()
				{
					@Override
					public void spannedTextClicked(View widget)
					{
						mActivityAction.onProfileClick(activity.asker);
					}
				});
		s.append((mContext.getString(R.string.feed_new_response_question)));
		holder.responseTitle.setText(s.getString());
		holder.responseTitle.setMovementMethod(LinkMovementMethod.getInstance());
		// Unlike the question row, the comment ID is passed along with the question ID, tying the
		// parsed text to this particular answer.
		holder.responseText.setText(QuestionsParser.getFormattedAsSpanned(activity.commentText, mContext, true, null, activity.questionID, activity.conversationCommentID).getString());
		
		holder.responseText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when mContext is not an
				// Activity context.
				Intent question = ViewQuestionActivity.getIntent(activity.questionID, activity.conversationCommentID, mContext);
				question.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(question);
			}
		});
		holder.time.setText(Tools.calculateTimeDiffrence(activity.createdDateTime, TimeStringFormat.TIME_FORMAT_SHORT, mContext));

		holder.profilePicture.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mActivityAction.onProfileClick(activity.responder);
			}
		});

		holder.tagThisPerson.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent followIntent = new Intent(mContext, FollowActivity.class);
                // The extras use literal string keys, so the receiving screen sees them only if it
                // reads exactly these keys.
                followIntent.putExtra("FollowActivity.INTENT_ACCOUNT_ID", activity.responder.accountID);
                followIntent.putExtra("FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON", false);
                followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(followIntent);
			}
		});

		// set reco

		holder.responseRecommendationLayout.setVisibility(View.GONE);
		// Every slot is reset to GONE before filling. A recycled row that showed three
		// recommendations then shows only as many as the new data holds; for example, two
		// favorites leave thirdReco hidden.
		holder.firstReco.setVisibility(View.GONE);
		holder.secondReco.setVisibility(View.GONE);
		holder.thirdReco.setVisibility(View.GONE);

		if (activity.inlineFavorites != null
				&& activity.inlineFavorites.size() > 0)
		{
			holder.responseRecommendationLayout.setVisibility(View.VISIBLE);
			// With five favorites only indexes 0 to 2 are shown. With one favorite only index 0 is
			// shown, and the other slots stay hidden from the reset above.
			for ( int curr_recommendation =0; curr_recommendation<MAX_RECOMMENDATIONS_SHOWN_IN_ACTIVITY && curr_recommendation < activity.inlineFavorites.size(); curr_recommendation++ ){
				final Favorite currFavorite = activity.inlineFavorites.get(curr_recommendation);
				final ExtendedImageView recoPic;
				final TextView recoTitle, recoDescription;
				final LinearLayout recoLayout;

				// Maps the loop index to the matching slot views. The loop bound keeps the index
				// between 0 and 2.
				switch (curr_recommendation){					
					case 0:
						recoPic = holder.firstRecoPic;
						recoTitle = holder.firstRecoTitle;
						recoDescription =holder.firstRecoDiscription;
						recoLayout=holder.firstReco;
						break;
					case 1:
						recoPic = holder.secondRecoPic;
						recoTitle = holder.secondRecoTitle;
						recoDescription=holder.secondRecoDiscription;
						recoLayout=holder.secondReco;
						break;

					case 2:
						recoPic = holder.thirdRecoPic;
						recoTitle = holder.thirdRecoTitle;
						recoDescription= holder.thirdRecoDiscription;
						recoLayout =holder.thirdReco;
						break;
					default:
	                    recoPic = null;
	                    recoTitle = null;
	                    recoDescription = null;
	                    recoLayout = null;
						break;

				}
				// The slot is made visible only once it is actually filled, so empty slots never
				// show.
				recoLayout.setVisibility(View.VISIBLE);
				mImageLoader.load(currFavorite.image, recoPic);
				recoTitle.setText(currFavorite.itemTitle);
				recoDescription.setText(currFavorite.recommendationText);
				final long displayId = activity.inlineItemIDs.get(activity.inlineFavorites.indexOf(currFavorite));					
				recoLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Each click reports only its own favorite's recommendation ID, captured
						// in the final local for that iteration.
						mActivityAction.onRecommendationClick( currFavorite.recommendationId );
					}
				});
			}
		}

		return convertView;
	}

	@Override
	public int getViewType()
	{
		// Gives this row kind its own view-type number so the adapter keeps it apart from other
		// feed rows.
		return FeedTypeEnum.NEW_RESPOND.ordinal();
	}

}
