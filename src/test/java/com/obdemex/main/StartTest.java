/*
 * Robolectric tests for the app's start, run against a stub server that setUp starts before each
 * test. The tests cover splash and session, the store redirect for a minimum version, deep links,
 * Facebook sign-in, skip, the side menu, log out, the unread badge and push notifications. Most
 * tests launch, follow the splash to its next screen and then act. Results are read from the
 * application object, the started intents, toasts and the server's record of calls. The Facebook
 * token comes from the obdemex.facebookToken system property, so a test that changes it must clear
 * it again.
 */
package com.obdemex.main;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.obdemex.main.Control.AppKeys;
import com.obdemex.main.View.Screens.DisplayScreen.DisplayActivity;
import com.obdemex.main.View.Screens.HomeScreen.HomeActivity;
import com.obdemex.main.View.Screens.LoginScreen.LoginActivity;
import com.obdemex.main.View.Screens.SplashActivity;
import com.obdemex.main.View.Screens.TagExperts.TagExpertsActivity;
import com.obdemex.main.View.Screens.WebViewScreen.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the app's start: splash, session, sign-in, side menu, log out, deep links, push. */
@RunWith(AppTestRunner.class)
public class StartTest {

	private StubServer server;
	private ObdemexApplication app;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		// The application is cast so the tests can read its session, account and traffic-lead
		// state directly.
		app = (ObdemexApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void splashCreatesASessionLoadsTheKeysAndOpensHome() throws Exception {
		Activity splash = AppHost.launch();
		assertEquals(SplashActivity.class, splash.getClass());
		assertTrue(((ImageView) splash.findViewById(R.id.loadingProgress)).getBackground() instanceof AnimationDrawable);

		Activity home = AppHost.follow();
		assertEquals(HomeActivity.class, home.getClass());
		assertTrue(app.getSessionId() > 0);
		// The key's value comes from the server's key list, which shows the splash loaded the keys
		// before opening Home.
		assertEquals("50000", AppKeys.getInstance(home).getValue(AppKeys.API_DEFAULT_MAX_DISTANCE));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aMinimumVersionAboveTheAppsSendsTheUserToTheStore() throws Exception {
		// A minimum API version of "2" is set above the app's own version.
		server.setKey("OBDEMEX_MIN_API_VERSION", "2");
		Activity splash = AppHost.launch();
		Intent[] next = new Intent[1];
		// A one-element array holds the intent, since the lambda can't assign a local variable;
		// the wait repeats until some intent has been started.
		AppHost.waitFor(() -> (next[0] = AppHost.nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, next[0].getAction());
		assertEquals("market", next[0].getData().getScheme());
		assertEquals(app.getString(R.string.msg_version_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aDeepLinkOpensItsScreenAndKeepsTheTrafficLead() throws Exception {
		// The link names board 201 with traffic lead id 7 and is aimed at the splash the way a
		// browser link would be.
		AppHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("obdemex://board/201?tlid=7"))
				.setClass(app, SplashActivity.class));
		Activity display = AppHost.follow();
		assertEquals(DisplayActivity.class, display.getClass());
		assertEquals(201L, display.getIntent().getLongExtra("com.obdemex.main.View.BaseRestActivity.leadingId", 0));
		// The tlid query parameter ends up on the application as 7.
		assertEquals(7L, app.tlid);
	}

	@Test
	public void signingInWithFacebookLogsInToTheServerAndStoresTheAccount() throws Exception {
		AppHost.launch();
		AppHost.follow();
		Activity next = AppHost.signIn();
		assertEquals(HomeActivity.class, next.getClass());
		assertEquals("Dana", app.getConnectedAccount().firstName);
		assertEquals(1L, app.getConnectedAccountId());
		// The session names the app's own platform and the login Facebook: the server tells them apart.
		assertNotEquals(server.calls("CreateSession").get(0).get("frameworkPlatformID"), server.calls("Login").get(0).get("platformID"));
	}

	@Test
	public void anOpenFacebookSessionSignsInOnceWithoutTheButton() throws Exception {
		AppHost.launch();
		AppHost.follow();
		Session session = new Session.Builder(app).build();
		Session.setActiveSession(session);
		// The session is opened before the login screen starts, so that screen finds it already
		// open.
		session.open("fb-token-1");
		AppHost.start(new Intent(app, LoginActivity.class));
		assertEquals(HomeActivity.class, AppHost.follow().getClass());
		// Half a second of waiting followed by no further started screen shows the sign-in
		// happened only once.
		Thread.sleep(500);
		AppHost.idle();
		assertNull(AppHost.nextStarted());
		assertTrue(app.isUserConnectedToObdemex());
	}

	@Test
	public void aTokenTheServerDoesNotKnowShowsItsMessage() throws Exception {
		// Set before the launch so the login button opens its session with a token the server does
		// not know; the finally block restores the default for later tests.
		System.setProperty("obdemex.facebookToken", "fb-token-none");
		try {
			AppHost.launch();
			AppHost.follow();
			AppHost.start(new Intent(app, LoginActivity.class).putExtra("CONNECT_FACEBOOK", true));
			// Waiting for more than one toast is how the test detects the server's message.
			AppHost.waitFor(() -> ShadowToast.shownToastCount() > 1);
			assertFalse(app.isUserConnectedToObdemex());
			assertNull(AppHost.nextStarted());
		} finally {
			System.clearProperty("obdemex.facebookToken");
		}
	}

	@Test
	public void skipOpensAnAnonymousSession() throws Exception {
		AppHost.launch();
		AppHost.follow();
		long before = app.getSessionId();
		Activity login = AppHost.start(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.LoginSkip).performClick();
		Activity home = AppHost.follow();
		assertEquals(HomeActivity.class, home.getClass());
		// Skip replaces the session, so the session id changes.
		assertNotEquals(before, app.getSessionId());
		assertFalse(app.isUserConnectedToObdemex());
	}

	@Test
	public void theSideMenuOpensFromTheActionBarAndItsEntriesOpenTheirScreens() throws Exception {
		AppHost.launch();
		AppHost.follow();
		HomeActivity home = (HomeActivity) AppHost.signIn();
		// The action bar's back button opens the side menu.
		home.findViewById(R.id.backBtn).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.MenuBehindUserName).getVisibility());
		assertEquals("Dana Cohen", ((TextView) home.findViewById(R.id.MenuBehindUserName)).getText().toString());

		home.findViewById(R.id.MenuBehindTerms).performClick();
		Intent terms = AppHost.nextStarted();
		assertEquals(WebViewActivity.class.getName(), terms.getComponent().getClassName());
		assertEquals(app.getString(R.string.urlTermsOfService), terms.getStringExtra("INTENT_WEBVIEW_URL"));

		home.findViewById(R.id.MenuBehindTagExperts).performClick();
		assertEquals(TagExpertsActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theLoggedOutMenusLoginOpensSignInOnceAndConnects() throws Exception {
		AppHost.launch();
		Activity home = AppHost.follow();
		home.findViewById(R.id.backBtn).performClick();
		home.findViewById(R.id.MenuBehindLoginWrapper).performClick();
		Intent login = AppHost.nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("CONNECT_FACEBOOK", false));
		// A second nextStarted giving null proves the login screen was started only once.
		assertNull(AppHost.nextStarted());
		AppHost.start(login);
		assertEquals(HomeActivity.class, AppHost.follow().getClass());
		assertTrue(app.isUserConnectedToObdemex());
	}

	@Test
	public void logOutClearsTheAccountAndGoesBackToSignIn() throws Exception {
		AppHost.launch();
		AppHost.follow();
		Activity home = AppHost.signIn();
		home.findViewById(R.id.backBtn).performClick();
		home.findViewById(R.id.MenuBehindLogOutWrapper).performClick();
		assertEquals(LoginActivity.class, AppHost.follow().getClass());
		assertFalse(app.isUserConnectedToObdemex());
		// Log out clears the stored last session id to 0.
		assertEquals(0L, app.getLastSessionId());
	}

	@Test
	public void theUnreadCountIsPolledAndShownOnTheBadge() throws Exception {
		AppHost.launch();
		AppHost.follow();
		AppHost.signIn();
		// Launching again after sign-in starts Home with the account already connected, which is
		// when the badge is polled.
		AppHost.launch();
		Activity home = AppHost.follow();
		TextView counter = (TextView) home.findViewById(R.id.actionBarNotificationView).findViewById(R.id.notificationsCounter);
		AppHost.waitFor(() -> counter.getVisibility() == View.VISIBLE);
		// The badge must show the server's own unread count for account 1.
		assertEquals(String.valueOf(server.unreadNotifications(1)), counter.getText().toString());
	}

	@Test
	public void aPushShowsANotificationWhoseTapOpensTheLinkThroughTheSplash() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("message", "{\"message\":\"Noam liked your display\",\"link\":\"obdemex://board/201\"}");
		// The service is created directly and handed the push, standing in for a delivered
		// message.
		Robolectric.buildService(GCMIntentService.class).create().get().onStartCommand(push, 0, 1);
		AppHost.waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size() == 1);
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Noam liked your display", ShadowToast.getTextOfLatestToast());

		// The notification's tap intent must resolve to the splash, which then opens the link.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SplashActivity.class.getName(),
				app.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
	}
}
