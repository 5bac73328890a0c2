/*
 * Button that shows a comment count and opens the comments screen for one conversation when
 * tapped. init stores the conversation, object, source type and comment to focus, then styles the
 * button by whether the connected user has commented. onClick passes those stored fields to
 * CommentsActivity.getIntent, so init must run before the first tap.
 */
package com.obdemex.main.View.Components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.R;
import com.obdemex.main.View.Screens.Conversation.CommentsActivity;

public class CommentView extends Button implements View.OnClickListener
{
	private long					mObjectId;
	long							mConversationId;
	ConversationSourceType	mConversationType;
	long							mCommentIdToFocus;
	public CommentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOnClickListener(this);
	}

	/**
	 * The commented flag picks both the background drawable and the text color, and commentsCount
	 * is shown as plain decimal text.
	 */
	public void init(long conversationId, long objectId, ConversationSourceType typeOfConversation, long commentsCount, long commentIdToFocus, final boolean isConnectedUserCommented)
	{
		mObjectId = objectId;
		mConversationId = conversationId;
		mConversationType = typeOfConversation;
		mCommentIdToFocus = commentIdToFocus;
		
		final int commentDisplayRes;
		if(isConnectedUserCommented)
		{
			commentDisplayRes = R.drawable.btn_commented_idle;
		}
		else
		{
			commentDisplayRes = R.drawable.btn_comment;
		}
		setBackgroundResource(commentDisplayRes);
		
		if(isConnectedUserCommented)
		{
			setTextColor(Color.rgb(68, 172, 205));
		}
		else
		{
			setTextColor(Color.rgb(32, 115, 111));
		}
		
		setText(String.valueOf(commentsCount));
		setGravity(Gravity.CENTER_VERTICAL);
		
		Resources r = getResources();
		// Padding is given in dp and converted to pixels for this screen, 30dp left and 4dp right;
		// at density 2.0 that is 60 and 8 pixels.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, r.getDisplayMetrics());
		int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, r.getDisplayMetrics());
		setPadding(left, 0, right, 0);
	}

	@Override
	public void onClick(View v)
	{
		getContext().startActivity(CommentsActivity.getIntent(mConversationId, mConversationType, mObjectId, mCommentIdToFocus, getContext()));
	}
}
