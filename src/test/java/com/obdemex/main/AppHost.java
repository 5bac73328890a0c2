package com.obdemex.main;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdemex.main.View.Base.BaseActivity;
import com.obdemex.main.View.Screens.LoginScreen.LoginActivity;

import com.facebook.Session;

import org.acra.ACRA;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.SharedServer;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as the phone does it for the app: starts the stub server, launches the
 * activity the manifest names as launcher, and starts each activity the app asks for.
 */
public final class AppHost {

	public static final int SERVER_PORT = 18080;

	private AppHost() {
	}

	/**
	 * Starts the stub server once for the whole run, then gives every caller a fresh store. This
	 * machine has no crash-report backend, so crash reporting is off and a crash shows as such.
	 */
	public static StubServer startServer() throws Exception {
		ACRA.getErrorReporter().setEnabled(false);
		StubServer server = SharedServer.get(SERVER_PORT);
		server.reset();
		// A new install: no Facebook session yet, whatever an earlier test in this process did,
		// no location fix or other static state of its screens, and no receiver of its screens in
		// the support library's broadcast manager (one a process).
		Session.setActiveSession(null);
		BaseActivity.LastKnownLocation = null;
		ObdemexApplication.isUserConnected = false;
		ObdemexApplication.IsClosingRecoFlow = false;
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		while (nextStarted() != null)
			;
		return server;
	}

	/** Launches the manifest's MAIN/LAUNCHER activity, as the home screen does. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		return start(main);
	}

	/** Starts the activity an intent names, through its whole start-up. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	/**
	 * Signs in with the Facebook stand-in's token (fb-token-1 unless set), as the app's own
	 * "connect" does, and returns the screen the intro flow opens after it.
	 */
	public static Activity signIn() throws Exception {
		start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("CONNECT_FACEBOOK", true));
		return follow();
	}

	/** Runs what is queued on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background requests finish and their results reach the main thread, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
			idle();
		}
	}

	/** The next activity the app asked the system to start, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start another activity, then starts it. */
	public static Activity follow() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		if (next[0].getComponent() == null) throw new AssertionError("started " + next[0]);
		return start(next[0]);
	}

	/** Starts the service of that class the app asked for, as the system does. */
	public static void startService(Class<? extends Service> type) {
		Intent intent;
		while (!(intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName()
				.equals(type.getName()))
			;
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
	}

	/** The texts a person sees on the screen. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}
}
