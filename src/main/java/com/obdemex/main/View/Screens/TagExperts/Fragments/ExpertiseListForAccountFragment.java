/*
 * Shows a fixed list of expertise entries that is handed in when the fragment is created.
 * newInstance stores the list in the argument bundle, and onActivityCreated reads it back and
 * passes it to the base list fragment through setData. The base class fills the inner adapter
 * returned by createNewAdapter. That adapter binds each entry's category icon, category name and
 * received-tag count into a row.
 */
package com.obdemex.main.View.Screens.TagExperts.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.Components.TextViewExtended;

import java.util.ArrayList;

public class ExpertiseListForAccountFragment extends BaseListFragment<ExpertiseListForAccountFragment.ExpertiseListAdapter,Expertise> {

    /**
     * The list is put in the arguments as a Serializable so it is restored with the fragment, and
     * the key must match the one read in onActivityCreated.
     */
    public static ExpertiseListForAccountFragment newInstance(ArrayList<Expertise> expertiseList)
    {
        ExpertiseListForAccountFragment frag = new ExpertiseListForAccountFragment();
        Bundle args = new Bundle();
        args.putSerializable("ExpertiseListActivity.INTENT_EXPERTISE_LIST", expertiseList);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Requires creation through newInstance, because the arguments are read without a null
        // check and the unchecked cast expects an ArrayList of Expertise under this key.
        ArrayList<Expertise> expertiseList = (ArrayList<Expertise>) getArguments().getSerializable("ExpertiseListActivity.INTENT_EXPERTISE_LIST");

        super.setData(expertiseList , false);
    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
    }

    @Override
    public ExpertiseListAdapter createNewAdapter() {
        return new ExpertiseListAdapter(getActivity());
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_expertise_list_for_account;
    }

    public class ExpertiseListAdapter extends BaseArrayAdapter<Expertise,ExpertiseListAdapter.ViewHolder>
    {

        public ExpertiseListAdapter(Context context)
        {
            super(context);
        }

        @Override
        protected void setDataToView(ViewHolder viewHolder, int position, final Expertise data)
        {
            // The icon is stored as markup, so it is parsed with Html.fromHtml before display
            // instead of being set as raw text.
            viewHolder.categoryIcon.setText(Html.fromHtml(data.category.categoryIcon));
            viewHolder.categoryTitle.setText(data.category.categoryName);
            // String.valueOf is needed because setText with a plain int would treat the number as
            // a string resource ID.
            viewHolder.expertiseTagsCounter.setText(String.valueOf(data.totalTagsReceived));
            viewHolder.rowWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract)
        {
            // Looks up each row view once, so setDataToView can reuse the references when the row
            // is recycled.
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.rowWrapper = viewToExtract.findViewById(R.id.expertiseRowWrapper);
            viewHolder.categoryIcon = (TextViewExtended) viewToExtract.findViewById(R.id.categoryIcon);
            viewHolder.categoryTitle = (TextView) viewToExtract.findViewById(R.id.categoryTitle);
            viewHolder.expertiseTagsCounter = (TextView) viewToExtract.findViewById(R.id.expertiseTagsCounter);
            return viewHolder;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_expertise_for_account;
        }

        public class ViewHolder
        {
            View rowWrapper;
            TextViewExtended categoryIcon;
            TextView categoryTitle;
            TextView expertiseTagsCounter;
        }
    }
}
