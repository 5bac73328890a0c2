/*
 * Hosts TagExpertsFragment, where friends are tagged as experts, either as a stage of the intro
 * flow or as a standalone screen. In the intro flow the right action bar button (a skip drawable)
 * calls doneClicked, which tags through the fragment and starts the next stage from
 * IntroFlowManager. Outside the intro flow, finishing the screen sends Facebook invites to the
 * first external identifier of each tagged account, and the activity finishes once the invite
 * dialog reports any outcome. A returned expertise list is passed to the fragment and its adapter
 * is refreshed.
 */
package com.obdemex.main.View.Screens.TagExperts;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.obdemex.main.Control.Introduction.IntroFlowManager;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.TagExperts.Fragments.TagExpertsFragment;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

import java.util.ArrayList;

public class TagExpertsActivity extends BaseActivity implements BaseFragment.DataLinkInterface, IntroFlowManager.IntroFlowInterface  {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A touch anywhere in the wrapper hides the keyboard; returning false leaves the event to
        // the other handlers.
        findViewById(R.id.tagExpertsWrapper).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Tools.hideKeyboards(TagExpertsActivity.this);
				return false;
			}
		});
        
        // Only the intro flow gets this handler; getActionBarBundle adds the skip drawable under
        // the same condition, so the button and its action always appear together.
        if(isPartOfIntroFlow()){
        	mActionBarLogoFragment.setOnRightButtonClick(new ActionBarLogoFragment.OnRightButtonClick() {
				
				@Override
				public void onRightButtonClick() {
					doneClicked();
				}
			});
        }
	}
	
	/**
	 * The fragment's tagExpert runs first, on both paths, before the screen moves on.
	 */
	@Override
	public void doneClicked(){
		((TagExpertsFragment)getSupportFragmentManager().findFragmentById(R.id.tagExpertsFragment)).tagExpert();
		// The intro path starts the next stage without finishing this activity.
		if(isPartOfIntroFlow()){
			startActivity(IntroFlowManager.getInstance().getNextStage(this));
		}
		else {
			//we need to send the invite for Facebook here:
			Loger.d("INTRO","closing Tag Experts");
			inviteFacebookExperts();
		}
	}
	
	/**
	 * Each tagged account contributes the first entry of externalFriendIdentifiers, so three
	 * tagged accounts give three ids in one invite call. Every dialog callback finishes the
	 * activity, and with no fragment or no tagged experts it finishes straight away.
	 */
	void inviteFacebookExperts(){
		TagExpertsFragment frag = (TagExpertsFragment)getSupportFragmentManager().findFragmentById(R.id.tagExpertsFragment);
		
		if(frag != null && frag.taggedExperts.size() != 0){
			ArrayList<String> invites = new ArrayList<>();
			for(CommunityAccount curr : frag.taggedExperts){
				invites.add(curr.externalFriendIdentifiers.get(0));
			}
			
			mApp.inviteFacebookExperts(invites, this, new Facebook.DialogListener() {
				
				@Override
				public void onFacebookError(FacebookError e) {
					Loger.d(TAG, e.toString());
					finish();
				}
				
				@Override
				public void onError(DialogError e) {
					Loger.d(TAG, e.toString());
					finish();
				}
				
				@Override
				public void onComplete(Bundle values) {
					Loger.d(TAG, "Facebook request was sent!");
					finish();
				}
				
				@Override
				public void onCancel() {
					Loger.d(TAG, "Facebook request was canceled!");
					finish();
				}
			});
		}
		else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		
		// In the intro flow, back asks IntroFlowManager for the previous stage and finishes this
		// screen.
		if(isPartOfIntroFlow()){
			IntroFlowManager.getInstance().getLastStage(this);
			finish();
		}
		else {
			//we need to send the invite for Facebook here:
			inviteFacebookExperts();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs only when both requestCode and resultCode equal the ordinal of
		// SELECT_EXPERTIES_REQUEST; the list is then read from the result under the
		// friend-expertise key.
		if (requestCode == reqCodes.SELECT_EXPERTIES_REQUEST.ordinal() && resultCode == reqCodes.SELECT_EXPERTIES_REQUEST.ordinal()) {
			//update the list of experts
			TagExpertsFragment expertsFragment = (TagExpertsFragment)getSupportFragmentManager().findFragmentById(R.id.tagExpertsFragment);

			ArrayList<Expertise> friendsExpertise = (ArrayList<Expertise>) data.getExtras().getSerializable("TagExpertsActivity.FRIEND_EXPERTISE");
			expertsFragment.updateFriendExpertise(friendsExpertise);
			
			// Notifying the adapter redraws the rows with the updated friend expertise.
			expertsFragment.mAdapter.notifyDataSetChanged();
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
	public void restartData() {
		
	}

	@Override
	protected Bundle getActionBarBundle() {
		String screenTitle = getString(R.string.tag_experts_header);
		Bundle bund =  super.getActionBarBundle();
		bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", screenTitle);
		if(isPartOfIntroFlow()){
			// The skip drawable is added only in the intro flow, matching the handler that
			// onCreate sets.
			bund.putInt("ActionBarFragment.right_button_draw", R.drawable.btn_skip);
		}
		return bund;
	}
	
	@Override
    public int getActivityLayout() {
    	return R.layout.activity_tag_experts;
    }
}
