/*
 * Robolectric tests of the intro shown after a first sign-in and of the account suggestions
 * screen, run against the stub server. The intro tests start a server, sign in with a chosen
 * Facebook token passed through a system property, and walk the activities the app opens. They
 * check the intro stage the server records for the account as each step happens. The last test
 * calls IntroFlowManager directly, without a server, to map stored intro statuses to the screen
 * each one opens.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.main.Control.Introduction.IntroFlowManager;
import com.obdemex.main.Control.Services.NewRecoService;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Components.HorizontalListView;
import com.obdemex.main.View.Screens.AccountSuggestions.AccountSuggestions;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.SearchItem.SearchItemActivity;
import com.obdemex.main.View.Screens.TagExperts.TagExpertsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The intro after a first sign-in and the account suggestions. */
@RunWith(AppTestRunner.class)
public class IntroJobsTest {

	/** Starts the app from its launcher and signs in as the stub server's user of a Facebook token. */
	static Activity signIn(String facebookToken) throws Exception {
		// Set before launch and cleared in finally, so the token applies to this sign-in only,
		// even when it throws.
		System.setProperty("obdemex.facebookToken", facebookToken);
		try {
			AppHost.launch();
			// The activity after launch is passed over; sign-in starts from it.
			AppHost.follow();
			return AppHost.signIn();
		} finally {
			System.clearProperty("obdemex.facebookToken");
		}
	}

	/** Tom (fb-token-4) signs in for the first time. */
	@Test
	public void introGoesFromSuggestionsToTaggingToHome() throws Exception {
		// Kept to read the intro stage the server records.
		StubServer server = AppHost.startServer();
		Activity suggestions = signIn("fb-token-4");
		assertTrue(suggestions instanceof AccountSuggestions);
		assertTrue(AppHost.visibleTexts(suggestions).contains("Suggestions"));

		suggestions.findViewById(R.id.intro_next).performClick();
		Activity tagging = AppHost.follow();
		assertTrue(tagging instanceof TagExpertsActivity);
		// Opening tagging records stage 17 for account 4, and the tagging list shows the expected
		// person.
		AppHost.waitFor(() -> server.introStage(4) == 17 && AppHost.visibleTexts(tagging).contains("Omer Dahan"));

		// Back closes tagging only, returning to suggestions, and records stage 13 again.
		tagging.onBackPressed();
		assertTrue(tagging.isFinishing() && !suggestions.isFinishing());
		AppHost.waitFor(() -> server.introStage(4) == 13);

		suggestions.findViewById(R.id.intro_next).performClick();
		AppHost.follow().findViewById(R.id.rightBottomBtn).performClick();
		assertTrue(AppHost.follow() instanceof HomeActivity);
		// Finishing tagging opens Home and records stage 18.
		AppHost.waitFor(() -> server.introStage(4) == 18);
	}

	/** Tom leaves the intro at its start, opens the app again and logs out: Skip then opens Home. */
	@Test
	public void afterLogOutSkipOpensHomeNotTheIntro() throws Exception {
		AppHost.startServer();
		// The intro is left at suggestions, unfinished.
		assertTrue(signIn("fb-token-4") instanceof AccountSuggestions);
		AppHost.launch();
		BaseActivity home = (BaseActivity) AppHost.follow();
		home.getSlidingMenu().findViewById(R.id.MenuBehindLogOutWrapper).performClick();
		// After logging out, Skip on login leads straight to Home although the intro was never
		// finished.
		AppHost.follow().findViewById(R.id.LoginSkip).performClick();
		assertEquals(HomeActivity.class, AppHost.follow().getClass());
	}

	@Test
	public void introOffersToAddYourOwn() throws Exception {
		AppHost.startServer();
		Activity suggestions = signIn("fb-token-4");
		suggestions.findViewById(R.id.add_your_own).performClick();
		// Add your own opens the add panel; its web entry starts item search.
		assertEquals(View.VISIBLE, suggestions.findViewById(R.id.addRecoPanel).getVisibility());
		suggestions.findViewById(R.id.homeWebButton).performClick();
		assertEquals(SearchItemActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	/** Noam (fb-token-2) opens the suggestions from the menu and recommends one of them. */
	@Test
	public void recommendingASuggestionTakesItOffTheList() throws Exception {
		AppHost.startServer();
		// signIn returns a screen whose menu holds the suggestions entry.
		signIn("fb-token-2").findViewById(R.id.MenuBehindAccountSuggestions).performClick();
		Activity suggestions = AppHost.follow();
		ListView categories = (ListView) suggestions.findViewById(R.id.categories_list);
		AppHost.waitFor(() -> categories.getChildCount() > 0);
		assertTrue(AppHost.visibleTexts(suggestions).containsAll(Arrays.asList("Restaurants",
				"Katz's Delicatessen", "Used by 1 friends", "Blue Bottle Coffee", "Used by 2 friends")));

		HorizontalListView restaurants = (HorizontalListView) categories.getChildAt(0).findViewById(R.id.suggestionsList);
		// The first suggestion of the first category, Katz's Delicatessen, is recommended through
		// pictures, crop and edit.
		restaurants.performItemClick(restaurants.getChildAt(0), 0, 0);
		Activity pictures = AppHost.follow();
		GridView grid = (GridView) pictures.findViewById(R.id.searchResultsGrid);
		AppHost.waitFor(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Activity crop = AppHost.follow();
		AppHost.waitFor(() -> crop.findViewById(R.id.crop).getVisibility() == View.VISIBLE);
		crop.findViewById(R.id.crop).performClick();
		Activity edit = AppHost.follow();
		AppHost.waitFor(() -> AppHost.visibleTexts(edit).contains("Katz's Delicatessen"));
		((TextView) edit.findViewById(R.id.addRecommendationQuote)).setText("The pastrami."); // as EditTextActivity returns it
		edit.findViewById(R.id.addRecommendationBtn).performClick();
		AppHost.idle();
		// The list drops the item once it is added, before the upload service runs.
		assertFalse(AppHost.visibleTexts(suggestions).contains("Katz's Delicatessen"));

		AppHost.startService(NewRecoService.class);
		// Running the service uploads the recommendation; its toast marks the upload done.
		AppHost.waitFor(() -> "Your recommendation was added".equals(ShadowToast.getTextOfLatestToast()));
		Activity again = AppHost.start(new Intent(suggestions, AccountSuggestions.class));
		AppHost.waitFor(() -> AppHost.visibleTexts(again).contains("Sushi Nakazawa"));
		// A new suggestions screen also leaves it out, showing the others.
		assertFalse(AppHost.visibleTexts(again).contains("Katz's Delicatessen"));
	}

	/** The intro status stored for an account decides the stage the sign-in opens. */
	@Test
	public void introStatusPicksTheStage() {
		// Parallel arrays: statuses[i] must open stages[i]; e.g. 14 opens tagging and 18 opens
		// Home.
		int[] statuses = { 13, 20, 21, 0, 14, 15, 16, 17, 18, 19 };
		Class<?>[] stages = { AccountSuggestions.class, AccountSuggestions.class, AccountSuggestions.class, AccountSuggestions.class,
				TagExpertsActivity.class, TagExpertsActivity.class, TagExpertsActivity.class, TagExpertsActivity.class,
				HomeActivity.class, HomeActivity.class };
		for (int i = 0; i < statuses.length; i++) {
			IntroFlowManager.getInstance().setInitialStatus(statuses[i]);
			Intent stage = IntroFlowManager.getInstance().getCurrentStage(RuntimeEnvironment.getApplication());
			assertEquals("status " + statuses[i], stages[i].getName(), stage.getComponent().getClassName());
			// Every intro stage carries the intro-flow extra; Home never does.
			assertEquals(stages[i] != HomeActivity.class, stage.hasExtra(IntroFlowManager.INTENT_IS_INTRO_FLOW));
		}
	}
}
