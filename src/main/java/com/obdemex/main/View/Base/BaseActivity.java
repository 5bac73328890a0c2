/*
 * Base screen for the app's activities: it builds the layout, the optional sliding side menu and
 * the action-bar fragment in onCreate, then wires menu clicks to navigation, login and logout. It
 * also starts and stops location updates through two static listeners shared by every activity,
 * and keeps the unread-notification counter current through a local broadcast registered in
 * onResume and removed in onPause. Images load through a size-aware URL builder that waits for a
 * view's first layout pass. The add-recommendation flow is routed here: an image is checked for
 * size, then cropped, picked again or returned as an activity result. Like, follow and share
 * callbacks end in overridable refresh hooks.
 */
package com.obdemex.main.View.Base;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.slidingmenu.lib.SlidingMenu;
import com.obdemex.main.Control.ApiAtomicMethods;
import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.Control.AsyncResultInterface;
import com.obdemex.main.Control.ImageDownloader;
import com.obdemex.main.Control.Loger;
import com.obdemex.main.Control.RoundedBitmapDisplayerCustom;
import com.obdemex.main.Control.Tools;
import com.obdemex.main.Model.Enums.FollowActionTypeEnum;
import com.obdemex.main.Model.Enums.FollowObjectTypeEnum;
import com.obdemex.main.Model.OnFollowClick;
import com.obdemex.main.Model.OnLikeClick;
import com.obdemex.main.Model.OnShareClick;
import com.obdemex.main.Model.Requests.LikeActionTypeEnum;
import com.obdemex.main.Model.Requests.LikeObjectTypeEnum;
import com.obdemex.main.Model.Requests.NewRecommendation.ReqSendNewRecommendation;
import com.obdemex.main.Model.Requests.ShareObjectTypeEnum;
import com.obdemex.main.Model.Responses.APIResponses.Follow;
import com.obdemex.main.Model.Responses.APIResponses.Like;
import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.R;
import com.obdemex.main.ObdemexApplication;
import com.obdemex.main.View.Components.ExtendedImageView;
import com.obdemex.main.View.Components.ImageMetaData;
import com.obdemex.main.View.Components.LocationHandler;
import com.obdemex.main.View.Components.NotificationsView;
import com.obdemex.main.View.Screens.AccountSuggestions.AccountSuggestions;
import com.obdemex.main.View.Screens.EditItem.EditItemActivity;
import com.obdemex.main.View.Screens.HomeScreen.CropActivity;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.InviteFriends.InviteFriendsActivity;
import com.obdemex.main.View.Screens.LoginScreen.LoginActivity;
import com.obdemex.main.View.Screens.ProfileScreen.ProfileActivity;
import com.obdemex.main.View.Screens.SearchItem.SearchItemActivity;
import com.obdemex.main.View.Screens.SearchPictures.SearchPicturesActivity;
import com.obdemex.main.View.Screens.SplashActivity;
import com.obdemex.main.View.Screens.TagExperts.TagExpertsActivity;
import com.obdemex.main.View.Screens.WebViewScreen.WebViewActivity;
import com.obdemex.main.View.SharedFragments.ActionBarLogoFragment;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseActivity extends TrackedFragmentActivity implements ActionBarLogoFragment.OnLeftButtonClick,
		ActionBarLogoFragment.OnRightButtonClick, BaseFragment.ImageLoaderInterface, View.OnClickListener,
		BaseFragment.UserNotLoggedinListener, OnLikeClick, OnFollowClick, OnShareClick {

    /**
     * Simple name of the runtime subclass, not of BaseActivity, so log lines from
     * setImageUrlAndLoad name the concrete screen.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Static, so every activity reads the same value; getLastKnownLocation and
     * getLocationCoordinates treat null as no fix yet.
     */
    public static Location LastKnownLocation = null;

    /**
     * Extra keys of the Intent that useImageIfSizeIsEnough builds and passes to onActivityResult
     * when the recommendation stages are skipped.
     */
    public static final String INTENT_SELECTED_PICTURE_URL = "BaseActivity.INTENT_SELECTED_PICTURE_URL";
    public static final String INTENT_SELECTED_PICTURE_SIZES = "BaseActivity.INTENT_SELECTED_PICTURE_SIZES";

    /**
     * Built lazily on the first setImageUrlAndLoad call and then shared by all instances because
     * they are static; the rounded set is chosen when the view's mRoundedPixels is non-zero.
     */
    private static DisplayImageOptions mImageLoaderOptions;
    private static DisplayImageOptions mRoundedImageLoaderOptions;

    /**
     * Request codes are these ordinals, for example ACTIVITY_CAMERA_PIC_REQUEST is 0,
     * ACTIVITY_GALLERY_PIC_REQUEST 1 and NEW_RECOMMENDATION_PICTURE_SELECTION 8, so reordering the
     * constants changes the codes that onActivityResult compares against.
     */
    public enum reqCodes {
        ACTIVITY_CAMERA_PIC_REQUEST, ACTIVITY_GALLERY_PIC_REQUEST, SELECT_EXPERTIES_REQUEST, QUESTION_RESPONDED, QUESTION_RESPONSE_CHANGED, EXPERT_SELECTION, RECOMMENDATION_SELECTION, NEW_RECOMMENDATION_CATEGORY_SELECTION, NEW_RECOMMENDATION_PICTURE_SELECTION
    }

    /**
     * Layout resource passed to setContentView at the start of onCreate.
     */
    public abstract int getActivityLayout();
    /**
     * Decides whether the side menu is set up or sliding is disabled, which left-button drawable
     * the action bar gets, whether the left button opens the menu or goes back, and whether the
     * notification receiver is handled.
     */
    protected abstract boolean isBehindViewEnabled();

    protected ObdemexApplication mApp;
    protected ApiAtomicMethods mAtomic;
    protected AppKeys mKeys;
    protected ActionBarLogoFragment mActionBarLogoFragment;
    protected ArrayList<Fragment> mAllFragments;
    /**
     * Set to the camera output file before the capture starts, replaced by the returned URI on a
     * gallery result, and saved in onSaveInstanceState so a recreated activity still knows where
     * the photo went.
     */
    private Uri mImageCaptureUri;
    private NotificationsView mNotificationView;
    private ProgressDialog mProgress;
    GoogleAnalyticsTracker tracker;

    // GPS
    private LocationManager mLocationManager;
    /**
     * Static, so one pair of listeners is shared by every activity. Each onCreate and each start
     * of listening passes the current activity to both through setLocationHandler.
     */
    private static LocationHandler networkLocationListener = new LocationHandler();
    private static LocationHandler gpsLocationListener = new LocationHandler();

    /**
     * When true, location updates run only between onResume and onPause.
     */
    protected abstract boolean isLocationServiceNeeded();

    private static final String STATE_IMAGE_CAPTURE_URI = "STATE_IMAGE_CAPTURE_URI";
    private static final String PREFS_RECOMMENDATIONS_MENU_COUNTER = "PREFS_RECOMMENDATIONS_MENU_COUNTER";

    /**
     * Set in onCreate when the launching intent carries the IS_INTRO_FLOW extra; its value is not
     * read.
     */
    private boolean mIsActivityPartOfIntroFlow = false;
    public boolean isPartOfIntroFlow() {
    	return mIsActivityPartOfIntroFlow;
    }

    /**
     * Order matters here: mApp must be assigned before setupBehindView, which reads the login
     * state and the connected account from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(getActivityLayout());
    	setBehindContentView(R.layout.component_menu_behind_content);

    	// The listeners are static, so binding them here points them at the newest created
    	// activity.
    	gpsLocationListener.setLocationHandler(this);
    	networkLocationListener.setLocationHandler(this);

    	mApp = (ObdemexApplication) getApplication();
    	mKeys = AppKeys.getInstance(this);
    	mAtomic = new ApiAtomicMethods(this);

    	// Behind view
    	if (isBehindViewEnabled())
    		setupBehindView();
    	else
    		getSlidingMenu().setSlidingEnabled(false);

    	// The intent marks activities opened as part of the intro flow
    	if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("IS_INTRO_FLOW"))
    		mIsActivityPartOfIntroFlow = true;

    	// Fragments
    	mAllFragments = new ArrayList<Fragment>();
    	// Only layouts that contain the fragmentActionBar container get an action bar; otherwise
    	// mActionBarLogoFragment stays null, so setActivityTitle must only be called on screens
    	// that have one.
    	if (findViewById(R.id.fragmentActionBar) != null) {
    		// On a fresh start the fragment is created and added. On recreation the fragment
    		// manager restores it into the container, so it is looked up by id and its click
    		// listeners are pointed at this new activity instance.
    		if (savedInstanceState == null) {
    			mActionBarLogoFragment = new ActionBarLogoFragment();
    			Bundle actionBarBundle = getActionBarBundle();

    			// getActionBarBundle puts btn_back when there is no side menu; here that key is
    			// dropped, so the fragment gets a left drawable only when it is a different one,
    			// such as btn_sidemenu.
    			if (actionBarBundle.containsKey("ActionBarFragment.left_button_draw")
    					&& actionBarBundle.getInt("ActionBarFragment.left_button_draw") == R.drawable.btn_back)
    				actionBarBundle.remove("ActionBarFragment.left_button_draw");

    			mActionBarLogoFragment.setArguments(actionBarBundle);
    			mActionBarLogoFragment.setOnLeftButtonClick(this);
    			mActionBarLogoFragment.setOnRightButtonClick(this);
    			getSupportFragmentManager().beginTransaction().
    			add(R.id.fragmentActionBar, mActionBarLogoFragment).commit();

    		} else {
    			mActionBarLogoFragment = ((ActionBarLogoFragment)getSupportFragmentManager().findFragmentById(R.id.fragmentActionBar));
    			mActionBarLogoFragment.setOnLeftButtonClick(this);
    			mActionBarLogoFragment.setOnRightButtonClick(this);
    		}

    	}

    }

    // Flurry
    @Override
    protected void onStart() {
    	super.onStart();
    	// Paired with onEndSession in onStop, so each visible period of the screen is one
    	// analytics session.
    	FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	//Flurry
    	FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onDestroy() {
    	// The progress dialog is dismissed before super.onDestroy so a dialog still showing is not
    	// left attached to the window being destroyed.
    	Tools.unbindReferences(this);
		dismissPrograssDialog();
    	super.onDestroy();
    }

    protected void setActivityTitle(String title) {
    	mActionBarLogoFragment.setTitleInsteadOfLogo(title);
    }

    /**
     * Fills the side menu once per creation. Which items show depends on the login state at that
     * moment, so a later login or logout is reflected only when the activity is created again.
     */
    private void setupBehindView() {
    	SlidingMenu menu = getSlidingMenu();

    	// Menu width is 200 density-independent pixels, truncated to int; for example density 2.0
    	// gives 400 px and density 1.5 gives 300 px.
    	int offset = (int)(200 * getResources().getDisplayMetrics().density);

    	menu.setBehindWidth(offset);

    	if (mApp.isUserConnectedToObdemex()) {
    		menu.findViewById(R.id.MenuBehindMyAccountHeadline).setVisibility(View.VISIBLE);
    		menu.findViewById(R.id.MenuBehindLogOutWrapper).setVisibility(View.VISIBLE);
    		menu.findViewById(R.id.MenuBehindLogOutWrapper).setOnClickListener(this);
    		menu.findViewById(R.id.MenuBehindLoginWrapper).setVisibility(View.GONE);

    		menu.findViewById(R.id.MenuBehindNotificationsWrapper).setVisibility(View.VISIBLE);
    		menu.findViewById(R.id.MenuBehindNotifications).setOnClickListener(this);
    		// mNotificationView is set only in this logged-in branch; onResume checks it for null,
    		// so logged-out users never get the notification receiver.
    		mNotificationView = (NotificationsView)menu.findViewById(R.id.MenuBehindNotificationsView);
    		mNotificationView.init();

    		menu.findViewById(R.id.MenuBehindMyRecommendationsWrapper).setOnClickListener(this);
    		menu.findViewById(R.id.MenuBehindUserFrame).setOnClickListener(this);

    		// Goes through load, which waits for the image view's first pre-draw before it
    		// computes the size suffix.
    		load(mApp.getConnectedAccount().profileImageURL, ((ExtendedImageView)menu.findViewById(R.id.MenuBehindUserImage)));
    		((TextView)menu.findViewById(R.id.MenuBehindUserName)).setText(mApp.getConnectedAccount().getFullName());
    		
    		menu.findViewById(R.id.MenuBehindInviteFriends).setOnClickListener(this);

    		menu.findViewById(R.id.MenuBehindTagExperts).setOnClickListener(this);

    		menu.findViewById(R.id.MenuBehindAccountSuggestions).setOnClickListener(this);
    	} else {
    		menu.findViewById(R.id.MenuBehindMyAccountHeadline).setVisibility(View.GONE);
    		menu.findViewById(R.id.MenuBehindLogOutWrapper).setVisibility(View.GONE);

    		menu.findViewById(R.id.MenuBehindLoginWrapper).setVisibility(View.VISIBLE);
    		menu.findViewById(R.id.MenuBehindNotificationsWrapper).setVisibility(View.GONE);
    		menu.findViewById(R.id.MenuBehindLoginWrapper).setOnClickListener(this);
    		menu.findViewById(R.id.MenuBehindMyRecommendationsWrapper).setVisibility(View.GONE);
    		menu.findViewById(R.id.MenuBehindUserFrame).setVisibility(View.GONE);

    		menu.findViewById(R.id.MenuBehindInviteFriendsWrapper).setVisibility(View.GONE);
    		menu.findViewById(R.id.MenuBehindTagExpertsWrapper).setVisibility(View.GONE);
    		menu.findViewById(R.id.MenuBehindAccountSuggestionsWrapper).setVisibility(View.GONE);
    	}
    	// Privacy, terms, feed and search are wired in both login states.
    	menu.findViewById(R.id.MenuBehindPrivacy).setOnClickListener(this);

    	menu.findViewById(R.id.MenuBehindTerms).setOnClickListener(this);

    	menu.findViewById(R.id.MenuBehindFeed).setOnClickListener(this);
    	menu.findViewById(R.id.MenuBehindSearch).setOnClickListener(this);

    	// The open animation runs only on HomeActivity, while the close animation below runs on
    	// every screen.
    	menu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
    		@Override
    		public void onOpen() {
    			if(BaseActivity.this instanceof HomeActivity){
    				mActionBarLogoFragment.startOpenMenuAnim();
    			}
    		}
    	});

    	menu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
    		@Override
    		public void onClose() {
    			mActionBarLogoFragment.startCloseMenuAnim();
    		}
    	});
    }

    /**
     * TOUCHMODE_NONE stops drag gestures from opening the menu; enableBehineViewSliding restores
     * margin-only dragging.
     */
    protected void disableBehineViewSliding() {
    	getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    protected void enableBehineViewSliding() {
    	getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
    }


    @Override
    protected void onResume() {
    	super.onResume();
    	// IsClosingRecoFlow is set by onRightButtonClick. Each add-recommendation screen that
    	// resumes while it is set finishes too, so the whole flow unwinds back through the stack,
    	// and the first resumed screen outside the flow clears the flag.
    	if (ObdemexApplication.IsClosingRecoFlow)
    		if (isActivityAddNewRecommendationFlow()) {
    			finish();
    		} else {
    			ObdemexApplication.IsClosingRecoFlow = false;
    		}
    	if (isLocationServiceNeeded())
    		startLocationListenning();

    	// Counts broadcast while the screen was paused are missed, so the counter is refreshed
    	// from SplashActivity's last known value when the receiver is registered.
    	if (isBehindViewEnabled() && mNotificationView != null) {
    		LocalBroadcastManager.getInstance(this).registerReceiver(
    				mMessageReceiver, new IntentFilter("SplashActivity.INTENT_NOTIFICATIONS_UPDATE"));
    		mNotificationView.setCounterView(SplashActivity.getLastUnreadInAppNotificationsCount());
    	}
    }

    @Override
    public void onPause() {
    	super.onPause();
    	if (isLocationServiceNeeded())
    		stopLocationListenning();
    	// Registration in onResume also required mNotificationView, so the receiver may not be
    	// registered here; any IllegalArgumentException from unregistering is ignored.
    	if (isBehindViewEnabled()) {
    		try {
    			LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    		} catch (IllegalArgumentException e) {
    		}
    	}
    }

    @Override
    public void onClick(View v) {
    	// The menu is closed with animation before the chosen screen opens, so it is not left open
    	// when the user comes back.
    	getSlidingMenu().showContent(true);

    	switch (v.getId()) {
    	// The user frame and the my-recommendations entry both open the connected account's own
    	// profile.
    	case R.id.MenuBehindUserFrame: {
    		startActivity(ProfileActivity.getIntent(mApp.getConnectedAccountId(), this));
    		break;
    	}
    	case R.id.MenuBehindLoginWrapper:
    		goToLogin(true);
    		break;
    	case R.id.MenuBehindFeed:
    		openHomeActivity("HomeActivity.ACTION_START_FEED");
    		break;
    	case R.id.MenuBehindSearch:
    		openHomeActivity("HomeActivity.ACTION_START_SEARCH");
    		break;
    	// Hands the click to the notifications view itself, looked up again from the sliding menu.
    	case R.id.MenuBehindNotifications:
    		NotificationsView notificationView = 
    				(NotificationsView)getSlidingMenu().findViewById(R.id.MenuBehindNotificationsView);
    		notificationView.performNotificationClick();
    		break;
    	case R.id.MenuBehindMyRecommendationsWrapper:
    		startActivity(ProfileActivity.getIntent(mApp.getConnectedAccountId(), this));
    		break;
    	case R.id.MenuBehindTagExperts:
    		Intent tagExpertsIntent = new Intent(getApplicationContext(), TagExpertsActivity.class);
    		startActivity(tagExpertsIntent);
    		break;
    	case R.id.MenuBehindAccountSuggestions:
    		Intent accountSuggestionsIntent = new Intent (getApplicationContext(), AccountSuggestions.class);
    		startActivity(accountSuggestionsIntent);
    		break;
    	case R.id.MenuBehindInviteFriends:
    	{
    		Intent inviteFriendsIntent = new Intent(getApplicationContext(), InviteFriendsActivity.class);
    		startActivity(inviteFriendsIntent);
    	}
    	break;
    	case R.id.MenuBehindPrivacy:{
    		Intent openPrivacyWebView = new Intent(getApplicationContext(), WebViewActivity.class);
    		openPrivacyWebView.putExtra("INTENT_WEBVIEW_URL", getResources().getString(R.string.urlPrivacyPolicy));
    		startActivity(openPrivacyWebView);
    	}
    	break;
    	case R.id.MenuBehindTerms:{
    		Intent openTermsWebView = new Intent(getApplicationContext(), WebViewActivity.class);
    		openTermsWebView.putExtra("INTENT_WEBVIEW_URL", getResources().getString(R.string.urlTermsOfService));
    		startActivity(openTermsWebView);
    	}
    	break;
    	// The session is cleared before moving to login; goToLogin(false) adds no Facebook extra
    	// and finishes this screen.
    	case R.id.MenuBehindLogOutWrapper:
    		mApp.logOut();
    		goToLogin(false);
    		break;

    	default:
    		break;
    	}
    }

    /**
     * The parameter holds either the feed or the search action. On HomeActivity the state changes
     * in place: to the feed, to search, or to continued search after a submitted search. Elsewhere
     * HomeActivity is started with CLEAR_TOP and NEW_TASK, and this screen finishes.
     */
    private void openHomeActivity(String action) {
    	if (this instanceof HomeActivity) {
    		HomeActivity act = (HomeActivity)this;
    		if (action.equals("HomeActivity.ACTION_START_FEED")) {
    			act.mStateLayout = HomeActivity.LAYOUT_STATE_FEED;
    		} else if (action.equals("HomeActivity.ACTION_START_SEARCH")) {
    			if (act.mStateLayoutWasSearchSubmit)
    				act.mStateLayout = HomeActivity.LAYOUT_STATE_SEARCH_CONTINUES;
    			else
    				act.mStateLayout = HomeActivity.LAYOUT_STATE_INITIAL_SEARCH;
    		}
    		act.handleActivityStateLayout();
    	} else {
    		Intent i = new Intent(this, HomeActivity.class);
    		// Only the two known action strings are copied onto the intent; any other value starts
    		// HomeActivity with no action.
    		if (action.equals("HomeActivity.ACTION_START_FEED"))
    			i.setAction("HomeActivity.ACTION_START_FEED");
    		else if (action.equals("HomeActivity.ACTION_START_SEARCH"))
    			i.setAction("HomeActivity.ACTION_START_SEARCH");
    		// CLEAR_TOP returns to an existing HomeActivity and removes the screens above it, and
    		// finish closes this screen even when it is not among them.
    		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startActivity(i);
    		finish();
    	}
    }
    public abstract boolean isActivityAddNewRecommendationFlow();

    /**
     * Subclasses can override this to add keys. The left drawable follows isBehindViewEnabled,
     * matching onLeftButtonClick, and the close button on the right appears only in the
     * add-recommendation flow, matching onRightButtonClick.
     */
    protected Bundle getActionBarBundle() {
    	Bundle bund = new Bundle();
    	if (isBehindViewEnabled())
    		bund.putInt("ActionBarFragment.left_button_draw", R.drawable.btn_sidemenu);
    	else
    		bund.putInt("ActionBarFragment.left_button_draw", R.drawable.btn_back);
		if (isActivityAddNewRecommendationFlow())
			bund.putInt("ActionBarFragment.right_button_draw", R.drawable.close_button);
    	return bund;
    }

    @Override
    public void onLeftButtonClick() {
    	if (isBehindViewEnabled())
    		getSlidingMenu().showMenu();
    	else
    		onBackPressed();
    }
    
    @Override
    public void onRightButtonClick() {
    	// The static flag makes each add-recommendation screen beneath this one finish in turn
    	// from onResume.
    	if (isActivityAddNewRecommendationFlow()) {
        	ObdemexApplication.IsClosingRecoFlow  = true;
        	finish();
        }
    }

    /**
     * Same placeholders and caching as getOptions, but drawn through RoundedBitmapDisplayerCustom
     * and without the RGB_565 setting.
     */
    private DisplayImageOptions getRoundedOptions() {
    		return new DisplayImageOptions.Builder()
    		.showStubImage(R.color.lightGrey)
    		.showImageForEmptyUri(R.drawable.default_recommendation_item_image)
    		.showImageOnFail(R.drawable.default_recommendation_item_image)
    		.cacheInMemory()
    		.cacheOnDisc()
    		.imageScaleType(ImageScaleType.EXACTLY)
    		.displayer(new RoundedBitmapDisplayerCustom())
    		.build();

    }

    /**
     * RGB_565 stores two bytes per pixel and no alpha channel, which halves memory compared with
     * ARGB_8888 for these non-rounded images.
     */
    private DisplayImageOptions getOptions() {
    		return new DisplayImageOptions.Builder()
    		.showStubImage(R.color.lightGrey)
    		.showImageForEmptyUri(R.drawable.default_recommendation_item_image)
    		.showImageOnFail(R.drawable.default_recommendation_item_image)
    		.cacheInMemory()
    		.bitmapConfig(Bitmap.Config.RGB_565)
    		.cacheOnDisc()
    		.imageScaleType(ImageScaleType.EXACTLY)
    		.build();
    }

    /**
     * Prefix from AppKeys for resized image URLs, read once per activity instance on the first
     * load that needs it.
     */
    private String shrinkUrl = null;
    @Override
    public void load(final String url, final ExtendedImageView imageView) {
    	// The tag holds the size suffix saved by an earlier setImageUrlAndLoad, not a URL, so a
    	// view that was already measured loads at once with the same suffix.
    	if (imageView.getTag() != null) {
    		String shrinkUrl = (String) imageView.getTag();
    		setImageUrlAndLoad(url, imageView, shrinkUrl);
    	}
    	else {
    		// An unmeasured view has width 0, so loading waits for its first pre-draw. The
    		// listener removes itself so it runs once, and returning false cancels that one draw
    		// pass.
    		final ViewTreeObserver vto = imageView.getViewTreeObserver(); 
    		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

    			@Override
    			public boolean onPreDraw() {
    				imageView.getViewTreeObserver().removeOnPreDrawListener(this);
    				setImageUrlAndLoad(url, imageView, "");
    				return false;
    			}
    		});
    	}
    }

    /**
     * Adds a size suffix so the server can return an image fitted to the view. An empty URL is
     * only logged and nothing is loaded.
     */
    private void setImageUrlAndLoad(String url, ExtendedImageView imageView, String shrinkSizes) {
    	if (TextUtils.isEmpty(url))
    		Loger.e(TAG, "URL IMAGE IS EMPTY!");
    	else{
    		if ("".equals(shrinkSizes)) {
    			int width = -1, height = -1;
    			// Measured size comes first. Layout params count only when the width is positive,
    			// so MATCH_PARENT (-1) and WRAP_CONTENT (-2) leave no suffix and the URL
    			// unchanged.
    			if (imageView.getWidth() > 0) {
    				width = imageView.getWidth();
    				height = imageView.getHeight();
    			}
    			else if (imageView.getLayoutParams().width > 0) {
    				width = imageView.getLayoutParams().width;
    				height = imageView.getLayoutParams().height;
    			}

    			// Example: a 300 by 200 view gives "&containerwidth=300&containerheight=200",
    			// stored as the tag for later loads. URLs containing googleapis never get a
    			// suffix.
    			if (width > 0 && !url.contains("googleapis")) {
    				shrinkSizes = "&containerwidth=" + width + "&containerheight=" + height;				
    				imageView.setTag(shrinkSizes);
    			}
    		}

    		if (!shrinkSizes.equals("")) {
    			if (shrinkUrl == null)
    				shrinkUrl = mKeys.getValue(AppKeys.OBDEMEX_API_IMAGE_CONTROLLER);
    			// The result is prefix, then the original URL, then the suffix.
    			url = shrinkUrl + url + shrinkSizes;
    		}

    		if (mImageLoaderOptions == null)
    			mImageLoaderOptions = getOptions();

    		if (mRoundedImageLoaderOptions == null)
    			mRoundedImageLoaderOptions = getRoundedOptions();

    		if (imageView.mRoundedPixels == 0)
    			ImageLoader.getInstance().displayImage(url, imageView, mImageLoaderOptions);
    		else
    			ImageLoader.getInstance().displayImage(url, imageView, mRoundedImageLoaderOptions);
    	}
    }

    /**
     * Parses a string resource as an integer; for example a resource value of "30" gives 30, and
     * non-numeric text throws NumberFormatException.
     */
    public int getInteger(int sourceId) {
    	return Integer.valueOf(getString(sourceId));
    }

    public Location getLastKnownLocation() {
    	return BaseActivity.LastKnownLocation;
    }

    /**
     * Latitude and longitude joined by a comma, for example 10.5 and -20.25 give "10.5,-20.25";
     * null when there is no fix.
     */
    public String getLocationCoordinates() {
    	return BaseActivity.LastKnownLocation == null ? null
    			: new StringBuilder(String.valueOf(BaseActivity.LastKnownLocation.getLatitude())).append(",").
    			append(BaseActivity.LastKnownLocation.getLongitude()).toString();
    }


    /**
     * The static listeners are bound to this activity again because another activity may have been
     * created since this one's onCreate.
     */
    protected void startLocationListenning() {
    	gpsLocationListener.setLocationHandler(this);
    	networkLocationListener.setLocationHandler(this);
    	mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

    	// getting GPS status
    	boolean gpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    	// getting network status
    	boolean netEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

    	// Fine accuracy with no cost allowed; passing true to getBestProvider limits the choice to
    	// enabled providers, and null means none matched.
    	Criteria criteria = new Criteria();
    	criteria.setAccuracy(Criteria.ACCURACY_FINE);
    	criteria.setCostAllowed(false);

    	String best = mLocationManager.getBestProvider(criteria, true);
    	Location lastKnownLocation = null;
    	if (best != null)
    		lastKnownLocation = mLocationManager.getLastKnownLocation(best);
    	// A cached fix is fed through the GPS listener at once, so the screen gets a position
    	// before the first live update arrives.
    	if (lastKnownLocation != null)
    		gpsLocationListener.onLocationChanged(lastKnownLocation);

    	if (gpsEnabled || netEnabled || lastKnownLocation != null) {
    		Loger.d("LOCATION", "gpsEnabled : " + gpsEnabled + ", netEnabled : " + netEnabled);
    	}

    	// Per the LocationManager API, the interval is in milliseconds and the distance in meters;
    	// both come from integer resources.
    	int gpsRequestMinInterval = (int)getResources().getInteger(R.integer.gps_request_min_interval);
    	int gpsRequestLocationDistanceMin = (int)getResources().getInteger(R.integer.gps_request_distance_minimal_meters);

    	// Both providers are requested whatever the enabled flags above say; those flags only feed
    	// the log line.
    	mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, gpsRequestMinInterval, gpsRequestLocationDistanceMin, networkLocationListener);
    	mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsRequestMinInterval, gpsRequestLocationDistanceMin, gpsLocationListener);
    }

    protected void stopLocationListenning() {
    	// Removes both static listeners from the manager obtained in startLocationListenning.
    	mLocationManager.removeUpdates(networkLocationListener);
    	mLocationManager.removeUpdates(gpsLocationListener);
    }

    /**
     * Empty in this class; subclasses override it to react to a new fix.
     */
    public void onNewLocation(Location locFromGps) {

    }

    private void askLocationDialog() {
    	// Not cancelable, so the back key cannot dismiss it. OK opens the system location settings
    	// and No only closes the dialog.
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this); 
    	// Set Dialog Title
    	alertDialogBuilder.setTitle(R.string.obdemex_use_location_services_dialog);

    	// Set Dialog Message
    	alertDialogBuilder
    	.setMessage(R.string.would_you_like_to_turn_your_location_services_on_)
    	.setCancelable(false)
    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    			Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    			startActivity(settingsIntent);
    		}
    	})

    	.setNegativeButton(R.string.no,new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int id) {
    			dialog.cancel();
    		}
    	});

    	// Create Alert Dialog
    	AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
    }
    
    /**
     * forceLogin chooses the toast text and is passed on, so a forced login opens LoginActivity
     * with the CONNECT_FACEBOOK extra; the static connected flag is cleared first.
     */
    @Override
    public void handleUserNotLoggedIn(boolean forceLogin) {
		if (forceLogin)
			Toast.makeText(this, R.string.msg_force_login, Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(this, R.string.msg_login_first, Toast.LENGTH_SHORT).show();
		ObdemexApplication.isUserConnected = false;
		goToLogin(forceLogin);
    }
      
    /**
     * CLEAR_TOP removes any screens above an existing LoginActivity, and this screen finishes
     * whatever the flag.
     */
    private void goToLogin(boolean forceLogin) {

		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (forceLogin){
			intent.putExtra("CONNECT_FACEBOOK", forceLogin);
		}
		
		startActivity(intent);
		finish();
	}

    /**
     * The message is always handed to the reporter first; a null or empty message shows the
     * generic could-not-perform toast instead.
     */
    public void notifyErrorToUser(String errorMsgToUser) {
    	Tools.reportErorToAcra(errorMsgToUser);
    
    	if (!TextUtils.isEmpty(errorMsgToUser))
    		Toast.makeText(this, errorMsgToUser, Toast.LENGTH_LONG).show();
    	else
    		Toast.makeText(this, R.string.msg_error_couldnt_perform_action,	Toast.LENGTH_LONG).show();
    }

	/**
	 * Entry point of the add-recommendation flow. Without a connected user, or with neither an
	 * item nor a suggestion, the user is sent to login. A request is created from flow only when
	 * none is given; with both r and flow null, null is passed on. An item without an image goes
	 * to picture selection; an item with an image, or a suggestion when item is null, goes to the
	 * size check.
	 */
	public void obdemexIt(ItemBasicDetails item, RecommendationsSuggestions.SuggestedItem suggestion, ImageMetaData meta,
			EditItemActivity.CreationFlowId flow, String itemSourceTypeApi, ReqSendNewRecommendation r,
			boolean isSkipRecommendationStages) {
		if (!mApp.isUserConnectedToObdemex() || (item == null && suggestion == null)) {
			handleUserNotLoggedIn(false);
			
		}
		else {
			if (r == null && flow != null) {
				r = new ReqSendNewRecommendation();
				r.favoriteCreationFlow = flow.code;
			}

			if (item != null && !item.isImageExists)
				selectImage(item, itemSourceTypeApi, suggestion, isSkipRecommendationStages, r);
			else
				if ((item != null && item.isImageExists) || suggestion != null)
					useImageIfSizeIsEnough(item, itemSourceTypeApi, suggestion, isSkipRecommendationStages, r);

		}
	}

	/**
	 * Starts the flow for an item with a creation flow and no existing request.
	 */
	public void ObdemexIt(ItemBasicDetails item, EditItemActivity.CreationFlowId flow, String itemSourceTypeAPI) {
		obdemexIt(item, null, null, flow, itemSourceTypeAPI, null, false);
	}

	/**
	 * Starts the flow for an item with an existing request; flow is null, so r is passed on
	 * unchanged.
	 */
	public void ObdemexIt(ItemBasicDetails item, String itemSourceTypeAPI, ReqSendNewRecommendation r) {
		obdemexIt(item, null, null, null, itemSourceTypeAPI, r, false);
	}

	/**
	 * Downloads the image; if it reaches the configured minimal height and width it is used
	 * (cropped, or returned directly when skipping the recommendation stages),
	 * otherwise the user is sent to select another picture.
	 */
	private void useImageIfSizeIsEnough(final ItemBasicDetails item, final String itemSourceTypeApi, final RecommendationsSuggestions.SuggestedItem suggestion,
			final boolean isSkipRecommendationStages, final ReqSendNewRecommendation r) {
		AsyncResultInterface imageResultInterface = new AsyncResultInterface() {

			@Override
			public void onResult(Bitmap bmp) {
				// The limits are read from AppKeys on each result. Example: with a minimum height
				// of 300 and width of 400, a 500 wide by 350 high bitmap passes, while one 250
				// high, or a null bitmap from a failed download, goes to picture selection.
				if (bmp == null || bmp.getHeight() < Integer.valueOf(mKeys.getValue(AppKeys.OBDEMEX_IMAGE_HEIGHT))
						|| bmp.getWidth() < Integer.valueOf(mKeys.getValue(AppKeys.OBDEMEX_IMAGE_WIDTH)))
					selectImage(item, itemSourceTypeApi, suggestion, isSkipRecommendationStages, r);
				else
					if (isSkipRecommendationStages) {
						// Sizes are stored height first, then width. The URL comes from the item,
						// or from the suggestion when there is no item.
						ArrayList<Integer> sizes = new ArrayList<Integer>();
						sizes.add(bmp.getHeight());
						sizes.add(bmp.getWidth());
						Intent i = new Intent();
						i.putExtra(INTENT_SELECTED_PICTURE_URL, item != null ? item.imageURL : suggestion.Image);
						i.putExtra(INTENT_SELECTED_PICTURE_SIZES, sizes);
						// The result is fed straight into this activity's onActivityResult as if a
						// picture had been picked; the base version ignores this request code, so
						// screens that use this path handle it in their own override.
						onActivityResult(reqCodes.NEW_RECOMMENDATION_PICTURE_SELECTION.ordinal(),
								RESULT_OK, i);
					}
					else {
						// An item takes priority, so a suggestion given with an item only adds its
						// category and id to the crop intent.
						if (item != null)
							cropItemImage(item, itemSourceTypeApi, suggestion, r);
						else if (suggestion != null)
							cropSuggestionImage(suggestion, r);
					}

			}

			@Override
			public void onProgress(Integer progress) {
			}
		};
		// Same priority as above: the item's URL when there is an item, otherwise the suggestion's
		// image.
		String imageUrl;
		if (item != null)
			imageUrl = item.imageURL;
		else
			imageUrl = suggestion.Image;
		// The size check above runs when the downloader reports back through onResult.
		new ImageDownloader(imageResultInterface).execute(imageUrl);

	}

	/**
	 * Starts SearchPicturesActivity to select a picture for the item or suggestion.
	 */
	private void selectImage(final ItemBasicDetails item, final String itemSourceTypeApi, final RecommendationsSuggestions.SuggestedItem suggestion,
			boolean isSkipRecommendationStages, final ReqSendNewRecommendation r) {
		// The title extra is the category name when the item has one, otherwise the item title; a
		// suggestion's title is put later and replaces either.
		Intent openSelectImage = new Intent(this, SearchPicturesActivity.class);
		openSelectImage.putExtra("SearchPicturesActivity.INTENT_IS_SKIP_ADD_RECOMMENDATION_STAGES", isSkipRecommendationStages);
		if (item != null)
			openSelectImage.putExtra("EditItemActivity.EXISTING_ITEM", item);
		openSelectImage.putExtra("NewRecoService.intent_rec_data", r);
		openSelectImage.putExtra("EditItemActivity.INTENT_SOURCE_TYPE_API", itemSourceTypeApi);
		if (item != null) {
			if (item.itemCategory != null)
				openSelectImage.putExtra("SearchPicturesActivity.INTENT_ITEM_TITLE", item.itemCategory.categoryName);
			else
				openSelectImage.putExtra("SearchPicturesActivity.INTENT_ITEM_TITLE", item.itemTitle);
		}
		
		if (suggestion != null) {
			openSelectImage.putExtra("SearchPicturesActivity.INTENT_ITEM_TITLE", suggestion.Title);
			openSelectImage.putExtra("EditItemActivity.INTENT_CATEGORY", suggestion.SuggestionCategory);
			openSelectImage.putExtra("EditItemActivity.INTENT_SUGGESTION_ID", String.valueOf(suggestion.ItemID));
		}

		// A result is expected only when the stages are skipped, under
		// NEW_RECOMMENDATION_PICTURE_SELECTION; otherwise the picker runs as a plain start.
		if (isSkipRecommendationStages)
			startActivityForResult(openSelectImage, reqCodes.NEW_RECOMMENDATION_PICTURE_SELECTION.ordinal());
		else
			startActivity(openSelectImage);

	}

	/**
	 * Starts CropActivity with the item's online image.
	 */
	private void cropItemImage(final ItemBasicDetails item, final String itemSourceTypeApi, final RecommendationsSuggestions.SuggestedItem suggestion, 
			ReqSendNewRecommendation r) {
		// Opens the crop screen with the item and its image URL; the suggestion adds category and
		// id only when present.
		Intent i = new Intent(this, CropActivity.class);
		i.putExtra("EditItemActivity.EXISTING_ITEM", item);
		i.putExtra("CropActivity.crop_picture_onlione", item.imageURL);
		i.putExtra("EditItemActivity.INTENT_SOURCE_TYPE_API", itemSourceTypeApi);
		if (suggestion != null) {
			i.putExtra("EditItemActivity.INTENT_CATEGORY", suggestion.SuggestionCategory);
			i.putExtra("EditItemActivity.INTENT_SUGGESTION_ID", String.valueOf(suggestion.ItemID));
		}
		i.putExtra("NewRecoService.intent_rec_data", r);
		startActivity(i);
	}
	
	/**
	 * Used when there is no item: the image, category, id and title all come from the suggestion.
	 */
	private void cropSuggestionImage(RecommendationsSuggestions.SuggestedItem suggestion, ReqSendNewRecommendation r) {
		Intent openCropActivity = new Intent(this, CropActivity.class);
		openCropActivity.putExtra("CropActivity.crop_picture_onlione", suggestion.Image);
		openCropActivity.putExtra("EditItemActivity.INTENT_CATEGORY", suggestion.SuggestionCategory);
		openCropActivity.putExtra("EditItemActivity.INTENT_SUGGESTION_ID", String.valueOf(suggestion.ItemID));
		openCropActivity.putExtra("SearchPicturesActivity.INTENT_ITEM_TITLE", suggestion.Title);
		openCropActivity.putExtra("NewRecoService.intent_rec_data", r);
		startActivity(openCropActivity);
	}
	
    public Boolean isOwnActivityViewed(long accountId) {
    	return mApp.isOwnActivityViewed(accountId);
    }

    /**
     * The photo is written to a file named by the current time in milliseconds in the public
     * pictures directory. The URI is kept in the field because onActivityResult reads it from
     * there for camera results.
     */
    protected void onCameraButtonClicked() {
    	String fileDirName = Environment.DIRECTORY_PICTURES;
    	File path = Environment.getExternalStoragePublicDirectory(fileDirName);
    	File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
    	mImageCaptureUri = Uri.fromFile(file);

    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
    	intent.putExtra("return-data", true);
    	startActivityForResult(intent, reqCodes.ACTIVITY_CAMERA_PIC_REQUEST.ordinal());
    }

    /**
     * The returned content URI is read from the result data in onActivityResult.
     */
    protected void onGalleryButtonClicked() {
    	Intent intent = new Intent();
    	intent.setType("image/*");
    	intent.setAction(Intent.ACTION_GET_CONTENT);
    	startActivityForResult(Intent.createChooser(intent, "Complete action using"),
    			reqCodes.ACTIVITY_GALLERY_PIC_REQUEST.ordinal());
    }

    /**
     * Starts the item search with nearby results first, and a request already marked as a
     * web-gallery image from the menu flow.
     */
    protected void onWebButtonClicked() {
    	Intent intent = new Intent(this, SearchItemActivity.class);
    	intent.putExtra("SearchItemActivity.NEARBY_SEARCH_FIRST", true);
    	ReqSendNewRecommendation r = new ReqSendNewRecommendation();
    	r.recommendationData.imageSourceTypeID = EditItemActivity.ImageSourceTypeId.WebGallery.code;
    	r.favoriteCreationFlow = EditItemActivity.CreationFlowId.AddRecommendationFromMenu.code;
    	intent.putExtra("NewRecoService.intent_rec_data", r);
    	startActivity(intent);
    }

    /**
     * Recommendations use the reco URL and text resources, and every other object type uses the
     * display ones; objectId fills the URL, then the name and that URL fill the text.
     */
    @SuppressLint("StringFormatMatches")
	@Override
    public void onShareClick(ShareObjectTypeEnum objectType, String objectName,
    		long objectId) {
		
		String shareUrl;
		String shareText;
		
		if(objectType == ShareObjectTypeEnum.RECOMMENDATION){
			shareUrl = getString(R.string.shareRecoUrl, objectId);
			shareText = getString(R.string.shareRecoText, objectName, shareUrl);
		}else{
			shareUrl = getString(R.string.shareDisplayUrl, objectId);
			shareText = getString(R.string.shareDisplayText, objectName, shareUrl);
		}
		
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, "Share Using"));
    }
	
	/**
	 * Chooses the AddYourOwn creation flow in onActivityResult when true, and the menu flow when
	 * false; nothing in this class sets it.
	 */
	boolean isAddYourOwnClicked = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Screens in the add-recommendation flow skip this handling. Only successful camera or
    	// gallery results continue, and both end in CropActivity with the picture URI as a string.
    	if (!isActivityAddNewRecommendationFlow())
    		if ((requestCode == reqCodes.ACTIVITY_CAMERA_PIC_REQUEST.ordinal() ||
    		requestCode == reqCodes.ACTIVITY_GALLERY_PIC_REQUEST.ordinal()) &&
    		resultCode == RESULT_OK)
    		{
    			ReqSendNewRecommendation r = new ReqSendNewRecommendation();
    			if (isAddYourOwnClicked)
    				r.favoriteCreationFlow = EditItemActivity.CreationFlowId.AddYourOwn.code;
    			else
    				r.favoriteCreationFlow = EditItemActivity.CreationFlowId.AddRecommendationFromMenu.code;
    			if (requestCode == reqCodes.ACTIVITY_CAMERA_PIC_REQUEST.ordinal())
    				r.recommendationData.imageSourceTypeID = EditItemActivity.ImageSourceTypeId.Camera.code;
    			else if (requestCode == reqCodes.ACTIVITY_GALLERY_PIC_REQUEST.ordinal()) {
    				r.recommendationData.imageSourceTypeID = EditItemActivity.ImageSourceTypeId.DeviceGallery.code;
    				// Gallery results replace the stored URI with the one returned in the data,
    				// while camera results use the file URI set before capture.
    				mImageCaptureUri = data.getData();
    				Loger.d("BUG", "uri : " + mImageCaptureUri.toString());
    			}

    			Intent intent = new Intent(this, CropActivity.class);
    			intent.putExtra("NewRecoService.intent_rec_data", r);
    			intent.putExtra("CropActivity.crop_picture", mImageCaptureUri.toString());
    			startActivity(intent);
    		}
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Keeps the camera output URI across recreation, since the camera app can run while this
    	// activity is destroyed.
    	outState.putParcelable(STATE_IMAGE_CAPTURE_URI, mImageCaptureUri);
    	super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	mImageCaptureUri = savedInstanceState.getParcelable(STATE_IMAGE_CAPTURE_URI);
    }

    // Notifications
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		Loger.d("NOTIFICATIONS", "onReceive base");
    		// Get extra data included in the Intent
    		int receivedNotificationCounter = intent.getIntExtra("NotificationCounter", 0);
    		mNotificationView.setCounterView(receivedNotificationCounter);
    	}
    };

    protected void showProgressDialog(String msg) {
    	// Shows a title-less dialog and keeps it so dismissPrograssDialog and onDestroy can close
    	// it.
    	mProgress = ProgressDialog.show(this, "", msg);
    }

    protected void dismissPrograssDialog() {
			// The reference is cleared only when the dialog was still showing.
			if(mProgress != null && mProgress.isShowing()) {
				Loger.d("DISMISS", "dismissed the dialog");
				mProgress.dismiss();
				mProgress = null;
			}
    }

    /**
     * Returns true on the first two calls and false afterwards, with the count kept in default
     * preferences. Trace: a stored 0 becomes 1 and returns true, 1 becomes 2 and returns true, 2
     * returns false.
     */
    public boolean showRecommendationMenuSentence() {
    	boolean showSentence = true;
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    	if (prefs.getInt(PREFS_RECOMMENDATIONS_MENU_COUNTER, 0) == 0) {
    		prefs.edit().putInt(PREFS_RECOMMENDATIONS_MENU_COUNTER, 1).commit();
    	} else 
    		if (prefs.getInt(PREFS_RECOMMENDATIONS_MENU_COUNTER, 0) != 2)
    			prefs.edit().putInt(PREFS_RECOMMENDATIONS_MENU_COUNTER, 2).commit();
    		else
    			showSentence = false;

    	return showSentence;
    }

    @Override
    public void onLikeClick(final Boolean isLike, final LikeObjectTypeEnum objectType, final long objectId) {
    	LikeActionTypeEnum late = isLike ? LikeActionTypeEnum.Like : LikeActionTypeEnum.Unlike;
    	// On error the screen is told the state before the request, which is the opposite of
    	// isLike; for example a failed Like passes false.
    	mAtomic.like(late, objectType, objectId, new ApiAtomicMethods.OnAtomicCommandFinished<Like.LikeResponse>() {

    		@Override
    		public void onAtomicSuccess(Like.LikeResponse result) {
    			refreshScreenAfterAction();
    		}

    		@Override
    		public void onAtomicError(String data) {
    			notifyErrorToUser(data);
    			refrashScreenAfterLikeError(!isLike, objectType, objectId);
    		}

    		@Override
    		public void onAtomicErrorNotLogin() {
    			handleUserNotLoggedIn(false);
    		}
    	});

    }

    /**
     * Empty by default; subclasses override to give the liked object back the state it had
     * before the request.
     */
    protected void refrashScreenAfterLikeError(Boolean isLikeBeforeRequest, LikeObjectTypeEnum objectType, long objectId) {
    }

    /**
     * Empty hook, called after a successful like; subclasses override it to reload their data.
     */
    protected void refreshScreenAfterAction() {
    }

    @Override
    public void onFollowClick(FollowActionTypeEnum followAction,
    		long accountId) {
    	// A success needs no follow-up here; errors show a toast, and a not-logged-in error sends
    	// the user to login without forcing Facebook.
    	mAtomic.follow(followAction, FollowObjectTypeEnum.ACCOUNT, accountId, 
    			new ApiAtomicMethods.OnAtomicCommandFinished<Follow.FollowResponse>() {

    		@Override
    		public void onAtomicSuccess(Follow.FollowResponse result) {
    		}

    		@Override
    		public void onAtomicError(String data) {
    			notifyErrorToUser(data);
    		}

    		@Override
    		public void onAtomicErrorNotLogin() {
    			handleUserNotLoggedIn(false);
    		}
    	}
    			);

    }

    protected void refrashScreenAfterFollowError(boolean isFollowingBeforeRequest) {
    }
}
