/*
 * Lets the user pick one category from a category list fragment and returns it to the caller as a
 * result. Each onStart submits a fixed search to the fragment so the list is filled. A click on a
 * category puts it in the result intent and finishes the screen.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.Intent;
import android.os.Bundle;

import com.obdemex.main.Model.Responses.APIResponses.ItemCategoryWrapper;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.Follow.Fragments.CategoriesListFragment;

import java.util.ArrayList;

public class ChooseCategoryActivity extends BaseActivity implements CategoriesListFragment.ExpertisInterface, BaseFragment.DataLinkInterface {
	public static final String INTENT_SELECTED_CATEGORY = "ChooseRecommendationActivity.INTENT_SELECTED_CATEGORY";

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
		return R.layout.activity_choose_category;
	}

	/**
	 * Runs on every start, so the search is submitted again each time the screen comes back to the
	 * foreground. The fragment must be present in the layout under PossibleCategoriesList, or the
	 * call throws a NullPointerException.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		((CategoriesListFragment) getSupportFragmentManager().findFragmentById(R.id.PossibleCategoriesList)).onSearchSubmit("?");
	}

	@Override
	public void filterSearchResults(ArrayList<ItemCategoryWrapper> fullList) {

	}

	@Override
	public void restartData() {

	}

	@Override
	public void onPossibleExpertyClicked(ItemCategoryWrapper category) {
		// The result carries only the wrapper's category field, under INTENT_SELECTED_CATEGORY.
		Intent i = new Intent();
		i.putExtra(INTENT_SELECTED_CATEGORY, category.category);
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}

	@Override
	protected Bundle getActionBarBundle() {
		Bundle bundle = super.getActionBarBundle();
		bundle.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.questionResponseCategoryHeadline));
		return bundle;
	}
}
