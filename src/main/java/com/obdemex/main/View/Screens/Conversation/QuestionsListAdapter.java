/*
 * Each question row is filled in here: the question text goes through the parser as spanned text,
 * then recommendation and response counts, elapsed time, and edit and delete buttons are bound.
 * createViewHolder looks up the row's views once per row view, and setDataToView fills them for
 * each position. Edit opens the question editor with the row's question details. Delete sends an
 * API request and reports the outcome with a toast.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetQuestions;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;

import java.util.List;

public class QuestionsListAdapter extends
		BaseArrayAdapter<GetQuestions.QuestionDetailsAndCommenters, QuestionsListAdapter.ViewHolder> {

	public QuestionsListAdapter(Context context) {
		super(context);
	}

	public QuestionsListAdapter(Context context, List<GetQuestions.QuestionDetailsAndCommenters> objects) {
		super(context, objects);
	}

	/**
	 * Holds the row's view references so binding does not search the layout again.
	 */
	public class ViewHolder {
		TextView questionText;
		TextView commentsCount;
		TextView recommendationCount;
		TextView timeElapsed;
		ImageButton editQuestion, deleteQuestion;
	}

	@Override
	protected void setDataToView(ViewHolder viewHolder, int position, final GetQuestions.QuestionDetailsAndCommenters data) {
		spannedTextUtil s = QuestionsParser.getFormattedAsSpanned(data.questionDetails.questionText, getContext(), true, null, data.questionDetails.questionID, 0);
		
		viewHolder.questionText.setText(s.getString());
		viewHolder.questionText.setText(s.getString());
		// Counts are shown as the raw number, a space, then a localized label, such as "3 " plus
		// the recommendations label.
		viewHolder.recommendationCount.setText(data.questionDetails.questionRecommendations+" " + getContext().getString(R.string.viewQuestionRecommendationCount));
		// The responses label starts with "* " to set it apart from the recommendation count.
		viewHolder.commentsCount.setText("* "+data.questionDetails.questionComments+" " + getContext().getString(R.string.viewQuestionResponsesCount));
		String timeAgo = Tools.calculateTimeDiffrence(data.questionDetails.createdDateTime, TimeStringFormat.TIME_FORMAT_LONG, getContext()) ;
		// With no time string, the elapsed-time label is cleared.
		if(!TextUtils.isEmpty(timeAgo))
			viewHolder.timeElapsed.setText(getContext().getString(R.string.viewQuestionRecommendationTime) +  timeAgo);
		else
			viewHolder.timeElapsed.setText("");
		
		// Listeners are set again on every bind, which replaces the old ones. A reused row view
		// therefore acts on the item it now shows, captured through the final data parameter.
		viewHolder.editQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),AskQuestionActivity.class);
				intent.putExtra("AskQuestionActivity.INTENT_QUESTION_TO_EDIT", data.questionDetails);
				getContext().startActivity(intent);
			}
		});
		viewHolder.deleteQuestion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new ApiAtomicMethods is built per click from the adapter's context. The
				// success handler only shows a toast and leaves the adapter's list as it is.
				new ApiAtomicMethods(getContext()).deleteQuestion(data.questionDetails.questionID,new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>(){

					@Override
					public void onAtomicSuccess(EmptyResponse.EmptyApiResponse result) {
						Toast.makeText(getContext(), "Question deleted", Toast.LENGTH_SHORT).show();
						
					}

					@Override
					public void onAtomicError(String data) {
						Toast.makeText(getContext(), "Error deleting question", Toast.LENGTH_SHORT).show();
					}

					// The context must be a BaseActivity, or this cast throws ClassCastException.
					@Override
					public void onAtomicErrorNotLogin() {
						((BaseActivity)getContext()).handleUserNotLoggedIn(false);
					}});
			}
		});
	}

	@Override
	protected ViewHolder createViewHolder(View viewToExtract) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.questionText = (TextView) viewToExtract.findViewById(R.id.listItemQuestionText);
		viewHolder.commentsCount = (TextView) viewToExtract.findViewById(R.id.listItemCommentsCount);
		viewHolder.recommendationCount = (TextView) viewToExtract.findViewById(R.id.listItemRecommendationsCount);
		viewHolder.timeElapsed = (TextView) viewToExtract.findViewById(R.id.listItemTimeElapsed);
		viewHolder.editQuestion = (ImageButton)viewToExtract.findViewById(R.id.editQuestion);
		viewHolder.deleteQuestion = (ImageButton)viewToExtract.findViewById(R.id.deleteQuestion);
		return viewHolder;
	}

	/**
	 * Every position uses the same row layout, so the position argument is ignored.
	 */
	@Override
	protected int getItemLayout(int postionToInflate) {
		return R.layout.list_item_question_item;
	}

}
