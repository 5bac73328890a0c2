/*
 * Shows the notifications list and turns each kind of notification tap into navigation by
 * implementing OnNotificationsClick. The base-activity hooks switch off the behind view, the
 * add-recommendation flow and the location service, and the action bar receives the screen title.
 * Each callback builds an Intent for its target screen, either through that screen's getIntent
 * factory or with string-keyed extras, and starts it from this activity. restartData only logs.
 */
package com.obdemex.main.View.Screens.NotificationsScreen;

import android.content.Intent;
import android.os.Bundle;

import com.obdemex.main.Control.Loger;
import com.obdemex.main.Model.OnNotificationsClick;
import com.obdemex.main.Model.Responses.APIResponses.Expertise;
import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.R;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.Conversation.QuestionResponseActivity;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.Screens.TagExperts.ExpertiseListActivity;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity implements BaseFragment.DataLinkInterface,OnNotificationsClick{

	

	@Override
	public int getActivityLayout() {
		return R.layout.activity_notifications_list;
	}

	

	@Override
	protected boolean isBehindViewEnabled() {
		return false;
	}



	@Override
	public boolean isActivityAddNewRecommendationFlow() {
		return false;
	}



	@Override
	public void restartData() {
		Loger.d("RestartData", "restart");

	}
	
	@Override
	protected Bundle getActionBarBundle() {
		// The bundle from BaseActivity is extended rather than replaced, so its other action-bar
		// arguments are kept.
		Bundle b  = super.getActionBarBundle();
		b.putString("ARGUMENT_CENTER_IMAGE_TEXT", getString(R.string.notifications));
		return b;
	}

	@Override
	protected boolean isLocationServiceNeeded() {
		return false;
	}

	@Override
	public void onLikeDisplayClick(long recommendationId) {
		Intent i = new Intent(this, DisplayActivity.class);
		// The ID travels under this fully qualified leadingId key, so the string must stay
		// identical to the key the receiving activity reads.
		i.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", recommendationId);
		startActivity(i);
	}

	@Override
	public void onExpertiseClick(ArrayList<Expertise> expertise) {
		// open the list of the given expertise that received tags
		
		ArrayList<Expertise> tagedExpretise = new ArrayList<Expertise>();
		// Keeps only expertise with at least one received tag; for counts [3, 0, 1] the list
		// passed on holds the first and third entries. An empty input, or one with no tagged
		// entries, still opens the list screen with an empty list.
		for(Expertise curr : expertise){
			if(curr.totalTagsReceived>0)
				tagedExpretise.add(curr);
		}
		Intent expertiseIntent = ExpertiseListActivity.getIntent(tagedExpretise,this);
		startActivity(expertiseIntent);
	}
	
	@Override
	public void onLikeRecommendationClick(long itemId, long recommendationId) {
		Intent i = new Intent(this, RecommendationActivity.class);
		// itemId goes in as leadingId while the recommendation ID travels in its own extra, so the
		// screen receives both.
		i.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", itemId);
		i.putExtra("RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID", recommendationId);
		startActivity(i);
		
	}
	
	@Override
	public void onCommentRecommendationClick(long recommendationId,long commentId) {
		// The comment ID is the notification object ID that the comment row passes in.
		startActivity(RecommendationActivity.getIntent(recommendationId, commentId, this));
	}

	@Override
	public void onProfileClick(AccountOwner accountOwner, long accountID) {
		Intent i =new Intent(this, ProfileActivity.class);
		// Both the owner object and the account ID are sent; the ID uses the same leadingId key as
		// the other screens.
		i.putExtra("com.obdemex.main.View.Screens.ProfileScreen.ProfileActivitybundleOwner", accountOwner);
		i.putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", accountID);
		startActivity(i);
	}

	@Override
	public void onQuestionClick(long questionID) {
		// Same target and arguments as onCommentQuestionClick, so question taps and
		// answer-notification taps open the same screen.
		Intent intent = ViewQuestionActivity.getIntent(questionID, 0,
				NotificationsActivity.this);
		startActivity(intent);
	}
	
	@Override
	public void onAnswerClick(long questionID,long conversationID) {
		Intent i = new Intent(this, QuestionResponseActivity.class);
		// Question and conversation IDs go under separate keys that QuestionResponseActivity must
		// read back.
		i.putExtra("QuestionResponseActivity.INTENT_QUESTION_ID", questionID);
	    i.putExtra("QuestionResponseActivity.INTENT_CONVERSATION_ID", conversationID);
		startActivity(i);
	}

	@Override
	public void onCommentQuestionClick(long questionId) {
		Intent intent = ViewQuestionActivity.getIntent(questionId, 0,
				NotificationsActivity.this);
		startActivity(intent);
	}
}
