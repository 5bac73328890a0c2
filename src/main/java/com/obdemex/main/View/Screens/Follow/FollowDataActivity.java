/*
 * Hosts a FollowDataListFragment that lists either the followers or the followed accounts of one
 * account, chosen by the type code passed in the intent, and titles the action bar to match.
 * Touching the screen's wrapper hides the keyboard.
 */
package com.obdemex.main.View.Screens.Follow;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.obdemex.main.Control.Tools;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.Follow.Fragments.FollowDataListFragment;

public class FollowDataActivity extends BaseActivity implements BaseFragment.DataLinkInterface {

    public static final String INTENT_FOLLOW = "FollowDataActivity.INTENT_FOLLOW";
    public static final String INTENT_ACCOUNT_ID = "FollowDataActivity.INTENT_ACCOUNT_ID";

    /**
     * The intent's INTENT_FOLLOW int is compared with these codes: 1 for followers, 2 for followed
     * accounts.
     */
    public enum FollowDataTypeId {
        Followers(1),
        Following(2);

        public int code;
        FollowDataTypeId(int code) {
            this.code = code;
        }
    }
    @Override
    public int getActivityLayout() {
        return R.layout.activity_follow_data;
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Returning false leaves the touch unconsumed after the keyboard is hidden.
        findViewById(R.id.followDataWrapper).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Tools.hideKeyboards(FollowDataActivity.this);

                return false;
            }
        });
        // as soon as the activity created , add fragment that will control list view loader
        if ((savedInstanceState == null) && (getIntent().getExtras().containsKey(INTENT_FOLLOW)) && (getIntent().getExtras().containsKey(INTENT_ACCOUNT_ID))) {
            // Checking for a null savedInstanceState keeps the fragment from being added again
            // when the activity is recreated, since the fragment manager restores it; the title
            // setup below is skipped then too.
            final FollowDataListFragment followingListFragment = FollowDataListFragment.newInstance(getIntent().getIntExtra(INTENT_FOLLOW, -99), getIntent().getLongExtra(INTENT_ACCOUNT_ID, -99));
            getSupportFragmentManager().beginTransaction().add(R.id.followDataFragment, followingListFragment).commit();
            String actionBarTitle = "";
            // The -99 default matches neither code, so the title then stays empty.
            if (FollowDataTypeId.Followers.code == getIntent().getIntExtra(INTENT_FOLLOW, -99)) {
                actionBarTitle = getString(R.string.followersLabel);
            } else if (FollowDataTypeId.Following.code == getIntent().getIntExtra(INTENT_FOLLOW, -99)) {
                actionBarTitle = getString(R.string.profileStatsFollowing);
            }

            // The chosen title goes into the action bar fragment's arguments, and the left button
            // entry is removed from them.
            Bundle bund = super.getActionBarBundle();
            bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", actionBarTitle);
            bund.remove("ActionBarFragment.left_button_draw");
            mActionBarLogoFragment.setArguments(bund);
        }
    }
}
