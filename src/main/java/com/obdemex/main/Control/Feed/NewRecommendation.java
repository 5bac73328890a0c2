/*
 * Builds the feed row for a newly added recommendation. getView inflates feed_recommendation when
 * no recycled row is passed in, caches its views in a ViewHolder tag, and then binds the
 * recommender, the display name, the item title, the text, the view count, the time and the
 * picture from the feed's ActivityNewRecommendation. Profile, display and recommendation clicks go
 * to the fragment through OnActivityAction. Likes go to the host activity through OnLikeClick, and
 * the snooxit view is initialised with the fragment as its OnSnooxit callback. The ask and
 * comments buttons are wired only when a recommendation object is present.
 */
package com.obdemex.main.Control.Feed;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.OnLikeClick;
import com.obdemex.main.Model.OnSnooxit;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.CommentView;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Components.LikeView;
import com.obdemex.main.View.Components.ObdemexItView;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.Fragments.Feed.FeedListFragment;
import com.obdemex.main.View.Screens.Conversation.AskQuestionActivity;

public class NewRecommendation extends BaseFeed
{
    /**
     * Receives the profile, display and picture clicks. It is the same fragment object as
     * mOnSnooxit.
     */
    protected OnActivityAction mActivityAction;
    protected OnSnooxit mOnSnooxit;
    /**
     * Callback for the like view, taken from the fragment's host activity.
     */
    protected OnLikeClick mOnLikeClick;
    /**
     * Used only to ask whether the recommender's account is the one being viewed, which the like
     * view needs.
     */
    private BaseActivity mActivity;

    public NewRecommendation(BaseFragment.ImageLoaderInterface imageLoader, Context ctx, LayoutInflater inflater, GetFeed.Feed feed, FeedListFragment fragment,
            BaseFragment.UserNotLoggedinListener notConnectedHandler)
    {
        super(imageLoader, ctx, inflater, feed, notConnectedHandler);
        mActivityAction = fragment;
        mOnSnooxit = fragment;
        // The fragment's host activity must implement OnLikeClick and extend BaseActivity, or
        // these casts throw. The fragment must also be attached here, because getActivity is read
        // only once, at construction.
        mOnLikeClick = (OnLikeClick)fragment.getActivity();
        mActivity = (BaseActivity)fragment.getActivity();
    }

    /**
     * Caches the views of one inflated row in its tag. As a non-static inner class, each holder
     * also keeps a reference to the NewRecommendation that created it.
     */
    public class ViewHolder
    {
        public ExtendedImageView profilePicture;
        public ExtendedImageView RecommendationPicture;
        public TextView title;
        public TextViewExtended views;
        public TextView description;
        public TextView RecommendationTitle;
        public TextView bravoBalance;
        public ObdemexItView snooxit;
        public ImageButton askBtn;
        public LikeView likeBtn;
        public TextViewExtended recommendationTime;
        public CommentView commentsButton;
      
    }

    @Override
    public View getView(View convertView)
    {
        // Assumes mFeed.activity is the new-recommendation kind. Any other kind throws
        // ClassCastException.
        final GetFeed.ActivityNewRecommendation activity = (GetFeed.ActivityNewRecommendation) mFeed.activity;

        final ViewHolder holder;
        // A row is inflated only when none is passed in for reuse. A reused row gets all of its
        // views set again below, so nothing is left over from an earlier item.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.feed_recommendation, null);
            holder = new ViewHolder();
            holder.profilePicture = (ExtendedImageView) convertView.findViewById(R.id.profilePicture);
            holder.RecommendationPicture = (ExtendedImageView) convertView.findViewById(R.id.recommendationPicture);
            holder.RecommendationTitle = (TextView)convertView.findViewById(R.id.recommendationTitle);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.views = (TextViewExtended) convertView.findViewById(R.id.recommendationViews);
            holder.description = (TextView) convertView.findViewById(R.id.recommendationDescription);
            holder.snooxit = (ObdemexItView) convertView.findViewById(R.id.snooxit);
            holder.askBtn =  (ImageButton)convertView.findViewById(R.id.askReco);    
            holder.likeBtn = (LikeView)convertView.findViewById(R.id.likeButton);
            holder.recommendationTime = (TextViewExtended)convertView.findViewById(R.id.recommendationTime);
            holder.commentsButton = (CommentView)convertView.findViewById(R.id.commentsButton);
           
            convertView.setTag(holder);
        }
        else holder = (ViewHolder) convertView.getTag();

        mImageLoader.load(activity.recommendation.recommender.profileImageURL, holder.profilePicture);

        // make names bold:
        spannedTextUtil s = new spannedTextUtil();
        // Unlike the question row, no space is added after the name, so any gap must come from the
        // string resource appended next.
        s.append(activity.recommendation.recommender.firstName + " " + activity.recommendation.recommender.lastName,
                spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick()
                {
                    @Override
                    public void spannedTextClicked(View widget)
                    {
                        mActivityAction.onProfileClick(activity.recommendation.recommender);
                    }
                });
        s.append(mContext.getString(R.string.new_recommendations_added_a_recommendation_to));

        // This is the title's second clickable span. Tapping the display name reports that
        // display's ID through onDisplayClick.
        s.append(activity.recommendation.displayName, spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick()
            {
                @Override
                public void spannedTextClicked(View widget)
                {
                    widget.scrollBy(0, 0);  // zero-offset scroll of the clicked text view
                    mActivityAction.onDisplayClick(activity.recommendation.displayID);
                }
            });
         
        holder.title.setText(s.getString());
        holder.title.setMovementMethod(LinkMovementMethod.getInstance());
        holder.views.setText(String.valueOf(activity.recommendation.recommendation.views));
        holder.recommendationTime.setText(Tools.calculateTimeDiffrence(activity.recommendation.createdDateTime, TimeStringFormat.TIME_FORMAT_SHORT, mContext)); 
        holder.description.setText(activity.recommendation.recommendation.recommendationText);
        holder.RecommendationTitle.setText(activity.recommendation.item.itemTitle);
        // Both the visibility and the init call depend on likeData. A recycled row whose earlier
        // item had like data therefore hides the button instead of showing stale state.
        holder.likeBtn.setVisibility(activity.recommendation.recommendation.likeData != null ? View.VISIBLE : View.GONE);
        if(activity.recommendation.recommendation.likeData != null )
        {
        
            // The ownership flag tells the like view whether the recommender is the viewed
            // account. The recommendation ID together with the RECOMMENDATION type identifies what
            // a like applies to.
            holder.likeBtn.init(activity.recommendation.recommendation.likeData, mActivity.isOwnActivityViewed(activity.recommendation.recommender.accountID()),
            					activity.recommendation.recommendation.recommendationID, LikeObjectTypeEnum.RECOMMENDATION, mOnLikeClick);
        
        }
        mImageLoader.load(activity.recommendation.recommendation.recommendationImageURL, holder.RecommendationPicture);
       
        // Tapping the picture passes the item, recommendation and display IDs, in that order, to
        // the fragment.
        holder.RecommendationPicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActivityAction.onRecommendationClick(activity.recommendation.item.itemID, activity.recommendation.recommendation.recommendationID, activity.recommendation.displayID);
            }
        });

        holder.profilePicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActivityAction.onProfileClick(activity.recommendation.recommender);
            }
        });
        // The snooxit view is made visible on every bind, because a recycled row may have had it
        // hidden.
        holder.snooxit.setVisibility(View.VISIBLE);
        // The picture view's metadata object is updated with this recommendation's image URL and
        // ID before it goes to the snooxit view. That view therefore works with the image bound
        // now, not one left from an earlier binding.
        ImageMetaData imageMetaData = holder.RecommendationPicture.getImageMetaData();
        imageMetaData.urlToShow = activity.recommendation.recommendation.recommendationImageURL;
        imageMetaData.recommendationId = activity.recommendation.recommendation.recommendationID;
        holder.snooxit.init(mOnSnooxit,activity.recommendation.item, null, imageMetaData, activity.recommendation.recommendation);
        // When a recommendation object is present, the ask and comments buttons are wired.
        // Otherwise only the comments button is hidden.
        if(activity.recommendation != null && activity.recommendation.recommendation != null)
        {
        	holder.askBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The ask screen is opened with the item title and the clicked view's own
					// context.
					Intent askIntent = AskQuestionActivity.getIntent(activity.recommendation.item.itemTitle, v.getContext());
					v.getContext().startActivity(askIntent);
				}
			});
        
        // The comments button receives the conversation ID, the recommendation ID, the source type
        // and the current comment count, so it shows and opens this recommendation's thread.
        holder.commentsButton.init(activity.recommendation.recommendation.conversationID, activity.recommendation.recommendation.recommendationID, 
        		ConversationSourceType.RecommendationOrFavorite, activity.recommendation.recommendation.commentsCount, 0, false);
        holder.commentsButton.setVisibility(View.VISIBLE);
        }
        else
        {
        	holder.commentsButton.setVisibility(View.GONE);
        }
            
        return convertView;
    }

    @Override
    public int getViewType()
    {
        // Gives this row kind its own view-type number so the adapter does not reuse it for other
        // feed kinds.
        return FeedTypeEnum.NEW_RECOMMENDATION.ordinal();
    }

}
