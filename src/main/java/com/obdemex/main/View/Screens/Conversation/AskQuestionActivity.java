/*
 * Lets the user write a question and either post it as new or update an existing one, depending on
 * which extra the launching intent carries. onCreate binds the views, prefills text from the
 * intent, restores privacy, sharing and chosen experts from saved state, and wires the listeners.
 * The send button then calls editQuestion or createQuestion; both show a progress dialog and
 * finish the screen on success. Experts come back from ChooseExpertsActivity through
 * onActivityResult, and onSaveInstanceState keeps privacy, sharing and experts across recreation.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.CreateQuestion;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetQuestions;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Components.ProfilePicView;

import java.util.ArrayList;

public class AskQuestionActivity extends BaseActivity {
	private static final String RESTORE_SELECTED_PRIVACY = "AskQuestionActivity.SELECTED_PRIVACY";
	private static final String RESTORE_SELECTED_PUBLISH = "AskQuestionActivity.RESTORE_SELECTED_PUBLISH";
	private static final String RESTORE_SELECTED_EXPERTS = "AskQuestionActivity.RESTORE_SELECTED_EXPERTS";
	public static final String INTENT_QUESTION_TO_EDIT = "AskQuestionActivity.INTENT_QUESTION_TO_EDIT";
	public static final String INTENT_QUESTION_INITIAL_TEXT = "AskQuestionActivity.INTENT_QUESTION_INITIAL_TEXT";

	/**
	 * Non-null only when the screen was opened to edit a question; it sends the send button down
	 * the update path.
	 */
	GetQuestions.QuestionDetails mEditQuestion;

	EditText questionEditText;
	ImageButton privacyBtn;
	View privacyOptions;
	View askBtn;
	TextView expertsCounter;
	ImageButton expertsBtn;
	/**
	 * Null until experts are chosen or restored; createQuestion treats null as no experts.
	 */
	ArrayList<CommunityAccount> mSelectedExperts;
	View facebookWrapper;
	View facebookOff;
	View facebookOn;
	View facebookBack;
	/**
	 * Both default to true and are overwritten by saved state or by the toggles below.
	 */
	boolean mIsPublic = true;
	boolean mIsFacebookPublish = true;

	/**
	 * Factory for edit mode: the question is stored as a serializable extra and read back in
	 * onCreate, which then hides the privacy and experts buttons.
	 */
	public static Intent getIntent(GetQuestions.QuestionDetails editQuestion, Context caller) {
		Intent askQuestion = new Intent(caller, AskQuestionActivity.class);
		askQuestion.putExtra(INTENT_QUESTION_TO_EDIT, editQuestion);
		return askQuestion;
	}

	/**
	 * Factory for a new question: onCreate puts a localized lead-in string before the given text.
	 * With null, the extra fails the null check, so the screen opens empty.
	 */
	public static Intent getIntent(String initialText, Context caller) {
		Intent askQuestion = new Intent(caller, AskQuestionActivity.class);
		askQuestion.putExtra(INTENT_QUESTION_INITIAL_TEXT, initialText);
		return askQuestion;
	}

	@Override
	protected boolean isBehindViewEnabled() {
		return false;
	}

	@Override
	protected boolean isLocationServiceNeeded() {
		return false;
	}

	@Override
	public int getActivityLayout() {
		return R.layout.activity_ask_question;
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}

	@Override
	protected Bundle getActionBarBundle() {
		Bundle bund = super.getActionBarBundle();
		bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.askQuestionTitle));
		return bund;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		privacyOptions = findViewById(R.id.privacyOptions);
		privacyBtn = (ImageButton) findViewById(R.id.privacyBtn);
		questionEditText = (EditText) findViewById(R.id.questionText);
		askBtn = findViewById(R.id.askBtn);
		expertsBtn = (ImageButton) findViewById(R.id.expertsBtn);
		expertsCounter = (TextView) findViewById(R.id.expertsCounter);
		facebookWrapper = findViewById(R.id.FacebookPublishWrapper);
		facebookOff = findViewById(R.id.facebookOff);
		facebookOn = findViewById(R.id.facebookOn);
		facebookBack = findViewById(R.id.facebookBack);
		// Starts disabled, and the text watcher below enables it once the text is non-empty. The
		// watcher is registered after the prefilling, so it does not see the text set in these
		// branches; only the initial-text branch enables the button directly.
		askBtn.setEnabled(false);

		// check if we are editing
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(INTENT_QUESTION_TO_EDIT)) {
			mEditQuestion = (GetQuestions.QuestionDetails) getIntent().getExtras().getSerializable(INTENT_QUESTION_TO_EDIT);
			questionEditText.setText(mEditQuestion.questionText);
			expertsBtn.setVisibility(View.GONE);
			privacyBtn.setVisibility(View.GONE);
		} else if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(INTENT_QUESTION_INITIAL_TEXT)
				&& getIntent().getExtras().getString(INTENT_QUESTION_INITIAL_TEXT) != null) {
			questionEditText.setText(getString(R.string.askQuestionINeedaRecommendationFor)+getIntent().getExtras().getString(INTENT_QUESTION_INITIAL_TEXT));
			askBtn.setEnabled(true);
		}

		// Restoring goes through onPrivacySelected so the button image matches the saved value.
		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_SELECTED_PRIVACY)) {
			onPrivacySelected(savedInstanceState.getBoolean(RESTORE_SELECTED_PRIVACY));
		}

		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_SELECTED_PUBLISH)) {
			mIsFacebookPublish =savedInstanceState.getBoolean(RESTORE_SELECTED_PUBLISH);
			// Only the off state is applied here; the on state is left as the layout shows it.
			if (!mIsFacebookPublish) {
				facebookOff.setVisibility(View.VISIBLE);
				facebookOn.setVisibility(View.GONE);
				facebookBack.setBackgroundResource(R.drawable.share_bg_off);
			}
		}


		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_SELECTED_EXPERTS)) {
			mSelectedExperts = (ArrayList<CommunityAccount>) savedInstanceState.getSerializable(RESTORE_SELECTED_EXPERTS);
			setSelctedExpertsCount(mSelectedExperts.size());
		}

		// Puts the cursor after any prefilled text.
		questionEditText.setSelection(questionEditText.getText().length());

		ProfilePicView ppPicView = (ProfilePicView) findViewById(R.id.profilePicture);
		ppPicView.init(mApp.getConnectedAccount(), false, this);

		expertsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current selection so the chooser opens with it; the result comes back
				// in onActivityResult under the EXPERT_SELECTION request code.
				startActivityForResult(ChooseExpertsActivity.getIntent(mSelectedExperts, true, AskQuestionActivity.this), reqCodes.EXPERT_SELECTION.ordinal());
			}
		});

		// On a session error this shows a message and turns sharing off, then still creates the
		// question.
		Session.StatusCallback MyStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState sessionState, Exception e) {
				if (e != null) {
					Toast.makeText(
							AskQuestionActivity.this,
							getString(R.string.askQuestionFacebookError),
							Toast.LENGTH_SHORT
					).show();
					mIsFacebookPublish = false;
				}
				createQuestion();
			}
		};


		askBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text does nothing. Edit mode skips the privacy check. A private new
				// question needs at least one expert; without one, a message is shown and nothing
				// is sent.
				if (!TextUtils.isEmpty(questionEditText.getText().toString())) {
					if (mEditQuestion != null) {
						editQuestion();
					} else if (!mIsPublic && (mSelectedExperts == null || mSelectedExperts.size() == 0)) {
						Toast.makeText(AskQuestionActivity.this, R.string.askQuestionMessageNoExperts, Toast.LENGTH_LONG).show();
					} else {
						createQuestion();
					}
				}
			}
		});

		questionEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				askBtn.setEnabled(!TextUtils.isEmpty(s.toString()));
			}
		});

		privacyBtn.setOnClickListener(mPrivacyClicked);

		// In edit mode the privacy button is hidden, so its image is not set. Otherwise this
		// reapplies the default or the value restored above.
		if (mEditQuestion == null) {
			onPrivacySelected(mIsPublic);
		}

		findViewById(R.id.btnPrivate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrivacySelected(false);
			}
		});
		findViewById(R.id.btnPublic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPrivacySelected(true);
			}
		});


		facebookWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The off view's visibility holds the current state: gone means sharing is on, so
				// a tap turns it off, and the reverse.
				if (facebookOff.getVisibility() == View.GONE) {
					facebookOff.setVisibility(View.VISIBLE);
					facebookOn.setVisibility(View.GONE);
					facebookBack.setBackgroundResource(R.drawable.share_bg_off);
					mIsFacebookPublish = false;
					Loger.d("fff", String.valueOf(mIsFacebookPublish));
				} else {
					facebookOff.setVisibility(View.GONE);
					facebookOn.setVisibility(View.VISIBLE);
					facebookBack.setBackgroundResource(R.drawable.share_bg_on);
					mIsFacebookPublish = true;
					Loger.d("fff", String.valueOf(mIsFacebookPublish));
				}
			}
		});
	}

	/**
	 * Experts are sent as the friend type and the account id joined by an underscore, e.g. type 2
	 * and id 15 give "2_15"; with no experts an empty list is sent.
	 */
	private void createQuestion() {
		ArrayList<String> taggedExperts = new ArrayList<String>();
		if (mSelectedExperts != null) {
			for (CommunityAccount accountOwner : mSelectedExperts) {
				taggedExperts.add(accountOwner.externalFriendTypeID + "_" + accountOwner.accountDetails.accountID);
			}
		}

		showProgressDialog(getString(R.string.askQuestionSendingQuestion));
		mAtomic.createQuestion(questionEditText.getText().toString(), mIsPublic, null, null, taggedExperts, mIsFacebookPublish, new ApiAtomicMethods.OnAtomicCommandFinished<CreateQuestion.CreateQuestionResponse>() {
			@Override
			public void onAtomicSuccess(CreateQuestion.CreateQuestionResponse result) {
				Loger.d(TAG, "question created : " + result.DataFields.questionID);
				dismissPrograssDialog();
				Toast.makeText(AskQuestionActivity.this, getString(R.string.askQuestionMessageSuccess), Toast.LENGTH_LONG).show();
				finish();
			}

			@Override
			public void onAtomicError(String data) {
				// On error the screen stays open with the text intact, so the user can send again.
				Loger.d(TAG, "error creating question : " + data);
				dismissPrograssDialog();
				Toast.makeText(AskQuestionActivity.this, getString(R.string.askQuestionMessageFailed), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onAtomicErrorNotLogin() {
				// The dialog is dismissed before the base activity's not-logged-in handling takes
				// over.
				dismissPrograssDialog();
				handleUserNotLoggedIn(false);
			}
		});
	}

	private void editQuestion() {
		showProgressDialog(getString(R.string.askQuestionSendingQuestion));
		// Only the text is sent in edit mode; privacy, experts and sharing are not part of the
		// update.
		mAtomic.updateQuestion(mEditQuestion.questionID, questionEditText.getText().toString(), new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>() {
			@Override
			public void onAtomicSuccess(EmptyResponse.EmptyApiResponse result) {
				dismissPrograssDialog();
				Toast.makeText(AskQuestionActivity.this, getString(R.string.updateQuestionMessageSuccess), Toast.LENGTH_SHORT).show();
				finish();
			}

			@Override
			public void onAtomicError(String data) {
				Loger.d(TAG, "error editing question : " + data);
				dismissPrograssDialog();
				Toast.makeText(AskQuestionActivity.this, getString(R.string.updateQuestionMessageFailed), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onAtomicErrorNotLogin() {
				dismissPrograssDialog();
				handleUserNotLoggedIn(false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or other result leaves the selection unchanged. A received selection also
		// switches the question to private, the mode in which the send button requires experts.
		if (requestCode == reqCodes.EXPERT_SELECTION.ordinal() && resultCode == RESULT_OK) {
			Bundle extras = data.getExtras();
			if (extras != null && extras.containsKey(ChooseExpertsActivity.INTENT_RETURN_SELECTED_EXPERTS)) {
				mSelectedExperts = (ArrayList<CommunityAccount>) extras.getSerializable(ChooseExpertsActivity.INTENT_RETURN_SELECTED_EXPERTS);
				setSelctedExpertsCount(mSelectedExperts.size());
				onPrivacySelected(false);
			}
		}
	}

	/**
	 * A count of zero shows the idle image and hides the counter; a count of 3 shows the chosen
	 * image with "3".
	 */
	private void setSelctedExpertsCount(int count) {
		if (count > 0) {
			expertsBtn.setImageResource(R.drawable.btn_experts_choosed);
			expertsCounter.setText(String.valueOf(count));
			expertsCounter.setVisibility(View.VISIBLE);
		} else {
			expertsBtn.setImageResource(R.drawable.btn_experts_idle);
			expertsCounter.setVisibility(View.GONE);
		}
	}


	/**
	 * Also closes the options panel, so picking either option from it collapses the panel.
	 */
	private void onPrivacySelected(boolean isPublic) {
		mIsPublic = isPublic;

		privacyBtn.setImageResource(isPublic ? R.drawable.btn_public_choosed : R.drawable.btn_private_pressed);
		privacyOptions.setVisibility(View.GONE);
	}

	/**
	 * Opens or closes the privacy options panel; the public and private buttons make the actual
	 * choice.
	 */
	private View.OnClickListener mPrivacyClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (privacyOptions.getVisibility() == View.GONE) {
				privacyOptions.setVisibility(View.VISIBLE);
			} else {
				privacyOptions.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean(RESTORE_SELECTED_PRIVACY, mIsPublic);
		outState.putBoolean(RESTORE_SELECTED_PUBLISH, mIsFacebookPublish);
		// Experts are saved only once chosen; onCreate checks for the key before reading it.
		if (mSelectedExperts != null) {
			outState.putSerializable(RESTORE_SELECTED_EXPERTS, mSelectedExperts);
		}
		super.onSaveInstanceState(outState);
	}
}
