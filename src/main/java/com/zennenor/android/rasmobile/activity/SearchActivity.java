/*
 * Runs the recorded-video search screen: it connects a searcher for one site, shows decoded frames
 * in a paged video grid, and turns playback panel, gesture, menu and dialog input into searcher
 * calls. Searcher and renderer callbacks either post ids through dispatchMessage, which
 * onAppMessage handles, or run work through runOnUiThread, and most of them branch on the state
 * held in LastCommand. Playback, seek and page actions first record a new state through
 * applyCommand, which also enables or disables the panel buttons. Later callbacks such as
 * onFrameReady, onFrameStopped or onNoTimeAvailable move that state back to ready or no-data.
 * onCreate builds the listeners before the views because initViews hands them to the screen and
 * the control panel, and onDestroy takes down the searcher, the two-factor watcher and the screen
 * in turn.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.activity.calendar.OverlayView;
import com.zennenor.android.rasmobile.activity.calendar.PlaybackPanel;
import com.zennenor.android.rasmobile.activity.calendar.PlaybackSpeeds;
import com.zennenor.android.rasmobile.activity.calendar.VideoScreenView;
import com.zennenor.android.rasmobile.activity.common.CommandRegistry;
import com.zennenor.android.rasmobile.activity.common.MotionHandler;
import com.zennenor.android.rasmobile.activity.common.PtzControlListener;
import com.zennenor.android.rasmobile.activity.dialog.CameraListDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.MenuDialog;
import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;
import com.zennenor.android.rasmobile.activity.layout.MotionListener;
import com.zennenor.android.rasmobile.activity.layout.ChannelLayoutView;
import com.zennenor.android.rasmobile.activity.layout.ScreenLayout;
import com.zennenor.android.rasmobile.activity.layout.VideoGridPanel;
import com.zennenor.android.rasmobile.activity.layout.VideoGridRegistry;
import com.zennenor.android.rasmobile.activity.widget.BackTitleBar;
import com.zennenor.android.rasmobile.activity.widget.DataUsageView;
import com.zennenor.android.rasmobile.data.AppContexts;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.DateTimeFormatter;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.RateMeter;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.DateConverter;
import com.zennenor.android.redx.watcher.PtzCommands;
import com.tbeye.android.tbmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SearchActivity extends NetworkBaseActivity implements PtzControlListener,
		RRendererWrapper.RendererCallback, RSearcherWrapper.SearcherCallback {

	final static String TAG = SearchActivity.class.getSimpleName();
	private static final WatchMode initialMode = WatchMode.WATCH;

	// holds a task to run once the next page change completes
	abstract class PendingTask implements ScreenLayout.OnScreenChangedListener {
		/**
		 * Single slot: a second setPendingTask before the next page change replaces the first
		 * task, and every callback on this listener shares the slot.
		 */
		private Runnable pendingTask = null;

		public void setPendingTask(Runnable pendingTask) {
			synchronized (this) {
				this.pendingTask = pendingTask;
			}
		}

		/**
		 * Takes the task and clears the slot under the lock, then runs it after releasing the
		 * lock, so each stored task runs at most once and the task itself may store a new one.
		 * Returns true when a task ran, which tells onPageChanged to skip its own seek.
		 */
		protected boolean runPendingTask() {
			Runnable pendingTask;
			synchronized (this) {
				pendingTask = this.pendingTask;
				this.pendingTask = null;
			}

			if (pendingTask == null) {
				return false;
			} else {
				pendingTask.run();
				return true;
			}
		}
	}

	/**
	 * Static, so every instance of this activity shares it. It is set false when handing off to
	 * another activity or leaving, and back to true in onResume and onActivityResult. While it is
	 * false, onControlCommand ignores all input and the date and hour list messages are dropped.
	 */
	private static boolean acceptingEvents = true;

	private BackTitleBar titleView = null;
	private DataUsageView dataUsageView = null;

	PlaybackPanel controlPanel = null;

	private View spacerView = null;
	private OverlayView overlayView = null;

	/**
	 * Filled once by initCameraList with identity indexes (0, 1, 2 ...). Its length serves as the
	 * camera count throughout.
	 */
	int cameraList[] = new int[0];
	private SiteInfo siteInfo = null;
	private RDate searchDate = null;
	/**
	 * Set from isCameraAvailable(1) when the camera count arrives; together with a non-empty date
	 * list it decides canSearch in updateControls.
	 */
	private boolean hasRecords = true;
	/**
	 * True while a child activity is open or the app is in the background; in that case onDestroy
	 * calls the base handleAppBackground.
	 */
	private boolean resultPending = false;

	TwoFactorAuthenticator	twoFactorAuth = null;

	/**
	 * Camera to open on, from the INITIAL_CAMERA extra. -1 means none, and an index at or beyond
	 * the camera count is replaced by 0 when the count arrives.
	 */
	int initialCamera = -1;
	/**
	 * Cleared after the first frame in the current page or the first no-time report, so the
	 * auto-start and connecting-dialog handling run once.
	 */
	private boolean firstSearch = true;
	/**
	 * Cleared by onTextureUpdated. While it is still true, the first in-page frame starts playback
	 * from the beginning with rewind instead of stopping in the ready state.
	 */
	private boolean autoStart = true;
	boolean initialized = false;
	/**
	 * Set by startSearch, so onNoTimeAvailable falls back to searching all cameras at most once.
	 */
	private boolean playbackStarted = false;

	private RateMeter speedMeter = new RateMeter();
	/**
	 * When true, rewind, move-to-end and camera-list commands first call setDate and park
	 * themselves in pendingCommand, to be replayed after the date loads.
	 */
	private boolean skipRequired = false;
	/**
	 * Command id replayed by the 100160040 and 100160050 messages; 0 means none is waiting.
	 */
	private int pendingCommand = 0;
	private boolean scrollLocked = false;
	/**
	 * Camera that the PTZ commands from onControlCommand address; it is updated when the scroll
	 * lock is toggled.
	 */
	private int lastCameraIndex = -1;

	/**
	 * Layout from the INITIAL_LAYOUT extra, used only when ChannelLayoutView accepts it as a valid
	 * layout.
	 */
	private int initialLayout = -1;
	/**
	 * Multi-pane layout the user left by double-tapping a pane. onBackPressed restores it, and
	 * every layout command clears it to -1.
	 */
	int pendingLayout = -1;
	/**
	 * Guards the title bar back action so the waiting thread is started only once.
	 */
	private boolean titleVideoStarted = false;

	// last control state sent to the searcher
	static class LastCommand {
		/**
		 * Holds the last state passed to updateControls. Starts at -200, the state used before
		 * connecting and after a disconnect. resetLastCommand sets it to 0 instead. The values
		 * used in this class are: -100 no data, -10 ready, 0 paused, 2 resumed, 3 and -3 forward
		 * and backward play, 1 and -1 single step, -4 rewind, 4 move to end, 100 camera selection
		 * in progress, and 101 page change or seek in progress.
		 */
		private static AtomicInteger lastCommand = new AtomicInteger(-200);

		/**
		 * Returns the previous state, which updateControls compares to choose between resetToolbar
		 * and stopPlayback.
		 */
		public static int setLastCommand(int cmd) {
			return lastCommand.getAndSet(cmd);
		}

		/**
		 * Called by initViews; onCreate applies -200 right after it.
		 */
		public static void resetLastCommand() {
			lastCommand.set(0);
		}

		public static int getLastCommand() {
			return lastCommand.get();
		}

		// 1: stepping or jumping, 2: continuous playback, 0: other
		public static int getLastCommandCategory() {
			// For example -3 gives 2, 4 gives 1, and 101 or -10 give 0, which is why many handlers
			// treat category 0 as idle.
			switch (lastCommand.get()) {
			case -4:
			case -1:
			case 1:
			case 4:
				return 1;
			case -3:
			case 2:
			case 3:
				return 2;
			default:
				return 0;
			}
		}
	}

	private enum WatchMode {
		WATCH,
		NONE
	}

	/**
	 * True only while a single-pane page is shown and no save is in progress; it decides whether
	 * the capture menu item appears.
	 */
	private boolean captureEnabled = false;
	/**
	 * Gesture handler given to the control panel; it forwards PTZ and motion input for the first
	 * pane of the current page to the searcher.
	 */
	private MotionHandler motionListener = null;

	VideoScreenView screenView = null;
	/**
	 * Receives page, tap and long-press events from the screen view and holds one task for the
	 * next page change.
	 */
	private PendingTask screenChangeListener = null;

	/**
	 * Pinch-zoom delegate for the screen view; it is reset before the screen is left so no zoom
	 * motion stays applied.
	 */
	private MotionListener scaleController = null;

	/**
	 * Disables capture and rebuilds the options menu before the save finishes, so the capture item
	 * cannot be pressed twice; the callback enables it again.
	 */
	private void saveCurrentImage() {
		screenView.saveImage(this, siteInfo.getName(), new VideoGridPanel.ResultCallback() {
			@Override
			public void onResult(boolean result, final String path) {
				if (result) {
					// On success the file is announced to the media scanner so galleries can list
					// it, then its path is shown.
					final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					final File file = new File(path);
					final Uri contentUri = Uri.fromFile(file);
					intent.setData(contentUri);
					sendBroadcast(intent);
					Toast.makeText(SearchActivity.this, path, Toast.LENGTH_SHORT).show();
				}
				Toast.makeText(SearchActivity.this, getString(result ? R.string.RS_SAVE_IMAGE_SUCCESS : R.string.RS_SAVE_IMAGE_FAIL), Toast.LENGTH_SHORT).show();
				// Re-enabled whether or not the save succeeded.
				captureEnabled = true;
				invalidateOptionsMenu();
			}
		});
		captureEnabled = false;
		invalidateOptionsMenu();
	}

	/**
	 * Passing true takes the shutdown branch of updateControls, which disables every button
	 * without changing the recorded state.
	 */
	final void refreshLastControls() {
		updateControls(LastCommand.getLastCommand(), true);
	}

	/**
	 * Records state 100, then tells the searcher to decode only the cameras visible in the current
	 * page.
	 */
	final void updateSearchCameras() {
		applyCommand(100);
		final int searchCameraList[] = screenView.getCameraListInCurrentPage();
		{
			// Example: with four cameras and a current page holding cameras 2 and 3, the array
			// becomes false, false, true, true. Each index from the page must be below
			// cameraList.length.
			final boolean searchCameras[] = new boolean[cameraList.length];
			Arrays.fill(searchCameras, false);

			for (int searchCameraIndex : searchCameraList) {
				searchCameras[searchCameraIndex] = true;
			}
			RSearcherWrapper.getInstance().selectCameras(searchCameras);
		}
		if (DebugFlags.speedMeterEnabled) { speedMeter.reset(); speedMeter.start(); }
	}

	final private void initListeners() {
		screenChangeListener = new PendingTask() {
			@Override
			public void onPaneDoubleTapped(int pane) {
				// A double tap in single-pane layout resets zoom. In a multi-pane layout, and only
				// when playback is idle, it remembers the layout in pendingLayout and opens the
				// tapped pane in single-pane layout.
				if (!isFinishing()) {
					if (screenView.getPageType() == 0) {
						screenView.resetZoom();
						// The panel zoom level is synced only when DisplayUtil does not report
						// landscape.
						if (!DisplayUtil.isLandscape()) {
							controlPanel.setZoomLevel(screenView.getZoomLevel());
						}
					} else if (LastCommand.getLastCommandCategory() == 0) {
						pendingLayout = screenView.getPageType();
						screenView.showPage(0, pane);
					}
				}
			}

			// The first call only marks the screen initialized and jumps to the page holding
			// initialCamera. Later calls during a page change (state 101) reselect cameras, then
			// either run the pending task or seek every pane to the last frame time. User swipes
			// while idle do the same, swipes during continuous play send the play/pause button,
			// and swipes during stepping are only logged.
			@Override
			public void onPageChanged(int page, int pageCount, boolean byUser) {
				if (!isFinishing()) {
					final boolean singleScreen = screenView.getPageType() == 0;
					// Zoom is allowed only for single-pane pages, and only when not in landscape.
					screenView.setZoomEnabled(singleScreen && !DisplayUtil.isLandscape());
					if (!initialized) {
						initialized = true;
						if (initialCamera != -1 && initialCamera < cameraList.length) {
							final int pageIndex = screenView.getPageIndex(screenView.getPageType(), initialCamera);
							screenView.showPage(screenView.getPageType(), pageIndex);
						}
					} else if (LastCommand.getLastCommand() == 101 && LastCommand.getLastCommandCategory() == 0) {
						updateSearchCameras();
						applyCommand(101);
						// A pending task, such as an event selection from onActivityResult,
						// replaces the default seek.
						if (!runPendingTask()) {
							final RTime time = DateConverter.toRTime(screenView.getLastFrameTime());
							RSearcherWrapper.getInstance().seekTo(time);
						}
					} else if (byUser) {
						if (LastCommand.getLastCommandCategory() == 0) {
							updateSearchCameras();
							applyCommand(101);
							final RTime time = DateConverter.toRTime(screenView.getLastFrameTime());
							RSearcherWrapper.getInstance().seekTo(time);
						} else if (LastCommand.getLastCommandCategory() == 2) {
							// 11213614 is the id that onControlCommand handles as play or pause.
							controlPanel.handleButton(11213614);
						} else if (LastCommand.getLastCommandCategory() == 1) {
							Log.w(TAG, "Busy it can't be changed");
						}
					}
				}
			}

			@Override
			public void onPaneLongPressed(int pane) {
				// Builds a list menu whose rows map to ids through actions by position, so label
				// order and action lookup stay in step.
				if (!isFinishing() && !DisplayUtil.isLandscape()) {
					final ArrayList<String> items = new ArrayList<>();
					// list position -> menu id, page type or camera index
					final TreeMap<Integer, Integer> actions = new TreeMap<>();
					// Without an action bar, the watch and capture entries are added here with the
					// same ids that handleMenuAction expects.
					if (!hasActionBar()) {
						items.add(OemBranding.OemLabels.getWatchOrLiveLabel());
						actions.put(items.size() - 1, 1000);
						if (isCaptureEnabled()) {
							items.add(getString(R.string.RS_CAPTURE));
							actions.put(items.size() - 1, 1010);
						}
					}
					// The whole menu, those entries included, is shown only when there is more
					// than one camera and no playback or step is in progress.
					if (cameraList.length > 1 && LastCommand.getLastCommandCategory() == 0) {
						// In multi-channel search the entries are layout types; otherwise they are
						// camera indexes used to jump to that camera's page.
						if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
							for (Integer pageType : screenView.getAvailablePageTypes()) {
								final int type = pageType;
								items.add(ChannelLayoutView.LayoutNames.getLayoutName(SearchActivity.this, type));
								actions.put(items.size() - 1, type);
							}
						} else {
							final String names[] = RSearcherWrapper.getInstance().getSearchState().getCameraNames();
							for (int i = 0; i < cameraList.length; i++) {
								items.add(names[i]);
								actions.put(items.size() - 1, i);
							}
						}
						final int size = items.size();
						if (size != 0) {
							final String labels[] = items.toArray(new String[size]);
							MenuDialog.show(SearchActivity.this, labels, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Maps the chosen row back to its id; for example row 0 is
									// 1000 when the watch entry was added first.
									final int action = actions.get(which);
									switch (action) {
									case 1000:
									case 1010:
										handleMenuAction(action);
										break;
									default:
										// Layout types 0 to 3 become the matching layout commands;
										// any other value matches no case of this inner switch.
										if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
											switch (action) {
											case 0:
												onControlCommand(11213210, null);
												break;
											case 1:
												onControlCommand(11213211, null);
												break;
											case 2:
												onControlCommand(11213212, null);
												break;
											case 3:
												onControlCommand(11213213, null);
												break;
											default:
												break;
											}
											break;
										}
										// Camera jump: capture is turned off and state 101 marks a
										// page change, so onPageChanged will reselect cameras and
										// seek.
										updateCaptureState(false);
										applyCommand(101);
										refreshLastControls();
										final int pageIndex = screenView.getPageIndex(screenView.getPageType(), action);
										screenView.showPage(screenView.getPageType(), pageIndex);
										break;
									}
									DialogManager.getInstance().dismiss();
								}
							});
						}
					}
				}
			}

			@Override
			public void onPaneTapped(int pane) {
				if (!isFinishing()) {
					screenView.toggleOverlay();
				}
			}
		};

		// Key handlers reuse sendPtzCommand and sendExtendedPtzCommand, with 1 for a press and 0
		// for a release. A successful press records the command through setPressedCommand, and a
		// release clears it to -1.
		motionListener = new MotionHandler() {
			@Override
			public boolean onResetView() {
				screenView.resetZoom();
				return true;
			}

			@Override
			public boolean onPtzButton(int command, boolean click) {
				// PTZ input always goes to the first pane of the current page.
				final int firstCameraIndex = screenView.getFirstPaneInCurrentPage();
				final boolean result = RSearcherWrapper.getInstance().sendPtzCommand(firstCameraIndex, command, click ? 1 : 0);
				if (result) {
					// Only a command the searcher accepted is recorded as pressed.
					setPressedCommand(click ? command : -1);
				}
				return result;
			}

			@Override
			public boolean onExtendedPtzButton(int command, boolean click) {
				final int firstCameraIndex = screenView.getFirstPaneInCurrentPage();
				final boolean result = RSearcherWrapper.getInstance().sendExtendedPtzCommand(firstCameraIndex, command, click ? 1 : 0);
				if (result) {
					setPressedCommand(click ? command : -1);
				}
				return result;
			}

			@Override
			public boolean onMotion(RMotionCommand motion) {
				final int firstCameraIndex = screenView.getFirstPaneInCurrentPage();
				// Motion coordinates are sent with the current screen size so the searcher can
				// scale them.
				motion.setScreenSize(screenView.getScreenWidth(), screenView.getScreenHeight());
				return RSearcherWrapper.getInstance().sendMotionCommand(firstCameraIndex, motion);
			}
		};

		scaleController = new MotionListener() {
			@Override
			public boolean canScale() {
				// Pinch gestures go to the searcher only while the screen view itself is not
				// zoomed.
				return !screenView.isZoomed();
			}

			@Override
			public boolean onScale(TouchPoint first, TouchPoint second) {
				// Unlike the motion handler, scaling addresses the first camera rather than the
				// first pane of the page.
				final int firstCameraIndex = screenView.getFirstCameraInCurrentPage();
				final RMotionCommand motion = RMotionCommand.createZoom(first.getPosition(), second.getPosition());
				motion.setScreenSize(screenView.getScreenWidth(), screenView.getScreenHeight());
				return RSearcherWrapper.getInstance().sendMotionCommand(firstCameraIndex, motion);
			}

			@Override
			public boolean reset() {
				final int firstCameraIndex = screenView.getFirstCameraInCurrentPage();
				final RMotionCommand motion = RMotionCommand.createReset();
				return RSearcherWrapper.getInstance().sendMotionCommand(firstCameraIndex, motion);
			}
		};
	}

	/**
	 * With a REPEAT extra set to true, the direction is sent with flag 1; REPEAT false, or
	 * direction 8, sends direction 8 with flag 0. Without the extra, the direction is sent once
	 * with flag 0. For example, REPEAT true with direction 2 sends (2, 1).
	 */
	private void sendPtzCommand(int cameraIndex, int direction, final Bundle data) {
		if (data != null && data.containsKey("REPEAT")) {
			if (data.getBoolean("REPEAT") && direction != 8) {
				// repeat
				RSearcherWrapper.getInstance().sendPtzCommand(cameraIndex, direction, 1);
			} else {
				// no repeat
				RSearcherWrapper.getInstance().sendPtzCommand(cameraIndex, 8, 0);
			}
		} else {
			RSearcherWrapper.getInstance().sendPtzCommand(cameraIndex, direction, 0);
		}
	}

	/**
	 * Same pattern for extended commands. REPEAT false, or command 17, sends its release code with
	 * flag 0.
	 */
	private void sendExtendedPtzCommand(int cameraIndex, int command, final Bundle data) {
		if (data != null && data.containsKey("REPEAT")) {
			if (data.getBoolean("REPEAT") && command != 17) {
				// repeat
				RSearcherWrapper.getInstance().sendExtendedPtzCommand(cameraIndex, command, 1);
			} else {
				// no repeat
				command = PtzCommands.toStopCommand(command);
				RSearcherWrapper.getInstance().sendExtendedPtzCommand(cameraIndex, command, 0);
			}
		} else {
			RSearcherWrapper.getInstance().sendExtendedPtzCommand(cameraIndex, command, 0);
		}
	}

	/**
	 * Synchronized, like applyCommand. The shutdown path only disables the panel and records
	 * nothing. Otherwise the new state is stored in LastCommand first, and the previous state then
	 * decides how the ready case resets the toolbar.
	 */
	private synchronized void updateControls(final int lastCommand, boolean shutdown) {
		if (shutdown) {
			Log.v(TAG, "disableControls "+lastCommand);
			controlPanel.setFirstEnabled(false);
			controlPanel.setBackwardEnabled(false);
			controlPanel.setStepBackEnabled(false);
			controlPanel.setPlayPauseEnabled(false);
			controlPanel.setStepForwardEnabled(false);
			controlPanel.setForwardEnabled(false);
			controlPanel.setLastEnabled(false);
			controlPanel.setAllVisible(false);
		} else {
			final int oldCommand = LastCommand.setLastCommand(lastCommand);
			final RDate recordedDates[] = RSearcherWrapper.getInstance().getSearchState().getDates();
			// A null or empty date list means there is nothing to search, which keeps search and
			// scrolling off.
			final boolean haveDatesToSearch = (recordedDates != null) ? recordedDates.length > 0 : false;
			final boolean canSearch = this.hasRecords && haveDatesToSearch;
			// Scrolling needs more than one camera and at least one date; page scrolling also
			// needs multi-channel search.
			final boolean canScroll = (cameraList.length > 1) && haveDatesToSearch;
			final boolean canScrollPages = (OemBranding.OemChecks.isKtOrMultiChannelSearch() && canScroll);
			// State 101 and any id without its own case share the default disable path; -200 and
			// 100 also hide the search controls first.
			switch (lastCommand) {
			case -200:
			case 100:
				controlPanel.setControlVisible(false);
				controlPanel.setSearchControls(false);
				// falls through: everything else is disabled as well
			default:
				controlPanel.setFirstEnabled(false);
				controlPanel.setBackwardEnabled(false);
				controlPanel.setStepBackEnabled(false);
				controlPanel.setPlayPauseEnabled(false);
				controlPanel.setStepForwardEnabled(false);
				controlPanel.setForwardEnabled(false);
				controlPanel.setLastEnabled(false);
				controlPanel.setAllVisible(false);
				if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
					screenView.setScrollLock(true);
				}
				break;
			// No data: the play buttons stay off, but the toolbar still reflects what can be
			// searched, and scrolling is locked only when it is not possible.
			case -100:
				controlPanel.setFirstEnabled(false);
				controlPanel.setBackwardEnabled(false);
				controlPanel.setStepBackEnabled(false);
				controlPanel.setStepForwardEnabled(false);
				controlPanel.setForwardEnabled(false);
				controlPanel.setLastEnabled(false);
				controlPanel.setPlayPauseEnabled(false);
				controlPanel.setToolbarStates(canSearch, haveDatesToSearch, canScroll, canScrollPages);
				if (canScrollPages) {
					controlPanel.setPageCount(cameraList.length);
				}
				if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
					screenView.setScrollLock(!canScroll);
				}
				break;
			// Ready: the buttons are enabled, and the toolbar is reset after a step, jump, pause
			// or page change, or stopped after continuous play.
			case -10:
			{
				controlPanel.setFirstEnabled(true);
				controlPanel.setBackwardEnabled(true);
				controlPanel.setStepBackEnabled(true);
				controlPanel.setPlayPauseEnabled(true);
				if (oldCommand == -4 || oldCommand == -1 || oldCommand == 1 || oldCommand == 4
						|| oldCommand == 0 || oldCommand == -10 || oldCommand == 100 || oldCommand == 101) {
					controlPanel.resetToolbar();
				} else if (oldCommand == 2 || oldCommand == 3 || oldCommand == -3) {
					controlPanel.stopPlayback();
				}
				controlPanel.setStepForwardEnabled(true);
				controlPanel.setForwardEnabled(true);
				controlPanel.setLastEnabled(true);
				controlPanel.setToolbarStates(canSearch, haveDatesToSearch, canScroll, canScrollPages);
				if (canScrollPages) {
					controlPanel.setPageCount(cameraList.length);
				}
				if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
					screenView.setScrollLock(false);
				}
				// Control and search controls are shown only for a loading single-pane view when
				// OemChecks.isIdisFamily holds and the first camera has dewarping enabled.
				boolean controllable = false;
				if (RSearcherWrapper.getInstance().isLoading() &&
						OemBranding.OemChecks.isIdisFamily() && screenView.getPageType() == 0) {
					controllable = RRendererWrapper.getInstance().getStatusStore(screenView.getGridId()).isDewarpEnabled(screenView.getFirstCameraInCurrentPage());
				}
				controlPanel.setControlVisible(controllable);
				controlPanel.setSearchControls(controllable);
				break;
			}
			// Steps and jumps disable every button until the searcher reports back, but page
			// scrolling stays unlocked.
			case -4:
			case -1:
			case 1:
			case 4:
				controlPanel.setFirstEnabled(false);
				controlPanel.setBackwardEnabled(false);
				controlPanel.setStepBackEnabled(false);
				controlPanel.setPlayPauseEnabled(false);
				controlPanel.setStepForwardEnabled(false);
				controlPanel.setForwardEnabled(false);
				controlPanel.setLastEnabled(false);
				controlPanel.setAllVisible(false);
				if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
					screenView.setScrollLock(false);
				}
				break;
			// Continuous play leaves only the button for its own direction enabled, which
			// onControlCommand treats as a speed change when pressed again; play/pause is not
			// touched here.
			case -3:
			case 2:
			case 3:
				controlPanel.setFirstEnabled(false);
				controlPanel.setBackwardEnabled(lastCommand == -3);
				controlPanel.setStepBackEnabled(false);
				controlPanel.setStepForwardEnabled(false);
				controlPanel.setForwardEnabled(lastCommand == 3);
				controlPanel.setLastEnabled(false);
				controlPanel.setAllVisible(false);
				if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
					screenView.setScrollLock(true);
				}
				break;
			// A pause changes buttons only when it follows continuous play; after anything else
			// the current buttons are kept.
			case 0:
				if (oldCommand != 2
						&& oldCommand != 3
						&& oldCommand != -3) {
					break;
				}
				controlPanel.setBackwardEnabled(false);
				controlPanel.setForwardEnabled(false);
				controlPanel.setPlayPauseEnabled(false);
				break;
			}
		}
	}

	/**
	 * Capture can become enabled only on a single-pane page; the menu is rebuilt only when the
	 * requested value differs from the current one.
	 */
	private boolean updateCaptureState(boolean capture) {
		if (capture != captureEnabled) {
			captureEnabled = capture && (screenView.getPageType() == 0);
			invalidateOptionsMenu();
		}
		return true;
	}

	private void setPendingCommand(int command) {
		this.pendingCommand = command;
	}

	/**
	 * Runs only while the list is empty, so a repeated camera count keeps the first list.
	 */
	private void initCameraList(final int cameraCount) {
		if (cameraList.length == 0) {
			cameraList = new int[cameraCount];
			for (int i = 0; i < cameraCount; i++) {
				cameraList[i] = i;
			}
		}
	}

	final synchronized void applyCommand(final int actionId) {
		updateControls(actionId, false);
	}

	/**
	 * Selects all cameras and rewinds. onNoTimeAvailable uses it when the first camera selection
	 * found no time data.
	 */
	private void startSearch(int cameraCount) {
		playbackStarted = true;
		final boolean searchCameras[] = new boolean[cameraCount];
		Arrays.fill(searchCameras, true);
		RSearcherWrapper.getInstance().selectCameras(searchCameras);
		RSearcherWrapper.getInstance().rewind();
		if (DebugFlags.speedMeterEnabled) { speedMeter.reset(); speedMeter.start(); }
	}

	/**
	 * Returns false for ids it does not handle, so that onOptionsItemSelected can pass them to the
	 * base class.
	 */
	final boolean handleMenuAction(int featureId) {
		boolean handled = true;
		switch (featureId) {
		case 1000:
		{
			// Playback is paused before leaving for the live view.
			RSearcherWrapper.getInstance().pausePlayback();

			String info = "";
			if (siteInfo != null) {
				info = siteInfo.getName();
			}
			Intent intent;
			// With a site name, the live view opens on the current first camera and layout;
			// without one, the site list opens instead.
			if (info.length() > 0) {
				int camera = screenView.getFirstCameraInCurrentPage();
				intent = new Intent(SearchActivity.this, WatchActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("SITE_INFO_SITEKEY", info);
				bundle.putString("HOST_INFO_TYPE", siteInfo.getType().name());
				bundle.putInt("INITIAL_CAMERA", camera);
				bundle.putInt("INITIAL_LAYOUT", screenView.getPageType());
				intent.putExtras(bundle);
			} else {
				intent = new Intent(SearchActivity.this, SiteListActivity.class);
			}
			
			// Zoom is reset and the screen released before the next activity starts. Events are
			// then blocked before the connection is cancelled and this activity finishes.
			if (null != scaleController) {
				scaleController.reset();
				scaleController = null;
			}
			screenView.release();
			
			startActivity(intent);
			acceptingEvents = false;
			cancelConnection(2);
			finish();
			break;
		}
		case 1010:
		{
			AlertDialog.Builder permEmDialogBuilder = new AlertDialog.Builder(this);
			permEmDialogBuilder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
			permEmDialogBuilder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
			permEmDialogBuilder.setPositiveButton(R.string.RS_OK, null);
			// When the check returns true the image is saved right away; otherwise the outcome
			// arrives in onRequestPermissionsResult under the same request code 1010.
			if (this.checkOrRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 1010,
					permEmDialogBuilder.create())) {
				saveCurrentImage();
			}
			break;
		}
		case 1130:
		{
			final String items[] = new String[] { "HALF", "x1" , "x2", "x4", "x8", "x16" };
			DialogManager.getInstance().show(new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
					builder.setTitle("Play Speed");
					builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(SearchActivity.this, items[which], Toast.LENGTH_SHORT).show();
							int playSpeed = 0;
							// The row index maps to a speed value that doubles from 5; for example
							// x4 at row 3 gives 40.
							switch (which) {
							case 0: playSpeed = 5; break;
							case 1: playSpeed = 10; break;
							case 2: playSpeed = 20; break;
							case 3: playSpeed = 40; break;
							case 4: playSpeed = 80; break;
							case 5: playSpeed = 160; break;
							default:
								break;
							}
							RSearcherWrapper.getInstance().setSearchMode(playSpeed);
							dialog.dismiss();
						}
					});
					return builder.create();
				}
			});
			break;
		}
		default:
			handled = false;
			break;
		}

		return handled;
	}
	
	/**
	 * Keeps the first pane of the current page visible in the new layout by looking up its page
	 * index there.
	 */
	private void switchPage(final int pageType) {
		final int cameraIndex = screenView.getFirstPaneInCurrentPage();
		final int pageIndex = screenView.getPageIndex(pageType, cameraIndex);
		screenView.showPage(pageType, pageIndex);		
	}
	
	private int getPendingCommand() {
		return pendingCommand;
	}

	final boolean isCaptureEnabled() {
		return captureEnabled;
	}

	@Override
	public void onConnectionStatus(int type, int status) {
		// Only search connections (type 2) close the connecting dialog.
		if (type == 2) {
			dismissConnectingDialog();
		}
	}

	@Override
	public void onScreenCaptured(final int cameraIndex, long address, int maxBufferSize, RSize imageSize) {
		screenView.onScreenCaptured(cameraIndex, address, maxBufferSize, imageSize);
	}

	@Override
	public void onAppMessage(int what, Bundle data) {
		switch (what) {
		// Camera count: builds the camera list, reads record availability, clamps initialCamera
		// and hands cameras and names to the screen. With a bundle this case breaks before
		// applyCommand(-100), so the no-data state is applied only when no bundle arrived.
		case 100160001:
		{
			if (data != null) {
				final int cameraCount = data.getInt("CAMERA_COUNT");
				initCameraList(cameraCount);
				hasRecords = RSearcherWrapper.getInstance().isCameraAvailable(1);
				// For example, initialCamera 5 with four cameras becomes 0, while -1 stays -1.
				initialCamera = initialCamera < cameraList.length ? initialCamera : 0;
				if (ChannelLayoutView.LayoutNames.isValidLayout(initialLayout)) {
					screenView.setCameras(cameraList, initialLayout, initialCamera);
				} else {
					screenView.setCameras(cameraList);
				}
				final String names[] = new String[cameraList.length];
				for (int i = 0; i < cameraList.length; i++) {
					// Names are 1-based: camera index 0 gets the RS_CAM label followed by 1.
					names[i] = getString(R.string.RS_CAM) + (i+1);
				}
				screenView.setCameraNames(names);
				break;
			}
			applyCommand(-100);
			break;
		}

		// Disconnect: stops usage updates, closes the event or calendar screen if it is on top,
		// reports the reason, and resets the controls to the disconnected state on the UI thread.
		case 100160002:
		{ 				
			dataUsageView.stopUpdating();
			final ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			final ActivityManager.RunningTaskInfo taskInfo = mgr.getRunningTasks(1).iterator().next();
			if (taskInfo.topActivity.getClassName().equals(SearchEventQueryActivity.class.getName())
					|| taskInfo.topActivity.getClassName().equals(SearchEventListActivity.class.getName())) {
				// Request codes 10 and 20 are the ones onControlCommand uses when it starts those
				// screens.
				finishActivity(10);
			}
			if (taskInfo.topActivity.getClassName().equals(SearchCalendarActivity.class.getName())) {
				finishActivity(20);
			}	
			
			int reason = 0;
			RDisconnectInfo info = null;
			if (data != null) {
				reason = data.getInt("DISCONNECTED_REASON");
				info = data.getParcelable("DISCONNECTED_INFO_ATTACHMENT");
			}
			reportDisconnected(2, reason, info);
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					applyCommand(-200);
					Toast.makeText(SearchActivity.this, getString(R.string.RS_SEARCH_CONNECTION_CLOSED), Toast.LENGTH_SHORT).show();
				}
			});	
						
			break;
		}
		// Retry disconnect: closes any child search screen on top, cancels the connection and
		// finishes this activity.
		case 100160003:
		{
			final ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			final ActivityManager.RunningTaskInfo taskInfo = mgr.getRunningTasks(1).iterator().next();
			if (taskInfo.topActivity.getClassName().equals(SearchEventQueryActivity.class.getName())
					|| taskInfo.topActivity.getClassName().equals(SearchEventListActivity.class.getName())) {
				finishActivity(10);
			}
			if (taskInfo.topActivity.getClassName().equals(SearchCalendarActivity.class.getName())) {
				finishActivity(20);
			}		
			
			cancelConnection(2);
			finish();
			break;
		}
		case 100160010:
		{
			// The date list arrived empty, so the no-data state is shown.
			if (acceptingEvents && RSearcherWrapper.getInstance().getSearchState().getDates().length <= 0) {
				applyCommand(-100);
			}
			break;
		}
		case 100160020:
		{
			if (acceptingEvents) {
                boolean hasTimeData = false;
                // If no hour has data (for example every entry is false), the no-data state is
                // shown; one true entry is enough to keep the current state.
                final boolean[] cam = RSearcherWrapper.getInstance().getSearchState().getHourAvailability();
				for (boolean aCam : cam) {
					if (aCam) {
						hasTimeData = true;
						break;
					}
				}
				if (!hasTimeData) {
					applyCommand(-100);
				}
			}
			break;
		}
		// Frame stopped: the controls go to ready and capture follows the page type, then control
		// falls through to replay any pending command.
		case 100160040:
		{
			applyCommand(-10);
			updateCaptureState(screenView.getPageType() == 0);
		}
		// falls through
		case 100160050:
		{
			// The replayed command carries a non-null bundle. A rewind parked by setDate therefore
			// now takes its rewind branch and clears skipRequired.
			final int cmd = getPendingCommand();
			if (cmd > 0) {
				final Bundle bundle = new Bundle();
				bundle.putBoolean("RESERVED", true);
				onControlCommand(cmd, bundle);
				setPendingCommand(0);
			}
			break;
		}
		// Back from the title bar: reopens the site list if it is not running, then cancels the
		// connection and leaves.
		case 100160100:
		{
			if (!SiteListActivity.isRunning()) {
				startActivity(new Intent(SearchActivity.this, SiteListActivity.class));
				acceptingEvents = false;
			}
			cancelConnection(2);
			super.onBackPressed();
			break;
		}
		}
	}

	/**
	 * Dewarp info is applied to the pane and announced only when OemChecks.isIdisFamily holds.
	 */
	@Override
	public void onVideoDewarpInfoLoaded(final int cameraIndex, final RVideoDewarpInfo info) {
		if (OemBranding.OemChecks.isIdisFamily()) {
			screenView.setDewarpInfo(cameraIndex, info);
			dispatchMessage(100160060, null);
		}
	}
	
	/**
	 * Called with each decoded frame: the pane is updated and marked active, then the frame's
	 * camera index is checked against the current page.
	 */
	@Override
	public void onFrameReady(final CaptureInfo captureInfo) {
		if (DebugFlags.speedMeterEnabled && speedMeter.isRunning()) { speedMeter.increment(); }
		screenView.updateFrame(captureInfo.index, captureInfo.path);
		screenView.setCameraStatus(captureInfo.index, CameraStatus.ACTIVE);
		screenView.showFrame(captureInfo);
		final int firstCamera = screenView.getFirstCameraInCurrentPage();
		final int visibleCount = screenView.getPaneCapacityInCurrentPage();
		final int lastCommand = LastCommand.getLastCommand();
		// Example: with firstCamera 4 and four visible panes, index 9 is outside (9 >= 8) and
		// index 5 is inside.
		if (firstCamera != captureInfo.index
				&& (captureInfo.index >= (firstCamera + visibleCount) || captureInfo.index < firstCamera)) {
			// frame of a camera outside the current page
			if (lastCommand == -200) {
				// Before the first state change, a frame from outside the page reselects the page
				// cameras and restarts from the beginning.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateSearchCameras();
						RSearcherWrapper.getInstance().rewind();
					}
				});
			} else if (lastCommand == 100 && firstSearch) {
				// During the first camera selection, the page is shown again and the searcher
				// seeks to that camera's frame time; later selections seek to the last frame time
				// instead.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final int targetPage = screenView.getPageIndex(screenView.getPageType(), screenView.getFirstPaneInCurrentPage());
						screenView.showPage(screenView.getPageType(), targetPage);
						updateSearchCameras();
						RSearcherWrapper.getInstance().seekTo(DateConverter.toRTime(screenView.getFrameTime(captureInfo.index)));
					}
				});
			} else if (lastCommand == 100) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RSearcherWrapper.getInstance().seekTo(DateConverter.toRTime(screenView.getLastFrameTime()));
					}
				});
			}
		} else if (lastCommand == -4
				|| lastCommand == -1
				|| lastCommand == 1
				|| lastCommand == 4
				|| lastCommand == 100
				|| lastCommand == 101
				|| lastCommand == -200) {
			// An in-page frame ends a step, jump, selection or page change. The first such frame
			// starts playback from the beginning if no texture update has happened yet, and
			// otherwise settles in the ready state; later frames simply return to ready.
			if (firstSearch) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						firstSearch = false;
						if (autoStart) {
							disconnect(2);
							updateSearchCameras();
							applyCommand(101);
							RSearcherWrapper.getInstance().rewind();
						} else {
							updateSearchCameras();
							applyCommand(-10);
							updateCaptureState(screenView.getPageType() == 0);
							disconnect(2);
						}
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						applyCommand(-10);
						updateCaptureState(screenView.getPageType() == 0);
					}
				});
			}
		}
	}
	
	@Override
	public void onDateUnavailable(final RDate errorDate) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String date = DateTimeFormatter.getInstance().formatDate(errorDate);
				date = String.format("%s\n%s", getString(R.string.RS_NO_RECORDED_DATA), date);
				Toast.makeText(SearchActivity.this, date, Toast.LENGTH_LONG).show();
				updateCaptureState(false);
			}
		});	
		
		onNoTimeAvailable();
	}
	
	@Override
	public void runDeferred(Runnable handler) {
		if (null != handler) {
			runOnUiThread(handler);
		}
	}
		
	/**
	 * Only search connections (flags 2) to a device item start a search. A negative error code
	 * stops playback; it is stored as the disconnect reason only for sites where isUsedVrns holds,
	 * and other sites store 0.
	 */
	@Override
	public boolean connectSite(ListItem item, int flags) {
		boolean result = false;
		if (flags == 2
			&& item.getType() == ListItem.ItemType.DEVICE) {
			final SiteInfo siteInfo = (SiteInfo)item;
			RSearcherWrapper.getInstance().setCallback(this);
			RRendererWrapper.getInstance().setRendererCallback(screenView.getGridId(), this);
			int errorCode = RSearcherWrapper.getInstance().startSearch(siteInfo, getIntent().getExtras());
			if (errorCode < 0) {
				RSearcherWrapper.getInstance().stopPlayback();
				if (siteInfo.isUsedVrns()) {
					setDisconnectInfo(flags, errorCode, (RDisconnectInfo) null);
				} else {
					setDisconnectInfo(flags, 0, (RDisconnectInfo) null);
				}
			} else {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	protected void handleAppBackground() {
		resultPending = true;
	}
	
	@Override
	public void onRenderStatusChanged(int cameraIndex, int status) {
		screenView.setRenderStatus(cameraIndex, status);
	}	

	@Override
	protected void handleAppForeground() {
		resultPending = false;
	}

	/**
	 * Starts the two-factor watcher when the site's TFA status is Verify; otherwise shows the
	 * waiting message for unregistered devices.
	 */
	@Override
	public void onTwoFactorWaiting(int repeat, int reason) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SiteInfo siteInfo = RSearcherWrapper.getInstance().getSearchState().getParams();
				if (initialMode.equals(WatchMode.NONE)) {
					setConnectingMessage(getString(R.string.RS_TFA_WAITING_MSG_IF_NOT_REGISTERED));
				}
				else if (TwoFactorAuthenticator.TwoFactorMode.fromValue(siteInfo.getTfaStatus()) == TwoFactorAuthenticator.TwoFactorMode.Verify) {
					if (twoFactorAuth == null) {
						twoFactorAuth = new TwoFactorAuthenticator();
					}
					twoFactorAuth.setListener(twoFactorListener);
					twoFactorAuth.startWatcher(RSearcherWrapper.getInstance().getSearchState().getParams());
				} else {
					setConnectingMessage(getString(R.string.RS_TFA_WAITING_MSG_IF_NOT_REGISTERED));
				}
			}
		});
	}
	/**
	 * Registers this device once the watcher connects, and shows a failure message when a
	 * verification result other than 1 arrives; the pending request is cancelled in both cases.
	 */
	TwoFactorAuthenticator.TwoFactorListener	twoFactorListener = new TwoFactorAuthenticator.TwoFactorListener()
	{
		@Override
		public void onWatcherConnected()
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					twoFactorAuth.register(AppContexts.getDeviceId(SearchActivity.this), AppSettings.getInstance().getDeviceName());
				}
			});
		}
		@Override
		public void onVerificationResult(final int status, int repeat)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run() 
				{
					if (1 != status)
					{
						setConnectingMessage(getString(R.string.RS_TFA_WAITING_MSG_IF_VERIFICATION_FAILED));
					}
				}
			});
		
			if (null != twoFactorAuth)
			{
				twoFactorAuth.cancelRequest();
			}
		}
		@Override
		public void onRegisterResult(int type, int code)
		{
			
		}
		@Override
		public void onWatcherDisconnected(int type, int code, RDisconnectInfo extra)
		{
			
		}
	};
	
	/**
	 * A reason-1 disconnect with a retry pending closes the screen through 100160003; any other
	 * disconnect goes through 100160002 with the reason and the optional info.
	 */
	@Override
	public void onDisconnected(int reason, int type, final RDisconnectInfo info) {
		if (reason == 1
				&& RSearcherWrapper.getInstance().isRetryPending()) {			
			dispatchMessage(100160003, null);
		} else {		
			final Bundle bundle = new Bundle();
			bundle.putInt("DISCONNECTED_REASON", reason);
			if(info != null) {
				bundle.putParcelable("DISCONNECTED_INFO_ATTACHMENT", info);
			}			
			dispatchMessage(100160002, bundle);
		}
		if (DebugFlags.speedMeterEnabled) { speedMeter.reset(); }
	}
			
	/**
	 * All input is ignored while acceptingEvents is false. Layout commands clear pendingLayout and
	 * switch only when the layout differs, after recording a page change. PTZ ids map to
	 * directions or extended commands, and the remaining ids drive searching and playback.
	 */
	@Override
	public void onControlCommand(int command, Bundle data) {
		if (acceptingEvents) {
			switch (command) {
			case 11213210:
			{
				pendingLayout = -1;
				if (screenView.getPageType() != 0) {
					applyCommand(101);
					// Only the single-pane layout allows zoom, and only outside landscape.
					screenView.setZoomEnabled(!DisplayUtil.isLandscape());
					switchPage(0);
				}
				break;
			}
			case 11213211:
			{
				pendingLayout = -1;
				if (screenView.getPageType() != 1) {
					applyCommand(101);
					screenView.setZoomEnabled(false);
					switchPage(1);
				}
				break;
			}
			case 11213212:
			{
				pendingLayout = -1;
				if (screenView.getPageType() != 2) {
					applyCommand(101);
					screenView.setZoomEnabled(false);
					switchPage(2);
				}
				break;
			}
			case 11213213:
			{
				pendingLayout = -1;
				if (screenView.getPageType() != 3) {
					applyCommand(101);
					screenView.setZoomEnabled(false);
					switchPage(3);
				}
				break;
			}
			case 11213311:
			{
				// Directions follow the id order, from 11213311 giving 0 to 11213319 giving 8.
				sendPtzCommand(lastCameraIndex, 0, data);
				break;
			}
			case 11213312:
			{
				sendPtzCommand(lastCameraIndex, 1, data);
				break;
			}
			case 11213313:
			{
				sendPtzCommand(lastCameraIndex, 2, data);
				break;
			}
			case 11213314:
			{
				sendPtzCommand(lastCameraIndex, 3, data);
				break;
			}
			case 11213315:
			{
				sendPtzCommand(lastCameraIndex, 4, data);
				break;
			}
			case 11213316:
			{
				sendPtzCommand(lastCameraIndex, 5, data);
				break;
			}
			case 11213317:
			{
				sendPtzCommand(lastCameraIndex, 6, data);
				break;
			}
			case 11213318:
			{
				sendPtzCommand(lastCameraIndex, 7, data);
				break;
			}
			case 11213319:
			{
				sendPtzCommand(lastCameraIndex, 8, data);
				break;
			}
			case 11213331:
			{
				sendExtendedPtzCommand(lastCameraIndex, 11, data);
				break;
			}
			case 11213332:
			{
				sendExtendedPtzCommand(lastCameraIndex, 10, data);
				break;
			}
			case 11213338:
			{
				sendExtendedPtzCommand(lastCameraIndex, 17, data);
				break;
			}
			case 11213360:
			{
				screenView.resetZoom();
				break;
			}
			case 11213512:
			{
				// Opening the event list blocks further input until onActivityResult, and passes
				// the camera count and the last frame time as the search end.
				resultPending = true;
				final Intent intent = new Intent(SearchActivity.this, SearchEventListActivity.class);
				intent.putExtra("EVENT_SEARCH_CAMERA_COUNT", cameraList.length);
				intent.putExtra("EVENT_SEARCH_END_TIME_ID", screenView.getLastFrameTime());
				startActivityForResult(intent, 10);
				if(null != scaleController) {
					scaleController.reset();
				}
				acceptingEvents = false;
				break;
			}
			case 11213513:
			{
				resultPending = true;
				// The calendar opens on the date of the last shown frame.
				searchDate = DateConverter.toRDate(screenView.getLastFrameTime());
				final Intent intent = new Intent(SearchActivity.this, SearchCalendarActivity.class);
				intent.putExtra("SEARCH_DATE_YEAR", searchDate.getYear());
				intent.putExtra("SEARCH_DATE_MONTH", searchDate.getMonth());
				intent.putExtra("SEARCH_DATE_DAY", searchDate.getDay());
				startActivityForResult(intent, 20);
				if(null != scaleController) {
					scaleController.reset();
				}
				acceptingEvents = false;
				break;
			}
			case 11213514:
			{
				if (skipRequired) {
					Log.i(TAG, "_skipRequired");
					setPendingCommand(11213514);
					RSearcherWrapper.getInstance().setDate(DateConverter.toRDate(screenView.getLastFrameTime()), true);
					skipRequired = false;
				} else {
					// Shows a camera list; picking another page turns capture off, records a page
					// change and shows that page.
					CameraListDialog.show(this, screenView.getFirstPaneInCurrentPage(),
							screenView.getPaneListInCurrentPage().length, RSearcherWrapper.getInstance().getSearchState().getCameraNames(),
							new CameraListDialog.CameraListCallback() {
								@Override
								public void onCancel() {
								}
								@Override
								public void onSelect(int page, int count) {
									if (screenView.getCurrentPage() != page) {
										updateCaptureState(false);
										applyCommand(101);
										refreshLastControls();
										screenView.showPage(screenView.getPageType(), page);
									}
								}
							});
				}
				break;
			}
			case 11213515:
			{
				// Toggles the lock. On a first camera with dewarping enabled it sends hold when
				// locking and reset when unlocking.
				scrollLocked = !scrollLocked;
				if (OemBranding.OemChecks.isKtOrMultiChannelSearch()) {
					screenView.setScrollLock(scrollLocked);
				}
				final int cameraIndex = lastCameraIndex = screenView.getFirstCameraInCurrentPage();
				if (RRendererWrapper.getInstance().getStatusStore(screenView.getGridId()).isDewarpEnabled(cameraIndex)) {
					final RMotionCommand motion = !scrollLocked ? RMotionCommand.createReset() : RMotionCommand.createHold();
					motionListener.onMotion(motion);
				}
				break;
			}
			case 11213611:
			{
				// A replayed command (non-null data) performs the rewind; a direct press records
				// state -4 and parks the command until the date is set.
				if (skipRequired) {
					if (data != null) {
						RSearcherWrapper.getInstance().rewind();
						skipRequired = false;
						break;
					}
					applyCommand(-4);
					setPendingCommand(11213611);
					RSearcherWrapper.getInstance().setDate(DateConverter.toRDate(screenView.getLastFrameTime()), true);
					break;
				}
				applyCommand(-4);
				RSearcherWrapper.getInstance().rewind();
				break;
			}
			case 11213612:
			{
				applyCommand(-1);
				RSearcherWrapper.getInstance().stepBackward();
				break;
			}			
			case 11213613:
			{
				// The previous state is read before applyCommand overwrites it: the first press
				// starts backward play and a repeat press only changes speed. Without data the
				// speed defaults to -20.
				final int last = LastCommand.getLastCommand();
				applyCommand(-3);
				int playSpeed = -20;
				if (data != null) {
					playSpeed = data.getInt("SEARCH_SPEED");
					final PlaybackSpeeds.PlaySpeed speed = PlaybackSpeeds.PlaySpeed.fromPlaySpeed(playSpeed);
					overlayView.showSpeed(speed, super.getMainHandler());
				}
				if (last != -3) {
					RSearcherWrapper.getInstance().playBackward();
					if (DebugFlags.speedMeterEnabled) { speedMeter.start(); }
					break;
				}
				RSearcherWrapper.getInstance().setSearchMode(playSpeed);
				break;
			}
			case 11213614:
			{
				// SEARCH_PLAY_OR_PAUSE true records state 2 and starts playback; false records 0
				// and pauses.
				if (data != null) {
					boolean playFlag = data.getBoolean("SEARCH_PLAY_OR_PAUSE");
					if(playFlag) {
						applyCommand(2);
						RSearcherWrapper.getInstance().startPlayback();
						if (DebugFlags.speedMeterEnabled) { speedMeter.start(); }
						break;
					}
					applyCommand(0);
					RSearcherWrapper.getInstance().pausePlayback();
					if (DebugFlags.speedMeterEnabled) { speedMeter.reset(); }
					break;
				}
				Toast.makeText(this, "What?", Toast.LENGTH_SHORT).show();
				applyCommand(-100);
				RSearcherWrapper.getInstance().pausePlayback();
				break;
			}
			case 11213615:
			{
				// As with backward play, the first press starts fast forward at the given speed or
				// the default 20, and a press while already in state 3 only changes speed.
				final int last = LastCommand.getLastCommand();
				applyCommand(3);
				int playSpeed = 20;
				if (data != null) {
					playSpeed = data.getInt("SEARCH_SPEED");
					final PlaybackSpeeds.PlaySpeed speed = PlaybackSpeeds.PlaySpeed.fromPlaySpeed(playSpeed);
					overlayView.showSpeed(speed, super.getMainHandler());
				}
				if (last != 3) {
					RSearcherWrapper.getInstance().fastForward();
					if (DebugFlags.speedMeterEnabled) { speedMeter.start(); }
					break;
				}
				RSearcherWrapper.getInstance().setSearchMode(playSpeed);
				break;
			}
			case 11213616:
			{
				applyCommand(1);
				RSearcherWrapper.getInstance().stepForward();
				break;
			}
			case 11213617:
			{
				// Mirrors rewind: a replayed command moves to the end, and a direct press parks
				// itself until the date is set.
				if (skipRequired) {
					if (data != null) {
						skipRequired = false;
						RSearcherWrapper.getInstance().moveToEnd();
						break;
					}
					applyCommand(4);
					setPendingCommand(11213617);
					RSearcherWrapper.getInstance().setDate(DateConverter.toRDate(screenView.getLastFrameTime()), true);
					break;
				}
				applyCommand(4);
				RSearcherWrapper.getInstance().moveToEnd();
				break;
			}
			}
		}
	}

	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_screen;
	}

	@Override
	protected ViewGroup createContainer() {
		titleView = new BackTitleBar(SearchActivity.this);
		titleView.setId(11210100);
		titleView.setOnTitleVideoListener(new BackTitleBar.BackClickListener() {
			@Override
			public void onBackClick() {
				// The back action runs once. It resets zoom and, during continuous play, presses
				// play/pause so the waiting thread can see the ready state.
				if (!titleVideoStarted) {
					titleVideoStarted = true;

					if (scaleController != null) {
						scaleController.reset();
					}
					
					if (LastCommand.getLastCommandCategory() == 2) {
						controlPanel.handleButton(11213614);
					}

					// wait until playback has stopped before leaving
					new Thread(new Runnable() {
						@Override
						public void run() {
							// This loop has no timeout. It ends when the ready, no-data or
							// disconnected state is recorded, when the activity is finishing, or
							// when the thread is interrupted, polling every 10 ms.
							while (!isFinishing()
									&& LastCommand.getLastCommand() != -10
									&& LastCommand.getLastCommand() != -100
									&& LastCommand.getLastCommand() != -200) {
								try {
									Thread.yield();
									Thread.sleep(10);
								} catch (InterruptedException e) {
									Thread.currentThread().interrupt();
									return;
								}
							}
							if (!isFinishing()) {
								// Posts the leave message, which the 100160100 case of
								// onAppMessage handles.
								MessageBaseActivity.dispatchMessage(100160100, null);
							}
						}
					}).start();
				}
			}
		});

		return titleView;
	}

	@Override
	public void subscribeMessages() {
		// These ids must match the set released in unsubscribeMessages.
		subscribe(100160001);
		subscribe(100160002);
		subscribe(100160003);
		subscribe(100160010);
		subscribe(100160020);
		subscribe(100160030);
		subscribe(100160040);
		subscribe(100160050);
		subscribe(100160060);
		subscribe(100160100);
	}

	@Override
	protected void unsubscribeMessages() {
		unsubscribe(100160001);
		unsubscribe(100160002);
		unsubscribe(100160003);
		unsubscribe(100160010);
		unsubscribe(100160020);
		unsubscribe(100160030);
		unsubscribe(100160040);
		unsubscribe(100160050);
		unsubscribe(100160060);
		unsubscribe(100160100);
	}

	/**
	 * Drops the renderer callback and, for a search that is still loading or busy, stops playback
	 * and reports true.
	 */
	@Override
	public boolean onConnectionClosed(int flags) {
		boolean result = false;
		if (flags == 2) {
			RRendererWrapper.getInstance().setRendererCallback(screenView.getGridId(), (RRendererWrapper.RendererCallback) null);
			if (RSearcherWrapper.getInstance().isLoading() || RSearcherWrapper.getInstance().isBusy()) {
				RSearcherWrapper.getInstance().stopPlayback();
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onConnectionEnded(int flags) {
		// Once a search connection has ended, usage updates resume and the connecting dialog
		// closes.
		if (flags == 2) {
			dataUsageView.startUpdating();
			dismissConnectingDialog();
		}
	}

	/**
	 * Posted as a message rather than handled here; onAppMessage reads the count from
	 * CAMERA_COUNT.
	 */
	@Override
	public void onCameraCountReceived(int cameraCount) {
		if (DebugFlags.speedMeterEnabled) { speedMeter.reset(); }
		final Bundle bundle = new Bundle();
		bundle.putInt("CAMERA_COUNT", cameraCount);
		dispatchMessage(100160001, bundle);
	}

	/**
	 * Triggers the pending command replay in onAppMessage.
	 */
	@Override
	public void onDateFrameLoaded(int cameraIndex) {
		dispatchMessage(100160050, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Input is accepted again whatever the result.
		acceptingEvents = true;
		resultPending = false;
		switch (requestCode) {
			case 10:
			{
				if (resultCode == RESULT_OK) {
					Bundle bundle = new Bundle();
					bundle.putInt("SCREEN_ATTACHMENT", requestCode);
					bundle.putAll(data.getExtras());

					final int selectCamera = data.getExtras().getInt("SEARCH_EVENT_RESULT_CAMERA");
					final int selectEvent = data.getExtras().getInt("SEARCH_EVENT_RESULT_INDEX");
					final int currentPageIndex = screenView.getPageIndex(screenView.getPageType(), screenView.getFirstPaneInCurrentPage());
					final int selectPageIndex = screenView.getPageIndex(screenView.getPageType(), selectCamera);

					// If the chosen camera is on the current page, the event option is applied
					// now; otherwise it waits in the pending task until onPageChanged runs after
					// the page switch.
					applyCommand(101);
					if (selectPageIndex == currentPageIndex) {
						RSearcherWrapper.getInstance().setSearchOption(selectEvent);
					} else {
						screenChangeListener.setPendingTask(new Runnable() {
							@Override
							public void run() {
								RSearcherWrapper.getInstance().setSearchOption(selectEvent);
							}
						});
						screenView.showPage(screenView.getPageType(), selectPageIndex);
					}
				}
				break;
			}
			case 20:
			{
				if (resultCode == RESULT_OK) {
					// The calendar returns hour, minutes and seconds, and the timeline starts from
					// that time after a page-change state is recorded.
					RTime time = new RTime();
					time.setTime(data.getExtras().getInt("SEARCH_TIME_HOUR"),
							data.getExtras().getInt("SEARCH_TIME_MINUTES"),
							data.getExtras().getInt("SEARCH_TIME_SECONDS"));
					applyCommand(101);
					RSearcherWrapper.getInstance().startTimeline(time);
				}
				break;
			}
		}
	}

	/**
	 * Back is consumed in this order: zoom reset, popup close, pause during continuous play, then
	 * a return to the layout left by a double tap. Only when none of these applies does it cancel
	 * the search and leave.
	 */
	@Override
	public void onBackPressed() {
		if (scaleController != null && screenView.isZoomed()) {
			scaleController.reset();
		}
		else if (controlPanel.isPopupShown()) {
			controlPanel.hidePopup();
		}
		else if (LastCommand.getLastCommandCategory() == 2) {
			controlPanel.handleButton(11213614);
		}
		else if (ChannelLayoutView.LayoutNames.isValidLayout(pendingLayout)) {
			switch (pendingLayout) {
			case 0:
				controlPanel.handleButton(11213210);
				break;
			case 1:
				controlPanel.handleButton(11213211);
				break;
			case 2:
				controlPanel.handleButton(11213212);
				break;
			case 3:
				controlPanel.handleButton(11213213);
				break;
			}
		}
		else {
			cancelConnection(2);
			super.onBackPressed();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait shows the usage bar and spacer and disables zoom; landscape hides them and
		// allows zoom only for single-pane pages.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullscreen(true);
			screenView.setOnLongClickListener(null);

			dataUsageView.setVisibility(View.VISIBLE);
			spacerView.setVisibility(View.VISIBLE);
			screenView.setZoomEnabled(false);
			controlPanel.setOrientation(newConfig.orientation);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullscreen(false);

			dataUsageView.setVisibility(View.GONE);
			spacerView.setVisibility(View.GONE);
			screenView.setZoomEnabled(screenView.getPageType() == 0);
			controlPanel.setOrientation(newConfig.orientation);
		}
	}

	/**
	 * Listeners are built before initViews because the screen view and control panel receive them
	 * there. -200 is applied after the views exist because updateControls uses the control panel.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RSearcherWrapper.getInstance().connect();

		initListeners();

		// set data
		if (this.getIntent() != null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				String info = bundle.getString("SITE_INFO_SITEKEY");
				initialCamera = bundle.getInt("INITIAL_CAMERA", -1);
				// Without multi-channel search the layout is forced to 0.
				initialLayout = OemBranding.OemChecks.isKtOrMultiChannelSearch() ?
						bundle.getInt("INITIAL_LAYOUT", -1) : 0;
				// use temporal site information
				if (ListItem.ItemType.TEMPORAL_DEVICE.name().equalsIgnoreCase(bundle
						.getString("HOST_INFO_TYPE"))) {
					this.siteInfo = TemporalSiteInfo.getInstance().getSite();
				} else {
					this.siteInfo = SiteManager.getInstance().getSite(info);
				}
			}
		}

		// setup ui
		initViews();
		titleView.setText(siteInfo != null && !siteInfo.isTemporary() ? siteInfo.getName() : "");

		controlPanel.setAllVisible(false);
		applyCommand(-200);

		// setup sockets & connect
		if (siteInfo != null) {
			// When no site was found, no connection is started.
			startConnection(this, 2, siteInfo);
			setErrorInfoProvider(new NetworkBaseActivity.ErrorInfoProvider() {
				@Override
				public int getErrorCode() {
					return RCore.getInstance().getNatType();
				}

				@Override
				public int getDisconnectReason() {
					return RCore.getInstance().getLocalNatType(siteInfo.getAddress());
				}
			});
		}
	}

	/**
	 * Retries are cancelled first, then a loading or busy search is cancelled and the searcher
	 * disconnected. Callbacks and the two-factor listener are cleared, and the screen is released
	 * last, before the base class finishes.
	 */
	@Override
	protected void onDestroy() {
		RSearcherWrapper.getInstance().cancelRetry();
		if (RSearcherWrapper.getInstance().isLoading()
				|| RSearcherWrapper.getInstance().isBusy()) {
			cancelConnection(2);
		}
		RSearcherWrapper.getInstance().disconnect();
		if (scaleController != null) {
			scaleController.reset();
		}
		RSearcherWrapper.getInstance().setCallback((RSearcherWrapper.SearcherCallback) null);
		if (twoFactorAuth != null) {
			twoFactorAuth.setListener((TwoFactorAuthenticator.TwoFactorListener) null);
			twoFactorAuth.stopWatcher();
			twoFactorAuth = null;
		}

		// A child activity still open, or an app in the background, is passed on to the base
		// background handling.
		if (resultPending) {
			super.handleAppBackground();
		}

		screenView.release();

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		if (!handleMenuAction(menu.getItemId())) {
			return super.onOptionsItemSelected(menu);
		} else {
			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// A retry is scheduled when pausing for any reason other than finishing; onResume cancels
		// it.
		if (!isFinishing()) {
			RSearcherWrapper.getInstance().scheduleRetry();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare, so calling invalidateOptionsMenu after a capture
		// change updates the capture item.
		menu.clear();
        menu.add(0, 1000, 0, OemBranding.OemLabels.getWatchOrLiveLabel()).setIcon(R.drawable.common_menu_watch);

		if (screenView.getPageType() == 0 && isCaptureEnabled()) {
			menu.add(0, 1010, 0, this.getString(R.string.RS_CAPTURE)).setIcon(R.drawable.common_menu_capture);
		}

		LastCommand.getLastCommand();
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Log.i(TAG, "onRequestPermissionsResult");
		if (requestCode == 1010) {
			// Granting the write permission saves the requested image; a denial is only logged.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.i(TAG, "onRequestPermissionsResult granted");
				saveCurrentImage();
			} else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				Log.i(TAG, "onRequestPermissionsResult denied");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		acceptingEvents = true;
		RSearcherWrapper.getInstance().cancelRetry();
	}

	@SuppressLint("NewApi")
	protected void initViews() {
		// Resets the shared state to 0, since LastCommand is static and may hold a value from an
		// earlier instance.
		LastCommand.resetLastCommand();
		final RelativeLayout rootView = new RelativeLayout(this);
        if (OemBranding.OemFeatures.useBackgroundImage()) {
			rootView.setBackgroundColor(Color.TRANSPARENT);
			rootView.setBackgroundResource(R.drawable.live_p_back);
        } else {
            rootView.setBackgroundColor(Color.BLACK);
        }
		setContentView(rootView);

		final DisplayMetrics metrics = this.getResources().getDisplayMetrics();

		spacerView = new View(this);
		// Id 99 lets the frame layout sit above the spacer, and id 100 lets the overlay align to
		// all four edges of the screen view.
		spacerView.setId(99);
		spacerView.setBackgroundColor(Color.TRANSPARENT);

		final float fixedHeight = PlaybackPanel.getFixedHeight();
		// Converts the panel height from dp to pixels; for example, a fixed height of 50 at
		// density 2.0 gives 100 pixels.
		final int result = (int) (metrics.density * fixedHeight);
		final RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, result);
		spacerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootView.addView(spacerView, spacerParams);

		final RelativeLayout frameView = new RelativeLayout(this);
		final RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		frameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		frameParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		frameParams.addRule(RelativeLayout.ABOVE, 99);
		rootView.addView(frameView, frameParams);

		final RelativeLayout.LayoutParams screenParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		screenParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		// create screen
		final int gridId = VideoGridRegistry.getInstance().addGrid(this);
		// A new grid is registered for this screen and made the renderer's selected grid before
		// the screen view is created with it.
		RRendererWrapper.getInstance().setSelectedGridId(gridId);
		screenView = new VideoScreenView(gridId, this);
		screenView.setBackgroundColor(Color.TRANSPARENT);
		screenView.setOnVideoScreenChangedListener(screenChangeListener);
		screenView.setVideoScaleDelegate(scaleController);
		screenView.setId(100);
		screenView.setLive(false);

		frameView.addView(screenView, screenParam);

		final RelativeLayout.LayoutParams overlayParam = new RelativeLayout.LayoutParams(0, 0);
		overlayParam.addRule(RelativeLayout.ALIGN_LEFT, 100);
		overlayParam.addRule(RelativeLayout.ALIGN_TOP, 100);
		overlayParam.addRule(RelativeLayout.ALIGN_RIGHT, 100);
		overlayParam.addRule(RelativeLayout.ALIGN_BOTTOM, 100);

		overlayView = new OverlayView(this);
		frameView.addView(overlayView, overlayParam);

		final RelativeLayout indexScrollerView = new RelativeLayout(this);
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		frameView.addView(indexScrollerView, scrollViewParams);

		// create control panel
		final RelativeLayout.LayoutParams controlViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		controlViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		controlPanel = new PlaybackPanel(this, this, indexScrollerView, motionListener);
		rootView.addView(controlPanel, controlViewParams);

		// create data usage view
		dataUsageView = new DataUsageView(this);
		dataUsageView.setDataUsageUpdateDelegate(new DataUsageView.DataUsageProvider() {
			// Keeps the last non-zero rate, so a zero reading keeps showing the previous ratio; it
			// stays 0 until the speed meter reports a rate.
			float lastRatio = 0f;
			final RNetworkUsage networkUsage = new RNetworkUsage();

			@Override
			public long getTotalBytes() {
				// Returns 0 when the searcher does not fill in the usage.
				if (RSearcherWrapper.getInstance().applyNetworkUsage(networkUsage)) {
					return networkUsage.getTotalBytes();
				}
				return 0;
			}

			@Override
			public float getRatio() {
				final float playbackSpeed = speedMeter.getRate();
				if (playbackSpeed != 0) {
					lastRatio = playbackSpeed;
				}
				return lastRatio;
			}

			@Override
			public int getConnectionType() {
				// Sites where isUsedVrns is false always report connection type 1.
				return siteInfo.isUsedVrns()? RCore.getInstance().getLastConnectionType() : 1;
			}
		});
		final int dataUsageViewWidth = DisplayUtil.getScreenWidth();
		final int dataUsageViewHeight = DisplayUtil.dpToPixels2(20.0F);
		final RelativeLayout.LayoutParams dataUsageViewParams = new RelativeLayout.LayoutParams(dataUsageViewWidth, dataUsageViewHeight);
		dataUsageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dataUsageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rootView.addView(dataUsageView, dataUsageViewParams);
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.DemoModeAction.className, DebugFlags.ActionFactories.DemoModeAction.action);
		dataUsageView.setClickable(true);
		dataUsageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each click fires the registered demo mode action until CommandRegistry reports
				// it done.
				if (!CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.DemoModeAction.className)) {
					CommandRegistry.getInstance().fire(DebugFlags.ActionFactories.DemoModeAction.className);
				}
			}
		});
		// Sets the starting layout from the current orientation; the scroll lock starts on until
		// updateControls changes it in multi-channel search.
		if (!DisplayUtil.isLandscape()) {
			setFullscreen(false);
			spacerView.setVisibility(View.GONE);
			dataUsageView.setVisibility(View.GONE);
			screenView.setZoomEnabled(screenView.getPageType() == 0);
			controlPanel.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			dataUsageView.setVisibility(View.VISIBLE);
			spacerView.setVisibility(View.VISIBLE);
			screenView.setZoomEnabled(false);
			screenView.setOnLongClickListener(null);
			controlPanel.setOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
		screenView.setScrollLock(true);
	}

	/**
	 * Routed to onAppMessage, which returns the controls to ready and replays a pending command.
	 */
	@Override
	public void onFrameStopped(int cameraIndex) {
		if (DebugFlags.speedMeterEnabled) { speedMeter.reset(); }
		dispatchMessage(100160040, null);
	}
	/**
	 * The host answered as live only, so the user is told that search is unsupported and leaves
	 * after confirming.
	 */
	@Override
	public void onLiveConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SearchActivity.this.showMessageDialog(SearchActivity.this, SearchActivity.this.getString(R.string.RS_CONNECTION_FAILED), SearchActivity.this.getString(R.string.RS_REMOTE_HOST_NOT_SUPPORT_SEARCH), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelConnection(2);
						SearchActivity.this.onBackPressed();
					}
				});
			}
		});
	}

	@Override
	public void onTextureUpdated(int cameraIndex) {
		// After a texture update, the first in-page frame no longer auto-starts playback.
		this.autoStart = false;
		screenView.onTextureUpdated(cameraIndex);
	}
	
	@Override
	public void onDateListReceived() {
		dispatchMessage(100160010, null);
	}

	@Override
	public void onTextureUpdateFailed(final int cameraIndex) {
		// Only a failure during a page change or seek retries, by seeking again to that camera's
		// frame time.
		final int commandType = LastCommand.getLastCommandCategory();
		final int lastCommand = LastCommand.getLastCommand();
		Log.e(TAG, "onTextureUpdateFailed "+cameraIndex+" status = "+commandType +", lastCommand = "+lastCommand);
		if (commandType == 0 && lastCommand == 101) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.e(TAG, "onTextureUpdateFailed : moveTo again for "+cameraIndex);
					RSearcherWrapper.getInstance().seekTo(DateConverter.toRTime(screenView.getFrameTime(cameraIndex)));
				}
			});
		}
	}
	
	@Override
	public void onTimeListReceived() {
		dispatchMessage(100160020, null);
	}
	
	/**
	 * During the first camera selection with several cameras and no playback yet, it falls back to
	 * searching all cameras. Otherwise no-data is shown: the state becomes -100, or -10 after a
	 * seek back to the last frame while stepping or playing.
	 */
	@Override
	public void onNoTimeAvailable() {
		int lastCommand = LastCommand.getLastCommand();
		if (lastCommand == 100
				&& firstSearch && !playbackStarted && cameraList.length > 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					startSearch(cameraList.length);
				}
			});
		} else {
			if (lastCommand != -1
					&& lastCommand != 1
					&& lastCommand != 2
					&& lastCommand != 3
					&& lastCommand != -3) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SearchActivity.this, R.string.RS_NO_RECORDED_DATA, Toast.LENGTH_SHORT).show();
						applyCommand(-100);
						updateCaptureState(false);
					}
				});
			} else {
				RSearcherWrapper.getInstance().seekTo(DateConverter.toRTime(screenView.getLastFrameTime()));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SearchActivity.this, R.string.RS_NO_RECORDED_DATA, Toast.LENGTH_SHORT).show();
						applyCommand(-10);
						updateCaptureState(false);
					}
				});
			}
			// The connecting dialog is closed on the first no-time report only.
			if (firstSearch) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissConnectingDialog();
					}
				});
				firstSearch = false;
			}
		}
	}

	@Override
	public void onEventListReceived() {
		dispatchMessage(100160030, null);
	}

	/**
	 * With no cameras to search, the user is told there is no recorded data and leaves after
	 * confirming.
	 */
	@Override
	public void onNoCameraSelected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissConnectingDialog();

				SearchActivity.this.showMessageDialog(SearchActivity.this, "", getString(R.string.RS_NO_RECORDED_DATA), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelConnection(2);
						SearchActivity.this.onBackPressed();
					}
				});
			}
		});
	}
}
