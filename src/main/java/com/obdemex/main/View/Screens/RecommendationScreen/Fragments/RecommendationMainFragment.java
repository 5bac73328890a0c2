/*
 * Shows one item's recommendations as a list under a stats header and, for a connected user who
 * has not recommended the item yet, adds a footer and an ObdemexIt button that start the ObdemexIt
 * flow. onAttach takes four callbacks from the host activity, and onActivityCreated inflates the
 * header and binds its views, so both must run before the seven-argument setData, which writes
 * into those views. That setData stores the image URL, base recommendation id and item in fields,
 * fills the list and header, and then decides whether the share, footer and button are shown.
 * ReviewsListAdapter binds each row, building clickable text that opens profile, display, question
 * or recommendation screens, and shows an edit menu or a like control depending on whether the
 * viewer owns the recommendation.
 */
package com.obdemex.main.View.Screens.RecommendationScreen.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnLikeClick;
import com.obdemex.main.Model.OnShareClick;
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Requests.ShareObjectTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemRecommendations;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseDynamicListFragment;
import com.obdemex.main.View.Components.CommentView;
import com.obdemex.main.View.Components.DistanceView;
import com.obdemex.main.View.Components.EditView;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Components.LikeView;
import com.obdemex.main.View.Components.ProfilePicView;
import com.obdemex.main.View.Components.ShareView;
import com.obdemex.main.View.Components.ObdemexItView;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.DisplayScreen.Fragments.RecommendationsListFragment;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendationMainFragment extends BaseDynamicListFragment<RecommendationMainFragment.ReviewsListAdapter, ItemRecommendations> implements OnSnooxit {

	/**
	 * Callbacks taken from the host activity in onAttach; the adapter, the share view, the like
	 * views and the ObdemexIt entry points hand clicks back through them.
	 */
	protected RecommendationsListFragment.OnDisplayNameClick mDisplayNameClick;
	protected OnSnooxit mOnSnooxitClick;
	protected OnShareClick mOnShareClick;

	protected OnLikeClick mOnLikeClick;

	/**
	 * Header views, bound in onActivityCreated and null before it; setData writes into them.
	 */
	DistanceView mRecoStatsDistance;
	ExtendedImageView mRecommendationImage;
	TextView mRecoStatsLikeCount;
	TextView mRecoStatsRecoDescription;
	TextView mRecoStatsViewsCount;
	TextView mRecoStatsObdemexCount;
	ShareView mShare;

	ObdemexItView mObdemexIt;
	/**
	 * mHeader is inflated once per onActivityCreated. mFooter stays null until
	 * showConnectedUserFooter first inflates it, and hideFooterView checks for that null.
	 */
	private View mHeader;
	private View mFooter;
	private TextView mText;
	private ExtendedImageView mUserImage;
	/**
	 * Stored by setData and read by the footer and ObdemexIt code and setDistanceToView, so
	 * handlers use the values from the latest setData call, not those in force when they were
	 * attached.
	 */
	private String displayedItemImageURL;
	private long mBasedRecommendationId;
	private ItemBasicDetails mItem;

	@Override
	public ReviewsListAdapter createNewAdapter() {
		ReviewsListAdapter adapter = new ReviewsListAdapter(this.getActivity());
		return adapter;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Each cast fails with ClassCastException if the activity lacks that interface; the
		// rethrow replaces it with one naming the activity, so a host must implement all four.
		try {
			mDisplayNameClick = (RecommendationsListFragment.OnDisplayNameClick) activity;
			mOnSnooxitClick = (OnSnooxit) activity;
			mOnShareClick = (OnShareClick) activity;
			mOnLikeClick = (OnLikeClick) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement all the interfaces");
		}
	}

	@Override
	public int getFragmentLayout() {
		return R.layout.fragment_recommendation_main;
	}

	@Override
	protected int getLoadingFragmentResId() {
		return 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Inflated with no parent, so the header gets list-supplied layout parameters; the false
		// flag on addHeaderView makes the header unselectable in the list.
		mHeader = getActivity().getLayoutInflater().inflate(R.layout.fragment_recommendation_stats, null, false);
		mList.getRefreshableView().addHeaderView(mHeader, null, false);

		mRecoStatsRecoDescription = (TextView) mHeader.findViewById(R.id.recoStatsRecoDescription);
		mRecoStatsLikeCount = (TextView) mHeader.findViewById(R.id.displayStatsLikesCount);
		mRecoStatsViewsCount = (TextView) mHeader.findViewById(R.id.displayStatsViewsCount);
		mRecoStatsObdemexCount = (TextView) mHeader.findViewById(R.id.displayStatsSnooksCount);
		mRecoStatsDistance = (DistanceView) mHeader.findViewById(R.id.displayRecommendationDistance);
		mShare = (ShareView) mHeader.findViewById(R.id.recoStatsShare);
		mRecommendationImage = (ExtendedImageView) mHeader.findViewById(R.id.recoStatsCoverImage);

		// Pull-to-refresh gestures are turned off; this screen only changes through setData.
		mList.setMode(PullToRefreshBase.Mode.DISABLED);
		createAdapter();
	}

	/**
	 * makes the list visible once the data is set.
	 */
	@Override
	public void setData(List<ItemRecommendations> objects, boolean isResetedData) {
		super.setData(objects, isResetedData);
		// Runs after the base class has taken the new rows, so the list view is visible whenever
		// data has been set, even an empty list.
		mAdapterView.setVisibility(View.VISIBLE);
	}

	class ReviewsListAdapter extends BaseArrayAdapter<ItemRecommendations, ReviewsListAdapter.ViewHolder> {

		public ReviewsListAdapter(Context context) {
			super(context);
		}

		/*********************************/
		/* Overrides bound to the parent */
		/*********************************/

		@Override
		protected ViewHolder createViewHolder(View convertView) {
			// Looks up every row subview once per inflated row, so setDataToView can bind without
			// further findViewById calls.
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.reviewerPicture = (ProfilePicView) convertView.findViewById(R.id.recommendationReviewUserImage);
			viewHolder.like = (LikeView) convertView.findViewById(R.id.reviewListItemLike);
			viewHolder.edit = (EditView) convertView.findViewById(R.id.reviewListItemEdit);
			viewHolder.comment = (CommentView) convertView.findViewById(R.id.reviewListItemComment);

			viewHolder.time = (TextView) convertView.findViewById(R.id.timeAgo);
			viewHolder.viewsNumber = (TextView) convertView.findViewById(R.id.reviewListViewsCount);

			viewHolder.reviewerNameAndProfile = (TextView) convertView.findViewById(R.id.reviewUserNameFromDisplay);
			viewHolder.reviewText = (TextView) convertView.findViewById(R.id.reviewListItemReviewText);

			return viewHolder;
		}

		@Override
		protected int getItemLayout(int position) {
			return R.layout.list_item_review;
		}

		@Override
		protected void setDataToView(ViewHolder viewHolder, int position, final ItemRecommendations data) {
			viewHolder.reviewerPicture.init(data.recommender, mImageLoader);

			viewHolder.time.setText(Tools.calculateTimeDiffrence(data.recommendation.createdDateTime,
					TimeStringFormat.TIME_FORMAT_SHORT, getContext()));

			// Exactly 1 uses the singular string; any other count, 0 included, goes through the
			// plural format, e.g. 5 gives the plural text with 5 filled in.
			int viewsCount = data.views;
			if (viewsCount == 1) {
				viewHolder.viewsNumber.setText(R.string.displayRecommendationItemViewSingle);
			} else {
				viewHolder.viewsNumber.setText(getString(R.string.displayRecommendationItemViewPlural, viewsCount));
			}

			// Builds the line "<recommender name><from><display name>", where both names are blue
			// clickable spans: the name opens the recommender's profile, the display name opens
			// DisplayActivity with the display id as the leading id.
			spannedTextUtil s = new spannedTextUtil();

			// Profile Name
			s.append(data.recommender.getFullName(), spannedTextUtil.SpannedColor.tag_blue, new spannedTextUtil.OnSpannedClick() {
				@Override
				public void spannedTextClicked(View widget) {
					openProfileActivity(data.recommender);
				}

			});

			// From
			s.append(getString(R.string.reviewListItemFrom));

			// Display Name
			s.append(data.display.displayName, spannedTextUtil.SpannedColor.tag_blue, new spannedTextUtil.OnSpannedClick() {
				@Override
				public void spannedTextClicked(View widget) {
					Intent i = new Intent(RecommendationMainFragment.this.getActivity(), DisplayActivity.class);
					long displayID = data.display.displayID;
					i.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", displayID);
					startActivity(i);
				}
			});

			viewHolder.reviewerNameAndProfile.setText(s.getString());
			// LinkMovementMethod lets taps on the clickable spans reach their handlers; without it
			// the blue text is only colored.
			viewHolder.reviewerNameAndProfile.setMovementMethod(LinkMovementMethod.getInstance());

			// if the recommendation text is not empty.
			if (!TextUtils.isEmpty(data.recommendation.recommendationText)) {
				Loger.d("RECO", "text is not empty");
				viewHolder.reviewText.setText(data.recommendation.recommendationText);
			} else if (data.isPrivate) {
				// if the user set the recommendation to be private.
				Loger.d("RECO", "private : " + data.createdOnConversationObjectText + " "
						+ data.createdOnConversationObjectID);
				viewHolder.reviewText.setText(getString(R.string.recommendationPrivate));
			} else if (data.createdOnConversationTypeID == ConversationSourceType.Question.code()) {
				Loger.d("RECO", "question : " + data.createdOnConversationObjectText + " "
						+ data.createdOnConversationObjectID);

				// Question source: fixed lead-in text followed by the question text as a link that
				// opens that question by its conversation object id.
				spannedTextUtil questionComment = new spannedTextUtil();
				questionComment.append(getString(R.string.recommendationTypeQuestionComment1));

				questionComment.append(data.createdOnConversationObjectText, spannedTextUtil.SpannedColor.tag_blue,
						new spannedTextUtil.OnSpannedClick() {
							@Override
							public void spannedTextClicked(View widget) {
								Intent i = ViewQuestionActivity.getIntent(data.createdOnConversationObjectID, 0,
										getActivity());
								startActivity(i);
							}
						});
				viewHolder.reviewText.setText(questionComment.getString());
				viewHolder.reviewText.setMovementMethod(LinkMovementMethod.getInstance());

			} else if (data.createdOnConversationTypeID == ConversationSourceType.RecommendationOrFavorite.code()) {
				Loger.d("RECO", "recommendation : " + data.createdOnConversationObjectText + " "
						+ data.createdOnConversationObjectID);
				// Recommendation or favorite source: the linked object text sits between two fixed
				// strings, and tapping it opens RecommendationActivity.
				spannedTextUtil recommendationComment = new spannedTextUtil();
				recommendationComment.append(getString(R.string.recommendationTypeRecommendationComment1));

				recommendationComment.append(data.createdOnConversationObjectText, spannedTextUtil.SpannedColor.tag_blue,
						new spannedTextUtil.OnSpannedClick() {
							@Override
							public void spannedTextClicked(View widget) {
								Intent openRecommendation = new Intent(RecommendationMainFragment.this.getActivity(),
										RecommendationActivity.class);

								// The same created-on object id is passed under both extra keys,
								// as the recommendation to show and as its base recommendation.
								openRecommendation.putExtra("recommendationID",
										data.createdOnConversationObjectID);

								openRecommendation.putExtra(
										"RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID",
										data.createdOnConversationObjectID);

								startActivity(openRecommendation);
							}
						});

				recommendationComment.append(getString(R.string.recommendationTypeRecommendationComment2));

				viewHolder.reviewText.setText(recommendationComment.getString());
				viewHolder.reviewText.setMovementMethod(LinkMovementMethod.getInstance());
			} else {
				// Clears the text so a reused row view does not keep the previous row's review
				// text.
				viewHolder.reviewText.setText("");
			}

			// Edit or Like Fragment
			if (mApp.isOwnActivityViewed(data.recommender.accountID())) {
				viewHolder.like.setVisibility(View.GONE);
				viewHolder.edit.setVisibility(View.VISIBLE);

				Bundle bundle = new Bundle();
				bundle.putSerializable("EditDialogFragment.RECOMMENDATION_DATA", data.recommendation);
				bundle.putSerializable("EditDialogFragment.CHANGED_ITEM_DATA", data.itemBasicDetails);
				bundle.putSerializable("EditDialogFragment.DISPLAY_DATA", data.display);

				ArrayList<String> options = new ArrayList<String>();
				options.add(getString(R.string.Edit));
				options.add(getString(R.string.Delete));
				options.add(getString(R.string.Cancel));

				bundle.putSerializable("OptionsDialogFragment.OPTIONS_ARRAY", options);
				bundle.putSerializable("OptionsDialogFragment.OPTIONS_HINT", getString(R.string.editRecommendationHint));

				viewHolder.edit.init(bundle, getFragmentManager(), R.drawable.btn_more_3_points_horizontal);
			} else {
				viewHolder.edit.setVisibility(View.GONE);
				viewHolder.like.setVisibility(View.VISIBLE);

				viewHolder.like.init(data.recommendation.likeData,
						mApp.isOwnActivityViewed(data.recommender.accountID()), data.recommendation.recommendationID,
						LikeObjectTypeEnum.RECOMMENDATION, mOnLikeClick);
			}

			// The comment view is opened on the recommendation's conversation with its current
			// comment count.
			if (data.recommendation != null) {
				viewHolder.comment.init(data.recommendation.conversationID, data.recommendation.recommendationID,
						ConversationSourceType.RecommendationOrFavorite, data.recommendation.commentsCount, 0, false);
				viewHolder.comment.setVisibility(View.VISIBLE);
			} else
				viewHolder.comment.setVisibility(View.GONE);

		}

		/**
		 * Passes the whole recommender object plus its account id as the leading id, the same
		 * leading-id key the display link uses.
		 */
		private void openProfileActivity(AccountOwner recommender) {
			Intent openProfileActivity = new Intent(RecommendationMainFragment.this.getActivity(), ProfileActivity.class);
			openProfileActivity.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner", recommender);
			openProfileActivity.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", recommender.accountID());
			startActivity(openProfileActivity);
		}

		/**
		 * Holds one row's subviews, filled by createViewHolder and reused by setDataToView for
		 * every row bound to that view.
		 */
		public class ViewHolder {
			TextView time;
			TextView viewsNumber;

			ProfilePicView reviewerPicture;
			LikeView like;
			EditView edit;
			TextView reviewerNameAndProfile;
			CommentView comment;
			TextView reviewText;
		}
	}

	/**
	 * Does nothing here; a subclass can override it to react when the edit dialog closes.
	 */
	protected void onFinishEditDialog() {
	}

	@Override
	public void onSnooxitClick(ItemBasicDetails item, RecommendationsSuggestions.SuggestedItem suggestion, ImageMetaData meta) {
		// Called back by the ObdemexIt flow; hides the write-comment footer, which must already
		// have been inflated by showConnectedUserFooter.
		mFooter.setVisibility(View.GONE);
	}

	@Override
	protected boolean isFragmentUsingHeaderView() {
		return true;
	}

	/**
	 * The image URL, base recommendation ID and item are stored first. setDistanceToView and the
	 * footer and ObdemexIt click handlers read these fields rather than the arguments.
	 */
	public void setData(List<ItemRecommendations> objects, ItemBasicDetails data,
			ObdemexItView.IsSnooxed isRecommendedByUser, boolean isTheDataNew, String displayedItemImageURL,
			long recommendationId) {
		// The header views used below are bound in onActivityCreated, so this must not run before
		// that.
		this.displayedItemImageURL = displayedItemImageURL;
		this.mBasedRecommendationId = recommendationId;
		mItem = data;

		// Goes through the two-argument override, which also makes the list visible.
		setData(objects, isTheDataNew);
		setDistanceToView();
		mRecoStatsRecoDescription.setText(data.itemTitle);
		mRecoStatsLikeCount.setText(String.valueOf(data.itemLikes));
		mRecoStatsViewsCount.setText(String.valueOf(data.itemViews));
		mRecoStatsObdemexCount.setText(String.valueOf(data.totalRecommendations));
		mImageLoader.load(displayedItemImageURL, mRecommendationImage);

		// The recommendation ID, for the share function
		if (objects != null && !objects.isEmpty()) {
			mShare.setVisibility(View.VISIBLE);
			long firstRecommendationId = objects.get(0).recommendation.recommendationID;
			mShare.init(ShareObjectTypeEnum.RECOMMENDATION, data.itemTitle, firstRecommendationId, mOnShareClick);
		} else {
			mShare.setVisibility(View.GONE);
		}

		// ObdemexIt button
		if (mApp.isUserConnectedToObdemex() && !isRecommendedByUser.getIsSnooxed()) {
			showConnectedUserFooter();
			showObdemexButton(isRecommendedByUser);
		}

	}

	private void showConnectedUserFooter() {
		// The footer is inflated and added only once, so repeated setData calls do not add
		// duplicate footers; the views and click listener below are rebound each time.
		if (mFooter == null) {
			mFooter = getActivity().getLayoutInflater().inflate(
					R.layout.fragment_recommendation_write_comment, null, false);
			mList.getRefreshableView().addFooterView(mFooter, null, false);
		}

		mUserImage = (ExtendedImageView) mFooter.findViewById(R.id.recommendationWriteCommentUserImage);
		mText = (TextView) mFooter.findViewById(R.id.recommendationWriteCommentText);
		mText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image metadata is read when the user taps, then overlaid with the stored URL
				// and base recommendation id, so the handler sends the latest item and image.
				ImageMetaData imageMetaData = mRecommendationImage.getImageMetaData();
				imageMetaData.urlToShow = displayedItemImageURL;
				imageMetaData.recommendationId = mBasedRecommendationId;
				mOnSnooxitClick.onSnooxitClick(mItem, null, imageMetaData);
			}
		});
		// The footer shows the connected account's own profile picture.
		mImageLoader.load(mApp.getConnectedAccount().profileImageURL, mUserImage);
		mFooter.setVisibility(View.VISIBLE);
	}

	private void showObdemexButton(ObdemexItView.IsSnooxed isRecommendedByUser) {
		// Looked up in the header on each call and then made visible; nothing here hides it again.
		mObdemexIt = (ObdemexItView) mHeader.findViewById(R.id.recoStatsObdemexIt);
		mObdemexIt.setVisibility(View.VISIBLE);

		// The same metadata overlay as in the footer's click handler, so both entry points hand
		// the same image details to the ObdemexIt flow.
		ImageMetaData imageMetaData = mRecommendationImage.getImageMetaData();
		imageMetaData.urlToShow = displayedItemImageURL;
		imageMetaData.recommendationId = mBasedRecommendationId;
		mObdemexIt.init(mOnSnooxitClick, mItem, null, imageMetaData, isRecommendedByUser);
	}

	public void setDistanceToView() {
		// Skipped until setData has stored an item. The host activity must be a BaseActivity,
		// because of the cast.
		if (mItem != null) {
			mRecoStatsDistance.setDistance(mItem.itemLatitude, mItem.itemLongitude, (BaseActivity) getActivity());
		}
	}

	public void hideFooterView() {
		// Null when no footer was ever inflated, i.e. the user was never shown the write prompt.
		if (mFooter != null)
			mFooter.setVisibility(View.GONE);
	}

	public void refershReviewsAdapter() {
		// Redraws the rows from the adapter's current data without replacing it, e.g. after a like
		// or comment count changed on a row object.
		mAdapter.notifyDataSetChanged();
	}

}
