/*
 * Hosts the invite-friends list and sends invitations once the user confirms a selection.
 * onInviteClick splits the selected accounts into phonebook and Facebook groups by platform code.
 * Phonebook identifiers go straight to the invite API. Facebook identifiers first go through a
 * Facebook request dialog, and only after that dialog completes are they sent to the same API with
 * the Facebook platform code. The activity finishes once the last request has been issued, without
 * waiting for any server reply.
 */
package com.obdemex.main.View.Screens.InviteFriends;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Requests.AccountPlatformIdEnum;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.InviteFriends;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.InviteFriends.Fragments.InviteFriendsListFragment;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

import java.util.ArrayList;

public class InviteFriendsActivity extends BaseActivity implements BaseFragment.DataLinkInterface, InviteFriendsListFragment.OnInviteClick, ActionBarLogoFragment.OnLeftButtonClick {
    public static final String TAG_FRAGMENT_LIST = "InviteFriendsActivity.TAG_FRAGMENT_LIST";

    @Override
    public int getActivityLayout() {
        return R.layout.activity_invite_friends;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touching the outer wrapper hides any open keyboard; returning false leaves the touch
        // unconsumed, so the views underneath still get it.
        findViewById(R.id.inviteFriendsWrapper).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.hideKeyboards(InviteFriendsActivity.this);
                return false;
            }
        });
    }

    @Override
    public boolean isActivityAddNewRecommendationFlow() {
        return false;
    }

    @Override
    public void restartData() {

    }

    /**
     * ***********************************************************************************************************************************
     * InviteFriendsListFragment.OnInviteClick Methods
     * ***********************************************************************************************************************************
     */

    @Override
    public void onInviteClick(ArrayList<CommunityAccount> selectedAccounts) {
        Log.d(TAG, "Selected accounts: " + selectedAccounts);

        ArrayList<String> externalAccounts = new ArrayList<>();
        ArrayList<String> internalAccounts = new ArrayList<>();

        // Example: two phonebook contacts and one Facebook friend give internalAccounts of size 2
        // and externalAccounts of size 1, so one phonebook API call is made and the Facebook
        // dialog opens with one id.
        for (CommunityAccount curr : selectedAccounts) {
            if (curr.externalFriendTypeID == AccountPlatformIdEnum.FacebookUser.getCode()) {
                // Only the first identifier of each account is used, and accounts of any other
                // platform type are dropped.
                externalAccounts.add(curr.externalFriendIdentifiers.get(0));
            } else if (curr.externalFriendTypeID == AccountPlatformIdEnum.Phonebook.getCode()) {
                internalAccounts.add(curr.externalFriendIdentifiers.get(0));
            }
        }

        // The phonebook request is sent without waiting for its result: success is ignored and
        // errors are only logged.
        if (internalAccounts.size() > 0) {
            String friendsIdInFormat = ObdemexApplication.convertArrayToStringIdentifiers(internalAccounts);

            mAtomic.inviteFriends(AccountPlatformIdEnum.Phonebook.getCode(), friendsIdInFormat, new ApiAtomicMethods.OnAtomicCommandFinished<InviteFriends.InviteFriendsResponse>() {
                @Override
                public void onAtomicSuccess(InviteFriends.InviteFriendsResponse result) {}

                @Override
                public void onAtomicError(String data) {
                    Log.d(TAG, data.toString());
                }

                @Override
                public void onAtomicErrorNotLogin() {}
            });
        }

        if (externalAccounts.size() > 0) {
            inviteFacebookFriends(externalAccounts);
        } else {
            // With no Facebook friends, the completion toast and finish() run right after the
            // phonebook request is issued, before its reply arrives.
            Toast.makeText(getApplicationContext(), R.string.invite_completed_toast, Toast.LENGTH_LONG).show();
            Log.d(TAG, "inviteInternalFriends was completed! No external friends were selected.");
            finish();
        }
    }

    private void inviteFacebookFriends(final ArrayList<String> externalAccounts) {
        // The server invite for Facebook friends is sent only from onComplete; on error or cancel
        // the event is just logged and the activity stays open, so the user can try again.
        mApp.inviteFacebookExperts(externalAccounts, this, new Facebook.DialogListener() {
            @Override
            public void onFacebookError(FacebookError e) {
                Loger.d(TAG, e.toString());
            }

            @Override
            public void onError(DialogError e) {
                Loger.d(TAG, e.toString());
            }

            @Override
            public void onComplete(Bundle values) {
                Loger.d(TAG, "Facebook request was sent!");
                inviteExternalFriends(externalAccounts);
            }

            @Override
            public void onCancel() {
                Loger.d(TAG, "Facebook request was canceled!");
            }
        });
    }

    private void inviteExternalFriends(final ArrayList<String> externalAccounts) {
        // The same helper formats the identifier list as for phonebook invites; only the platform
        // code passed to inviteFriends differs.
        String friendsIdInFormat = ObdemexApplication.convertArrayToStringIdentifiers(externalAccounts);

        mAtomic.inviteFriends(AccountPlatformIdEnum.FacebookUser.getCode(), friendsIdInFormat, new ApiAtomicMethods.OnAtomicCommandFinished<InviteFriends.InviteFriendsResponse>() {
            @Override
            public void onAtomicSuccess(InviteFriends.InviteFriendsResponse result) {
                Loger.d(TAG, "inviteExternalFriends was completed!");
                Toast.makeText(getApplicationContext(), R.string.invite_completed_toast, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAtomicError(String data) {
                Loger.d(TAG, data.toString());
            }

            @Override
            public void onAtomicErrorNotLogin() {}
        });

        // finish() runs as soon as the request is issued; the success toast uses the application
        // context, so it can still appear after the activity has closed.
        finish();
    }

    /**
     * ***********************************************************************************************************************************
     * Overriding default methods
     * ***********************************************************************************************************************************
     */

    @Override
    protected Bundle getActionBarBundle() {
        String screenTitle = getString(R.string.invite_friends_header);

        Bundle bund = super.getActionBarBundle();
        // The action bar reads the screen title from this key and shows it at its center.
        bund.putString("ARGUMENT_CENTER_IMAGE_TEXT", screenTitle);

        return bund;
    }
}
