/*
 * Lets the user pick experts and returns them to the caller. getIntent packs the current selection
 * and whether external accounts are offered. onCreate passes both to a ChooseExpertsFragment added
 * once under a tag, and the action bar's right button collects the fragment's selection into a
 * result intent and finishes.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.Conversation.Fragments.ChooseExpertsFragment;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

import java.util.ArrayList;

public class ChooseExpertsActivity extends BaseActivity implements ActionBarLogoFragment.OnRightButtonClick, BaseFragment.DataLinkInterface {
	private static final String TAG_FRAGMENT_EXPERTS = "ChooseExpertsActivity.TAG_FRAGMENT_EXPERTS";
	public static final String INTENT_INITIAL_EXPERTS = "ChooseExpertsActivity.INTENT_INITIAL_EXPERTS";
	public static final String INTENT_RETURN_SELECTED_EXPERTS = "ChooseExpertsActivity.INTENT_RETURN_SELECTED_EXPERTS";
	public static final String INTENT_INCLUDE_EXTERNAL = "ChooseExpertsActivity.INTENT_INCLUDE_EXTERNAL";


	/**
	 * alreadySelected may be null; onCreate then starts the fragment with no initial selection.
	 */
	public static Intent getIntent(ArrayList<CommunityAccount> alreadySelected, boolean includeExternals, Context caller) {
		Intent selectExperts = new Intent(caller, ChooseExpertsActivity.class);
		selectExperts.putExtra(INTENT_INITIAL_EXPERTS, alreadySelected);
		selectExperts.putExtra(INTENT_INCLUDE_EXTERNAL, includeExternals);
		return selectExperts;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering this activity lets the done button set in getActionBarBundle reach
		// onRightButtonClick.
		mActionBarLogoFragment.setOnRightButtonClick(this);
		ArrayList<AccountOwner> initial = null;
		if (getIntent().getExtras().getSerializable(INTENT_INITIAL_EXPERTS) != null) {

			initial = (ArrayList<AccountOwner>) getIntent().getExtras().getSerializable(INTENT_INITIAL_EXPERTS);
		}
		// The fragment manager restores its fragments when the activity is recreated, so the
		// fragment is added only when none exists under the tag; adding it again would stack a
		// second list.
		if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_EXPERTS) == null) {
			ChooseExpertsFragment experts = ChooseExpertsFragment.newInstance(initial, getIntent().getExtras().getBoolean(INTENT_INCLUDE_EXTERNAL));
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentExpertList, experts, TAG_FRAGMENT_EXPERTS).commit();
		}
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
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}

	@Override
	public int getActivityLayout() {
		return R.layout.activity_choose_experts;
	}


	@Override
	protected Bundle getActionBarBundle() {
		Bundle bund = super.getActionBarBundle();
		// Puts the done image on the right action bar button, which triggers onRightButtonClick.
		bund.putInt("ActionBarFragment.right_button_draw", R.drawable.btn_done);
		bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.questionResponseExpertsHeadline));
		return bund;
	}


	@Override
	public void onRightButtonClick() {
		// The fragment is found by the container id that onCreate added it to. The selection goes
		// back under INTENT_RETURN_SELECTED_EXPERTS, which AskQuestionActivity reads in
		// onActivityResult.
		ArrayList<CommunityAccount> selected = ((ChooseExpertsFragment)  getSupportFragmentManager().findFragmentById(R.id.fragmentExpertList)).getSelectedExperts();
		Intent resultExpertsIntent = new Intent();
		resultExpertsIntent.putExtra(INTENT_RETURN_SELECTED_EXPERTS, selected);
		setResult(RESULT_OK, resultExpertsIntent);
		finish();
	}

	@Override
	public void restartData() {

	}
}
