/*
 * Robolectric tests that drive the app's Home screen through its real views against a stub server.
 * Each test launches the app, signed in or not, and waits for a fragment found by tag to show
 * rows. It then taps views, links or list items and checks three things: the texts the adapter
 * renders, the intents the app starts, and the query parameters the stub server recorded. The
 * helpers at the end turn adapter rows into lists of texts, imitate scrolling to trigger paging,
 * and feed a GPS fix. Tests share only the server field, which is replaced before each test, so
 * every test launches its own Home.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.Feed.FeedMoreRecommendationSeperator;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Enums.TimeStringFormat;
import com.obdemex.main.Model.Responses.APIResponses.EmptyResponse;
import com.obdemex.main.Model.Responses.APIResponses.GetFeed;
import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Base.BaseAdapterFragment;
import com.obdemex.main.View.Base.BaseFragment;
import com.obdemex.main.View.Screens.Conversation.AskQuestionActivity;
import com.obdemex.main.View.Screens.Conversation.CommentsActivity;
import com.obdemex.main.View.Screens.Conversation.QuestionResponseActivity;
import com.obdemex.main.View.Screens.Conversation.ViewQuestionActivity;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.Follow.FollowActivity;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.LoginScreen.LoginActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.Screens.SearchPictures.SearchPicturesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the Home screen (feed, search, people, the "+" menu), from the app's start. */
@RunWith(AppTestRunner.class)
public class HomeJobsTest {

	/**
	 * Tags looked up with findFragmentByTag in fragment(); if a value stops matching the tag the
	 * Home screen gives its fragment, fragment() returns null and loaded() keeps waiting.
	 */
	static final String FEED = "HomeActivity.TAG_FRAGMENT_FEED";
	static final String RECOS = "HomeActivity.TAG_FRAGMENT_RECOMMENDATION_SEARCH";
	static final String PEOPLE = "HomeActivity.TAG_FRAGMENT_PEOPLE_SEARCH";

	/**
	 * Set before each test; last() reads its recorded calls, and the reachability test stops and
	 * restarts it.
	 */
	private StubServer server;

	@Before
	public void newProcess() throws Exception {
		// Runs before every test, so recorded calls and counts are read from this test's server
		// only.
		server = start();
	}

	/** The stub server, and what a new process of the app starts with (no location fix, nobody logged in). */
	static StubServer start() throws Exception {
		return AppHost.startServer();
	}

	// ---- feed ----

	@Test
	public void feedShowsFollowedNewestFirstThenOthersAfterOneSeparatorPagesToTheEndAndRefreshes() throws Exception {
		Activity home = signIn();
		BaseAdapterFragment<?, ?> feed = loaded(home, FEED);
		ListView list = list(feed.getView(), R.id.ObdemexVerticalList);
		// The first page alone gives 10 rows, followed people's activities first.
		assertEquals(10, feed.mAdapter.getCount());
		assertEquals("Dana Cohen added a recommendation to NYC Favorites", row(feed, 0).get(0));
		assertEquals("Dana Cohen tagged Maya Katz as her expert", row(feed, 4).get(0));
		for (int refresh = 0; refresh < 2; refresh++) {
			// Each round of pageToEnd counts one scroll that asked for a page; the loop stops on
			// the scroll that asked for nothing.
			assertEquals(4, pageToEnd(list)); // the 4th page is empty: no more pages asked
			assertEquals("4", last("GetFeed").get("pageNumber").get(0));
			// 35 rows in all include the one separator row: indices 0 to 20 are followed
			// activities (row 20 is the last), 21 is the separator, and 22 to 34 are the 13
			// others.
			assertEquals(35, feed.mAdapter.getCount());
			assertEquals(21, separatorAt(feed));
			assertEquals("Maya Katz has joined Obdemex", row(feed, 20).get(0));
			assertEquals("Noam Levi added a recommendation to Weekend Plans", row(feed, 22).get(0));
			Bundle saved = new Bundle(); // what a rotation keeps and shows again: the pages in order
			feed.onSaveInstanceState(saved);
			// The saved string is the GetFeedResponse JSON; its last activity being IsNotFollowed
			// shows the other people's page is saved after the followed ones, not dropped.
			List<GetFeed.Feed> kept = ((GetFeed.FeedDataFields) new Gson().fromJson(saved.getString("response_string"),
					GetFeed.GetFeedResponse.class).DataFields).activities;
			assertEquals(Boolean.TRUE, kept.get(kept.size() - 1).IsNotFollowed);
			((BaseFragment.DataLinkInterface) feed).restartData(); // what a pull down asks for
			// Waiting for 10 rows proves the adapter was cut back to the first page; the second
			// round then pages again and must again end at pageNumber 4, so the page counter
			// restarted too.
			AppHost.waitFor(() -> feed.mAdapter.getCount() == 10);
		}
	}

	@Test
	public void categoryChipReloadsTheFeedFromItsFirstPageAndHeaderChipShowsAll() throws Exception {
		Activity home = signIn();
		BaseAdapterFragment<?, ?> feed = loaded(home, FEED);
		// Paging to the end first means the chip must discard loaded pages, not append to them.
		pageToEnd(list(feed.getView(), R.id.ObdemexVerticalList));
		ListView chips = list(feed.getView().findViewById(R.id.feedCategoryFragContainer), R.id.ObdemexVerticalList);
		chips.performItemClick(null, 1, 0); // Restaurants
		// Restaurants alone gives 11 rows with the separator at index 9.
		AppHost.waitFor(() -> feed.mAdapter.getCount() == 11);
		assertEquals("1", last("GetFeed").get("categoryID").get(0));
		assertEquals(9, separatorAt(feed));
		scrollToEnd(list(feed.getView(), R.id.ObdemexVerticalList));
		AppHost.waitFor(() -> feed.mAdapter.getCount() == 17);
		// One more scroll grows the list to 17 and asks for pageNumber 1, so the chip restarted
		// page counting.
		assertEquals("1", last("GetFeed").get("pageNumber").get(0));
		((ViewGroup) feed.getView().findViewById(R.id.categoriesHeaderPlaceholder)).getChildAt(0).performClick();
		AppHost.waitFor(() -> feed.mAdapter.getCount() == 10);
		// get returns null because the request carried no categoryID parameter at all.
		assertNull(last("GetFeed").get("categoryID"));
	}

	@Test
	public void feedRowsOpenProfileDisplayRecommendationAndQuestion() throws Exception {
		Activity home = signIn();
		BaseAdapterFragment<?, ?> feed = loaded(home, FEED);
		// Row 0 is built again for each tap, so taps on its spans each start one intent.
		View dune = view(feed, 0);
		tapSpan((TextView) dune.findViewById(R.id.title), "Dana Cohen");
		assertOpened(ProfileActivity.class, 1L);
		tapSpan((TextView) dune.findViewById(R.id.title), "NYC Favorites");
		assertOpened(DisplayActivity.class, 201L);
		dune.findViewById(R.id.recommendationPicture).performClick();
		Intent reco = assertOpened(RecommendationActivity.class, 115L);
		// The picture opens the item screen led by 115 while also passing the recommendation 314
		// it came from.
		assertEquals(314L, reco.getLongExtra(RecommendationActivity.INTENT_BASED_RECOMMENDATION_ID, 0));
		tapSpan((TextView) view(feed, 2).findViewById(R.id.newQuestionText), "Best coffee in Manhattan?");
		assertOpened(ViewQuestionActivity.class, 402L);
		View answer = view(feed, 1);
		answer.findViewById(R.id.responseText).performClick();
		assertOpened(ViewQuestionActivity.class, 402L);
		tapSpan((TextView) answer.findViewById(R.id.responseText), "Blue Bottle Coffee"); // [@5:303@Blue Bottle Coffee]
		// The link inside the answer text and the firstReco button both open recommendation 303 in
		// place of an item.
		assertEquals(303L, AppHost.nextStarted().getLongExtra(RecommendationActivity.INTENT_RECOMMENDATION_ID_INSTEAD_ITEM, 0));
		answer.findViewById(R.id.firstReco).performClick();
		assertEquals(303L, AppHost.nextStarted().getLongExtra(RecommendationActivity.INTENT_RECOMMENDATION_ID_INSTEAD_ITEM, 0));
	}

	@Test
	public void likeAndFollowFromFeedRowsReachTheServer() throws Exception {
		Activity home = signIn();
		BaseAdapterFragment<?, ?> feed = loaded(home, FEED);
		view(feed, 5).findViewById(R.id.likeButton).performClick(); // Maya's St. Lawrence Market
		// Waits until the stub server counts exactly one like for the pair 5 and 311; a second tap
		// or retry would make it 2 and the wait would time out.
		AppHost.waitFor(() -> server.likes(5, 311) == 1);
		pageToEnd(list(feed.getView(), R.id.ObdemexVerticalList));
		// After paging to the end, the last row is the last not-followed activity.
		View noamJoined = view(feed, feed.mAdapter.getCount() - 1);
		assertEquals("Noam Levi has joined Obdemex", texts(noamJoined).get(0));
		noamJoined.findViewById(R.id.follow).performClick();
		AppHost.waitFor(() -> server.follows(1, 2));
		// Following also opens FollowActivity for the followed account 2.
		assertEquals(2L, AppHost.nextStarted().getLongExtra(FollowActivity.INTENT_ACCOUNT_ID, 0));
	}

	@Test
	public void likeWhileTheServerCannotBeReachedTellsAndKeepsTheUserSignedIn() throws Exception {
		Activity home = signIn();
		BaseAdapterFragment<?, ?> feed = loaded(home, FEED);
		// Stopped after the feed loaded, so only the like request meets the unreachable server.
		server.stop();
		try {
			view(feed, 5).findViewById(R.id.likeButton).performClick();
			String failed = home.getString(R.string.msg_error_couldnt_perform_action);
			// The wait ends on either outcome, the toast or Home closing, so the assertions that
			// follow can tell which one happened instead of timing out.
			AppHost.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()) || home.isFinishing());
			assertFalse(home.isFinishing());
			assertTrue(ObdemexApplication.isUserConnected);
		} finally {
			// In finally, so the server is running again even when an assertion above fails.
			server.start(AppHost.SERVER_PORT);
		}
	}

	@Test
	public void rowTimesOfYearsAgoCountYears() {
		// Local name shadows the server field; it formats times the way the tested parser reads
		// them, in UTC.
		SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		server.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 2 × 366 days = 732 days = 63,244,800,000 ms; the 1000L makes the product a long, as in
		// int it would overflow. 732 days is at least two full years whatever leap days fall
		// inside, and under three, so the expected count is 2.
		String twoYearsAgo = server.format(new Date(System.currentTimeMillis() - 2 * 366 * 24 * 3600 * 1000L));
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("2y", Tools.calculateTimeDiffrence(twoYearsAgo, TimeStringFormat.TIME_FORMAT_SHORT, context));
		assertEquals("2 years ago", Tools.calculateTimeDiffrence(twoYearsAgo, TimeStringFormat.TIME_FORMAT_LONG, context));
	}

	@Test
	public void feedRowsOpenCommentsAnswerAskTagAndObdemexIt() throws Exception {
		Activity home = signIn();
		BaseAdapterFragment<?, ?> feed = loaded(home, FEED);
		View stLawrence = view(feed, 5);
		stLawrence.findViewById(R.id.commentsButton).performClick();
		assertEquals(CommentsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		stLawrence.findViewById(R.id.askReco).performClick();
		// The ask button pre-fills the question with the row's item name.
		assertEquals("St. Lawrence Market", AppHost.nextStarted().getStringExtra(AskQuestionActivity.INTENT_QUESTION_INITIAL_TEXT));
		view(feed, 2).findViewById(R.id.feedQuestionAnswerBtn).performClick();
		Intent answer = AppHost.nextStarted();
		assertEquals(QuestionResponseActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals(402L, answer.getLongExtra(QuestionResponseActivity.INTENT_QUESTION_ID, 0));
		view(feed, 4).findViewById(R.id.tagPerson).performClick();
		Intent tag = AppHost.nextStarted();
		assertEquals(3L, tag.getLongExtra(FollowActivity.INTENT_ACCOUNT_ID, 0));
		// Defaults to true, so a false result proves the extra was set to false.
		assertFalse(tag.getBooleanExtra(FollowActivity.INTENT_SHOW_UNFOLLOW_BUTTON, true));
		stLawrence.findViewById(R.id.snooxit).performClick();
		// Obdemex-it opens the picture search screen itself, checked as the next activity rather
		// than by intent.
		assertEquals(SearchPicturesActivity.class, AppHost.follow().getClass());
	}

	@Test
	public void feedReloadsWhenARecommendationIsDeleted() throws Exception {
		Activity home = signIn();
		BaseAdapterFragment<?, ?> feed = loaded(home, FEED);
		// The callbacks stay empty; the test checks the feed's reaction instead of the command's
		// result.
		new ApiAtomicMethods(home).deleteReco(314, 201, new ApiAtomicMethods.OnAtomicCommandFinished<EmptyResponse.EmptyApiResponse>() {
			public void onAtomicSuccess(EmptyResponse.EmptyApiResponse result) {
			}

			public void onAtomicError(String data) {
			}

			public void onAtomicErrorNotLogin() {
			}
		});
		// The row's texts hold the exact string Dune while the deleted recommendation is still
		// first.
		AppHost.waitFor(() -> !row(feed, 0).contains("Dune"));
		assertEquals(1, server.calls("DeleteReco").size());
		assertEquals("Dana Cohen answered Maya Katz's question", row(feed, 0).get(0));
	}

	// ---- search ----

	@Test
	public void enteringSearchListsRecommendationsNearTheLocationNearestFirst() throws Exception {
		// The fix comes before launch, so Home has a location when search opens.
		locate(40.7308, -73.9973);
		Activity home = home();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		BaseAdapterFragment<?, ?> recos = loaded(home, RECOS);
		// With no distance filter chosen, the first search asks within 50000.
		assertEquals("50000", last("RecommendationSearch").get("maxDistance").get(0));
		assertEquals(9, recos.mAdapter.getCount());
		assertEquals("Sushi Nakazawa", row(recos, 0).get(0));
		// Index 2 of the row is the distance text, rounded to one decimal.
		assertEquals("0.4 miles", row(recos, 0).get(2));
		assertEquals("The Metropolitan Museum of Art", row(recos, 8).get(0));
		assertTrue(AppHost.visibleTexts(home).contains("Sushi Nakazawa"));
		home.findViewById(R.id.actionBarSearchFeed).performClick(); // back to the feed
		AppHost.idle();
		assertTrue(fragment(home, FEED).isVisible());
		assertFalse(recos.isVisible());
	}

	@Test
	public void enteringSearchWithoutALocationFixTellsAndListsNothing() throws Exception {
		// No locate(): the launch toasts that no location is available.
		Activity home = home();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.notify_no_location_available), ShadowToast.getTextOfLatestToast());
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		AppHost.idle();
		assertEquals(0, fragment(home, RECOS).mAdapter.getCount());
		// Without a fix the search screen sends no request at all, not even one without distance.
		assertTrue(server.calls("RecommendationSearch").isEmpty());
	}

	@Test
	public void sideMenuSearchFromAnotherScreenOpensHomeInSearch() throws Exception {
		BaseActivity home = (BaseActivity) home();
		// Any screen with the sliding menu will do; the privacy page is only a screen other than
		// Home.
		home.getSlidingMenu().findViewById(R.id.MenuBehindPrivacy).performClick();
		BaseActivity page = (BaseActivity) AppHost.follow();
		page.getSlidingMenu().findViewById(R.id.MenuBehindSearch).performClick();
		Activity searching = AppHost.follow();
		// The Home opened from the menu starts in search, with the feed hidden.
		assertTrue(fragment(searching, RECOS).isVisible());
		assertFalse(fragment(searching, FEED).isVisible());
	}

	@Test
	public void firstSearchOpensTheTabWithMoreResultsAndPeopleOnATie() throws Exception {
		locate(40.7308, -73.9973);
		Activity home = home();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		// The first search picks the tab with more results; for maya that is people.
		search(home, "maya");
		assertTrue(fragment(home, PEOPLE).isVisible());
		assertEquals("Maya Katz", row(fragment(home, PEOPLE), 0).get(0));
		search(home, "pizza"); // a later search keeps the tab
		assertTrue(fragment(home, PEOPLE).isVisible());
		home.findViewById(R.id.RecommendationBtn).performClick();
		// Switches to the recommendations tab, then waits until the people header is set visible
		// and the recommendations' category list has been built.
		AppHost.waitFor(() -> fragment(home, PEOPLE).getView().findViewById(R.id.searchPeopleHeader).getVisibility() == View.VISIBLE
				&& fragment(home, RECOS).getView().findViewById(R.id.categoryFragContainer).findViewById(R.id.ObdemexVerticalList) != null);
		assertTrue(list(fragment(home, RECOS).getView().findViewById(R.id.categoryFragContainer), R.id.ObdemexVerticalList).isShown());
		home.findViewById(R.id.clearIcon).performClick();
		// After clearing, the next search picks again; pizza has more recommendations, so the
		// recommendations tab wins.
		search(home, "pizza");
		assertTrue(fragment(home, RECOS).isVisible());
		assertFalse(fragment(home, PEOPLE).isVisible());
		home.findViewById(R.id.clearIcon).performClick();
		search(home, "zzz");
		// zzz finds nothing on either tab, a tie, so people is chosen and shows its empty message.
		assertTrue(fragment(home, PEOPLE).isVisible());
		assertTrue(AppHost.visibleTexts(home).contains("It seems zzz isn't on Obdemex yet"));
	}

	@Test
	public void recommendationResultsShowCountWhoRecommendedAndOpenTheItem() throws Exception {
		locate(40.7308, -73.9973);
		Activity home = signIn();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		search(home, "pizza");
		BaseAdapterFragment<?, ?> recos = fragment(home, RECOS);
		List<String> texts = AppHost.visibleTexts(home);
		assertTrue(texts.contains("1 result"));
		// The row lists name, address, distance, who recommended it, then two counts; "by you"
		// shows because Dana is signed in.
		assertEquals(List.of("Joe's Pizza", "7 Carmine St, New York, New York, United States", "0.4 miles", "by you and Noam Levi", "2", "0"),
				row(recos, 0));
		ListView list = list(recos.getView(), R.id.ObdemexVerticalList3);
		// Item position 2 opens recommendation 101.
		list.performItemClick(null, 2, 0);
		assertOpened(RecommendationActivity.class, 101L);
	}

	@Test
	public void searchResultsPageUntilAllAreLoaded() throws Exception {
		Activity home = home();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		search(home, "e");
		assertTrue(AppHost.visibleTexts(home).contains("12 results"));
		// One scroll asks for a second page; after it the footer stays away, so 12 rows are all
		// the results.
		assertEquals(1, pageToEnd(list(fragment(home, RECOS).getView(), R.id.ObdemexVerticalList3)));
		assertEquals(12, fragment(home, RECOS).mAdapter.getCount());
	}

	@Test
	public void searchIsRefinedByCategoryLocationAndDistanceAndBackPopsAFilter() throws Exception {
		locate(40.7308, -73.9973);
		Activity home = home();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		search(home, "s");
		// The unfiltered count, used as an upper bound for the category filter.
		int all = fragment(home, RECOS).mAdapter.getCount();
		list(fragment(home, RECOS).getView().findViewById(R.id.categoryFragContainer), R.id.ObdemexVerticalList).performItemClick(null, 1, 0);
		BaseAdapterFragment<?, ?> restaurants = loaded(home, RECOS);
		// Chip position 1 sends filterCategoryID 1 and must return fewer rows.
		assertEquals("1", last("RecommendationSearch").get("filterCategoryID").get(0));
		assertTrue(restaurants.mAdapter.getCount() < all);
		((ViewGroup) restaurants.getView().findViewById(R.id.categoriesHeaderPlaceholder)).getChildAt(0).performClick();
		ListView states = list(restaurants.getView().findViewById(R.id.locationFilterChooseLocationFrame), R.id.ObdemexVerticalList);
		// Each state row shows its name and a count in brackets.
		assertEquals(List.of("Massachusetts", "(1)"), texts(states.getAdapter().getView(2, null, states)));
		states.performItemClick(null, 2, 0);
		BaseAdapterFragment<?, ?> massachusetts = loaded(home, RECOS);
		// Choosing that state sends location value 10 with location type 28.
		assertEquals("10", last("RecommendationSearch").get("filterLocationValue").get(0));
		assertEquals("28", last("RecommendationSearch").get("filterLocationTypeID").get(0));
		assertEquals(List.of("Neptune Oyster", "63 Salem St, Boston, Massachusetts, United States", "by Noam Levi", "0", "0"),
				row(massachusetts, 0)); // no distance shown: farther than the display maximum
		// Back pops only the state filter: the restaurants fragment instance comes back, checked
		// by identity.
		home.onBackPressed();
		AppHost.idle();
		assertTrue(fragment(home, RECOS) == restaurants);
		((ViewGroup) restaurants.getView().findViewById(R.id.categoriesHeaderPlaceholder)).getChildAt(0).performClick();
		((SeekBar) restaurants.getView().findViewById(R.id.locationFilterCurrentSeekBar)).setProgress(1);
		restaurants.getView().findViewById(R.id.locationFilterCurrentLocationUpdateButton).performClick();
		BaseAdapterFragment<?, ?> mile = loaded(home, RECOS);
		assertEquals("1609", last("RecommendationSearch").get("maxDistance").get(0));
		// Within one mile only these three remain, nearest first.
		assertEquals(List.of("Sushi Nakazawa", "Joe's Pizza", "Katz's Delicatessen"), column(mile, 0));
	}

	@Test
	public void noResultsOfferToAskFriendsAboutTheTerm() throws Exception {
		Activity home = home();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		search(home, "zzz");
		home.findViewById(R.id.RecommendationBtn).performClick();
		AppHost.idle();
		assertTrue(AppHost.visibleTexts(home).contains("No recommendations yet for zzz"));
		View ask = fragment(home, RECOS).getView().findViewById(R.id.askFriendBtn);
		// The ask button is checked only after the main looper has run one second of posted work,
		// so a show posted with a delay still counts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(ask.isShown());
		ask.performClick();
		// The empty-result ask button pre-fills the question with the search term.
		assertEquals("zzz", AppHost.nextStarted().getStringExtra(AskQuestionActivity.INTENT_QUESTION_INITIAL_TEXT));
	}

	@Test
	public void peopleResultsOpenAProfileAndFollow() throws Exception {
		Activity home = signIn();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		search(home, "noam");
		View noam = view(fragment(home, PEOPLE), 0);
		noam.findViewById(R.id.list_item_people_wrapper).performClick();
		assertOpened(ProfileActivity.class, 2L);
		noam.findViewById(R.id.searchAccountFollowButton).performClick();
		AppHost.waitFor(() -> server.calls("Follow").size() == 1);
		// Follow sends the followed account's id as followedObjectID.
		assertEquals("2", last("Follow").get("followedObjectID").get(0));
	}

	@Test
	public void newLocationFixRedrawsSearchDistances() throws Exception {
		locate(40.7308, -73.9973);
		Activity home = home();
		home.findViewById(R.id.actionBarSearchFeed).performClick();
		loaded(home, RECOS);
		assertTrue(AppHost.visibleTexts(home).contains("0.4 miles"));
		// Being at the first result's location must make its 0.4 miles text go away.
		locate(40.7317, -74.0048); // at Sushi Nakazawa's door
		// 100 ms of main-looper time lets the new fix reach the list before the texts are read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		assertFalse(AppHost.visibleTexts(home).contains("0.4 miles"));
	}

	// ---- "+" menu and the not-logged-in frame ----

	@Test
	public void addMenuOpensWebCameraGalleryAndAsk() throws Exception {
		Activity home = signIn();
		home.findViewById(R.id.actionBarAddBtn).performClick();
		assertTrue(home.findViewById(R.id.addRecoMenu).isShown());
		home.findViewById(R.id.addRecoMenuWeb).performClick();
		// The web entry asks the item search to look nearby first.
		assertTrue(AppHost.nextStarted().getBooleanExtra("SearchItemActivity.NEARBY_SEARCH_FIRST", false));
		home.findViewById(R.id.addRecoMenuCamera).performClick();
		// Camera starts the system capture intent; gallery starts a chooser.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, AppHost.nextStarted().getAction());
		home.findViewById(R.id.addRecoMenuGallery).performClick();
		assertEquals(Intent.ACTION_CHOOSER, AppHost.nextStarted().getAction());
		home.findViewById(R.id.addRecoMenuAsk).performClick();
		assertEquals(AskQuestionActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedOutAddMenuAndConnectButtonLeadToLogin() throws Exception {
		Activity home = home();
		home.findViewById(R.id.actionBarAddBtn).performClick();
		home.findViewById(R.id.addRecoMenuAsk).performClick();
		Intent login = AppHost.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The ask entry opens plain login, without the Facebook connect extra.
		assertFalse(login.hasExtra(LoginActivity.CONNECT_FACEBOOK));
		// A new Home, so the checks below see the not-logged-in frames from a clean start.
		home = home();
		for (String tag : new String[]{RECOS, PEOPLE})
			assertEquals(View.VISIBLE, fragment(home, tag).getView().findViewById(R.id.notLoggedIn).getVisibility());
		View frame = fragment(home, FEED).getView().findViewById(R.id.notLoggedIn);
		assertTrue(frame.isShown());
		frame.findViewById(R.id.notConnectedConnectButton).performClick();
		// Connect opens login; following on from it reaches a new Home that is signed in.
		assertEquals(LoginActivity.class, AppHost.follow().getClass());
		home = AppHost.follow();
		assertEquals(HomeActivity.class, home.getClass());
		assertFalse(fragment(home, FEED).getView().findViewById(R.id.notLoggedIn).isShown());
		Activity signedIn = home;
		// The new Home has no frame and loads the signed-in feed.
		AppHost.waitFor(() -> AppHost.visibleTexts(signedIn).contains("Dana Cohen added a recommendation to NYC Favorites"));
	}

	// ---- helpers ----

	/** Launches the app logged out and returns Home. */
	static Activity home() throws Exception {
		// The launch is followed once; that activity is returned as Home.
		AppHost.launch();
		return AppHost.follow();
	}

	/** Launches the app and logs in from the menu (Facebook's fb-token-1: Dana Cohen); returns the new Home. */
	static Activity signIn() throws Exception {
		Activity home = home();
		((BaseActivity) home).getSlidingMenu().findViewById(R.id.MenuBehindLoginWrapper).performClick();
		// The first activity followed is passed over; the second is the one returned as the
		// signed-in Home.
		AppHost.follow();
		return AppHost.follow();
	}

	/** The phone's GPS reports a fix. */
	static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// Stamped with the current time, so the fix is as recent as the moment of the call.
		fix.setTime(System.currentTimeMillis());
		// Robolectric's shadow LocationManager hands the fix to the app's location listeners.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	static BaseAdapterFragment<?, ?> fragment(Activity activity, String tag) {
		// Null when no fragment has that tag; the cast assumes each tagged fragment is a
		// BaseAdapterFragment.
		return (BaseAdapterFragment<?, ?>) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The fragment of that tag once its first load has shown. */
	static BaseAdapterFragment<?, ?> loaded(Activity activity, String tag) throws Exception {
		// All three must hold at once; a first load that returns no rows never satisfies it, so it
		// suits only loads expected to show rows.
		AppHost.waitFor(() -> fragment(activity, tag) != null && fragment(activity, tag).isVisible()
				&& fragment(activity, tag).mAdapter.getCount() > 0);
		return fragment(activity, tag);
	}

	static void search(Activity home, String term) throws Exception {
		EditText field = (EditText) home.findViewById(R.id.fragmentActionBarSearch).findViewById(R.id.actionBarSearchSearchField);
		field.setText(term);
		// Imitates the keyboard's search key rather than typing alone.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Waits for the search container to show, then idles so the results are drawn before the
		// caller reads them.
		AppHost.waitFor(() -> home.findViewById(R.id.homeActivityMainFragmentContainerSearch).isShown());
		AppHost.idle();
	}

	static ListView list(View in, int id) {
		// The ids name the pull-to-refresh wrapper; the rows live in its inner ListView.
		return ((PullToRefreshListView) in.findViewById(id)).getRefreshableView();
	}

	/** A person scrolls the list to its last row. */
	static void scrollToEnd(ListView list) {
		// Assumes the inner list sits two levels below its PullToRefreshListView.
		PullToRefreshListView ptr = (PullToRefreshListView) list.getParent().getParent();
		// Reports the last two rows visible; for a count of 10 that is onScroll(list, 8, 2, 10).
		// The count includes header and footer views.
		ptr.onScroll(list, list.getCount() - 2, 2, list.getCount());
		// The idle state follows the scroll, as after a person lifts their finger.
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls to the end until a scroll asks for no more pages (its footer stays away); returns the pages asked. */
	static int pageToEnd(ListView list) throws Exception {
		// A scroll that adds a footer has asked for a page; it is counted once the footer count
		// falls back to the baseline, meaning that page finished loading.
		int pages = 0;
		// Baseline taken before any scroll; a first scroll that adds no footer returns 0.
		int footers = list.getFooterViewsCount();
		for (scrollToEnd(list); list.getFooterViewsCount() > footers; scrollToEnd(list)) {
			AppHost.waitFor(() -> list.getFooterViewsCount() == footers);
			pages++;
		}
		return pages;
	}

	static int separatorAt(BaseAdapterFragment<?, ?> feed) {
		// Scans adapter items, not views; returns the first separator, or -1 when none.
		for (int i = 0; i < feed.mAdapter.getCount(); i++)
			if (feed.mAdapter.getItem(i) instanceof FeedMoreRecommendationSeperator)
				return i;
		return -1;
	}

	Map<String, List<String>> last(String api) {
		// Each call is a map from parameter name to its values; get on a missing name gives null.
		List<Map<String, List<String>>> calls = server.calls(api);
		// Throws IndexOutOfBoundsException when the server recorded no call to that api.
		return calls.get(calls.size() - 1);
	}

	static View view(BaseAdapterFragment<?, ?> fragment, int position) {
		// A null convertView makes the adapter build a new row each time, so earlier taps leave no
		// reused view behind.
		return fragment.mAdapter.getView(position, null, (ViewGroup) fragment.getView());
	}

	static List<String> row(BaseAdapterFragment<?, ?> fragment, int position) {
		return texts(view(fragment, position));
	}

	static List<String> column(BaseAdapterFragment<?, ?> fragment, int index) {
		List<String> column = new ArrayList<String>();
		// Builds every row; each must have a text at index, else IndexOutOfBoundsException.
		for (int i = 0; i < fragment.mAdapter.getCount(); i++)
			column.add(row(fragment, i).get(index));
		return column;
	}

	/** The texts of a view's shown children. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// A hidden view drops its whole subtree, so texts under a GONE parent never appear.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		// Depth-first order: a TextView's own text comes before its children's, and empty texts
		// are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Taps the link in a text whose words are these. */
	static void tapSpan(TextView text, String words) {
		// The cast fails when the text carries no spans as a Spanned.
		Spanned spanned = (Spanned) text.getText();
		// Clicks each span covering exactly those words; when none match nothing happens and the
		// caller's next intent check fails instead.
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class))
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(words))
				span.onClick(text);
	}

	static Intent assertOpened(Class<?> screen, long leadingId) {
		Intent intent = AppHost.nextStarted();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The leading id extra defaults to 0 when absent, so a missing extra fails against any
		// real id.
		assertEquals(leadingId, intent.getLongExtra("com.obdemex.main.View.BaseRestActivity.leadingId", 0));
		return intent;
	}
}
