package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RPtzPreset;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.StandInRecorder;
import com.zennenor.android.redx.util.DateConverter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the recorder SDK's RWatcher, the live session with one recorder (the SDK's native
 * library REDX_jni and the recorders it talks to can't be had here). It plays the one small
 * recorder on this machine: 4 cameras, each active and named, camera 2 a PTZ camera (move, zoom
 * and focus), and 2 alarm outputs. As a recorder's would, its answers come through the listener
 * from the watcher's own thread, one after another:
 * - connect: onConnected, then onStatusLoaded; then, while watching, onFrameLoaded every
 *   FRAME_INTERVAL ms for each enabled channel, with a blank frame of FRAME_SIZE and the current
 *   time. Port 0, or an address where the recorder is not (StandInRecorder), gives
 *   onDisconnected with REASON_CONNECT_FAILED instead; an account other than the recorder's gives
 *   it with REASON_LOGIN_FAILED.
 * - disconnect (f, stop): onDisconnected with REASON_CLOSED.
 * - open audio (d): onAudioConnected; listen (e): the receiving audio format; talk (g): the
 *   sending audio format, and the talk data is taken.
 * - PTZ, motion and preset requests are taken (true); asking for a channel's presets answers
 *   onReceivePtzPreset.
 * - What the recorder was asked is kept as its state: each camera's move (the direction until the
 *   stop command), its last lens command and the preset it went to, which cameras are listened to
 *   and talked to, the bytes of talk taken, and each alarm output's state.
 * - two-factor register keeps the hashed id of the phone with the recorder and answers registered;
 *   verify answers verified for a kept id, and for any other id that it is not registered.
 * Methods with one-letter names are called so by the app; their readable meaning is given.
 */
public class RWatcher {
    private static final int CAMERA_COUNT = 4;
    private static final int PRESET_COUNT = 4;
    private static final long FRAME_INTERVAL = 200;
    private static final RSize FRAME_SIZE = new RSize(320, 240);
    private static final RAudioFormat AUDIO_FORMAT = new RAudioFormat(8000, 16, 1, 320);

    // Reasons given to onDisconnected
    private static final int REASON_CLOSED = 1;
    private static final int REASON_CONNECT_FAILED = StandInRecorder.REASON_NOT_FOUND;

    // Remote support types the recorder serves: event search 1, audio 2, alarm out 4
    private static final int[] SUPPORTED = { 1, 2, 4 };

    // Signal bits of the PTZ camera (camera 2): move 1, zoom 2, focus 4
    private static final int PTZ_CHANNEL = 1;
    private static final int PTZ_SIGNALS = 1 | 2 | 4;
    // The alarm outputs, by number
    private static final int[] ALARM_OUTPUTS = { 0, 1 };
    // PTZ command that stops a move
    private static final int PTZ_STOP = 8;

    // Result codes of the two-factor answers: result 0 is success, 1 failure; register result 1
    // means registered, verification result 0 verified and 1 not registered.
    private static final int TFA_SUCCESS = 0;
    private static final int TFA_FAILED = 1;
    private static final int TFA_REGISTERED = 1;
    private static final int TFA_VERIFIED = 0;
    private static final int TFA_NOT_REGISTERED = 1;

    // The hashed ids of the phones registered for two-factor login, kept by the one recorder
    private static final Set<String> registeredIds = new HashSet<String>();

    // States returned by getState
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    // The watcher's own thread; like the SDK's threads it does not keep the app alive.
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RWatcher");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile RWatcherListener listener = null;
    private volatile int state = STATE_IDLE;
    private int id = 0;
    private volatile boolean enabled = true;
    private final boolean[] channels = new boolean[CAMERA_COUNT];
    private ScheduledFuture<?> frames = null;
    private long frameCount = 0;

    // The recorder's state, as the app left it
    private final int[] moves = { -1, -1, -1, -1 };
    private final int[] lensCommands = { -1, -1, -1, -1 };
    private final int[] presets = { -1, -1, -1, -1 };
    private final boolean[] listening = new boolean[CAMERA_COUNT];
    private final boolean[] talking = new boolean[CAMERA_COUNT];
    private long talkBytes = 0;
    private final boolean[] alarmOuts = new boolean[ALARM_OUTPUTS.length];

    /**
     * Sets the session id.
     */
    public void a(int id) {
        this.id = id;
    }

    public void setListener(RWatcherListener listener) {
        this.listener = listener;
    }

    /**
     * setListener.
     */
    public void a(RWatcherListener listener) {
        setListener(listener);
    }

    /**
     * The base pane index: the recorder's channels start at 0.
     */
    public int b() {
        return 0;
    }

    /**
     * Whether the recorder serves a remote support type.
     */
    public boolean b(int remoteSupportType) {
        for (int type : SUPPORTED) {
            if (type == remoteSupportType)
                return true;
        }
        return false;
    }

    /**
     * isConnected.
     */
    public boolean d() {
        return state == STATE_CONNECTED;
    }

    public boolean isConnecting() {
        return state == STATE_CONNECTING;
    }

    /**
     * isConnecting.
     */
    public boolean c() {
        return isConnecting();
    }

    /**
     * True from a start call until stop: the session is starting or running.
     */
    public boolean isStarting() {
        return state != STATE_IDLE;
    }

    public int getState() {
        return state;
    }

    /**
     * The channel count: the recorder's 4 cameras while connected, 0 otherwise.
     */
    public int e() {
        return (state == STATE_CONNECTED) ? CAMERA_COUNT : 0;
    }

    /**
     * isRecordingChannel: the recorder records all its cameras.
     */
    public boolean c(int channel) {
        return channel >= 0 && channel < CAMERA_COUNT;
    }

    /**
     * Connect (live view).
     */
    public int a(int useVrns, String address, int port, String user, String password, boolean unity,
            boolean passwordEncrypted) {
        return connect(useVrns == 1, address, port, user, password);
    }

    /**
     * Connect (widget session).
     */
    public int start(int addressType, String address, int port, String user, String password, boolean unity) {
        return connect(addressType == 1, address, port, user, password);
    }

    /**
     * Connect (two-factor session).
     */
    public int a(int addressType, String address, int port, String user, String password, boolean unity) {
        return start(addressType, address, port, user, password, unity);
    }

    private int connect(final boolean byName, final String address, final int port, final String user,
            final String password) {
        if (state != STATE_IDLE)
            return -1;
        state = STATE_CONNECTING;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_CONNECTING)
                    return;
                int reason = (port <= 0) ? REASON_CONNECT_FAILED
                        : StandInRecorder.refusal(byName, address, user, password);
                if (reason != 0) {
                    state = STATE_IDLE;
                    RWatcherListener l = listener;
                    if (l != null)
                        l.onDisconnected(reason, 0, null);
                    return;
                }
                state = STATE_CONNECTED;
                RWatcherListener l = listener;
                if (l != null) {
                    l.onConnected();
                    l.onStatusLoaded(createStatus());
                }
                frames = worker.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        sendFrames();
                    }
                }, FRAME_INTERVAL, FRAME_INTERVAL, TimeUnit.MILLISECONDS);
            }
        });
        return 0;
    }

    private RStatus createStatus() {
        int[] statuses = new int[CAMERA_COUNT];
        int[] flags = new int[CAMERA_COUNT];
        RString[] labels = new RString[CAMERA_COUNT];
        int[] signals = new int[CAMERA_COUNT];
        for (int i = 0; i < CAMERA_COUNT; ++i) {
            statuses[i] = 1;
            flags[i] = 1;
            labels[i] = new RString(cameraName(i));
        }
        signals[PTZ_CHANNEL] = PTZ_SIGNALS;
        return new RStatus(statuses, flags, flags.clone(), labels, signals, ALARM_OUTPUTS.clone());
    }

    private static String cameraName(int channel) {
        return "Camera " + (channel + 1);
    }

    private void sendFrames() {
        boolean[] enabledChannels;
        synchronized (channels) {
            enabledChannels = channels.clone();
        }
        RWatcherListener l = listener;
        for (int i = 0; i < CAMERA_COUNT; ++i) {
            if (enabledChannels[i] && enabled && state == STATE_CONNECTED && l != null) {
                synchronized (this) {
                    ++frameCount;
                }
                l.onFrameLoaded(i, new RString(cameraName(i)), DateConverter.fromMillis(System.currentTimeMillis()),
                        frameCount, FRAME_SIZE, FRAME_SIZE);
            }
        }
    }

    /**
     * Disconnect.
     */
    public void stop() {
        if (state == STATE_IDLE)
            return;
        state = STATE_IDLE;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (frames != null) {
                    frames.cancel(false);
                    frames = null;
                }
                RWatcherListener l = listener;
                if (l != null)
                    l.onDisconnected(REASON_CLOSED, 0, null);
            }
        });
    }

    /**
     * stop.
     */
    public void f() {
        stop();
    }

    public void release() {
        state = STATE_IDLE;
        listener = null;
        worker.shutdownNow();
    }

    /**
     * release.
     */
    public void a() {
        release();
    }

    public boolean setChannelsEnabled(boolean[] selection, int count) {
        synchronized (channels) {
            Arrays.fill(channels, false);
            for (int i = 0; i < selection.length && i < count && i < CAMERA_COUNT; ++i)
                channels[i] = selection[i];
        }
        return true;
    }

    /**
     * setChannelsEnabled.
     */
    public boolean a(boolean[] selection, int count) {
        return setChannelsEnabled(selection, count);
    }

    /**
     * stopWatching: no channel is sent any more.
     */
    public void g() {
        synchronized (channels) {
            Arrays.fill(channels, false);
        }
    }

    /**
     * setEnabled: whether frames are sent at all.
     */
    public boolean a(boolean enable) {
        enabled = enable;
        return true;
    }

    /**
     * PTZ preset of a channel: a value of 0 or more moves the camera to that preset; -1 asks for
     * the channel's presets, which come back by onReceivePtzPreset.
     */
    public boolean a(final int channel, int value) {
        if (value >= 0) {
            synchronized (presets) {
                presets[channel] = value;
            }
        } else if (value == -1) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    RPtzPreset[] presets = new RPtzPreset[PRESET_COUNT];
                    for (int i = 0; i < PRESET_COUNT; ++i)
                        presets[i] = new RPtzPreset("Preset " + (i + 1));
                    RWatcherListener l = listener;
                    if (l != null)
                        l.onReceivePtzPreset(channel, presets);
                }
            });
        }
        return true;
    }

    /**
     * PTZ command (channel, command, action): the camera moves that way until the stop command.
     */
    public boolean a(int channel, int command, int action) {
        synchronized (moves) {
            moves[channel] = (command == PTZ_STOP) ? -1 : command;
        }
        return true;
    }

    /**
     * Extended PTZ command (channel, command, action): zoom, focus and iris of the lens.
     */
    public boolean b(int channel, int command, int action) {
        synchronized (lensCommands) {
            lensCommands[channel] = command;
        }
        return true;
    }

    /**
     * Motion command (digital PTZ) for a channel.
     */
    public boolean a(int channel, RMotionCommand command) {
        return true;
    }

    /**
     * Alarm out: turns the numbered output on or off.
     */
    public boolean a(int flag, boolean enable) {
        synchronized (alarmOuts) {
            alarmOuts[flag] = enable;
        }
        return true;
    }

    /**
     * Fills in the bytes received so far: one blank frame each.
     */
    public boolean a(RNetworkUsage usage) {
        synchronized (this) {
            usage.setTotalBytes(frameCount * FRAME_SIZE.getWidth() * FRAME_SIZE.getHeight() * 2);
        }
        return true;
    }

    /**
     * Opens the audio channel on the given port.
     */
    public boolean d(int port) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                RWatcherListener l = listener;
                if (l != null)
                    l.onAudioConnected();
            }
        });
        return true;
    }

    /**
     * Listen on: the recorder's audio comes in the receiving format.
     */
    public boolean e(int channel) {
        synchronized (listening) {
            if (channel < CAMERA_COUNT)
                listening[channel] = true;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                RWatcherListener l = listener;
                if (l != null)
                    l.onReceiveReceivingAudioFormat(AUDIO_FORMAT);
            }
        });
        return true;
    }

    /**
     * Listen off.
     */
    public void f(int channel) {
        synchronized (listening) {
            if (channel < CAMERA_COUNT)
                listening[channel] = false;
        }
    }

    /**
     * Talk on: the recorder takes audio in the sending format.
     */
    public boolean g(int channel) {
        synchronized (talking) {
            if (channel < CAMERA_COUNT)
                talking[channel] = true;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                RWatcherListener l = listener;
                if (l != null)
                    l.onReceiveSendingAudioFormat(AUDIO_FORMAT);
            }
        });
        return true;
    }

    /**
     * Talk off.
     */
    public void h(int channel) {
        synchronized (talking) {
            if (channel < CAMERA_COUNT)
                talking[channel] = false;
        }
    }

    /**
     * Talk data.
     */
    public boolean a(byte[] data, int size, int channel) {
        synchronized (talking) {
            talkBytes += size;
        }
        return true;
    }

    /**
     * Two-factor register: the recorder keeps the phone's hashed id.
     */
    public boolean a(String hashedID, String code) {
        synchronized (registeredIds) {
            registeredIds.add(hashedID);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                RWatcherListener l = listener;
                if (l != null)
                    l.onReceiveTwoFactorAuthenticationRegisterResult(TFA_SUCCESS, TFA_REGISTERED);
            }
        });
        return true;
    }

    /**
     * Two-factor verify: verified only for a phone whose hashed id the recorder keeps.
     */
    public boolean b(String hashedID, String password) {
        final boolean registered;
        synchronized (registeredIds) {
            registered = registeredIds.contains(hashedID);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                RWatcherListener l = listener;
                if (l != null) {
                    if (registered)
                        l.onReceiveTwoFactorAuthenticationVerificationResult(TFA_SUCCESS, TFA_VERIFIED);
                    else
                        l.onReceiveTwoFactorAuthenticationVerificationResult(TFA_FAILED, TFA_NOT_REGISTERED);
                }
            }
        });
        return true;
    }
}
