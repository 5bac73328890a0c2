/*
 * Lets the user pick items from a list and returns their IDs to the caller through setResult. The
 * intent chooses the list: a server-backed PickListServerFragment for ACTION_CATEGORIES or when a
 * type ID extra is present, otherwise a PickListFragment built from the serialized list passed in
 * INTENT_DATA_LIST. Each pick calls onItemPicked, which copies the adapter's selected IDs into the
 * result. In single-select mode it also hides the keyboard and closes the screen, while
 * multi-select stays open until the user goes back.
 */
package com.obdemex.main.View.Screens.PickListScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.inputmethod.InputMethodManager;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.PickListItemInterface;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.PickListScreen.Fragments.PickAdapter;
import com.obdemex.main.View.Screens.PickListScreen.Fragments.PickListFragment;
import com.obdemex.main.View.Screens.PickListScreen.Fragments.PickListServerFragment;

import java.util.ArrayList;

public class PickListActivity extends BaseActivity implements BaseFragment.DataLinkInterface, PickAdapter.OnItemPick {

    public static final String INTENT_DATA_LIST = "PickListActivity.INTENT_LIST_ITEMS";
    public static final String INTENT_TYPE_NAME = "PickListActivity.TYPE_NAME";
    public static final String INTENT_IS_MULTI_ENABLED = "PickListActivity.INTENT_IS_MULTI";
    public static final String INTENT_IS_NEW_ENABLED = "PickListActivity.INTENT_IS_NEW";


    public static final String ACTION_DISPLAY = "PickListActivity.ACTION_DISPLAY";
    public static final String ACTION_CATEGORIES = "PickListActivity.ACTION_CAT";

    public static final String RESULT_SELECTED_ITEMS = "PickListActivity.RESULT_SELECTED_ITEMS";
    public static final String RESULT_IS_NEWLY_CREATED = "RESULT_IS_NEWLY_CREATED";


    public static final String TAG_FRAGMENT_LIST = "PickListActivity.TAG_FRAGMENT_LIST";

    /**
     * Its presence in the extras alone selects the server-backed list, whatever the action.
     */
    public static final String INTENT_TYPE_ID = "PROPERTY_TYPE";

    private boolean mIsMultiEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_list);

        mIsMultiEnabled = getIntent().getBooleanExtra(INTENT_IS_MULTI_ENABLED, false);

        Fragment fragmentList;
        // The fragment is added only when none is registered under the tag, so after recreation
        // the restored fragment is kept instead of a second one being added on top.
        if (getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_LIST) == null) {

            boolean isNew = getIntent().getBooleanExtra(INTENT_IS_NEW_ENABLED, false);

            if ((getIntent().getAction() != null && getIntent().getAction().equals(ACTION_CATEGORIES))
                    || (getIntent().getExtras() != null && getIntent().getExtras().containsKey(INTENT_TYPE_ID))) {

                // When only ACTION_CATEGORIES selected this branch, the type ID passed on is the
                // default -1.
                fragmentList = PickListServerFragment.newInstance(isNew, mIsMultiEnabled, getIntent().getLongExtra(INTENT_TYPE_ID, -1), getIntent().getStringExtra(INTENT_TYPE_NAME));
                getSupportFragmentManager().beginTransaction().add(R.id.pickListFragmentPlaceholder, fragmentList, TAG_FRAGMENT_LIST).commit();
            } else {
                // getSerializableExtra returns null when the caller supplied no list.
                ArrayList<PickListItemInterface> tags = (ArrayList<PickListItemInterface>) getIntent().getSerializableExtra(INTENT_DATA_LIST);
                // Reaching this branch means INTENT_TYPE_ID is absent, so tagType is always -1
                // here.
                long tagType = getIntent().getLongExtra(INTENT_TYPE_ID, -1);
                // Display mode is on only for ACTION_DISPLAY; any other action, or none, leaves it
                // off.
                boolean isDisplay = false;
                if (getIntent().getAction() != null && getIntent().getAction().equals(ACTION_DISPLAY))
                    isDisplay = true;

                fragmentList = PickListFragment.newInstance(tags, isNew, mIsMultiEnabled, tagType, getIntent().getStringExtra(INTENT_TYPE_NAME), isDisplay);
                getSupportFragmentManager().beginTransaction().add(R.id.pickListFragmentPlaceholder, fragmentList, TAG_FRAGMENT_LIST).commit();
            }
        }
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_pick_list;
    }

    @Override
    protected boolean isLocationServiceNeeded() {
        return false;
    }

    @Override
    protected boolean isBehindViewEnabled() {
        return false;
    }

    @Override
    public void restartData() {

    }

    @Override
    public void onLeftButtonClick() {
        this.onBackPressed();
    }

    @Override
    public void onItemPicked(PickListItemInterface selectedItem, boolean isNew) {
        Intent resultData = new Intent();

        // Any fragment under the tag that is not a PickListServerFragment is cast to
        // PickListFragment; both expose a PickAdapter whose mSelectedIds becomes the result.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_LIST);
        if (frag instanceof PickListServerFragment) {
            resultData.putExtra(RESULT_SELECTED_ITEMS, ((PickAdapter) ((PickListServerFragment) frag).mAdapter).mSelectedIds);
            Loger.d(TAG, "ARRAY SIZE: " + ((PickAdapter) ((PickListServerFragment) frag).mAdapter).mSelectedIds.size());
        } else {
            resultData.putExtra(RESULT_SELECTED_ITEMS, ((PickAdapter) ((PickListFragment) frag).mAdapter).mSelectedIds);
            Loger.d(TAG, "ARRAY SIZE: " + ((PickAdapter) ((PickListFragment) frag).mAdapter).mSelectedIds.size());
        }

        resultData.putExtra(RESULT_IS_NEWLY_CREATED, isNew);

        // The result is set on every pick, so in multi-select mode the latest selection is what
        // the caller receives when the screen is later closed with back or Done.
        setResult(RESULT_OK, resultData);


        // Single-select closes the screen after the first pick; multi-select keeps it open for
        // more picks.
        if (!mIsMultiEnabled) {

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard through the placeholder's window token before finishing.
            imm.hideSoftInputFromWindow(findViewById(R.id.pickListFragmentPlaceholder).getWindowToken(), 0);

            finish();
        }

    }

    @Override
    public boolean isActivityAddNewRecommendationFlow() {
        return true;
    }

    @Override
    public void onRightButtonClick() {
        // The Done button only goes back, which finishes with whatever result the last pick set.
        this.onBackPressed();
    }

    @Override
    protected Bundle getActionBarBundle() {

        // The header is the pick_list_header string formatted with the type name, then
        // upper-cased.
        String screenTitle = getString(R.string.pick_list_header, getIntent().getStringExtra(INTENT_TYPE_NAME)).toUpperCase();

        Bundle bundle = super.getActionBarBundle();
        bundle.putInt("ActionBarFragment.right_button_draw", R.drawable.btn_done);
        bundle.putString("ARGUMENT_CENTER_IMAGE_TEXT", screenTitle);

        return bundle;
    }

}
