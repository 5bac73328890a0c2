/*
 * Shows an account's list of expertise in a single fragment. The static getIntent builds the
 * launch intent with the list as a serializable extra. On first creation, onCreate reads that list
 * back and adds an ExpertiseListForAccountFragment built from it into the
 * expertiseListForAccountFragment container. The remaining overrides set the layout and the action
 * bar title, and turn off the behind view and location service.
 */
package com.obdemex.main.View.Screens.TagExperts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.TagExperts.Fragments.ExpertiseListForAccountFragment;

import java.util.ArrayList;

public class ExpertiseListActivity extends BaseActivity implements BaseFragment.DataLinkInterface {

	public final static String INTENT_EXPERTISE_LIST = "ExpertiseListActivity.INTENT_EXPERTISE_LIST";


	/**
	 * Callers use this helper so that the list is always stored under INTENT_EXPERTISE_LIST;
	 * ArrayList is Serializable, so it travels as a serializable extra.
	 */
	public static Intent getIntent(ArrayList<Expertise> expertise, Context caller){ 
		Intent i = new Intent(caller, ExpertiseListActivity.class);
		i.putExtra(INTENT_EXPERTISE_LIST, expertise);
		return i;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs only on a fresh start; after recreation the fragment manager restores the fragment
		// it already added, and adding another would stack a duplicate.
		if(savedInstanceState == null){

			// Without this extra no fragment is added and the container stays empty.
			if(getIntent().getExtras().containsKey(INTENT_EXPERTISE_LIST)){
				
				ArrayList<Expertise> expertiseList = (ArrayList<Expertise>) getIntent().getSerializableExtra(INTENT_EXPERTISE_LIST);
				
				//now create the expertise list fragment
				ExpertiseListForAccountFragment expertiseListFragment = ExpertiseListForAccountFragment.newInstance(expertiseList);
				//also, don't forget to add this fragment if the savedInstanceState was null
				//also, the ID here is expertiseListForAccountFragment
				getSupportFragmentManager().beginTransaction().add(R.id.expertiseListForAccountFragment, expertiseListFragment).commit();

			}
		}
	}
	
	@Override
	public int getActivityLayout() {
		return R.layout.activity_expertise_list;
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
	protected Bundle getActionBarBundle() {
		Bundle bundle =  super.getActionBarBundle();
		// The action bar's center text is the expertise title.
		bundle.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.expertise));
		return bundle;
	}

	/**
	 * Does nothing, since the list comes only from the launch intent.
	 */
	@Override
	public void restartData() {

	}
}
