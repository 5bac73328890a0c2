/*
 * Binds each comment to a list row showing the creator's picture, one spanned text with the
 * creator's full name followed by the parsed comment body, and the time since posting. If the
 * hosting BaseActivity's isOwnActivityViewed returns true for the creator's account ID, the row
 * shows an edit button that opens an Edit/Delete/Cancel dialog. Otherwise the row shows a button
 * that opens FollowActivity for the creator. Edit goes to the listener from setOnEditAction when
 * one is set, and to QuestionResponseActivity otherwise. Delete sends the comment ID together with
 * the ID from setObjectId. The adapter's context is cast to BaseActivity and to
 * BaseFragment.ImageLoaderInterface, so it must be an activity that is both.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetComments;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.OptionsDialogFragment;
import com.obdemex.main.View.Components.ProfilePicView;
import com.obdemex.main.View.Screens.Follow.FollowActivity;

import java.util.ArrayList;

public class CommentsAdapter extends BaseArrayAdapter<GetComments.Comment, CommentsAdapter.ViewHolder> {
    private static final String TAG = "CommentsAdapter";
    /**
     * Passed as the second argument to deleteComment. It stays 0 until setObjectId is called, so
     * set it before a delete can be chosen.
     */
    long mObjectId;


    /**
     * Holds the row views that createViewHolder looks up, so setDataToView can bind without
     * searching the layout again.
     */
    public class ViewHolder {
        ProfilePicView accountPicture;
        TextView responseText;
        TextView responseTime;
        ImageButton editQuestion;
        ImageButton tagExpert;
    }

    public CommentsAdapter(Context context) {
        super(context);
    }

    public void setObjectId(long relatedObjectID) {
        mObjectId = relatedObjectID;
    }

    @Override
    protected void setDataToView(ViewHolder vh, int position, final GetComments.Comment data) {
        // Throws ClassCastException if the adapter was built with a context that does not
        // implement ImageLoaderInterface.
        vh.accountPicture.init(data.commentCreator, (BaseFragment.ImageLoaderInterface) getContext());
        spannedTextUtil commenterAndResponse = new spannedTextUtil();
        // The creator's name goes first, in light blue, followed by two spaces that separate it
        // from the comment text.
        commenterAndResponse.append(data.commentCreator.getFullName() + "  ",
                spannedTextUtil.SpannedColor.tag_light_blue);

        // The parser gets the builder that already holds the name and returns the builder to use
        // from here on, so the variable is reassigned.
        commenterAndResponse = QuestionsParser.getFormattedAsSpanned(data.commentText, getContext(),
                true, commenterAndResponse, 0, 0);
        vh.responseText.setText(commenterAndResponse.getString());
        // Without this movement method, link spans produced by the parser would render but not
        // respond to taps.
        vh.responseText.setMovementMethod(LinkMovementMethod.getInstance());
        vh.responseTime.setText(Tools.calculateTimeDiffrence(data.createdDateTime, TimeStringFormat.TIME_FORMAT_LONG, getContext()));

        // Each branch sets the visibility of both buttons and replaces the click listener.
        // Recycled rows would otherwise keep the buttons and actions of the comment they showed
        // before.
        if (((BaseActivity) getContext()).isOwnActivityViewed(data.commentCreator.accountID)) {
            vh.tagExpert.setVisibility(View.GONE);
            vh.editQuestion.setVisibility(View.VISIBLE);
            vh.editQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The order of these strings fixes the indices used by the switch below: 0 is
                    // Edit, 1 is Delete, 2 is Cancel. Cancel matches no case, so it only closes
                    // the dialog.
                    ArrayList<String> optionsTexts = new ArrayList<String>();
                    optionsTexts.add(getContext().getString(R.string.Edit));
                    optionsTexts.add(getContext().getString(R.string.Delete));
                    optionsTexts.add(getContext().getString(R.string.Cancel));

                    OptionsDialogFragment editDialog = new OptionsDialogFragment();
                    Bundle optionsBundle = new Bundle();
                    optionsBundle.putSerializable("OptionsDialogFragment.OPTIONS_ARRAY", optionsTexts);
                    optionsBundle.putSerializable("OptionsDialogFragment.OPTIONS_HINT", getContext().getString(R.string.viewQuestionCommentHint));
                    editDialog.setArguments(optionsBundle);

                    editDialog.setSelectionLictener(new OptionsDialogFragment.onOptionSelected() {
                        @Override
                        public void optionSelected(int optionIndex) {
                            switch (optionIndex) {
                                case 0: {
                                    // With no edit listener set, the whole comment and its
                                    // conversation ID are sent as extras to a separate editing
                                    // screen.
                                    if (mCommentEditListener == null) {
                                        Intent intent = new Intent(getContext(), QuestionResponseActivity.class);
                                        intent.putExtra("QuestionResponseActivity.INTENT_COMMENT_DETAILS", data);
                                        intent.putExtra("QuestionResponseActivity.INTENT_CONVERSATION_ID", data.conversationID);
                                        getContext().startActivity(intent);
                                    } else {
                                        mCommentEditListener.commentEditClicked(data);
                                    }
                                    break;
                                }
                                case 1: {
                                    // On success only a toast is shown. The comment is not removed
                                    // from this adapter here.
                                    new ApiAtomicMethods(getContext()).deleteComment(data.commentID, mObjectId, new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>() {
                                        @Override
                                        public void onAtomicSuccess(EmptyResponse.EmptyApiResponse result) {
                                            Toast.makeText(getContext(), "Comment deleted", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onAtomicErrorNotLogin() {
                                            Loger.d(TAG, "not logged in");
                                            Toast.makeText(getContext(), "login error", Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onAtomicError(String data) {
                                            Loger.d(TAG, data);
                                            Toast.makeText(getContext(), "ooops error", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    break;
                                }
                            }
                        }
                    });
                    // A null tag means the dialog cannot be looked up by tag later.
                    editDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), null);
                }
            });
        } else {
            vh.editQuestion.setVisibility(View.GONE);
            vh.tagExpert.setVisibility(View.VISIBLE);
            vh.tagExpert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the creator's follow screen with the unfollow button hidden.
                    Intent followIntent = new Intent(getContext(), FollowActivity.class);
                    followIntent.putExtra("FollowActivity.INTENT_ACCOUNT_ID", data.commentCreator.accountID);
                    followIntent.putExtra("FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON", false);
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from the adapter's context.
                    followIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(followIntent);
                }
            });
        }
    }

    @Override
    protected
    ViewHolder createViewHolder(View viewToExtract) {
        // Every ID must exist in list_item_response, or the matching field stays null and binding
        // fails on it.
        ViewHolder holder = new ViewHolder();
        holder.accountPicture = (ProfilePicView) viewToExtract.findViewById(R.id.profilePicture);
        holder.responseText = (TextView) viewToExtract.findViewById(R.id.responseCommenterAndText);
        holder.responseTime = (TextView) viewToExtract.findViewById(R.id.responseTime);
        holder.editQuestion = (ImageButton) viewToExtract.findViewById(R.id.btnEditQuestion);
        holder.tagExpert = (ImageButton) viewToExtract.findViewById(R.id.btnTagExpert);
        return holder;
    }

    @Override
    protected int getItemLayout(int position) {
        return R.layout.list_item_response;
    }

    /**
     * Null by default, in which case Edit opens QuestionResponseActivity.
     */
    onEditCommentInterface mCommentEditListener;

    public interface onEditCommentInterface {
        public void commentEditClicked(GetComments.Comment editedComment);
    }

    public void setOnEditAction(onEditCommentInterface listener) {
        mCommentEditListener = listener;
    }
}
