package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.calendar.VideoScreenView;
import com.zennenor.android.rasmobile.activity.layout.ChannelLayoutView;
import com.zennenor.android.rasmobile.activity.layout.PagedScrollView;
import com.zennenor.android.rasmobile.activity.layout.ScreenPane;
import com.zennenor.android.rasmobile.activity.layout.ScreenView;
import com.zennenor.android.rasmobile.activity.layout.VideoGridRegistry;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.WatcherManager;
import com.zennenor.android.redx.StandInRecorder;
import com.zennenor.android.redx.watcher.RWatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Live watch, from the site list's Live action to Back, against the recorder stand-in (RWatcher:
 * 4 cameras, camera 2 a PTZ camera, 2 alarm outputs).
 */
@RunWith(RobolectricTestRunner.class)
public class WatchJobsTest {
	/** Screens this test opened: the system destroys them once the test is over. */
	private static final List<Activity> opened = new ArrayList<Activity>();

	/**
	 * Live watch keeps its sessions, video grids and message subscribers in singletons: each test
	 * starts without them.
	 */
	@Before
	@After
	public void cleanState() throws Exception {
		// Drives the lifecycle through Instrumentation directly, in the order pause, stop,
		// destroy, and skips screens that are already destroyed.
		Instrumentation system = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		for (Activity activity : opened) {
			if (!activity.isDestroyed()) {
				system.callActivityOnPause(activity);
				system.callActivityOnStop(activity);
				system.callActivityOnDestroy(activity);
			}
		}
		opened.clear();
		WatcherManager.getInstance().setListener(null);
		WatcherManager.getInstance().release();
		// Waits up to 50 idle rounds for all sessions to report disconnected; the extra idle
		// afterwards runs whatever they posted.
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
		DebugFlags.multiCameraWatchEnabled = false;
	}

	@Test
	public void watchShowsTheRecordersCamerasLive() throws Exception {
		Activity watch = watch(8200);
		// The first text under view 11210100 is the site's name.
		assertEquals("Office", AppHost.texts(watch.findViewById(11210100)).get(0));
		for (int i = 0; i < 4; i++) {
			// Reads private fields of each ScreenView: the titles are Camera 1 to Camera 4, none
			// is shaded and live is enabled.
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
		// Port 0 reaches nothing; watch stops waiting once the connecting ProgressDialog has been
		// replaced, which failed checks.
		Activity watch = watch(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The message is the text of reason 4 followed by "(4)".
		assertEquals(watch.getString(R.string.RS_WHYDISCONNECT_REASON_4) + "(4)",
				shadowOf(dialog).getMessage().toString());
		assertEquals(watch.getString(R.string.RS_WATCH_CONNECTION_CLOSED), ShadowToast.getTextOfLatestToast());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// OK finishes the watch screen.
		assertTrue(watch.isFinishing());
	}

	@Test
	public void layoutsAndPagesShowTheirCamerasAndDoubleTapShowsOneAlone() throws Exception {
		// A layout group of 4 recorders' cameras, 3 down to 0 each: 16 cameras. Groups are listed
		// for multi-camera watch, which Settings' hidden command turns on.
		DebugFlags.multiCameraWatchEnabled = true;
		// Cameras are added from 3 down to 0 for each recorder, so entry k is camera 3 - k%4,
		// titled "Camera " + (4 - k%4). For example, entry 5 is B's camera 2, titled "Camera 3".
		SiteGroup group = SiteGroup.create("Lobby");
		for (String name : new String[] { "A", "B", "C", "D" }) {
			SiteManager.getInstance().addSite(SiteInfo.create(name, StandInRecorder.USER, StandInRecorder.PASSWORD, "127.0.0.1", "", false, 8200, 8200, 8201, false));
			for (int camera = 3; camera >= 0; camera--) {
				group.addEntry(name, camera);
			}
		}
		SiteManager.getInstance().save(AppHost.app());
		SiteGroupManager.getInstance().addGroup(group);
		SiteGroupManager.getInstance().save(AppHost.app());
		Activity watch = watch(8200, "Lobby");

		// 16 panes, then 9 (2 pages), 4 (4 pages) and 1 (16 pages): pane k shows entry k.
		assertShows(watch, 3, 0, 0, 16);
		// chooseLayout taps a layout's button; assertShows maps the layout index 0 to 3 to 1, 4, 9
		// or 16 panes.
		chooseLayout(watch, 11213212);
		assertShows(watch, 2, 0, 0, 9);
		choosePage(watch, 1);
		// Page 1 of the 9-pane layout holds panes 9 to 17. Only panes 9 to 15 have cameras (end
		// 16), so panes 16 and 17 stay blank.
		assertShows(watch, 2, 1, 9, 16);
		chooseLayout(watch, 11213211);
		// The 4-pane layout opens on the page that holds pane 9: 9/4 gives page 2, which holds
		// panes 8 to 11.
		assertShows(watch, 1, 2, 8, 12);
		chooseLayout(watch, 11213210);
		// In the 1-pane layout this lands on pane 8, the first pane of the previous page.
		assertShows(watch, 0, 8, 8, 9);
		choosePage(watch, 13);
		assertShows(watch, 0, 13, 13, 14);

		// A double tap shows that camera alone; Back shows the layout it came from again.
		chooseLayout(watch, 11213211);
		// From page 13 of the 1-pane layout, the 4-pane layout opens on page 3 (13/4), panes 12 to
		// 15; pane 14 is then double-tapped.
		doubleTap(pane(watch, 14));
		assertShows(watch, 0, 14, 14, 15);
		watch.onBackPressed();
		AppHost.idle();
		// Back brings back page 3 of the 4-pane layout rather than leaving the screen.
		assertShows(watch, 1, 3, 12, 16);
		assertFalse(watch.isFinishing());
	}

	@Test
	public void ptzCommandsReachTheRecorderForTheSelectedCamera() throws Exception {
		Activity watch = watch(8200);
		RWatcher recorder = recorder();
		doubleTap(pane(watch, 1));
		watch.findViewById(11213113).performClick();
		watch.findViewById(11213310).performClick();
		// A direction held moves camera 2 until it is let go.
		View left = watch.findViewById(11213313);
		assertEquals(View.VISIBLE, ((View) left.getParent()).getVisibility());
		left.performLongClick();
		// moves holds one slot per camera, with -1 in the others; only index 1, camera 2, changes
		// while the button is held.
		assertArrayEquals(new int[] { -1, 2, -1, -1 }, (int[]) field(recorder, "moves"));
		release(left);
		assertArrayEquals(new int[] { -1, -1, -1, -1 }, (int[]) field(recorder, "moves"));
		// Zoom held, then stopped; focus tapped once.
		View zoomIn = watch.findViewById(11213331);
		zoomIn.performLongClick();
		// Camera 2's lensCommands slot takes one value while zoom is held and another once it is
		// let go.
		assertEquals(11, ((int[]) field(recorder, "lensCommands"))[1]);
		release(zoomIn);
		assertEquals(16, ((int[]) field(recorder, "lensCommands"))[1]);
		watch.findViewById(11213333).performClick();
		assertArrayEquals(new int[] { -1, 12, -1, -1 }, (int[]) field(recorder, "lensCommands"));
		// The preset list comes from the recorder; choosing one moves camera 2 there.
		watch.findViewById(11213330).performClick();
		AlertDialog presets = waitForDialog();
		// The preset names come from the recorder. Item index 2 is "Preset 3", and the recorder
		// records that index, 2, for camera 2.
		assertEquals("Preset 3", presets.getListView().getAdapter().getItem(2));
		shadowOf(presets).clickOnItem(2);
		assertArrayEquals(new int[] { -1, 2, -1, -1 }, (int[]) field(recorder, "presets"));
	}

	@Test
	public void audioListensAndPushToTalkSendsTheMicrophoneWhileHeld() throws Exception {
		Activity watch = watch(8200);
		RWatcher recorder = recorder();
		doubleTap(pane(watch, 0));
		watch.findViewById(11213112).performClick();
		// Polls until camera 1's listening flag is set, since audio starts asynchronously.
		for (int i = 0; i < 50 && !((boolean[]) field(recorder, "listening"))[0]; i++) {
			AppHost.idle();
		}
		assertArrayEquals(new boolean[] { true, false, false, false }, (boolean[]) field(recorder, "listening"));
		// Found by simple class name, because the button class is not imported here.
		View talk = findByClass(watch.getWindow().getDecorView(), "PushToTalkButton");
		assertEquals(View.VISIBLE, talk.getVisibility());

		press(talk);
		// Polls until the recorder has counted talk bytes; while talking, camera 1 is not
		// listening.
		for (int i = 0; i < 50 && (Long) field(recorder, "talkBytes") == 0; i++) {
			AppHost.idle();
		}
		assertTrue((Long) field(recorder, "talkBytes") > 0);
		assertArrayEquals(new boolean[] { true, false, false, false }, (boolean[]) field(recorder, "talking"));
		assertFalse(((boolean[]) field(recorder, "listening"))[0]);

		release(talk);
		AppHost.idle();
		assertFalse(((boolean[]) field(recorder, "talking"))[0]);
		assertTrue(((boolean[]) field(recorder, "listening"))[0]);
		Object microphone = field(WatcherManager.getInstance(), "audioInput");
		// WatcherManager's private audioInput must have stopped recording after the release; the
		// byte count below must not grow after another idle.
		assertFalse((Boolean) microphone.getClass().getMethod("isRecording").invoke(microphone));
		long sent = (Long) field(recorder, "talkBytes");
		AppHost.idle();
		assertEquals(sent, (long) (Long) field(recorder, "talkBytes"));
	}

	@Test
	public void alarmOutTogglesTheOutputItNames() throws Exception {
		Activity watch = watch(8200);
		RWatcher recorder = recorder();
		watch.findViewById(11213114).performClick();
		AlertDialog dialog = waitForDialog();
		List<View> boxes = findAll(dialog.getWindow().getDecorView(), CheckBox.class);
		assertEquals(2, boxes.size());
		assertEquals("Alarm Out 2", ((CheckBox) boxes.get(1)).getText().toString());
		boxes.get(1).performClick();
		assertArrayEquals(new boolean[] { false, true }, (boolean[]) field(recorder, "alarmOuts"));
		boxes.get(1).performClick();
		assertArrayEquals(new boolean[] { false, false }, (boolean[]) field(recorder, "alarmOuts"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void captureSavesTheCamerasPictureUnderPictures() throws Exception {
		Activity watch = watch(8200);
		doubleTap(pane(watch, 2));
		// Menu item 1010, with pane 2 (camera 3) shown alone.
		shadowOf(watch).clickMenuItem(1010);
		// Waits for two toasts, one showing the picture's path and one reporting success.
		for (int i = 0; i < 50 && ShadowToast.shownToastCount() < 2; i++) {
			AppHost.idle();
		}
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				watch.getString(R.string.APP_NAME));
		File[] pictures = folder.listFiles();
		assertEquals(1, pictures.length);
		// The picture is named after the site and the 1-based camera number.
		assertTrue(pictures[0].getName().startsWith("Office_3_"));
		assertTrue(pictures[0].length() > 0);
		assertTrue(ShadowToast.showedToast(pictures[0].getAbsolutePath()));
		assertEquals(watch.getString(R.string.RS_SAVE_IMAGE_SUCCESS), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchMenuOpensRecordedSearchOfTheSameSiteAndCamera() throws Exception {
		Activity watch = watch(8200);
		RWatcher recorder = recorder();
		doubleTap(pane(watch, 2));
		shadowOf(watch).clickMenuItem(1000);
		Intent search = shadowOf(watch).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Office", search.getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals("DEVICE", search.getStringExtra("HOST_INFO_TYPE"));
		assertEquals(2, search.getIntExtra("INITIAL_CAMERA", -1));
		assertEquals(0, search.getIntExtra("INITIAL_LAYOUT", -1));
		// Opening search finishes the watch screen, and after an idle the recorder's state reads
		// 0.
		assertTrue(watch.isFinishing());
		AppHost.idle();
		assertEquals(0, recorder.getState());
		// The started intent is only recorded, so the search screen is started here by hand.
		Activity searching = AppHost.start(search);
		opened.add(searching);
		assertEquals(SearchActivity.class, searching.getClass());
	}

	@Test
	public void backLeavesDisconnectedToTheSiteList() throws Exception {
		Activity watch = watch(8200);
		RWatcher recorder = recorder();
		watch.onBackPressed();
		AppHost.idle();
		assertTrue(watch.isFinishing());
		assertEquals(0, recorder.getState());
		assertEquals(null, WatcherManager.getInstance().getSession(0));
		assertEquals(null, shadowOf(watch).getNextStartedActivity());
		// siteList, opened by watch, stays open under the finished watch screen.
		assertFalse(siteList.isFinishing());
	}

	// ---------------------------------------------------------------------------------------------

	private static Activity siteList = null;

	/** Stores a site as the app does, then opens the site list and taps the site's Live action. */
	private static Activity watch(int port) throws Exception {
		// The same port is passed for two of the create fields; port 0 produces the unreachable
		// case.
		SiteManager.getInstance().addSite(SiteInfo.create("Office", StandInRecorder.USER, StandInRecorder.PASSWORD, "127.0.0.1", "", false, port, port, 8201, false));
		SiteManager.getInstance().save(AppHost.app());
		return watch(port, "Office");
	}

	/** Opens the site list and taps the Live action of the item. */
	private static Activity watch(int port, String item) throws Exception {
		// Launching and then calling next gives the list screen, which is kept in siteList.
		Activity list = AppHost.next(AppHost.launch());
		siteList = list;
		ListView items = (ListView) findAll(list.getWindow().getDecorView(), ListView.class).get(0);
		View row = null;
		// Keeps the last on-screen row whose texts contain the item.
		for (int i = 0; i < items.getChildCount(); i++) {
			if (AppHost.texts(items.getChildAt(i)).contains(item)) {
				row = items.getChildAt(i);
			}
		}
		// Two taps on the row, 11211400 and then 11211511, are the Live action.
		row.findViewById(11211400).performClick();
		AppHost.idle();
		row.findViewById(11211511).performClick();
		Activity watch = AppHost.next(list);
		opened.add(watch);
		assertEquals(WatchActivity.class, watch.getClass());
		// The recorder answers from its own thread; frames follow every 200 ms.
		for (int i = 0; i < 50 && !(port == 0 ? failed() : live(watch)); i++) {
			AppHost.idle();
		}
		return watch;
	}

	/** The layout toolbar's button for a layout. */
	private static void chooseLayout(Activity watch, int button) throws Exception {
		// Opens the layout toolbar first, then taps the layout's button.
		watch.findViewById(11213110).performClick();
		watch.findViewById(button).performClick();
		AppHost.idle();
	}

	/** The camera list's entry for a page. */
	private static void choosePage(Activity watch, int page) throws Exception {
		// The camera list dialog lists pages, and the item index is the page number.
		watch.findViewById(11213111).performClick();
		AlertDialog list = waitForDialog();
		shadowOf(list).clickOnItem(page);
		AppHost.idle();
	}

	/**
	 * The screen shows the page of the layout, and on it the panes from first on, those before end
	 * titled with their group entry's camera (cameras 4 down to 1 of each recorder).
	 */
	private static void assertShows(Activity watch, int layout, int page, int first, int end) throws Exception {
		VideoScreenView screen = (VideoScreenView) findByClass(watch.getWindow().getDecorView(), "VideoScreenView");
		assertEquals(layout, screen.getPageType());
		assertEquals(page, screen.getCurrentPage());
		PagedScrollView scroller = (PagedScrollView) screen.getChildAt(0);
		ChannelLayoutView shown = (ChannelLayoutView) ((ViewGroup) scroller.getChildAt(0)).getChildAt(page);
		// Scrolled to the page (a page narrower than the screen can't reach the very end).
		assertTrue(Math.abs(page * shown.getWidth() - scroller.getScrollX()) <= scroller.getWidth() - shown.getWidth());
		// A page's cells past the last camera stay empty.
		int capacity = new int[] { 1, 4, 9, 16 }[layout];
		assertEquals(capacity, shown.getChildCount());
		// Pane ids are global, so pane k must be child k - first of the page shown.
		for (int k = first; k < first + capacity; k++) {
			assertEquals(pane(watch, k), shown.getChildAt(k - first));
			assertEquals(k < end ? "Camera " + (4 - k % 4) : "", field(screen(watch, k), "title"));
		}
	}

	private static void doubleTap(View view) throws Exception {
		// Sends two down/up pairs at (40,40), each up 50 ms after its down and the pairs 100 ms
		// apart. It then waits until the screen's page type is 0, one pane.
		long t = SystemClock.uptimeMillis();
		for (int k = 0; k < 2; k++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 40, 40, 0));
			t += 100;
		}
		VideoScreenView screen = (VideoScreenView) findByClass(view.getRootView(), "VideoScreenView");
		for (int i = 0; i < 50 && screen.getPageType() != 0; i++) {
			AppHost.idle();
		}
		AppHost.idle();
	}

	private static void press(View view) {
		long t = SystemClock.uptimeMillis();
		// A down with no up, which holds the button until release is called.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private static void release(View view) {
		long t = SystemClock.uptimeMillis();
		// An up alone; it also ends a hold started by performLongClick.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static AlertDialog waitForDialog() throws Exception {
		// Polls until the latest dialog is an AlertDialog that is showing, then returns it.
		for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
			AppHost.idle();
		}
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static View findByClass(View view, String simpleName) {
		// Matches on simple class name, so view classes that are not imported can be found.
		if (view.getClass().getSimpleName().equals(simpleName)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findByClass(group.getChildAt(i), simpleName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static List<View> findAll(View view, Class<?> type) {
		List<View> out = new ArrayList<View>();
		// Collects, depth-first, every view that is an instance of the type, the given view
		// included.
		if (type.isInstance(view)) {
			out.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(findAll(group.getChildAt(i), type));
			}
		}
		return out;
	}

	private static boolean live(Activity watch) {
		// Live means pane 0 exists and is tracking, and no dialog is showing, so the connecting
		// dialog is gone.
		return pane(watch, 0) != null && pane(watch, 0).isTracking() && !ShadowDialog.getLatestDialog().isShowing();
	}

	private static boolean failed() {
		// The connect has ended once the latest dialog is no longer the ProgressDialog.
		return !(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	private static ScreenPane pane(Activity watch, int index) {
		// Pane ids are 0x00ff0000 plus the index: pane 14 is 0x00ff000e.
		return (ScreenPane) watch.findViewById(0x00ff0000 + index);
	}

	private static ScreenView screen(Activity watch, int index) {
		// The ScreenView is the first child of the pane's first child.
		return (ScreenView) ((ViewGroup) pane(watch, index).getChildAt(0)).getChildAt(0);
	}

	/** The recorder stand-in behind the live session. */
	private static RWatcher recorder() throws Exception {
		// Reads the private watcher field of session 0.
		return (RWatcher) field(WatcherManager.getInstance().getSession(0), "watcher");
	}

	static Object field(Object owner, String name) throws Exception {
		// Walks from the object's class up through its superclasses; the first class that declares
		// the field supplies it, and NoSuchFieldException is thrown if none does.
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
