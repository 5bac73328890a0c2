/*
 * Robolectric tests that drive the add-a-recommendation flow through real screens against a
 * StubServer. home() starts the server, enables GPS with a fixed fix and signs in, and each test
 * then clicks through search, picture, crop and form screens before checking the server and later
 * pages. A screen started for a result does not reply to its caller by itself here, so helpers
 * such as write and pick call answer, which plays the host's part of handing the result back. The
 * static server field is replaced by each home() call and read by the assertions afterwards.
 * AddRecommendationRulesTest imports these helpers too.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdemex.main.Control.Services.NewRecoService;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Responses.ItemLocation;
import com.obdemex.main.Model.Responses.SimpleCountedItemInterface;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.HomeScreen.CropActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.Fragments.EditDialogFragment;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.Screens.SearchItem.Fragments.SearchItemFilterFragment;
import com.obdemex.main.View.Screens.SearchItem.SearchItemActivity;
import com.obdemex.main.View.Screens.SearchPictures.SearchPicturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The add-a-recommendation flow, from Home's "+" menu and the item page. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = FileImageDecoderShadow.class)
public class AddRecommendationJobsTest {

	/**
	 * The id passed to server.recommendationOf to find the signed-in user's recommendation for an
	 * item.
	 */
	static final long DANA = 1;
	/**
	 * Set by each home() call, so a test must call home() before it reads this field; it is static
	 * so the rules test can share it.
	 */
	static StubServer server;

	/** Home signed in as Dana (fb-token-1), standing in the Village; keys are name, value pairs the server answers. */
	static Activity home(String... keys) throws Exception {
		server = AppHost.startServer();
		// Keys are read in pairs: ("A", "1", "B", "2") sets A to 1 and B to 2. An odd count fails
		// with an index error on the last name.
		for (int i = 0; i < keys.length; i += 2)
			server.setKey(keys[i], keys[i + 1]);
		// The GPS provider is enabled and given a fix stamped with the current time before launch,
		// so screens that list nearby items have a location to use.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7306);
		here.setLongitude(-73.99);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		// Launch, then follow the screen that opens, then sign in; the signed-in home screen is
		// returned for the tests to start from.
		AppHost.launch();
		AppHost.follow();
		return AppHost.signIn();
	}

	/** Opens Home's "+" menu and taps one of its entries. */
	static void add(Activity home, int entry) {
		// The entry is only reachable once the menu is open, so the add button is clicked first.
		home.findViewById(R.id.actionBarAddBtn).performClick();
		home.findViewById(entry).performClick();
	}

	/**
	 * Returns the same activity so calls can be chained. On timeout the error is rethrown with the
	 * texts that were visible, which shows what the screen had instead.
	 */
	static Activity shows(final Activity a, final String text) throws Exception {
		try {
			AppHost.waitFor(() -> AppHost.visibleTexts(a).contains(text));
		} catch (AssertionError e) {
			throw new AssertionError(text + " is not among " + AppHost.visibleTexts(a));
		}
		return a;
	}

	static void search(Activity a, String query) {
		EditText field = (EditText) a.findViewById(R.id.actionBarSearchSearchField);
		field.setText(query);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Taps the shown text (or hint): the nearest view around it that takes taps, or its list row. */
	static void tap(final View root, final String text) throws Exception {
		// waitFor keeps no result from its lambda, so the view is searched for again after the
		// wait.
		AppHost.waitFor(() -> find(root, text) != null);
		View v = find(root, text);
		// Climbs from the matched text view until it reaches a view with a click listener or a
		// direct child of an AdapterView. A list row takes taps through its AdapterView, not
		// through a listener of its own.
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		if (v.hasOnClickListeners()) {
			v.performClick();
		} else {
			// The row is clicked through performItemClick with its position and id, which is the
			// path that reaches the list's OnItemClickListener.
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		}
		// Lets work queued by the click run before the caller continues.
		AppHost.idle();
	}

	static void tap(Activity a, String text) throws Exception {
		tap(a.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search in child order that returns the first match. A hidden view prunes its
	 * whole subtree, because isShown is false for every child of a hidden parent.
	 */
	private static View find(View v, String text) {
		if (!v.isShown())
			return null;
		// EditTexts never match, so typed text is not mistaken for a label. An empty TextView
		// matches on its hint instead, which is how openers such as "Enter Street" are found.
		if (v instanceof TextView && !(v instanceof EditText) && (text.equals(((TextView) v).getText().toString())
				|| ((TextView) v).getText().length() == 0 && text.equals(String.valueOf(((TextView) v).getHint()))))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The host's part when a screen started for a result finishes: its result goes back to the caller. */
	static void answer(Activity caller, Activity done) {
		// The finished screen's own starting intent stands for the request, together with the
		// result code and data it set before finishing.
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		AppHost.idle();
	}

	/** Writes a text in the editor the opener starts. */
	static void write(Activity form, String opener, String text) throws Exception {
		tap(form, opener);
		Activity editor = AppHost.follow();
		((EditText) editor.findViewById(R.id.recommendation_edit_text)).setText(text);
		// The editor confirms with the right action-bar button, and its result is then handed back
		// so the form shows the new text.
		editor.findViewById(R.id.actionBarLogoRightButton).performClick();
		answer(form, editor);
	}

	/** Picks the choices in the list the opener starts (done after several). */
	static void pick(Activity form, String opener, String... choices) throws Exception {
		tap(form, opener);
		Activity list = AppHost.follow();
		for (String choice : choices)
			tap(list, choice);
		// A single-choice list may finish itself on the tap. Only a list that is still open needs
		// the done button, for example when two cuisines are picked in one call.
		if (!list.isFinishing())
			list.findViewById(R.id.actionBarLogoRightButton).performClick();
		answer(form, list);
	}

	/** Taps the first picture found, then crops. */
	static Activity pictureAndCrop(Activity pictures) throws Exception {
		return crop(picture(pictures));
	}

	static Activity picture(Activity pictures) throws Exception {
		final GridView grid = (GridView) pictures.findViewById(R.id.searchResultsGrid);
		AppHost.waitFor(() -> grid.getChildCount() > 0);
		// Clicks the first cell at position 0 with id 0. The wait above makes sure the grid has
		// laid out at least one child.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		return AppHost.follow();
	}

	static Activity crop(final Activity crop) throws Exception {
		// The crop button is clicked only once it is shown. The form that follows is recognised by
		// its "Done" text.
		AppHost.waitFor(() -> crop.findViewById(R.id.crop).isShown());
		crop.findViewById(R.id.crop).performClick();
		return shows(AppHost.follow(), "Done");
	}

	/** The host runs the NewRecoService the form started, until its toast. */
	static void runService(String toast) throws Exception {
		// The form only starts NewRecoService; AppHost runs it here. The wait ends when the newest
		// toast is exactly the given text.
		AppHost.startService(NewRecoService.class);
		AppHost.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Activity page(Class<? extends Activity> type, long leadingId, String text) throws Exception {
		// Opens the page directly by intent with the leading-id extra, then waits for the expected
		// text.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(RecommendationActivity.INTENT_LEADING_ID, leadingId);
		return shows(AppHost.start(i), text);
	}

	@Test
	public void webEntryListsTheItemsNearbyNearestFirstAndMoreOnScrolling() throws Exception {
		add(home(), R.id.addRecoMenuWeb);
		Activity search = shows(AppHost.follow(), "Strand Bookstore");
		List<String> texts = AppHost.visibleTexts(search);
		// Visible order stands for distance: each nearer result is listed above a farther one, and
		// the farthest result is not on the first page.
		assertTrue(texts.indexOf("Joe's Pizza") < texts.indexOf("Strand Bookstore"));
		assertTrue(texts.indexOf("Strand Bookstore") < texts.indexOf("Joe Coffee"));
		assertFalse(texts.contains("The Metropolitan Museum of Art"));
		// A finger drags the first page of ten up to its end, which brings the next, and on to it.
		final ListView list = (ListView) search.findViewById(R.id.fragmentItemsListResultHolder).findViewById(android.R.id.list);
		drag(list);
		// A count above 12 means the second page has arrived, because the first page is ten rows
		// plus a header and a footer, 12 in all.
		AppHost.waitFor(() -> list.getAdapter().getCount() > 12); // ten, a header and the footer
		// drag runs again on each poll. Because of &&, the visible texts are checked only after
		// the up event was handled, so the list keeps scrolling until the farther result shows.
		AppHost.waitFor(() -> drag(list) && AppHost.visibleTexts(search).contains("The Metropolitan Museum of Art"));
		assertFalse(AppHost.visibleTexts(search).contains("Neptune Oyster"));
	}

	/**
	 * One gesture at x 160: down at y 900, 14 moves from y 860 to 340 in steps of 40 (at t+40
	 * through t+560), then up at y 300 at t+1000. It returns whether the up event was handled.
	 */
	private static boolean drag(View list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 900, 0));
		for (int y = 860; y > 300; y -= 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
		return list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 160, 300, 0));
	}

	@Test
	public void titleSearchOffersTheCloseTitleAndSearchesTheOriginalOnTap() throws Exception {
		add(home(), R.id.addRecoMenuWeb);
		Activity search = AppHost.follow();
		search(search, "piza");
		// The misspelt query is corrected and the results are for the corrected title; the
		// suggestion line still offers the original.
		shows(search, "Showing results for Pizza instead of piza.");
		assertTrue(AppHost.visibleTexts(shows(search, "2 results")).contains("Pizza Suprema"));
		// Tapping the suggestion searches the original spelling. Nothing matches it, so the flow
		// moves to picture search and carries the query as the new item's title.
		search.findViewById(R.id.searchItemSuggestionText).performClick();
		// Nothing is called so: the title becomes a new item, which needs a picture first.
		Activity pictures = AppHost.follow();
		assertEquals("piza", pictures.getIntent().getStringExtra(SearchPicturesActivity.INTENT_ITEM_TITLE));
	}

	@Test
	public void resultsAreFilteredByLocationAndCategory() throws Exception {
		add(home(), R.id.addRecoMenuWeb);
		Activity search = AppHost.follow();
		search(search, "st");
		shows(search, "5 results");
		search.findViewById(R.id.filterByLocations).performClick();
		// Tapping the same location a second time clears that filter, so the count goes back to 5.
		tap(search.findViewById(R.id.searchItemsLocationFilter), "Canada");
		assertTrue(AppHost.visibleTexts(shows(search, "1 result")).contains("St. Lawrence Market"));
		search.findViewById(R.id.filterByLocations).performClick();
		tap(search.findViewById(R.id.searchItemsLocationFilter), "Canada");
		shows(search, "5 results");
		search.findViewById(R.id.filterByCategories).performClick();
		tap(search.findViewById(R.id.searchItemsCategoriesFilter), "Shops");
		assertFalse(AppHost.visibleTexts(shows(search, "2 results")).contains("Peter Luger Steak House"));
		// A filter panel made from a list of items shows them.
		ItemLocation canada = new ItemLocation();
		canada.locationName = "Canada";
		// newInstance takes an ArrayList, hence the copy of the List.of result.
		SearchItemFilterFragment panel = SearchItemFilterFragment.newInstance(new ArrayList<SimpleCountedItemInterface>(List.of(canada)));
		((SearchItemActivity) search).getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commit();
		// The panel is added to android.R.id.content, and idle() lets the transaction run, so its
		// adapter exists before mAdapter is read.
		AppHost.idle();
		assertEquals(canada, panel.mAdapter.getItem(0));
	}

	@Test
	public void anExistingItemGetsAPictureACropAndTheFormThenShowsInTheFeedDisplayAndItemPage() throws Exception {
		Activity home = home();
		add(home, R.id.addRecoMenuWeb);
		tap(shows(AppHost.follow(), "Strand Bookstore"), "Strand Bookstore");
		Activity form = pictureAndCrop(AppHost.follow());
		// For an item chosen from the search results, the title field cannot be edited.
		assertFalse(form.findViewById(R.id.addRecommendationTitle).isEnabled());
		write(form, "Write your recommendation...", "Every book you never knew you wanted.");
		pick(form, "Choose a display", "Coffee Spots");
		form.findViewById(R.id.addRecommendationBtn).performClick();
		// The form finishes as soon as it hands the request on; the adding itself happens in the
		// service.
		assertTrue(form.isFinishing());
		runService("Your recommendation was added");
		shows(home, "Every book you never knew you wanted."); // the feed reloads on the service's broadcast
		// As used here, ids[0] is what recommendationPicture takes, ids[1] is the recommendation
		// page's leading id, and ids[2] is the display's id, which is 202 for the display picked.
		long[] ids = server.recommendationOf(DANA, "Strand Bookstore");
		assertEquals(202, ids[2]);
		page(DisplayActivity.class, 202, "Every book you never knew you wanted.");
		page(RecommendationActivity.class, ids[1], "Every book you never knew you wanted.");
	}

	@Test
	public void aNewItemByTitleIsAddedWithItsPropertiesInANewDisplay() throws Exception {
		Activity home = home();
		add(home, R.id.addRecoMenuWeb);
		Activity search = AppHost.follow();
		search(search, "Pizza Heaven");
		// No item matches the typed title, so the flow goes through picture search and crop to the
		// form.
		Activity form = pictureAndCrop(AppHost.follow());
		pick(form, "Choose a category", "Restaurants");
		// Picking a category that has properties adds fields such as Select City, so the test
		// waits for them before writing.
		write(shows(form, "Select City"), "Write your recommendation...", "Thin crust, late hours.");
		write(form, "Enter Street", "1 Main St");
		tap(form, "Select City");
		Activity cities = AppHost.follow();
		search(cities, "Queens");
		// A city not in the list is created from the search. The list finishes on its own, so its
		// result is handed back once it has finished.
		tap(cities, "Create \"Queens\"");
		AppHost.waitFor(cities::isFinishing);
		answer(form, cities);
		pick(form, "Select Country", "United States");
		// The state field appears only after a country is picked.
		pick(shows(form, "Select State"), "Select State", "New York");
		// Two cuisines are chosen, so pick presses done; the form later shows them joined as
		// "Pizza, Italian".
		pick(form, "Select Cuisine", "Pizza", "Italian");
		tap(form, "Choose a display");
		Activity displays = AppHost.follow();
		tap(displays, "Create a new display +");
		EditText name = (EditText) displays.findViewById(R.id.list_item_edit_text);
		name.setText("Pizza Places");
		// Enter on the name field creates the display and finishes the list.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		AppHost.waitFor(displays::isFinishing);
		answer(form, displays);
		for (String filled : List.of("1 Main St", "Queens", "United States", "New York", "Pizza, Italian", "Pizza Places"))
			shows(form, filled);
		form.findViewById(R.id.addRecommendationBtn).performClick();
		runService("Your recommendation was added");
		shows(home, "Thin crust, late hours.");
		long[] ids = server.recommendationOf(DANA, "Pizza Heaven");
		shows(page(DisplayActivity.class, ids[2], "Pizza Places"), "Thin crust, late hours.");
		// Editing only the text of it asks for none of the properties the item has, and is sent at once.
		Activity edit = shows(edit(page(RecommendationActivity.class, ids[1], "Thin crust, late hours.")), "Pizza Places");
		// The current recommendation text is itself the opener for editing it.
		write(edit, "Thin crust, late hours.", "Thin crust, open late.");
		edit.findViewById(R.id.addRecommendationBtn).performClick();
		// An edit is sent from the form itself with no service run; it finishes and confirms with
		// a toast.
		AppHost.waitFor(edit::isFinishing);
		assertEquals("Your recommendation was updated", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCameraPhotoIsCroppedIdentifiedUploadedAndAdded() throws Exception {
		Activity home = home();
		add(home, R.id.addRecoMenuCamera);
		// The camera intent is captured instead of run. Its EXTRA_OUTPUT uri names the file the
		// app expects the photo in.
		Intent camera = AppHost.nextStarted();
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder may not exist yet. An 800x600 JPEG is then written where the camera would
		// have saved its photo.
		photo.getParentFile().mkdirs();
		ImageIO.write(new java.awt.image.BufferedImage(800, 600, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// RESULT_OK with null data, because the photo is already in the file.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		Activity crop = AppHost.follow();
		crop.findViewById(R.id.crop).performClick();
		// After the crop, item search opens with the nearby option so the user can say what the
		// photo shows.
		Activity search = shows(AppHost.follow(), "Show places near me");
		search(search, "Strand");
		tap(shows(search, "Strand Bookstore"), "Strand Bookstore");
		Activity form = shows(AppHost.follow(), "Done");
		write(form, "Write your recommendation...", "Photo from the stacks.");
		pick(form, "Choose a display", "NYC Favorites");
		form.findViewById(R.id.addRecommendationBtn).performClick();
		runService("Your recommendation was added");
		shows(home, "Photo from the stacks.");
		long[] ids = server.recommendationOf(DANA, "Strand Bookstore");
		// The local photo was uploaded: the stored picture URL points at the stub server's uploads
		// path.
		assertTrue(server.recommendationPicture(ids[0]).startsWith("http://127.0.0.1:" + server.getPort() + "/uploads/"));
		page(DisplayActivity.class, 201, "Photo from the stacks.");
	}

	@Test
	public void aGalleryPictureIsCroppedThenIdentified() throws Exception {
		Activity home = home();
		add(home, R.id.addRecoMenuGallery);
		Intent picker = AppHost.nextStarted();
		File picture = new File(home.getFilesDir(), "gallery.png");
		ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
		// Unlike the camera, the gallery picker answers with a file uri in the result's data.
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity crop = AppHost.follow();
		// The crop screen carries the request being built, already marked with the gallery source
		// code.
		ReqSendNewRecommendation r = (ReqSendNewRecommendation) crop.getIntent().getSerializableExtra("NewRecoService.intent_rec_data");
		assertEquals(EditItemActivity.ImageSourceTypeId.DeviceGallery.code, r.recommendationData.imageSourceTypeID.intValue());
		assertNotNull(((ImageView) crop.findViewById(R.id.cropImage)).getDrawable());
		crop.findViewById(R.id.crop).performClick();
		Activity search = shows(AppHost.follow(), "Show places near me");
		assertTrue(search instanceof SearchItemActivity);
		// The cropped picture is passed along to the item search.
		assertNotNull(((ImageView) search.findViewById(R.id.searchItemsItemImage)).getDrawable());
	}

	@Test
	public void obdemexItOnSomeoneElsesRecommendationCropsItsPictureForTheForm() throws Exception {
		home();
		// On recommendation 108, the obdemex-it button goes straight to crop with that item's
		// picture.
		Activity item = page(RecommendationActivity.class, 108, "Free on Friday evenings.");
		item.findViewById(R.id.recoStatsObdemexIt).performClick();
		Activity crop = AppHost.follow();
		assertTrue(crop instanceof CropActivity);
		Activity form = crop(crop);
		// The form arrives already filled with the item's title.
		assertTrue(AppHost.visibleTexts(form).contains("MoMA"));
	}

	@Test
	public void ownRecommendationIsEditedFromItsPage() throws Exception {
		home();
		Activity form = shows(edit(page(RecommendationActivity.class, 101, "Best slice in the Village.")), "NYC Favorites");
		write(form, "Best slice in the Village.", "Still the best slice.");
		pick(form, "NYC Favorites", "Coffee Spots");
		form.findViewById(R.id.addRecommendationBtn).performClick();
		AppHost.waitFor(form::isFinishing);
		assertEquals("Your recommendation was updated", ShadowToast.getTextOfLatestToast());
		page(DisplayActivity.class, 202, "Still the best slice.");
	}

	/** Edit on one's own recommendation of the item page; returns the form. */
	static Activity edit(Activity item) throws Exception {
		// Clicks every touchable view with the edit id. Then the last EditDialogFragment among the
		// fragments offers Edit in its dialog, and tapping it opens the form.
		for (View v : item.getWindow().getDecorView().getTouchables())
			if (v.getId() == R.id.reviewListItemEdit) // shown on one's own recommendation only
				v.performClick();
		AppHost.idle();
		EditDialogFragment options = null;
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) item).getSupportFragmentManager().getFragments())
			if (f instanceof EditDialogFragment)
				options = (EditDialogFragment) f;
		tap(options.getDialog().getWindow().getDecorView(), "Edit");
		return AppHost.follow();
	}

	@Test
	public void theCloseButtonClosesEveryFlowScreen() throws Exception {
		Activity home = home();
		add(home, R.id.addRecoMenuWeb);
		Activity search = AppHost.follow();
		tap(shows(search, "Strand Bookstore"), "Strand Bookstore");
		Activity pictures = AppHost.follow();
		Activity crop = picture(pictures);
		Activity form = crop(crop);
		// The form's close button finishes it at once; the screens below it finish only when they
		// come back to the front.
		form.findViewById(R.id.actionBarLogoRightButton).performClick();
		assertTrue(form.isFinishing());
		// The host brings each screen below to the front in turn.
		for (Activity a : new Activity[]{crop, pictures, search, home}) {
			// Pause then resume brings crop, pictures, search and home back in that order. Each
			// flow screen finishes on resume, home stays open, and IsClosingRecoFlow ends false.
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
			ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		}
		assertTrue(crop.isFinishing() && pictures.isFinishing() && search.isFinishing());
		assertFalse(home.isFinishing());
		assertFalse(ObdemexApplication.IsClosingRecoFlow);
	}
}
