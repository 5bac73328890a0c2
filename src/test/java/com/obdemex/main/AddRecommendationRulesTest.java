/*
 * Robolectric tests of the rules behind the add-a-recommendation flow, reusing the helpers and the
 * static server from AddRecommendationJobsTest. Screens are started directly with the extras the
 * flow would pass, so one rule can be checked at a time. They cover the order of the form's
 * refusal toasts, crop sizes that keep the ratio of the image-size keys, the fall-back to picture
 * search when an item's picture is too small, and NewRecoService's upload-then-add order.
 */
package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obdemex.main.Control.Services.NewRecoService;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqCropData;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.HomeScreen.CropActivity;
import com.obdemex.main.View.Screens.RecommendationScreen.RecommendationActivity;
import com.obdemex.main.View.Screens.SearchPictures.SearchPicturesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import javax.imageio.ImageIO;

import static com.obdemex.main.AddRecommendationJobsTest.DANA;
import static com.obdemex.main.AddRecommendationJobsTest.home;
import static com.obdemex.main.AddRecommendationJobsTest.page;
import static com.obdemex.main.AddRecommendationJobsTest.pick;
import static com.obdemex.main.AddRecommendationJobsTest.server;
import static com.obdemex.main.AddRecommendationJobsTest.shows;
import static com.obdemex.main.AddRecommendationJobsTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the add-a-recommendation flow rests on: the form's checks, picture sizes, crop ratio, NewRecoService. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "h1200dp", shadows = FileImageDecoderShadow.class)
public class AddRecommendationRulesTest {

	private static String send(Activity form) {
		// Clears earlier toasts, so the return value comes from this click only, or is null if the
		// click shows no toast.
		ShadowToast.reset();
		form.findViewById(R.id.addRecommendationBtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void theFormRefusesWhatIsMissingWithTheLastFailedCheck() throws Exception {
		Activity home = home();
		// As the crop screen opens it for a title nothing was found for.
		Intent i = new Intent(home, EditItemActivity.class).putExtra(SearchPicturesActivity.INTENT_ITEM_TITLE, "Tacos")
				.putExtra(EditItemActivity.INTENT_SELECTED_PICTURE_URL, "http://127.0.0.1:" + server.getPort() + "/images/taco-640x480.png")
				.putExtra(EditItemActivity.INTENT_SELECTED_PICTURE_CROP, new ReqCropData())
				.putExtra("NewRecoService.intent_rec_data", new ReqSendNewRecommendation());
		Activity form = shows(AppHost.start(i), "Done");
		// Fixing one missing value at a time shows the order of the checks: category, display,
		// text, title, then the category's required details.
		assertEquals("Please choose a category", send(form));
		pick(form, "Choose a category", "Books");
		assertEquals("Please choose a display", send(shows(form, "Books")));
		pick(form, "Choose a display", "Coffee Spots");
		assertEquals("Please write your recommendation", send(form));
		// A one-character text is refused, while the two-character "Ab" below passes.
		write(form, "Write your recommendation...", "A");
		assertEquals("Please write your recommendation", send(form));
		write(form, "A", "Ab");
		((EditText) form.findViewById(R.id.addRecommendationTitle)).setText("");
		// Emptying the title trips the title check even though everything else is filled.
		assertEquals("Please enter a title", send(form));
		((EditText) form.findViewById(R.id.addRecommendationTitle)).setText("Tacos");
		// Switching to a category with required properties adds Select City and the other property
		// fields, all still empty.
		pick(form, "Books", "Cafes");
		assertEquals("Please fill in the required details", send(shows(form, "Select City")));
		// The form is still open after every refusal.
		assertTrue(!form.isFinishing());
	}

	@Test
	public void theCropFrameAndTheCropKeepTheImageKeysRatio() throws Exception {
		// The keys set a height of 200 and a width of 400, a 2:1 ratio that the crop keeps.
		Activity home = home("OBDEMEX_IMAGE_HEIGHT", "200", "OBDEMEX_IMAGE_WIDTH", "400");
		// As picture search opens it for a 640x480 web picture.
		Intent i = new Intent(home, CropActivity.class).putExtra(SearchPicturesActivity.INTENT_ITEM_TITLE, "Pizza Heaven")
				.putExtra(CropActivity.INTENT_CROP_PICTURE_URI_ONLINE, "http://127.0.0.1:" + server.getPort() + "/images/pizza-slice-640x480.png");
		final Activity crop = AppHost.start(i);
		AppHost.waitFor(() -> crop.findViewById(R.id.crop).isShown());
		assertEquals(crop.findViewById(R.id.cropImage).getWidth(), 2 * crop.findViewById(R.id.cropImage).getHeight());
		// Measured at another width, as after a rotation, the frame's height follows in that same pass.
		View frame = crop.findViewById(R.id.picWrapper);
		// With width exactly 300 and height at most 1000, the frame takes 300 / 2 = 150.
		frame.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		assertEquals(150, frame.getMeasuredHeight());
		crop.findViewById(R.id.crop).performClick();
		ReqCropData cut = (ReqCropData) AppHost.nextStarted().getSerializableExtra(EditItemActivity.INTENT_SELECTED_PICTURE_CROP);
		// The crop of the 640x480 picture takes the full width, 640, and a height of 640 / 2 =
		// 320, which fits within 480.
		assertEquals(640, cut.W);
		assertEquals(320, cut.H);
	}

	@Test
	public void anItemPictureBelowTheImageKeysSendsToPictureSearchForItsCategory() throws Exception {
		// MoMA's picture is 640x480: wide enough for 400 but not for 800.
		home("OBDEMEX_IMAGE_WIDTH", "800");
		// The width key, 800, is larger than the picture's 640, so instead of crop the flow opens
		// picture search, titled with the item's category.
		page(RecommendationActivity.class, 108, "Free on Friday evenings.").findViewById(R.id.recoStatsObdemexIt).performClick();
		Activity pictures = AppHost.follow();
		assertTrue(pictures instanceof SearchPicturesActivity);
		assertEquals("Museums", pictures.getIntent().getStringExtra(SearchPicturesActivity.INTENT_ITEM_TITLE));
	}

	/** What the form hands NewRecoService for a new item in Coffee Spots with a local photo. */
	private static Intent newRecommendation(Activity home, String photo) {
		ReqSendNewRecommendation r = new ReqSendNewRecommendation();
		r.itemData.title = "Book Nook";
		r.itemData.categoryID = 6;
		r.itemData.itemSourceTypeID = 1;
		r.recommendationData.displayID = 202L;
		r.recommendationData.recommendationText = "Tiny and perfect.";
		// Camera as the image source, with the photo path in the second extra, makes the service
		// upload the file before it adds the recommendation.
		r.recommendationData.imageSourceTypeID = EditItemActivity.ImageSourceTypeId.Camera.code;
		r.recommendationData.cropData = new ReqCropData();
		return new Intent(home, NewRecoService.class).putExtra("NewRecoService.intent_rec_data", r)
				.putExtra("NewRecoService.intent_rec_local_image", photo);
	}

	@Test
	public void theServiceUploadsTheLocalPhotoBeforeAddingWithItsURL() throws Exception {
		Activity home = home();
		File photo = new File(home.getFilesDir(), "photo.jpg");
		// A small 40x30 JPEG is enough for the upload.
		ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
		home.startService(newRecommendation(home, photo.getPath()));
		AddRecommendationJobsTest.runService("Your recommendation was added");
		shows(home, "Tiny and perfect.");
		long[] ids = server.recommendationOf(DANA, "Book Nook");
		assertTrue(server.recommendationPicture(ids[0]).startsWith("http://127.0.0.1:" + server.getPort() + "/uploads/"));
	}

	@Test
	public void theServiceAddsNothingWhenTheUploadFails() throws Exception {
		Activity home = home();
		// gone.jpg is never written, so the upload fails. The service shows its toast, and the
		// server then has no recommendation for the item.
		home.startService(newRecommendation(home, new File(home.getFilesDir(), "gone.jpg").getPath()));
		AddRecommendationJobsTest.runService("The picture could not be uploaded");
		assertNull(server.recommendationOf(DANA, "Book Nook"));
	}
}
