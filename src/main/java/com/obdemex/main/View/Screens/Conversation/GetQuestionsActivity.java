/*
 * Shows a paged list of questions that BaseRestActivity loads through the get-questions API for
 * the account given as the leading ID. Tapping a row, or the front view of a swiped row, opens
 * ViewQuestionActivity for that question. While a page loads, a footer is shown and end-of-list
 * detection is off. onLoadFinishedSuccessfully appends the page, removes the footer, and turns
 * detection back on only if questions remain; the scroll listener then calls requestNextPage at
 * the end of the list. A local broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, removes a deleted question from the list when the user is viewing their own list.
 */
package com.obdemex.main.View.Screens.Conversation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fortysevendeg.android.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.android.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obdemex.main.Model.Responses.APIResponses.GetQuestions;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Base.BaseRestActivity;

public class GetQuestionsActivity extends BaseRestActivity<GetQuestions.GetQuestionsResponse> implements BaseFragment.DataLinkInterface {

    SwipeListView questionsList;

    QuestionsListAdapter mQuestionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.handleIntent();
        questionsList = (SwipeListView) findViewById(R.id.questionsSwipelist);
        // Clicks on a swipe row's front view arrive here, while plain item clicks arrive through
        // the item click listener below; both paths open the same question.
        questionsList.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onClickFrontView(int position) {
                super.onClickFrontView(position);
                goToQuestionScreen(mQuestionsAdapter.getItem(position).questionDetails.questionID);
            }
        });

        questionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goToQuestionScreen(mQuestionsAdapter.getItem(position).questionDetails.questionID);
            }
        });

        // Swiping is turned off unless the connected account is the leading account. The intent
        // must carry extras, or getExtras returns null and this line throws.
        if (mApp.getConnectedAccountId() != getIntent().getExtras().getLong("com.obdemex.main.View.BaseRestActivity.leadingId")) {
            questionsList.setSwipeMode(SwipeListView.SWIPE_MODE_NONE);
        }

        // Starting state: the loading footer is visible and no next page can be requested until
        // the first page arrives.
        setIsListening(false, true);

        mQuestionsAdapter = new QuestionsListAdapter(this);
        questionsList.setAdapter(mQuestionsAdapter);

        questionsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mOnLastItemVisibleListenerNow != null) {
                    // Example: firstVisibleItem 10 and visibleItemCount 5 give 15, one past the
                    // last visible position. With totalItemCount 16, the check 15 + 1 >= 16 fires.
                    int lastVisibleItemIndex = firstVisibleItem + visibleItemCount;

                    if (visibleItemCount > 0) {
                        // The saved index makes the listener fire once per end position. After new
                        // rows are appended and the user scrolls further, the index changes and it
                        // can fire again.
                        if ((lastVisibleItemIndex + 1) >= totalItemCount && lastVisibleItemIndex != mSavedLastVisibleIndex) {
                            // It is only called once since the last time the last one was seen
                            mSavedLastVisibleIndex = lastVisibleItemIndex;
                            if (mOnLastItemVisibleListenerNow != null) {
                                mOnLastItemVisibleListenerNow.onLastItemVisible();
                            }
                        }
                    }
                }
            }
        });

        // The broadcast receiver is registered after the loader is set up and is unregistered in
        // onDestroy.
        initLoader();
        //after init register the new receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mQuestionChangeReceiver,
                new IntentFilter("ApiAtomicMethods.BROADCAST_QUESTION_CHENGED"));
    }

    /**
     * Starts at -1 so the first real end position never equals it.
     */
    private int mSavedLastVisibleIndex = -1;
    /**
     * A listener that will be called when last item is visible.
     */
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListenerNow = null;
    private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener =
            new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    requestNextPage();
                }
            };

    private View mFooterView;

    /**
     * isListening decides whether end-of-list scrolling requests another page. isShowing adds the
     * loading footer, which is inflated once and reused; false removes the footer.
     */
    private void setIsListening(boolean isListening, boolean isShowing) {

        if (isListening)
            mOnLastItemVisibleListenerNow = mOnLastItemVisibleListener;
        else
            mOnLastItemVisibleListenerNow = null;

        if (isShowing) {
            if (mFooterView == null) {
                mFooterView = getLayoutInflater().inflate(R.layout.list_item_footer, null, false);
            }
            questionsList.addFooterView(mFooterView, null, false);
        } else {
            if (mFooterView != null)
                questionsList.removeFooterView(mFooterView);
        }
    }

    @Override
    public int getActivityLayout() {
        return R.layout.activity_question_list;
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
    protected Bundle getActionBarBundle() {
        Bundle bundle = super.getActionBarBundle();
        bundle.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.ViewQuestionsHeadline));
        return bundle;
    }

    @Override
    protected String getLeadingIdParamName() {
        // Request parameter name under which the leading ID, an account ID, is sent.
        return "accountID";
    }

    @Override
    protected boolean handleExtraFromIntent(Bundle extraFromIntent) {
        return false;
    }

    @Override
    protected String getRequestApiName() {
        return getString(R.string.api_get_questions);
    }

    @Override
    protected Class getResponseClassType() {
        return GetQuestions.GetQuestionsResponse.class;
    }

    @Override
    protected int getLoadingFragmentResId() {
        return 0;
    }

    @Override
    protected void onLoadFinishedSuccessfully(GetQuestions.GetQuestionsResponse newResponse, boolean isTheDataNew) {
        // Example: 20 questions already shown, a page of 10, and a questionsCount of 45. Since 30
        // < 45, listening resumes; with a count of 30 it stops. The footer is removed in both
        // cases.
        if (mQuestionsAdapter.getCount() + newResponse.DataFields.questions.size() < newResponse.DataFields.questionsCount) {
            setIsListening(true, false);
        } else {
            setIsListening(false, false);
        }

// add loaded answers to adapter
        for (GetQuestions.QuestionDetailsAndCommenters question : newResponse.DataFields.questions) {
            mQuestionsAdapter.add(question);
        }
        // Called once after the whole page is added instead of once per row.
        mQuestionsAdapter.notifyDataSetChanged();
    }

    void goToQuestionScreen(long questionId) {
        Intent i = ViewQuestionActivity.getIntent(questionId, 0, this);
        startActivity(i);
    }

    @Override
    protected void requestNextPage() {
        // Turning listening off and showing the footer before the request stops further scrolling
        // from sending another request while this one is loading.
        setIsListening(false, true);
        super.requestNextPage();
    }

    private BroadcastReceiver mQuestionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Deletions are applied only when the list shown belongs to the viewer.
            if (isOwnActivityViewed(getIntent().getExtras().getLong("com.obdemex.main.View.BaseRestActivity.leadingId"))) {
                if (intent.getExtras().containsKey("ApiAtomicMethods.INTENT_DELETED_QUESTION_ID")) {
                    long deleted = intent.getExtras().getLong("ApiAtomicMethods.INTENT_DELETED_QUESTION_ID");
                    // Scans the adapter for the deleted ID, removes the first match and stops.
                    // closeAnimate(i) resets the swipe state of the row at that position.
                    for (int i = 0; i < mQuestionsAdapter.getCount(); i++) {
                        if (mQuestionsAdapter.getItem(i).questionDetails.questionID == deleted) {
                            mQuestionsAdapter.remove(mQuestionsAdapter.getItem(i));
                            mQuestionsAdapter.notifyDataSetChanged();
                            // close the swiped item
                            questionsList.closeAnimate(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops broadcasts from reaching a destroyed activity and keeps the receiver
        // from holding onto it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mQuestionChangeReceiver);
    }
}
