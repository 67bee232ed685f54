/*
 * Singleton that drives one or more WatcherSession objects through MultiSessionBase and turns
 * their callbacks into slot-based events for a single ManagerListener. connect starts the
 * sessions, builds a CameraStateTable from the slot tables, then connects each session; frame,
 * preset and status callbacks are translated from session and channel to slot before they reach
 * the listener or the table. Commands go the other way: a slot, usually selectedIndex, is resolved
 * to its session and channel id. Audio playback and recording share audioLock, with formats cached
 * from the sessions and the player or recorder reopened when a format changes.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;

import com.zennenor.android.rasmobile.audio.AudioPlayer;
import com.zennenor.android.rasmobile.audio.AudioRecorder;
import com.zennenor.android.rasmobile.data.CaptureInfo;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.OemBranding.OemChecks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

/**
 * Wrapper for handling one or more {@link WatcherSession}s.
 */
public class WatcherManager extends MultiSessionBase implements WatcherSession.WatcherListener {

    private static final String TAG = WatcherManager.class.getSimpleName();
    /**
     * Created on the first getInstance call.
     */
    private static WatcherManager instance = null;
    // Slot of the currently selected channel
    private int selectedIndex = 0;
    /**
     * Per-slot camera state, rebuilt by connect; it stays null until the first successful connect,
     * so the callbacks that use it rely on a connect having happened.
     */
    private CameraStateTable stateTracker = null;
    /**
     * Plays audio received from the remote side.
     */
    private AudioPlayer audioOutput = new AudioPlayer();
    /**
     * Records local audio and hands each buffer to audioCallback.
     */
    private AudioRecorder audioInput = new AudioRecorder();
    /**
     * Guards audioChannelOpen, inputFormat and outputFormat, and the open, close, start and stop
     * sequences of the audio player and recorder.
     */
    private final Object audioLock = new Object();
    /**
     * Set when a session reports its audio channel connected.
     */
    private boolean audioChannelOpen = false;
    /**
     * Last accepted format for audio sent to the remote side; used to configure the recorder.
     */
    private RAudioFormat inputFormat = null;
    /**
     * Last accepted format for audio coming from the remote side; used to open the player.
     */
    private RAudioFormat outputFormat = null;
    private ManagerListener listener = null;
    // Sends recorded audio to the session of the selected channel
    private AudioRecorder.DataListener audioCallback = new AudioRecorder.DataListener() {

        @Override
        public boolean onData(byte[] data, int value) {
            // selectedIndex is read on every buffer, so recording follows a change of selection;
            // false is returned when the slot has no session.
            WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
            return session == null ? false : session.sendAudioData(data, value, getChannelId(selectedIndex));
        }
    };


    private WatcherManager() {
    }

    public final static WatcherManager getInstance() {
        if (instance == null) {
            instance = new WatcherManager();
        }
        return instance;
    }

    /**
     * Returns -1 when target is null or startSessions fails. With one session the result is that
     * session's channel index after connect; with several it is 0 when more than one reported a
     * channel index of zero or more, else -1. Example: three sessions where two report 0 and one
     * reports -1 give success 2 and a result of 0.
     */
    public int connect(ListItem target) {
        int index = -1;
        if (target != null) {
            int sessions = startSessions(target);
            if (sessions >= 0) {
                // Starting sessions clears the idle flag that the idle timer sets.
                idle = false;
                // The state table is rebuilt on every connect. It must follow startSessions
                // because the slot tables it reads are filled there, and come before the sessions
                // connect, since their answers update it.
                stateTracker = new CameraStateTable(getActiveCount(), getDeviceNames(), getSessionIds());
                int channel, success;
                channel = success = 0;
                for (int i = 0; i < sessions; ++i) {
                    WatcherSession session = (WatcherSession) getSession(i);
                    if (session != null) {
                        session.connect();
                        channel = session.getChannelIndex();
                    }
                    success = channel >= 0 ? success + 1 : success;
                }
                index = sessions > 1 ? success > 1 ? 0 : -1 : channel;
            }
        }
        return index;
    }

    @Override
    protected ConnectionSession createSession(int index, ConnectionSession.ConnectionListener callback) {
        return WatcherSession.create(index, callback, this);
    }

    @Override
    public void onAudioFormatReceived(int slot, int clientId, RAudioFormat info) {
        if (MultiSessionBase.INVALID_RETURN != findSlot(slot, clientId)) {
            WatcherSession session = (WatcherSession) getSession(slot);
            if (session != null) {
                synchronized (audioLock) {
                    if (info != null && info.a()) {
                        outputFormat = info;
                    }
                    if (session.isListening() && outputFormat != null && !outputFormat.equals(audioOutput.getFormat())) {
                        audioOutput.open(outputFormat);
                    }
                }
            }
        }
    }

    @Override
    protected void onAllDisconnected(int error, int status, RDisconnectInfo info) {
        if (listener != null) {
            listener.onDisconnected(error, status, info);
        }
    }

    @Override
    public void onFrameReceived(int session, int channel, RString frame, RDateTime time, long id, RSize renderSize, RSize originalSize) {
        int slot = findSlot(session, channel);
        if (slot != MultiSessionBase.INVALID_RETURN) {
            if (stateTracker.isDisabled(slot) && stateTracker.getStatus(slot) != CameraStatus.ACTIVE) {
                boolean changed = stateTracker.updateStatus(slot, CameraStatus.ACTIVE);
                if (changed && listener != null) {
                    listener.onStatusChanged();
                }
            }
            if (listener != null) {
                listener.onFrameReady(new CaptureInfo(slot, frame, time, id, renderSize, originalSize));
            }
        }
    }

    @Override
    public void onAudioDataReceived(int session, int channel, byte[] data) {
        int slot = findSlot(session, channel);
        if (slot != MultiSessionBase.INVALID_RETURN) {
            WatcherSession watcher = (WatcherSession) getSession(session);
            if (watcher != null) {
                if (OemChecks.isAudioAllowed()) {
                    if (stateTracker.hasAudioIn(slot) || watcher.isExtraListening()) {
                        audioOutput.enqueue(data);
                    }
                }
            }
        }
    }

    @Override
    public void onPresetsReceived(int session, int channel, String[] presets) {
        int slot = findSlot(session, channel);
        if (slot != MultiSessionBase.INVALID_RETURN) {
            if (listener != null) {
                listener.onPresetsReceived(slot, presets);
            }
        }
    }

    @Override
    protected void onSessionInfo(int count, RemoteSupportSet info) {
        if (listener != null) {
            listener.onSessionInfo(count, info);
        }
    }

    @Override
    public void onStatusChanged(int session, RStatus status) {
        List<Integer> slots = findSlots(session);
        for (int slot : slots) {
            int channel = getChannelId(slot);
            if (MultiSessionBase.INVALID_RETURN != channel) {
                stateTracker.updateStatusFrom(slot, status, channel);
                stateTracker.setLabel(slot, status, channel);
                stateTracker.setSignal(slot, status, channel);
                if (!hasMultipleSessions()) {
                    stateTracker.setAudioIn(slot, status, channel);
                    stateTracker.setAudioOut(slot, status, channel);
                }
            }
        }
        if (!hasMultipleSessions()) {
            stateTracker.setExtras(session, status);
        }
        if (listener != null) {
            listener.onStatusChanged();
        }
    }

    public void setListener(ManagerListener callback) {
        listener = callback;
    }

    /**
     * The slot is translated to its channel id. Returns false when the slot has no session.
     */
    public boolean setPtzPreset(int slot, int value) {
        WatcherSession session = (WatcherSession) getSessionBySlot(slot);
        return session == null ? false : session.setPtzPreset(getChannelId(slot), value);
    }

    /**
     * Asks the selected slot's camera for its PTZ presets; they come back through onPresetsReceived.
     */
    public boolean requestPtzPresets() {
        return setPtzPreset(selectedIndex, -1);
    }

    /**
     * The slot is resolved to its session and channel id, as in setPtzPreset; false when no
     * session owns the slot.
     */
    public boolean sendPtzCommand(int slot, int command, int action) {
        WatcherSession session = (WatcherSession) getSessionBySlot(slot);
        return session == null ? false : session.sendPtzCommand(getChannelId(slot), command, action);
    }

    public boolean sendMotion(int slot, RMotionCommand motion) {
        WatcherSession session = (WatcherSession) getSessionBySlot(slot);
        return session == null ? false : session.sendMotionCommand(getChannelId(slot), motion);
    }

    /**
     * Acts on the selected slot's session; output is passed through as it is, not mapped through
     * the slot tables.
     */
    public boolean setAlarmOut(int output, boolean on) {
        WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
        return session == null ? false : session.setAlarmOut(output, on);
    }

    /**
     * Refused while more than one session is started; otherwise applied to the selected slot's
     * session.
     */
    public boolean applyNetworkUsage(RNetworkUsage option) {
        if (hasMultipleSessions()) {
            return false;
        }
        WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
        return session == null ? false : session.setNetworkUsage(option);
    }

    public boolean setStreaming(boolean state) {
        WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
        return session == null ? false : session.setEnabled(state);
    }

    /**
     * channels is indexed by slot. Selected slots are grouped by owning session as channel ids,
     * the first selected slot becomes selectedIndex (-1 if none), and each connected session with
     * a status and a non-zero pane count gets a boolean array of its pane count with its channel
     * ids set; sessions with no selected slot get an all-false array. Example: slots 0 to 3 owned
     * by sessions 0, 0, 1, 1 with channels 0, 1, 0, 1 and channels [false, true, true, false]:
     * selectedIndex is 1, session 0 gets [false, true] and session 1 gets [true, false].
     */
    public boolean selectChannels(boolean[] channels) {
        if (channels == null) {
            return false;
        }
        TreeMap<Integer, ArrayList<Integer>> ids = new TreeMap<>();
        int selected = -1;
        for (int index = 0; index < channels.length; ++index) {
            if (channels[index]) {
                selected = selected == -1 ? index : selected;
                int session = getSessionIdAt(index);
                if (session != INVALID_RETURN) {
                    // Group channel indexes of session.
                    ArrayList<Integer> list = ids.get(session);
                    if (list == null) {
                        list = new ArrayList<>();
                        ids.put(session, list);
                    }
                    list.add(getChannelId(index));
                }
            }
        }
        selectedIndex = selected;
        int sessions = getSessionCount();
        for (int session = 0; session < sessions; session += 1) {
            WatcherSession watcher = (WatcherSession) getSession(session);
            if (watcher == null || !watcher.isConnected() ||
                    watcher.getStatus() == null) {
                continue;
            }
            int channel = watcher.getPaneCount();
            if (channel == 0) {
                continue;
            }
            boolean[] array = new boolean[channel];
            Arrays.fill(array, false);
            ArrayList<Integer> list = ids.get(session);
            if (list != null && !list.isEmpty()) {
                for (int id : list) {
                    array[id] = true;
                }
            }
            watcher.selectChannels(array, channel);
        }
        return true;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onAudioChannelConnected(int session, int channel) {
        // The flag stays set until closeAudioChannel or an audio disconnect clears it.
        synchronized (audioLock) {
            audioChannelOpen = true;
        }
        if (listener != null) {
            listener.onAudioConnected();
        }
    }

    @Override
    public void onSendingAudioFormat(int session, int channel, RAudioFormat info) {
        if (MultiSessionBase.INVALID_RETURN == findSlot(session, channel)) {
            return;
        }
        WatcherSession watcher = (WatcherSession) getSession(session);
        if (watcher == null) {
            return;
        }
        synchronized (audioLock) {
            if (info != null && info.a()) {
                inputFormat = info;
            }
            if (watcher.isTalking()) {
                if (inputFormat != null && !inputFormat.equals(audioInput.getFormat())) {
                    if (audioInput.isRecording()) {
                        audioInput.stop();
                    }
                    audioInput.configure(inputFormat, audioCallback);
                }
                if (!audioInput.isRecording()) {
                    audioInput.start();
                }
            }
        }
    }

    public boolean sendExtendedPtzCommand(int slot, int command, int action) {
        WatcherSession session = (WatcherSession) getSessionBySlot(slot);
        return session == null ? false : session.sendExtendedPtzCommand(getChannelId(slot), command, action);
    }

    /**
     * Needs AUDIO_EXTRA_CHANNEL_OUT support. The pane count, not a channel id, is passed to
     * enableTalking and disableTalking.
     */
    public boolean setNvrTalking(boolean state) {
        synchronized (audioLock) {
            WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
            if (session == null) {
                return false;
            } else if (!session.getRemoteSupport().contains(RemoteSupportSet.RemoteSupportType.AUDIO_EXTRA_CHANNEL_OUT)) {
                return false;
            }
            int channels = session.getPaneCount();
            if (state) {
                if (!session.isTalking()) {
                    session.enableTalking(channels);
                }
            } else {
                // Recording is stopped before talking is disabled; on enable, recording starts
                // later in onSendingAudioFormat once the session is talking.
                audioInput.stop();
                session.disableTalking(channels);
            }
            return true;
        }
    }

    public CameraStateTable getStateTracker() {
        return stateTracker;
    }

    @Override
    public void onAudioChannelDisconnected(int session, int channel, int success) {
        synchronized (audioLock) {
            audioChannelOpen = false;
        }
        audioOutput.close();
        audioInput.stop();
        WatcherSession watcher = (WatcherSession) getSession(session);
        if (watcher != null) {
            watcher.disableTalking(channel);
            watcher.disableListening(channel);
        }
        synchronized (audioLock) {
            inputFormat = null;
            outputFormat = null;
        }
        if (listener != null) {
            listener.onAudioDisconnected(success);
        }
    }

    /**
     * Starts or stops sending audio on the selected channel.
     *
     * @param state true to start sending audio; false to stop it
     * @return false if there is no session or audio out is not available for the channel.
     */
    public boolean setCameraTalking(boolean state) {
        synchronized (audioLock) {
            WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
            if (session == null) {
                return false;
            }
            int channel = getChannelId(selectedIndex);
            // hasAudioOut is given the selected slot's channel id, not the slot index.
            if (!stateTracker.hasAudioOut(channel)) {
                return false;
            }
            if (state) {
                if (!session.isTalking()) {
                    session.enableTalking(channel);
                }
            } else {
                audioInput.stop();
                session.disableTalking(channel);
            }
            return true;
        }
    }

    /**
     * True when sessions were started and not all of them are connected, including when none are.
     */
    public boolean isPartiallyConnected() {
        int sessions = getSessionCount();
        return sessions != 0 && getConnectedCount() != sessions;
    }

    /**
     * Needs AUDIO_EXTRA_CHANNEL_IN. Before listening starts, the player is opened with the cached
     * output format when it differs from the current one; on stop, listening is disabled before
     * the player is closed.
     */
    public boolean setNvrListening(boolean state) {
        synchronized (audioLock) {
            WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
            if (session == null) {
                return false;
            } else if (!session.getRemoteSupport().contains(RemoteSupportSet.RemoteSupportType.AUDIO_EXTRA_CHANNEL_IN)) {
                return false;
            }
            int channels = session.getPaneCount();
            if (state) {
                if (!session.isListening()) {
                    if (outputFormat != null && !outputFormat.equals(audioOutput.getFormat())) {
                        audioOutput.open(outputFormat);
                    }
                    session.enableListening(channels);
                }
            } else {
                session.disableListening(channels);
                audioOutput.close();
            }
            return true;
        }
    }

    public boolean isConnected() {
        return getConnectedCount() > 0;
    }

    /**
     * Same sequence as setNvrListening, but gated by the table's audio-in flag for the selected
     * slot's channel id, which is also passed to the session.
     */
    public boolean setCameraListening(boolean state) {
        synchronized (audioLock) {
            WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
            if (session == null) {
                return false;
            }
            int channels = getChannelId(selectedIndex);
            if (!stateTracker.hasAudioIn(channels)) {
                return false;
            }
            if (state) {
                if (!session.isListening()) {
                    if (outputFormat != null && !outputFormat.equals(audioOutput.getFormat())) {
                        audioOutput.open(outputFormat);
                    }
                    session.enableListening(channels);
                }
            } else {
                session.disableListening(channels);
                audioOutput.close();
            }
            return true;
        }
    }

    public boolean hasMultipleSessions() {
        return getSessionCount() > 1;
    }

    public void release() {
        disconnectAll();
    }

    /**
     * Asks each active session to stop watching; unlike release, it leaves the slot tables and
     * active ids in place.
     */
    public void stopSessions() {
        int sessions = getSessionCount();
        for (int i = 0; i < sessions; ++i) {
            WatcherSession session = (WatcherSession) getSession(i);
            if (session != null) {
                session.stopWatching();
            }
        }
    }

    public boolean isStreaming() {
        WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
        return session == null ? false : session.isRecordingChannel();
    }

    /**
     * Port 0 is used when the config uses VRNS, the config's audio port otherwise; a session
     * without a config returns true without opening anything.
     */
    public boolean openAudioChannel() {
        WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
        if (session == null) {
            return false;
        }
        if (session.getConfig() != null) {
            boolean usesVrns = session.getConfig().isUsedVrns();
            return usesVrns ? session.openAudioChannel(0) : session.openAudioChannel(session.getConfig().getAudioPort());
        } else {
            return true;
        }
    }

    public void closeAudioChannel() {
        // Only a call that finds the flag set goes on, because it clears the flag under audioLock;
        // the session then stops listening and talking on the selected channel and clears its
        // selection.
        synchronized (audioLock) {
            if (audioChannelOpen) {
                audioChannelOpen = false;
            } else {
                return;
            }
        }
        WatcherSession session = (WatcherSession) getSessionBySlot(selectedIndex);
        int channel = getChannelId(selectedIndex);
        if (session != null) {
            session.disableListening(channel);
            session.disableTalking(channel);
            session.clearSelection();
        }
    }

    public boolean isAudioChannelOpen() {
        synchronized (audioLock) {
            return audioChannelOpen;
        }
    }

    public interface ManagerListener {

        void onSessionInfo(int count, RemoteSupportSet info);

        void onPresetsReceived(int slot, String[] presets);

        void onFrameReady(CaptureInfo captureInfo);

        void onDisconnected(int session, int status, RDisconnectInfo info);

        void onAudioDisconnected(int success);

        void onStatusChanged();

        void onAudioConnected();
    }

    // Idle timer
    private boolean idle = true;
    private Timer timer = null;

    public boolean isIdle() {
        return idle;
    }

    /**
     * Schedules a one-shot check 10 s (1000 * 10 ms) later on a new Timer thread; if anything is
     * connected or partially connected by then, idle is set and everything is released.
     * stopIdleTimer cancels the pending check and clears idle.
     */
    public void startIdleTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isConnected() || isPartiallyConnected()) {
                    idle = true;
                    release();
                }
            }
        };
        timer = new Timer();
        timer.schedule(task, 1000 * 10);
    }

    public void stopIdleTimer() {
        idle = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

} // End WatcherManager
