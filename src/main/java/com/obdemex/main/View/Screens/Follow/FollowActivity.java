/*
 * Lets the user choose expertise categories for an account, moving each one between a searchable
 * list of possible categories held by a CategoriesListFragment and a horizontal list of selected
 * ones, capped by a limit read from the app keys. mAccountExpertise is the shared state: each
 * entry's isTaggedByUserLocaly flag decides which list it appears in, and LoadData,
 * setExpertiseSelection and filterSearchResults all read or change it. When an account id is given
 * but no expertise list came with the intent, the profile is fetched first and its expertise list
 * seeds that state. Done either sends the tags to the server or hands the list back to the caller,
 * depending on an intent flag.
 */
package com.obdemex.main.View.Screens.Follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Enums.FollowActionTypeEnum;
import com.obdemex.main.Model.Requests.AccountPlatformIdEnum;
import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.Model.Responses.APIResponses.GetProfile;
import com.obdemex.main.Model.Responses.APIResponses.ItemCategoryWrapper;
import com.obdemex.main.Model.Responses.APIResponses.TagExpert;
import com.obdemex.main.Model.Responses.ItemCategory;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Components.HorizontalListView;
import com.obdemex.main.View.Screens.Follow.Fragments.CategoriesListFragment;
import com.obdemex.main.View.SharedFragments.TagsListAdapter;

import java.util.ArrayList;
import java.util.Collections;


public class FollowActivity extends BaseRestActivity<GetProfile.GetProfileResponse> implements CategoriesListFragment.ExpertisInterface {


    /**
     * Static, so every instance shares the value last set in onCreate; parseInt throws
     * NumberFormatException if the key value is not a number.
     */
    public static int MAX_TAGGED_ALLOWED;
    public static final String INTENT_ACCOUNT_ID = "FollowActivity.INTENT_ACCOUNT_ID";
    public static final String INTENT_EXPERTISE_DATA = "FollowActivity.INTENT_EXPERTISE_DATA";
    public static final String INTENT_IS_RETURN_EXPERTISE = "FollowActivity.IS_RETURN_EXPERTISE";
    /**
     * Marks that no account id was passed; then no profile is requested and onStart starts an
     * initial search instead.
     */
    private static final int UNINITIALIZED_ACCOUNT = -1;
    public static final String INTENT_SHOW_UNFOLLOW_BUTTON = "FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON";
    public static final String FRIEND_EXPERTISE = "TagExpertsActivity.FRIEND_EXPERTISE";
    private CategoriesListFragment mPossibleExpertiseFragment;
    private long mAccountId;
    private boolean mIsReturnExpertise;
    private boolean mIsShowUnfollow = true;
    private ArrayList<Expertise> mAccountExpertise = new ArrayList<>();
    TagsListAdapter mSelectedExpertiseAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before any selection happens, since isAddingAllowed and
        // updateExpertiseCounter both compare against it.
        MAX_TAGGED_ALLOWED = Integer.parseInt(mKeys.getValue(AppKeys.MAX_EXPERTISE_PER_EXPERT));
        mPossibleExpertiseFragment =
                (CategoriesListFragment) getSupportFragmentManager().findFragmentById(R.id.PossibleExpertiseList);

        // Selected entries are added to this adapter later by LoadData and setExpertiseSelection;
        // its item count is what the limit is checked against.
        mSelectedExpertiseAdapter = new TagsListAdapter(this, null, mOnSelectedExpertiseClicked);

        HorizontalListView myHorizontalListView = (HorizontalListView) findViewById(R.id.selectedExpertiseList);
        myHorizontalListView.setAdapter(mSelectedExpertiseAdapter);

        Bundle params = getIntent().getExtras();
        if (null != params) {
            // Defaults when an extra is missing: the unfollow button is shown, no account is set,
            // and Done sends tags rather than returning them.
            mIsShowUnfollow = params.getBoolean(INTENT_SHOW_UNFOLLOW_BUTTON, true);
            mAccountId = params.getLong(INTENT_ACCOUNT_ID, UNINITIALIZED_ACCOUNT);
            mIsReturnExpertise = params.getBoolean(INTENT_IS_RETURN_EXPERTISE, false);
            // Null when the extra is absent. With an account, a null list is later filled from the
            // profile response; without one it starts empty.
            mAccountExpertise = (ArrayList<Expertise>) params.getSerializable(INTENT_EXPERTISE_DATA);
            if (mAccountExpertise == null && mAccountId == UNINITIALIZED_ACCOUNT) {
                mAccountExpertise = new ArrayList<>();
            }
        }

        if (mIsShowUnfollow) {
            findViewById(R.id.unfollow_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.unfollow_btn).setVisibility(View.GONE);
        }

        mRequestParams.putInt("pageNumber", 0);
        mRequestParams.putInt("pageSize", 0);

        // When the intent has no extras at all, mAccountId keeps its field default of 0, which
        // differs from UNINITIALIZED_ACCOUNT.
        mRequestParams.putLong("accountID", mAccountId);

        // The profile is fetched only for an account whose expertise did not arrive with the
        // intent; a list passed in is used as is.
        if (mAccountId != UNINITIALIZED_ACCOUNT) {
            if (mAccountExpertise == null || mAccountExpertise.isEmpty()) {
                initLoader();
            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // With data, both lists are rebuilt; with an account but no data yet, nothing happens here
        // and onLoadFinishedSuccessfully calls LoadData once the profile arrives.
        if (mAccountExpertise != null && !mAccountExpertise.isEmpty())
            LoadData();
        else {
            if (mAccountId == UNINITIALIZED_ACCOUNT) {
                handleSelectedListVisuality();
                mPossibleExpertiseFragment.onSearchSubmit("?");
            }
        }

        // Listeners are set again on every start, replacing the previous ones.
        findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsReturnExpertise) {
                    tagExperties();
                } else {
                    returnSelection();
                }
            }
        });

        findViewById(R.id.unfollow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Unfollow();
            }
        });
    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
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
    protected String getLeadingIdParamName() {
        return null;
    }

    @Override
    protected boolean handleExtraFromIntent(Bundle extraFromIntent) {
        return false;
    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_get_profile);
    }

    @Override
    protected Class getResponseClassType() {
        return GetProfile.GetProfileResponse.class;
    }

    @Override
    protected void onLoadFinishedSuccessfully(GetProfile.GetProfileResponse newResponse, boolean isTheDataNew) {

        // Runs only when the intent carried no list. The server flag isTaggedByCurrentAccount is
        // copied into the local flag, so categories this account already tagged start in the
        // selected list.
        if (mAccountExpertise == null) {
            mAccountExpertise = ((GetProfile.ProfileDataFields) newResponse.DataFields).profile.accountExtraInfo.accountExpertiseList;
            for (Expertise e : mAccountExpertise) {
                e.isTaggedByUserLocaly = e.isTaggedByCurrentAccount;
            }
        }
        LoadData();
    }

    /**
     * Untagged entries go to the possible list with their received tag count and are sorted by
     * ExpertiseComparer; tagged entries go to the adapter. Removing before adding keeps each entry
     * there once even though onStart calls this on every start.
     */
    private void LoadData() {
        ArrayList<ItemCategoryWrapper> possibleExpertise = new ArrayList<>();
        for (Expertise expertise : mAccountExpertise) {
            ItemCategoryWrapper currentCategory = new ItemCategoryWrapper();
            currentCategory.category = expertise.category;
            currentCategory.count = expertise.totalTagsReceived;

            if (!expertise.isTaggedByUserLocaly)
                possibleExpertise.add(currentCategory);
            else {
                mSelectedExpertiseAdapter.remove(expertise);
                mSelectedExpertiseAdapter.add(expertise);
            }
        }
        handleSelectedListVisuality();
        mSelectedExpertiseAdapter.notifyDataSetChanged();
        updateExpertiseCounter();
        Collections.sort(possibleExpertise, new ItemCategoryWrapper.ExpertiseComparer());
        mPossibleExpertiseFragment.setData(possibleExpertise, true);
    }

    /**
     * Ignored once the limit is reached: with a limit of 3 and 3 selected, a click does nothing
     * and the category stays in the possible list.
     */
    @Override
    public void onPossibleExpertyClicked(ItemCategoryWrapper selectedCategory) {
        if (isAddingAllowed()) {
            mPossibleExpertiseFragment.removeCategory(selectedCategory);
            setExpertiseSelection(selectedCategory.category, true);
        }
    }

    /**
     * Sets the flag on every entry with the same categoryID. If none matches while selecting, a
     * new entry with zero tags received is appended to mAccountExpertise, so it is included when
     * the list is sent or returned.
     */
    private void setExpertiseSelection(ItemCategory Category, boolean isSelected) {
        Expertise handledExperty = null;
        for (Expertise expertise : mAccountExpertise) {
            if (expertise.category.categoryID == Category.categoryID) {
                handledExperty = expertise;
                expertise.isTaggedByUserLocaly = isSelected;
            }
        }

        if ((handledExperty == null) && (isSelected)) {
            // new user tag
            handledExperty = new Expertise();
            handledExperty.category = Category;
            handledExperty.isTaggedByCurrentAccount = false; // ALWAYS
            handledExperty.isTaggedByUserLocaly = true;
            handledExperty.totalTagsReceived = 0;
            mAccountExpertise.add(handledExperty);
        }

        if (isSelected) {
            mSelectedExpertiseAdapter.add(handledExperty);
        } else {
            mSelectedExpertiseAdapter.remove(handledExperty);

        }
        handleSelectedListVisuality();
        mSelectedExpertiseAdapter.notifyDataSetChanged();
        updateExpertiseCounter();
    }

    /**
     * Shows the selected count in blue, then "/", the limit and a label, for example "2/5".
     */
    private void updateExpertiseCounter() {
        spannedTextUtil s = new spannedTextUtil();
        s.append(String.valueOf(mSelectedExpertiseAdapter.getCount()), spannedTextUtil.SpannedColor.tag_blue)
                .append("/")
                .append(String.valueOf(MAX_TAGGED_ALLOWED))
                .append(getString(R.string.tag_max_number));
        TextView t = (TextView) findViewById(R.id.expertiseCounter);
        t.setText(s.getString());
    }

    private boolean isAddingAllowed() {
        return mSelectedExpertiseAdapter.getCount() < MAX_TAGGED_ALLOWED;
    }

    private void handleSelectedListVisuality() {
        if (mSelectedExpertiseAdapter.isEmpty()) {
            findViewById(R.id.selectedExpertise).setVisibility(View.GONE);
        } else {
            findViewById(R.id.selectedExpertise).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects each selected item's view to carry its Expertise as the view tag.
     */
    View.OnClickListener mOnSelectedExpertiseClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Expertise removedExperty = (Expertise) v.getTag();
            setExpertiseSelection(removedExperty.category, false);
        }
    };

    /**
     * Brings search results in line with the known expertise: each matching result gets the
     * account's received tag count, and categories selected locally are dropped so they do not
     * show in both lists. For results A, B, C with B selected, B is removed and C, now at index 1,
     * is checked next.
     */
    @Override
    public void filterSearchResults(ArrayList<ItemCategoryWrapper> fullList) {

        if (fullList != null) {
            for (int i = 0; i < fullList.size(); i++) {
                for (Expertise selectedExperty : mAccountExpertise) {
                    if (fullList.get(i).category.categoryID == selectedExperty.category.categoryID)
                        fullList.get(i).count = selectedExperty.totalTagsReceived;
                    if (selectedExperty.isTaggedByUserLocaly && fullList.get(i).category.categoryID == selectedExperty.category.categoryID) {
                        fullList.remove(i);
                        // re-check the item that moved into this index
                        i--;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns the whole list, including unselected entries whose local flag is false, and uses the
     * ordinal of SELECT_EXPERTIES_REQUEST as the result code.
     */
    protected void returnSelection() {
        Intent output = new Intent();
        output.putExtra(FRIEND_EXPERTISE, mAccountExpertise);
        setResult(BaseActivity.reqCodes.SELECT_EXPERTIES_REQUEST.ordinal(), output);
        finish();
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_follow;
    }

    /**
     * Sends the whole list for this account under the internal platform code. finish runs right
     * after the request starts, not when it completes; of the callbacks only the not-logged-in
     * case does anything.
     */
    public void tagExperties() {
        (new ApiAtomicMethods(this)).tagExperts(mAccountExpertise, AccountPlatformIdEnum.Internal.getCode(), String.valueOf(mAccountId), null, null, new ApiAtomicMethods.OnAtomicCommandFinished<TagExpert.TagExpertResponse>() {

            @Override
            public void onAtomicSuccess(TagExpert.TagExpertResponse result) {

            }

            @Override
            public void onAtomicErrorNotLogin() {
                handleUserNotLoggedIn(false);
            }

            @Override
            public void onAtomicError(String data) {

            }
        });
        finish();
    }

    /**
     * The unfollow itself is done by the base class's onFollowClick; the screen then closes.
     */
    private void Unfollow() {
        onFollowClick(FollowActionTypeEnum.UNFOLLOW, mAccountId);
        finish();
    }
}
