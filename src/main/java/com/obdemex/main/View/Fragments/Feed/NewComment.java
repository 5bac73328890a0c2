/*
 * Shows one feed entry announcing a new comment on a recommendation, reusing list rows where it
 * can. getView inflates the row layout only when no recycled view is passed in, keeps its child
 * views in a ViewHolder stored as the row's tag, and fills them from the entry's activity. It sets
 * a clickable title naming the commenter and recommender, the elapsed time, the parsed comment
 * text, and the comment button and recommendation picture when a recommendation is present. Taps
 * on names, the profile picture and the recommendation go to the OnActivityAction given to the
 * constructor, and getViewType returns the NEW_COMMENT ordinal as this entry's view type.
 */
package com.obdemex.main.View.Fragments.Feed;

import android.content.Context;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Control.Feed.BaseFeed;
import com.obdemex.main.Control.Feed.FeedTypeEnum;
import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.CommentView;
import com.obdemex.main.View.Components.ExtendedImageView;

public class NewComment extends BaseFeed{

    /**
     * Receives every profile and recommendation tap from this row. Without it, clicks have nowhere
     * to go.
     */
    private OnActivityAction mActivityAction;
    /**
     * Used only to check whether the recommendation belongs to the viewing account.
     */
    private BaseActivity mBaseActivity;

    public NewComment(BaseFragment.ImageLoaderInterface imageLoader, Context ctx, LayoutInflater inflater, GetFeed.Feed feed, OnActivityAction onActivityAcion, BaseActivity activity, BaseFragment.UserNotLoggedinListener notConnectedHandler) {
        super(imageLoader,ctx,inflater,feed,notConnectedHandler);
        this.mActivityAction = onActivityAcion;
        this.mBaseActivity = activity;
    }

    @Override
    public View getView(View convertView) {

        // The cast requires the feed's activity to be an ActivityNewComment, and any other type
        // throws ClassCastException. It is final so the anonymous click listeners below can
        // capture it.
        final GetFeed.ActivityNewComment activity = (GetFeed.ActivityNewComment)mFeed.activity;
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.feed_new_comment, null);
            holder = new ViewHolder();

            holder.profilePicture = (ExtendedImageView) convertView.findViewById(R.id.profilePicture);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.commentBtn = (CommentView) convertView.findViewById(R.id.commentBtn);
            holder.commentText = (TextView) convertView.findViewById(R.id.commentText);
            holder.commentTitle = (TextView) convertView.findViewById(R.id.commentTitle);
            holder.recommendationPic = (ExtendedImageView) convertView.findViewById(R.id.recommendationPic);

            convertView.setTag(holder);
        } else {
            // A recycled view must come from this same layout, because its tag is cast straight to
            // this ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }

        this.mImageLoader.load(activity.commenter.profileImageURL, holder.profilePicture);

		/* Feed Title */

        spannedTextUtil s = new spannedTextUtil();
        // The commenter's name is given a trailing space so the following string does not run into
        // it. It is styled bold blue, and tapping it opens the commenter's profile.
        s.append(activity.commenter.getFullName() + " ", spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {
            @Override
            public void spannedTextClicked(View widget) {
                mActivityAction.onProfileClick(activity.commenter);
            }
        });
        s.append(this.mContext.getString(R.string.feed_new_comment_commented_on));
        // When the viewer owns the recommendation, the plain "your" string replaces the
        // recommender's clickable name. The title then reads as a comment on the viewer's own
        // recommendation.
        if(mBaseActivity.isOwnActivityViewed(activity.recommender.accountID))
            s.append(this.mContext.getString(R.string.feed_new_comment_your));
        else
            s.append(activity.recommender.getFullName(), spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick() {
                @Override
                public void spannedTextClicked(View widget) {
                    mActivityAction.onProfileClick(activity.recommender);
                }
            });

        s.append(this.mContext.getString(R.string.feed_new_comment_recommendation));
        holder.commentTitle.setText(s.getString());
        // Without LinkMovementMethod, the clickable spans in the title would render but never
        // receive taps.
        holder.commentTitle.setMovementMethod(LinkMovementMethod.getInstance());

        // Shows the creation time relative to now, in the short format.
        holder.time.setText(Tools.calculateTimeDiffrence(activity.createdDateTime, TimeStringFormat.TIME_FORMAT_SHORT, this.mContext));
        holder.profilePicture.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivityAction.onProfileClick(activity.commenter);
            }
        }));

		/* Comment */

        SpannableString comment = QuestionsParser.getFormattedAsSpanned(activity.commentText, this.mContext, true, null, 0, 0).getString();
        holder.commentText.setText(comment);

		/* Method to show comments */

        if (activity.recommendation != null) {
            // Binds the button to this comment's conversation, recommendation ID, source type and
            // comment count. Both branches set visibility, so a recycled row never keeps the
            // previous entry's button.
            holder.commentBtn.init(activity.conversationID, activity.recommendation.recommendationId, ConversationSourceType.RecommendationOrFavorite, activity.commentsNum, activity.commentID, false);
            holder.commentBtn.setVisibility(View.VISIBLE);
        }else{
            holder.commentBtn.setVisibility(View.GONE);
        }

        // A recycled row may still hold an older entry's picture and listener. The else branch
        // therefore clears the listener as well as hiding the view, so a hidden picture cannot
        // fire a stale recommendation click.
        if(activity.recommendation != null) {
            holder.recommendationPic.setVisibility(View.VISIBLE);
            this.mImageLoader.load(activity.recommendation.image, holder.recommendationPic);

            holder.recommendationPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivityAction.onRecommendationClick(activity.recommendation.recommendationId);
                }
            });
        }else{
            holder.recommendationPic.setOnClickListener(null);
            holder.recommendationPic.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public int getViewType() {
        return FeedTypeEnum.NEW_COMMENT.ordinal();
    }

    /**
     * Holds the row's child views so findViewById runs only once per inflated row.
     */
    public static class ViewHolder {
        public ExtendedImageView profilePicture;
        public TextView time;
        public CommentView commentBtn;
        public TextView commentText;
        public TextView commentTitle;
        public ExtendedImageView recommendationPic;
    }
}
