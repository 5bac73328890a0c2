package com.obdemex.main.View.SharedFragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseAdapterFragment;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;

import java.util.ArrayList;

/**
 * Shows the people given to newInstance, each with photo and full name. Nothing is loaded from
 * the server. Tapping a person opens their profile.
 */
public class PeopleListFragment extends BaseAdapterFragment<PeopleListFragment.PeopleAdapter, AccountOwner> {

    private static final String ARGS_PEOPLE = "PeopleListFragment.ARGS_PEOPLE";

    private ListView mList;

    public static PeopleListFragment newInstance(ArrayList<AccountOwner> people) {
        PeopleListFragment frag = new PeopleListFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARGS_PEOPLE, people);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The fragment is a plain list, built here instead of being inflated from a layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        return mList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ArrayList<AccountOwner> people = (ArrayList<AccountOwner>) getArguments().getSerializable(ARGS_PEOPLE);
        setData(people, true);
    }

    @Override
    public int getFragmentLayout() {
        // Not used: onCreateView builds the list itself.
        return 0;
    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
    }

    @Override
    public PeopleAdapter createNewAdapter() {
        return new PeopleAdapter(getActivity());
    }

    @Override
    public View getAdapterView() {
        return mList;
    }

    /**
     * Only accounts whose statusID is 1 have a profile to open. Tapping any other does nothing.
     */
    private void onPeopleClick(AccountOwner people) {
        if (people.statusID == 1) {
            Intent openProfileActivity = ProfileActivity.getIntent(people.accountID(), getActivity());
            openProfileActivity.putExtra(ProfileActivity.INTENT_OWNER, people);
            startActivity(openProfileActivity);
        }
    }

    public class PeopleAdapter extends BaseArrayAdapter<AccountOwner, PeopleAdapter.ViewHolder> {

        public PeopleAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(ViewHolder viewHolder, int position, final AccountOwner data) {
            viewHolder.accountName.setText(data.getFullName());
            mImageLoader.load(data.profileImageURL, viewHolder.accountPicture);
            viewHolder.peopleWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPeopleClick(data);
                }
            });
        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract) {
            ViewHolder holder = new ViewHolder();
            holder.peopleWrapper = (LinearLayout) viewToExtract.findViewById(R.id.list_item_people_wrapper);
            holder.accountName = (TextView) viewToExtract.findViewById(R.id.accountName);
            holder.accountPicture = (ExtendedImageView) viewToExtract.findViewById(R.id.accountPicture);
            return holder;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_people;
        }

        public class ViewHolder {
            LinearLayout peopleWrapper;
            TextView accountName;
            ExtendedImageView accountPicture;
        }
    }
}
