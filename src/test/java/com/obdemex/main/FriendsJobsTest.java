/*
 * Signs in through the launcher and lets the app upload the phone's contacts, which come from an
 * in-test contacts provider, to the stub server. It then drives the invite-friends and tag-experts
 * screens and checks the invites and tags the server recorded. The helpers must run in order:
 * register the provider, launch, sign in, move the clock forward so the upload starts, start the
 * upload service, then wait for the server to hold the contacts. Row lookup scrolls the target row
 * into view before returning it, because the lists only lay out visible rows. Two tests call
 * ObdemexApplication directly to check how invite identifiers are formatted and deduplicated.
 */
package com.obdemex.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdemex.main.Control.Services.UploadContactsService;
import com.obdemex.main.Model.Responses.APIResponses.CommunityAccount;
import com.obdemex.main.View.Components.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts upload, tagging experts and inviting friends, as Dana (fb-token-1). */
@RunWith(AppTestRunner.class)
public class FriendsJobsTest {

	/** The phone's contacts, as the contacts provider answers UploadContactsService's query. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Builds the cursor with the caller's projection. MatrixCursor.addRow needs exactly
			// one value per column, so each six-value row below assumes a six-column projection in
			// this order.
			MatrixCursor rows = new MatrixCursor(projection);
			rows.addRow(new Object[] { 1, StructuredName.CONTENT_ITEM_TYPE, "Ann Lee", "Ann Lee", "Ann", "Lee" });
			rows.addRow(new Object[] { 1, Email.CONTENT_ITEM_TYPE, "Ann Lee", "ann@example.com", null, null });
			rows.addRow(new Object[] { 2, StructuredName.CONTENT_ITEM_TYPE, "Ben Stone", "Ben Stone", "Ben", "Stone" });
			rows.addRow(new Object[] { 2, Email.CONTENT_ITEM_TYPE, "Ben Stone", "ben@work.example", null, null });
			rows.addRow(new Object[] { 2, Email.CONTENT_ITEM_TYPE, "Ben Stone", "ben@home.example", null, null });
			// This contact has a phone number and no email, so the phone number is what gets
			// uploaded for it.
			rows.addRow(new Object[] { 3, StructuredName.CONTENT_ITEM_TYPE, "Dov Bar", "Dov Bar", "Dov", "Bar" });
			rows.addRow(new Object[] { 3, Phone.CONTENT_ITEM_TYPE, "Dov Bar", "555-0100", null, null });
			// This contact has no last name, so its last-name column is null.
			rows.addRow(new Object[] { 4, StructuredName.CONTENT_ITEM_TYPE, "Kobi", "Kobi", "Kobi", null });
			rows.addRow(new Object[] { 4, Email.CONTENT_ITEM_TYPE, "Kobi", "kobi@example.com", null, null });
			return rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert returns null, while delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Starts the app from its launcher and signs in; Home uploads the contacts two seconds later. Returns Home. */
	private static Activity signInAndUploadContacts(StubServer server) throws Exception {
		// Registers the provider under the contacts authority, so queries the app makes against
		// the contacts provider reach this class.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AppHost.launch();
		AppHost.follow();
		Activity home = AppHost.signIn();
		// Moves the clock forward two seconds so the delayed upload request is made, and then
		// builds the requested upload service and starts it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AppHost.startService(UploadContactsService.class);
		// The contact with only a phone number is used as the sign that the upload has reached the
		// server.
		AppHost.waitFor(() -> server.externalFriendsOf(1).contains("Dov Bar"));
		return home;
	}

	private static Activity open(Activity home, int menuItem) throws Exception {
		home.findViewById(menuItem).performClick();
		Activity screen = AppHost.follow();
		// Waits for more than four rows so the server's list has filled the screen.
		AppHost.waitFor(() -> list(screen).getCount() > 4);
		return screen;
	}

	private static ListView list(Activity screen) {
		// The pull-to-refresh wrapper holds the real ListView, which getRefreshableView returns.
		return ((PullToRefreshListView) screen.findViewById(R.id.ObdemexVerticalList)).getRefreshableView();
	}

	/** The laid-out row of a person, scrolled into view. */
	private static View row(Activity screen, String name) {
		ListView list = list(screen);
		// Matches the full name built as first name, a space, then last name. Scrolling there
		// makes the row a child, found at its offset from the first visible position: with i = 12
		// and first visible 10 it is child 2. No match throws an AssertionError naming the person.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CommunityAccount
					&& name.equals(((CommunityAccount) item).accountDetails.firstName + " " + ((CommunityAccount) item).accountDetails.lastName)) {
				list.setSelection(i);
				AppHost.idle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError(name);
	}

	/** Expands a person's row and toggles one expertise tag. */
	private static void toggleTag(Activity tagging, String name, int tag) {
		row(tagging, name).findViewById(R.id.list_item_tag_expert_wrapper).performClick();
		AppHost.idle();
		// Looks the row up again after expanding it, so the tag strip is taken from the row as it
		// is now laid out.
		HorizontalListView tags = (HorizontalListView) row(tagging, name).findViewById(R.id.HorizontalListView);
		tags.performItemClick(tags.getChildAt(tag), tag, 0);
	}

	private static void clickInLatestDialog(String text) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the last view whose text matches.
		found.get(found.size() - 1).performClick();
		AppHost.idle();
	}

	@Test
	public void uploadedContactsAreListedForInvitesWithFacebookFriends() throws Exception {
		StubServer server = AppHost.startServer();
		Activity invite = open(signInAndUploadContacts(server), R.id.MenuBehindInviteFriends);
		assertTrue(AppHost.visibleTexts(invite).containsAll(Arrays.asList("Select all", "Ann Lee", "Ben Stone", "Dov Bar", "Gal Peretz")));

		EditText search = (EditText) invite.findViewById(R.id.actionBarSearchSearchField);
		search.setText("Ben");
		// The search runs on the IME search action, not while typing.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppHost.waitFor(() -> !AppHost.visibleTexts(invite).contains("Ann Lee"));
		assertTrue(AppHost.visibleTexts(invite).contains("Ben Stone"));
	}

	@Test
	public void invitingMailsContactsAndAsksFacebookFriends() throws Exception {
		StubServer server = AppHost.startServer();
		Activity invite = open(signInAndUploadContacts(server), R.id.MenuBehindInviteFriends);
		// This contact has two emails, so clicking the row opens a dialog to choose one, and only
		// the chosen email is invited.
		row(invite, "Ben Stone").performClick();
		AppHost.idle();
		clickInLatestDialog("ben@home.example");
		invite.findViewById(R.id.friendsListHeader).performClick(); // select all
		invite.findViewById(R.id.rightBottomBtn).performClick();
		clickInLatestDialog("Send"); // the Facebook requests dialog
		// Invites are recorded as "type:identifier" strings, with 4 for uploaded contacts and 2
		// for Facebook friends.
		AppHost.waitFor(() -> server.invitesOf(1).containsAll(Arrays.asList("4:ann@example.com", "4:ben@home.example", "4:555-0100",
				"2:fb-10001", "2:fb-10002")));
		assertFalse(server.invitesOf(1).contains("4:ben@work.example"));
		assertTrue(invite.isFinishing());
	}

	@Test
	public void cancellingTheFacebookRequestSendsNothingAndStaysOpen() throws Exception {
		StubServer server = AppHost.startServer();
		Activity invite = open(signInAndUploadContacts(server), R.id.MenuBehindInviteFriends);
		row(invite, "Gal Peretz").performClick();
		invite.findViewById(R.id.rightBottomBtn).performClick();
		clickInLatestDialog("Cancel");
		// Cancelling the Facebook request leaves the screen open and records no invites.
		assertFalse(invite.isFinishing()); // sending would have closed it at once
		assertTrue(server.invitesOf(1).isEmpty());
	}

	@Test
	public void taggingExpertsSendsTagsAndInvitesTheTaggedFacebookFriend() throws Exception {
		StubServer server = AppHost.startServer();
		Activity tagging = open(signInAndUploadContacts(server), R.id.MenuBehindTagExperts);
		// The count starts at 1 because the signed-in account already tagged this person once.
		assertEquals("1", ((TextView) row(tagging, "Maya Katz").findViewById(R.id.expertiseCount)).getText().toString());

		toggleTag(tagging, "Ann Lee", 0); // Restaurants
		toggleTag(tagging, "Lior Mizrahi", 1); // Cafes
		// Toggling a tag the account already set clears it, so that pair is missing from the tags
		// sent.
		toggleTag(tagging, "Maya Katz", 1); // Cafes, which Dana had tagged
		tagging.findViewById(R.id.rightBottomBtn).performClick();
		clickInLatestDialog("Send");
		AppHost.waitFor(() -> server.invitesOf(1).contains("2:fb-10001"));
		assertTrue(server.tagsBy(1).containsAll(Arrays.asList("Ann Lee:Restaurants", "Lior Mizrahi:Cafes")));
		assertFalse(server.tagsBy(1).contains("Maya Katz:Cafes"));
		assertTrue(tagging.isFinishing());
	}

	@Test
	public void inviteIdentifiersAreQuotedAndCommaSeparated() {
		// Each identifier is wrapped in double quotes and joined with a comma and no space.
		assertEquals("\"ann@example.com\",\"fb-10001\"",
				ObdemexApplication.convertArrayToStringIdentifiers(new ArrayList<String>(Arrays.asList("ann@example.com", "fb-10001"))));
	}

	@Test
	public void facebookInvitesGoOncePerFriend() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		// The list holds each id twice, in mixed order.
		ArrayList<String> invites = new ArrayList<String>(Arrays.asList("fb-2", "fb-1", "fb-2", "fb-1"));
		((ObdemexApplication) RuntimeEnvironment.getApplication()).inviteFacebookExperts(invites, caller, new Facebook.DialogListener() {
			public void onComplete(android.os.Bundle values) {
			}

			public void onFacebookError(FacebookError e) {
			}

			public void onError(DialogError e) {
			}

			public void onCancel() {
			}
		});
		// The call sorts and deduplicates the caller's list in place, and the request dialog's
		// recipient line shows the same two ids once each.
		assertEquals(Arrays.asList("fb-1", "fb-2"), invites);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ArrayList<View> to = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(to, "To: fb-1, fb-2", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, to.size());
	}
}
