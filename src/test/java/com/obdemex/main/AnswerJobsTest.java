/*
 * Drives the question screen, the answer composer and the comments screen against the stub server,
 * then checks both what the screens show and what the server stored. Helpers seed answers directly
 * through server calls, open the question screen on its answers tab, and find a screen's inner
 * list. answerWith walks the whole posting path: the composer, then the recommendation picker,
 * then its result handed back, then the post. Answers carry inline item markup of the form
 * [@type:id@title]. The screens show only the title, while the server keeps the full markup, so
 * most checks compare the two.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.main.Control.QuestionsParser;
import com.obdemex.main.Model.Enums.ConversationSourceType;
import com.obdemex.main.Model.Enums.ObjectTypes;
import com.obdemex.main.View.Screens.Conversation.CommentsActivity;
import com.obdemex.main.View.Screens.Conversation.PeopleListActivity;
import com.obdemex.main.View.Screens.Conversation.QuestionResponseActivity;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.Follow.FollowActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

import static com.obdemex.main.QuestionJobsTest.json;
import static com.obdemex.main.QuestionJobsTest.option;
import static com.obdemex.main.QuestionJobsTest.returnResult;
import static com.obdemex.main.QuestionJobsTest.row;
import static com.obdemex.main.QuestionJobsTest.signIn;
import static com.obdemex.main.QuestionJobsTest.texts;
import static com.obdemex.main.QuestionJobsTest.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Answering questions with inline items, and comments on recommendations. */
@RunWith(AppTestRunner.class)
public class AnswerJobsTest {

	/**
	 * After each test, runs the same settling step QuestionJobsTest uses, on a fresh instance of
	 * that class.
	 */
	@After
	public void settle() throws InterruptedException {
		new QuestionJobsTest().settle();
	}

	/** Question 401 (Noam's) and its conversation. */
	static final long QUESTION = 401;

	/**
	 * Reads the question's conversation id by calling GetQuestion as account 1 and taking
	 * question.conversationID from the JSON reply.
	 */
	static long conversation(StubServer server) {
		return json(server.call(1, "GetQuestion", "questionID", "" + QUESTION)).getAsJsonObject("question").get("conversationID").getAsLong();
	}

	/**
	 * Posts an answer to the question as the given account, with relatedObjectTypeID 1 and the
	 * question id. Each inline recommendation id is sent as another commentInlineRecommendations
	 * pair, so two ids give that key twice in the flat key/value array. Returns the new commentID.
	 */
	static long answer(StubServer server, long accountId, String text, String... inline) {
		List<String> kv = new ArrayList<>(List.of("relatedObjectTypeID", "1", "relatedObjectID", "" + QUESTION, "commentText", text));
		for (String id : inline)
			kv.addAll(List.of("commentInlineRecommendations", id));
		return json(server.call(accountId, "AddComment", kv.toArray(new String[0]))).get("commentID").getAsLong();
	}

	/**
	 * Opens the question screen with the given comment focused (0 for none). It waits for the
	 * answer button's label, which shows the screen has loaded, then switches to the answers tab
	 * and runs the main queue so the tab's content is laid out.
	 */
	static Activity answers(Activity from, long focused) throws Exception {
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(QUESTION, focused, from));
		waitShown(question, "Answer Noam");
		question.findViewById(R.id.AnswersTab).performClick();
		AppHost.idle();
		return question;
	}

	/**
	 * The id names a wrapper view; the ListView that holds the rows is the android.R.id.list
	 * inside it.
	 */
	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id).findViewById(android.R.id.list);
	}

	/**
	 * Seeds 24 answers, i = 2 to 25. They alternate between accounts 2 and 3 (2 + i % 2: even i
	 * gives 2, odd i gives 3), and the focus falls on the one for i = 15.
	 */
	@Test
	public void opensAnswersAtTheFocusedOneAndLoadsEarlierPages() throws Exception {
		StubServer server = AppHost.startServer();
		long focused = 0;
		for (int i = 2; i <= 25; i++) {
			long id = answer(server, 2 + i % 2, "Answer " + i);
			if (i == 15)
				focused = id;
		}
		// The store already holds one more answer, so the count is 24 + 1 = 25; asking for the
		// page around the focused comment with pageSize 10 yields page 1.
		assertTrue(server.call(1, "GetComments", "conversationID", "" + conversation(server), "commentID", "" + focused, "pageSize", "10")
				.startsWith("{\"pageNumber\":1,\"commentsCount\":25,"));
		// Opening on the focused answer starts the list at answer 11 and offers a loader for the
		// earlier ones above it.
		Activity question = answers(signIn(), focused);
		waitShown(question, "Load 10 earlier answers, Maya Katz Answer 11, a minute ago");
		((View) question.findViewById(R.id.startCommentsLoader).getParent()).performClick();
		// The earlier page includes the answer that was already stored, and once everything before
		// it is loaded the loader text disappears.
		waitShown(question, "Maya Katz Try Sushi Nakazawa, book ahead.");
		assertFalse(texts(question).contains("earlier answers"));
		// Jumps to the last row and reports an idle scroll state by hand, which is what triggers
		// loading the later page.
		ListView rows = list(question, R.id.ObdemexVerticalList);
		rows.setSelection(rows.getCount() - 1);
		AppHost.idle();
		((AbsListView.OnScrollListener) question.findViewById(R.id.ObdemexVerticalList)).onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The list adapter is wrapped in a HeaderViewListAdapter, so the check counts the wrapped
		// adapter, which leaves out header and footer rows; 25 means every answer is in the list.
		AppHost.waitFor(() -> ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount() == 25);
	}

	@Test
	public void editsAndDeletesOwnAnswerAndTagsAnother() throws Exception {
		StubServer server = AppHost.startServer();
		long own = answer(server, 1, "Or [@5:301@Joe's Pizza] nearby", "301");
		Activity question = answers(signIn(), 0);
		waitShown(question, "Dana Cohen Or Joe's Pizza nearby");
		ListView rows = list(question, R.id.ObdemexVerticalList);
		// The tag-expert button on another person's row asks to start FollowActivity; the test
		// only checks the class of the intent.
		row(rows, "Maya Katz").findViewById(R.id.btnTagExpert).performClick();
		assertEquals(FollowActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		// The edit button opens an options dialog. Choosing Edit opens a separate edit screen
		// whose field holds the text with the markup stripped to the title.
		row(rows, "Dana Cohen").findViewById(R.id.btnEditQuestion).performClick();
		option("Edit");
		Activity edit = AppHost.follow();
		EditText text = (EditText) edit.findViewById(R.id.responseText);
		assertEquals("Or Joe's Pizza nearby", text.getText().toString());
		text.setText("Or Joe's Pizza, open late");
		edit.findViewById(R.id.actionBarLogoRightButton).performClick();
		AppHost.waitFor(edit::isFinishing);
		waitShown(question, "Dana Cohen Or Joe's Pizza, open late");
		// After the edit, the server copy still has the inline markup for item 301 around the
		// edited text.
		assertTrue(server.call(1, "GetComments", "conversationID", "" + conversation(server)).contains("Or [@5:301@Joe's Pizza], open late"));

		row(rows, "Dana Cohen").findViewById(R.id.btnEditQuestion).performClick();
		option("Delete");
		// The screen and its answers list both reload; as over a real network, no answer may come
		// between the screen dropping the old list and the list leaving.
		for (long end = System.currentTimeMillis() + 20000; texts(question).contains("Dana Cohen"); Thread.sleep(20)) {
			assertTrue(System.currentTimeMillis() < end);
			synchronized (server) {
				AppHost.idle();
			}
		}
		// Confirms on the server that no comment with the deleted id is left in the conversation.
		assertFalse(server.call(1, "GetComments", "conversationID", "" + conversation(server)).contains("\"commentID\":" + own));
	}

	@Test
	public void addsOwnRecommendationOfARecommendedItem() throws Exception {
		StubServer server = AppHost.startServer();
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(QUESTION, signIn()));
		waitShown(question, "Sushi Nakazawa");
		row(list(question, R.id.ObdemexVerticalListRecommendations), "Sushi Nakazawa").findViewById(R.id.picAddYours).performClick();
		// Clicks the answers tab again on every poll, because the tab's content refreshes only
		// when the tab is clicked. performClick returns true when a click listener ran.
		AppHost.waitFor(() -> question.findViewById(R.id.AnswersTab).performClick() && texts(question).contains("Dana Cohen Sushi Nakazawa"));
		String comments = server.call(1, "GetComments", "conversationID", "" + conversation(server));
		// Captures the id of the new recommendation from the type-5 markup that the server stored
		// as the answer's whole text.
		Matcher added = Pattern.compile("\"commentText\":\"\\[@5:(\\d+)@Sushi Nakazawa\\]\"").matcher(comments);
		assertTrue(added.find());
		TextView answer = (TextView) row(list(question, R.id.ObdemexVerticalList), "Dana Cohen").findViewById(R.id.responseCommenterAndText);
		((Spanned) answer.getText()).getSpans(0, answer.length(), ClickableSpan.class)[0].onClick(answer);
		assertEquals(Long.parseLong(added.group(1)), AppHost.nextStarted().getLongExtra("recommendationID", 0));
	}

	/** Answer → type → pick chip → choose → post; returns the screen the app opens after posting. */
	static Activity answerWith(Activity from, String typed, String search, String pick) throws Exception {
		// Opens the question screen with no focused comment.
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(QUESTION, from));
		waitShown(question, "Answer Noam");
		question.findViewById(R.id.answerBtn).performClick();
		Activity response = AppHost.follow();
		((EditText) response.findViewById(R.id.responseText)).setText(typed);
		response.findViewById(R.id.recommendationText).performClick();
		Activity choose = AppHost.follow();
		waitShown(choose, "Your recommendations");
		((EditText) choose.findViewById(R.id.actionBarSearchSearchField)).setText(search);
		// Moves the main looper's clock forward two seconds so that work the search field posted
		// with a delay can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitShown(choose, pick);
		row(list(choose, R.id.ObdemexVerticalList), pick).findViewById(R.id.itemWrapper).performClick();
		returnResult(choose, response);
		// The picked title is appended straight after the typed text, so "Read " and the pick
		// "Dune" give "Read Dune".
		assertEquals(typed + pick, ((EditText) response.findViewById(R.id.responseText)).getText().toString());
		response.findViewById(R.id.actionBarLogoRightButton).performClick();
		return AppHost.follow();
	}

	@Test
	public void answersWithOneOfOwnRecommendations() throws Exception {
		StubServer server = AppHost.startServer();
		Activity after = answerWith(signIn(), "Read ", "dun", "Dune");
		assertEquals(ViewQuestionActivity.class, after.getClass());
		assertEquals(QUESTION, after.getIntent().getLongExtra("com.obdemex.main.View.BaseRestActivity.leadingId", 0));
		// The field showed only the title, but the server stored the markup with recommendation id
		// 314.
		assertTrue(server.call(1, "GetComments", "conversationID", "" + conversation(server)).contains("\"commentText\":\"Read [@5:314@Dune]\""));
	}

	@Test
	public void answersWithAnItemOthersRecommended() throws Exception {
		// Here the picked item comes from another person's recommendation, and the stored markup
		// points at recommendation 307.
		StubServer server = AppHost.startServer();
		answerWith(signIn(), "Cocktails at ", "rabbit", "The Dead Rabbit");
		assertTrue(server.call(1, "GetComments", "conversationID", "" + conversation(server)).contains("Cocktails at [@5:307@The Dead Rabbit]"));
	}

	@Test
	public void answersWithANewItemInAChosenCategoryAndPicture() throws Exception {
		StubServer server = AppHost.startServer();
		Activity response = AppHost.start(QuestionResponseActivity.getIntent(QUESTION, conversation(server), signIn()));
		((EditText) response.findViewById(R.id.responseText)).setText("Go to ");
		response.findViewById(R.id.recommendationText).performClick();
		Activity choose = AppHost.follow();
		((EditText) choose.findViewById(R.id.actionBarSearchSearchField)).setText("Ramen Ya");
		waitShown(choose, "Create \"Ramen Ya\"");
		choose.findViewById(R.id.itemTitle).performClick();
		Activity categories = AppHost.follow();
		waitShown(categories, "Cafes");
		((EditText) categories.findViewById(R.id.actionBarSearchSearchField)).setText("rest");
		// Waits until the filter "rest" has hidden a category that does not match.
		AppHost.waitFor(() -> !texts(categories).contains("Cafes"));
		ListView rows = list(categories, R.id.ObdemexVerticalList);
		// Passes the row's adapter position to performItemClick so the item-click listener gets
		// the row that shows that text.
		rows.performItemClick(row(rows, "Restaurants"), rows.getPositionForView(row(rows, "Restaurants")), 0);
		returnResult(categories, choose);
		Activity pictures = AppHost.follow();
		GridView grid = (GridView) pictures.findViewById(R.id.searchResultsGrid);
		AppHost.waitFor(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		returnResult(pictures, choose);
		// The picker finishes on its own once it has a category and a picture, and only then is
		// its result passed back to the composer.
		AppHost.waitFor(choose::isFinishing);
		returnResult(choose, response);
		assertEquals("Go to Ramen Ya", ((EditText) response.findViewById(R.id.responseText)).getText().toString());
		response.findViewById(R.id.actionBarLogoRightButton).performClick();
		AppHost.follow();
		String question = server.call(1, "GetQuestion", "questionID", "" + QUESTION);
		// The new item is stored on the question with category 1 and the URL of the picture served
		// by the stub server on SERVER_PORT.
		assertTrue(question.contains("\"itemTitle\":\"Ramen Ya\",\"itemCategory\":{\"categoryID\":1,"));
		assertTrue(question.contains("\"imageURL\":\"http://127.0.0.1:" + AppHost.SERVER_PORT + "/images/restaurant-table.png\""));
	}

	@Test
	public void commentsOnARecommendationStartingItsConversation() throws Exception {
		StubServer server = AppHost.startServer();
		// Conversation id 0 means recommendation 303 has no conversation yet, so the screen shows
		// its empty-list text.
		Activity comments = AppHost.start(CommentsActivity.getIntent(0, ConversationSourceType.RecommendationOrFavorite, 303, 0, signIn()));
		waitShown(comments, "No answers yet");
		((EditText) comments.findViewById(R.id.addCommentText)).setText("Lovely pour-over");
		comments.findViewById(R.id.commentBtn).performClick();
		waitShown(comments, "Dana Cohen Lovely pour-over");
		assertFalse(texts(comments).contains("No answers yet"));
		// Posting the first comment creates the conversation, which GetItem then reports along
		// with a count of 1.
		assertTrue(server.call(1, "GetItem", "recommendationID", "303").contains("\"commentsCount\":1,\"conversationID\":"));
	}

	@Test
	public void editsAndDeletesOwnCommentInPlace() throws Exception {
		StubServer server = AppHost.startServer();
		// Starts a conversation on recommendation 301 directly through AddComment with
		// relatedObjectTypeID 2, and keeps the id the server returns.
		long conversation = json(server.call(1, "AddComment", "relatedObjectTypeID", "2", "relatedObjectID", "301", "commentText", "Cheap too"))
				.get("conversationID").getAsLong();
		Activity comments = AppHost.start(CommentsActivity.getIntent(conversation, ConversationSourceType.RecommendationOrFavorite, 301, 0, signIn()));
		waitShown(comments, "Dana Cohen Cheap too");
		ListView rows = list(comments, R.id.ObdemexVerticalList);
		row(rows, "Dana Cohen").findViewById(R.id.btnEditQuestion).performClick();
		// Unlike an answer, a comment is edited in the same screen's input field, and the same
		// comment button saves it.
		option("Edit");
		EditText text = (EditText) comments.findViewById(R.id.addCommentText);
		assertEquals("Cheap too", text.getText().toString());
		text.setText("Cheap and open late");
		comments.findViewById(R.id.commentBtn).performClick();
		waitShown(comments, "Dana Cohen Cheap and open late");
		row(rows, "Dana Cohen").findViewById(R.id.btnEditQuestion).performClick();
		option("Delete");
		// Deletion is checked on the server, by polling until no comment text contains the old
		// words.
		AppHost.waitFor(() -> !server.call(1, "GetComments", "conversationID", "" + conversation).contains("Cheap"));
	}

	@Test
	public void showsEveryoneWhoRecommendedAnItem() throws Exception {
		StubServer server = AppHost.startServer();
		// Starts from recommendations 301 and 306. Accounts 4 and 5 each add an inline
		// recommendation of the same source item in the question's conversation, which makes four
		// ids in all.
		List<String> joes = new ArrayList<>(List.of("301", "306"));
		for (long account = 4; account <= 5; account++)
			joes.add(json(server.call(account, "RecommendationAdd", "recommendationData", "{\"itemData\":{\"itemSourceTypeID\":5,"
					+ "\"itemSourceIdentifier\":\"obx-101\"},\"recommendationData\":{\"IsInLineRecommendation\":true,\"inLineConversationID\":"
					+ conversation(server) + "}}")).get("recommendationID").getAsString());
		// An answer by account 2 references all four recommendations, so the item row should show
		// its first recommender plus a "+1" badge.
		answer(server, 2, "All of us like [@5:301@Joe's Pizza]", joes.toArray(new String[0]));
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(QUESTION, signIn()));
		waitShown(question, "Sushi Nakazawa");
		ListView items = list(question, R.id.ObdemexVerticalListRecommendations);
		// Scrolls to the last item row so the badge is laid out.
		items.setSelection(items.getCount() - 1);
		waitShown(question, "+1");
		row(items, "Joe's Pizza").findViewById(R.id.picMoreRecommenders).performClick();
		Activity people = AppHost.follow();
		assertEquals(PeopleListActivity.class, people.getClass());
		// The people screen lists all four recommenders, in this order.
		waitShown(people, "Dana Cohen, Noam Levi, Tom Shapiro, Ruth Adler");
	}

	@Test
	public void inlineMarkupIsWrittenAndReadBack() {
		// The format is [@type:id@title]; the calls show that Favorite writes type 5 and Item
		// writes type 6.
		String text = "Try " + QuestionsParser.createRecommendationFormat(ObjectTypes.Favorite, 58, "Pizza") + " and "
				+ QuestionsParser.createRecommendationFormat(ObjectTypes.Item, 7, "Tea") + ".";
		assertEquals("Try [@5:58@Pizza] and [@6:7@Tea].", text);
		// Rendering replaces each piece of markup with its title.
		assertEquals("Try Pizza and Tea.", QuestionsParser.getFormattedAsSpanned(text, RuntimeEnvironment.getApplication(), false, null, 0, 0).getString().toString());
		// Favorite markup builds an intent with a recommendationID extra, while Item markup sets
		// the leadingId extra instead.
		Intent favorite = QuestionsParser.createQuestionObject("[@5:58@Pizza]", RuntimeEnvironment.getApplication(), 0).getIntent();
		assertEquals(58L, favorite.getLongExtra("recommendationID", 0));
		Intent item = QuestionsParser.createQuestionObject("[@6:7@Tea]", RuntimeEnvironment.getApplication(), 0).getIntent();
		assertEquals(7L, item.getLongExtra("com.obdemex.main.View.BaseRestActivity.leadingId", 0));
	}
}
