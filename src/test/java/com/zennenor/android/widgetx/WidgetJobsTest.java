package com.zennenor.android.widgetx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.SplashActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.widgetx.MainWidgetProvider.WidgetMessage;
import com.zennenor.android.widgetx.MainWidgetProvider.WidgetMessage.WidgetCommand;
import com.zennenor.android.widgetx.data.BitmapCache;
import com.zennenor.android.widgetx.data.WidgetInfo;
import com.zennenor.android.widgetx.data.WidgetRepository;
import com.zennenor.android.widgetx.redx.WidgetUpdater;
import com.zennenor.android.widgetx.redx.WidgetWatcherController;
import com.zennenor.android.redx.StandInRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The widget jobs, run from the widget host: ShadowAppWidgetManager places the widget (sending the
 * provider its enable and update broadcasts) and holds the view that the provider's RemoteViews
 * make; the test starts the configure activity as the host does, taps the widget's views (their
 * PendingIntents broadcast to the provider) and starts the activities that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
	static final String SITE = "Shop";

	private ShadowAppWidgetManager host;

	@Before
	public void setUp() throws Exception {
		host = shadowOf(AppWidgetManager.getInstance(AppHost.app()));
		resetWidgets();
		// Settings outlive a test when no settings file is there to load
		AppSettings.getInstance().setUsePasswordLock(false);
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		SiteManager.getInstance().putSite(SiteInfo.create(SITE, StandInRecorder.USER, StandInRecorder.PASSWORD, "127.0.0.1", "001A2B3C4D5E", false, 8200, 8200, 8200, false));
		SiteManager.getInstance().save(AppHost.app());
	}

	/** The widget's state is process-wide: the id set, the shared watcher, the updater and busy. */
	static void resetWidgets() {
		for (int id : WidgetRepository.getInstance().getWidgetIds(AppHost.app(), new TreeSet<Integer>())) {
			WidgetRepository.getInstance().removeWidget(AppHost.app(), id);
		}
		WidgetWatcherController.getInstance().clearCallbackAndStop();
		WidgetUpdater.getInstance().reset();
		MainWidgetProvider.dispatchAction(new WidgetMessage(WidgetCommand.Done, 0), AppHost.app());
		// Done clears busy on the widget's worker thread: wait until it has run
		final CountDownLatch cleared = new CountDownLatch(1);
		MainWidgetProvider.postTask(new Runnable() {
			@Override
			public void run() {
				cleared.countDown();
			}
		});
		try {
			assertTrue(cleared.await(10, TimeUnit.SECONDS));
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Job 4: placing the widget opens its configure screen; the site and camera picked show in it. */
	@Test
	public void placedWidgetShowsThePickedCameraPicture() throws Exception {
		int id = host.createWidget(MainWidgetProvider.class, R.layout.widget);
		Intent query = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(AppHost.app().getPackageName());
		ResolveInfo configure = AppHost.app().getPackageManager().queryIntentActivities(query, 0).get(0);
		Activity siteList = AppHost.start(new Intent(query).setClassName(AppHost.app(), configure.activityInfo.name)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertTrue(siteList instanceof WidgetSiteListActivity);

		ListView sites = AppHost.find(siteList.getWindow().getDecorView(), ListView.class);
		assertTrue(AppHost.texts(sites).contains(SITE));
		sites.performItemClick(sites.getChildAt(0), 0, 0);
		ActivityController<WidgetTransparentActivity> chooser = startChooser(nextIntent(siteList));
		pickCamera(chooser, 1);
		shadowOf(siteList).receiveResult(chooser.getIntent(), shadowOf(chooser.get()).getResultCode(), shadowOf(chooser.get()).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(siteList).getResultCode());
		assertEquals(id, shadowOf(siteList).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		View widget = host.getViewFor(id);
		assertEquals(SITE + " Camera 2", text(widget, R.id.widgetViewUp));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetRefresh).getVisibility());

		// The picture comes with a tap on the frame
		tapAndWaitForPicture(widget);
		WidgetInfo info = WidgetRepository.getInstance().loadWidget(AppHost.app(), id);
		assertEquals(1, info.getSelectedCamera());
		Bitmap picture = picture(widget);
		assertTrue(picture.sameAs(BitmapCache.getInstance().getCachedBitmap(id)));
		assertEquals(320, picture.getWidth());
		assertEquals(SITE + " Camera 2", text(widget, R.id.widgetViewUp));
		assertEquals(WidgetInfo.formatDateTime(AppHost.app(), info.getDateTime()), text(widget, R.id.widgetOSDStatus));
		assertTrue(text(widget, R.id.widgetOSDStatus).length() > 0);
	}

	/** Job 5, refresh: after a reboot the widget asks for a refresh; a tap shows a new picture. */
	@Test
	public void refreshAfterBootShowsANewPicture() throws Exception {
		int id = storedWidget(0, true);
		AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(AppHost.app(), MainWidgetProvider.class));
		AppHost.idle();
		View widget = host.getViewFor(id);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widgetRefresh).getVisibility());
		assertEquals(0, WidgetRepository.getInstance().loadWidget(AppHost.app(), id).getCameraStatus());

		tapAndWaitForPicture(widget);
		WidgetInfo info = WidgetRepository.getInstance().loadWidget(AppHost.app(), id);
		assertEquals(1, info.getCameraStatus());
		assertTrue(info.isImageUpdated());
		assertTrue(picture(widget).sameAs(BitmapCache.getInstance().getCachedBitmap(id)));
		assertEquals(WidgetInfo.formatDateTime(AppHost.app(), info.getDateTime()), text(widget, R.id.widgetOSDStatus));
	}

	/** Job 5, change camera: a tap on the title opens the camera list; the camera picked is shown. */
	@Test
	public void titleTapChangesTheCamera() throws Exception {
		int id = storedWidget(0, false);
		View widget = host.getViewFor(id);
		widget.findViewById(R.id.widgetViewUp).performClick();
		Intent intent = nextIntent(null);
		assertEquals(WidgetTransparentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(SITE, intent.getStringExtra("WATCH_SITENAME"));

		pickCamera(startChooser(intent), 3);
		assertEquals(SITE + " Camera 4", text(widget, R.id.widgetViewUp));
		assertEquals(3, WidgetRepository.getInstance().loadWidget(AppHost.app(), id).getSelectedCamera());
	}

	/** Job 5, launch: the app button starts the app, which opens the live view of the widget's camera. */
	@Test
	public void appButtonLaunchesTheAppOnTheWidgetCamera() throws Exception {
		int id = storedWidget(2, false);
		// The permissions that the user granted at the app's first start
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		host.getViewFor(id).findViewById(R.id.widgetViewDownImageButton).performClick();
		Intent intent = nextIntent(null);
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());

		Activity siteList = AppHost.next(AppHost.start(intent));
		assertTrue(siteList instanceof SiteListActivity);
		// The site list asks for the live view of the widget's camera
		Intent watch = nextIntent(siteList);
		assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
		assertEquals(SITE, watch.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals(2, watch.getIntExtra("INITIAL_CAMERA", -1));
	}

	/** A widget placed and set up earlier: the host holds it, and its settings are stored. */
	private int storedWidget(int camera, boolean imageUpdated) {
		int id = host.createWidget(MainWidgetProvider.class, R.layout.widget);
		WidgetInfo info = new WidgetInfo(id);
		info.setSiteName(SITE);
		info.setSelectedCamera(camera);
		info.setCameraTitle("Camera " + (camera + 1));
		info.setCameraCount(4);
		info.setCameraStatus(1);
		info.setImageUpdated(imageUpdated);
		WidgetRepository.getInstance().saveWidget(AppHost.app(), id, info);
		MainWidgetProvider.updateWidget(AppHost.app(), new ComponentName(AppHost.app(), MainWidgetProvider.class),
				AppWidgetManager.getInstance(AppHost.app()), id);
		return id;
	}

	/** The activity that the app asks to start next (from an activity, or from the app's context). */
	static Intent nextIntent(Activity from) throws Exception {
		for (int i = 0; i < 250; i++) {
			Intent intent = from == null ? null : shadowOf(from).getNextStartedActivity();
			if (intent == null) {
				intent = shadowOf(AppHost.app()).getNextStartedActivity();
			}
			if (intent != null) {
				return intent;
			}
			AppHost.idle();
		}
		return null;
	}

	/** Starts the camera chooser, keeping its controller so that it can be destroyed as the system does. */
	static ActivityController<WidgetTransparentActivity> startChooser(Intent intent) throws Exception {
		assertEquals(WidgetTransparentActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<WidgetTransparentActivity> chooser = Robolectric.buildActivity(WidgetTransparentActivity.class, intent).setup();
		AppHost.idle();
		return chooser;
	}

	/** Picks a camera in the chooser's camera list; the chooser finishes and is destroyed. */
	static void pickCamera(ActivityController<WidgetTransparentActivity> chooser, int camera) throws Exception {
		ListView items = null;
		for (int i = 0; i < 250 && items == null; i++) {
			AppHost.idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			items = latest != null && latest.isShowing() ? latest.getListView() : null;
		}
		assertNotNull(items);
		assertEquals("Camera " + (camera + 1), ((TextView) items.getChildAt(camera)).getText().toString());
		items.performItemClick(items.getChildAt(camera), camera, camera);
		for (int i = 0; i < 250 && !chooser.get().isFinishing(); i++) {
			AppHost.idle();
		}
		assertTrue(chooser.get().isFinishing());
		chooser.pause().stop().destroy();
		AppHost.idle();
	}

	/** Taps the widget's frame and waits until the picture replaces the refresh mark. */
	static void tapAndWaitForPicture(View widget) throws Exception {
		widget.findViewById(R.id.widgetImageViewFrame).performClick();
		for (int i = 0; i < 250 && widget.findViewById(R.id.widgetRefresh).getVisibility() == View.VISIBLE; i++) {
			AppHost.idle();
		}
		assertEquals(View.GONE, widget.findViewById(R.id.widgetRefresh).getVisibility());
	}

	static Bitmap picture(View widget) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widgetImageViewFrame)).getDrawable()).getBitmap();
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}
}
