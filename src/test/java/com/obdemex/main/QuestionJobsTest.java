/*
 * Robolectric tests that drive the question screens against the stub server and check what the
 * screens show, which screens they start, and what the server then stores. Each test starts the
 * server, often seeds questions with direct CreateQuestion calls, signs in from the launcher and
 * then clicks views. The checks look at the visible texts, the latest toast, the started intents
 * and the server's answers to server.call. The static helpers find list rows by their text, act on
 * the options dialog on screen and pass a finished screen's result back to its caller. settle runs
 * after every test, so requests a test left running end before the next test starts.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdemex.main.View.Screens.Conversation.AskQuestionActivity;
import com.obdemex.main.View.Screens.Conversation.GetQuestionsActivity;
import com.obdemex.main.View.Screens.Conversation.QuestionResponseActivity;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Asking, listing, reading, following, editing and deleting questions. */
@RunWith(AppTestRunner.class)
public class QuestionJobsTest {

	/** From the launcher, signs in (fb-token-1: Dana, account 1) and returns Home; the phone is used by touch. */
	static Activity signIn() throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AppHost.launch();
		AppHost.follow();
		return AppHost.signIn();
	}

	/** Lets requests a test's last step started end within that test (its screens are never destroyed). */
	@After
	public void settle() throws InterruptedException {
		// Ten rounds of a 50 ms sleep, each followed by AppHost.idle, give those requests about
		// half a second, and the idle calls let their answers reach the screens.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			AppHost.idle();
		}
	}

	/**
	 * Assertions match substrings of this single string, so a sought text can span neighbouring
	 * views joined by ", ". The listing test's "0 recommendations, * 0 answers, Asked a minute
	 * ago" is one example.
	 */
	static String texts(Activity a) {
		return AppHost.visibleTexts(a).toString();
	}

	static void waitShown(Activity a, String text) throws InterruptedException {
		AppHost.waitFor(() -> texts(a).contains(text));
	}

	/** The row of a list showing this text. */
	static View row(ListView list, String text) {
		// Only the rows the list currently holds as children are searched, so a row scrolled out
		// of view is not found. That is why the listing test scrolls before it looks. The first
		// matching row in child order wins.
		for (int i = 0; i < list.getChildCount(); i++)
			if (holds(list.getChildAt(i), text))
				return list.getChildAt(i);
		// Failing with an AssertionError names the missing text in the test's failure.
		throw new AssertionError("no row " + text);
	}

	private static boolean holds(View v, String text) {
		// Matching is by substring, so "Where to run?" also matches a row reading "Where to run at
		// night?". EditTexts count as TextViews here too.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (holds(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	static boolean offers(String text) {
		// Idling first lets the dialog opened by the preceding click be built before its list is
		// searched.
		AppHost.idle();
		return holds(ShadowDialog.getLatestDialog().findViewById(R.id.optionsList), text);
	}

	/** Picks an entry of the options dialog on screen. */
	static void option(String text) {
		AppHost.idle();
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.optionsList);
		View row = row(list, text);
		// The click position is taken from the row view itself, so it stays right however far the
		// list has scrolled.
		list.performItemClick(row, list.getPositionForView(row), 0);
		AppHost.idle();
	}

	/** Hands the result a finished screen set back to the screen that started it. */
	static void returnResult(Activity from, Activity to) {
		// receiveResult looks up the request code by the intent that started the screen, so `from`
		// must be the very screen `to` started.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		AppHost.idle();
	}

	static JsonObject json(String s) {
		return JsonParser.parseString(s).getAsJsonObject();
	}

	static long created(StubServer server, long accountId, String text) {
		// Seeds a question as that account through the stub server, bypassing the app, and returns
		// the new id for later lookups.
		return json(server.call(accountId, "CreateQuestion", "questionText", text)).get("questionID").getAsLong();
	}

	static Intent questions(Activity from, long accountId) {
		// The leadingId extra names the account whose questions the list shows.
		return new Intent(from, GetQuestionsActivity.class).putExtra("com.obdemex.main.View.BaseRestActivity.leadingId", accountId);
	}

	@Test
	public void listsAPersonsQuestionsPageByPageAndOpensOne() throws Exception {
		StubServer server = AppHost.startServer();
		// Ten fresh questions by account 2 push its older ones onto a later page of the list.
		for (int i = 1; i <= 10; i++)
			created(server, 2, "Question " + i);
		Activity list = AppHost.start(questions(signIn(), 2));
		waitShown(list, "0 recommendations, * 0 answers, Asked a minute ago");
		ListView rows = (ListView) list.findViewById(R.id.questionsSwipelist);
		// The oldest question, Noam's 401, is the last of the second page.
		AppHost.waitFor(() -> {
			// Each round selects the last row so the list asks for the next page, then checks
			// again until Noam's question shows.
			rows.setSelection(rows.getCount() - 1);
			AppHost.idle();
			return texts(list).contains("West Village?, 1 recommendations, * 1 answers, Asked a day ago");
		});
		row(rows, "West Village").findViewById(R.id.questionWrapper).performClick();
		Activity question = AppHost.follow();
		// Opening the row must start the question screen with that question's id, 401.
		assertEquals(401L, question.getIntent().getLongExtra("com.obdemex.main.View.BaseRestActivity.leadingId", 0));
	}

	@Test
	public void swipesOwnRowsToDeleteAndEdit() throws Exception {
		StubServer server = AppHost.startServer();
		long run = created(server, 1, "Where to run?");
		created(server, 1, "Where to swim?");
		Activity list = AppHost.start(questions(signIn(), 1));
		waitShown(list, "Where to run?");
		ListView rows = (ListView) list.findViewById(R.id.questionsSwipelist);
		// The long click on the row comes before the click on its delete button.
		row(rows, "Where to run?").findViewById(R.id.questionWrapper).performLongClick();
		row(rows, "Where to run?").findViewById(R.id.deleteQuestion).performClick();
		AppHost.waitFor(() -> !texts(list).contains("Where to run?"));
		// The deleted question is gone on the server too, which answers with a 404 error.
		assertTrue(server.call(1, "GetQuestion", "questionID", "" + run).startsWith("error 404"));

		// The row is looked up again after the delete instead of reusing the earlier view.
		row(rows, "Where to swim?").findViewById(R.id.questionWrapper).performLongClick();
		row(rows, "Where to swim?").findViewById(R.id.editQuestion).performClick();
		Activity edit = AppHost.follow();
		((EditText) edit.findViewById(R.id.questionText)).setText("Where to swim in winter?");
		edit.findViewById(R.id.askBtn).performClick();
		// Waiting for the edit screen to finish means its toast has been shown before it is read.
		AppHost.waitFor(edit::isFinishing);
		assertEquals("Your question was updated", ShadowToast.getTextOfLatestToast());
		assertTrue(server.call(1, "GetQuestions").contains("Where to swim in winter?"));
	}

	@Test
	public void asksAPublicQuestionFromHome() throws Exception {
		StubServer server = AppHost.startServer();
		signIn().findViewById(R.id.addRecoMenuAsk).performClick();
		Activity ask = AppHost.follow();
		((EditText) ask.findViewById(R.id.questionText)).setText("Best bagels?");
		ask.findViewById(R.id.askBtn).performClick();
		AppHost.waitFor(ask::isFinishing);
		assertEquals("Your question was sent", ShadowToast.getTextOfLatestToast());
		// Another account (2) reads account 1's questions, so the new question must be public to
		// appear as isPublic true.
		assertTrue(server.call(2, "GetQuestions", "accountID", "1").contains("\"isPublic\":true,\"questionID\""));
		assertTrue(server.call(2, "GetQuestions", "accountID", "1").contains("Best bagels?"));
	}

	@Test
	public void asksAPrivateQuestionOnlyToChosenPeople() throws Exception {
		StubServer server = AppHost.startServer();
		signIn().findViewById(R.id.addRecoMenuAsk).performClick();
		Activity ask = AppHost.follow();
		((EditText) ask.findViewById(R.id.questionText)).setText("Best ramen?");
		ask.findViewById(R.id.privacyBtn).performClick();
		ask.findViewById(R.id.btnPrivate).performClick();
		ask.findViewById(R.id.askBtn).performClick();
		// With Private chosen and no expert picked, sending only shows this toast and the screen
		// stays open.
		assertEquals("Choose at least one expert for a private question", ShadowToast.getTextOfLatestToast());
		assertFalse(ask.isFinishing());

		ask.findViewById(R.id.expertsBtn).performClick();
		Activity experts = AppHost.follow();
		waitShown(experts, "Ruth Adler");
		assertTrue(texts(experts).contains("Suggested experts, Maya Katz, Other people, Gal Peretz"));
		// The signed-in user, Dana, is not offered as her own expert.
		assertFalse(texts(experts).contains("Dana Cohen"));
		EditText search = (EditText) experts.findViewById(R.id.actionBarSearchSearchField);
		search.setText("Maya");
		// The search runs from the keyboard's search action, not from a button.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> !texts(experts).contains("Ruth Adler"));
		ListView people = (ListView) experts.findViewById(android.R.id.list);
		row(people, "Maya Katz").findViewById(R.id.ItemWrapper).performClick();
		experts.findViewById(R.id.actionBarLogoRightButton).performClick();
		// The experts screen's result is passed back by hand so the ask screen can count one
		// chosen expert.
		returnResult(experts, ask);
		assertEquals("1", ((TextView) ask.findViewById(R.id.expertsCounter)).getText().toString());
		ask.findViewById(R.id.askBtn).performClick();
		AppHost.waitFor(ask::isFinishing);

		String asked = server.call(3, "GetQuestions", "accountID", "1");
		// Account 3 can see the private question, while account 2 sees a zero count for it.
		assertTrue(asked.contains("\"isPublic\":false") && asked.contains("Best ramen?"));
		assertTrue(server.call(3, "GetInAppNotifications").contains("\"notificationTypeID\":12"));
		assertTrue(server.call(2, "GetQuestions", "accountID", "1").contains("\"questionsCount\":0"));
	}

	@Test
	public void readsAQuestionWithItsRecommendedItems() throws Exception {
		AppHost.startServer();
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(401, signIn()));
		waitShown(question, "Sushi Nakazawa");
		// The exact order of texts is pinned: header, question, tabs, then the first recommended
		// item with its address and counts.
		assertTrue(texts(question).startsWith("[Question, Noam Levi, a day ago, Where can I get great sushi near the West Village?, Recommendations, Answers,"
				+ " Sushi Nakazawa, 23 Commerce St, New York, New York, United States, 1, 0"));
		assertTrue(texts(question).endsWith("Answer Noam]"));
		ListView items = (ListView) question.findViewById(R.id.ObdemexVerticalListRecommendations).findViewById(android.R.id.list);
		row(items, "Sushi Nakazawa").findViewById(R.id.recommendationWrapper).performClick();
		// The started intent is inspected without launching the item screen.
		Intent item = AppHost.nextStarted();
		assertEquals(RecommendationActivity.class.getName(), item.getComponent().getClassName());
		assertEquals(103L, item.getLongExtra("com.obdemex.main.View.BaseRestActivity.leadingId", 0));
	}

	@Test
	public void unansweredQuestionOffersToBeTheFirst() throws Exception {
		StubServer server = AppHost.startServer();
		// A question just created by account 2 has no answers, so the empty-answers prompt shows.
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(created(server, 2, "Quiet cafe?"), signIn()));
		waitShown(question, "No answers yet. Be the first to answer!");
		question.findViewById(R.id.addYourRecommendation).performClick();
		assertEquals(QuestionResponseActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void followsAndUnfollowsAnothersQuestion() throws Exception {
		StubServer server = AppHost.startServer();
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(401, signIn()));
		waitShown(question, "Noam Levi");
		question.findViewById(R.id.btnQuestionMoreOptions).performClick();
		option("Follow");
		AppHost.waitFor(() -> server.call(1, "GetQuestion", "questionID", "401").contains("\"isFollowing\":true"));
		// The menu offers Unfollow once the answer to the follow has reached the screen.
		AppHost.waitFor(() -> question.findViewById(R.id.btnQuestionMoreOptions).performClick() && offers("Unfollow"));
		option("Unfollow");
		AppHost.waitFor(() -> server.call(1, "GetQuestion", "questionID", "401").contains("\"isFollowing\":false"));
	}

	@Test
	public void editsOwnQuestionWhichReloadsThenDeletesIt() throws Exception {
		StubServer server = AppHost.startServer();
		long id = created(server, 1, "Where to run?");
		Activity question = AppHost.start(ViewQuestionActivity.getIntent(id, signIn()));
		waitShown(question, "Where to run?");
		question.findViewById(R.id.btnQuestionMoreOptions).performClick();
		option("Edit");
		Activity edit = AppHost.follow();
		// Edit reuses the ask screen.
		assertEquals(AskQuestionActivity.class, edit.getClass());
		((EditText) edit.findViewById(R.id.questionText)).setText("Where to run at night?");
		edit.findViewById(R.id.askBtn).performClick();
		// The reload is checked on the question screen, which must show the new text after the
		// edit screen closes.
		waitShown(question, "Where to run at night?");

		question.findViewById(R.id.btnQuestionMoreOptions).performClick();
		option("Delete");
		AppHost.waitFor(question::isFinishing);
		settle(); // the closing screen asks for nothing more, so no error follows
		assertEquals("Question deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(server.call(1, "GetQuestion", "questionID", "" + id).startsWith("error 404"));
	}
}
