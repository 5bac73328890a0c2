package com.obdemex.main.View.Screens.Conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Enums.ObjectTypes;
import com.obdemex.main.Model.Responses.APIResponses.AddComment;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetComments;
import com.obdemex.main.Model.Responses.APIResponses.InlineItem;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.RecommendationItem;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Screen for writing a new response to a question, or editing an existing one when
 * INTENT_COMMENT_DETAILS is present. Recommendation titles picked into the text are tracked in
 * texts, shown highlighted while typing, and turned into recommendation format when posting.
 */
public class QuestionResponseActivity extends BaseActivity
{
    public static final String INTENT_QUESTION_ID = "QuestionResponseActivity.INTENT_QUESTION_ID";
    public static final String INTENT_CONVERSATION_ID = "QuestionResponseActivity.INTENT_CONVERSATION_ID";
	public static final String INTENT_COMMENT_DETAILS = "QuestionResponseActivity.INTENT_COMMENT_DETAILS";
    private static final String RESTORE_SELECTED_RECOMMENDATIONS = "QuestionResponseActivity.RESTORE_SELECTED_RECOMMENDATIONS";
	
    EditText mResponseText;
    TextView mPickItem;
    ArrayList<InlineItem> texts = new ArrayList<InlineItem>(); // stores
															    // selected
															    // items
    String currText,afterText; // stores text change for auto text changed
							    // presentation
	GetComments.Comment mEditComment;
		
    /**
     * NEW_TASK lets a caller that is not an activity start this screen. Edit mode is not set here;
     * it needs INTENT_COMMENT_DETAILS added separately.
     */
    public static Intent getIntent(long id,long conversationId, Context caller)
    {
        Intent intent = new Intent(caller, QuestionResponseActivity.class);
        intent.putExtra(INTENT_QUESTION_ID, id);
        intent.putExtra(INTENT_CONVERSATION_ID, conversationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResponseText = (EditText) findViewById(R.id.responseText);
        mPickItem = (TextView) findViewById(R.id.recommendationText);
		
		// In edit mode the existing comment fills the field and the pick bubble starts hidden.
		// Posting then updates that comment instead of adding a new one.
		if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(INTENT_COMMENT_DETAILS))
		{
			mEditComment = (GetComments.Comment) getIntent().getExtras().getSerializable(INTENT_COMMENT_DETAILS);
			spannedTextUtil comment = QuestionsParser.getFormattedAsSpanned(mEditComment.commentText, this, false, null, 0, 0);
			
			// Only the recommendation ID and title are copied. Each item's position in the text is
			// worked out later by updateText.
			for (RecommendationItem recommendation : mEditComment.commentInLineRecommendations) {
									                 
	             InlineItem item = new InlineItem();
	             item.fromRecommendationID = recommendation.recommendationID;
	             item.item = new ItemBasicDetails();
	             item.item.itemTitle = recommendation.itemTitle;
	             texts.add(item);
           }
			mResponseText.setText(comment.getString());
			mPickItem.setVisibility(View.GONE);
		}
		// This runs after the edit-mode setup, so a saved list replaces the one just built from
		// the intent.
		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_SELECTED_RECOMMENDATIONS) ){
			texts = (ArrayList<InlineItem>)savedInstanceState.getSerializable(RESTORE_SELECTED_RECOMMENDATIONS);
		}
        mResponseText.setSelection(mResponseText.getText().length()); // sets
																	    // cursor
																	    // at end
        mResponseText.requestFocus();       
        // if user has changed text, we need to make sure the autocomplete
		// updated appropriately
        mResponseText.addTextChangedListener(new TextWatcher() {
            @Override // we only use after text change to re-show autocomplete
			public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override// we use it to save current text, that way we can see if
						// user who is actually typing or we adding change to it
			public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // This snapshot is compared with afterText in updateText. A change that leaves the
                // string identical, such as setText with the same characters and new spans, is
                // ignored there, which stops updateText's own setText from looping.
                currText = s.toString();// current text
            }

            @Override
            public void afterTextChanged(Editable s) {
                // after we show auto complete based on prev code
                afterText = s.toString();
                // The bubble is placed after the last character. y is the top of the last line,
                // because the ascent is negative.
                int pos = mResponseText.length();
                Layout layout = mResponseText.getLayout();
                if (layout != null) {
                int line = layout.getLineForOffset(pos);
                int baseline = layout.getLineBaseline(line);
                int ascent = layout.getLineAscent(line);
                float x = layout.getPrimaryHorizontal(pos);
                float y = baseline + ascent;
				// we use this constant so ther will alteast this much distance
				// from the last character and textview
                int MARGIN_FROM_TEXT = 5;
				// minimal width of recommenation picker so reccn bubble won\'t
				// be odd looking
                int PICKER_MINIMAL_WIDTH = 150;
                // we decide here if to move recommendation bubble to new line
				// or not
                if (x + 
                		(mPickItem.getWidth() < PICKER_MINIMAL_WIDTH ? PICKER_MINIMAL_WIDTH : mPickItem.getWidth()) 
                		> mResponseText.getWidth()) 
				{
                    // if bubble will not fit, we move it to beggining of newest
					// line
                    x = -MARGIN_FROM_TEXT;
                    // Example: x = 400, picker width 100 (raised to 150), field width 500. Then
                    // 400 + 150 > 500, so the bubble moves to the start of the next line.
                    y += mResponseText.getLineHeight();
                }
                // we update view margin based on it's location
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPickItem
                        .getLayoutParams();
                // When the bubble wraps, x = -5 and the left margin becomes 5 + -5 = 0.
                params.setMargins((int) (MARGIN_FROM_TEXT + x), (int) y, 0, 0);
                mPickItem.setLayoutParams(params);
                // Every real text change shows the bubble again. itemSelected hides it after a
                // successful pick.
                mPickItem.setVisibility(View.VISIBLE);
                // now we need to update the inlineItems
                updateText("");
                }

            }
        });
        mPickItem.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mPickItem
                        .setBackgroundResource(hasFocus ? R.drawable.pickitem_field_pressed
                                : R.drawable.pickitem_field_idle);

            }
        });

        mPickItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// this is the action when user presses pick a recommendation (bubble)
				Intent chooseRecommendation = new Intent(QuestionResponseActivity.this, ChooseRecommendationActivity.class);
				// The current list goes to the chooser so it knows what is already picked.
				chooseRecommendation.putExtra("ChooseRecommendationActivity.INTENT_ALREADY_SELECTED", texts);
				// pass the conversation id along
				chooseRecommendation.putExtra("ChooseRecommendationActivity.INTENT_CONVERSATION_ID",getIntent().getExtras().getLong(INTENT_CONVERSATION_ID));
				
                // The ordinal is matched again in onActivityResult.
                startActivityForResult(chooseRecommendation,reqCodes.RECOMMENDATION_SELECTION.ordinal());
            }
        });
        
        mActionBarLogoFragment.setOnRightButtonClick(new ActionBarLogoFragment.OnRightButtonClick() {
			
			@Override
			public void onRightButtonClick() {
				// An empty field sends nothing and shows no message.
				if (!TextUtils.isEmpty(mResponseText.getText()))
                {
                    String commentText = getFormattedComment();
                    ArrayList<Long> fromRecommendationsIDs = new ArrayList<Long>();
                    // IDs are sent in list order, which updateText keeps sorted by position in the
                    // text.
                    for (InlineItem i : texts)
                    {
                        fromRecommendationsIDs.add(i.fromRecommendationID);
                    }
                    if(mEditComment != null)
                    {
                    	showProgressDialog(getString(R.string.questionResponseSendingQuestion));
                    	mAtomic.updateComment(mEditComment.commentID, getIntent().getLongExtra(INTENT_QUESTION_ID, 0), commentText,fromRecommendationsIDs, new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>() {
							
							@Override
							public void onAtomicSuccess(EmptyResponse.EmptyApiResponse result) {
								dismissPrograssDialog();
								Toast.makeText(QuestionResponseActivity.this, "Response updated", Toast.LENGTH_SHORT).show();
								finish();
							}
							
							@Override
							public void onAtomicErrorNotLogin() {
								dismissPrograssDialog();
								handleUserNotLoggedIn(false);
							}
							
							@Override
							public void onAtomicError(String data) {
								Loger.d(TAG, data);
								dismissPrograssDialog();
								Toast.makeText(QuestionResponseActivity.this, "Error updateding response", Toast.LENGTH_SHORT).show();
							}
						});
                    }
                    else
                    {
	                    showProgressDialog(getString(R.string.questionResponseSendingQuestion));
	                    
	                    mAtomic.addComment(ConversationSourceType.Question, getIntent().getLongExtra(INTENT_QUESTION_ID, 0), commentText,fromRecommendationsIDs, new ApiAtomicMethods.OnAtomicCommandFinished<AddComment.AddCommentResponse>() {
	
							@Override
							public void onAtomicSuccess(AddComment.AddCommentResponse result) {
								dismissPrograssDialog();
								Toast.makeText(QuestionResponseActivity.this, "Response Added", Toast.LENGTH_SHORT).show();
								// CLEAR_TOP brings back the question screen already on the stack
								// instead of stacking a new copy.
								Intent i = ViewQuestionActivity.getIntent(getIntent().getLongExtra(INTENT_QUESTION_ID, 0), QuestionResponseActivity.this);
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(i);
								finish();
							}
	
							@Override
							public void onAtomicErrorNotLogin() {
								dismissPrograssDialog();
								handleUserNotLoggedIn(false);
							}
	
							@Override
							public void onAtomicError(String data) {
								Loger.d(TAG, "response add error : " + data);
								dismissPrograssDialog();
								Toast.makeText(QuestionResponseActivity.this, "Error adding response", Toast.LENGTH_SHORT).show();
							}
						});
                    }
                }
			}
		});
    }

    /**
     * Builds the text to send. Each title in texts is replaced with its recommendation format,
     * working left to right. Items must be in text order, and each title must appear at or after
     * the end of the previous one. Example: "try Pizza and Tea" with [Pizza, Tea] gives "try " +
     * fmt(Pizza) + " and " + fmt(Tea); lastIndex after Pizza is 4 + 5 = 9.
     */
    private String getFormattedComment()
    {
        String fullText = mResponseText.getText().toString();
        int lastIndex = 0;
        String formattedText = "";
        if (texts.size() > 0) // if we have inline items (need to format the
								// string)
        {
            for (InlineItem i : texts)
            {

                String tempString = fullText.substring(lastIndex,
                        fullText.indexOf(i.item.itemTitle, lastIndex));

                formattedText += tempString;

                formattedText += QuestionsParser.createRecommendationFormat(ObjectTypes.Favorite, i.fromRecommendationID, i.item.itemTitle);

                lastIndex += tempString.length()
                        + i.item.itemTitle.length();

            }
            String tempString = fullText.substring(lastIndex,
                    fullText.length());

            formattedText += tempString;

            return formattedText;
        }
        return fullText;
    }

    /**
     * A title already in the list is ignored. Nothing changes and the bubble stays visible.
     */
    public void itemSelected(InlineItem item)
    {
        boolean isValid = true;
        // check item is't duplicate
        for (InlineItem i : texts)
        {
            if (item.item.itemTitle.equals(i.item.itemTitle))
            {
                isValid = false;
                break;
            }
        }
        if (isValid)
        {

            texts.add(item);
            // The title is appended to the end of the text, and the cursor then moves after it.
            updateText(item.item.itemTitle);
            mResponseText.setSelection(mResponseText.getText().length());
            mPickItem.setVisibility(View.GONE);
        }

    }

    /**
     * Finds where each picked title sits in the text, drops titles no longer found, and rebuilds
     * the highlighted text when the set or order changed. An empty newItem means the call came
     * from the text watcher.
     */
    private void updateText(String newItem)
    {
        if (newItem.equals("") && currText != null && afterText != null)
        {
            // we check its not user
			// editting cause if yes
			// let system handle the
			// textChange
            if (currText.equals(afterText))
            {
                return;
            }
        }
        // in this function we will decide what
		// string will be shown
        String fullText = mResponseText.getText().toString();

        boolean newTextAdded = false;
        // holds old list so we can compare
		// after operation
        ArrayList<InlineItem> newList = (ArrayList<InlineItem>) texts.clone();

        if (!newItem.equals(""))
        {
            fullText += newItem;
            newTextAdded = true;
        }

        for (InlineItem item : texts)
        {
            // No real index equals -99, so stale positions from the last pass can't make
            // findUniqueAppearance skip a match.
            item.index = -99; // we put this value so after the update, will be
								// easier to see that all values are updated
        }

        if (texts.size() > 0)
        {
            // sort the list so the longer texts will be first, that way if
			// text is substring and has same index, the correct one will be
			// earlier
            Collections.sort(texts, new InlineItemsLengthComparer());
            Iterator<InlineItem> iter = texts.iterator();
            // we update index of all items
            while (iter.hasNext())
            {
                InlineItem item = iter.next();
				// combination of indexOf and lastIndex which removes items if
				// not found should guarantee correct iteration
				// and remove whenever needed
                int tempIndex = findUniqueAppearance(fullText, 0, texts,
                        item.item.itemTitle);
                if (tempIndex != -1)
                {

                    item.index = tempIndex;
                } else
                {
                    // A title the user deleted from the text leaves the list, and this forces a
                    // full rebuild so its highlight is dropped.
                    iter.remove();
                    newTextAdded = true; // we assume new text was created so
											// we can easily make sure all
											// formatting is removed
                }
            }
        }

        // Restores text order, which the rebuild loop below and getFormattedComment depend on.
        Collections.sort(texts, new InlineItemsIndexComparer());
        if (!newTextAdded)
        {
            // before we create the spannable string, we check for text changed
			// (if text changed, we need to replace the text
			// if not, we useually can update edittext based on removing the
			// extra color
            for (int i = 0; i < texts.size(); i++)
            {
                // This is reached only when nothing was removed, so both lists have the same
                // length.
                if (!texts.get(i).item.itemTitle
                        .equals(newList.get(i).item.itemTitle))
                {
                    newTextAdded = true;
                    break;
                }
            }
        }

        int lastIndex = 0;
        // we now create the spanned string using list of recommendations
        spannedTextUtil s = new spannedTextUtil();
        // Plain text between titles is copied as is, and each title is colored light blue.
        if (newTextAdded)
        {
            for (InlineItem i : texts)
            {

                String tempString = fullText.substring(lastIndex,
                        fullText.indexOf(i.item.itemTitle, lastIndex));

                s.append(tempString);

                s.append(i.item.itemTitle, spannedTextUtil.SpannedColor.tag_light_blue);
                lastIndex += tempString.length()
                        + i.item.itemTitle.length();

            }
            String tempString = fullText.substring(lastIndex,
                    fullText.length());

            s.append(tempString);

        }
		// this means we didn't find any recommendations and had no formatting
        else if (texts.size() == 0)
        {
            s.append(fullText);
        }

        // if there is a new text (new recommendation added/updated) we change
		// the text
        // try to keep cursor on original location as much as possible
        if (newTextAdded && !s.getString().toString().equals("")) {
        
            // The old cursor offset is kept, limited to the new length.
            int start = mResponseText.getSelectionStart();
            mResponseText.setText(s.getString());
            // if adding text moved cursor out of text, we set it to limits
            if (start > mResponseText.length()) {
                start = mResponseText.length();
            }
            mResponseText.setSelection(start);
        }

    }

    // this function makes sure text is certainly unqiuque (not part of another
	// already presented item)
    private int findUniqueAppearance(String fullText, int beginingIndex,
            ArrayList<InlineItem> recommendations, String item)
    {
        int index = fullText.indexOf(item, beginingIndex);
        if (index != -1)
        {
            for (InlineItem i : recommendations)
            {
                if (i.index >= 0 && index < i.index + i.item.itemTitle.length()
                        && index + item.length() > i.index)
                {
                    return findUniqueAppearance(fullText, index + 1,
                            recommendations, item);
                }
            }
            return index;
        }
        return -1;
    }

    /**
     * Orders by ascending index.
     */
    public static class InlineItemsIndexComparer implements
            Comparator<InlineItem>
    {

        @Override
        public int compare(InlineItem lhs, InlineItem rhs)
        {
            return lhs.index > rhs.index ? 1 : -1;
        }

    }

    /**
     * Orders longest title first.
     */
    public static class InlineItemsLengthComparer implements
            Comparator<InlineItem>
    {

        @Override
        public int compare(InlineItem lhs, InlineItem rhs)
        {
            return lhs.item.itemTitle.length() < rhs.item.itemTitle
                    .length() ? 1 : -1;
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A cancelled chooser or another request code leaves the list unchanged.
    	if(requestCode == reqCodes.RECOMMENDATION_SELECTION.ordinal() && resultCode == RESULT_OK)
    	{
    		itemSelected((InlineItem)data.getExtras().getSerializable("ChooseRecommendationActivity.INTENT_RETURN_SELECTED_RECOMMENDATION"));
    	}
    }
    
    @Override
    protected Bundle getActionBarBundle() {
    	
    	Bundle bund = super.getActionBarBundle();
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.questionResponseHeadline));
        bund.putInt("ActionBarFragment.right_button_draw", R.drawable.btn_post);
    	return bund;
    };
	
	@Override
	protected boolean isBehindViewEnabled() {
		return false;
	}
	@Override
	protected boolean isLocationServiceNeeded() {
		
		return false;
	}
	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}
	/**
	 * The list is saved even when empty, so on restore onCreate replaces whatever it built from
	 * the intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if(texts != null)
		{
			outState.putSerializable(RESTORE_SELECTED_RECOMMENDATIONS, texts);
		}
		super.onSaveInstanceState(outState);
	}
	@Override
	public int getActivityLayout() {
		return R.layout.activity_answer_question;
	}

}
