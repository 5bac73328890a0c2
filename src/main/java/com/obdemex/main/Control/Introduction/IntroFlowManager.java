/*
 * Tracks which intro screen a user should see next, moving through account suggestions, expert
 * tagging and then the home screen. setInitialStatus maps the status stored for the account to a
 * stage. getCurrentStage turns the stage into an Intent. getNextStage advances the stage based on
 * the caller's activity type and reports the finished stage to the server. All callers share
 * mStage through the single instance; if setInitialStatus is never called, mStage stays 0 and
 * getCurrentStage goes to HomeActivity.
 */
package com.obdemex.main.Control.Introduction;

import android.content.Context;
import android.content.Intent;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.UpdateAccount;
import com.obdemex.main.View.Screens.AccountSuggestions.AccountSuggestions;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.TagExperts.TagExpertsActivity;

public class IntroFlowManager {
	
	private static String TAG = "IntroFlowManager";
	
	public static final String INTENT_IS_INTRO_FLOW = "IS_INTRO_FLOW";

		/**
		 * These values are also the codes sent to the server through updateAccountIntroStatus.
		 */
		private static final int INTRO_FLOW_BACK_TO_SUGGESTION = 13;
		private static final int INTRO_FLOW_SUGGESTION = 17;
		private static final int INTRO_FLOW_TAG_EXPERTS = 18;
		public static final int INTRO_FLOW_COMPLETED = 19;

	private static IntroFlowManager flow;
	private int mStage;


	/**
	 * The instance is created on the first call, so every caller reads and changes the same
	 * mStage.
	 */
	public static IntroFlowManager getInstance() {
		if (flow == null) {
			flow = new IntroFlowManager();
		}

		return flow;
	}


	// Maps the intro status stored for the account to the stage to show
	public void setInitialStatus(int initialState) {
		
		Loger.d("INTRO", "initial value : " + String.valueOf(initialState));

		// For example, a stored 15 leads to expert tagging, and an unknown value such as 0 leads
		// to suggestions.
		switch (initialState) {
			case 13:
			case 20:
			case 21:
				mStage = INTRO_FLOW_SUGGESTION;
				break;
			case 14:
			case 15:
			case 16:
			case 17:
				mStage = INTRO_FLOW_TAG_EXPERTS;
				break;
			case 18:
			case 19:
				mStage = INTRO_FLOW_COMPLETED;
				break;
			default:
				mStage = INTRO_FLOW_SUGGESTION;
		}

	}


	public Intent getCurrentStage(Context caller) {

		Intent nextActivity;

		switch (mStage) {
		case INTRO_FLOW_COMPLETED:
			nextActivity = new Intent(caller, HomeActivity.class);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			break;
		case INTRO_FLOW_SUGGESTION:
			nextActivity = new Intent(caller, AccountSuggestions.class);
			nextActivity.putExtra(INTENT_IS_INTRO_FLOW, true);
			break;
		case INTRO_FLOW_TAG_EXPERTS:
			nextActivity = new Intent(caller, TagExpertsActivity.class);
			nextActivity.putExtra(INTENT_IS_INTRO_FLOW, true);
			break;
		default:
			nextActivity = new Intent(caller, HomeActivity.class);
			nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return nextActivity;
	}

	public Intent getNextStage(final Context currentActivity) {
		
		int stageCompleted;
		
		// The next stage depends only on the caller's runtime type; any other context marks the
		// intro as completed.
		if (currentActivity instanceof AccountSuggestions) {
			Loger.d(TAG, "next stage is Tag");
			stageCompleted = INTRO_FLOW_SUGGESTION;
			mStage = INTRO_FLOW_TAG_EXPERTS;
		} else if (currentActivity instanceof TagExpertsActivity) {
			Loger.d(TAG, "next stage is Home");
			stageCompleted = INTRO_FLOW_TAG_EXPERTS;
			mStage = INTRO_FLOW_COMPLETED;
		} else {
			Loger.d(TAG, "next stage is Home2");
			stageCompleted = INTRO_FLOW_COMPLETED;
			mStage = INTRO_FLOW_COMPLETED;
		}
		
		// The update is sent before the Intent is returned and is not awaited; failures are only
		// logged.
		updateIntroStatusStageCompleted(stageCompleted, currentActivity);

		return getCurrentStage(currentActivity);
	}


	public void getLastStage(Context currentActivity) {

		// Only TagExpertsActivity steps back. It sends code 13, which setInitialStatus later maps
		// back to suggestions; other callers change nothing.
		if (currentActivity instanceof TagExpertsActivity) {
			mStage = INTRO_FLOW_SUGGESTION;
			updateIntroStatusStageCompleted(INTRO_FLOW_BACK_TO_SUGGESTION, currentActivity);
		}

	}

	private void updateIntroStatusStageCompleted(final int stage, final Context caller) {

		Loger.d("INTRO", "Update account : " + String.valueOf(stage));
		
		ApiAtomicMethods atomic = new ApiAtomicMethods(caller);

		atomic.updateAccountIntroStatus(stage,
				new ApiAtomicMethods.OnAtomicCommandFinished<UpdateAccount.UpdateAccountResponse>() {
			@Override
			public void onAtomicSuccess(UpdateAccount.UpdateAccountResponse result) {
				Loger.d(TAG, "update success : " + String.valueOf(stage));
			}

			@Override
			public void onAtomicErrorNotLogin() {
				Loger.d(TAG, "login error at update account");
			}

			@Override
			public void onAtomicError(String data) {
				Loger.d(TAG, "error at update account : " + String.valueOf(stage) + " - " + data);
			}
		});
	}

	public interface IntroFlowInterface {
		void doneClicked();
	}
}
