/*
 * Fills a profile header from account data and wires its taps to other screens. The one-argument
 * setData writes the name and image. The four-argument setData calls it first, then writes
 * location, follower, following, expertise, question and recommendation counts, sets up the follow
 * button and attaches click listeners. Both read views through getView(), so they may only run
 * once the fragment's view exists. Expertise taps go through performExpertiseClick, which filters
 * the list before opening the expertise screen.
 */
package com.obdemex.main.View.Screens.ProfileScreen.Fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Model.OnFollowClick;
import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.Model.Responses.AccountExtraInfo;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.FollowingData;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.FollowView;
import com.obdemex.main.View.Screens.Conversation.GetQuestionsActivity;
import com.obdemex.main.View.Screens.Follow.FollowDataActivity;
import com.obdemex.main.View.Screens.TagExperts.ExpertiseListActivity;

import java.util.ArrayList;

public class ProfileStatsFragment extends BaseFragment {

    /**
     * Null until the four-argument setData has run; each call replaces it with the layout's button
     * and calls init on it again.
     */
    private FollowView mFollowButton;


    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_profile_stats;
    }

    public void setData(AccountOwner accountOwner) {

        ((TextView) getView().findViewById(R.id.profileStatsUserName)).setText(accountOwner.getFullName());
        // The image view in the layout must be an ExtendedImageView, or this cast throws.
        mImageLoader.load(accountOwner.profileImageURL, (ExtendedImageView) getView().findViewById(R.id.profileStatsUserImage));

    }

    public void setData(final AccountOwner accountDetails, AccountExtraInfo accountExtraInfo, FollowingData followingData, boolean viewingOwnProfile) {
        // A final alias of the parameter, because the anonymous expertise listeners below capture
        // it.
        final AccountExtraInfo accountInfo = accountExtraInfo;

        setData(accountDetails);

        // The location view is filled and made visible only when a location is present; with a
        // null or empty value it keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(accountExtraInfo.accountCountryLocation)) {
            ((TextView) getView().findViewById(R.id.profileStatsUserLocation)).setText(accountExtraInfo.accountCountryLocation);
            ((TextView) getView().findViewById(R.id.profileStatsUserLocation)).setVisibility(View.VISIBLE);
        }

        //setFollowData
        ((TextView) getView().findViewById(R.id.profileStatsFollowersCount)).setText(String.valueOf(followingData.followersStats));
        // Exactly one follower reads "Follower"; zero and two or more read "Followers".
        if (followingData.followersStats == 1)
            ((TextView) getView().findViewById(R.id.profileStatsUserFollowers)).setText("Follower");
        else
            ((TextView) getView().findViewById(R.id.profileStatsUserFollowers)).setText("Followers");

        ((TextView) getView().findViewById(R.id.profileStatsFollowingCount)).setText(String.valueOf(accountExtraInfo.accountFollowing));

        ((TextView) getView().findViewById(R.id.profileStatsExpertiseCount)).setText(String.valueOf(accountExtraInfo.accountExpertiseList.size()));
        ((TextView) getView().findViewById(R.id.profileStatsQuestionsCount)).setText(String.valueOf(accountExtraInfo.accountQuestions));

        // Handling plural of recommendation to put in the text view
        String recommendationsCounter;

        // There are three cases: null or 0 gives the none text, 1 gives the singular text, and any
        // other count gives the plural text formatted with that number, e.g. 7 is passed into the
        // plural string as 7.
        if (accountExtraInfo.accountRecommendations == null || accountExtraInfo.accountRecommendations.intValue() == 0) {
            recommendationsCounter = getString(R.string.profileStatsRecommendationNone);
        } else if (accountExtraInfo.accountRecommendations.intValue() == 1) {
            recommendationsCounter = getString(R.string.profileStatsRecommendationSingular);
        } else {
            recommendationsCounter = getString(R.string.profileStatsRecommendationPlural, accountExtraInfo.accountRecommendations);
        }

        ((TextView) getView().findViewById(R.id.profileStatsRecommendationsCounter)).setText(recommendationsCounter);
        ((TextView) getView().findViewById(R.id.profileStatsUserDescription)).setText(accountExtraInfo.accountAbout);

        mFollowButton = (FollowView) getView().findViewById(R.id.profileStatsFollowButton);
        // The host activity is cast to OnFollowClick, so this fragment works only inside an
        // activity that implements it; otherwise the cast throws.
        mFollowButton.init((OnFollowClick) getActivity(), followingData, viewingOwnProfile, accountDetails.accountID());


        // The followers and following wrappers open the same follow-list screen, told apart by the
        // type code in the extra; the account id selects whose list is shown.
        getView().findViewById(R.id.profileStatsFollowersWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followDataIntent = new Intent(getActivity(), FollowDataActivity.class);
                followDataIntent.putExtra("FollowDataActivity.INTENT_FOLLOW", FollowDataActivity.FollowDataTypeId.Followers.code);
                followDataIntent.putExtra("FollowDataActivity.INTENT_ACCOUNT_ID", accountDetails.accountID);
                startActivity(followDataIntent);
            }
        });

        getView().findViewById(R.id.profileStatsFollowingWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent followDataIntent = new Intent(getActivity(), FollowDataActivity.class);
                followDataIntent.putExtra("FollowDataActivity.INTENT_FOLLOW", FollowDataActivity.FollowDataTypeId.Following.code);
                followDataIntent.putExtra("FollowDataActivity.INTENT_ACCOUNT_ID", accountDetails.accountID);
                startActivity(followDataIntent);
            }
        });

        // Both the count and its label open the same filtered expertise list.
        getView().findViewById(R.id.profileStatsExpertiseCount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performExpertiseClick(accountInfo.accountExpertiseList);
            }
        });

        getView().findViewById(R.id.profileStatsExpertiseLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performExpertiseClick(accountInfo.accountExpertiseList);
            }
        });

        ((TextView) getView().findViewById(R.id.profileStatsQuestionsCount)).setText(String.valueOf(accountExtraInfo.accountQuestions));
        getView().findViewById(R.id.profileStatsQuestionsWrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent questions = new Intent(getActivity(), GetQuestionsActivity.class);
                // The account id travels under the leading-id key that this program's activities
                // also use for their main id.
                questions.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", accountDetails.accountID);
                startActivity(questions);
            }
        });


    }



    /**
     * Builds a new list holding only expertise with totalTagsReceived above 0 and opens the
     * expertise screen with it; the input list is left as is. For tag counts 0, 2 and 5 the screen
     * gets the last two, and an empty or all-zero input still opens the screen with an empty list.
     */
    protected void performExpertiseClick(ArrayList<Expertise> accountExpertiseList) {


        ArrayList<Expertise> taggedExpertiseList = new ArrayList<Expertise>();

        // extract list from expertise
        for (Expertise currExpertise : accountExpertiseList) {
            if (currExpertise.totalTagsReceived > 0)
                taggedExpertiseList.add(currExpertise);
        }

        Intent ExpertiseListIntent = ExpertiseListActivity.getIntent(taggedExpertiseList, getActivity());
        startActivity(ExpertiseListIntent);
    }


}
