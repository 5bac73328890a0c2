/*
 * Shows a list of external contacts that can be picked for an invite, and hands the picked
 * accounts to the host activity when the bottom invite button is pressed. The loader response is
 * first cut down to accounts that have external identifiers, and then the base fragment gets it.
 * The inner adapter keeps the selection and binds each row against it. Two accounts count as the
 * same when either identifier list contains the other. A header click selects or clears every
 * loaded account at once. Picking a phonebook contact with several identifiers opens a dialog, and
 * the chosen address comes back through onEmailClick.
 */
package com.obdemex.main.View.Screens.InviteFriends.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Requests.AccountPlatformIdEnum;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.SharedFragments.ActionBarSearchFragment;
import com.obdemex.main.View.SharedFragments.FriendsFragment;

import java.util.ArrayList;

/**
 * The generic argument ties the base friends list to the inner adapter's ViewHolder. The search
 * interface supplies the hint, and the dialog interface receives the chosen address.
 */
public class InviteFriendsListFragment extends FriendsFragment<InviteFriendsListFragment.FriendPickAdapter.ViewHolder> implements ActionBarSearchFragment.SearchRequestInterface, ChooseFriendMailDialog.ChooseFriendEmailInterface {

    private static final String SELECTED_FRIENDS_ARRAY = null;
    public static final String UPLOAD_CONTACTS_IDENTIFIER = "UPLOAD_CONTACTS_IDENTIFIER";


    /**
     * Taken from the host activity in onAttach and called with the current selection when the
     * invite button is pressed.
     */
    protected OnInviteClick mOnInviteClick;
    /**
     * The header's select-all toggle lives only in memory, because onSaveInstanceState writes the
     * selected accounts but not this flag.
     */
    private boolean mIsAllSelected = false;
    private Button mInviteBtn;
    View mHeaderSeperator;

    public static InviteFriendsListFragment newInstance() {
        InviteFriendsListFragment frag = new InviteFriendsListFragment();
        return frag;
    }

    public interface OnInviteClick {
        public void onInviteClick(ArrayList<CommunityAccount> communityAccount);
    }

    /**
     * The host activity must implement OnInviteClick. Otherwise the failed cast is thrown again
     * with a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mOnInviteClick = (OnInviteClick) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement all the interfaces");
        }
    }

    @Override
    public String getSearchHint() {
        return getString(R.string.invite_friends_search_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header acts as a select-all switch. Each click flips the flag, swaps the checkbox
        // drawable and then adds or removes every loaded account.
        mHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsAllSelected = !mIsAllSelected;
                ImageButton check = (ImageButton) view.findViewById(R.id.checkView);
                if (mIsAllSelected) {
                    check.setBackgroundResource(R.drawable.checkbox_checked);
                } else {
                    check.setBackgroundResource(R.drawable.checkbox_unchecked);
                }
                ((FriendPickAdapter) mAdapter).addRemoveCurrentAccountsFromSelectes(
                        mLoader.mResponse.DataFields.accountsList, mIsAllSelected);
                // The adapter already notifies inside addRemoveCurrentAccountsFromSelectes, so
                // this second call only redraws again.
                mAdapter.notifyDataSetChanged();
            }
        });

        // The button starts hidden, and setDataToView shows it once a bound row sees a non-empty
        // selection.
        mInviteBtn = (Button) getView().findViewById(R.id.rightBottomBtn);
        mInviteBtn.setVisibility(View.INVISIBLE);
        mInviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The host is called only when at least one account is selected.
                if (((FriendPickAdapter) mAdapter).getSelectedFriends().size() != 0
                        && ((FriendPickAdapter) mAdapter).getSelectedFriends() != null) {
                    mOnInviteClick.onInviteClick(((FriendPickAdapter)mAdapter).getSelectedFriends());
                }
            }
        });

        // The restored list replaces the adapter's selection before the empty search below is
        // submitted.
        if (savedInstanceState != null && savedInstanceState.containsKey(SELECTED_FRIENDS_ARRAY)) {
            ((FriendPickAdapter) mAdapter).setSelectedFriends(
                    (ArrayList<CommunityAccount>) savedInstanceState.getSerializable(SELECTED_FRIENDS_ARRAY));
        }

        // The fragment starts with an empty search query.
        onSearchSubmit("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selection is written only when it is not empty, so on a fresh restore the key is
        // absent and the adapter keeps its own empty list.
        if (((FriendPickAdapter) mAdapter).getSelectedFriends().size() > 0) {
            outState.putSerializable(SELECTED_FRIENDS_ARRAY, ((FriendPickAdapter) mAdapter).getSelectedFriends());
        }
    }

    @Override
    public BaseArrayAdapter<CommunityAccount, FriendPickAdapter.ViewHolder> prepareArrayAdapter() {
        return new FriendPickAdapter(getActivity(), mImageLoader, this);
    }

    /**
     * The request flags leave out friends, following, followers and experts and ask only for
     * external friends, starting at page 0.
     */
    @Override
    public Bundle setRequestParams() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isIncludeFriends", false);
        bundle.putBoolean("isIncludeFollowing", false);
        bundle.putBoolean("isIncludeFollowers", false);
        bundle.putBoolean("isIncludeExperts", false);
        bundle.putBoolean("isIncludeExternalFriends", true);
        bundle.putInt("pageNumber", 0);
        return bundle;
    }

    public class FriendPickAdapter extends BaseArrayAdapter<CommunityAccount, FriendPickAdapter.ViewHolder> {

        /**
         * These keys name the arguments passed to ChooseFriendMailDialog in handleOnRowClick.
         */
        protected static final String PROFILE_PICTURE = "PROFILE_PICTURE";
        protected static final String PROFILE_NAME = "PROFILE_NAME";
        protected static final String CHOSEN_POSITION = "POSITION";
        public static final String EMAILS_ARRAY = "EMAILS_ARRAY";

        private BaseFragment.ImageLoaderInterface mImageLoader;
        /**
         * This is the adapter's selection. Rows, the header toggle and the invite button all read
         * it, and setSelectedFriends can swap it for another list.
         */
        public ArrayList<CommunityAccount> mSelectedAccounts;
        FragmentManager mFragmentManager;

        public FriendPickAdapter(Context context, BaseFragment.ImageLoaderInterface imageLoader, InviteFriendsListFragment inviteFriendsListFragment) {
            super(context);
            mImageLoader = imageLoader;
            // The fragment manager is captured once here and is used later to show the
            // address-choice dialog.
            mFragmentManager = inviteFriendsListFragment.getFragmentManager();
            mSelectedAccounts = new ArrayList<CommunityAccount>();
        }

        @Override
        protected void setDataToView(final ViewHolder viewHolder, final int position, final CommunityAccount data) {

            // INVISIBLE rather than GONE keeps the picture's space, so names stay aligned whether
            // or not a thumbnail exists.
            if (data.accountDetails.thumbImageURL != null) {
                viewHolder.profilePicture.setVisibility(View.VISIBLE);
                mImageLoader.load(data.accountDetails.thumbImageURL, viewHolder.profilePicture);
            } else {
                viewHolder.profilePicture.setVisibility(View.INVISIBLE);
            }
            viewHolder.profileName.setText(data.accountDetails.firstName + " " + data.accountDetails.lastName);

            // Phonebook contacts get the contact icon, and every other external type gets the
            // Facebook icon.
            if (data.externalFriendTypeID == AccountPlatformIdEnum.Phonebook.getCode()) {
                viewHolder.internalExnternalIcon.setImageResource(R.drawable.icn_contact);
            } else {
                viewHolder.internalExnternalIcon.setImageResource(R.drawable.icn_facebook);
            }


            // Rows are recycled, so the checkbox is reset to unchecked first and set checked only
            // when the row matches a selected account.
            viewHolder.check.setImageResource(R.drawable.checkbox_unchecked);

            boolean exist = false;
            for (CommunityAccount currId : mSelectedAccounts) {
                // A selected account counts as this row when either identifier set contains the
                // other. After a single address is picked from several, the stored and listed
                // identifier sets can differ, and this two-way containment check still matches
                // them.
                if (currId.externalFriendIdentifiers.containsAll(data.externalFriendIdentifiers)
                        || data.externalFriendIdentifiers.containsAll(currId.externalFriendIdentifiers)) {
                    exist = true;
                    break;
                }
            }
            if (exist)
                viewHolder.check.setImageResource(R.drawable.checkbox_checked);

            // Listeners are set again on every bind, so a recycled row always toggles the account
            // it currently shows. The row and the checkbox both call handleOnRowClick.
            viewHolder.viewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnRowClick(data, position);

                }
            });
            viewHolder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleOnRowClick(data, position);

                }
            });


            // The invite button's visibility is refreshed on every row bind, so it follows the
            // selection after each notifyDataSetChanged.
            if (mSelectedAccounts.isEmpty()) {
                mInviteBtn.setVisibility(View.INVISIBLE);
            } else {
                mInviteBtn.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Clicking a row toggles it. The first selected account that matches by two-way
         * containment is removed, and the loop stops right after the removal so the iterator is
         * not advanced again.
         */
        protected void handleOnRowClick(CommunityAccount data, int position) {
            Tools.hideKeyboards(getActivity());
            boolean wasRemoved = false;
            for (CommunityAccount currId : mSelectedAccounts) {
                if (currId.externalFriendIdentifiers.containsAll(data.externalFriendIdentifiers)
                        || data.externalFriendIdentifiers.containsAll(currId.externalFriendIdentifiers)) {
                    mSelectedAccounts.remove(currId);
                    wasRemoved = true;
                    break;
                }
            }

            if (!wasRemoved) {
                Loger.d(InviteFriendsListFragment.this.TAG, "internal friends array: "+data.externalFriendIdentifiers);
                // A phonebook contact with more than one identifier needs one address picked. The
                // dialog gets the addresses, the name, the picture if there is one, and the row
                // position, and its target is this fragment so onEmailClick receives the choice.
                if (data.externalFriendTypeID == AccountPlatformIdEnum.Phonebook.getCode() && data.externalFriendIdentifiers.size() > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList(EMAILS_ARRAY, data.externalFriendIdentifiers);
                    bundle.putString(PROFILE_NAME, (data.accountDetails.firstName + " " + data.accountDetails.lastName));
                    if (data.accountDetails.profileImageURL != null) {
                        bundle.putString(PROFILE_PICTURE, data.accountDetails.profileImageURL);
                    }
                    bundle.putInt(CHOSEN_POSITION, position);
                    ChooseFriendMailDialog chooseMailDialog = new ChooseFriendMailDialog();
                    chooseMailDialog.setArguments(bundle);
                    chooseMailDialog.setTargetFragment(InviteFriendsListFragment.this, 0);
                    chooseMailDialog.show(mFragmentManager, null);
                }
                // The account is added at once, even when the dialog is shown. The dialog's later
                // choice narrows its identifiers, and the containment match still ties the two
                // together.
                mSelectedAccounts.add(data);
            }
            notifyDataSetChanged();
        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract) {
            ViewHolder holder = new ViewHolder();
            holder.check = (ImageButton) viewToExtract.findViewById(R.id.checkView);
            holder.internalExnternalIcon = (ImageView) viewToExtract.findViewById(R.id.internalExnternalIcon);
            holder.profileName = (TextView) viewToExtract.findViewById(R.id.friendName);
            holder.profilePicture = (ExtendedImageView) viewToExtract.findViewById(R.id.profilePicture);
            holder.viewGroup = (ViewGroup) viewToExtract.findViewById(R.id.list_item_friend_pick_wrapper);
            return holder;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_frient_pick;
        }

        public class ViewHolder {
            ImageButton check;
            TextView profileName;
            ExtendedImageView profilePicture;
            ImageView internalExnternalIcon;
            ViewGroup viewGroup;
        }

        protected ArrayList<CommunityAccount> getSelectedFriends() {
            return mSelectedAccounts;

        }

        /**
         * The flag is applied to each account in the list. For example, with accounts A and B
         * loaded and only A selected, true adds B and false removes A. Accounts outside the list
         * keep their current state.
         */
        protected void addRemoveCurrentAccountsFromSelectes(ArrayList<CommunityAccount> accountsList, boolean mIsAllSelected) {
            for (CommunityAccount communityAccount : accountsList) {
                boolean isExist = false;
                int accountIndex = -1;

                for (int selectedIndex = 0; selectedIndex < mSelectedAccounts.size(); ++selectedIndex) {
                    if (mSelectedAccounts.get(selectedIndex).externalFriendIdentifiers.containsAll(communityAccount.externalFriendIdentifiers)
                            || communityAccount.externalFriendIdentifiers.containsAll(mSelectedAccounts.get(selectedIndex).externalFriendIdentifiers)) {
                        isExist = true;
                        accountIndex = selectedIndex;
                        break;
                    }
                }

                if (mIsAllSelected && !isExist) {
                    mSelectedAccounts.add(communityAccount);
                } else if (!mIsAllSelected && isExist) {
                    // This removes by the index found above, not by object, so the exact matched
                    // entry is dropped.
                    mSelectedAccounts.remove(accountIndex);
                }
            }
            notifyDataSetChanged();
        }


        /**
         * The list reference is replaced without a redraw, so the rows update on the next
         * notifyDataSetChanged.
         */
        public void setSelectedFriends(ArrayList<CommunityAccount> selectedAccounts) {
            mSelectedAccounts = selectedAccounts;
        }


    }

    /**
     * The account at the dialog's position in the loaded list gets its identifiers replaced by a
     * one-element list holding the chosen address. Then the rows are redrawn.
     */
    @Override
    public void onEmailClick(String emailAdress, int pos) {
        ArrayList<String> emails = new ArrayList<String>();
        emails.add(emailAdress);
        mLoader.mResponse.DataFields.accountsList.get(pos).externalFriendIdentifiers = emails;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    protected void onLoadFinishedSuccessfully(GetAccountCommunity.GetAccountCommunityResponce newResponse, boolean itTheDataNew) {


        // The separator's visibility comes from the unfiltered size, before accounts without
        // identifiers are removed below.
        if (newResponse.DataFields.accountsList.size() == 0)
            getView().findViewById(R.id.headerSeperator).setVisibility(View.INVISIBLE);
        else
            getView().findViewById(R.id.headerSeperator).setVisibility(View.VISIBLE);

        // Keep only accounts that have external identifiers to invite
        ArrayList<CommunityAccount> accountsList = new ArrayList<CommunityAccount>();
        // Accounts with a null identifier list are dropped. The containment checks call
        // containsAll on these lists, and they would throw on null.
        for(CommunityAccount communityAccount : newResponse.DataFields.accountsList) {
            if(communityAccount.externalFriendIdentifiers != null) {
                accountsList.add(communityAccount);
            }
        }
        // The filtered list replaces the response's list, so the base fragment and the header
        // toggle both see only accounts that can be invited.
        newResponse.DataFields.accountsList = accountsList;

        super.onLoadFinishedSuccessfully(newResponse, itTheDataNew);
    }


    @Override
    public int getBottomPannelBtn() {
        // This drawable is the image for the bottom panel button, which onActivityCreated sets up
        // as the invite button.
        return R.drawable.btn_invite;
    }

    @Override
    public String getFragmentSubTitle() {
        return getString(R.string.invite_friends_subtitle);
    }
}
