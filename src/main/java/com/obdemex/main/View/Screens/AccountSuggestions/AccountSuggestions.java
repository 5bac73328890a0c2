/*
 * Shows the account's suggestions grouped by category, loaded through the REST base activity,
 * which gets its response type and API name from here. On a successful load, each category's items
 * are tagged with their category and category names and icons are normalised. The categories then
 * go into a fresh list adapter. A local broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, removes a suggestion from that adapter when it is snooxed. The
 * skip/next control either advances the intro flow or finishes the activity, depending on
 * isPartOfIntroFlow.
 */
package com.obdemex.main.View.Screens.AccountSuggestions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.obdemex.main.Control.Introduction.IntroFlowManager;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

public class AccountSuggestions extends BaseRestActivity<RecommendationsSuggestions.AccountRecommendationsSuggestions>
                    implements ActionBarLogoFragment.OnRightButtonClick
{
    /**
     * Created anew on each successful load; the broadcast receiver reads and edits the categories
     * it holds.
     */
    SuggestionsCategoriesListAdapter adapter;
    public static final int ACTIVITY_CAMERA_PIC_REQUEST = 1;
    public static final int ACTIVITY_GALLERY_PIC_REQUEST = 2;
    /**
     * Panel holding the gallery, camera and web buttons, shown or hidden by the add-your-own
     * button.
     */
    private View mRecommendationPanel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The side menu is hidden on this screen: both its closed-state handle and its panel are
        // made invisible.
        findViewById(R.id.menuStateClosed).setVisibility(View.INVISIBLE);
        findViewById(R.id.menuPanel).setVisibility(View.INVISIBLE);
        mRecommendationPanel = findViewById(R.id.addRecoPanel);
        // All three bottom-panel buttons share one listener, which dispatches on the view id.
        findViewById(R.id.homeGalleryButton).setOnClickListener(mBottomPanelClick);
        findViewById(R.id.homeCameraButton).setOnClickListener(mBottomPanelClick);
        findViewById(R.id.homeWebButton).setOnClickListener(mBottomPanelClick);

        // in intro flow we want to show the "add your own" button
        if (isPartOfIntroFlow()) {
            findViewById(R.id.add_your_own).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAddNewButtonClicked();
                }
            });
        } else {
            // hide since we don't need it
            findViewById(R.id.add_your_own).setVisibility(View.GONE);
        }

        // The in-layout next button and the action bar's right button share doneSkipClicked, so
        // both take the same intro-or-finish path.
        findViewById(R.id.intro_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doneSkipClicked.onRightButtonClick();
            }
        });

        mActionBarLogoFragment.setOnRightButtonClick(doneSkipClicked);
        // Starts the data request; results arrive in onLoadFinishedSuccessfully.
        initLoader();
        // Listens for the snooxit-started local broadcast so a suggestion can be dropped from the
        // list; the matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mSnooxedMessageReceiver, (new IntentFilter("INTENT_SNOOXIT_STARTED")));
    }

    /**
     * Toggles the panel: VISIBLE becomes GONE, while GONE or INVISIBLE becomes VISIBLE.
     */
    protected void onAddNewButtonClicked() {
        if (mRecommendationPanel.getVisibility() == View.VISIBLE) {
            mRecommendationPanel.setVisibility(View.GONE);
        } else {
            mRecommendationPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Bundle getActionBarBundle() {
        Bundle bund = super.getActionBarBundle();
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.recommendation_suggestion_title));
        // The right button shows the skip drawable only in the intro flow.
        if (isPartOfIntroFlow()) {
            bund.putInt("ActionBarFragment.right_button_draw", R.drawable.btn_skip);
        }
        return bund;
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_account_suggestions;
    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_account_suggestions);
    }

    @Override
    protected void onLoadFinishedSuccessfully(RecommendationsSuggestions.AccountRecommendationsSuggestions data, boolean isTheDataNew) {
        adapter = new SuggestionsCategoriesListAdapter(this);

        // DataFields is cast to the suggestions-specific fields type to reach the category list.
        for (RecommendationsSuggestions.CategoryRecommendations c : ((RecommendationsSuggestions.RecommendationSuggestionsDataFields)data.DataFields).categoryItems)
        {
            // Each suggested item gets a reference to its owning category object.
            for (RecommendationsSuggestions.SuggestedItem s : c.suggestedItems)
                s.SuggestionCategory = c.category;

              // A category whose name matches the Unknown string is renamed to the check-ins
              // string. The icon check below tests the icon field, not this name.
              if (c.category.categoryName.equals(getString(R.string.suggestion_category_Unknown)))
                  c.category.categoryName = getString(R.string.suggestion_category_checkins);

            // An empty icon, or one equal to the check-ins string, is replaced with the
            // missing-icon string before the category is added.
            if (TextUtils.isEmpty(c.category.categoryIcon) || c.category.categoryIcon.equals(getString(R.string.suggestion_category_checkins)) )
                c.category.categoryIcon = getString(R.string.category_missing_icon);

            adapter.add(c);
        }

        // The list view gets the new adapter on each load, replacing any earlier one.
        ListView categoriesList = (ListView)findViewById(R.id.categories_list);
        categoriesList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected String getLeadingIdParamName() {
        return null;
    }

    @Override
    protected boolean handleExtraFromIntent(Bundle extars) {
        return false;
    }

    @Override
    protected Class getResponseClassType() {
        return RecommendationsSuggestions.AccountRecommendationsSuggestions.class;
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

     /**
      * The add buttons act only for users connected to Obdemex; anyone else gets the not-logged-in
      * handling.
      */
     protected View.OnClickListener mBottomPanelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the user is not connected, none of the three handlers runs and
            // handleUserNotLoggedIn(false) is called instead. Ids other than the three buttons do
            // nothing.
            if(mApp.isUserConnectedToObdemex()) {
                switch (v.getId()) {
                    case R.id.homeGalleryButton:
                        onGalleryButtonClicked();
                        break;
                    case R.id.homeCameraButton:
                        onCameraButtonClicked();
                        break;
                    case R.id.homeWebButton:
                        onWebButtonClicked();
                        break;
                }
            } else
            {
                handleUserNotLoggedIn(false);
            }

        }
    };


    // removes a suggestion from the list once it has been snooxed
    private BroadcastReceiver mSnooxedMessageReceiver =  new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

          // The extra holds a suggestion's ItemID, compared with equals against each item's
          // ItemID.
          String receivedSuggestionId =intent.getStringExtra("SNOOXIT_SUGGESTION");

            // Every category is scanned, and the break only leaves the inner loop, so at most one
            // match is removed per category. Example: items A, B, C with B's id received removes
            // index 1, leaving A, C, and the adapter is refreshed.
            for (int i = 0; i <  adapter.getCount() ; i++)
            {
                RecommendationsSuggestions.CategoryRecommendations category = adapter.getItem(i);
                for (int j = 0; j< category.suggestedItems.size(); j++)
                   if (category.suggestedItems.get(j).ItemID.equals(receivedSuggestionId))
                   {
                       category.suggestedItems.remove(j);
                       adapter.notifyDataSetChanged();
                       break;
                   }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mSnooxedMessageReceiver);
    }

    ActionBarLogoFragment.OnRightButtonClick doneSkipClicked = new ActionBarLogoFragment.OnRightButtonClick() {
        @Override
        public void onRightButtonClick() {
            if (isPartOfIntroFlow()) {
                // IntroFlowManager supplies the Intent for the next intro stage, computed from
                // this activity.
                startActivity(IntroFlowManager.getInstance().getNextStage(AccountSuggestions.this));
            } else {
                // just finish the activity
                Loger.d("INTRO", "closing account suggestions");
                finish();
            }
        }
    };
}
