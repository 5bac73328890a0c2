/*
 * Shows a fixed list of recommendations for a question, taken from the fragment arguments rather
 * than loaded here. Each row shows the item's details, as many recommender pictures as the row has
 * slots, a "+N" count for the rest, and a button for the connected user to add their own
 * recommendation. That button chains two API calls: AddCommentWithoutText creates an inline
 * recommendation, and on success AddComment posts it as a comment on the question. AddComment then
 * adds the user to the row's recommenders and refreshes the adapter. Tapping a row opens a
 * recommendation screen, and tapping the count opens a people list.
 */
package com.obdemex.main.View.Screens.Conversation.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Enums.ObjectTypes;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.AddComment;
import com.obdemex.main.Model.Responses.APIResponses.AddRecommendation;
import com.obdemex.main.Model.Responses.APIResponses.GetQuestion;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseArrayAdapter;
import com.obdemex.main.View.Base.BaseListFragment;
import com.obdemex.main.View.Components.DistanceView;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.ProfilePicView;
import com.obdemex.main.View.Components.TextViewExtended;
import com.obdemex.main.View.Screens.Conversation.PeopleListActivity;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;

import java.util.ArrayList;

public class QuestionRecommendationListFragment extends BaseListFragment<QuestionRecommendationListFragment.QuestionRecommendationAdapter, GetQuestion.QuestionRecommendation> {
    private static final String ARGS_QUESTION_ID = "QuestionRecommendationListFragment.ARGS_QUESTION_ID";
    private static final String ARGS_CONVERSATION_ID = "QuestionRecommendationListFragment.ARGS_CONVERSATION_ID";
    private static final String ARGS_RECOMMENDATIONS = "QuestionRecommendationListFragment.ARGS_RECOMMENDATIONS";
    private AbsListView.OnScrollListener mScrollListener;

    /**
     * The list travels as a Serializable in the arguments and is cast back in onActivityCreated.
     */
    public static QuestionRecommendationListFragment newInstance(long questionID, long conversationId, ArrayList<GetQuestion.QuestionRecommendation> recommendations) {
        QuestionRecommendationListFragment fragment = new QuestionRecommendationListFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARGS_RECOMMENDATIONS, recommendations);
        args.putLong(ARGS_QUESTION_ID, questionID);
        args.putLong(ARGS_CONVERSATION_ID, conversationId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rows come only from this argument list; nothing in this fragment fetches more.
        setData((ArrayList<GetQuestion.QuestionRecommendation>)getArguments().getSerializable(ARGS_RECOMMENDATIONS), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A listener given through setScrollListener is attached only here, so one set after this
        // call takes effect at the next onStart.
        if(mScrollListener != null) {
            mList.setOnScrollListener(mScrollListener);
        }
    }
    
    /**
     * Builds a new-recommendation request from the row's item, marked inline and tied to
     * conversationId, and passes the recommendationID from the result to AddComment. A missing
     * login is only logged; any other error shows a toast, and the comment step is skipped.
     */
    private void AddCommentWithoutText(final GetQuestion.QuestionRecommendation recommendation, long conversationId) {
        ItemBasicDetails item = recommendation.item;
        ReqSendNewRecommendation request = new ReqSendNewRecommendation();
        request.favoriteCreationFlow = EditItemActivity.CreationFlowId.FromInlineItem.code;
        request.recommendationData.IsInLineRecommendation = true;
        request.recommendationData.inLineConversationID = conversationId;
        request.recommendationData.imageURL = item.imageURL;
        request.itemData.itemURL.websiteTypeID = 0;
        // The item's category, source identifier and source type are copied from the
        // recommendation's item into the request.
        request.itemData.categoryID = recommendation.item.itemCategory.categoryID;

        request.itemData.itemSourceIdentifier = item.itemSourceIdentifier;
        request.itemData.itemSourceTypeID = item.itemSourceTypeID;

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String requestString = gson.toJson(request);
        Loger.d("ADD", requestString);
        new ApiAtomicMethods(getActivity()).addNewRecommendation(requestString, new ApiAtomicMethods.OnAtomicCommandFinished<AddRecommendation.AddRecommendationResponse>() {

            @Override
            public void onAtomicSuccess(AddRecommendation.AddRecommendationResponse result) {
                Loger.d("ADD", "success : " + result.DataFields.recommendationID);
                AddComment(recommendation, result.DataFields.recommendationID);
            }

            @Override
            public void onAtomicErrorNotLogin() {
                Loger.d("ADD", "not login");
            }

            @Override
            public void onAtomicError(String data) {
                Loger.d("ADD", "error : " + data);
                Toast.makeText(getActivity(), "error oops..", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts a comment on the question named in the arguments, carrying the one new recommendation
     * id and text built by QuestionsParser. On success, the connected account is appended to this
     * recommendation's recommenders and notifyDataSetChanged rebinds the rows, so the new picture
     * or a larger "+N" count appears.
     */
    private void AddComment(final GetQuestion.QuestionRecommendation recommendation, long recommendationId) {
        ArrayList<Long> reco = new ArrayList<>();
        reco.add(recommendationId);
        String commentText = QuestionsParser.createRecommendationFormat(ObjectTypes.Favorite, recommendationId, recommendation.item.itemTitle);
        new ApiAtomicMethods(getActivity()).addComment(ConversationSourceType.Question,getArguments().getLong(ARGS_QUESTION_ID), commentText, reco, new ApiAtomicMethods.OnAtomicCommandFinished<AddComment.AddCommentResponse>() {

            @Override
            public void onAtomicSuccess(AddComment.AddCommentResponse result) {
                Toast.makeText(getActivity(), "Recommendation added", Toast.LENGTH_SHORT).show();
                // Changes the same recommendation object the adapter bound, so the rebind sees the
                // added recommender.
                recommendation.recommenders.add(mApp.getConnectedAccount());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAtomicErrorNotLogin() {
                Loger.d(TAG, "user not connected");
            }

            @Override
            public void onAtomicError(String data) {
                Loger.d(TAG, data);
                Toast.makeText(getActivity(), "error oops...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int getLoadingFragmentResId() {
        return R.id.searchResultsListLoadingPlaceHolder;
    }

    @Override
    public QuestionRecommendationAdapter createNewAdapter() {
        return new QuestionRecommendationAdapter(getActivity());
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_question_recommendation_items;
    }

    @Override
    public PullToRefreshListView getVerticalList() {
        // Reads the list through getView, so this works only once the fragment's view has been
        // created.
        return (PullToRefreshListView)getView().findViewById(R.id.ObdemexVerticalListRecommendations);
    }

    public void setScrollListener(AbsListView.OnScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }

    /**
     * Binds each recommendation to a row from list_item_question_recommendation; the number of
     * picture views in its ViewHolder decides how many recommenders are shown before the count.
     */
    class QuestionRecommendationAdapter extends BaseArrayAdapter<GetQuestion.QuestionRecommendation, QuestionRecommendationAdapter.ViewHolder> {

        public QuestionRecommendationAdapter(Context context) {
            super(context);
        }

        @Override
        protected void setDataToView(final ViewHolder viewHolder, int position, final GetQuestion.QuestionRecommendation data) {
            viewHolder.recoName.setText(data.item.itemTitle);
            mImageLoader.load(data.item.imageURL, viewHolder.recoPicture);
            viewHolder.recoDistance.setDistance(data.item.itemLatitude, data.item.itemLongitude, (BaseActivity) getActivity());
            if(data.item.itemAddress != null) {
                viewHolder.recoAdress.setText(data.item.getAddress());
                viewHolder.recoAdress.setVisibility(View.VISIBLE);
            } else
                viewHolder.recoAdress.setVisibility(View.GONE);
            viewHolder.likesStats.setText(String.valueOf(data.item.itemLikes));
            viewHolder.viewsStats.setText(String.valueOf(data.item.itemViews));

            // Fills the picture slots in order and hides the unused ones; for example, with 2
            // recommenders and 3 slots, pic1 and pic2 are shown and pic3 is hidden.
            for(int currentRecommenderIndex = 0; currentRecommenderIndex < viewHolder.recommenders.size(); currentRecommenderIndex++) {
                if(data.recommenders.size() > currentRecommenderIndex){
                    AccountOwner account = data.recommenders.get(currentRecommenderIndex);
                    viewHolder.recommenders.get(currentRecommenderIndex).setVisibility(View.VISIBLE);
                    viewHolder.recommenders.get(currentRecommenderIndex).init(account, mImageLoader);
                } else
                    viewHolder.recommenders.get(currentRecommenderIndex).setVisibility(View.GONE);
            }
            // Counts the recommenders beyond the slots; for example, 5 recommenders with 3 slots
            // shows "+2", and tapping it opens PeopleListActivity with the whole list, not only
            // the extra two.
            if(data.recommenders.size() - viewHolder.recommenders.size() > 0) {
                viewHolder.moreRecommenders.setVisibility(View.VISIBLE);
                viewHolder.moreRecommenders.setText("+" + (data.recommenders.size() - viewHolder.recommenders.size()));
                viewHolder.moreRecommenders.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent people = new Intent(getActivity(), PeopleListActivity.class);
                        people.putExtra("PeopleListActivity.INTENT_PEOPLE", data.recommenders);
                        getActivity().startActivity(people);
                    }
                });
            } else
                viewHolder.moreRecommenders.setVisibility(View.GONE);

            //if user already recommended this - hide this whole block
            if(isUserRecommendedThis(data.recommenders)) {
                viewHolder.addYoursRecommendationWrapper.setVisibility(View.GONE);
            } else {
                // When the user has not recommended the item, the block stays visible only if an
                // account is connected, and that account's profile picture becomes the add button;
                // without one the block is hidden again.
                viewHolder.addYoursRecommendationWrapper.setVisibility(View.VISIBLE);
                if(mApp.getConnectedAccount() != null) {
                    viewHolder.addYoursRecommendationWrapper.setVisibility(View.VISIBLE);
                    mImageLoader.load(mApp.getConnectedAccount().profileImageURL, viewHolder.addYoursRecommendation);
                    viewHolder.addYoursRecommendation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The block is hidden on tap, before either request finishes; a later
                            // rebind shows it again unless the user is by then among the
                            // recommenders.
                            viewHolder.addYoursRecommendationWrapper.setVisibility(View.GONE);
                            AddCommentWithoutText(data, getArguments().getLong(ARGS_CONVERSATION_ID));
                        }
                    });
                } else {
                    viewHolder.addYoursRecommendationWrapper.setVisibility(View.GONE);
                }
            }

            viewHolder.recommendationItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the item's recommendation screen with its recommendation ids, adding
                    // FLAG_ACTIVITY_NEW_TASK to the intent.
                    startActivity(RecommendationActivity.getIntent(data.item.itemID, data.recommendationIDs, getContext()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }

        /**
         * Searches the recommenders linearly for the connected account id; an empty list returns
         * false.
         */
        private boolean isUserRecommendedThis(ArrayList<AccountOwner> recommenders) {
            long user = mApp.getConnectedAccountId();
            for (AccountOwner recommender : recommenders) {
                if(recommender.accountID == user)
                    return true;
            }
            return false;
        }

        @Override
        protected ViewHolder createViewHolder(View viewToExtract) {
            // Looks up each view once per row; pic1 to pic3 are added in that order, which is the
            // order recommenders fill them.
            ViewHolder holder = new ViewHolder();
            holder.recoName = (TextView) viewToExtract.findViewById(R.id.recoItemName);
            holder.recoAdress = (TextView) viewToExtract.findViewById(R.id.recoItemAdress);
            holder.recoDistance = (DistanceView) viewToExtract.findViewById(R.id.recoItemDistance);
            holder.recoPicture = (ExtendedImageView) viewToExtract.findViewById(R.id.recoItemPicture);
            holder.likesStats = (TextViewExtended) viewToExtract.findViewById(R.id.recoItemLikes);
            holder.viewsStats = (TextViewExtended) viewToExtract.findViewById(R.id.recoItemViews);

            holder.recommenders.add((ProfilePicView) viewToExtract.findViewById(R.id.pic1));
            holder.recommenders.add((ProfilePicView) viewToExtract.findViewById(R.id.pic2));
            holder.recommenders.add((ProfilePicView) viewToExtract.findViewById(R.id.pic3));

            holder.moreRecommenders = (TextView) viewToExtract.findViewById(R.id.picMoreRecommenders);
            holder.addYoursRecommendation = (ExtendedImageView) viewToExtract.findViewById(R.id.picAddYours);
            holder.addYoursRecommendationWrapper = (FrameLayout) viewToExtract.findViewById(R.id.AddYourRecommendationWrapper);
            holder.recommendationItem = (RelativeLayout)viewToExtract.findViewById(R.id.recommendationWrapper);
            return holder;
        }

        @Override
        protected int getItemLayout(int position) {
            return R.layout.list_item_question_recommendation;
        }

        /**
         * Holds one row's views, found once in createViewHolder and reused on each bind.
         */
        public class ViewHolder {
            TextView recoName, recoAdress, moreRecommenders;
            DistanceView recoDistance;
            ExtendedImageView recoPicture;
            TextViewExtended likesStats, viewsStats;
            FrameLayout addYoursRecommendationWrapper;
            ExtendedImageView addYoursRecommendation;
            ArrayList<ProfilePicView> recommenders = new ArrayList<ProfilePicView>();
            RelativeLayout recommendationItem;
        }
    }
}
