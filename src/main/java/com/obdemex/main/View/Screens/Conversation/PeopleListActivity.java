/*
 * Hosts a PeopleListFragment that shows the list of people passed in the INTENT_PEOPLE extra, with
 * a "recommended by" headline in the action bar. The fragment is added under TAG_PEOPLE_FRAGMENT
 * in onCreate.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.os.Bundle;

import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.SharedFragments.PeopleListFragment;

import java.util.ArrayList;

public class PeopleListActivity extends BaseActivity implements BaseFragment.DataLinkInterface {

    /**
     * Extra key whose value must be a serializable ArrayList of people.
     */
    public static final String INTENT_PEOPLE="PeopleListActivity.INTENT_PEOPLE";
    private static final String TAG_PEOPLE_FRAGMENT = "PeopleListActivity.TAG_PEOPLE_FRAGMENT";

    @Override
    protected Bundle getActionBarBundle() {
        Bundle bund=super.getActionBarBundle();
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.ViewQuestionsRecommendedBy));
        return bund;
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
    public void restartData(){
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_people_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unchecked cast. Missing extras make getExtras return null and this line throws.
        PeopleListFragment peopleListFragment = PeopleListFragment.newInstance((ArrayList) getIntent().getExtras().getSerializable(INTENT_PEOPLE));
        // Runs on every onCreate, so a recreated activity adds the fragment again alongside any
        // fragment restored by the fragment manager.
        getSupportFragmentManager().beginTransaction().add(R.id.peopleListFragmentPlaceHolder, peopleListFragment, TAG_PEOPLE_FRAGMENT).commit();
    }
}
