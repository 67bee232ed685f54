package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.zennenor.android.rasmobile.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	@Test
	public void explore() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		list.findViewById(11211113).performClick();
		Activity settings = AppHost.next(list);
		System.out.println("Screen: " + settings.getClass().getSimpleName());
		for (String text : AppHost.texts(settings.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		AppHost.savePng(settings, "target/screens/settings.png");
	}
}
