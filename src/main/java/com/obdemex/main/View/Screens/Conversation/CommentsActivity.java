/*
 * Shows the comments of a conversation and lets the user add a new comment, or edit an existing
 * one, from a single text field. The list lives in a CommentsListFragment under
 * TAG_FRAGMENT_COMMENTS, which is rebuilt whenever the conversation ID is set. An ID of 0 means no
 * conversation exists yet, and the first added comment returns the ID to switch to. The send
 * button calls editComment while mEditComment is set by the adapter's commentEditClicked, and
 * addComment otherwise. The conversation ID and the comment being edited are kept in instance
 * state.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Responses.APIResponses.AddComment;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetComments;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.Conversation.Fragments.CommentsListFragment;

public class CommentsActivity extends BaseActivity implements BaseFragment.DataLinkInterface, CommentsAdapter.onEditCommentInterface
{
    public static final String INTENT_CONVERSATION_ID = "CommentsActivity.INTENT_CONVERSATION_ID";
    public static final String INTENT_CONVERSATION_TYPE = "CommentsActivity.INTENT_CONVERSATION_TYPE";
    public static final String INTENT_OBJECT_ID = "CommentsActivity.INTENT_OBJECT_ID";
    public static final String INTENT_FOCUSED_COMMENT_ID = "CommentsActivity.FOCUSED_COMMENT_ID";

    static final String RESTORE_CONVERSATION_ID = "CommentsActivity.RESTORE_CONVERSATION_ID";
    static final String RESTORE_EDITED_COMMENT = "CommentsActivity.RESTORE_EDITED_COMMENT";

    /**
     * Builds the launch intent with all four extras that onCreate, addComment and
     * placeCommentsFragment read. This static overload does not replace Activity.getIntent(),
     * which the no-argument calls below still use.
     */
    static public Intent getIntent(long conversationID, ConversationSourceType conversationType, long objectID, long commentIdToFocus, Context caller)
    {
        Intent intent = new Intent(caller, CommentsActivity.class);
        intent.putExtra(INTENT_CONVERSATION_ID, conversationID);
        intent.putExtra(INTENT_CONVERSATION_TYPE, conversationType);
        intent.putExtra(INTENT_OBJECT_ID, objectID);
        intent.putExtra(INTENT_FOCUSED_COMMENT_ID, commentIdToFocus);
        return intent;
    }

    /**
     * The single input field shared by adding and editing.
     */
    EditText mCommentTextView;

    /**
     * 0 means no conversation exists yet; it is set from the response to the first added comment.
     */
    long mConversationId=0;
    static final String TAG_FRAGMENT_COMMENTS = "CommentsActivity.TAG_FRAGMENT_COMMENTS";
    /**
     * Non-null while the user is editing a comment; it is cleared only after a successful update.
     */
    private GetComments.Comment mEditComment;

    @Override
    public int getActivityLayout()
    {
        return R.layout.activity_comments_popup;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mCommentTextView=(EditText)findViewById(R.id.addCommentText);

        // Saved state takes priority over the intent, so a conversation created during this
        // session survives recreation even though the intent still holds the original, possibly 0,
        // ID.
        if(savedInstanceState!=null && savedInstanceState.containsKey(RESTORE_CONVERSATION_ID))
            mConversationId=savedInstanceState.getLong(RESTORE_CONVERSATION_ID);
        else if(getIntent().getExtras().containsKey(INTENT_CONVERSATION_ID))
            mConversationId=getIntent().getExtras().getLong(INTENT_CONVERSATION_ID);

        if(savedInstanceState!=null && savedInstanceState.containsKey(RESTORE_EDITED_COMMENT))
            mEditComment=(GetComments.Comment)savedInstanceState.getSerializable(RESTORE_EDITED_COMMENT);

        // For a new conversation, focus and the keyboard are deferred 100 ms through the view's
        // message queue instead of being applied immediately.
        if(mConversationId==0)
        {
            mCommentTextView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    mCommentTextView.requestFocus();
                    Tools.showKeyboard(CommentsActivity.this);
                }
            }, 100);
        }

        // Runs on every create, including recreation, so any restored fragment is replaced by a
        // fresh one for the current ID.
        placeCommentsFragment(mConversationId);
        findViewById(R.id.commentBtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Tools.hideKeyboards(CommentsActivity.this);
                if(mEditComment!=null)
                    editComment();
                else
                    addComment();
            }
        });
    }

    private void addComment()
    {
        // Empty text sends nothing and shows no message.
        if(!TextUtils.isEmpty(mCommentTextView.getText()))
        {
            ConversationSourceType type=(ConversationSourceType)getIntent().getExtras().getSerializable(INTENT_CONVERSATION_TYPE);
            mAtomic.addComment(type,getIntent().getExtras().getLong(INTENT_OBJECT_ID),mCommentTextView.getText().toString(),null
                    , new ApiAtomicMethods.OnAtomicCommandFinished<AddComment.AddCommentResponse>()
                    {
                        @Override
                        public void onAtomicSuccess(AddComment.AddCommentResponse result)
                        {
                            // On the first comment, the response supplies the new conversation ID
                            // and the fragment is rebuilt for it; otherwise the existing list just
                            // reloads. The field is cleared only on success, so the text survives
                            // a failed send.
                            if(mConversationId==0)
                            {
                                mConversationId=result.DataFields.conversationID;
                                placeCommentsFragment(mConversationId);
                            }
                            else
                            {
                                getCommentFragment().restartData();
                            }
                            mCommentTextView.setText("");
                        }

                        @Override
                        public void onAtomicError(String data)
                        {
                            Loger.d(TAG,data);
                            Toast.makeText(CommentsActivity.this,"Problem adding your comment",Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAtomicErrorNotLogin()
                        {
                            handleUserNotLoggedIn(false);
                        }
                    });
        }
    }

    private void editComment()
    {
        // Looks up the same view as mCommentTextView; the local is captured by the callback below.
        TextView commentTextView=(TextView)findViewById(R.id.addCommentText);
        if(!TextUtils.isEmpty(commentTextView.getText()))
        {
            mAtomic.updateComment(mEditComment.commentID,0 , commentTextView.getText().toString(),null
                    , new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>()
                    {
                        @Override
                        public void onAtomicSuccess(EmptyResponse.EmptyApiResponse result)
                        {
                            getCommentFragment().restartData();
                            commentTextView.setText("");
                            // Leaving edit mode only on success means a failed update keeps
                            // mEditComment set, so the next send retries the update rather than
                            // adding a new comment.
                            mEditComment=null;
                        }

                        @Override
                        public void onAtomicErrorNotLogin()
                        {
                            handleUserNotLoggedIn(false);

                        }

                        @Override
                        public void onAtomicError(String data)
                        {
                            Loger.d(TAG,data);
                            Toast.makeText(CommentsActivity.this,"Problem updating your comment",Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private CommentsListFragment getCommentFragment()
    {
        // Returns null until a fragment has been placed.
        return (CommentsListFragment)getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_COMMENTS);
    }

    private void placeCommentsFragment(long conversationID)
    {
        FragmentTransaction commentsTrans=getSupportFragmentManager().beginTransaction();

        // Removing and adding in one transaction keeps at most one fragment under the tag.
        if(getCommentFragment()!=null)
            commentsTrans.remove(getCommentFragment());

        // The focused comment ID and object ID come from the intent; getLong yields 0 for a
        // missing extra.
        CommentsListFragment comments=CommentsListFragment.newInstance(conversationID
                ,getIntent().getExtras().getLong(INTENT_FOCUSED_COMMENT_ID)
                ,getIntent().getExtras().getLong(INTENT_OBJECT_ID));
        commentsTrans.add(R.id.commentsFragmentPlaceHolder,comments,TAG_FRAGMENT_COMMENTS).commit();
    }

    @Override
    protected boolean isBehindViewEnabled()
    {
        return false;
    }

    @Override
    protected boolean isLocationServiceNeeded()
    {
        return false;
    }

    @Override
    public boolean isActivityAddNewRecommendationFlow()
    {
        return false;
    }

    @Override
    public void restartData()
    {
        // Reloads the existing list, or places one if the conversation is known; with no fragment
        // and ID 0, nothing happens.
        if(getCommentFragment()!=null)
            getCommentFragment().restartData();
        else if(mConversationId!=0)
            placeCommentsFragment(mConversationId);
    }

    @Override
    public void commentEditClicked(GetComments.Comment comment)
    {
        // Putting the comment's text in the field and the cursor at its end turns the next send
        // into an update of this comment.
        mEditComment= comment;
        mCommentTextView.setText(comment.commentText);
        mCommentTextView.setSelection(mCommentTextView.getText().length());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if(mEditComment!=null)
            outState.putSerializable(RESTORE_EDITED_COMMENT,mEditComment);

        // Always saved, even when 0, so the restore check in onCreate finds the key after any
        // recreation.
        outState.putLong(RESTORE_CONVERSATION_ID,mConversationId);

        super.onSaveInstanceState(outState);
    }
}
