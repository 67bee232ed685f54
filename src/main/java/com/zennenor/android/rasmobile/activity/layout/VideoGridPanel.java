/*
 * Binds a list of channel ids to numbered slots and drives a fixed pool of 64 screen panes, one
 * per slot, for one video grid. registerChannels fills two synchronized maps in array order, and
 * each per-channel setter resolves id to slot, fetches that pane and updates it only while
 * attachView has given it a parent. Page queries turn a layout and page into a slot range using
 * pane counts from LayoutCalculator. setCaptureInfo also records each channel's latest timestamp
 * and frame size, read back as copies through getChannelState; reset clears all for a new
 * registration.
 */
package com.zennenor.android.rasmobile.activity.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.layout.OverlayItem.OverlayListener;
import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.redx.CameraStatus;
import com.zennenor.android.rasmobile.util.DateTimeFormatter;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.util.DateConverter;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoGridPanel {
	public static final String TAG = VideoGridPanel.class.getSimpleName();

	// variables
	private Map<Integer, Integer> idToSlot = null;
	/**
	 * Inverse of idToSlot; both are written only by registerChannels and emptied by reset.
	 */
	private Map<Integer, Integer> slotToId = null;

	/**
	 * Next free slot; reset sets it back to 0.
	 */
	private int nextSlot = 0;
	private ViewPool viewPool = null;

	/**
	 * Keyed by channel id, not by slot.
	 */
	public SparseArray<ChannelState> channelStates = new SparseArray<ChannelState>();

	/**
	 * Latest capture timestamp and original frame size of one channel, written by setCaptureInfo.
	 */
	public class ChannelState {
		private int channelId = 0;
		private long timestamp = 0;
		private Point size = new Point();

		ChannelState(int channelId) {
			this.channelId = channelId;
		}

		/**
		 * Copies the point's values so a snapshot never shares its Point with the live state.
		 */
		ChannelState(ChannelState other) {
			this.channelId = other.getChannelId();
			this.timestamp = other.getTimestamp();
			this.size.set(other.size.x, other.size.y);
		}

		public int getChannelId() {
			return channelId;
		}

		public long getTimestamp() {
			return timestamp;
		}

		/**
		 * Returns the object's own Point; on a copy from getChannelState, changes do not reach the
		 * panel.
		 */
		public Point getSize() {
			return size;
		}
	}

	// constructor
	@SuppressLint("UseSparseArrays")
	public VideoGridPanel(Context context) {
		// The pool size of 64 matches the bound checks and loops below.
		viewPool = ViewPool.create(context, 64);
		idToSlot = Collections.synchronizedMap(new HashMap<Integer, Integer>());
		slotToId = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	}

	/**
	 * Starts true and reset restores true; applyFrame reads it for each frame.
	 */
	private AtomicBoolean keepAspectRatio = new AtomicBoolean(true);

	private boolean hasChannels() {
		return !idToSlot.isEmpty();
	}

	public Integer getSlot(int id) {
		return idToSlot.get(id);
	}

	/**
	 * Needed before registerChannels accepts a new set of ids, since it refuses while any channel
	 * is registered.
	 */
	public void reset() {
		idToSlot.clear();
		slotToId.clear();
		channelStates.clear();

		nextSlot = 0;
		viewPool.clear();
		keepAspectRatio.set(true);
	}

	public void setLayoutParams(int position, final ViewGroup.LayoutParams layoutParams) {

		if (position < 64) {
			ScreenPane pane = viewPool.getPane(position);
			pane.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Works only while no channel is registered and returns false otherwise. Ids {5, 7} map 5 to
	 * slot 0 and 7 to slot 1. A repeated id keeps its later slot in idToSlot, while slotToId lists
	 * it under both slots and nextSlot still advances.
	 */
	public boolean registerChannels(int[] ids) {
		boolean isResultSuccess = false;

		if (!hasChannels()) {
			for (int id : ids) {
				idToSlot.put(id, nextSlot);
				slotToId.put(nextSlot, id);

				nextSlot++;

				channelStates.put(id, new ChannelState(id));
			}

			isResultSuccess = true;
		}

		return isResultSuccess;
	}

	public boolean attachView(final int slot, final int layoutId, final ViewGroup parent,
			final ViewGroup.LayoutParams lparams) {

		boolean attached = false;

		if (slot < 64) {
			ScreenPane pane = viewPool.getPane(slot);
			pane.setLiveEnabled(true);
			// Overlay and relay are enabled only in the single-pane layout 0.
			pane.setOverlayEnabled(layoutId == 0);
			pane.setRelayEnabled(layoutId == 0);
			pane.setTextSize(ChannelLayoutView.LayoutNames.getLayoutTextSize(layoutId));

			ViewGroup currentParent = (ViewGroup) pane.getParent();
			// An Android view may have only one parent and addView throws IllegalStateException
			// otherwise, so the pane is removed from its old parent first. True is returned only
			// when the pane is added; an already attached pane just gets the settings above.
			if (currentParent == null || currentParent != parent) {
				if (currentParent != null) {
					currentParent.removeView(pane);
					pane.setParentHashCode(0);
				}

				pane.setLayoutParams(lparams);

				parent.addView(pane);
				pane.setParentHashCode(parent.hashCode());

				attached = true;
			}
		}

		return attached;
	}

	/**
	 * info.index is the channel id; the frame is applied to its pane, the channel state is
	 * updated, then date and time are shown if the pane is attached.
	 */
	public void setCaptureInfo(final CaptureInfo info) {
		if (hasChannels()) {
			final Integer slot = getSlot(info.index);
			if (slot != null) {
				final ScreenPane pane = viewPool.getPane(slot);
				applyFrame(info, pane);

				ChannelState state = channelStates.get(info.index);
				if (state != null) {
					// Same lock that getChannelState copies under, so a reader gets timestamp and
					// size from one frame.
					synchronized (state) {
						state.timestamp = info.ticks;
						state.size.set(info.originalSize.getWidth(), info.originalSize.getHeight());
					}
				}

				if (pane.hasParent()) {
					final Date dt = DateConverter.toDate(info.dateTime);

					final String time = DateTimeFormatter.getInstance().formatDate(dt,
							DateTimeFormatter.getInstance().is24HourFormat(), false);
					final String date = DateTimeFormatter.getInstance().formatDate(info.dateTime.getDate());

					pane.setCameraInfo(date, time);
				}
			}
		}
	}

	/**
	 * Sizes an attached pane to the source frame using the current aspect flag; debug or demo
	 * builds also print the size on the overlay.
	 */
	public void applyFrame(CaptureInfo info, final ScreenPane pane) {

		if (pane.hasParent()) {
			pane.setViewSize(info.originalSize.getWidth(), info.originalSize.getHeight(), keepAspectRatio.get());
			if (DebugFlags.debugEnabled || DebugFlags.demoSiteEnabled) {
				pane.setOverlayMessage(info.originalSize.toString());
			}
		}
	}

	/**
	 * Collects slot numbers, not channel ids. The array is paneCount long and unused entries stay
	 * 0, e.g. 6 channels, layout 1, page 1 gives {4, 5, 0, 0}.
	 */
	public int[] getActiveIdsOfPage(int screenLayout, int pageIndex) {
		final LayoutCell cell = LayoutCalculator.getCell(screenLayout);
		final int[] subsetIds = new int[cell.paneCount];
		int subsetIndex = 0;

		final int startIndex = cell.paneCount * pageIndex;
		final int endIndex = cell.paneCount * (pageIndex + 1);

		for (int i = startIndex; i < endIndex; i++) {
			if (slotToId.containsKey(i)) {
				subsetIds[subsetIndex++] = i;
			}
		}

		return subsetIds;
	}

	/**
	 * Covers all 64 panes but changes only the attached ones.
	 */
	public void setAllActive(boolean isActive) {
		for (int i = 0; i < 64; i++) {
			ScreenPane pane = viewPool.getPane(i);
			if (pane.hasParent()) {
				pane.setLiveEnabled(isActive);
			}
		}
	}

	/**
	 * The visible flag is passed to the pane as its zoom setting.
	 */
	public void setVisible(int index, boolean visible) {
		final Integer slot = getSlot(index);
		if (slot != null) {
			final ScreenPane pane = viewPool.getPane(slot);
			if (pane.hasParent()) {
				pane.setZoomEnabled(visible);
			}
		}
	}

	public void setMuted(int index, boolean muted) {
		final Integer slot = getSlot(index);
		if (slot != null) {
			final ScreenPane pane = viewPool.getPane(slot);
			if (pane.hasParent()) {
				pane.setMuted(muted);
			}
		}
	}

	public void setHighlighted(int index, boolean highlighted) {
		final Integer slot = getSlot(index);
		if (slot != null) {
			final ScreenPane pane = viewPool.getPane(slot);
			if (pane.hasParent()) {
				pane.setHighlighted(highlighted);
			}
		}
	}

	public void setAllSelected(boolean isSelected) {
		for (int i = 0; i < 64; i++) {
			ScreenPane pane = viewPool.getPane(i);
			if (pane.hasParent()) {
				pane.setCaptureEnabled(isSelected);
			}
		}
	}

	public boolean isFirstReady() {
		return viewPool.getPane(0).isTracking();
	}

	/**
	 * Array index i is used as the channel id; a nonzero entry marks PTZ active.
	 */
	public void setAllFlags(int[] ptzs) {
		if (ptzs != null && hasChannels()) {
			for (int i = 0; i < ptzs.length; i++) {
				final Integer slot = getSlot(i);

				if (slot != null) {
					final ScreenPane pane = viewPool.getPane(slot);
					if (pane.hasParent()) {
						pane.setPtzActive(ptzs[i] != 0);
					}
				}
			}
		}
	}

	public void setText(int index, String text) {
		if (hasChannels()) {
			final Integer slot = getSlot(index);
			if (slot != null) {
				final ScreenPane pane = viewPool.getPane(slot);
				if (pane.hasParent()) {
					pane.setTitle(text);
				}
			}
		}
	}

	/**
	 * Returns true whenever texts is non-null and channels are registered, even if no pane was
	 * attached to receive a title.
	 */
	public boolean setTexts(String[] texts) {
		boolean retval = false;
		if (texts != null && hasChannels()) {
			for (int i = 0; i < texts.length; i++) {
				final Integer slot = getSlot(i);
				if (slot != null) {
					final ScreenPane pane = viewPool.getPane(slot);
					if (pane.hasParent()) {
						pane.setTitle(texts[i]);
					}
				}
			}
			retval = true;
		}
		return retval;
	}

	/**
	 * Applied to all 64 panes, attached or not, then stored so later applyFrame calls use the new
	 * value.
	 */
	public void toggleAspectRatio() {
		final boolean isKeep = !keepAspectRatio.get();
		for (int i = 0; i < 64; i++) {
			final ScreenPane pane = viewPool.getPane(i);
			pane.setAspectRatio(isKeep);
		}
		keepAspectRatio.set(isKeep);
	}

	public void setLevel(int index, int level) {
		if (hasChannels()) {
			final Integer slot = getSlot(index);
			if (slot != null) {
				final ScreenPane pane = viewPool.getPane(slot);
				if (pane.hasParent()) {
					pane.setViewMode(level);
				}
			}
		}
	}

	public void setFrame(int index, CameraStatus frame) {
		if (hasChannels()) {
			final Integer slot = getSlot(index);
			if (slot != null) {
				final ScreenPane pane = viewPool.getPane(slot);
				if (pane.hasParent()) {
					pane.setStatus(frame);
				}
			}
		}
	}

	public void setFrames(CameraStatus[] frames) {
		if (frames != null && hasChannels()) {
			for (int i = 0; i < frames.length; i++) {
				final Integer slot = getSlot(i);

				if (slot != null) {
					final ScreenPane pane = viewPool.getPane(slot);
					if (pane.hasParent()) {
						pane.setStatus(frames[i]);
					}
				}
			}
		}
	}

	public void setDewarpInfo(int index, RVideoDewarpInfo outDewarpInfo) {
		if (hasChannels()) {
			final Integer slot = getSlot(index);
			if (slot != null) {
				final ScreenPane pane = viewPool.getPane(slot);
				if (pane.hasParent()) {
					pane.setDewarpInfo(outDewarpInfo);
				}
			}
		}
	}

	public void refresh(int slot) {

		if (slot < 64) {
			ScreenPane pane = viewPool.getPane(slot);
			pane.refresh();
		}
	}

	public void setCallback(final OverlayListener callback) {
		viewPool.setOverlayListener(callback);
	}

	public void setListener(final ScreenPane.ScreenPaneListener listener) {
		viewPool.setPaneListener(listener);
	}

	public void setMotionListener(final MotionListener motionListener) {
		viewPool.setMotionListener(motionListener);
	}

	/**
	 * The key is the first slot of page item, e.g. layout 2 (9 panes) and item 1 give slot 9; -1
	 * when no channel sits there.
	 */
	public int getIdAt(final int screenScale, final int item) {
		final int key = LayoutCalculator.getCell(screenScale).paneCount * item;
		return slotToId.containsKey(key) ? slotToId.get(key) : -1;
	}

	/**
	 * Returns channel ids trimmed to those present: 6 channels, layout 1 (4 panes), page 1 covers
	 * slots 4 to 7 and yields two ids.
	 */
	public int[] getIdsOfPage(int screenScale, int page) {
		final LayoutCell cell = LayoutCalculator.getCell(screenScale);
		final int[] ids = new int[cell.paneCount];

		int start = cell.paneCount * page;
		int end = cell.paneCount * (page + 1);

		int index = 0;
		for (int i = start; i < end; i++) {
			if (slotToId.containsKey(i)) {
				ids[index++] = slotToId.get(i);
			}
		}

		int[] subsetIds = new int[index];
		System.arraycopy(ids, 0, subsetIds, 0, index);

		return subsetIds;
	}

	public interface ResultCallback {
		public void onResult(boolean isSuccess, String message);
	}

	public Integer getId(int slot) {
		return slotToId.get(slot);
	}

	/**
	 * First slot of the page, e.g. 2x2 grid, page 3 gives 12.
	 */
	public int getPageStartId(int gridScale, int pageNumber) {
		return LayoutCalculator.getCell(gridScale).paneCount * pageNumber;
	}

	/**
	 * Returns a copy so callers can read it without holding the lock while setCaptureInfo keeps
	 * writing the original.
	 */
	public ChannelState getChannelState(int channelId) {
		synchronized (channelStates) {
			// The channel must be registered. For an unknown id, get returns null and a
			// NullPointerException is thrown.
			ChannelState state = channelStates.get(channelId);
			synchronized (state) {
				return new ChannelState(state);
			}
		}
	}

	/**
	 * Same result as LayoutCalculator.getRow.
	 */
	public int getPageIndex(int screenScale, int position) {
		return position / LayoutCalculator.getCell(screenScale).paneCount;
	}

}
