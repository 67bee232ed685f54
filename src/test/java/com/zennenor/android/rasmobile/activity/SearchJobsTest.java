/*
 * Drives the recorded-search screen end to end under Robolectric. Each test stores a site, opens
 * the site list, taps Search and polls until the searcher reports state -10. It then taps controls
 * by view id and checks the frame time, the control state machine, the calendar, the event list,
 * the layouts and pinch zoom. clean() resets the process-wide singletons before each test, and
 * every activity a test opens goes into opened so that closeAll can close them. Every wait polls
 * AppHost.idle() at most 50 times and then asserts, because the recorder answers from its own
 * thread.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.calendar.DayCellView;
import com.zennenor.android.rasmobile.activity.calendar.EventItemView;
import com.zennenor.android.rasmobile.activity.calendar.OverlayView;
import com.zennenor.android.rasmobile.activity.layout.PagedScrollView;
import com.zennenor.android.rasmobile.activity.layout.ScreenPane;
import com.zennenor.android.rasmobile.activity.layout.VideoGridRegistry;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DateTimeFormatter;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.StandInRecorder;
import com.zennenor.android.redx.util.DateConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Recorded search, from the site list's Search action to Back, against the recorder stand-in
 * (RSearcher: 4 cameras, every minute of today and the six days before recorded, one motion
 * event on each camera at the start of each hour).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Frame times are milliseconds, so these units let expected times be built as sums, such as
	 * start + 24 * HOUR - SECOND.
	 */
	private static final long SECOND = 1000;
	private static final long HOUR = 3600 * SECOND;

	/**
	 * Activities in the order the test opened them: the site list first, then search, then its
	 * children.
	 */
	private final List<Activity> opened = new ArrayList<>();

	/** The searcher, the video grids and the site list are process-wide: each test starts without them. */
	@Before
	public void cleanState() {
		clean();
	}

	/**
	 * Static and package-visible, it needs no test instance; it drops the searcher's callback,
	 * connection and search state, the registered video grids, all site groups and sites, and the
	 * temporal site info.
	 */
	static void clean() {
		RSearcherWrapper.getInstance().setCallback(null);
		RSearcherWrapper.getInstance().disconnect();
		RSearcherWrapper.getInstance().getSearchState().reset();
		((android.util.SparseArray<?>) ReflectionHelpers.getField(VideoGridRegistry.getInstance(), "grids")).clear();
		for (SiteGroup group : SiteGroupManager.getInstance().getGroups()) {
			SiteGroupManager.getInstance().removeGroup(group.getName());
		}
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		TemporalSiteInfo.getInstance().clear();
		// The screen size is read from this test's application.
		ReflectionHelpers.setStaticField(DisplayUtil.class, "context", null);
	}

	@After
	public void closeAll() {
		// Closes from the newest activity back, so each child ends before the parent that opened
		// it.
		for (int i = opened.size() - 1; i >= 0; i--) {
			AppHost.close(opened.get(i));
		}
		// The flag is static; setting it back to false keeps a multi-channel test from changing
		// the layout of the next test.
		DebugFlags.multiChannelSearchEnabled = false;
	}

	@Test
	public void searchConnectsAndPlaysFromTheLatestRecordedDate() throws Exception {
		SearchActivity search = search();
		// The connecting dialog is gone and the screen is ready at the start of the latest date.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Seven dates: today and the six days before. dates[6] is the latest, and the screen opens
		// at its midnight.
		RDate[] dates = RSearcherWrapper.getInstance().getSearchState().getDates();
		assertEquals(7, dates.length);
		assertEquals(DateConverter.toDate(dates[6]).getTime(), search.screenView.getLastFrameTime());
		assertEquals("Office", AppHost.texts(search.findViewById(11210100)).get(0));
		assertEquals("Camera 1", ReflectionHelpers.getField(screen(search, 0), "title"));
		assertEquals(DateTimeFormatter.getInstance().formatDate(dates[6]),
				ReflectionHelpers.getField(screen(search, 0), "date"));
		// Recorded video: no live mark.
		assertFalse((Boolean) ReflectionHelpers.getField(screen(search, 0), "liveEnabled"));

		// Play runs on from there.
		tap(search, 11213614);
		// Playback must get at least two seconds past the opening frame; state 2 is the playing
		// state the play tap sets.
		waitFor(search, search.screenView.getLastFrameTime() + 2 * SECOND);
		assertEquals(2, state());
		// After only a few seconds from the date's start, the frame still falls on the same date.
		assertEquals(dates[6], DateConverter.toRDate(search.screenView.getLastFrameTime()));
	}

	@Test
	public void calendarMarksRecordedDatesAndMovesPlaybackToTheChosenTime() throws Exception {
		SearchActivity search = search();
		RDate[] dates = RSearcherWrapper.getInstance().getSearchState().getDates();
		Activity calendar = open(search, 11213513);
		assertEquals(SearchCalendarActivity.class, calendar.getClass());

		// Go back to the month of the first recorded date; its recorded days are the underlined ones.
		RDate first = dates[0];
		// The calendar opens on the month of the latest date; if the first date falls in the month
		// before, one tap on "<" shows that month.
		if (first.getMonth() != dates[6].getMonth()) {
			text(calendar.getWindow().getDecorView(), "<").performClick();
		}
		// TreeSets make the comparison of recorded and underlined days independent of order and
		// duplicates.
		Set<Integer> recorded = new TreeSet<>();
		for (RDate date : dates) {
			if (date.getMonth() == first.getMonth()) {
				recorded.add(date.getDay());
			}
		}
		Set<Integer> marked = new TreeSet<>();
		DayCellView firstDay = null;
		for (DayCellView cell : views(calendar.getWindow().getDecorView(), DayCellView.class)) {
			boolean underlined = (cell.getPaintFlags() & android.graphics.Paint.UNDERLINE_TEXT_FLAG) != 0;
			// A day cell must be enabled exactly when it is underlined, so only recorded days can
			// be picked.
			assertEquals(underlined, cell.isEnabled());
			if (underlined) {
				marked.add(cell.getDay());
				if (cell.getDay() == first.getDay()) {
					firstDay = cell;
				}
			}
		}
		assertEquals(recorded, marked);

		// firstDay cannot be null here, because the set equality just above proves that the first
		// date's cell is underlined.
		firstDay.performClick();
		List<NumberPicker> wheels = views(calendar.getWindow().getDecorView(), NumberPicker.class);
		// The wheels are taken in tree order as hour, minute and second, matching the 13:45:30
		// added to the date below.
		wheels.get(0).setValue(13);
		wheels.get(1).setValue(45);
		wheels.get(2).setValue(30);
		text(calendar.getWindow().getDecorView(), "OK").performClick();
		back(search, calendar);

		// 13 * HOUR + 45 * 60 * SECOND + 30 * SECOND is 46,800,000 + 2,700,000 + 30,000 =
		// 49,530,000 ms past the date's midnight.
		long chosen = DateConverter.toDate(first).getTime() + 13 * HOUR + 45 * 60 * SECOND + 30 * SECOND;
		// The seek is done only when the state is back to -10 and the frame sits exactly on the
		// chosen time.
		for (int i = 0; i < 50 && !(state() == -10 && search.screenView.getLastFrameTime() == chosen); i++) {
			AppHost.idle();
		}
		assertEquals(chosen, search.screenView.getLastFrameTime());
		assertEquals(-10, state());
	}

	@Test
	public void transportButtonsMovePlaybackAndFollowTheStateMachine() throws Exception {
		// FIRST and LAST are on the landscape toolbar.
		RuntimeEnvironment.setQualifiers("+land");
		SearchActivity search = search();
		long start = search.screenView.getLastFrameTime();
		// The booleans follow assertEnabled's order: FIRST, backward, PREV, play/pause, NEXT,
		// forward, LAST.
		assertEnabled(search, true, true, true, true, true, true, true);

		tap(search, 11213616); // NEXT
		// Each NEXT steps one second, from start to +1 s and then to +2 s; the PREV below goes
		// back to +1 s.
		ready(search, start + SECOND);
		tap(search, 11213616);
		ready(search, start + 2 * SECOND);
		tap(search, 11213612); // PREV
		ready(search, start + SECOND);

		tap(search, 11213614); // play
		assertEquals(2, state());
		// While playing, play/pause is the only control left on.
		assertEnabled(search, false, false, false, true, false, false, false);
		waitFor(search, start + 3 * SECOND);
		tap(search, 11213614); // pause
		// After a pause the frame is wherever playback stopped, so any time is taken (-1) and then
		// bounded below.
		ready(search, -1);
		assertEnabled(search, true, true, true, true, true, true, true);
		long paused = search.screenView.getLastFrameTime();
		assertTrue(paused >= start + 3 * SECOND);

		tap(search, 11213615); // forward play: only forward and play/pause stay on
		assertEquals(3, state());
		assertEnabled(search, false, false, false, true, false, true, false);
		waitFor(search, paused + 4 * SECOND);
		tap(search, 11213614);
		ready(search, -1);

		tap(search, 11213617); // LAST
		// LAST lands one second before the end of the day, for example 23:59:59 when start is
		// midnight.
		ready(search, start + 24 * HOUR - SECOND);
		tap(search, 11213613); // backward play
		assertEquals(-3, state());
		assertEnabled(search, false, true, false, true, false, false, false);
		// Backward play at state -3 must reach at least four seconds earlier than LAST; the loop
		// stops once it has.
		for (int i = 0; i < 50 && search.screenView.getLastFrameTime() > start + 24 * HOUR - 5 * SECOND; i++) {
			AppHost.idle();
		}
		assertTrue(search.screenView.getLastFrameTime() <= start + 24 * HOUR - 5 * SECOND);
		tap(search, 11213614);
		ready(search, -1);

		tap(search, 11213611); // FIRST
		ready(search, start);
	}

	@Test
	public void speedsStepThroughTheirValuesOnScreen() throws Exception {
		SearchActivity search = search();
		TextView overlay = views(search.getWindow().getDecorView(), OverlayView.class).get(0);
		// Four taps on forward show x2, x4 and x16, then wrap back to x2.
		String[] forward = { "\u25B6\u25B6 x2", "\u25B6\u25B6 x4", "\u25B6\u25B6 x16", "\u25B6\u25B6 x2" };
		for (String speed : forward) {
			tap(search, 11213615);
			assertEquals(View.VISIBLE, overlay.getVisibility());
			assertEquals(speed, overlay.getText().toString());
		}
		long from = search.screenView.getLastFrameTime();
		waitFor(search, from + 4 * SECOND);
		tap(search, 11213614);
		ready(search, -1);

		String[] backward = { "\u25C0\u25C0 x2", "\u25C0\u25C0 x4", "\u25C0\u25C0 x16", "\u25C0\u25C0 x2" };
		for (String speed : backward) {
			tap(search, 11213613);
			assertEquals(speed, overlay.getText().toString());
		}
		tap(search, 11213614);
		ready(search, -1);
		// The speed shows for a moment only.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void eventListShowsEventsUpToTheShownTimeAndJumpsToThePickedOne() throws Exception {
		SearchActivity search = search();
		long shown = search.screenView.getLastFrameTime();
		Activity list = open(search, 11213512);
		assertEquals(SearchEventListActivity.class, list.getClass());
		ListView rows = views(list.getWindow().getDecorView(), ListView.class).get(0);
		// Rows appear only once the event query answers, so the wait is on the row count.
		for (int i = 0; i < 50 && rows.getCount() == 0; i++) {
			AppHost.idle();
		}
		// The events of the four cameras, the last one at the shown time (an hour's start).
		assertTrue(rows.getCount() > 4);
		for (int i = 0; i < rows.getCount(); i++) {
			assertTrue(DateConverter.toMillis(((REvent) rows.getItemAtPosition(i)).getDateTime()) <= shown);
		}
		assertEquals(shown, DateConverter.toMillis(((REvent) rows.getItemAtPosition(rows.getCount() - 1)).getDateTime()));
		// Child 6 is taken as position 6, which holds while the list still shows its first row at
		// the top.
		EventItemView row = (EventItemView) rows.getChildAt(6);
		REvent picked = (REvent) rows.getItemAtPosition(6);
		// The event type, its date and time, and the recorder's detail.
		List<String> texts = AppHost.texts(row);
		assertEquals("Motion", texts.get(0));
		assertTrue(texts.get(1).endsWith("  " + DateTimeFormatter.getInstance().formatTime(picked.getDateTime().getTime())));
		assertEquals("Motion", texts.get(2));
		// Camera numbers are zero-based: camera 2 is the page titled "Camera 3" below.
		assertEquals(2, row.getCamera());

		// Both the position and the id passed are 6.
		rows.performItemClick(row, 6, 6);
		back(search, list);
		// Camera 3's page shows, at the time of the event.
		long event = DateConverter.toMillis(picked.getDateTime());
		for (int i = 0; i < 50 && !(state() == -10 && search.screenView.getLastFrameTime() == event); i++) {
			AppHost.idle();
		}
		assertEquals(event, search.screenView.getLastFrameTime());
		// The page now starts at camera index 2, the picked event's camera.
		assertEquals(2, search.screenView.getFirstCameraInCurrentPage());
		assertEquals("Camera 3", ReflectionHelpers.getField(screen(search, 2), "title"));
	}

	@Test
	public void eventQueryNarrowsTheListToThePickedCamerasAndTypes() throws Exception {
		SearchActivity search = search();
		Activity list = open(search, 11213512);
		ListView rows = views(list.getWindow().getDecorView(), ListView.class).get(0);
		for (int i = 0; i < 50 && rows.getCount() == 0; i++) {
			AppHost.idle();
		}
		// Row count for all four cameras, used to check that the filter leaves a quarter of it.
		int all = rows.getCount();

		// Only camera 2.
		Activity query = open(list, 11210412);
		assertEquals(SearchEventQueryActivity.class, query.getClass());
		View root = query.getWindow().getDecorView();
		// Tapping All and then 2 leaves camera 2 picked, as the camera index 1 checks below show.
		text(root, "All").performClick();
		text(root, "2").performClick();
		query.findViewById(11210312).performClick();
		back(list, query);
		for (int i = 0; i < 50 && rows.getCount() == 0; i++) {
			AppHost.idle();
		}
		// Each camera has one event at each hour's start, so one camera has a quarter of the rows.
		// For example, 28 rows in all leave 7.
		assertEquals(all / 4, rows.getCount());
		for (int i = 0; i < rows.getCount(); i++) {
			assertEquals(1, ((REvent) rows.getItemAtPosition(i)).getCamera());
		}

		// Camera 2 and system events only: the recorder has none.
		query = open(list, 11210412);
		root = query.getWindow().getDecorView();
		// Tapping Motion leaves system events only, which the recorder never has, so the result is
		// an empty array rather than null.
		text(root, "Motion").performClick();
		query.findViewById(11210312).performClick();
		back(list, query);
		// The wait is on the events array becoming non-null; one more idle lets the list show the
		// empty result.
		for (int i = 0; i < 50 && RSearcherWrapper.getInstance().getSearchState().getEvents() == null; i++) {
			AppHost.idle();
		}
		AppHost.idle();
		assertEquals(0, RSearcherWrapper.getInstance().getSearchState().getEvents().length);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void layoutsAndCameraDialogShowTheChosenCameras() throws Exception {
		// The flag must be on before search() opens the screen, so that it starts in the 2x2
		// layout (page type 1).
		DebugFlags.multiChannelSearchEnabled = true;
		SearchActivity search = search();
		// The 2x2 layout shows the four cameras.
		assertEquals(1, search.screenView.getPageType());
		assertEquals("[0, 1, 2, 3]", Arrays.toString(search.screenView.getCameraListInCurrentPage()));
		for (int i = 0; i < 4; i++) {
			assertEquals("Camera " + (i + 1), ReflectionHelpers.getField(screen(search, i), "title"));
		}

		tap(search, 11213511);
		tap(search, 11213210); // 1x1
		ready(search, -1);
		// Page type 0 is the 1x1 layout: a single camera per page.
		assertEquals(0, search.screenView.getPageType());
		assertEquals("[0]", Arrays.toString(search.screenView.getCameraListInCurrentPage()));
		assertFalse((Boolean) ReflectionHelpers.getField(screen(search, 0), "liveEnabled"));

		tap(search, 11213514);
		// The camera dialog lists one item per camera; position 2 is "Camera 3".
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		assertEquals(4, items.getCount());
		assertEquals("Camera 3", items.getItemAtPosition(2).toString());
		shadowOf(items).performItemClick(2);
		AppHost.idle();
		ready(search, -1);
		assertEquals("[2]", Arrays.toString(search.screenView.getCameraListInCurrentPage()));
		// The chosen camera's pane is attached to the view tree, not just named in the page list.
		assertTrue(pane(search, 2).hasParent());
		assertEquals("Camera 3", ReflectionHelpers.getField(screen(search, 2), "title"));
	}

	/** A pinch zooms the one camera and holds paging; pinched back to 1x, the pages scroll again. */
	@Test
	public void pinchZoomHoldsPagingOnlyWhileZoomed() throws Exception {
		DebugFlags.multiChannelSearchEnabled = true;
		SearchActivity search = search();
		tap(search, 11213511);
		tap(search, 11213210); // 1x1
		ready(search, -1);
		// Zoom is on in landscape.
		RuntimeEnvironment.setQualifiers("+land");
		search.onConfigurationChanged(search.getResources().getConfiguration());
		AppHost.idle();
		// The screen's first child is the paging scroller whose lock is checked.
		PagedScrollView scroller = (PagedScrollView) search.screenView.getChildAt(0);
		assertFalse(scroller.isScrollLocked());
		// Spans widening from 200 to 300 zoom in; spans narrowing from 300 to 180 bring it back to
		// 1x.
		pinch(pane(search, 0), 200, 240, 280, 300);
		assertTrue(search.screenView.isZoomed());
		assertTrue(scroller.isScrollLocked());
		pinch(pane(search, 0), 300, 260, 220, 180);
		assertFalse(search.screenView.isZoomed());
		assertFalse(scroller.isScrollLocked());
	}

	@Test
	public void backLeavesSearchDisconnectedToTheSiteList() throws Exception {
		SearchActivity search = search();
		Activity list = opened.get(0);
		tap(search, 11210212);
		for (int i = 0; i < 50 && !search.isFinishing(); i++) {
			AppHost.idle();
		}
		assertFalse(RSearcherWrapper.getInstance().isLoading());
		// Leaving the search screen shows the connection-closed toast, and the searcher is no
		// longer loading.
		assertEquals(search.getString(com.tbeye.android.tbmobile.R.string.RS_SEARCH_CONNECTION_CLOSED), ShadowToast.getTextOfLatestToast());
		back(list, search);
		// The site list was still there: nothing new opens and it stays.
		assertNull(shadowOf(list).getNextStartedActivity());
		assertFalse(list.isFinishing());
	}

	// ---------------------------------------------------------------------------------------------

	private SearchActivity search() throws Exception {
		return search(opened);
	}

	/** Stores a site as the app does, opens the site list, taps the site's Search action and waits until it is ready. */
	static SearchActivity search(List<Activity> opened) throws Exception {
		SiteManager.getInstance().addSite(SiteInfo.create("Office", StandInRecorder.USER, StandInRecorder.PASSWORD, "127.0.0.1", "", false, 8200, 8200, 8201, false));
		SiteManager.getInstance().save(AppHost.app());
		Activity list = AppHost.next(AppHost.launch());
		opened.add(list);
		list.getWindow().getDecorView().findViewById(11211400).performClick();
		AppHost.idle();
		// This open also records search in opened and marks it the top task.
		Activity search = open(opened, list, 11211512);
		assertEquals(SearchActivity.class, search.getClass());
		// The recorder answers from its own thread.
		for (int i = 0; i < 50 && state() != -10; i++) {
			AppHost.idle();
		}
		assertEquals(-10, state());
		return (SearchActivity) search;
	}

	private Activity open(Activity from, int id) throws Exception {
		return open(opened, from, id);
	}

	/**
	 * Each opened activity is recorded for closeAll and set as the top of the task list, as the
	 * system would report it.
	 */
	private static Activity open(List<Activity> opened, Activity from, int id) throws Exception {
		tap(from, id);
		Activity next = AppHost.next(from);
		assertNotNull("nothing opened by " + id, next);
		opened.add(next);
		onTop(next);
		return next;
	}

	/** A tap on a control the user can reach: shown and enabled. */
	private static void tap(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		// Asserting shown and enabled makes a tap on a hidden or disabled control fail the test
		// instead of clicking it anyway.
		assertTrue(id + " shown", view.isShown());
		assertTrue(id + " enabled", view.isEnabled());
		view.performClick();
		AppHost.idle();
	}

	/** FIRST, backward, PREV, play/pause, NEXT, forward, LAST. */
	private static void assertEnabled(Activity search, boolean... enabled) {
		int[] ids = { 11213611, 11213613, 11213612, 11213614, 11213616, 11213615, 11213617 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i] + " enabled", enabled[i], search.findViewById(ids[i]).isEnabled());
		}
	}

	/** Waits for the ready state, at the given frame time unless it is -1. */
	private static void ready(SearchActivity search, long time) throws Exception {
		// time == -1 means any frame time will do; otherwise the frame must match exactly.
		for (int i = 0; i < 50 && !(state() == -10 && (time == -1 || search.screenView.getLastFrameTime() == time)); i++) {
			AppHost.idle();
		}
		assertEquals(-10, state());
		if (time != -1) {
			assertEquals(time, search.screenView.getLastFrameTime());
		}
	}

	/** Waits until playback has passed the time. */
	private static void waitFor(SearchActivity search, long time) throws Exception {
		for (int i = 0; i < 50 && search.screenView.getLastFrameTime() < time; i++) {
			AppHost.idle();
		}
		assertTrue(search.screenView.getLastFrameTime() >= time);
	}

	/** Waits for the child to close, hands its result to the parent as the system does, and ends it. */
	private void back(Activity parent, Activity child) throws Exception {
		for (int i = 0; i < 50 && !child.isFinishing(); i++) {
			AppHost.idle();
		}
		assertTrue(child.getClass().getSimpleName() + " closes", child.isFinishing());
		// The result goes to the parent before the child closes, and the parent is then made the
		// top task again.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.close(child);
		onTop(parent);
		AppHost.idle();
	}

	/** The system's list of running tasks: the app's task, with the activity on top. */
	private static void onTop(Activity activity) {
		// The shadow's running-task list is replaced by this single task with the activity on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The state of the search screen's control state machine. */
	static int state() {
		// LastCommand is a nested class of SearchActivity, loaded by its binary name; its static
		// getLastCommand gives the state.
		Class<?> lastCommand = ReflectionHelpers.loadClass(SearchActivity.class.getClassLoader(),
				SearchActivity.class.getName() + "$LastCommand");
		return (Integer) ReflectionHelpers.callStaticMethod(lastCommand, "getLastCommand");
	}

	/** Two fingers across the view's middle, their distance going through the spans. */
	private static void pinch(View view, int... spans) throws Exception {
		long t = SystemClock.uptimeMillis();
		int last = spans[spans.length - 1];
		// Pointer index 1 shifted into the action bits marks the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// First finger down, then the second, both at the first span. They move through every span
		// 20 ms apart, then the second finger lifts, then the first, at the last span.
		view.dispatchTouchEvent(fingers(view, t, MotionEvent.ACTION_DOWN, 1, spans[0]));
		view.dispatchTouchEvent(fingers(view, t, MotionEvent.ACTION_POINTER_DOWN | second, 2, spans[0]));
		for (int span : spans) {
			t += 20;
			view.dispatchTouchEvent(fingers(view, t, MotionEvent.ACTION_MOVE, 2, span));
		}
		view.dispatchTouchEvent(fingers(view, t, MotionEvent.ACTION_POINTER_UP | second, 2, last));
		view.dispatchTouchEvent(fingers(view, t, MotionEvent.ACTION_UP, 1, last));
		AppHost.idle();
	}

	private static MotionEvent fingers(View view, long time, int action, int count, int span) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit span/2 either side of the middle, so their distance is the span. For
			// example, with a width of 480 and a span of 200, x is 140 and 340.
			coords[i].x = view.getWidth() / 2f + (i == 0 ? -span : span) / 2f;
			coords[i].y = view.getHeight() / 2f;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Meta state, button state, device id, edge flags and flags are all zero; precision is 1;
		// the source is the touchscreen.
		return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	private static ScreenPane pane(Activity search, int slot) {
		// Pane views carry ids 0x00ff0000 plus their slot, so slot 2 is 0x00ff0002.
		return (ScreenPane) search.findViewById(0x00ff0000 + slot);
	}

	private static Object screen(Activity search, int slot) {
		// The screen is the first child of the pane's first child; tests read its title, date and
		// liveEnabled fields by reflection.
		return ((ViewGroup) pane(search, slot).getChildAt(0)).getChildAt(0);
	}

	/** The first view that shows the text. */
	private static View text(View root, String text) {
		// Views are searched depth-first with parents first, so the topmost match in tree order
		// wins.
		for (TextView view : views(root, TextView.class)) {
			if (text.equals(view.getText().toString())) {
				return view;
			}
		}
		throw new AssertionError("no " + text);
	}

	static <T> List<T> views(View view, Class<T> type) {
		List<T> out = new ArrayList<>();
		collect(view, type, out);
		return out;
	}

	/**
	 * Adds the view itself before recursing into its children, keeping the tree's pre-order in the
	 * output.
	 */
	private static <T> void collect(View view, Class<T> type, List<T> out) {
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, out);
			}
		}
	}
}
