/*
 * Checks the notifications list end to end. A @Before step has other accounts act through the stub
 * server and then signs in, so each test sees fresh notifications on top of the seeded ones. One
 * test reads the badge count, row texts, ages and divider. The other taps each row type and checks
 * the intent it starts. Rows are matched by their first string through helpers from HomeJobsTest,
 * and the list fragment's adapter is read directly.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseAdapterFragment;
import com.obdemex.main.View.Screens.Conversation.QuestionResponseActivity;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.NotificationsScreen.NotificationsActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.Screens.TagExperts.ExpertiseListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import stubserver.StubServer;

import static com.obdemex.main.HomeJobsTest.assertOpened;
import static com.obdemex.main.HomeJobsTest.row;
import static com.obdemex.main.HomeJobsTest.tapSpan;
import static com.obdemex.main.HomeJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notifications screen, reached from the badge on Home. */
@RunWith(AppTestRunner.class)
public class NotificationsJobsTest {

	private StubServer server;
	private long questionId;
	private long obdemexItId;

	/** Dana Cohen asks a question, then Noam Levi answers it and recommends Katz's after her; Dana's app starts anew. */
	@Before
	public void othersActToday() throws Exception {
		server = HomeJobsTest.start();
		// Account 1 asks a question. Its id is read at the top level of the reply, because the
		// answer notification must open exactly this question.
		questionId = data(server.call(1, "CreateQuestion", "isPublic", "true", "questionText", "Best bagels?")).get("questionID").getAsLong();
		server.call(2, "AddComment", "relatedObjectTypeID", "1", "relatedObjectID", String.valueOf(questionId), "commentText", "Russ & Daughters");
		// The new recommendation's id is kept because the "also recommended" notification must
		// carry it as the based recommendation.
		obdemexItId = data(server.call(2, "RecommendationAdd", "recommendationData", "{\"itemData\":{\"itemSourceTypeID\":5,"
				+ "\"itemSourceIdentifier\":\"obx-102\"},\"recommendationData\":{\"recommendationText\":\"Yes!\"},\"favoriteCreationFlow\":6}"))
				.get("recommendationID").getAsLong();
		// Sign-in comes last, after the other accounts have acted, so the app starts with these
		// notifications already waiting.
		HomeJobsTest.signIn();
	}

	@Test
	public void badgeCountsUnreadAndTheListShowsEveryTypeWithTheTodayDivider() throws Exception {
		Activity home = HomeJobsTest.home();
		TextView badge = (TextView) home.findViewById(R.id.actionBarNotificationView).findViewById(R.id.notificationsCounter);
		AppHost.waitFor(() -> badge.isShown());
		// Twelve unread show on the badge. Tapping it opens the list and marks all of them read,
		// both on screen and on the server.
		assertEquals("12", badge.getText().toString());
		badge.performClick();
		BaseAdapterFragment<?, ?> list = notifications(AppHost.follow());
		assertFalse(badge.isShown());
		assertEquals(12, list.mAdapter.getCount());
		assertEquals(0, server.unreadNotifications(1));
		String[] texts = {"Noam Levi answered your question", "Noam Levi also recommended Katz's Delicatessen",
				"Maya Katz asked you a question", "Noam Levi tagged you as his expert in Restaurants",
				"Maya Katz tagged you as her expert in Restaurants, Cafes", "Ruth Adler started following you",
				"Maya Katz likes the NYC Favorites display", "Noam Levi commented on your recommendation",
				"Maya Katz likes your recommendation of Joe's Pizza"};
		// Only nine texts are checked by name; the twelve rows are counted above.
		for (String text : texts)
			assertTrue(text, rows(list).contains(text));
		// The loop assumes exactly 12 rows. Only row 2 uses the orange divider resource; row 2
		// reads "16 hours ago" and row 3 "a day ago".
		for (int i = 0; i < 12; i++)
			assertEquals(i == 2, divider(view(list, i)) == R.drawable.notification_divider_orange);
		assertEquals("16 hours ago", row(list, 2).get(1));
		assertEquals("a day ago", row(list, 3).get(1));
	}

	@Test
	public void eachNotificationOpensItsTarget() throws Exception {
		// This time the list is reached from the side menu rather than from the badge.
		Activity home = HomeJobsTest.home();
		((BaseActivity) home).getSlidingMenu().findViewById(R.id.MenuBehindNotifications).performClick();
		Activity screen = AppHost.follow();
		BaseAdapterFragment<?, ?> list = notifications(screen);
		assertEquals("Notifications", AppHost.visibleTexts(screen).get(0));
		// tap only clicks and does not wait, so the intent it started is read right after.
		tap(list, "Noam Levi answered your question");
		assertOpened(ViewQuestionActivity.class, questionId);
		tap(list, "Noam Levi also recommended Katz's Delicatessen");
		assertEquals(obdemexItId, assertOpened(RecommendationActivity.class, 102L).getLongExtra(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID, 0));
		tap(list, "Maya Katz asked you a question");
		assertOpened(ViewQuestionActivity.class, 402L);
		// Row 2, the question asked of this account, also has a respond button that opens the
		// answer form for question 402.
		view(list, 2).findViewById(R.id.notificationsRespondBtn).performClick();
		Intent respond = AppHost.nextStarted();
		assertEquals(QuestionResponseActivity.class.getName(), respond.getComponent().getClassName());
		assertEquals(402L, respond.getLongExtra(QuestionResponseActivity.INTENT_QUESTION_ID, 0));
		tap(list, "Noam Levi tagged you as his expert in Restaurants");
		assertEquals(ExpertiseListActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		tap(list, "Ruth Adler started following you");
		assertOpened(ProfileActivity.class, 5L);
		tap(list, "Maya Katz likes the NYC Favorites display");
		assertOpened(DisplayActivity.class, 201L);
		tap(list, "Noam Levi commented on your recommendation");
		// A comment notification opens its target by recommendation id rather than item id,
		// through INTENT_RECOMMENDATION_ID_INSTEAD_ITEM.
		assertEquals(301L, AppHost.nextStarted().getLongExtra(RecommendationActivity.INTENT_RECOMMENDATION_ID_INSTEAD_ITEM, 0));
		tap(list, "Maya Katz likes your recommendation of Joe's Pizza");
		assertEquals(301L, assertOpened(RecommendationActivity.class, 101L).getLongExtra(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID, 0));
		// Tapping the name link inside row 5's text opens the same profile as tapping the row.
		tapSpan((TextView) view(list, 5).findViewById(R.id.notificationText), "Ruth Adler");
		assertOpened(ProfileActivity.class, 5L);
	}

	/**
	 * Parses a whole server.call reply as a JSON object; unlike ItemJobsTest.api, it does not
	 * unwrap DataFields.
	 */
	static JsonObject data(String json) {
		return JsonParser.parseString(json).getAsJsonObject();
	}

	static BaseAdapterFragment<?, ?> notifications(Activity screen) throws Exception {
		assertEquals(NotificationsActivity.class, screen.getClass());
		// The list lives in a fragment on a support FragmentActivity, found by its container id.
		BaseAdapterFragment<?, ?> list = (BaseAdapterFragment<?, ?>) ((FragmentActivity) screen).getSupportFragmentManager()
				.findFragmentById(R.id.notificationsListFragment);
		// Waits until rows are loaded so callers can index them at once.
		AppHost.waitFor(() -> list.mAdapter.getCount() > 0);
		return list;
	}

	/**
	 * Collects the first string of each row in adapter order, so indexOf gives the position that
	 * tap needs.
	 */
	static List<String> rows(BaseAdapterFragment<?, ?> list) {
		List<String> texts = new java.util.ArrayList<String>();
		for (int i = 0; i < list.mAdapter.getCount(); i++)
			texts.add(row(list, i).get(0));
		return texts;
	}

	static void tap(BaseAdapterFragment<?, ?> list, String text) {
		// The text must equal one row's first string exactly. The click goes to the wrapper view
		// inside the row rather than to the row itself.
		view(list, rows(list).indexOf(text)).findViewById(R.id.notification_wrapper).performClick();
	}

	static int divider(View row) {
		// The shadow reports which drawable resource the background was created from, so the
		// divider colour is compared by resource id rather than by pixels.
		return shadowOf(row.findViewById(R.id.notificationDeviderView).getBackground()).getCreatedFromResId();
	}
}
