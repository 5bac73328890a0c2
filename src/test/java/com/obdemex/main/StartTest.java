package com.obdemex.main;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.obdemex.main.View.Screens.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void launcherIsTheSplashWithItsLoadingAnimation() throws Exception {
		AppHost.startServer();
		Activity splash = AppHost.launch();
		assertEquals(SplashActivity.class, splash.getClass());
		ImageView loading = (ImageView) splash.findViewById(R.id.loadingProgress);
		assertTrue(loading.getBackground() instanceof AnimationDrawable);
	}
}
