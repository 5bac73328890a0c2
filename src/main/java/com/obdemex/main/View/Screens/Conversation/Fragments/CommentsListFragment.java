/*
 * Shows one conversation's comments, paged from the server ten at a time, with an optional focused
 * comment and a header row that fetches earlier pages. newInstance stores the ids in the
 * arguments, and onActivityCreated wires up the header, the adapter and a local broadcast receiver
 * before starting the loader. The loader's request comes from prepareRequestParams. Each finished
 * page passes through onLoadFinishedSuccessfully, which updates the footer, the smallest and
 * highest loaded page numbers, the header text and the empty image, then hands the rows to
 * setData. A broadcast naming a loaded comment restarts the loader.
 */
package com.obdemex.main.View.Screens.Conversation.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.Responses.APIResponses.GetComments;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseDynamicListLoaderFragment;
import com.obdemex.main.View.Screens.Conversation.CommentsAdapter;

public class CommentsListFragment extends BaseDynamicListLoaderFragment<CommentsAdapter, GetComments.Comment, GetComments.GetCommentsResponse> {
    private static final String ARGS_CONVERSATION_ID = "CommentsListFragment.ARGS_CONVERSATION_ID";
    private static final String ARGS_OBJECT_ID = "CommentsListFragment.ARGS_OBJECT_ID";
    private static final String ARGS_FOCUSED_COMMENT_ID = "CommentsListFragment.ARGS_FOCUSED_COMMENT_ID";
    private AbsListView.OnScrollListener mScrollListener;

    /**
     * Restarts the whole comment load when a local broadcast reports a change to a comment that is
     * in the loaded response; changes to other comments are ignored. It returns early before any
     * response exists, because there is no list to search yet.
     */
    private BroadcastReceiver mCommentsChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Loger.d("BROAD", "got comment : " + intent.getExtras().getLong("ApiAtomicMethods.INTENT_COMMENT_CHANGED_COMMENT_ID"));
            if (mLoader == null || mLoader.mResponse == null)
                return;
            long commentIdChanged = intent.getExtras().getLong("ApiAtomicMethods.INTENT_COMMENT_CHANGED_COMMENT_ID");
            for (GetComments.Comment comment : ((GetComments.GetCommentsDataFields)mLoader.mResponse.DataFields).comments) {
                if(comment.commentID == commentIdChanged) {
                    Loger.d("BROAD", "reloading....");
                    restartData();
                }
            }
        }
    };
    View mLoadEarlierHeader;

    /**
     * Zero-based index of the server's last page, recomputed on every successful load; it stays
     * 0.0 until the first one.
     */
    Double mIndexOfLastPage = 0.0;

    /**
     * A focusedCommentId of 0 is left out of the arguments, so prepareRequestParams sends no
     * "commentID" for it.
     */
    public static CommentsListFragment newInstance(long conversationId, long focusedCommentId, long objectId) {
        CommentsListFragment fragment = new CommentsListFragment();
        Bundle args = new Bundle();
        args.putLong(ARGS_CONVERSATION_ID, conversationId);
        args.putLong(ARGS_OBJECT_ID, objectId);
        if (focusedCommentId != 0)
            args.putLong(ARGS_FOCUSED_COMMENT_ID, focusedCommentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isFragmentUsingHeaderView() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registered here and unregistered in onDestroy, so comment-change broadcasts are handled
        // only between those two callbacks.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCommentsChangeReceiver, new IntentFilter("ApiAtomicMethods.BROADCAST_COMMENT_CHANGED"));

        // The earlier-comments header is added to the list hidden; onLoadFinishedSuccessfully
        // shows it when the smallest loaded page is above 0, or removes it at page 0.
        mLoadEarlierHeader = getActivity().getLayoutInflater().inflate(R.layout.list_item_load_earlier_header, null);
        mList.getRefreshableView().addHeaderView(mLoadEarlierHeader);
        mLoadEarlierHeader.setVisibility(View.GONE);

        // The adapter must exist before setObjectId and setOnEditAction are called on it.
        createAdapter();
        mList.setMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter.setObjectId(getArguments().getLong(ARGS_OBJECT_ID));
        if (getActivity() instanceof CommentsAdapter.onEditCommentInterface) {
            mAdapter.setOnEditAction((CommentsAdapter.onEditCommentInterface) getActivity());
        }


        // A conversation id of 0 leaves nothing to fetch, so the loader is never started and the
        // empty image is shown directly.
        if (getArguments().getLong(ARGS_CONVERSATION_ID) == 0) {
            hideLoadingFragment();
            showNoResponses();
        } else
            initLoader(savedInstanceState);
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

    private void showNoResponses() {
        getView().findViewById(R.id.noResponseImage).setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
    }

    private void hideNoResponses() {
        getView().findViewById(R.id.noResponseImage).setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    @Override
    public void restartData() {
        // Uses loader id 888, the same loader the broadcast receiver restarts when a loaded
        // comment changes.
        getLoaderManager().restartLoader(888, getRequestArgs(), this);
    }

    /**
     * Appends newData's comments after the last of mainData's, changing mainData in place and
     * returning it; for example, 10 cached plus 10 new gives 20, with the new ones at indices 10
     * to 19.
     */
    @Override
    public GetComments.GetCommentsResponse expendCachedDataAfterPaging(GetComments.GetCommentsResponse mainData, GetComments.GetCommentsResponse newData) {
        ((GetComments.GetCommentsDataFields) mainData.DataFields).comments.addAll(((GetComments.GetCommentsDataFields) mainData.DataFields).comments.size(), ((GetComments.GetCommentsDataFields) newData.DataFields).comments);
        return mainData;
    }

    @Override
    public Bundle prepareRequestParams() {
        Bundle requestParams = new Bundle();
        if (getArguments().containsKey(ARGS_FOCUSED_COMMENT_ID))
            requestParams.putLong("commentID", getArguments().getLong(ARGS_FOCUSED_COMMENT_ID));
        requestParams.putLong("conversationID", getArguments().getLong(ARGS_CONVERSATION_ID));
        // Always requests page 0 with a page size of 10; the page size is read back from the
        // loader's parameters when the last page is computed.
        requestParams.putInt("sortType", 1);
        requestParams.putInt("pageNumber", 0);
        requestParams.putInt("pageSize", 10);
        return requestParams;
    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_get_comments);
    }

    @Override
    protected Class getResponseClassType() {
        return GetComments.GetCommentsResponse.class;
    }

    @Override
    protected void onLoadFinishedSuccessfully(GetComments.GetCommentsResponse newResponse, boolean isTheDataNew) {
        mLoadEarlierHeader.findViewById(R.id.commentsLoader).setVisibility(View.GONE);
        mLoadEarlierHeader.findViewById(R.id.startCommentsLoader).setVisibility(View.VISIBLE);
        // zero-based index of the last page available on the server
        mIndexOfLastPage = Double.valueOf(newResponse.DataFields.commentsCount) / mLoader.mBasicParams.getInt("pageSize");
        // For 25 comments and page size 10, 25 / 10 = 2.5, ceil gives 3 and minus 1 gives 2, so
        // pages 0 to 2 exist. With 0 comments the result is -1, which no page number exceeds.
        mIndexOfLastPage = Math.ceil(mIndexOfLastPage) - 1;
        // The footer flag is true only while the last page lies beyond both the page just loaded
        // and the highest page loaded so far; for example, last page 2 with pages up to 1 loaded
        // gives true.
        if (mIndexOfLastPage > newResponse.DataFields.pageNumber && mIndexOfLastPage > mMaxPageLoaded) {
            super.setFooterStatus(false, true);
        } else {
            super.setFooterStatus(false, false);
        }

        // Only a page at or below the smallest loaded one updates the header, so loading later
        // pages leaves its text unchanged.
        if (mSmallestPageLoaded == null || newResponse.DataFields.pageNumber <= mSmallestPageLoaded) {
            mSmallestPageLoaded = newResponse.DataFields.pageNumber;
            if(mSmallestPageLoaded > 0) {
                TextView loadingText = (TextView) mLoadEarlierHeader.findViewById(R.id.commentsLoadErlierText);
                // The number shown is pageSize times the smallest page; for example, page 3 with
                // size 10 passes 30 as the format argument.
                loadingText.setText(getString(R.string.CommentsListLoadEarlier, mLoader.mBasicParams.getInt("pageSize") * mSmallestPageLoaded).toString());
                mLoadEarlierHeader.setVisibility(View.VISIBLE);
                mLoadEarlierHeader.setOnClickListener(mOnEarlierClick);
            }
            else if(mSmallestPageLoaded == 0) {
                // At page 0 there is nothing earlier to load, so the header is removed from the
                // list instead of just being hidden.
                mList.getRefreshableView().removeHeaderView(mLoadEarlierHeader);
            }

        }
        if (newResponse.DataFields.pageNumber > mMaxPageLoaded) {
            mMaxPageLoaded = newResponse.DataFields.pageNumber;
        }

        // After a load, the focused comment id is removed from the loader's base parameters, so
        // requests built from them later no longer carry it.
        mLoader.mBasicParams.remove("commentID");

        // Checks the loader's accumulated response, not only the page just received.
        if (mLoader.mResponse.DataFields.comments == null || mLoader.mResponse.DataFields.comments.size() == 0)
            showNoResponses();
        else
            hideNoResponses();

        // The highest loaded page goes through the two-argument setData; any lower page, such as
        // one fetched through the header, goes through the overload with a leading true.
        if (newResponse.DataFields.pageNumber == mMaxPageLoaded)
            setData(newResponse.DataFields.comments, isTheDataNew);
        else
            setData(true, newResponse.DataFields.comments, isTheDataNew);
    }

    /**
     * Swaps the header's idle view for its progress view and asks the base class for an older
     * page; onLoadFinishedSuccessfully swaps them back.
     */
    private View.OnClickListener mOnEarlierClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.findViewById(R.id.commentsLoader).setVisibility(View.VISIBLE);
            v.findViewById(R.id.startCommentsLoader).setVisibility(View.GONE);
            requestOlderPage();
        }
    };

    @Override
    protected int getLoadingFragmentResId() {
        return R.id.searchResultsListLoadingPlaceHolder;
    }

    @Override
    public CommentsAdapter createNewAdapter() {
        return new CommentsAdapter(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCommentsChangeReceiver);
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_search_result_items;
    }

    public void setScrollListener(AbsListView.OnScrollListener mScrollListener) {
        this.mScrollListener = mScrollListener;
    }
}
