/*
 * Drives the home-screen widget through Robolectric's shadow widget host to check how its commands
 * behave: one command at a time, the network-error and missing-site paths, the configure screen's
 * refusals, and what deleting a widget leaves. setUp clears every widget and leaves exactly one
 * known site, WidgetJobsTest.SITE. Each test then builds a widget with storedWidget and clicks its
 * views. setNetwork changes what the shadow ConnectivityManager reports. Helpers from
 * WidgetJobsTest play the camera chooser and wait for a picture.
 */
package com.zennenor.android.widgetx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetRepository;
import com.zennenor.android.redx.StandInRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * The rules that the widget's commands rest on: one command at a time, the network and missing-site
 * paths, the configure screen's refusals, and what a deleted widget leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * Shadow of the app's AppWidgetManager; it makes the widget ids and gives back the inflated
	 * view of each one.
	 */
	private ShadowAppWidgetManager host;

	@Before
	public void setUp() {
		host = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
		WidgetJobsTest.resetWidgets();
		// Empties the site list so that only the site put next exists; the "Removed site" of
		// commandsOfAWidgetWhoseSiteIsGoneSaySo is then unknown.
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		// The login matches the account in StandInRecorder, so commands on this site can reach the
		// recorder.
		SiteManager.getInstance().putSite(SiteInfo.create(WidgetJobsTest.SITE, StandInRecorder.USER, StandInRecorder.PASSWORD, "127.0.0.1", "001A2B3C4D5E", false, 8200, 8200, 8200, false));
	}

	/**
	 * Returns the new id. The stored camera status of 1 is what the network test waits to see turn
	 * into 0.
	 */
	private int storedWidget(String site) {
		int id = host.createWidget(MainWidgetProvider.class, R.layout.widget);
		WidgetInfo info = new WidgetInfo(id);
		info.setSiteName(site);
		info.setCameraTitle("Camera 1");
		info.setCameraCount(4);
		info.setCameraStatus(1);
		WidgetRepository.getInstance().saveWidget(AppHost.app(), id, info);
		// Renders the saved settings into the host, so host.getViewFor gives a view whose click
		// targets carry this widget's commands.
		MainWidgetProvider.updateWidget(AppHost.app(), new ComponentName(AppHost.app(), MainWidgetProvider.class),
				AppWidgetManager.getInstance(AppHost.app()), id);
		return id;
	}

	/**
	 * Sets mobile, Wi-Fi and WiMAX alike, with available and connected both equal to up, so every
	 * network type the app checks gives the same answer.
	 */
	private static void setNetwork(boolean up) {
		ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_WIMAX }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, up, up));
		}
	}

	@Test
	public void tapsWhileACommandRunsAreDropped() throws Exception {
		// The first tap on the up view starts a command. The second up tap and the frame tap
		// follow while that command is still running.
		View widget = host.getViewFor(storedWidget(WidgetJobsTest.SITE));
		widget.findViewById(R.id.widgetViewUp).performClick();
		widget.findViewById(R.id.widgetViewUp).performClick();
		widget.findViewById(R.id.widgetImageViewFrame).performClick();
		// Takes the single activity started so far, which is the camera chooser opened by the
		// first tap.
		Intent chooser = WidgetJobsTest.nextIntent(null);
		assertEquals(WidgetTransparentActivity.class.getName(), chooser.getComponent().getClassName());
		AppHost.idle();
		// After idling, no further activity has started, so the two later taps were dropped rather
		// than queued.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetRefresh).getVisibility());

		// Once the camera chooser has ended, the widget takes taps again
		WidgetJobsTest.pickCamera(WidgetJobsTest.startChooser(chooser), 0);
		WidgetJobsTest.tapAndWaitForPicture(widget);
	}

	@Test
	public void refreshWithoutNetworkShowsTheNetworkErrorAndStaysUsable() throws Exception {
		int id = storedWidget(WidgetJobsTest.SITE);
		View widget = host.getViewFor(id);
		setNetwork(false);
		widget.findViewById(R.id.widgetImageViewFrame).performClick();
		// Idles until the stored status becomes 0, for at most 250 rounds so a widget that never
		// answers fails the test instead of hanging it.
		for (int i = 0; i < 250 && WidgetRepository.getInstance().loadWidget(AppHost.app(), id).getCameraStatus() != 0; i++) {
			AppHost.idle();
		}
		// One more idle round lets any work queued after the status change run before the picture
		// is checked.
		AppHost.idle();
		assertEquals(0, WidgetRepository.getInstance().loadWidget(AppHost.app(), id).getCameraStatus());
		assertTrue(WidgetJobsTest.picture(widget).sameAs(com.zennenor.android.widgetx.redx.BitmapCache.getNetworkErrorBitmap(AppHost.app())));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetRefresh).getVisibility());

		// With the network back, a tap gives a picture again, which shows the error left the
		// widget usable.
		setNetwork(true);
		WidgetJobsTest.tapAndWaitForPicture(widget);
	}

	@Test
	public void commandsOfAWidgetWhoseSiteIsGoneSaySo() throws Exception {
		View widget = host.getViewFor(storedWidget("Removed site"));
		String gone = AppHost.app().getString(R.string.RS_WIDGET_IPC_FAIL_INFO_NULL);
		int[] views = { R.id.widgetImageViewFrame, R.id.widgetViewUp, R.id.widgetViewDownImageButton };
		for (int view : views) {
			// Resets the toast record so the count and the latest text come from this click only.
			ShadowToast.reset();
			widget.findViewById(view).performClick();
			for (int i = 0; i < 250 && ShadowToast.shownToastCount() == 0; i++) {
				AppHost.idle();
			}
			assertEquals(gone, ShadowToast.getTextOfLatestToast());
		}
		// None of the three commands opened an activity; each one stopped at the toast.
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void configureScreenClosesWhenNoWidgetCanBeSetUp() throws Exception {
		// Six widgets already
		for (int i = 0; i < 6; i++) {
			storedWidget(WidgetJobsTest.SITE);
		}
		// The new widget would be a seventh one, so the screen finishes as soon as it starts and
		// shows the limit toast.
		Activity screen = AppHost.start(new Intent(AppHost.app(), WidgetSiteListActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, host.createWidget(MainWidgetProvider.class, R.layout.widget)));
		assertTrue(screen.isFinishing());
		assertEquals(AppHost.app().getString(R.string.RS_WIDGET_NUMBER_OF_WIDGET_EXCEEDED), ShadowToast.getTextOfLatestToast());

		// No site to show
		WidgetJobsTest.resetWidgets();
		// With no widgets left the count limit no longer applies, so the empty site list is the
		// only reason left to refuse.
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		screen = AppHost.start(new Intent(AppHost.app(), WidgetSiteListActivity.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, host.createWidget(MainWidgetProvider.class, R.layout.widget)));
		assertTrue(screen.isFinishing());
		assertEquals(AppHost.app().getString(R.string.RS_WIDGET_IPC_FAIL_INFO_EMPTY), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletedWidgetForgetsItsSettings() throws Exception {
		int kept = storedWidget(WidgetJobsTest.SITE);
		int deleted = storedWidget(WidgetJobsTest.SITE);
		// Only the deleted id goes in the broadcast. Afterwards both the loaded settings and the
		// id entry must be gone, while the kept widget is untouched.
		AppHost.app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(AppHost.app(), MainWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, deleted));
		AppHost.idle();
		assertNull(WidgetRepository.getInstance().loadWidget(AppHost.app(), deleted));
		assertFalse(WidgetRepository.getInstance().hasWidget(AppHost.app(), deleted));
		assertTrue(WidgetRepository.getInstance().hasWidget(AppHost.app(), kept));
	}
}
