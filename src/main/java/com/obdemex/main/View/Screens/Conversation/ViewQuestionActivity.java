/*
 * Shows one question with its asker, its text and two tabbed lists (answers and recommendations),
 * and lets the user answer, edit, delete, follow or unfollow it. The question id travels in the
 * intent under the leading-id key written by getIntent. The overrides below give the request its
 * API name, id parameter name and response class. Each successful load runs
 * onLoadFinishedSuccessfully, which fills the header, rebuilds both list fragments and wires the
 * buttons. Two local broadcast receivers compare changed ids with that same intent id, drop the
 * fragments and call restartData. mQuestionDetails holds the last loaded question; the edit and
 * follow actions read it, and it is kept across instance-state saves.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.FollowActionTypeEnum;
import com.obdemex.main.Model.Enums.FollowObjectTypeEnum;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.APIResponses.Follow;
import com.obdemex.main.Model.Responses.APIResponses.GetQuestion;
import com.obdemex.main.Model.Responses.APIResponses.GetQuestions;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.OptionsDialogFragment;
import com.obdemex.main.View.Screens.Conversation.Fragments.CommentsListFragment;
import com.obdemex.main.View.Screens.Conversation.Fragments.QuestionRecommendationListFragment;

import java.util.ArrayList;

public class ViewQuestionActivity extends BaseRestActivity<GetQuestion.GetQuestionResponse> implements
		AbsListView.OnScrollListener {

	/**
	 * Extra key for a comment to focus; only added when nonzero, and read back with getLong, which
	 * yields 0 when the extra is absent.
	 */
	public static final String INTENT_COMMENT_ID_TO_FOUCUS = "ViewQuestionActivity.INTENT_COMMENT_ID_TO_FOUCUS";
	/**
	 * Bundle key under which mQuestionDetails is saved and restored.
	 */
	private static final String RESTORE_QUESTION_DETAILS = "ViewQuestionActivity.RESTORE_QUESTION_DETAILS";

	/**
	 * Zero means no comment to focus, so the extra is left out; getIntent(12, 0, ctx) carries only
	 * question id 12, and the answers fragment later receives 0 either way.
	 */
	public static Intent getIntent(long questionId, long commentIdToFocus,
			Context caller) {
		Intent i = getIntent(questionId, caller);
		if (commentIdToFocus != 0) {
			i.putExtra(INTENT_COMMENT_ID_TO_FOUCUS, commentIdToFocus);
		}

		return i;
	}

	/**
	 * The id is stored under the same key the receivers and onDeleteQuestionClick read back, so
	 * this is the key that identifies the screen's question.
	 */
	public static Intent getIntent(long questionId, Context caller) {
		Intent i = new Intent(caller, ViewQuestionActivity.class);
		i.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", questionId);
		return i;
	}

	/**
	 * Current list fragments; removeResultFragments re-reads them from the fragment manager by tag
	 * before removing them.
	 */
	private CommentsListFragment answers;
	private QuestionRecommendationListFragment recommendations;
	/**
	 * Tags used to add, find, show and hide the two fragments that share one container.
	 */
	protected static final String TAG_FRAGMENT_ANSWERS = "ViewQuestionActivity.TAG_FRAGMENT_ANSWERS";
	protected static final String TAG_FRAGMENT_RECOMMENDATIONS = "ViewQuestionActivity.TAG_FRAGMENT_RECOMMENDATIONS";

	/**
	 * The question part of the last successful response; null until a load or restore, then the
	 * same object the options menu reads follow state from.
	 */
	private GetQuestions.QuestionDetails mQuestionDetails;

	/*
	 * Reload question when it changed
	 */
	private BroadcastReceiver mQuestionChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The id of this screen's question is kept under this key by getIntent(long, Context).
			// The broadcast carries the changed question's id, and only a match drops the result
			// fragments and reloads. A deleted question is not reloaded: its screen is closing.
			if (getIntent().getExtras().getLong("com.obdemex.main.View.BaseRestActivity.leadingId") == intent
					.getExtras()
					.getLong("ApiAtomicMethods.INTENT_CHANGED_QUESTION_ID")
					&& !intent.hasExtra("ApiAtomicMethods.INTENT_DELETED_QUESTION_ID")) {
				removeResultFragments();
				restartData();
			}
		}
	};

	/*
	 * Reload question when its comments changed
	 */
	private BroadcastReceiver mCommentsChangeReceiver = new BroadcastReceiver() {

		// Unlike the question receiver, there is no deletion check: any comment change whose
		// object id equals this question id drops the fragments and reloads the whole screen.
		@Override
		public void onReceive(Context context, Intent intent) {

			Loger.d("BROAD", "got : "
					+ intent.getExtras().getLong(
							"ApiAtomicMethods.INTENT_COMMENT_CHANGED_OBJECT_ID"));
			Loger.d("BROAD",
					"and i'm: "
							+ getIntent().getExtras().getLong(
									"com.obdemex.main.View.BaseRestActivity.leadingId"));

			if (getIntent().getExtras().getLong("com.obdemex.main.View.BaseRestActivity.leadingId") == intent
					.getExtras()
					.getLong("ApiAtomicMethods.INTENT_COMMENT_CHANGED_OBJECT_ID")) {
				Loger.d("BROAD", "So reload meeeeeee");
				removeResultFragments();
				restartData();
			}
		}
	};

	/**
	 * Any clicked view other than AnswersTab counts as the recommendations tab. The chosen
	 * fragment is shown and the other hidden only when the chosen one exists and is hidden, so
	 * repeated taps do nothing, and show/hide keeps both lists alive instead of recreating them.
	 */
	private View.OnClickListener tabClicked = new View.OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			if (v == ViewQuestionActivity.this.findViewById(R.id.AnswersTab)) {
				if (getSupportFragmentManager().findFragmentByTag(
						TAG_FRAGMENT_ANSWERS) != null
						&& !getSupportFragmentManager().findFragmentByTag(
								TAG_FRAGMENT_ANSWERS).isVisible()) {
					getSupportFragmentManager()
							.beginTransaction()
							.show(getSupportFragmentManager()
									.findFragmentByTag(TAG_FRAGMENT_ANSWERS))
							.hide(getSupportFragmentManager()
									.findFragmentByTag(
											TAG_FRAGMENT_RECOMMENDATIONS))
							.commit();
				}
			} else {
				if (getSupportFragmentManager().findFragmentByTag(
						TAG_FRAGMENT_RECOMMENDATIONS) != null
						&& !getSupportFragmentManager().findFragmentByTag(
								TAG_FRAGMENT_RECOMMENDATIONS).isVisible()) {
					getSupportFragmentManager()
							.beginTransaction()
							.show(getSupportFragmentManager()
									.findFragmentByTag(
											TAG_FRAGMENT_RECOMMENDATIONS))
							.hide(getSupportFragmentManager()
									.findFragmentByTag(TAG_FRAGMENT_ANSWERS))
							.commit();
				}
			}
		};
	};

	/**
	 * The location is put in mRequestParams before initLoader so the load is set up with it;
	 * receivers registered here are unregistered in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleIntent();

		// Set tabs listeners
		findViewById(R.id.AnswersTab).setOnClickListener(tabClicked);
		findViewById(R.id.RecommendationsTab).setOnClickListener(tabClicked);

		mRequestParams.putString("location", getLocationCoordinates());
		initLoader();

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mQuestionChangeReceiver,
				new IntentFilter("ApiAtomicMethods.BROADCAST_QUESTION_CHENGED"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mCommentsChangeReceiver,
				new IntentFilter("ApiAtomicMethods.BROADCAST_COMMENT_CHANGED"));

	}

	/**
	 * Adds the screen headline as center text to the action-bar bundle the base class builds.
	 */
	@Override
	protected Bundle getActionBarBundle() {
		Bundle bund = super.getActionBarBundle();
		bund.putString("ARGUMENT_CENTER_IMAGE_TEXT",
				getString(R.string.ViewQuestionHeadline));
		return bund;
	}

	@Override
	public int getActivityLayout() {
		return R.layout.activity_view_question;
	}

	@Override
	protected String getLeadingIdParamName() {
		return "questionID";
	}

	@Override
	protected boolean handleExtraFromIntent(Bundle extraFromIntent) {
		return false;
	}

	@Override
	protected String getRequestApiName() {
		return getString(R.string.api_get_question);
	}

	@Override
	protected Class getResponseClassType() {
		return GetQuestion.GetQuestionResponse.class;
	}

	/**
	 * Runs after every successful load, including reloads triggered by the receivers, so each step
	 * replaces what an earlier load set. qDetails is captured by the click listeners below, so
	 * they act on the question from this load.
	 */
	@Override
	protected void onLoadFinishedSuccessfully(
			GetQuestion.GetQuestionResponse newResponse, boolean isTheDataNew) {

		final GetQuestion.GetQuestionDataFields qDetails = newResponse.DataFields;
		mQuestionDetails = qDetails.question;

		setQuestionMainDetails(qDetails);

		// Set handler to respond
		findViewById(R.id.answerBtn).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						respondToQuestion(qDetails.question.questionID,
								qDetails.question.conversationID);
					}
				});

		// Example: 3 recommendations show the tab strip and hide the answers fragment so
		// recommendations appear first; 0 recommendations with 2 comments hides the strip and the
		// recommendations fragment, leaving answers.
		final boolean areRecommendationsReceived = qDetails.questionRecommendations
				.size() > 0;

		// Set recommendations tabs
		findViewById(R.id.AnswersRecommendationTabs)
				.setVisibility(
						areRecommendationsReceived ? View.VISIBLE : View.GONE);

		// If no recommendations and no answers...
		if (qDetails.questionRecommendations.size() == 0
				&& qDetails.questionComments.size() == 0) {
			// With neither list to show, the list container is replaced by a prompt that opens the
			// same response screen as the answer button.
			findViewById(R.id.responseRecommendationListFragment).setVisibility(
					View.GONE);
			findViewById(R.id.addYourRecommendation).setVisibility(
					View.VISIBLE);
			findViewById(R.id.addYourRecommendation).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							respondToQuestion(qDetails.question.questionID,
									qDetails.question.conversationID);
						}
					});

		} else { // There are recommendations or answers...
			findViewById(R.id.responseRecommendationListFragment)
					.setVisibility(View.VISIBLE);
			findViewById(R.id.addYourRecommendation).setVisibility(View.GONE);

			// The focus id is 0 when the intent had no INTENT_COMMENT_ID_TO_FOUCUS extra.
			final CommentsListFragment newAnswers = CommentsListFragment
					.newInstance(
							qDetails.question.conversationID,
							getIntent()
									.getExtras()
									.getLong(
											ViewQuestionActivity.INTENT_COMMENT_ID_TO_FOUCUS),
							qDetails.question.questionID);
			// Both fragments report scrolling to this activity, so scrolling either list collapses
			// the header.
			newAnswers.setScrollListener(this);

			final QuestionRecommendationListFragment newRecommendations = QuestionRecommendationListFragment
					.newInstance(qDetails.question.questionID,
							qDetails.question.conversationID,
							qDetails.questionRecommendations);
			newRecommendations.setScrollListener(this);

			/*
			 * Remove existing fragments before adding the new ones
			 */
			removeResultFragments();

			// Save refrences
			answers = newAnswers;
			recommendations = newRecommendations;

			// The add is posted rather than committed directly; removeResultFragments just posted
			// its removal to a handler on the same thread, and messages run in posting order, so
			// the old fragments leave the container before the new ones are added under the same
			// tags.
			new Handler().post(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					getSupportFragmentManager()
							.beginTransaction()
							.add(R.id.responseRecommendationListFragment,
									newAnswers, TAG_FRAGMENT_ANSWERS)
							.add(R.id.responseRecommendationListFragment,
									newRecommendations,
									TAG_FRAGMENT_RECOMMENDATIONS)
							.hide(areRecommendationsReceived ? newAnswers
									: newRecommendations).commit();
				}
			});

		}

		// Owners get Edit and Delete; everyone else gets Follow or Unfollow by the current follow
		// flag; Cancel is always last. The selection handler maps indexes the same way, so Cancel
		// (index 2 for owners, 1 otherwise) matches no case and only closes the dialog.
		findViewById(R.id.btnQuestionMoreOptions).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> optionsTexts = new ArrayList<String>();
						if (isOwnActivityViewed(qDetails.questionAsker.accountID)) {
							optionsTexts.add(getString(R.string.Edit));
							optionsTexts.add(getString(R.string.Delete));
						} else {
							// qDetails.question is the same object as mQuestionDetails, so the
							// flag flipped by a successful follow call changes this label the next
							// time the menu opens.
							if (qDetails.question.followData.isFollowing) {
								optionsTexts.add(getString(R.string.Unfollow));
							} else {
								optionsTexts.add(getString(R.string.Follow));
							}
						}
						optionsTexts.add(getString(R.string.Cancel));

						OptionsDialogFragment editDialog = new OptionsDialogFragment();
						Bundle optionsBundle = new Bundle();
						optionsBundle.putSerializable(
								"OptionsDialogFragment.OPTIONS_ARRAY",
								optionsTexts);
						optionsBundle
								.putSerializable(
										"OptionsDialogFragment.OPTIONS_HINT",
										getString(R.string.viewQuestionQuestionHint));
						editDialog.setArguments(optionsBundle);
						editDialog
								.setSelectionLictener(new OptionsDialogFragment.onOptionSelected() {

									@Override
									public void optionSelected(int optionIndex) {
										// Ownership is checked again at selection so the index is
										// read against the same list that was built.
										if (isOwnActivityViewed(qDetails.questionAsker.accountID)) {
											switch (optionIndex) {
											case 0:
												onEditQuestionClick();
												break;
											case 1:
												onDeleteQuestionClick();
												break;
											}
										} else {
											switch (optionIndex) {
											// Index 0 for non-owners is Follow or Unfollow;
											// onUnfollowQuestionClick picks the direction from the
											// current flag itself.
											case 0:
												onUnfollowQuestionClick();
												break;
											}
										}
									}
								});
						editDialog.show(
								ViewQuestionActivity.this
										.getSupportFragmentManager(), null);
					}
				});
	}

	/**
	 * Looks fragments up by tag, not from the fields, so it also finds fragments the manager kept
	 * after the activity was recreated. Removal happens only when both exist and is posted;
	 * commitAllowingStateLoss lets it run even after state was saved. The fields keep pointing at
	 * the old fragments until the caller reassigns them.
	 */
	private void removeResultFragments() {
		answers = (CommentsListFragment) this
				.getSupportFragmentManager().findFragmentByTag(
						TAG_FRAGMENT_ANSWERS);
		recommendations = (QuestionRecommendationListFragment) this
				.getSupportFragmentManager().findFragmentByTag(
						TAG_FRAGMENT_RECOMMENDATIONS);
		if (answers != null && recommendations != null) {
			final CommentsListFragment oldAnswers = answers;
			final QuestionRecommendationListFragment oldRecommendations = recommendations;
			new Handler().post(new Runnable() {

				@SuppressWarnings("deprecation")
				@Override
				public void run() {
					getSupportFragmentManager().beginTransaction()
							.remove(oldAnswers).remove(oldRecommendations)
							.commitAllowingStateLoss();
				}
			});

		}
	}

	/**
	 * Opens the response screen for this question and its conversation.
	 */
	private void respondToQuestion(long questionID, long conversationID) {
		startActivity(QuestionResponseActivity.getIntent(questionID,
				conversationID, ViewQuestionActivity.this));
	}

	/**
	 * Fills the header from the asker and the question, with the creation time shown as a long
	 * relative time. The question text is converted by QuestionsParser and given
	 * LinkMovementMethod so links in it respond to taps.
	 */
	private void setQuestionMainDetails(
			final GetQuestion.GetQuestionDataFields qDetails) {

		// Set general info: user image, name and question time
		load(qDetails.questionAsker.profileImageURL,
				(ExtendedImageView) findViewById(R.id.profilePicture));
		((TextView) findViewById(R.id.accountName)).setText(qDetails.questionAsker.getFullName());
		((TextView) findViewById(R.id.questionTime)).setText(Tools
				.calculateTimeDiffrence(
						qDetails.question.createdDateTime,
						TimeStringFormat.TIME_FORMAT_LONG,
						ViewQuestionActivity.this));

		findViewById(R.id.questionDetailsWrapper).setVisibility(View.VISIBLE);
		findViewById(R.id.answerBtnWrapper).setVisibility(View.VISIBLE);
		// Set question text
		spannedTextUtil s = QuestionsParser
				.getFormattedAsSpanned(qDetails.question.questionText,
						ViewQuestionActivity.this, false, null, 0, 0);
		((TextView) findViewById(R.id.questionText)).setText(s
				.getString());
		((TextView) findViewById(R.id.questionText))
				.setMovementMethod(LinkMovementMethod.getInstance());
		((TextView) findViewById(R.id.questionText))
				.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.answerBtnText)).setText(getString(R.string.viewQuestionAnswerButton) + " " + qDetails.questionAsker.firstName);
	}

	/**
	 * Collapses the header into a single secondary line holding the question text. The visibility
	 * check makes it run once, since onScroll calls it repeatedly; nothing shown here expands the
	 * header again.
	 */
	private void onScrollLayoutChange() {
		if (findViewById(R.id.questionText).getVisibility() == View.VISIBLE) {
			findViewById(R.id.questionText).setVisibility(View.GONE);
			findViewById(R.id.accountName).setVisibility(View.GONE);
			findViewById(R.id.questionTime).setVisibility(View.GONE);
			((TextView) findViewById(R.id.questionSecondaryText))
					.setText(((TextView) findViewById(R.id.questionText))
							.getText());
			((TextView) findViewById(R.id.questionSecondaryText))
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Deletes the question by the intent's id; success closes the screen, a not-logged-in reply
	 * goes to the base handler, and other errors are logged and shown as a toast.
	 */
	public void onDeleteQuestionClick() {
		mAtomic.deleteQuestion(
				getIntent().getExtras().getLong("com.obdemex.main.View.BaseRestActivity.leadingId"),
				new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>() {

					@Override
					public void onAtomicSuccess(EmptyResponse.EmptyApiResponse result) {
						Toast.makeText(ViewQuestionActivity.this,
								"Question deleted", Toast.LENGTH_SHORT).show();
						finish();
					}

					@Override
					public void onAtomicErrorNotLogin() {
						handleUserNotLoggedIn(false);
					}

					@Override
					public void onAtomicError(String data) {
						Loger.d(TAG, "error deleting q : " + data);
						Toast.makeText(ViewQuestionActivity.this,
								"Error deleting question", Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Passes the current question details to the ask screen for editing; the menu that calls this
	 * exists only after a load has set mQuestionDetails.
	 */
	public void onEditQuestionClick() {
		Intent intent = new Intent(ViewQuestionActivity.this,
				AskQuestionActivity.class);
		intent.putExtra("AskQuestionActivity.INTENT_QUESTION_TO_EDIT", mQuestionDetails);
		startActivity(intent);
	}

	/**
	 * Sends the opposite of the current follow state for the question's conversation, despite the
	 * method name. The local flag flips only on success, so a failed call leaves the menu label
	 * unchanged.
	 */
	@SuppressWarnings("deprecation")
	public void onUnfollowQuestionClick() {
		FollowActionTypeEnum fate = mQuestionDetails.followData.isFollowing ? FollowActionTypeEnum.UNFOLLOW : FollowActionTypeEnum.FOLLOW;
		mAtomic.follow(
				fate,
				FollowObjectTypeEnum.CONVERSATION,
				mQuestionDetails.conversationID,
				new ApiAtomicMethods.OnAtomicCommandFinished<Follow.FollowResponse>() {

					@Override
					public void onAtomicSuccess(Follow.FollowResponse result) {
						mQuestionDetails.followData.isFollowing = !mQuestionDetails.followData.isFollowing;
					}

					@Override
					public void onAtomicErrorNotLogin() {
						handleUserNotLoggedIn(false);
					}

					@Override
					public void onAtomicError(String data) {
						Toast.makeText(ViewQuestionActivity.this,
								"Error following", Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * Save question details
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing is saved before the first load, so restore finds no key and mQuestionDetails
		// stays null.
		if (mQuestionDetails != null) {
			outState.putSerializable(RESTORE_QUESTION_DETAILS,
					mQuestionDetails);
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Retrieve question details
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restored before super so the field is set by the time the base class continues
		// restoring.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(RESTORE_QUESTION_DETAILS)) {
			mQuestionDetails = (GetQuestions.QuestionDetails) savedInstanceState
					.getSerializable(RESTORE_QUESTION_DETAILS);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Unregister receivers for question and comment changes
	 */
	@Override
	protected void onDestroy() {
		// Both receivers registered in onCreate are removed so no broadcast reaches a destroyed
		// screen.
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mQuestionChangeReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mCommentsChangeReceiver);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Any first visible item past 0 in either list counts as scrolled and collapses the
		// header.
		if (firstVisibleItem != 0) {
			onScrollLayoutChange();
		}

	}

	/**
	 * Scroll state changes need no handling; only the position in onScroll matters.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

}
