/*
 * Builds the feed row for a newly asked question. getView inflates feed_new_question only when no
 * recycled row is passed in, caches the child views in a ViewHolder stored as the row's tag, and
 * then fills them from the feed's ActivityNewQuestion on every call. It loads the asker's avatar
 * and up to four question images through the shared image loader. The bold name span and the
 * avatar both send profile clicks to the OnActivityAction handler, and the answer button either
 * opens the response screen or hands off to the not-logged-in handler. getViewType returns this
 * row kind's ordinal, which lets a list adapter keep recycled rows of different feed kinds apart.
 */
package com.obdemex.main.Control.Feed;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.OnActivityAction;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Screens.Conversation.QuestionResponseActivity;

import java.util.ArrayList;

public class NewQuestion extends BaseFeed
{
    /**
     * Receives profile clicks from both the title's name span and the avatar. It is set once in
     * the constructor and shared by every row this object binds.
     */
    private OnActivityAction mActivityAction;

    public NewQuestion(BaseFragment.ImageLoaderInterface imageLoader, Context ctx, LayoutInflater inflater, GetFeed.Feed feed, OnActivityAction feedListFragment, BaseFragment.UserNotLoggedinListener notConnectedHandler)
    {
        super(imageLoader, ctx, inflater, feed, notConnectedHandler);
        mActivityAction = feedListFragment;
    }

    /**
     * Holds the child views of one inflated row so that a recycled convertView does not repeat
     * findViewById. It lives in the row's tag.
     */
    public static class ViewHolder
    {
        public ExtendedImageView profilePicture;
        public ExtendedImageView firstPic;
        public ExtendedImageView secondPic;
        public ExtendedImageView thirdPic;
        public ExtendedImageView fourthPic;
        public TextView title;
        public TextView questionText;
        public TextView views;
        public TextView time;
        public Button answerBtn;
        public LinearLayout pictures;
        /**
         * The four picture slots in display order, at indexes 0 to 3, so the image loop in getView
         * can address slot i directly.
         */
        ArrayList<ExtendedImageView> itemImages;
    }

    @Override
    public View getView(View convertView)
    {
        // The cast assumes mFeed.activity is the new-question kind. Any other kind throws
        // ClassCastException here.
        final GetFeed.ActivityNewQuestion activity = (GetFeed.ActivityNewQuestion) mFeed.activity;

        final ViewHolder holder;
        // A null convertView means there is no row to reuse, so the layout is inflated and a
        // holder is built. Otherwise the tagged holder is reused, and every view below is set
        // again because it may still show an earlier question.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.feed_new_question, null);
            holder = new ViewHolder();
            holder.profilePicture = (ExtendedImageView) convertView.findViewById(R.id.profilePicture);
            holder.firstPic = (ExtendedImageView) convertView.findViewById(R.id.pic1);
            holder.secondPic = (ExtendedImageView) convertView.findViewById(R.id.pic2);
            holder.thirdPic = (ExtendedImageView) convertView.findViewById(R.id.pic3);
            holder.fourthPic = (ExtendedImageView) convertView.findViewById(R.id.pic4);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.questionText = (TextView) convertView.findViewById(R.id.newQuestionText);
            holder.views = (TextView) convertView.findViewById(R.id.views);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.answerBtn = (Button) convertView.findViewById(R.id.feedQuestionAnswerBtn);
            holder.pictures = (LinearLayout) convertView.findViewById(R.id.pics);
            // Filled only when the row is inflated, so the list always holds exactly four slots.
            holder.itemImages = new ArrayList<ExtendedImageView>();
            holder.itemImages.add(0, holder.firstPic);
            holder.itemImages.add(1, holder.secondPic);
            holder.itemImages.add(2, holder.thirdPic);
            holder.itemImages.add(3, holder.fourthPic);
            convertView.setTag(holder);
        }
        else holder = (ViewHolder) convertView.getTag();

        mImageLoader.load(activity.asker.profileImageURL, holder.profilePicture);
        
        //load pictures
        if (activity.questionImages.size() == 0) holder.pictures.setVisibility(View.GONE);
        else 
        {
            holder.pictures.setVisibility(View.VISIBLE);
            // Slots beyond the image count become INVISIBLE rather than GONE, so they keep their
            // layout space. For example, three images fill slots 0 to 2 and hide slot 3. An empty
            // image list instead hides the whole strip as GONE.
            for (int currImage = 0;currImage < 4 ; currImage++)
            {
                if (currImage < activity.questionImages.size())
                {
                    holder.itemImages.get(currImage).setVisibility(View.VISIBLE);
                    mImageLoader.load(activity.questionImages.get(currImage), holder.itemImages.get(currImage));
                }
                else holder.itemImages.get(currImage).setVisibility(View.INVISIBLE);
            }
        }

        // make name bold:
        spannedTextUtil s = new spannedTextUtil();
        // The trailing space keeps the clickable name apart from the title string appended after
        // it. The click handler captures this binding's asker, so every rebind attaches a fresh
        // handler.
        s.append(activity.asker.getFullName() + " ", spannedTextUtil.SpannedColor.feed_bold_blue, new spannedTextUtil.OnSpannedClick()
        {
            @Override
            public void spannedTextClicked(View widget)
            {
                mActivityAction.onProfileClick(activity.asker);
            }
        });
        s.append(mContext.getString(R.string.feed_new_question_title));

        holder.title.setText(s.getString());
        // LinkMovementMethod makes the clickable spans react to taps. Without it the name would
        // only look styled.
        holder.title.setMovementMethod(LinkMovementMethod.getInstance());
        // The question text is turned into spanned text tied to this question ID. In the same
        // argument position, NewResponse passes a comment ID.
        holder.questionText.setText(QuestionsParser.getFormattedAsSpanned(activity.questionText, mContext, true, null, activity.questionID, 0).getString());
        holder.questionText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.views.setText(String.valueOf(activity.views));
        // Shown as a short relative time computed from the creation timestamp.
        holder.time.setText(Tools.calculateTimeDiffrence(activity.createdDateTime, TimeStringFormat.TIME_FORMAT_SHORT, mContext));
        holder.answerBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The login flag is read when the button is clicked, not when the row is bound, so
                // a login that happens after the row was drawn still takes effect.
                if (ObdemexApplication.isUserConnected)
                {
                    mContext.startActivity(QuestionResponseActivity.getIntent(activity.questionID,
                            activity.conversationID, mContext));
                }
                else mNotConnectedHandler.handleUserNotLoggedIn(false);
            }
        });

        holder.profilePicture.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mActivityAction.onProfileClick(activity.asker);
            }
        });

        return convertView;
    }

    @Override
    public int getViewType()
    {
        // The ordinal gives this row kind a stable view-type number for adapter recycling.
        return FeedTypeEnum.NEW_QUESTION.ordinal();
    }
}
