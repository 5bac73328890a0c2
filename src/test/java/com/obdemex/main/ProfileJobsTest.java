/*
 * Covers the profile screen and the screens it leads to: follower and following lists with search,
 * the expertise list, following and tagging another account, and the web pages from the side menu.
 * It reuses ItemJobsTest to sign in, find rows and call the stub server from a separate session.
 * Results are checked both on screen and through the server's counters. Several tests start from
 * the signed-in account's own profile, which counts as loaded once its biography line shows.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Screens.Follow.FollowActivity;
import com.obdemex.main.View.Screens.Follow.FollowDataActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.TagExperts.ExpertiseListActivity;
import com.obdemex.main.View.Screens.WebViewScreen.WebViewActivity;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile, follow, followers and following, expertise and web page screens. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ProfileJobsTest {

	/** Opens the signed-in account's own profile from the side menu. */
	private static Activity ownProfile() throws Exception {
		// The sign-in helper returns Home, a sliding-menu activity. Its side-menu entry for the
		// account's own recommendations opens the own profile.
		SlidingFragmentActivity home = (SlidingFragmentActivity) ItemJobsTest.signedIn();
		home.getSlidingMenu().findViewById(R.id.MenuBehindMyRecommendationsWrapper).performClick();
		Activity profile = AppHost.follow();
		AppHost.waitFor(() -> AppHost.visibleTexts(profile).contains("Eats her way through Manhattan."));
		return profile;
	}

	/** Types a search into the screen's search field and submits it. */
	private static void search(Activity activity, String term) {
		EditText field = (EditText) activity.findViewById(R.id.actionBarSearchSearchField);
		field.setText(term);
		// Calling onEditorAction with the search action acts as the keyboard's search key, which
		// submits the term.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsCountsAndPagesItsDisplays() throws Exception {
		AppHost.startServer();
		// Eleven displays are added through a separate session, so the profile's list needs more
		// than one page. They then show on the own profile, so this token signs into the same
		// account.
		long phone = ItemJobsTest.otherPhone("fb-token-1");
		for (int i = 1; i <= 11; i++)
			ItemJobsTest.api("CreateDisplay?displayName=Board%20" + i + "&sessionID=" + phone);
		Activity profile = ownProfile();
		assertEquals("3", text(profile, R.id.profileStatsFollowersCount));
		assertEquals("1", text(profile, R.id.profileStatsFollowingCount));
		assertEquals("2", text(profile, R.id.profileStatsExpertiseCount));
		assertEquals("0", text(profile, R.id.profileStatsQuestionsCount));
		assertEquals("6 recommendations", text(profile, R.id.profileStatsRecommendationsCounter));
		// The first page holds "Board 11" and "Board 2" but not "Board 1"; the rest comes only
		// with the next page.
		assertTrue(AppHost.visibleTexts(profile).containsAll(Arrays.asList("Dana Cohen", "United States", "Board 11", "Board 2")));
		assertFalse(AppHost.visibleTexts(profile).contains("Board 1"));

		// The list scrolled to its end asks for the next page.
		PullToRefreshListView list = (PullToRefreshListView) profile.findViewById(R.id.ObdemexVerticalList);
		list.onScrollStateChanged(list.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor(() -> AppHost.visibleTexts(profile).containsAll(Arrays.asList("Board 1", "Coffee Spots", "2 recommendations")));

		profile.findViewById(R.id.profileStatsQuestionsWrapper).performClick();
		Intent questions = AppHost.nextStarted();
		assertEquals("com.obdemex.main.View.Screens.Conversation.GetQuestionsActivity", questions.getComponent().getClassName());
		// The questions screen gets the own account id, 1, as its leading id.
		assertEquals(1, questions.getLongExtra(BaseRestActivity.INTENT_LEADING_ID, 0));
	}

	@Test
	public void followersAndFollowingAreListedAndSearched() throws Exception {
		AppHost.startServer();
		Activity profile = ownProfile();
		profile.findViewById(R.id.profileStatsFollowersWrapper).performClick();
		Activity followers = AppHost.follow();
		assertEquals(FollowDataActivity.class, followers.getClass());
		AppHost.waitFor(() -> AppHost.visibleTexts(followers).containsAll(Arrays.asList("Noam Levi", "Maya Katz", "Ruth Adler")));
		// Lowercase "ruth" still matches "Ruth Adler", so the filter ignores case.
		search(followers, "ruth");
		AppHost.waitFor(() -> !AppHost.visibleTexts(followers).contains("Noam Levi"));
		assertTrue(AppHost.visibleTexts(followers).contains("Ruth Adler"));
		// The row's ProfileWrapper, not the row itself, opens that follower's profile.
		ItemJobsTest.row(followers, "Ruth Adler").findViewById(R.id.ProfileWrapper).performClick();
		Activity ruth = AppHost.follow();
		AppHost.waitFor(() -> AppHost.visibleTexts(ruth).contains("Museum regular."));

		// Back on the earlier profile object. The following list holds one account and leaves out
		// a follower who is not followed back.
		profile.findViewById(R.id.profileStatsFollowingWrapper).performClick();
		Activity following = AppHost.follow();
		AppHost.waitFor(() -> AppHost.visibleTexts(following).contains("Maya Katz"));
		assertFalse(AppHost.visibleTexts(following).contains("Noam Levi"));
	}

	@Test
	public void expertiseListShowsTheTaggedCategories() throws Exception {
		AppHost.startServer();
		Activity profile = ownProfile();
		profile.findViewById(R.id.profileStatsExpertiseCount).performClick();
		Activity expertise = AppHost.follow();
		assertEquals(ExpertiseListActivity.class, expertise.getClass());
		List<String> texts = AppHost.visibleTexts(expertise);
		// Each category's count is the visible text that comes right after its name.
		assertEquals("2", texts.get(texts.indexOf("Restaurants") + 1));
		assertEquals("1", texts.get(texts.indexOf("Cafes") + 1));
	}

	/**
	 * Follow on account 2's profile opens the follow screen while the server records the follow,
	 * raises the follower count to 2 and adds one notification for account 2. Unfollow closes that
	 * screen at once and undoes the follow and the count.
	 */
	@Test
	public void followAndUnfollowSomeone() throws Exception {
		StubServer server = AppHost.startServer();
		Activity profile = AppHost.start(ProfileActivity.getIntent(2, ItemJobsTest.signedIn()));
		AppHost.waitFor(() -> AppHost.visibleTexts(profile).contains("Weekend explorer."));
		assertEquals("1", text(profile, R.id.profileStatsFollowersCount));
		int unread = server.unreadNotifications(2);

		profile.findViewById(R.id.profileStatsFollowButton).performClick();
		Activity follow = AppHost.follow();
		assertEquals(FollowActivity.class, follow.getClass());
		AppHost.waitFor(() -> server.follows(1, 2) && "2".equals(text(profile, R.id.profileStatsFollowersCount)));
		assertEquals(unread + 1, server.unreadNotifications(2));

		follow.findViewById(R.id.unfollow_btn).performClick();
		// The follow screen finishes synchronously on unfollow; the server and the counter are
		// then awaited.
		assertTrue(follow.isFinishing());
		AppHost.waitFor(() -> !server.follows(1, 2) && "1".equals(text(profile, R.id.profileStatsFollowersCount)));
	}

	/**
	 * Counts the categories, 1 through 6, for which account 1 has tagged the given account;
	 * categories above 6 are not checked.
	 */
	private static int tags(StubServer server, long account) {
		int tags = 0;
		for (int category = 1; category <= 6; category++)
			if (server.tagged(1, account, category))
				tags++;
		return tags;
	}

	@Test
	public void tagExpertiseUpToTheLimitThenUntag() throws Exception {
		StubServer server = AppHost.startServer();
		Activity home = ItemJobsTest.signedIn();
		Intent intent = new Intent(home, FollowActivity.class).putExtra(FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON, true)
				.putExtra(FollowActivity.INTENT_ACCOUNT_ID, 2L);
		// The follow screen is opened directly for account 2, with the unfollow button shown.
		Activity follow = AppHost.start(intent);
		AppHost.idle();
		// Searching "s" lists the categories to tag, including all four tapped below.
		search(follow, "s");
		AppHost.waitFor(() -> AppHost.visibleTexts(follow).contains("Books"));
		for (String category : Arrays.asList("Restaurants", "Cafes", "Bars", "Books"))
			ItemJobsTest.clickRow(follow, category);
		// MAX_EXPERTISE_PER_EXPERT is 3: the fourth stays a candidate.
		assertEquals("3/3 tagged", text(follow, R.id.expertiseCounter));
		assertTrue(AppHost.visibleTexts(follow).contains("Books"));
		int unread = server.unreadNotifications(2);
		follow.findViewById(R.id.done_btn).performClick();
		// Done sends the tags. Exactly three are stored, category 3 among them and category 6 not,
		// and account 2 gets one notification.
		AppHost.waitFor(() -> tags(server, 2) == 3);
		assertTrue(server.tagged(1, 2, 3) && !server.tagged(1, 2, 6));
		assertEquals(unread + 1, server.unreadNotifications(2));

		// Reopening with the same intent loads the stored tags. tagCancel removes one, which drops
		// the counter to 2/3, and Done then stores two.
		Activity again = AppHost.start(intent);
		AppHost.waitFor(() -> AppHost.visibleTexts(again).contains("Bars"));
		again.findViewById(R.id.tagCancel).performClick();
		assertEquals("2/3 tagged", text(again, R.id.expertiseCounter));
		again.findViewById(R.id.done_btn).performClick();
		AppHost.waitFor(() -> tags(server, 2) == 2);
	}

	@Test
	public void privacyAndTermsPagesFromTheMenu() throws Exception {
		AppHost.startServer();
		// Runs signed out; the menu pages need no account.
		AppHost.launch();
		SlidingFragmentActivity home = (SlidingFragmentActivity) AppHost.follow();
		for (int entry : new int[] { R.id.MenuBehindPrivacy, R.id.MenuBehindTerms }) {
			home.getSlidingMenu().findViewById(entry).performClick();
			Activity page = AppHost.follow();
			assertEquals(WebViewActivity.class, page.getClass());
			// Only the path of the URL the WebView loaded is kept, and that path is fetched from
			// the stub server, so the check reads the page the server serves for it.
			String url = shadowOf((WebView) page.findViewById(R.id.activityWebView)).getLastLoadedUrl();
			URL served = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + new URL(url).getPath());
			try (Scanner in = new Scanner(served.openStream(), "UTF-8")) {
				// The \A delimiter makes next() return the whole stream. The page must contain the
				// heading for the menu entry that was clicked.
				assertTrue(in.useDelimiter("\\A").next().contains(entry == R.id.MenuBehindPrivacy ? "Privacy Policy" : "Terms of Service"));
			}
		}
	}
}
