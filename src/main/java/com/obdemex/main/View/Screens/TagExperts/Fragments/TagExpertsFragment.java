/*
 * Lists the user's friends, external friends and experts, and lets the user expand one row at a
 * time to choose which expertise entries to tag that person with. The adapter's selectedRow
 * decides which row is expanded, and binding that row sets mCurrentFriend and mTagsAdapter, which
 * tagExpert and updateFriendExpertise then use. Each expertise carries the server state in
 * isTaggedByCurrentAccount and the user's pending choice in isTaggedByUserLocaly. Each load copies
 * the server flag into the local one, and a successful tagExpert copies the local flag back. The
 * host activity must be a BaseActivity that implements IntroFlowManager.IntroFlowInterface.
 */
package com.obdemex.main.View.Screens.TagExperts.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Introduction.IntroFlowManager;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Control.spannedTextUtil;
import com.obdemex.main.Model.Requests.AccountPlatformIdEnum;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.Model.Responses.APIResponses.GetAccountCommunity;
import com.obdemex.main.Model.Responses.APIResponses.TagExpert;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.HorizontalListView;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.Screens.Follow.FollowActivity;
import com.obdemex.main.View.SharedFragments.FriendsFragment;
import com.obdemex.main.View.SharedFragments.TagsListAdapter;

import java.util.ArrayList;

public class TagExpertsFragment extends FriendsFragment<TagExpertsFragment.TagExpertsAdapter.ViewHolder>
{
    public static final String TAG_FRAGMENT_LIST = "TAG_FRAGMENT_LIST";
    protected BaseActivity mCallerActivity;
    private IntroFlowManager.IntroFlowInterface mIntroHandler;
    /**
     * This is the account whose row is expanded. It is set while binding the selected row and
     * cleared when that row is clicked again, and tagExpert sends nothing while it is null.
     */
    private CommunityAccount mCurrentFriend;
    /**
     * Holds Facebook accounts for which a tag request was sent, and the contains check in
     * tagExpert adds each one only once.
     */
    public ArrayList<CommunityAccount> taggedExperts = new ArrayList<>();
    /**
     * Adapter for the expanded row's expertise strip, which is replaced every time that row is
     * bound.
     */
    private TagsListAdapter mTagsAdapter;

    @Override
    public String getSearchHint() {
        return getString(R.string.tag_experts_hint);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The bottom button ends this intro step through mIntroHandler, which onAttach has already
        // set because it runs before onActivityCreated.
        View bottomView = getView().findViewById(R.id.rightBottomBtn);
        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mIntroHandler.doneClicked();
            }
        });

        // Submits an empty query once the view exists, so the list is requested without the user
        // typing.
        this.onSearchSubmit("");
    }

    @Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Both casts throw ClassCastException if the host activity does not match, which is the
		// precondition for the done button and for starting FollowActivity.
		mCallerActivity = (BaseActivity) activity;
        mIntroHandler = (IntroFlowManager.IntroFlowInterface) activity;
	}

    @Override
    public Bundle setRequestParams() {
        // Asks for all three kinds of accounts, starting at page 0.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isIncludeFriends", true);
        bundle.putBoolean("isIncludeExternalFriends", true);
        bundle.putBoolean("isIncludeExperts", true);
        bundle.putInt("pageNumber", 0);
        return bundle;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

	@Override
	protected void onLoadFinishedSuccessfully(GetAccountCommunity.GetAccountCommunityResponce newResponce , boolean isTheDataNew)
	{
        //Update the initial Tagged Experts list
        for(CommunityAccount currAccount : ((GetAccountCommunity.GetAccountCommunityResponceDataFilds)newResponce.DataFields).accountsList)
        {
            // The server flag is copied into the local one before the base class consumes the
            // response, so counts and checkmarks start from what the server already holds.
            for(Expertise expertise : currAccount.expertiseList)
            {
                expertise.isTaggedByUserLocaly = expertise.isTaggedByCurrentAccount;
            }
        }

        super.onLoadFinishedSuccessfully(newResponce, isTheDataNew);
	}
	
	@Override
	public BaseArrayAdapter<CommunityAccount, TagExpertsAdapter.ViewHolder> prepareArrayAdapter()
	{
        TagExpertsAdapter adapter = new TagExpertsAdapter(getActivity() , mImageLoader);
		return adapter;
	}

    @Override
    public int getBottomPannelBtn() {
        return R.drawable.btn_done;
    }

    /**
     * Sends the expanded friend's expertise choices. Once the server accepts them, the local flags
     * of the sent entries are committed as the new server-side state.
     */
    public void tagExpert()
    {
        if(mCurrentFriend != null) {

            String extenalID;

            // Only Facebook accounts are remembered in taggedExperts.
            if (mCurrentFriend.externalFriendTypeID == AccountPlatformIdEnum.FacebookUser.getCode() && !taggedExperts.contains(mCurrentFriend))
                taggedExperts.add(mCurrentFriend);

            // Internal accounts are identified by their numeric ID as text, so accountID 42 is
            // sent as "42". Other accounts use their first external identifier, so that list must
            // not be empty.
            if (mCurrentFriend.externalFriendTypeID == AccountPlatformIdEnum.Internal.getCode())
                extenalID = String.valueOf(mCurrentFriend.accountDetails.accountID);
            else
                extenalID = mCurrentFriend.externalFriendIdentifiers.get(0);

            // ArrayList.clone is shallow, so the callback commits the same Expertise objects the
            // rows display. Because the copy is a separate list, a later clear and addAll in
            // updateFriendExpertise does not change which entries get committed.
            final ArrayList<Expertise> sentExpertise = (ArrayList<Expertise>) mCurrentFriend.expertiseList.clone();
            new ApiAtomicMethods(getActivity()).tagExperts(sentExpertise, mCurrentFriend.externalFriendTypeID,
                    extenalID, mCurrentFriend.accountDetails.firstName,
                    mCurrentFriend.accountDetails.lastName,
                    new ApiAtomicMethods.OnAtomicCommandFinished<TagExpert.TagExpertResponse>() {
                        @Override
                        public void onAtomicSuccess(TagExpert.TagExpertResponse result) {
                            Loger.d("TAG", "tag success");
                            // mTagsAdapter is set in the same bind that sets mCurrentFriend, so it
                            // exists whenever a request was sent.
                            for (Expertise currExpertise : sentExpertise) {
                                // After the server accepts the request, the local choice becomes
                                // the new server-side state for each entry that was sent.
                                currExpertise.isTaggedByCurrentAccount = currExpertise.isTaggedByUserLocaly;
                            }
                            mTagsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onAtomicError(String data) {
                            // Failures are only logged, so the local flags keep differing from the
                            // server flags until a later successful send or a reload.
                            Loger.d("TAG", "tag error " + data);
                        }

                        @Override
                        public void onAtomicErrorNotLogin() {
                            Loger.d("TAG", "tag not login");
                        }
                    });
        }
    }

    public void updateFriendExpertise(ArrayList<Expertise> updatedExpertiseList)
    {
        if(mCurrentFriend != null) {
            // The copy is taken before clear, because if the caller passes the friend's own list,
            // clear would empty the source as well.
            ArrayList<Expertise> newList = new ArrayList<>(updatedExpertiseList);
            mCurrentFriend.expertiseList.clear();
            mCurrentFriend.expertiseList.addAll(newList);
        }
        mTagsAdapter.notifyDataSetChanged();
    }

	public class TagExpertsAdapter extends BaseArrayAdapter<CommunityAccount, TagExpertsAdapter.ViewHolder>
    {
		/**
		 * A value of -1 means no row is expanded.
		 */
		public int selectedRow = -1;
		private BaseFragment.ImageLoaderInterface mImageLoader;
		
		public TagExpertsAdapter(Context context,BaseFragment.ImageLoaderInterface imageLoader) {
			super(context);
			mImageLoader = imageLoader;
		}

		@Override
		protected void setDataToView(final ViewHolder viewHolder, final int position, final CommunityAccount data)
		{
			if(data.accountDetails.profileImageURL != null && !data.accountDetails.profileImageURL.equals(""))
			{
				viewHolder.profilePicture.setVisibility(View.VISIBLE);
				mImageLoader.load(data.accountDetails.profileImageURL, viewHolder.profilePicture);
			}
			else
			{
				// INVISIBLE keeps the picture's space, so names stay aligned with rows that do
				// have a picture.
				viewHolder.profilePicture.setVisibility(View.INVISIBLE);
			}

            // A first name "Ana" with no last name gives "Ana", while a missing first name with
            // last name "Diaz" gives " Diaz" with a leading space.
            String accountName = "";
            if(data.accountDetails.firstName != null)
                accountName = data.accountDetails.firstName;
            if(data.accountDetails.lastName != null)
                accountName += " " + data.accountDetails.lastName;
            viewHolder.profileName.setText(accountName);

            // The icon chosen here is always replaced by the branch below, so the final icon
            // depends only on taggedCounter.
            if(data.isExpertForAccount)
                viewHolder.check.setImageResource(R.drawable.expert_tagged);
            else
                viewHolder.check.setImageResource(R.drawable.expert_not_tagged);

            int taggedCounter = countTaggedExpertise(data.expertiseList);
            if(data.expertiseList != null && data.expertiseList.size()>0 && taggedCounter >0)
            {
                viewHolder.expertiseCount.setVisibility(View.VISIBLE);
                viewHolder.check.setImageResource(R.drawable.expert_tagged);
                viewHolder.expertiseCount.setText(String.valueOf(taggedCounter));

                viewHolder.expertiseCount.setTextColor(getResources().getColor(R.color.tag_blue));
            }
            else
            {
                viewHolder.check.setImageResource(R.drawable.expert_not_tagged);
                viewHolder.expertiseCount.setVisibility(View.GONE);
            }

            // This overwrites the plain count set above with the count in tag_blue followed by the
            // tag_max_number text, so a count of 2 shows "2" and then that text. Collapsed rows
            // with a count above zero go back to the plain number further down.
            spannedTextUtil spanned = new spannedTextUtil();
            spanned.append(String.valueOf(taggedCounter) , spannedTextUtil.SpannedColor.tag_blue).
                    append(getString(R.string.tag_max_number) ,spannedTextUtil.SpannedColor.plainText);
            viewHolder.expertiseCount.setText(spanned.getString());

			// The click first sends pending tags for the friend that is currently expanded, since
			// mCurrentFriend still points at the old row. It then toggles the selection: a
			// different row becomes selected, or the same row collapses and mCurrentFriend is
			// cleared. The rebind then sets mCurrentFriend to the newly selected row.
			viewHolder.viewGroup.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.hideKeyboards(getActivity());
                    viewHolder.expertisePannel.setVisibility(View.GONE);
                    tagExpert();
					
					if(selectedRow != position)
					{
                        selectedRow = position;
					}
					else
					{
						selectedRow = -1;
                        mCurrentFriend = null;
					}
					notifyDataSetChanged();
				}
			});

            viewHolder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The check icon behaves exactly like a click on the whole row.
                    viewHolder.viewGroup.performClick();
                }
            });

            // Only the expanded row builds a new TagsListAdapter over its expertise list, with
            // expertiseCount as the counter view, starting from the current local tag count.
            if(selectedRow == position) {
                mCurrentFriend = data;

                viewHolder.expertisePannel.setVisibility(View.VISIBLE);
                mTagsAdapter = new TagsListAdapter(getActivity(), viewHolder.expertiseCount, null, data.expertiseList);
                mTagsAdapter.setTagsCounterOutOf(taggedCounter);
                viewHolder.expertiseCount.setVisibility(View.VISIBLE);
                viewHolder.tagsList.setAdapter(mTagsAdapter);
                viewHolder.tagsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                        mTagsAdapter.ItemClicked(view);
                    }
                });
            }
            else
            {
                viewHolder.expertisePannel.setVisibility(View.GONE);

                if(taggedCounter > 0) {
                    viewHolder.expertiseCount.setText(String.valueOf(taggedCounter));
                    viewHolder.expertiseCount.setTextColor(getResources().getColor(R.color.tag_blue));
                }
                else
                {
                    viewHolder.expertiseCount.setVisibility(View.GONE);
                }
            }

            // Sends the choices and clears selectedRow, so the next rebind draws this row
            // collapsed.
            viewHolder.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    viewHolder.expertisePannel.setVisibility(View.GONE);
                    tagExpert();
                    selectedRow = -1;
                }
            });

            viewHolder.addNewExpertise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Opens FollowActivity for a result with this row's expertise list. The
                    // account ID is added only when it is nonzero, and the enum's ordinal serves
                    // as the request code.
                    Intent tagIntent = new Intent(TagExpertsAdapter.this.getContext(), FollowActivity.class);
                    tagIntent.putExtra("FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON", false);
                    tagIntent.putExtra("FollowActivity.INTENT_EXPERTISE_DATA", data.expertiseList);
                    tagIntent.putExtra("FollowActivity.IS_RETURN_EXPERTISE" , true);
                    if(data.accountDetails.accountID != 0)
                        tagIntent.putExtra("FollowActivity.INTENT_ACCOUNT_ID" , data.accountDetails.accountID);
                    mCallerActivity.startActivityForResult(tagIntent, BaseActivity.reqCodes.SELECT_EXPERTIES_REQUEST.ordinal());
                }
            });
		}

        /**
         * Counts the local choices rather than the server state, so [true, false, true] gives 2.
         * The list must not be null.
         */
        public int countTaggedExpertise(ArrayList<Expertise> expertiseList)
        {
            int taggedCounter = 0;
            for (Expertise currExpertise : expertiseList)
            {
                if(currExpertise.isTaggedByUserLocaly)
                {
                    taggedCounter++;
                }
            }
            return taggedCounter;
        }

		@Override
		protected ViewHolder createViewHolder(View viewToExtract) {
			// Looks up all row views once per inflated row, so binding only reuses these
			// references.
			ViewHolder viewHolder = new ViewHolder();
            viewHolder.check = (ImageButton) viewToExtract.findViewById(R.id.checkView);
			viewHolder.profileName = (TextView) viewToExtract.findViewById(R.id.friendName);
            viewHolder.profilePicture = (ExtendedImageView) viewToExtract.findViewById(R.id.profilePicture);
			viewHolder.viewGroup = (ViewGroup) viewToExtract.findViewById(R.id.list_item_tag_expert_wrapper);
            viewHolder.expertiseCount = (TextViewExtended) viewToExtract.findViewById(R.id.expertiseCount);
            viewHolder.addNewExpertise = (TextViewExtended) viewToExtract.findViewById(R.id.addNewExpertise);
            viewHolder.expertisePannel = (LinearLayout) viewToExtract.findViewById(R.id.tagsPannel);
            viewHolder.ExpertiseHorizontalList = (RelativeLayout) viewToExtract.findViewById(R.id.ExpertiseHorizontalList);
            viewHolder.done = (Button) viewToExtract.findViewById(R.id.taggedExpertDone);
            viewHolder.tagsList = (HorizontalListView) viewToExtract.findViewById(R.id.HorizontalListView);
			return viewHolder;
		}

		@Override
		protected int getItemLayout(int position) {
			return R.layout.list_item_tag_expert;
		}

		public class ViewHolder{
			ImageButton check;
			TextView profileName;
            ExtendedImageView profilePicture;
			ViewGroup viewGroup;
            TextViewExtended expertiseCount;
            TextViewExtended addNewExpertise;
            LinearLayout expertisePannel;
            RelativeLayout ExpertiseHorizontalList;
            Button done;
            HorizontalListView tagsList;
		}
	}

    public interface OnTagFinished
    {
        void onTagClick(final int position, ArrayList<Integer> expertiseIds, int tagsCount, long parent);
    }

    @Override
    public CharSequence getFragmentSubTitle() {
        return getString(R.string.tag_experts_screen_sub_title);
    }
}
