package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.activity.layout.ScreenPane;
import com.zennenor.android.rasmobile.activity.layout.ScreenView;
import com.zennenor.android.rasmobile.activity.layout.VideoGridRegistry;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.WatcherManager;
import com.zennenor.android.rasmobile.redx.WatcherSession;
import com.zennenor.android.redx.watcher.RWatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Live watch, from the site list's Live action to Back, against the recorder stand-in (RWatcher:
 * 4 cameras, camera 2 a PTZ camera, 2 alarm outputs).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
	/** Live watch keeps its sessions and video grids in singletons: each test starts without them. */
	@Before
	@After
	public void cleanState() throws Exception {
		WatcherManager.getInstance().setListener(null);
		WatcherManager.getInstance().release();
		for (int i = 0; i < 50 && !WatcherManager.getInstance().isAllDisconnected(); i++) {
			AppHost.idle();
		}
		AppHost.idle();
		((SparseArray<?>) field(VideoGridRegistry.getInstance(), "grids")).clear();
		for (SiteGroup group : SiteGroupManager.getInstance().getGroups()) {
			SiteGroupManager.getInstance().removeGroup(group.getName());
		}
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		TemporalSiteInfo.getInstance().clear();
	}

	@Test
	public void watchShowsTheRecordersCamerasLive() throws Exception {
		Activity watch = watch(8200);
		assertEquals("Office", AppHost.texts(watch.findViewById(11210100)).get(0));
		for (int i = 0; i < 4; i++) {
			assertEquals("Camera " + (i + 1), field(screen(watch, i), "title"));
			assertFalse((Boolean) field(screen(watch, i), "shaded"));
			assertTrue((Boolean) field(screen(watch, i), "liveEnabled"));
			assertTrue(pane(watch, i).isTracking());
		}
		// The connecting dialog is gone.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unreachableRecorderEndsInTheDisconnectMessage() throws Exception {
		Activity watch = watch(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(watch.getString(com.tbeye.android.tbmobile.R.string.RS_WHYDISCONNECT_REASON_4) + "(4)",
				shadowOf(dialog).getMessage().toString());
		assertEquals(watch.getString(com.tbeye.android.tbmobile.R.string.RS_WATCH_CONNECTION_CLOSED), ShadowToast.getTextOfLatestToast());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(watch.isFinishing());
	}

	// ---------------------------------------------------------------------------------------------

	/** Stores a site as the app does, then opens the site list and taps the site's Live action. */
	private static Activity watch(int port) throws Exception {
		SiteManager.getInstance().addSite(SiteInfo.create("Office", "admin", "", "127.0.0.1", "", false, port, port, 8201, false));
		SiteManager.getInstance().save(AppHost.app());
		Activity list = AppHost.next(AppHost.launch());
		View root = list.getWindow().getDecorView();
		root.findViewById(11211400).performClick();
		AppHost.idle();
		root.findViewById(11211511).performClick();
		Activity watch = AppHost.next(list);
		assertEquals(WatchActivity.class, watch.getClass());
		// The recorder answers from its own thread; frames follow every 200 ms.
		for (int i = 0; i < 50 && !(port == 0 ? failed() : live(watch)); i++) {
			AppHost.idle();
		}
		return watch;
	}

	private static boolean live(Activity watch) {
		return pane(watch, 0) != null && pane(watch, 0).isTracking() && !ShadowDialog.getLatestDialog().isShowing();
	}

	private static boolean failed() {
		return !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}

	private static ScreenPane pane(Activity watch, int index) {
		return (ScreenPane) watch.findViewById(0x00ff0000 + index);
	}

	private static ScreenView screen(Activity watch, int index) {
		return (ScreenView) ((android.view.ViewGroup) pane(watch, index).getChildAt(0)).getChildAt(0);
	}

	/** The recorder stand-in behind the live session. */
	private static RWatcher recorder() throws Exception {
		return (RWatcher) field(WatcherManager.getInstance().getSession(0), "watcher");
	}

	static Object field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
