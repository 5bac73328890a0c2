/*
 * Collects the item and recommendation details, either for a new recommendation or for editing an
 * existing one, and sends them on. onCreate reads the extras (from a nested INTENT_FIELDS bundle
 * when one is present), fills in the title, category, location and picture, and fills
 * mRequestParams for the dictionary request. When the dictionary response arrives,
 * onLoadFinishedSuccessfully stores it in mLastResults and builds the property list, the display
 * chooser and the category chooser. Each chooser opens another activity with its own request code,
 * and onActivityResult writes the result back into the selected fields or the property being
 * edited. The submit button validates the form; in edit mode it posts a Gson-serialized update,
 * otherwise it broadcasts locally, hands the request to NewRecoService and finishes. Validation
 * and submission read mLastResults, so they expect the dictionary to have loaded.
 */
package com.obdemex.main.View.Screens.EditItem;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Services.NewRecoService;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqCropData;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqItemValues;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqPropertyType;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqPropertyValues;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Requests.NewRecommendation.SendEditedRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.AddRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.GetCountryStates;
import com.obdemex.main.Model.Responses.APIResponses.ItemCategoryWrapper;
import com.obdemex.main.Model.Responses.APIResponses.ItemDataDictionary;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.Model.Responses.ItemPropertiesValues;
import com.obdemex.main.Model.Responses.PropertyType;
import com.obdemex.main.Model.Responses.PropertyValues;
import com.obdemex.main.Model.Responses.RecommendationItemOfFeed;
import com.obdemex.main.Model.Responses.ReviewDisplay;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Components.DistanceView;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Screens.PickListScreen.PickListActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The type argument is the response class of the dictionary load, and it must match
 * getResponseClassType.
 */
public class EditItemActivity extends BaseRestActivity<ItemDataDictionary.GetDataDictionaries> {


	/**
	 * Keys read from the launch extras or the nested INTENT_FIELDS bundle; INTENT_SNOOXIT_STARTED
	 * is also the action of the local broadcast sent before a new recommendation is added.
	 */
	public static final String INTENT_SUGGESTION_CATEGORY = "EditItemActivity.INTENT_CATEGORY";
	public static final String INTENT_SNOOXIT_STARTED = "INTENT_SNOOXIT_STARTED";

	public static final String INTENT_CATEGORY_ID = "EditItemActivity.INTENT_SUGGESTION_CATEGORY";
	public static final String INTENT_SELECTED_PICTURE_URL = "EditItemActivity.INTENT_SELECTED_PICTURE_URL";
	public static final String INTENT_SELECTED_PICTURE_CROP = "EditItemActivity.INTENT_SELECTED_PICTURE_CROP";
	public static final String INTENT_PICTURE_LOCAL = "EditItemActivity.INTENT_PICTURE_LOCAL";
	public static final String INTENT_RECOMMENDATION_ID = "EditItemActivity.INTENT_RECOMMENDATION_ID";
	public static final String INTENT_EXISTING_ITEM = "EditItemActivity.EXISTING_ITEM";
	public static final String INTENT_EDIT_RECOMMENDATION = "EditItemActivity.INTENT_EDIT_RECOMMENDATION";
	public static final String INTENT_EDIT_DISPLAY = "EditItemActivity.INTENT_EDIT_DISPLAY";
	public static final String INTENT_SOURCE_TYPE_API = "EditItemActivity.INTENT_SOURCE_TYPE_API";

	/**
	 * Request codes for startActivityForResult; onActivityResult routes each result by these
	 * values, and the three pick-list codes share one branch.
	 */
	private static final int EDIT_DISPLAY_SELECTION = 1;
	private static final int EDIT_CATEGORY_SELECTION = 2;
	private static final int EDIT_PROPERTY_SELECTION = 3;
	private static final int EDIT_RECOMMENDATION_TEXT = 4;
	private static final int EDIT_CATEGORY_TEXT = 5;

	protected static final String INTENT_RESULT_TEXT = "EditItemActivity.INTENT_RESULT_TEXT";
	/**
	 * When the launch extras contain this key, onCreate reads its parameters from the nested
	 * bundle; AddRecommendation also forwards the whole launch extras to the service under this
	 * key.
	 */
	public static final String INTENT_FIELDS = "EditItemActivity.INTENT_FIELDS";
	/**
	 * Source type id sent when there are no existing item details, both in the dictionary request
	 * and in the new recommendation.
	 */
	private static final int MANUAL_NEW_ITEM = 1;

	/**
	 * Bundle keys for the selections that survive activity recreation, written in
	 * onSaveInstanceState and read in onRestoreInstanceState.
	 */
	private static final String RESTORE_EDITED_PROPERTY = "EditItemActivity.RESTORE_EDITED_PROPERTY";
	private static final String RESTORE_SELECTED_DISPLAY = "EditItemActivity.RESTORE_SELECTED_DISPLAY";
	private static final String RESTORE_SELECTED_CATEGORY = "EditItemActivity.RESTORE_SELECTED_CATEGORY";
	private static final String RESTORE_STATE_PROPERTY = "EditItemActivity.RESTORE_STATE_PROPERTY";

	public static final String INTENT_SUGGESTION_ID = "EditItemActivity.INTENT_SUGGESTION_ID";
	/**
	 * Parameter names put into the inherited mRequestParams for the dictionary request.
	 */
	private static final String IS_RETURN_PROPERTY_VALUES = "isReturnPropertyValues";
	private static final String CATEGORY_IDENTIFIER = "categoryIdentifier";
	private static final String ITEM_SOURCE_TYPE_ID = "itemSourceTypeID";
	private static final String ITEM_SOURCE_IDENTIFIER = "itemSourceIdentifier";
	private static final String ITEM_SOURCE_TYPE_API = "itemSourceTypeAPI";

	/**
	 * Validation requires this to be non-null; the "change display" link resets it to null so the
	 * user must pick again.
	 */
	private ReviewDisplay mSelectedDisplay;
	private String mItemSourceTypeAPI;
	private ItemCategory mSelectedCategory;
	/**
	 * The property whose picker or text editor is open; onActivityResult writes the returned value
	 * into it.
	 */
	private ItemPropertiesValues mEditedProperty;
	/**
	 * Row view of the text property being edited, used to show the returned text at once; it is
	 * null after the activity is recreated, and then the adapter is refreshed instead.
	 */
	private View mLastCategoryStringViewSelected;

	private String mSuggestionItemId;
	private ViewGroup mMainFrame;
	/**
	 * Set only in edit mode; mOriginalDisplay supplies oldDisplayID, and a different
	 * mSelectedDisplay supplies newDisplayID.
	 */
	private RecommendationItemOfFeed mOriginalRecommendation;
	private ReviewDisplay mOriginalDisplay;
	public static final String SNOOXIT_SUGGESTION = "SNOOXIT_SUGGESTION";
	public static final String SNOOXIT_ITEM = "SNOOXIT_ITEM";

	/**
	 * Latest dictionary data; its requiredProperties list is changed in place when a state
	 * property is inserted or removed, and new displays picked by the user are appended to its
	 * displaysList.
	 */
	private ItemDataDictionary.DictionariesDataFields mLastResults;


	/**
	 * Each constant carries a fixed integer in code.
	 */
	public enum CreationFlowId {
		AddRecommendationFromMenu(1), ExternalSuggestion(2), ObdemexITFromItemPage(3), InternalSuggestion(4), SuggestionFavoritePanel(
				5), ObdemexITFromFeed(6), ObdemexITFromDisplay(7), ThingObdemexIT(8), AddYourOwn(9), FromInlineItem(10);
		public int code;

		private CreationFlowId(int code) {
			this.code = code;
		}

	}

	/**
	 * WebGallery.code (2) is the default imageSourceTypeID when the incoming request has none.
	 */
	public enum ImageSourceTypeId {
		WebGallery(2), Source(3), Camera(4), DeviceGallery(5);

		public int code;

		private ImageSourceTypeId(int code) {
			this.code = code;
		}

	}

	/**
	 * Property type ids: picking a country loads that country's states, and the state property is
	 * placed right after the country row.
	 */
	private static final int PROPERTY_COUNTRY = 27;
	private static final int PROPERTY_STATE = 28;
	private ItemPropertiesListAdapter adapter;
	/**
	 * A single reused instance, so requiredProperties.contains finds it on later country picks and
	 * it is never inserted twice.
	 */
	private ItemPropertiesValues mStateProperty = new ItemPropertiesValues();
	/**
	 * True when the dictionary itself already lists a state property; then country picks do not
	 * fetch states.
	 */
	boolean mIsStatePropertyRequired = false;
	ReqCropData mCropData;
	private ItemBasicDetails mItemDetails;
	/**
	 * onCreate sets at most one of these, since a picture URL takes precedence over a local path.
	 */
	String mImagePath = null;
	String mImageUrl = null;
	private boolean isEditMode = false;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores each saved selection and repaints its label, so the chosen display and category
		// names show again after recreation.
		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_SELECTED_DISPLAY)) {
			mSelectedDisplay = (ReviewDisplay) savedInstanceState.getSerializable(RESTORE_SELECTED_DISPLAY);
			((TextView) findViewById(R.id.addRecommendationChooseDisplay)).setText(mSelectedDisplay.getDisplayName());

		}
		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_SELECTED_CATEGORY)) {
			mSelectedCategory = (ItemCategory) savedInstanceState.getSerializable(RESTORE_SELECTED_CATEGORY);
			((TextView) findViewById(R.id.addRecommendationChooseCategory)).setText(mSelectedCategory.getDisplayName());
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_EDITED_PROPERTY)) {
			mEditedProperty = (ItemPropertiesValues) savedInstanceState.getSerializable(RESTORE_EDITED_PROPERTY);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(RESTORE_STATE_PROPERTY)) {
			mStateProperty = (ItemPropertiesValues) savedInstanceState.getSerializable(RESTORE_STATE_PROPERTY);
		}
		// The fields above are restored before the superclass restore runs.
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle params;
		// The launch extras are dereferenced directly here, so this activity must be started with
		// extras.
		if (getIntent().getExtras().containsKey(INTENT_FIELDS))
			params = getIntent().getExtras().getBundle(INTENT_FIELDS);
		else
			params = getIntent().getExtras();

		mMainFrame = (ViewGroup) findViewById(R.id.addRecommendationMainFrame);
		// Hidden until onLoadFinishedSuccessfully makes it visible, so the form is not shown
		// before the dictionary data is present.
		mMainFrame.setVisibility(View.GONE);

		if (params.containsKey(INTENT_SOURCE_TYPE_API) && params.getString(INTENT_SOURCE_TYPE_API) != null) {
			mItemSourceTypeAPI = params.getString(INTENT_SOURCE_TYPE_API);
			mRequestParams.putString(ITEM_SOURCE_TYPE_API, mItemSourceTypeAPI);
		}
		// Edit mode prefills the quote and the display; mOriginalDisplay is kept so the update can
		// report the old display id.
		if (params.containsKey(INTENT_EDIT_RECOMMENDATION)) {
			isEditMode = true;
			mOriginalRecommendation = (RecommendationItemOfFeed) params.getSerializable(INTENT_EDIT_RECOMMENDATION);
			((TextView) findViewById(R.id.addRecommendationQuote))
					.setText(mOriginalRecommendation.recommendationText);
			mOriginalDisplay = (ReviewDisplay) params.getSerializable(INTENT_EDIT_DISPLAY);
			setSelectedDisplay(mOriginalDisplay);
		}
		// Existing item: the title, category, address and distance are prefilled, and the request
		// gets the item's source type, its category id (an int, or an empty string when there is
		// no category) and its source identifier.
		if (params.containsKey(INTENT_EXISTING_ITEM)) {
			mItemDetails = (ItemBasicDetails) params.getSerializable(INTENT_EXISTING_ITEM);
			((EditText) findViewById(R.id.addRecommendationTitle)).setText(mItemDetails.itemTitle);
			if (mItemDetails.itemCategory != null)
				setSelectedCategory(mItemDetails.itemCategory);
			if (mItemDetails.itemAddress != null) {
				((TextView) findViewById(R.id.addRecommendationLocation)).setText(mItemDetails.getAddress());
				((TextView) findViewById(R.id.addRecommendationLocation)).setVisibility(View.VISIBLE);
			}
			((DistanceView) findViewById(R.id.addRecommendationDistance)).setDistance(mItemDetails.itemLatitude,
					mItemDetails.itemLongitude, EditItemActivity.this);
			mRequestParams.putInt(ITEM_SOURCE_TYPE_ID, mItemDetails.itemSourceTypeID);
			if (mItemDetails != null && mItemDetails.itemCategory != null)
				mRequestParams.putInt(CATEGORY_IDENTIFIER, mItemDetails.itemCategory.categoryID);
			else
				mRequestParams.putString(CATEGORY_IDENTIFIER, "");
			mRequestParams.putString(ITEM_SOURCE_IDENTIFIER, mItemDetails.itemSourceIdentifier);
		} else if (params.containsKey("SearchPicturesActivity.INTENT_ITEM_TITLE")) {
			findViewById(R.id.addRecommendationLocationLayout).setVisibility(View.GONE);
			((EditText) findViewById(R.id.addRecommendationTitle)).setText(params
					.getString("SearchPicturesActivity.INTENT_ITEM_TITLE"));
			String categoryId = null;
			if (params.containsKey(INTENT_SUGGESTION_CATEGORY)) {
				ItemCategory category = (ItemCategory) params.getSerializable(INTENT_SUGGESTION_CATEGORY);
				// A category id of 0 counts as no category and is not selected.
				if (category.categoryID != 0) {
					setSelectedCategory(category);
					categoryId = String.valueOf(category.categoryID);
				}
			} else if (params.containsKey(INTENT_CATEGORY_ID))
				categoryId = params.getString(INTENT_CATEGORY_ID);
			// A missing id or "0" becomes a single space; for example, INTENT_CATEGORY_ID "0" is
			// sent as " " with source type MANUAL_NEW_ITEM.
			if (categoryId == null || categoryId.equals("0"))
				categoryId = " ";
			mRequestParams.putInt(ITEM_SOURCE_TYPE_ID, MANUAL_NEW_ITEM);
			mRequestParams.putString(CATEGORY_IDENTIFIER, categoryId);
		}

		// A remote picture URL wins over a local path; the local file is shown only if it exists,
		// but its path is kept either way for the upload.
		if (params.containsKey(INTENT_SELECTED_PICTURE_URL)) {
			mImageUrl = params.getString(INTENT_SELECTED_PICTURE_URL);
			// Set loader to image
			load(mImageUrl, (ExtendedImageView) findViewById(R.id.newRecommendationPicture));
		} else if (params.containsKey(INTENT_PICTURE_LOCAL)) {
			mImagePath = params.getString(INTENT_PICTURE_LOCAL);
			File imgFile = new File(mImagePath);
			if (imgFile.exists()) {
				((ExtendedImageView) findViewById(R.id.newRecommendationPicture)).setImageURI(Uri.fromFile(imgFile));
			}
		}

		if (params.containsKey(INTENT_SELECTED_PICTURE_CROP)) {
			mCropData = (ReqCropData) params.getSerializable(INTENT_SELECTED_PICTURE_CROP);
		}

		// This may be null; sendObdemexItBroadcast adds the id to the broadcast only when it is
		// set.
		mSuggestionItemId = params.getString(INTENT_SUGGESTION_ID);

		// Opens the text editor for the recommendation quote; the hint text is not passed as
		// starting text, so the editor opens empty until real text has been entered.
		findViewById(R.id.addRecommendationQuote).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(EditItemActivity.this, EditTextActivity.class);
				String currentText = ((TextView) findViewById(R.id.addRecommendationQuote)).getText().toString();
				if (!currentText.equals(getString(R.string.recommendationWriteCommentUserHint)))
					i.putExtra("TEXT_START", currentText);

				startActivityForResult(i, EDIT_RECOMMENDATION_TEXT);
			}
		});

		// Submit: nothing is sent unless validation passes; a new recommendation is broadcast
		// first and then handed to the service, and an edit is posted directly.
		findViewById(R.id.addRecommendationBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (validateInformation()) {
					if (!isEditMode) {

						sendObdemexItBroadcast();
						AddRecommendation();
					} else
						EditRecommendation();
				}

			}

		});

		// The request params are complete after this line, before initLoader is called.
		mRequestParams.putBoolean(IS_RETURN_PROPERTY_VALUES, false);
		findViewById(R.id.addRecommendationCategoryLayout).requestFocus();

		initLoader();
	}

	/**
	 * Sends a local broadcast announcing that a obdemex-it was started from
	 * this activity, with the item and suggestion ids when known.
	 */
	private void sendObdemexItBroadcast() {
		// Each id is added only when known, so receivers may get neither, one or both extras;
		// LocalBroadcastManager delivers only within this app's process.
		Intent intent = new Intent(INTENT_SNOOXIT_STARTED);
		if (mItemDetails != null) {
			Loger.d("OBDEMEX", "item id sent : " + mItemDetails.itemID);
			intent.putExtra(SNOOXIT_ITEM, String.valueOf(mItemDetails.itemID));
		}
		if (mSuggestionItemId != null) {
			Loger.d("OBDEMEX", "sugestion id sent : " + mSuggestionItemId);
			intent.putExtra(SNOOXIT_SUGGESTION, mSuggestionItemId);

		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	// Handle textView text selections
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The keyboard is hidden and focus moved for every result, including cancelled ones,
		// before the null-data check returns.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mMainFrame.getWindowToken(), 0);

		mMainFrame.requestFocus();
		if (data == null || data.getExtras() == null)
			return;
		if (requestCode == EDIT_RECOMMENDATION_TEXT) {
			// The text editor returns its text under the literal key "INTENT_RESULT_TEXT".
			if (data.getExtras().containsKey("INTENT_RESULT_TEXT"))
				((TextView) findViewById(R.id.addRecommendationQuote)).setText(data.getExtras().getString(
						"INTENT_RESULT_TEXT"));
		} else if (requestCode == EDIT_CATEGORY_TEXT) {
			if (data.getExtras().containsKey("INTENT_RESULT_TEXT")) {
				// After recreation the view is gone and mEditedProperty is a restored copy, so the
				// matching live property is looked up again.
				if (mLastCategoryStringViewSelected == null && mLastResults != null) {
					// Finds the live property with the same propertyTypeID; if none matches, the
					// restored copy stays in mEditedProperty and the list does not change.
					for (ItemPropertiesValues prop : mLastResults.ItemDataDictionaries.requiredProperties) {
						if (prop.propertyType.propertyTypeID.intValue() == mEditedProperty.propertyType.propertyTypeID
								.intValue()) {
							mEditedProperty = prop;
							break;
						}
					}
				}
				// isEdited is what validateInformation checks, so setting it marks this required
				// property as filled.
				mEditedProperty.selectedPropertyStringValue = data.getExtras().getString("INTENT_RESULT_TEXT");
				mEditedProperty.isEdited = true;
				if (mLastCategoryStringViewSelected != null) {
					((TextView) mLastCategoryStringViewSelected.findViewById(R.id.list_item_property_title))
							.setText(data.getExtras().getString("INTENT_RESULT_TEXT"));
					((TextView) mLastCategoryStringViewSelected.findViewById(R.id.list_item_property_title))
							.setTextColor(getResources().getColor(android.R.color.black));
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		} else {
			// Pick-list results come back as a serialized list; an empty selection leaves the
			// current choice unchanged.
			if (data == null || !data.getExtras().containsKey("PickListActivity.RESULT_SELECTED_ITEMS"))
				return;
			ArrayList selection = (ArrayList) data.getExtras().getSerializable("PickListActivity.RESULT_SELECTED_ITEMS");
			if (selection.isEmpty())
				return;
			switch (requestCode) {
			case (EDIT_DISPLAY_SELECTION):

				// Only the first selected display is used. It is appended to displaysList when its
				// id is new, so the next time the picker opens the list contains it.
				setSelectedDisplay((ReviewDisplay) selection.get(0));
				// Check if need to add to dictionary list
				boolean displayNew = true;
				for (ReviewDisplay currDisplay : mLastResults.ItemDataDictionaries.displaysList) {
					if (currDisplay.getId() == mSelectedDisplay.getId()) {
						displayNew = false;
						break;
					}
				}
				if (displayNew)
					mLastResults.ItemDataDictionaries.displaysList.add(mSelectedDisplay);
				break;

			case (EDIT_CATEGORY_SELECTION):
				// A new category changes the request's category identifier, and the progress
				// dialog is shown before restartData runs.
				setSelectedCategory(((ItemCategoryWrapper) selection.get(0)).category);
				// Update initial category
				mRequestParams.putString(CATEGORY_IDENTIFIER, String.valueOf(mSelectedCategory.categoryID));
				showProgressDialog(getString(R.string.edit_item_please_wait));
				// Should reload data from server for new properties
				restartData();
				break;

			case (EDIT_PROPERTY_SELECTION):
				// The new selection replaces the old one completely. When the country property
				// changes and the dictionary has no state property of its own, the states of the
				// first selected country are fetched.
				if (mEditedProperty != null) {
					mEditedProperty.isEdited = true;
					mEditedProperty.selectedPropertyListValues.clear();
					mEditedProperty.selectedPropertyListValues.addAll(selection);
					// If country requested and state not exsits
					if (!mIsStatePropertyRequired
							&& mEditedProperty.propertyType.propertyTypeID.intValue() == PROPERTY_COUNTRY) {

						getCountryStates(((PropertyValues) selection.get(0)).getId());

					}

					adapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	/**
	 * Fetches the states of a country. If the country has states, the shared state property is
	 * inserted right after the edited country property, at the same index in both
	 * requiredProperties and the adapter; for example, a country at index 2 puts the state at 3.
	 * If it was already inserted, its old choice is cleared instead. A country without states
	 * removes it. Errors do nothing, so the list stays as it was.
	 */
	private void getCountryStates(int countryId) {
		new ApiAtomicMethods(this).getCountryStates(countryId,
				new ApiAtomicMethods.OnAtomicCommandFinished<GetCountryStates.GetCountryStatesResponse>() {
					@Override
					public void onAtomicSuccess(GetCountryStates.GetCountryStatesResponse result) {
						ArrayList<GetCountryStates.StateResponse> states = result.DataFields.States;
						if (states != null && !states.isEmpty()) {
							// mStateProperty is one shared instance, so a second country pick
							// finds it already in the list, does not insert it again and clears
							// the previous state choice.
							if (mLastResults.ItemDataDictionaries.requiredProperties.contains(mStateProperty)) {
								mStateProperty.isEdited = false;
								mStateProperty.selectedPropertyListValues.clear();
							} else {
								// The state property gets the PROPERTY_STATE id and a localized
								// name; the other arguments are fixed values passed to
								// PropertyType as they stand.
								mStateProperty.propertyType = new PropertyType(PROPERTY_STATE,
										getString(R.string.item_state_property),
										9, true, false,
										false);
								mLastResults.ItemDataDictionaries.requiredProperties.add(
										mLastResults.ItemDataDictionaries.requiredProperties.indexOf(mEditedProperty) + 1,
										mStateProperty);
								adapter.insert(
										mStateProperty,
										mLastResults.ItemDataDictionaries.requiredProperties
												.indexOf(mEditedProperty) + 1);
							}
						} else {
							if (mLastResults.ItemDataDictionaries.requiredProperties.contains(mStateProperty)) {
								mLastResults.ItemDataDictionaries.requiredProperties.remove(mStateProperty);
								adapter.remove(mStateProperty);
							}

						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onAtomicError(String data) {
					}

					@Override
					public void onAtomicErrorNotLogin() {
					}
				});
	}

	@Override
	protected String getLeadingIdParamName() {
		// No leading id parameter is used for this request.
		return null;
	}

	@Override
	protected boolean handleExtraFromIntent(Bundle extraFromIntent) {
		// Returning false leaves the intent extras to onCreate, which reads them itself.
		return false;
	}

	@Override
	protected String getRequestApiName() {
		// API name of the dictionary request, read from resources.
		return getString(R.string.api_get_item_dictionary);
	}

	@Override
	protected Class getResponseClassType() {
		return ItemDataDictionary.GetDataDictionaries.class;
	}

	@Override
	protected boolean isBehindViewEnabled() {
		return false;
	}

	@Override
	public void onNewLocation(Location locFromGps) {
	}

	@Override
	protected boolean isLocationServiceNeeded() {
		return false;
	}

	@Override
	protected void onLoadFinishedSuccessfully(ItemDataDictionary.GetDataDictionaries newResponse, boolean isTheDataNew) {

		mLastResults = newResponse.DataFields;
		showProperties(mLastResults.ItemDataDictionaries.requiredProperties);
		handleDisplaySelection(mLastResults.ItemDataDictionaries.displaysList);
		handleTitleEditing(mLastResults.ItemDataDictionaries.IsAllowedToEditTitle);
		handleCategorySelection(mLastResults.ItemDataDictionaries.IsAllowedToEditCategory);

		mMainFrame.setVisibility(View.VISIBLE);

	}

	/**
	 * The dictionary decides whether the title field can be edited.
	 */
	private void handleTitleEditing(boolean isAllowedToEditTitle) {
		((EditText) findViewById(R.id.addRecommendationTitle)).setEnabled(isAllowedToEditTitle);

	}

	/**
	 * When the category may be edited, its row becomes visible and opens the category pick list;
	 * otherwise the row is hidden, and validation relies on mItemDetails or an already selected
	 * category.
	 */
	private void handleCategorySelection(boolean isAllowedToEditCategory) {
		if (isAllowedToEditCategory) {
			findViewById(R.id.addRecommendationCategoryLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addRecommendationCategoryLayout).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent n = new Intent(EditItemActivity.this, PickListActivity.class);
					n.setAction("PickListActivity.ACTION_CAT");
					n.putExtra("PickListActivity.TYPE_NAME", getString(R.string.pick_list_type_name_categories));
					startActivityForResult(n, EDIT_CATEGORY_SELECTION);

				}
			});

		} else {

			findViewById(R.id.addRecommendationCategoryLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the category and shows its name in black, which sets it apart from the hint's own
	 * color.
	 */
	private void setSelectedCategory(ItemCategory category) {
		mSelectedCategory = category;
		((TextView) findViewById(R.id.addRecommendationChooseCategory)).setText(mSelectedCategory.getDisplayName());
		((TextView) findViewById(R.id.addRecommendationChooseCategory))
				.setTextColor(getResources().getColor(android.R.color.black));

	}

	/**
	 * Stores the display and shows its name in black, as with the category label.
	 */
	private void setSelectedDisplay(ReviewDisplay display) {
		mSelectedDisplay = display;
		((TextView) findViewById(R.id.addRecommendationChooseDisplay)).setText(mSelectedDisplay.getDisplayName());
		((TextView) findViewById(R.id.addRecommendationChooseDisplay))
				.setTextColor(getResources().getColor(android.R.color.black));

	}

	private void handleDisplaySelection(ArrayList<ReviewDisplay> displaysList) {
		// If there is only one proposed display take it and offer the option
		// to change it

		if (!isEditMode && displaysList.size() == 1) {
			mSelectedDisplay = displaysList.get(0);
			((TextView) findViewById(R.id.defaultDisplay)).setText(getString(
					R.string.addRecommendationChangeDiaplay, mSelectedDisplay.displayName));
			findViewById(R.id.addRecommendationChangeDisplayLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.changeDisplay).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the selection makes validation fail until the user picks a display
					// from the full chooser.
					mSelectedDisplay = null;
					findViewById(R.id.addRecommendationDisplayLayout).setVisibility(View.VISIBLE);
					findViewById(R.id.addRecommendationChangeDisplayLayout).setVisibility(View.GONE);

				}
			});

		} else {
			findViewById(R.id.addRecommendationDisplayLayout).setVisibility(View.VISIBLE);
			findViewById(R.id.addRecommendationChangeDisplayLayout).setVisibility(View.GONE);
		}

		findViewById(R.id.addRecommendationDisplayLayout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent n = new Intent(EditItemActivity.this, PickListActivity.class);
				// The picker gets the current displaysList, including displays the user added
				// earlier.
				n.putExtra("PickListActivity.INTENT_LIST_ITEMS", mLastResults.ItemDataDictionaries.displaysList);
				n.putExtra("PickListActivity.INTENT_IS_NEW", true);
				n.setAction("PickListActivity.ACTION_DISPLAY");
				n.putExtra("PickListActivity.TYPE_NAME", getString(R.string.pick_list_type_name_display));
				startActivityForResult(n, EDIT_DISPLAY_SELECTION);

			}
		});
	}

	// Properties list
	private void showProperties(ArrayList<ItemPropertiesValues> requiredProperties) {
		// Recomputed on every load, because the new property list may add or drop the state
		// property.
		mIsStatePropertyRequired = false;
		for (ItemPropertiesValues prop : requiredProperties) {
			if (prop.propertyType.propertyTypeID.intValue() == PROPERTY_STATE) {
				mIsStatePropertyRequired = true;
				break;
			}
		}

		// A new adapter on every load, so onActivityResult and getCountryStates always work with
		// the one built from the current mLastResults.
		adapter = new ItemPropertiesListAdapter(EditItemActivity.this);

		for (ItemPropertiesValues currProp : requiredProperties) {
			adapter.add(currProp);
		}

		ListView l = (ListView) findViewById(R.id.properties_list);
		l.setAdapter(adapter);
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View selectedProperty, int position, long arg3) {
				ItemPropertiesListAdapter.viewHolder currentPropertyView = (ItemPropertiesListAdapter.viewHolder) selectedProperty.getTag(R.id.TAG_VIEW_HOLDER);
				// The property object is read from a tag on the row's title view, not from the
				// position argument.
				mEditedProperty = (ItemPropertiesValues) currentPropertyView.propertyTitle
						.getTag(R.id.property_item);
				// Value type 3 is handled as free text: it opens the text editor, and its value is
				// sent as selectedPropertyStringValue; every other type opens a pick list.
				if (mEditedProperty.propertyType.propertyValueType.intValue() == 3) {
					Intent i = new Intent(EditItemActivity.this, EditTextActivity.class);
					String text = currentPropertyView.propertyTitle.getText().toString();
					if (!TextUtils.isEmpty(text))
						i.putExtra("TEXT_START", text);
					// Kept so the returned text can be written straight into this row.
					mLastCategoryStringViewSelected = selectedProperty;
					startActivityForResult(i, EDIT_CATEGORY_TEXT);
				} else {

					Intent selectValues = new Intent(EditItemActivity.this, PickListActivity.class);
					// The pick list is told the property type and whether it allows several values
					// and new values typed by the user.
					selectValues.putExtra("PROPERTY_TYPE", mEditedProperty.propertyType.propertyTypeID.longValue());
					selectValues.putExtra("PickListActivity.TYPE_NAME", mEditedProperty.propertyType.propertyTypeName);
					selectValues.putExtra("PickListActivity.INTENT_IS_MULTI",
							mEditedProperty.propertyType.isEnableMultiValue);
					selectValues.putExtra("PickListActivity.INTENT_IS_NEW",
							mEditedProperty.propertyType.isEnableNewValuesByUser);
					startActivityForResult(selectValues, EDIT_PROPERTY_SELECTION);

				}

			}

		});
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only non-null selections are saved; the keys match those checked in
		// onRestoreInstanceState.
		if (mSelectedDisplay != null)
			outState.putSerializable(RESTORE_SELECTED_DISPLAY, mSelectedDisplay);
		if (mSelectedCategory != null)
			outState.putSerializable(RESTORE_SELECTED_CATEGORY, mSelectedCategory);
		if (mEditedProperty != null)
			outState.putSerializable(RESTORE_EDITED_PROPERTY, mEditedProperty);
		if (mStateProperty != null)
			outState.putSerializable(RESTORE_STATE_PROPERTY, mStateProperty);

		super.onSaveInstanceState(outState);
	}

	/**
	 * Every check runs and each failure overwrites Message, so the toast shows only the last
	 * failing check in the order title, text, display, category, properties. For example, an empty
	 * title plus an unedited property shows the properties message.
	 */
	private boolean validateInformation() {

		boolean IsValid = true;
		int Message = 0;

		// Verify title
		if (((EditText) findViewById(R.id.addRecommendationTitle)).getText() == null
				|| TextUtils.isEmpty(((EditText) findViewById(R.id.addRecommendationTitle)).getText())) {
			IsValid = false;
			Message = R.string.edit_valid_fill_title;
		}

		// Verify recommendation text
		if (((TextView) findViewById(R.id.addRecommendationQuote)).getText().toString()
				.equals(getString(R.string.recommendationWriteCommentUserHint))
				|| ((TextView) findViewById(R.id.addRecommendationQuote)).getText().toString().trim().length() < 2) {
			IsValid = false;
			Message = R.string.edit_valid_fill_recommendation;
		}

		// Check display
		if (mSelectedDisplay == null) {
			IsValid = false;
			Message = R.string.edit_valid_choose_display;
		}

		// Check category
		if (mSelectedCategory == null && mItemDetails == null) {
			IsValid = false;
			Message = R.string.edit_valid_choose_category;
		}

		// Every required property, including an inserted state property, must have been edited.
		for (ItemPropertiesValues currProp : mLastResults.ItemDataDictionaries.requiredProperties) {
			if (!currProp.isEdited) {
				IsValid = false;
				Message = R.string.edit_valid_choose_properties;
			}
		}
		if (!IsValid)
			Toast.makeText(EditItemActivity.this, getString(Message), Toast.LENGTH_LONG).show();
		return IsValid;

	}

	/**
	 * Builds the update from the current form. newDisplayID is set only when the display changed,
	 * so an unchanged display leaves it at the default of the request class. Success, error and a
	 * logged-out user all close the activity.
	 */
	protected void EditRecommendation() {
		SendEditedRecommendation edit = new SendEditedRecommendation();
		if (mSelectedCategory != null)
			edit.itemData.categoryID = mSelectedCategory.categoryID;
		edit.itemData.title = ((EditText) findViewById(R.id.addRecommendationTitle)).getText().toString();
		edit.recommendationData.recommendationID = mOriginalRecommendation.recommendationID;
		edit.recommendationData.recommendationText = ((TextView) findViewById(R.id.addRecommendationQuote))
				.getText().toString();
		edit.recommendationData.oldDisplayID = mOriginalDisplay.displayID;
		if (mSelectedDisplay.displayID != mOriginalDisplay.displayID)
			edit.recommendationData.newDisplayID = mSelectedDisplay.displayID;
		// The item URL is always sent with this fixed placeholder and website type 0.
		edit.itemData.itemURL.uRL = "http://";
		edit.itemData.itemURL.websiteTypeID = 0;
		// Each required property becomes one item value: a type-3 property sends its text with an
		// empty dictionaryValue, and other types send one entry per selected list value.
		for (ItemPropertiesValues currProp : mLastResults.ItemDataDictionaries.requiredProperties) {
			ReqItemValues i = new ReqItemValues();
			i.propertyType = new ReqPropertyType();
			i.propertyType.propertyTypeID = currProp.propertyType.propertyTypeID;
			if (currProp.propertyType.propertyValueType.intValue() == 3) {
				ReqPropertyValues v = new ReqPropertyValues();
				v.dictionaryValue = "";
				v.value = currProp.selectedPropertyStringValue;
				i.propertyValues.add(v);
			} else {
				for (PropertyValues currValue : currProp.selectedPropertyListValues) {
					ReqPropertyValues v = new ReqPropertyValues();
					v.dictionaryValue = currValue.dictionaryValue;
					v.value = currValue.value;
					i.propertyValues.add(v);
				}
			}
			edit.itemData.itemValues.add(i);
		}

		// The request is serialized to JSON, logged, and the JSON string is what is sent.
		String data = (new GsonBuilder()).create().toJson(edit);
		Loger.d("UPDATE", data);

		showProgressDialog("Updating...");

		// Send the update request
		new ApiAtomicMethods(this).updateRecommendation(data, edit.recommendationData.recommendationID,
				edit.recommendationData.oldDisplayID, edit.recommendationData.newDisplayID,
				new ApiAtomicMethods.OnAtomicCommandFinished<AddRecommendation.AddRecommendationResponse>() {

					@Override
					public void onAtomicSuccess(AddRecommendation.AddRecommendationResponse result) {
						dismissPrograssDialog();
						Toast.makeText(EditItemActivity.this,
								EditItemActivity.this.getString(R.string.update_recommendation_message),
								Toast.LENGTH_SHORT).show();
						EditItemActivity.this.finish();
					}

					@Override
					public void onAtomicError(String data) {
						dismissPrograssDialog();
						Toast.makeText(EditItemActivity.this,
								EditItemActivity.this
										.getString(R.string.update_recommendation_error_message), Toast.LENGTH_LONG)
								.show();
						EditItemActivity.this.finish();
					}

					@Override
					public void onAtomicErrorNotLogin() {
						dismissPrograssDialog();
						handleUserNotLoggedIn(false);
						EditItemActivity.this.finish();
					}
				});

	}

	/**
	 * Starts from the request object passed in under the service key when present, so fields set
	 * earlier in the flow, such as favoriteCreationFlow and imageSourceTypeID, are kept; otherwise
	 * a fresh request is built.
	 */
	private void AddRecommendation() {
		ReqSendNewRecommendation r;
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("NewRecoService.intent_rec_data")) {
			r = (ReqSendNewRecommendation) getIntent().getExtras().getSerializable("NewRecoService.intent_rec_data");
		} else {
			Loger.d("FLOW", "not intent object on edititem");
			r = new ReqSendNewRecommendation();
		}

		if (r.favoriteCreationFlow == null) {
			Loger.d("FLOW", "favoriteCreationFlow was null on edititem");
		}

		if (mItemSourceTypeAPI != null)
			r.itemData.itemSourceTypeAPI = mItemSourceTypeAPI;
		// The category comes from the user's selection first, then from the existing item's
		// category; with neither, categoryID is left as the request already had it.
		if (mSelectedCategory != null)
			r.itemData.categoryID = mSelectedCategory.categoryID;
		else if (mItemDetails != null && mItemDetails.itemCategory != null)
			r.itemData.categoryID = mItemDetails.itemCategory.categoryID;

		for (ItemPropertiesValues currProp : mLastResults.ItemDataDictionaries.requiredProperties) {
			ReqItemValues i = new ReqItemValues();
			i.propertyType = new ReqPropertyType();
			i.propertyType.propertyTypeID = currProp.propertyType.propertyTypeID;
			if (currProp.propertyType.propertyValueType.intValue() == 3) {
				ReqPropertyValues v = new ReqPropertyValues();
				v.dictionaryValue = "";
				v.value = currProp.selectedPropertyStringValue;
				i.propertyValues.add(v);
			} else {
				for (PropertyValues currValue : currProp.selectedPropertyListValues) {
					ReqPropertyValues v = new ReqPropertyValues();
					v.dictionaryValue = currValue.dictionaryValue;
					v.value = currValue.value;
					i.propertyValues.add(v);
				}
			}
			r.itemData.itemValues.add(i);
		}
		r.itemData.itemURL.uRL = "http://";
		r.itemData.itemURL.websiteTypeID = 0;

		// Add existing item information
		if (mItemDetails != null)
			r.itemData.itemSourceIdentifier = mItemDetails.itemSourceIdentifier;
		// Existing items keep their own source type; everything else is sent as MANUAL_NEW_ITEM.
		if (mItemDetails != null)
			r.itemData.itemSourceTypeID = mItemDetails.itemSourceTypeID;
		else
			r.itemData.itemSourceTypeID = MANUAL_NEW_ITEM;

		r.itemData.title = ((EditText) findViewById(R.id.addRecommendationTitle)).getText().toString();

		// A source type set earlier in the flow is kept; only a missing one defaults to WebGallery
		// (2).
		if (r.recommendationData.imageSourceTypeID == null)
			r.recommendationData.imageSourceTypeID = ImageSourceTypeId.WebGallery.code;
		if (mImageUrl != null)
			r.recommendationData.imageURL = mImageUrl;
		r.recommendationData.displayID = mSelectedDisplay.displayID;
		r.recommendationData.recommendationText = ((TextView) findViewById(R.id.addRecommendationQuote))
				.getText().toString();

		// If recommendation exist, use it
		if (getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey(EditItemActivity.INTENT_RECOMMENDATION_ID))
			r.recommendationData.recommendationID = getIntent().getLongExtra(
					EditItemActivity.INTENT_RECOMMENDATION_ID, -1);
		else
			r.recommendationData.recommendationID = null;

		// An empty crop object is sent when no crop data was passed in.
		if (mCropData != null)
			r.recommendationData.cropData = mCropData;
		else
			r.recommendationData.cropData = new ReqCropData();

		// The service receives the request, the optional local image path and the full launch
		// extras, and the upload happens after this activity finishes.
		Intent intent = new Intent(EditItemActivity.this, NewRecoService.class);
		intent.putExtra("NewRecoService.intent_rec_data", r);

		if (mImagePath != null) {
			intent.putExtra("NewRecoService.intent_rec_local_image", mImagePath);
		}
		intent.putExtra(EditItemActivity.INTENT_FIELDS, getIntent().getExtras());
		Toast.makeText(this, R.string.your_recommendation_will_be_added, Toast.LENGTH_SHORT).show();
		startService(intent);

		// Trigger activities finishing.
		ObdemexApplication.IsClosingRecoFlow = true;

		finish();
	}

	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		// Marks this screen as part of the add-new-recommendation flow for the base activity.
		return true;
	}

	@Override
	protected Bundle getActionBarBundle() {
		// Adds this screen's title to the action bar bundle built by the superclass.
		Bundle bund = super.getActionBarBundle();
		bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.editItemActionBarTitle));
		return bund;
	}

	@Override
	public int getActivityLayout() {
		return R.layout.fragment_add_recommendation;
	}

}
