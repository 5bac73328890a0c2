/*
 * Drives the item and display screens end to end under Robolectric against a stub server started
 * at the top of each test, using the same taps a user makes. Static helpers find a view by its
 * exact text, climb to the list row holding it, and tap rows, links and dialog options. Other
 * helpers send API calls on a separate session to change server state behind the app's back, and
 * ProfileJobsTest reuses them. Most tests sign in, open an item or display, act, and then wait for
 * the screen or the server's counters to reflect the result.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdemex.main.View.Base.BaseRestActivity;
import com.obdemex.main.View.Screens.Conversation.CommentsActivity;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.Screens.WebViewScreen.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Item and display screens: recommendations, likes, own recommendations, comments, share, info drawer. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ItemJobsTest {

	/** The view showing exactly this text, or null. */
	static TextView text(View root, String text) {
		// Depth-first search in child order, so the first match in layout order wins. The text
		// must be exactly equal, with no trimming or case folding, and spans are compared only by
		// their plain string.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = text(((ViewGroup) root).getChildAt(i), text);
				// A null from a child means nothing matched in that subtree, so the loop keeps
				// looking in later siblings.
				if (found != null)
					return found;
			}
		return null;
	}

	/** The list row showing this text. */
	static View row(Activity activity, String text) {
		// Starts from the window's decor view so the whole screen is searched. The text must be
		// shown inside an adapter-backed list, because the climb below assumes a match was found.
		View view = text(activity.getWindow().getDecorView(), text);
		// Climbs until the parent is the AdapterView, so the returned view is the list's direct
		// child, the row itself. Both getPositionForView and findViewById on row ids expect that
		// view.
		while (!(view.getParent() instanceof AdapterView))
			view = (View) view.getParent();
		return view;
	}

	/** Taps the list row showing this text. */
	static void clickRow(Activity activity, String text) {
		View row = row(activity, text);
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		// The position is asked of the list, so it matches where the row sits now rather than any
		// fixed index.
		int position = list.getPositionForView(row);
		// performItemClick hands the listener the same row, position and adapter id that a real
		// tap would.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Idling after the tap lets what the click started settle before the caller checks the
		// screen or the next started intent.
		AppHost.idle();
	}

	/** Taps the link in a text view whose words are label. */
	static void clickLink(TextView view, String label) {
		// The view's text must carry spans; a plain string fails this cast.
		Spanned spanned = (Spanned) view.getText();
		// Every clickable span whose covered text equals label is fired, so two spans with the
		// same words both run. A label that matches none does nothing rather than failing.
		for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class))
			if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().equals(label))
				span.onClick(view);
	}

	/** Starts the app from its launcher (Splash loads the server's keys) and signs in; returns Home. */
	static Activity signedIn() throws Exception {
		AppHost.launch();
		AppHost.follow();
		return AppHost.signIn();
	}

	/** An API call from another phone (a session of its own); returns DataFields. */
	static JsonObject api(String query) throws Exception {
		// Goes straight to the stub server over HTTP, outside the app, so this session is not the
		// app's. The query is appended as is, so callers must encode it themselves, as the %20 in
		// ProfileJobsTest shows.
		URL url = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/api/" + query);
		try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
			// Only the DataFields object of the reply is returned; other top-level fields are
			// dropped.
			return JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("DataFields");
		}
	}

	/** A session on another phone, logged in with a Facebook token. */
	static long otherPhone(String token) throws Exception {
		// The new session id comes from CreateSession's DataFields and must be passed on every
		// later call, because api keeps no state between calls.
		long session = api("CreateSession").get("sessionID").getAsLong();
		// The Login reply is not read, so a refused token goes unnoticed here.
		api("Login?platformID=2&token=" + token + "&sessionID=" + session);
		return session;
	}

	/** Opens item 101 (Joe's Pizza: Dana's recommendation 301 and Noam's 306) as the feed does. */
	private static Activity openItem(Activity from, long basedRecommendation) throws Exception {
		Activity item = AppHost.start(RecommendationActivity.getIntent(101, basedRecommendation, 0, from));
		// Waits for the text of recommendation 306, which item 101 shows whichever of its
		// recommendations is featured, so the screen counts as loaded for either
		// basedRecommendation.
		AppHost.waitFor(() -> AppHost.visibleTexts(item).contains("Worth the line."));
		return item;
	}

	/**
	 * Runs signed out: the feed is reached from Splash without signIn, and its first
	 * recommendation picture leads to the item screen with its byline.
	 */
	@Test
	public void itemFromTheFeedShowsItsRecommendationsAndOpensProfileAndDisplay() throws Exception {
		AppHost.startServer();
		AppHost.launch();
		Activity home = AppHost.follow();
		AppHost.waitFor(() -> home.findViewById(R.id.recommendationPicture) != null);
		home.findViewById(R.id.recommendationPicture).performClick();
		Activity item = AppHost.follow();
		assertEquals(RecommendationActivity.class, item.getClass());
		AppHost.waitFor(() -> AppHost.visibleTexts(item).contains("A classic."));
		assertTrue(AppHost.visibleTexts(item).containsAll(Arrays.asList("Dune", "Dana Cohen from NYC Favorites", "1 view")));

		// The byline is one TextView holding two links. Clicking each part by its words opens a
		// different screen: the author's profile first, then the display.
		TextView byline = text(item.getWindow().getDecorView(), "Dana Cohen from NYC Favorites");
		clickLink(byline, "Dana Cohen");
		Activity profile = AppHost.follow();
		assertEquals(ProfileActivity.class, profile.getClass());
		AppHost.waitFor(() -> AppHost.visibleTexts(profile).contains("Eats her way through Manhattan."));

		clickLink(byline, "NYC Favorites");
		Activity display = AppHost.follow();
		assertEquals(DisplayActivity.class, display.getClass());
		AppHost.waitFor(() -> AppHost.visibleTexts(display).contains("NYC Favorites"));
	}

	/**
	 * Toggles a like on recommendation 306, which sits in another account's row. The row's count
	 * must follow each tap, and the server must both record the like and raise one notification
	 * for account 2.
	 */
	@Test
	public void likeAndUnlikeSomeonesRecommendation() throws Exception {
		StubServer server = AppHost.startServer();
		Activity item = openItem(signedIn(), 306);
		TextView like = (TextView) row(item, "Worth the line.").findViewById(R.id.reviewListItemLike);
		assertEquals("0", like.getText().toString());

		// Read before the tap so the check below counts only the notification this like adds,
		// whatever the seed data left unread.
		int unread = server.unreadNotifications(2);
		like.performClick();
		AppHost.waitFor(() -> server.likes(5, 306) == 1);
		assertEquals("1", like.getText().toString());
		assertEquals(unread + 1, server.unreadNotifications(2));

		// A second tap on the same view unlikes; only the like count is checked here, not the
		// notifications.
		like.performClick();
		AppHost.waitFor(() -> server.likes(5, 306) == 0);
		assertEquals("0", like.getText().toString());
	}

	/**
	 * Another session deletes 306 on the server while this screen still shows it, so the app's
	 * like is refused.
	 */
	@Test
	public void aLikeTheServerRefusesIsTakenBack() throws Exception {
		AppHost.startServer();
		Activity item = openItem(signedIn(), 306);
		api("DeleteReco?recommendationID=306&displayID=203&sessionID=" + otherPhone("fb-token-2"));

		TextView like = (TextView) row(item, "Worth the line.").findViewById(R.id.reviewListItemLike);
		like.performClick();
		// Asserted right after the click with no wait: the count rises before the server answers.
		assertEquals("1", like.getText().toString());
		// The refusal arrives as this toast, and only after it is the count rolled back.
		AppHost.waitFor(() -> "Liked object not found".equals(ShadowToast.getTextOfLatestToast()));
		// The row is looked up again because the list may have rebuilt its rows after the refusal,
		// which would leave the old view stale.
		like = (TextView) row(item, "Worth the line.").findViewById(R.id.reviewListItemLike);
		assertEquals("0", like.getText().toString());
	}

	/**
	 * Opened with 301 featured. Which controls a row offers depends on whose it is: the own row
	 * hides Like, and another's row hides Edit.
	 */
	@Test
	public void ownRecommendationIsEditedOrDeletedOthersAreLiked() throws Exception {
		AppHost.startServer();
		Activity item = openItem(signedIn(), 301);
		View own = row(item, "Best slice in the Village.");
		View others = row(item, "Worth the line.");
		assertEquals(View.GONE, own.findViewById(R.id.reviewListItemLike).getVisibility());
		assertEquals(View.GONE, others.findViewById(R.id.reviewListItemEdit).getVisibility());
		assertTrue(others.findViewById(R.id.reviewListItemLike).isShown());

		own.findViewById(R.id.reviewListItemEdit).performClick();
		// The edit intent is only inspected and not followed, so the item screen stays in front
		// for the Delete step.
		chooseOption(item, "Edit");
		Intent edit = AppHost.nextStarted();
		assertEquals(EditItemActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.hasExtra("EditItemActivity.INTENT_EDIT_RECOMMENDATION"));

		own.findViewById(R.id.reviewListItemEdit).performClick();
		chooseOption(item, "Delete");
		// Deleting removes the own row in place and leaves the other recommendation listed.
		AppHost.waitFor(() -> !AppHost.visibleTexts(item).contains("Best slice in the Village."));
		assertEquals("Your recommendation was deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.visibleTexts(item).contains("Worth the line."));
	}

	/**
	 * With 306 featured, the own row sits beside it. Editing through the shared add form must
	 * update that row in place, and deleting it must bring back the footer for writing one's own
	 * recommendation.
	 */
	@Test
	public void ownRowBesideAnothersFeaturedRecommendationIsEditedThenDeletedInPlace() throws Exception {
		AppHost.startServer();
		Activity item = openItem(signedIn(), 306);
		row(item, "Best slice in the Village.").findViewById(R.id.reviewListItemEdit).performClick();
		chooseOption(item, "Edit");
		// Helpers from AddRecommendationJobsTest check that the form shows the current text and
		// replace it with the new one.
		Activity form = AddRecommendationJobsTest.shows(AppHost.follow(), "Best slice in the Village.");
		AddRecommendationJobsTest.write(form, "Best slice in the Village.", "Still the best slice.");
		form.findViewById(R.id.addRecommendationBtn).performClick();
		AppHost.waitFor(() -> AppHost.visibleTexts(item).contains("Still the best slice."));

		row(item, "Still the best slice.").findViewById(R.id.reviewListItemEdit).performClick();
		chooseOption(item, "Delete");
		// The footer reappearing is the sign the deletion finished, because it shows only while
		// the account has no recommendation on this item.
		AppHost.waitFor(() -> item.findViewById(R.id.recommendationWriteCommentText) != null
				&& item.findViewById(R.id.recommendationWriteCommentText).isShown());
		assertTrue(AppHost.visibleTexts(item).contains("Worth the line."));
		assertFalse(AppHost.visibleTexts(item).contains("Still the best slice."));
	}

	/**
	 * Picks an entry by its exact label from the options dialog that the last tap opened.
	 */
	private static void chooseOption(Activity activity, String option) {
		// Idles first so the dialog is shown before it is looked up.
		AppHost.idle();
		// Only the latest dialog is searched.
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.optionsList);
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (options.getAdapter().getItem(i).equals(option))
				options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
		AppHost.idle();
	}

	/**
	 * Item 106 with recommendation 307 from display 203, where the signed-in account has no
	 * recommendation of its own, so the footer to write one is shown.
	 */
	@Test
	public void writeYourOwnOnAnItemNotYetRecommended() throws Exception {
		AppHost.startServer();
		Activity item = AppHost.start(RecommendationActivity.getIntent(106, 307, 203, signedIn()));
		AppHost.waitFor(() -> AppHost.visibleTexts(item).contains("Best cocktails downtown."));
		item.findViewById(R.id.recommendationWriteCommentText).performClick();
		// The item's picture is smaller than OBDEMEX_IMAGE_WIDTH x HEIGHT, so a picture is picked first.
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda store the intent, because a lambda may only
		// capture effectively final locals.
		AppHost.waitFor(() -> (next[0] = AppHost.nextStarted()) != null);
		assertEquals("com.obdemex.main.View.Screens.SearchPictures.SearchPicturesActivity", next[0].getComponent().getClassName());

		// Item 101 already holds this account's recommendation 301, so there the footer is absent
		// or hidden.
		View footer = openItem(item, 301).findViewById(R.id.recommendationWriteCommentText);
		assertTrue(footer == null || !footer.isShown());
	}

	/**
	 * The comment button on a row opens the conversation for that recommendation and lists its
	 * comments.
	 */
	@Test
	public void commentsButtonOpensTheComments() throws Exception {
		AppHost.startServer();
		Activity item = openItem(signedIn(), 301);
		row(item, "Best slice in the Village.").findViewById(R.id.reviewListItemComment).performClick();
		Activity comments = AppHost.follow();
		assertEquals(CommentsActivity.class, comments.getClass());
		AppHost.waitFor(() -> AppHost.visibleTexts(comments).contains("Noam Levi Agreed, the fresh mozzarella slice!"));
	}

	/**
	 * Share goes through a chooser. The text to send sits inside it as EXTRA_INTENT and carries a
	 * deep link to recommendation 306.
	 */
	@Test
	public void shareTheItemsRecommendation() throws Exception {
		AppHost.startServer();
		Activity item = openItem(signedIn(), 306);
		item.findViewById(R.id.recoStatsShare).performClick();
		Intent chooser = AppHost.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Check out Joe's Pizza on Obdemex: obdemex://thing/306", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * The info drawer, opened in code, shows the item's address, properties, category and phone.
	 * Phone and directions start intents, and tapping a coupon in the gallery opens its page and
	 * counts a click on the server.
	 */
	@Test
	public void infoDrawerShowsAddressPropertiesPhoneAndReferralLink() throws Exception {
		StubServer server = AppHost.startServer();
		Activity item = openItem(signedIn(), 306);
		((SlidingDrawer) item.findViewById(R.id.recoStatsSlidingDrawer)).open();
		// Idles after opening so the drawer's content is laid out and filled before it is read.
		AppHost.idle();
		assertEquals("7 Carmine St, New York, New York, United States",
				((TextView) item.findViewById(R.id.RecommendationInfoAddress)).getText().toString());
		// Properties are joined one per line in the form "Name : value".
		assertEquals("Phone : 212-555-0101\nStreet : 7 Carmine St\nCity : New York\nState/Region : New York\nCountry : United States",
				((TextView) item.findViewById(R.id.RecommendationInfoGeneralInfo)).getText().toString());
		assertEquals("Restaurants", ((TextView) item.findViewById(R.id.RecommendationInfoCategory)).getText().toString());

		TextView phone = (TextView) item.findViewById(R.id.RecommendationInfoPhone);
		assertEquals("212-555-0101", phone.getText().toString());
		phone.performClick();
		Intent dial = AppHost.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:212-555-0101", dial.getDataString());

		item.findViewById(R.id.RecommendationInfoDirectionsPanel).performClick();
		// Directions produce a geo URI with the item's coordinates and zoom 16.
		assertEquals("geo:40.7306,-73.9895?z=16", AppHost.nextStarted().getDataString());

		View gallery = item.findViewById(R.id.gallery);
		View coupon = ((ViewGroup) gallery).getChildAt(0);
		// Down and up share one timestamp and land one pixel inside the first child, which the
		// gallery takes as a tap on that child.
		long at = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, coupon.getLeft() + 1, coupon.getTop() + 1, 0));
		gallery.onTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_UP, coupon.getLeft() + 1, coupon.getTop() + 1, 0));
		Intent web = AppHost.nextStarted();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://joespizza.example/menu", web.getStringExtra(WebViewActivity.INTENT_WEBVIEW_URL));
		// The server's click count for coupon 501 is waited for rather than asserted at once.
		AppHost.waitFor(() -> server.clicks(501) == 1);
	}

	/**
	 * Opens a display from account 2's profile row. Like, share and follow each reach the server,
	 * and tapping a recommendation opens its item with the display as its origin.
	 */
	@Test
	public void displayShowsItsRecommendationsAndIsLikedFollowedAndShared() throws Exception {
		StubServer server = AppHost.startServer();
		Activity home = signedIn();
		Activity profile = AppHost.start(ProfileActivity.getIntent(2, home));
		AppHost.waitFor(() -> AppHost.visibleTexts(profile).contains("Weekend Plans"));
		// firstItem is a tile inside the display's row on the profile, and tapping it opens the
		// display.
		row(profile, "Weekend Plans").findViewById(R.id.firstItem).performClick();
		Activity display = AppHost.follow();
		AppHost.waitFor(() -> AppHost.visibleTexts(display).contains("The hot lobster roll."));
		assertTrue(AppHost.visibleTexts(display).containsAll(Arrays.asList("Weekend Plans", "Noam Levi", "4 recommendations")));

		display.findViewById(R.id.displayStatsLikeBtn).performClick();
		AppHost.waitFor(() -> server.likes(4, 203) == 1);
		// The server record and the counter on screen are each awaited on their own.
		AppHost.waitFor(() -> "1".equals(((TextView) display.findViewById(R.id.displayStatsBravosCount)).getText().toString()));

		display.findViewById(R.id.displayStatsShare).performClick();
		Intent send = AppHost.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("obdemex://board/203"));

		display.findViewById(R.id.displayStatsFollowBtn).performClick();
		// Following records account 1 following account 2 and also starts the follow screen.
		AppHost.waitFor(() -> server.follows(1, 2));
		assertEquals("com.obdemex.main.View.Screens.Follow.FollowActivity", AppHost.nextStarted().getComponent().getClassName());

		clickRow(display, "The hot lobster roll.");
		Intent open = AppHost.nextStarted();
		// The item intent carries item 113 as its leading id and display 203 as the display it was
		// viewed from.
		assertEquals(113, open.getLongExtra(BaseRestActivity.INTENT_LEADING_ID, 0));
		assertEquals(203, open.getLongExtra(RecommendationActivity.INTENT_VIEWED_FROM_DISPLAY_ID, 0));
	}
}
