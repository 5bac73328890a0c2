/*
 * Builds one feed row for a "tagged as expert" activity: it inflates or reuses a row, shows both
 * accounts' pictures and a relative time, and writes a clickable sentence naming the two accounts.
 * It then lists the expertise categories, splitting them between an always-visible list and a
 * second list that a show more/less link opens and closes. The open state is kept on the activity
 * object in showAllExpertise, so it is not held by the recycled view. Picture and name clicks go
 * to the feed list fragment through OnActivityAction. The tag button opens FollowActivity for
 * accountInfluencer when the user is connected, and otherwise calls the not-logged-in handler.
 */
package com.obdemex.main.Control.Feed;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.Fragments.Feed.FeedListFragment;
import com.obdemex.main.View.Screens.Follow.FollowActivity;

public class TaggedAsExpert extends BaseFeed {

	/**
	 * Number of categories placed in the first list; with 2, a row with three categories puts the
	 * third in the hidden list and shows the link.
	 */
	private final static int MAX_EXPERTISE_TO_SHOW_BEFORE_EXPENDING = 2;
	/**
	 * Receives all profile clicks; the feed list fragment passed to the constructor is stored
	 * here, so it must implement OnActivityAction.
	 */
	private OnActivityAction mActivityAction;

	public TaggedAsExpert(BaseFragment.ImageLoaderInterface imageLoader,
			Context ctx, LayoutInflater inflater, GetFeed.Feed feed,
			FeedListFragment feedListFragment, BaseFragment.UserNotLoggedinListener notConnectedHandler) {
		super(imageLoader, ctx, inflater, feed, notConnectedHandler);
		mActivityAction = feedListFragment;
	}

	@Override
	public View getView(View convertView) {

		final ViewHolder holder;
		// The cast requires this feed's activity to be an ActivityTagExpert; any other subtype
		// throws ClassCastException here.
		final GetFeed.ActivityTagExpert activity = (GetFeed.ActivityTagExpert) mFeed.activity;

		// Child views are looked up only once per inflated row and kept in the tag; a recycled row
		// must carry a ViewHolder tag or the cast below fails.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.feed_tagged_as_expert,
					null);

			holder = new ViewHolder();
			holder.firstExpertiesList = (LinearLayout) convertView
					.findViewById(R.id.firstExpertiesList);
			holder.secondExpertiesList = (LinearLayout) convertView
					.findViewById(R.id.secondExpertiesList);
			holder.showMoreOrLess = (TextView) convertView
					.findViewById(R.id.showMoreOrLessExperties);
			holder.tagDescription = (TextView) convertView
					.findViewById(R.id.tagDescription);
			holder.taggedProfilePicture = (ExtendedImageView) convertView
					.findViewById(R.id.taggedAccountProfilePicture);
			holder.taggerProfilePic = (ExtendedImageView) convertView
					.findViewById(R.id.taggerProfilePicture);
			holder.tagThisPerson = (TextView) convertView
					.findViewById(R.id.tagPerson);
			holder.tagTime = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// set person who tags pic
		mImageLoader.load(
				activity.influencedAccount.accountDetails.profileImageURL,
				holder.taggerProfilePic);

		// set tagged pic
		if (!TextUtils
				.isEmpty(activity.accountInfluencer.accountDetails.profileImageURL)) {
			mImageLoader
					.load(activity.accountInfluencer.accountDetails.profileImageURL,
							holder.taggedProfilePicture);
			holder.taggedProfilePicture.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the picture's space in the layout, so the row does not shift when an
			// account has no image.
			holder.taggedProfilePicture.setVisibility(View.INVISIBLE);
		}

		// time
		holder.tagTime.setText(Tools.calculateTimeDiffrence(
				activity.createdDateTime, TimeStringFormat.TIME_FORMAT_SHORT, mContext));

		// Set text of tag
		spannedTextUtil spanned = new spannedTextUtil();
		// The sentence is built in order: influencedAccount's name (clickable), the tagged text,
		// accountInfluencer's name (clickable), the "as" text, a his/her word, and the expert
		// text.
		spanned.append(activity.influencedAccount.accountDetails.getFullName(),
				spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {

					@Override
					public void spannedTextClicked(View widget) {
						mActivityAction.onProfileClick(activity.influencedAccount.accountDetails);
					}
				});
		spanned.append(mContext.getString(R.string.tag_feed_tagged),
				spannedTextUtil.SpannedColor.plainText).append(
						activity.accountInfluencer.accountDetails.getFullName(),
						spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {
							@Override
							public void spannedTextClicked(View widget) {
								mActivityAction.onProfileClick(activity.accountInfluencer.accountDetails);
							}
						});
		spanned.append(mContext.getString(R.string.tag_feed_as),
				spannedTextUtil.SpannedColor.plainText);

		// Any GenderID other than the Male code, including an unset one, gets the "her" string.
		if (activity.influencedAccount.accountDetails.GenderID == AccountOwner.Gender.Male.Code) {
			spanned.append(mContext.getString(R.string.tag_feed_his), spannedTextUtil.SpannedColor.plainText);
		} else {
			spanned.append(mContext.getString(R.string.tag_feed_her), spannedTextUtil.SpannedColor.plainText);
		}

		spanned.append(mContext.getString(R.string.tag_feed_expert), spannedTextUtil.SpannedColor.plainText);

		holder.tagDescription.setText(spanned.getString());
		// Without LinkMovementMethod, the click spans in the text would not receive taps.
		holder.tagDescription.setMovementMethod(LinkMovementMethod.getInstance());

		// set clic listeners

		holder.taggerProfilePic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction.onProfileClick(activity.influencedAccount.accountDetails);
			}
		});

		holder.taggedProfilePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mActivityAction.onProfileClick(activity.accountInfluencer.accountDetails);
			}
		});

		// the list ofexperties

		holder.firstExpertiesList.removeAllViews();
		holder.secondExpertiesList.removeAllViews();

		// Visibility and link text come from the activity's flag, so a row that was opened is
		// shown open again when it scrolls back in.
		if (activity.showAllExpertise) {
			holder.secondExpertiesList.setVisibility(View.VISIBLE);
			holder.showMoreOrLess.setText(mContext
					.getString(R.string.tag_feed_show_less));
		} else {
			holder.secondExpertiesList.setVisibility(View.GONE);
			holder.showMoreOrLess.setText(mContext
					.getString(R.string.tag_feed_show_more));
		}

		// Counts every category added, with the main category first. For example, a main category
		// plus three extras puts the main one and the first extra in the first list and the other
		// two in the second; the count of 4 is above 2, so the link is shown.
		int expertiseAdded = 0;

		if (activity.category != null) {
			View expertiseChildView = createExpertiseView(activity.category);
			holder.firstExpertiesList.addView(expertiseChildView);
			expertiseAdded++;

		}

		for (GetFeed.ActivityTagExpert item : activity.ActivityTagExpertExtraFields) {
			View expertiseChildView = createExpertiseView(item.category);
			if (expertiseAdded < MAX_EXPERTISE_TO_SHOW_BEFORE_EXPENDING) {
				holder.firstExpertiesList.addView(expertiseChildView);
			} else {
				holder.secondExpertiesList.addView(expertiseChildView);
			}

			expertiseAdded++;
		}

		// if ther are only 2 items no need for show more link, other wise
		// implement the click listener for it
		if (expertiseAdded <= MAX_EXPERTISE_TO_SHOW_BEFORE_EXPENDING) {
			holder.showMoreOrLess.setVisibility(View.GONE);
		} else {
			
			final ViewHolder holder1 = holder;
			holder.showMoreOrLess.setVisibility(View.VISIBLE);
			
			// The click flips the flag stored on the activity and updates only this holder's
			// views; the next getView for this item rebuilds the same state from the flag.
			holder.showMoreOrLess.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.showAllExpertise = !activity.showAllExpertise;
					if (activity.showAllExpertise) {
						holder1.showMoreOrLess.setText(mContext
								.getString(R.string.tag_feed_show_less));
						holder1.secondExpertiesList
								.setVisibility(View.VISIBLE);
					} else {
						holder1.showMoreOrLess.setText(mContext
								.getString(R.string.tag_feed_show_more));
						holder1.secondExpertiesList
								.setVisibility(View.GONE);
					}
				}
			});
		}

		// Set the button's click listener
		holder.tagThisPerson.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When connected, the click opens FollowActivity with accountInfluencer's ID and
				// false for the unfollow button. FLAG_ACTIVITY_NEW_TASK lets the start work when
				// mContext is not an Activity.
				if (ObdemexApplication.isUserConnected) {
					Intent followIntent = new Intent(mContext, FollowActivity.class);
					followIntent.putExtra("FollowActivity.INTENT_ACCOUNT_ID",
							activity.accountInfluencer.accountDetails.accountID);
					followIntent.putExtra("FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON", false);
					followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(followIntent);
				} else {
					mNotConnectedHandler.handleUserNotLoggedIn(false);
				}
			}
		});

		return convertView;
	}

	// Create the expertise item view from the given list item view, and set the
	// title and icon with the given data (category)
	private View createExpertiseView(RecommendationsSuggestions.SuggestedCategory suggestedCategory) {
		// Passes the category's icon text and name on to the inflating helper.
		View expertiseChildView = inflateExpertiseChildeView(
				// Icon
				suggestedCategory.categoryIcon,
				// Title
				suggestedCategory.categoryName);

		return expertiseChildView;
	}

	// Place the icon and the title
	private View inflateExpertiseChildeView(String categoryIcon,
			String categoryName) {

		// Inflating with a null parent drops the layout's root parameters, so addView gives the
		// item the LinearLayout's default parameters.
		View expertiseChildView = mInflater.inflate(
				R.layout.list_item_feed_tag_experties_list, null);

		TextViewExtended categoryIconView = (TextViewExtended) expertiseChildView
				.findViewById(R.id.categoryIcon);
		// The icon arrives as HTML text and is parsed before it is set on the extended text view.
		categoryIconView.setText(Html.fromHtml(categoryIcon));

		TextView categoryTitle = (TextView) expertiseChildView
				.findViewById(R.id.categoryTitle);
		categoryTitle.setText(categoryName);

		return expertiseChildView;
	}

	/**
	 * Caches the row's child views in the row tag, so rebinding skips findViewById.
	 */
	public class ViewHolder {
		public LinearLayout firstExpertiesList, secondExpertiesList;

		public TextView showMoreOrLess;

		public ExtendedImageView taggerProfilePic, taggedProfilePicture;

		public TextView tagDescription;

		public TextView tagThisPerson;

		public TextView tagTime;
	}

	@Override
	public int getViewType() {
		// The enum ordinal is the adapter's view type, so reordering FeedTypeEnum changes this
		// number.
		return FeedTypeEnum.TAGGED_AS_EXPERT.ordinal();
	}
}
