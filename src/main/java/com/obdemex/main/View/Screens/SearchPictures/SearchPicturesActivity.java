/*
 * Requests picture search results for an item title through BaseRestActivity, shows them in
 * SearchPicturesFragment and handles a tapped picture. handleExtraFromIntent takes the title from
 * the intent and puts itemTitle and pageSize into mRequestParams; onCreate calls handleIntent
 * before initLoader. onLoadFinishedSuccessfully passes the results to the fragment and, when there
 * are none, has it show the no-results dialog. onPictureClick either returns the picture URL to
 * the caller or opens CropActivity with that URL and the recommendation and edit-item extras
 * copied from its own intent.
 */
package com.obdemex.main.View.Screens.SearchPictures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.SearchPictures;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.HomeScreen.CropActivity;
import com.obdemex.main.View.Screens.SearchPictures.Fragments.SearchPicturesFragment;

public class SearchPicturesActivity extends BaseRestActivity<SearchPictures.SearchPicturesResponse> implements SearchPicturesFragment.OnPictureClick {

	public final static String INTENT_ITEM_TITLE = "SearchPicturesActivity.INTENT_ITEM_TITLE";
	//when set, the selected picture is returned as the result instead of going to the crop screen
	public static final String INTENT_IS_OPENED_FOR_RESULT = "SearchPicturesActivity.INTENT_IS_SKIP_ADD_RECOMMENDATION_STAGES";

	/**
	 * Kept only so the no-results dialog can name the item that was searched for.
	 */
	private String mItemTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		initLoader();
	}

	@Override
	protected String getLeadingIdParamName() {
		return null;
	}

	@Override
	protected boolean handleExtraFromIntent(Bundle extraFromIntent) {

		mItemTitle = extraFromIntent.getString(INTENT_ITEM_TITLE);
		
		// The title is read from the extras a second time here, so it holds the same value as
		// mItemTitle; each request asks for pages of 10 results.
		mRequestParams.putString("itemTitle", extraFromIntent.getString(INTENT_ITEM_TITLE));
		mRequestParams.putInt("pageSize", 10);

		//extras handled, return false
		return false;
	}

	@Override
	protected String getRequestApiName() {
		return getString(R.string.api_search_pictures);
	}

	@Override
	protected Class getResponseClassType() {
		return SearchPictures.SearchPicturesResponse.class;
	}

	@Override
	protected void onLoadFinishedSuccessfully(SearchPictures.SearchPicturesResponse newResponse, boolean isTheDataNew) {
		// The fragment is found by its id in activity_search_pictures, so that layout must declare
		// searchPicturesFragment.
		SearchPicturesFragment frag = (SearchPicturesFragment)getSupportFragmentManager().findFragmentById(R.id.searchPicturesFragment);
		// The data is handed over before the empty check, so a search with zero results shows an
		// empty grid with the dialog above it, and Ok then finishes this activity.
		frag.setData(newResponse.DataFields, isTheDataNew);
		
		if(newResponse.DataFields.size() == 0){
			frag.showAlertDialog(mItemTitle);
			
		}

	}

	@Override
	public int getActivityLayout() {
		return R.layout.activity_search_pictures;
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
	protected int getLoadingFragmentResId() {
		return 0;
	}

	@Override
	protected Bundle getActionBarBundle() {
		Bundle bund = super.getActionBarBundle();
		// The action bar's center text is the search screen title.
		bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.searchPicturesActionBarTitle));
		return bund;
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return true;
	}

	@Override
	public void onPictureClick(SearchPictures.PictureResultItem picture) {
		
		// This intent is built in every case but only started on the crop path below.
		Intent i = new Intent(SearchPicturesActivity.this,CropActivity.class);
		
		Bundle extras = new Bundle();
		
		// A new-recommendation request carried in the intent is forwarded with its image source
		// set to the web gallery code, because the picture came from this search.
		if(getIntent().getExtras().containsKey("NewRecoService.intent_rec_data")){
			ReqSendNewRecommendation r = (ReqSendNewRecommendation)getIntent().getSerializableExtra("NewRecoService.intent_rec_data");
			r.recommendationData.imageSourceTypeID = EditItemActivity.ImageSourceTypeId.WebGallery.code;
			extras.putSerializable("NewRecoService.intent_rec_data", r);
		}
		
		// The outer check gates all the edit-item copying: the source type, category and
		// suggestion id are forwarded only when the title or an existing item is also present.
		if(getIntent().getExtras().containsKey(SearchPicturesActivity.INTENT_ITEM_TITLE) || 
				getIntent().getExtras().containsKey("EditItemActivity.EXISTING_ITEM")){

			if(getIntent().getExtras().containsKey(SearchPicturesActivity.INTENT_ITEM_TITLE)){
				extras.putString(SearchPicturesActivity.INTENT_ITEM_TITLE,
						getIntent().getStringExtra(SearchPicturesActivity.INTENT_ITEM_TITLE));
			}
			
			if(getIntent().getExtras().containsKey("EditItemActivity.EXISTING_ITEM")){
				extras.putSerializable("EditItemActivity.EXISTING_ITEM",
						getIntent().getSerializableExtra("EditItemActivity.EXISTING_ITEM"));
			}
			if(getIntent().getExtras().containsKey("EditItemActivity.INTENT_SOURCE_TYPE_API")){
				extras.putSerializable("EditItemActivity.INTENT_SOURCE_TYPE_API",
						getIntent().getSerializableExtra("EditItemActivity.INTENT_SOURCE_TYPE_API"));
			}
			if(getIntent().getExtras().containsKey("EditItemActivity.INTENT_CATEGORY")){
				extras.putSerializable("EditItemActivity.INTENT_CATEGORY",
						getIntent().getSerializableExtra("EditItemActivity.INTENT_CATEGORY"));
			}
			if(getIntent().getExtras().containsKey("EditItemActivity.INTENT_SUGGESTION_ID")){
				extras.putString("EditItemActivity.INTENT_SUGGESTION_ID",
						getIntent().getStringExtra("EditItemActivity.INTENT_SUGGESTION_ID"));
			}
		}
		// The chosen URL always goes to the crop screen under this key, whether or not any other
		// extras were copied.
		extras.putString("CropActivity.crop_picture_onlione", picture.safeURL);
			
		i.putExtras(extras);

		// When opened for result, the URL goes back with RESULT_OK under the selected-picture key
		// and the activity finishes; the crop intent and its extras are not used on this path.
		if(getIntent().getBooleanExtra(INTENT_IS_OPENED_FOR_RESULT, false)){
			Loger.d("FLOW", "sending the selected picture : " + picture.safeURL);
			Intent selectedPicture = new Intent();
			selectedPicture.putExtra("BaseActivity.INTENT_SELECTED_PICTURE_URL", picture.safeURL);
			setResult(Activity.RESULT_OK, selectedPicture);
			finish();
		}
		else {
			Loger.d("FLOW", "going to crop...?");
			startActivity(i);
		}
	}
}
