package com.zennenor.android.rasmobile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The app's start under Robolectric, its host here: the launcher activity, with the launcher's intent,
 * hands over to the site list, whose texts are printed and whose screen is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Activity splash = AppHost.launch();
		Activity screen = AppHost.next(splash);
		assertEquals("com.zennenor.android.rasmobile.activity.SiteListActivity", screen.getClass().getName());
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppHost.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		File png = AppHost.savePng(screen, "target/screens/start.png");
		System.out.println("Saved " + png.getPath());
	}
}
