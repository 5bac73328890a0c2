package com.obdemex.main;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The start command (see README): starts the stub server and then the app from its launcher
 * activity, follows the screens it opens and prints each screen's class and visible texts.
 * -Dapp.steps=click:idName,back,... taps views (by their R.id name) or presses Back on the
 * screen in front, as a person would, following the screens after each step.
 */
@RunWith(AppTestRunner.class)
public class AppLauncher {

	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private String lastToast;

	@Test
	public void start() throws Exception {
		AppHost.startServer();
		show(AppHost.launch());
		followScreens();
		for (String step : System.getProperty("app.steps", "").split(",")) {
			if (step.isEmpty())
				continue;
			System.out.println("-- " + step);
			Activity front = screens.peek();
			if (step.equals("back")) {
				front.onBackPressed();
			} else if (step.startsWith("click:")) {
				int id = R.id.class.getField(step.substring(6)).getInt(null);
				front.findViewById(id).performClick();
			}
			followScreens();
		}
	}

	/** Starts every screen the app asks for, until it asks for none within a few seconds. */
	private void followScreens() throws Exception {
		long quietUntil = System.currentTimeMillis() + 4000;
		while (System.currentTimeMillis() < quietUntil) {
			AppHost.idle();
			printToast();
			Intent next = AppHost.nextStarted();
			if (next != null && next.getComponent() != null) {
				show(AppHost.start(next));
				quietUntil = System.currentTimeMillis() + 4000;
			} else if (next != null) {
				System.out.println("(asks the system for " + next.getAction() + " " + next.getData() + ")");
			}
			while (screens.size() > 1 && screens.peek().isFinishing())
				screens.pop();
			Thread.sleep(50);
		}
		System.out.println("== now: " + screens.peek().getClass().getSimpleName() + " " + AppHost.visibleTexts(screens.peek()));
	}

	private void show(Activity activity) {
		screens.push(activity);
		System.out.println("== " + activity.getClass().getName());
		System.out.println("   " + AppHost.visibleTexts(activity));
	}

	private void printToast() {
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast))
			System.out.println("(toast) " + toast);
		lastToast = toast;
	}
}
