/*
 * Drives a recording search through one shared RSearcher and turns its listener events into
 * SearcherCallback calls. connect creates the searcher and startSearch opens the session. When the
 * start bundle holds a DATE_TIME, three commands are queued and handed to callback.runDeferred as
 * frames load: first camera select plus date request, then seek. SearchState caches what the
 * searcher reports (camera count and names, dates, hour availability, events) and is reset on
 * disconnect. When a seek finds no frame, a TimeSlotCursor built by startTimeline supplies further
 * hours to request until none remain.
 */
package com.zennenor.android.rasmobile.redx;

import android.os.Bundle;
import android.util.Log;

import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.util.StringUtil;
import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.searcher.RSearcher;
import com.zennenor.android.redx.searcher.RSearcherListener;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

public class RSearcherWrapper implements RSearcherListener {
    /**
     * Shared state for the active session; its fields are written by the wrapper's listener
     * methods and cleared by reset.
     */
    public static class SearchState {

        private SiteInfo params;
        /**
         * Fixed at 64 slots, so camera indexes reported by loaded frames must stay below 64.
         */
        private final String[] cameraNames = new String[64];
        private int selectedCamera;
        private RDate[] dates;
        private boolean[] hourAvailability;
        private REvent[] events;
        private REventQueryCondition eventQuery;
        private boolean pendingDateSelect;
        private TimeSlotCursor timeSlots;
        private int cameraCount;

        /**
         * Camera names stay null until reset runs, which getInstance does when it creates the
         * wrapper.
         */
        public SearchState() {
            params = null;
            selectedCamera = 0;
            dates = null;
            hourAvailability = new boolean[24];
            events = null;
            eventQuery = null;
            pendingDateSelect = false;
            timeSlots = null;
            cameraCount = 0;
        }

        /**
         * A null time leaves any earlier cursor in place.
         */
        private void createTimeSlots(RTime timeOfSelectedDate) {
            if (timeOfSelectedDate == null) {
                return;
            }
            timeSlots = new TimeSlotCursor(timeOfSelectedDate);
        }

        public void reset() {
            params = null;
            for(int index=0; index< cameraNames.length; index++) {
                // The default label is the RS_CAM string followed by the 1-based index, e.g. slot
                // 0 gets the label with 1 appended.
                cameraNames[index] = StringUtil.getString(R.string.RS_CAM) + (index+1);
            }
            selectedCamera = 0;
            dates = null;
            Arrays.fill(hourAvailability, false);
            events = null;
            eventQuery = null;
            pendingDateSelect = false;
            timeSlots = null;
            cameraCount = 0;
        }

        /**
         * Returns a copy of the first cameraCount names, so callers may change it freely; before
         * onConnected the count is 0 and the result is empty.
         */
        public String[] getCameraNames() {
            String copiedCameraNames[] = new String[cameraCount];
            System.arraycopy(cameraNames, 0, copiedCameraNames, 0, copiedCameraNames.length);

            return copiedCameraNames;
        }

        public RDate[] getDates() {
            return dates;
        }

        /**
         * This is the live array, not a copy; onReceiveTimeList copies into it, so a held
         * reference sees every later list.
         */
        public boolean[] getHourAvailability() {
            return hourAvailability;
        }

        public REvent[] getEvents() {
            return events;
        }

        public REventQueryCondition getEventQuery() {
            return eventQuery;
        }
        /**
         * Called for each loaded frame, so a later onNoFrameLoaded reports onNoTimeAvailable
         * instead of retrying old hours.
         */
        public void clearTimeSlots() {
            timeSlots = null;
        }

        /**
         * Null when no cursor exists or its hours are used up.
         */
        public RTime getNextTime() {
            return timeSlots != null ? timeSlots.next() : null;
        }

        public SiteInfo getParams() {
            return params;
        }
    }

    // Candidate hours to try, starting at the selected hour and alternating forward and backward
    public static class TimeSlotCursor {
        private RTime baseTime;
        private int index;
        private ArrayList<Integer> slots;

        /**
         * Reads hour availability from the singleton's SearchState, so a time list should have
         * arrived first, and the selected hour must lie in 0..23. The selected hour goes first
         * whether it is available or not; e.g. selected hour 6 with hours 3, 5 and 7 available
         * gives 6, 7, 5, 3.
         */
        public TimeSlotCursor(RTime timeOfSelectedDate) {
            baseTime = null;
            index = 0;
            slots = new ArrayList<Integer>();

            baseTime = timeOfSelectedDate;

            boolean[] hourAvailability = RSearcherWrapper.getInstance().getSearchState().getHourAvailability();
            // The loop runs 24 times, so every hour of the date can be reached both forward and
            // backward from the selected hour.
            int maxTimeSlots = 24;

            slots.add(timeOfSelectedDate.getHour());

            for (int i=0; i<maxTimeSlots; i++) {
                int forwardIndex = baseTime.getHour() + i;
                int backwardIndex = baseTime.getHour() - i;

                if (forwardIndex < 24) {
                    if (hourAvailability[forwardIndex]) {
                        slots.add(forwardIndex);
                    }
                }
                if (backwardIndex >= 0) {
                    if (hourAvailability[backwardIndex]) {
                        slots.add(backwardIndex);
                    }
                }
            }
        }

        /**
         * Sets the next candidate hour on the same RTime the cursor was built with and returns
         * that object. The caller's time is therefore changed in place, and earlier results change
         * with it. Returns null once every slot is used.
         */
        public RTime next() {
            RTime nextTime = null;

            if (index < slots.size()) {
                nextTime = baseTime;
                baseTime.setHour(slots.get(index++));
            }

            return nextTime;
        }
    }

    /**
     * Holds startup commands as Runnables in an unbounded queue, so put does not block; each
     * Runnable calls back into the singleton when run.
     */
    public static class CommandQueue {
        public enum CommandType {
            UNDEFINED,
            SET_CAMERA_LIST,
            REQUEST_TIME_LIST,
            MOVE_TO
        }

        public static class QueuedCommand {
            public CommandType type = CommandType.UNDEFINED;
            public Runnable action = null;

            public QueuedCommand(CommandType type, Runnable action) {
                this.type = type;
                this.action = action;
            }
        }

        private LinkedBlockingQueue<QueuedCommand> queue;

        public CommandQueue() {
            queue = new LinkedBlockingQueue<QueuedCommand>();
        }

        /**
         * Reads INITIAL_CAMERA (default 0) or the DATE_TIME parcelable when the command is built,
         * not when it runs; UNDEFINED adds nothing.
         */
        public void enqueue(CommandType commandType, Bundle bundle) {
            try {
                switch (commandType) {
                case SET_CAMERA_LIST:
                    final int initialCamera = bundle.getInt("INITIAL_CAMERA", 0);
                    queue.put(new QueuedCommand(commandType, new Runnable() {
                        @Override
                        public void run() {
                            RSearcherWrapper.getInstance().selectCamera(initialCamera);
                        }
                    }));
                    break;

                case REQUEST_TIME_LIST:
                    final RDateTime dateTime = bundle.getParcelable("DATE_TIME");
                    queue.put(new QueuedCommand(commandType, new Runnable() {
                        @Override
                        public void run() {
                            // When the date is not in the received list, the rest of the queue,
                            // including the seek, is dropped.
                            if(!RSearcherWrapper.getInstance().selectDateIfAvailable(dateTime.getDate(), false)) {
                                queue.clear();
                            }
                        }
                    }));
                    break;

                case MOVE_TO:
                    final RDateTime dt = bundle.getParcelable("DATE_TIME");
                    queue.put(new QueuedCommand(commandType, new Runnable() {
                        @Override
                        public void run() {
                            RSearcherWrapper.getInstance().seekTo(dt.getTime());
                        }
                    }));
                    break;
                default: break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        }

        /**
         * Blocks while the queue is empty and returns null if the thread is interrupted.
         */
        public QueuedCommand takeCommand() {
            QueuedCommand headQueue = null;
            try {
                headQueue = queue.take();
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
                e.printStackTrace();
            }
            return headQueue;
        }

        /**
         * Looks at the head without removing it, and answers UNDEFINED when the queue is empty.
         */
        public CommandType peekType() {
            return isEmpty() ? CommandType.UNDEFINED : queue.element().type;
        }

        public boolean isEmpty() {
            return queue.isEmpty();
        }

        public void clear() {
            queue.clear();
        }
    }

    /**
     * runDeferred receives the queued startup commands, leaving the thread they run on to the
     * implementer.
     */
    public interface SearcherCallback {
        void onFrameStopped(int cameraIndex);
        void onTwoFactorWaiting(int channelId, int loginPermission);
        void onDisconnected(int reason, int type, RDisconnectInfo disconnectInfo);
        void onLiveConnected();
        void onCameraCountReceived(int cameraCount);
        void onDateFrameLoaded(int currentTime);
        void onFrameReady(CaptureInfo captureInfo);
        void onNoTimeAvailable();
        void onNoCameraSelected();
        void onDateUnavailable(RDate selectedDate);
        void onDateListReceived();
        void onTimeListReceived();
        void onEventListReceived();
        void runDeferred(Runnable action);
    }

    private static final String TAG = RSearcherWrapper.class.getSimpleName();
    private static RSearcherWrapper instance = null;

    private SearcherCallback callback = null;
    private RSearcher searcher = null;
    /**
     * Only the latest timer from scheduleRetry is kept here.
     */
    private Timer retryTimer = null;
    private SearchState searchState = new SearchState();
    private StopWatch session = new StopWatch();
    private CommandQueue commandQueue = new CommandQueue();
    /**
     * Set by the retry task when it stops a stuck search; cleared by startSearch and cancelRetry.
     */
    private boolean retryPending = false;

    private RSearcherWrapper() {

    }
    
    /**
     * Creation also resets SearchState, so camera names hold their default labels from the start.
     */
    public static final RSearcherWrapper getInstance() {
        if (instance == null) {
            instance = new RSearcherWrapper();
            instance.getSearchState().reset();

        }

        return instance;
    }

    /**
     * Returns -1 if connect has not created a searcher, otherwise the result of searcher.connect.
     * The bundle must be non-null. With a DATE_TIME key, the three startup commands are queued in
     * the order onFrameLoaded expects.
     */
    public int startSearch(SiteInfo siteInfo, Bundle bundle) {
        if(searcher == null) {
            return -1;
        }

        retryPending = false;
        session.reset();

        searchState.params = siteInfo;

        if (bundle.containsKey("DATE_TIME")) {
            commandQueue.enqueue(CommandQueue.CommandType.SET_CAMERA_LIST, bundle);
            commandQueue.enqueue(CommandQueue.CommandType.REQUEST_TIME_LIST, bundle);
            commandQueue.enqueue(CommandQueue.CommandType.MOVE_TO, bundle);
        }

        // Type 1 is used when isUsedVrns is true, otherwise 0.
        int connectionType = 0;
        if(searchState.params.isUsedVrns()) {
            connectionType = 1;
        }

        return searcher.connect(connectionType, searchState.params.getAddress(), searchState.params.getSearchPort(), searchState.params.getUserId(), searchState.params.getPassword(), searchState.params.isUnity(), searchState.params.isPasswordEncrypted());
    }

    public void selectCamera(int cameraIndex) {
        if(searcher == null) {
            return;
        }

        // An index of -1 or one past the camera count falls back to camera 0; e.g. with 4 cameras,
        // index 7 selects camera 0 and sends [true, false, false, false].
        if((cameraIndex == -1) || (cameraIndex >= searchState.cameraCount)) {
            cameraIndex = 0;
        }

        searchState.selectedCamera = cameraIndex;

        boolean[] selectedCameras = new boolean[searchState.cameraCount];
        Arrays.fill(selectedCameras, false);
        selectedCameras[cameraIndex] = true;
        searcher.selectCameras(selectedCameras);
    }

    public void setCallback(SearcherCallback searcherCallback) {
        callback = searcherCallback;
    }

    public void setDate(RDate selectedDate, boolean pendingDateSelect) {
        if(searcher == null) {
            return;
        }

        // The flag is only ever set here; onFrameLoaded clears it after reporting the first frame
        // for the new date.
        if (pendingDateSelect) {
            searchState.pendingDateSelect = true;
        }

        searcher.setDate(selectedDate);
    }

    public void setEventQuery(REventQueryCondition condition) {
        if(searcher == null) {
            return;
        }

        // The cached events are cleared so no old list is read before onReceiveEventList delivers
        // the new one.
        searchState.events = null;
        searchState.eventQuery = condition;
        searcher.setEventQuery(condition);
    }

    public void seekTo(RTime seekTime) {
        if(searcher == null) {
            return;
        }

        searcher.seekTo(seekTime);
    }

    public void selectCameras(boolean[] selectedCameras) {
        if(searcher == null) {
            return;
        }

        // Records the first selected camera; with none selected, the earlier choice stays.
        for(int index=0; index<selectedCameras.length; index++) {
            if (selectedCameras[index]) {
                searchState.selectedCamera = index;
                break;
            }
        }

        searcher.selectCameras(selectedCameras);
    }
    
    public boolean sendPtzCommand(int camera, int command, int action) {
        return searcher == null ? false : searcher.hasRecordAt(camera, command, action);
    }

    public boolean sendMotionCommand(int camera, RMotionCommand motionCommand) {
        return searcher == null ? false : searcher.sendMotionCommand(camera, motionCommand);
    }

    public boolean applyNetworkUsage(RNetworkUsage networkUsage) {
        return searcher == null ? false : searcher.applyNetworkUsage(networkUsage);
    }

    /**
     * Synchronized with disconnect and the retry task; a second call keeps the existing searcher.
     */
    public synchronized void connect() {
        if (searcher == null) {
            searcher = new RSearcher();
            searcher.setListener(this);
        }
    }

    public void setSearchMode(int mode) {
        if(searcher == null) {
            return;
        }

        searcher.setSearchMode(mode);
    }

    public void startTimeline(RTime time) {
        if(searcher == null) {
            return;
        }

        // Builds the candidate-hour cursor before seeking, so onNoFrameLoaded can fall back to
        // other hours of the same date.
        searchState.createTimeSlots(time);
        searcher.seekTo(time);
    }

    public boolean sendExtendedPtzCommand(int camera, int command, int action) {
        return searcher == null ? false : searcher.hasEventAt(camera, command, action);
    }

    /**
     * The dates array from onReceiveDateList is iterated directly, so the date list must have
     * arrived first; matching uses RDate.equals. On a miss, onDateUnavailable is sent and false is
     * returned.
     */
    public boolean selectDateIfAvailable(RDate date, boolean pendingDateSelect) {
        if(searcher == null) {
            return false;
        }

        RDate[] dates = getSearchState().getDates();
        boolean hasDate = false;

        for (RDate remoteDate : dates) {
            if (remoteDate.equals(date)) {
                hasDate = true;
                break;
            }
        }

        if (hasDate == false) {
            if (callback != null) {
                callback.onDateUnavailable(date);
            }
            return false;
        }

        setDate(date, pendingDateSelect);
        return true;
    }

    public synchronized void disconnect() {
        // The listener is detached before release, and the field is nulled so every other method
        // becomes a no-op or returns its default.
        if (searcher != null) {
            searcher.setListener(null);
            searcher.release();
            searcher = null;
        }
    }

    public void setSearchOption(int option) {
        if(searcher == null) {
            return;
        }

        searcher.setSearchOption(option);
    }

    public void requestTime(RTime requestTime) {
        if(searcher == null) {
            return;
        }

        searcher.requestTime(requestTime);
    }

    public SearchState getSearchState() {
        return searchState;
    }

    public boolean isCameraAvailable(int cameraIndex) {
        return searcher == null ? false : searcher.isCameraAvailable(cameraIndex);
    }

    public boolean isBusy() {
        return searcher == null ? false : searcher.isBusy();
    }

    public boolean isLoading() {
        return searcher == null ? false : searcher.isLoading();
    }

    /**
     * Asks the searcher directly; SearchState keeps the copy taken at onConnected.
     */
    public int getCameraCount() {
        return searcher == null ? 0 : searcher.getCameraCount();
    }

    /**
     * Plays forward at normal speed from the current frame (the play button).
     */
    public void startPlayback() {
        if(searcher != null) {
            searcher.startPlayback();
        }
    }

    /**
     * Stops at the current frame; the searcher answers with onFrameStopped.
     */
    public void pausePlayback() {
        if(searcher != null) {
            searcher.pausePlayback();
        }
    }

    public void stepForward() {
        if(searcher != null) {
            searcher.stepForward();
        }
    }

    public void stepBackward() {
        if(searcher != null) {
            searcher.stepBackward();
        }
    }

    /**
     * Plays forward at the fast-forward speed; setSearchMode changes the speed while it plays.
     */
    public void fastForward() {
        if(searcher != null) {
            searcher.fastForward();
        }
    }

    /**
     * Plays backward at the rewind speed; setSearchMode changes the speed while it plays.
     */
    public void playBackward() {
        if(searcher != null) {
            searcher.playBackward();
        }
    }

    /**
     * Moves to the first recorded frame of the selected date (the first button).
     */
    public void rewind() {
        if(searcher != null) {
            searcher.rewind();
        }
    }

    /**
     * Moves to the last recorded frame of the selected date (the last button).
     */
    public void moveToEnd() {
        if(searcher != null) {
            searcher.moveToEnd();
        }
    }

    /**
     * Ends the search connection; the searcher answers with onDisconnected.
     */
    public void stopPlayback() {
        if(searcher != null) {
            searcher.stopPlayback();
        }
    }

    public void resetSearch() {
        if(searcher != null) {
            searcher.resetSearch();
        }
    }

    public void clearData() {
        if(searcher != null) {
            searcher.clearData();
        }
    }

    /**
     * Maps each integer through EventType.fromInteger, keeping the searcher's order.
     */
    public List<EventType> getRecordingTypes() {
        if(searcher == null) {
            return new ArrayList<EventType>();
        }

        int[] types = searcher.getRecordingTypes();
        List<EventType> eventTypes = new ArrayList<EventType>();

        for (int eventType : types) {
            eventTypes.add(EventType.fromInteger(eventType));
        }

        return eventTypes;
    }

    public boolean isLiveMode() {
        return searcher == null ? false : searcher.isLiveMode();
    }

    public boolean isRetryPending() {
        return retryPending;
    }

    /**
     * One-shot check after 10000 ms (10 s) on a Timer thread; the search is stopped only if still
     * loading or busy. Each call creates a new Timer, and cancelRetry reaches only the latest.
     */
    public void scheduleRetry() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Locks the wrapper, the same monitor as connect and disconnect, so the check and
                // stop do not run during either.
                synchronized (RSearcherWrapper.this) {
                    if (isLoading() || isBusy()) {
                        retryPending = true;
                        stopPlayback();
                    }
                }
            }
        };

        retryTimer = new Timer();
        retryTimer.schedule(task, 10000);
    }

    public void cancelRetry() {
        // Clearing the flag means a stop already made by the retry task is no longer reported by
        // isRetryPending.
        retryPending = false;

        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer.purge();
            retryTimer = null;
        }
    }

    @Override
    public void onConnected() {
        // The camera count is cached before the callback, so callbacks that read names or select
        // cameras see it. In live mode only onLiveConnected is sent.
        session.start();
        int cameraCount = getCameraCount();
        searchState.cameraCount = cameraCount;
        if (callback != null) {
            if (isLiveMode()) {
                callback.onLiveConnected();
            } else {
                callback.onCameraCountReceived(cameraCount);
            }
        }
    }

    @Override
    public void onDisconnected(int reason, int type, RDisconnectInfo disconnectInfo) {
        // The callback runs before the state reset, so it can still read the dates, names and
        // events of the ended session. Clearing the queue keeps unfinished startup commands from
        // running in the next session.
        session.stop();
        if (callback != null) {
            callback.onDisconnected(reason, type, disconnectInfo);
        }
        searchState.reset();
        session.reset();
        commandQueue.clear();
    }

    @Override
    public void onReceiveDateList(RDate[] dates) {
        // The array is kept as given, not copied.
        searchState.dates = dates;
        if (callback != null) {
            callback.onDateListReceived();
        }
    }

    @Override
    public void onReceiveTimeList(boolean[] availableTimes) {
        // Copies exactly 24 hours into the existing array, so the incoming list must hold at least
        // 24 entries.
        System.arraycopy(availableTimes, 0, searchState.hourAvailability, 0, 24);
        if (callback != null) {
            callback.onTimeListReceived();
        }
    }

    @Override
    public void onReceiveMinuteList(RDateTime dateAndTime, byte[] minutes) {

    }

    @Override
    public void onReceiveEventList(REvent[] events) {
        searchState.events = events;
        if (callback != null) {
            callback.onEventListReceived();
        }
    }

    @Override
    public void onFrameLoaded(int cameraIndex, RString cameraName, RDateTime time, long errorCode, RSize resolution, RSize resolution2) {
        // A loaded frame ends any hour fallback started by startTimeline.
        searchState.clearTimeSlots();

        // Commands queued at search start run one after another as frames arrive
        if (!commandQueue.isEmpty()) {
            CommandQueue.CommandType type = commandQueue.peekType();

            // startSearch queues SET_CAMERA_LIST and REQUEST_TIME_LIST back to back, so both are
            // taken for this frame. For example, frame 1 runs the camera select and date request,
            // frame 2 runs the seek, and frame 3 is reported normally. Commands taken while no
            // callback is set are dropped, and these frames skip onFrameReady.
            if (type == CommandQueue.CommandType.SET_CAMERA_LIST) {
                CommandQueue.QueuedCommand queuedCommand = commandQueue.takeCommand();

                if (callback != null) {
                    callback.runDeferred(queuedCommand.action);
                }

                queuedCommand = commandQueue.takeCommand();

                if (callback != null) {
                    callback.runDeferred(queuedCommand.action);
                }
                return;
            }
            else if (type == CommandQueue.CommandType.MOVE_TO) {
                CommandQueue.QueuedCommand queuedCommand = commandQueue.takeCommand();

                if (callback != null) {
                    callback.runDeferred(queuedCommand.action);
                }
                return;
            }
        }

        // The first frame after a pending date select is reported as onDateFrameLoaded with the
        // camera index, and skips the name update and onFrameReady.
        if (searchState.pendingDateSelect) {
            if (callback != null) {
                callback.onDateFrameLoaded(cameraIndex);
            }
            searchState.pendingDateSelect = false;
        }
        else {
            // An empty name from the device falls back to the default label; e.g. camera index 2
            // gets the label with 3 appended.
            searchState.cameraNames[cameraIndex] = cameraName.toString();
            if (searchState.cameraNames[cameraIndex].isEmpty()) {
                searchState.cameraNames[cameraIndex] = StringUtil.getString(R.string.RS_CAM) + (cameraIndex+1);
            }

            // In live mode, frames are not reported through onFrameReady.
            if (!isLiveMode()) {
                if (callback != null) {
                    callback.onFrameReady(new CaptureInfo(cameraIndex, searchState.cameraNames[cameraIndex], time, errorCode, resolution, resolution2));
                }
            }
        }
    }

    @Override
    public void onFrameStopped(int cameraIndex) {
        if (callback != null) {
            callback.onFrameStopped(cameraIndex);
        }
    }

    @Override
    public void onNoFrameLoaded() {
        // With no date list, the empty result is reported as no camera selected. Otherwise the
        // next candidate hour is requested, starting with the selected hour itself. When the
        // cursor is missing or used up, onNoTimeAvailable is sent.
        if (getSearchState().getDates() == null || getSearchState().getDates().length == 0) {
            if (callback != null) {
                callback.onNoCameraSelected();
            }
        }
        else {
            RTime timeSlot = getSearchState().getNextTime();
            if (timeSlot != null) {
                getInstance().requestTime(timeSlot);
            }
            else {
                if (callback != null) {
                    callback.onNoTimeAvailable();
                }
            }
        }
    }

    @Override
    public void onReceiveWaitingForTwoFactorAuthenticationVerification(int channelId, int loginPermission) {
        if (callback != null) {
            callback.onTwoFactorWaiting(channelId, loginPermission);
        }
    }
}
