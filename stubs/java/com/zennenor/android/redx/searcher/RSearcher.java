package com.zennenor.android.redx.searcher;

import com.zennenor.android.redx.EventType;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.StandInRecorder;
import com.zennenor.android.redx.util.DateConverter;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the recorder SDK's RSearcher, the search and playback session with one recorder
 * (the SDK's native library REDX_jni and the recorders it talks to can't be had here). It plays
 * the one small recorder on this machine: 4 cameras, recording every minute of today and the six
 * days before, and one motion event at the start of each hour on each camera, whose detail is, as
 * a recorder's, a message in the app's language (its string resource). As a recorder's
 * would, its answers come through the listener from the searcher's own thread, one after another:
 * - connect: onConnected, then the recorded dates (onReceiveDateList), then, as a recorder opens
 *   on its latest date with every camera selected, the first frame of that date of each camera;
 *   port 0, or an address where the recorder is not (StandInRecorder), gives onDisconnected with
 *   REASON_CONNECT_FAILED instead, and an account other than the recorder's with
 *   REASON_LOGIN_FAILED.
 *   stopPlayback ends the session with onDisconnected.
 * - setDate: the recorded hours of that date (onReceiveTimeList); requestTime: the recorded
 *   minutes of that hour (onReceiveMinuteList), then the frames at that time, like seekTo;
 *   setEventQuery: the events that the query's cameras, types and end time let through
 *   (onReceiveEventList).
 * - seeking, steps and jumps answer one blank frame (onFrameLoaded) for each selected camera at
 *   the new play time, or onNoFrameLoaded where nothing is recorded; playing answers frames every
 *   FRAME_INTERVAL ms, the play time moving at the speed asked (10 is normal speed, a negative
 *   speed plays backward); pausePlayback, or the end of the recordings, answers onFrameStopped.
 */
public class RSearcher {
    private static final int CAMERA_COUNT = 4;
    private static final int DAY_COUNT = 7;
    private static final long SECOND = 1000;
    private static final long HOUR = 3600 * SECOND;
    private static final long DAY = 24 * HOUR;
    private static final long FRAME_INTERVAL = 200;
    private static final RSize FRAME_SIZE = new RSize(320, 240);

    // Play speeds, as PlaybackSpeeds gives them
    private static final int NORMAL_SPEED = 10;
    private static final int FORWARD_SPEED = 20;
    private static final int BACKWARD_SPEED = -20;

    // Reasons given to onDisconnected
    private static final int REASON_CLOSED = 1;
    private static final int REASON_CONNECT_FAILED = StandInRecorder.REASON_NOT_FOUND;

    // States
    private static final int STATE_IDLE = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;

    // The searcher's own thread; like the SDK's threads it does not keep the app alive. The
    // fields below the state are used on it only.
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RSearcher");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile RSearcherListener listener = null;
    private volatile int state = STATE_IDLE;
    private RDate[] dates = new RDate[0];
    private long firstTime = 0;
    private long endTime = 0;
    private RDate date = new RDate();
    private long position = 0;
    private int speed = NORMAL_SPEED;
    private final boolean[] cameras = new boolean[CAMERA_COUNT];
    private REvent[] events = null;
    private ScheduledFuture<?> playing = null;
    private long frameCount = 0;

    public void setListener(RSearcherListener listener) {
        this.listener = listener;
    }

    public void release() {
        state = STATE_IDLE;
        listener = null;
        worker.shutdownNow();
    }

    public int connect(final int connectionType, final String address, final int port, final String user,
            final String password, boolean unity, boolean passwordEncrypted) {
        if (state != STATE_IDLE)
            return -1;
        state = STATE_CONNECTING;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_CONNECTING)
                    return;
                RSearcherListener l = listener;
                int reason = (port <= 0) ? REASON_CONNECT_FAILED
                        : StandInRecorder.refusal(connectionType == 1, address, user, password);
                if (reason != 0) {
                    state = STATE_IDLE;
                    if (l != null)
                        l.onDisconnected(reason, 0, null);
                    return;
                }
                Calendar today = Calendar.getInstance();
                today.set(Calendar.HOUR_OF_DAY, 0);
                today.set(Calendar.MINUTE, 0);
                today.set(Calendar.SECOND, 0);
                today.set(Calendar.MILLISECOND, 0);
                endTime = today.getTimeInMillis() + DAY;
                firstTime = endTime - DAY_COUNT * DAY;
                dates = new RDate[DAY_COUNT];
                for (int i = 0; i < DAY_COUNT; ++i)
                    dates[i] = DateConverter.toRDate(firstTime + i * DAY);
                date = dates[DAY_COUNT - 1];
                position = startOf(date);
                Arrays.fill(cameras, true);
                state = STATE_CONNECTED;
                if (l != null) {
                    l.onConnected();
                    l.onReceiveDateList(dates.clone());
                }
                sendFrames();
            }
        });
        return 0;
    }

    /**
     * Ends the session.
     */
    public void stopPlayback() {
        if (state == STATE_IDLE)
            return;
        state = STATE_IDLE;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                RSearcherListener l = listener;
                if (l != null)
                    l.onDisconnected(REASON_CLOSED, 0, null);
            }
        });
    }

    public boolean isBusy() {
        return state == STATE_CONNECTING;
    }

    /**
     * True while the session is up.
     */
    public boolean isLoading() {
        return state == STATE_CONNECTED;
    }

    public boolean isLiveMode() {
        return false;
    }

    public int getCameraCount() {
        return (state == STATE_CONNECTED) ? CAMERA_COUNT : 0;
    }

    public boolean isCameraAvailable(int camera) {
        return camera >= 0 && camera < CAMERA_COUNT;
    }

    public int[] getRecordingTypes() {
        return new int[] { EventType.MOTION.toInteger() };
    }

    public void selectCameras(final boolean[] selection) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < CAMERA_COUNT; ++i)
                    cameras[i] = i < selection.length && selection[i];
            }
        });
    }

    public void setDate(final RDate selectedDate) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                date = selectedDate;
                boolean[] hours = new boolean[24];
                Arrays.fill(hours, isRecorded(selectedDate));
                RSearcherListener l = listener;
                if (l != null)
                    l.onReceiveTimeList(hours);
            }
        });
    }

    public void seekTo(final RTime time) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                moveTo(startOf(date) + timeOfDay(time));
            }
        });
    }

    public void requestTime(final RTime time) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                long hourStart = startOf(date) + time.getHour() * HOUR;
                byte[] minutes = new byte[60];
                Arrays.fill(minutes, (byte) (isRecorded(hourStart) ? 1 : 0));
                RSearcherListener l = listener;
                if (l != null)
                    l.onReceiveMinuteList(DateConverter.fromMillis(hourStart), minutes);
                moveTo(startOf(date) + timeOfDay(time));
            }
        });
    }

    /**
     * Moves to the first recorded frame of the selected date.
     */
    public void rewind() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                moveTo(startOf(date));
            }
        });
    }

    /**
     * Moves to the last recorded frame of the selected date.
     */
    public void moveToEnd() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                moveTo(startOf(date) + DAY - SECOND);
            }
        });
    }

    public void stepForward() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                moveTo(position + SECOND);
            }
        });
    }

    public void stepBackward() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                moveTo(position - SECOND);
            }
        });
    }

    /**
     * Plays forward at normal speed.
     */
    public void startPlayback() {
        play(NORMAL_SPEED);
    }

    /**
     * Plays forward at the fast-forward speed.
     */
    public void fastForward() {
        play(FORWARD_SPEED);
    }

    /**
     * Plays backward at the rewind speed.
     */
    public void playBackward() {
        play(BACKWARD_SPEED);
    }

    /**
     * The play speed: 10 is normal speed, a negative speed plays backward.
     */
    public void setSearchMode(final int mode) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                speed = mode;
            }
        });
    }

    public void pausePlayback() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                sendStopped();
            }
        });
    }

    /**
     * Moves to the event at that index of the last event list.
     */
    public void setSearchOption(final int index) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (events == null || index < 0 || index >= events.length)
                    return;
                stopPlaying();
                date = events[index].getDateTime().getDate();
                moveTo(DateConverter.toMillis(events[index].getDateTime()));
            }
        });
    }

    public void setEventQuery(final REventQueryCondition condition) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean[] queryCameras = condition.getCameras();
                int[] types = condition.getEventTypes();
                long end = DateConverter.toMillis(condition.getEndTime());
                boolean motion = types.length == 0;
                for (int type : types)
                    motion |= type == EventType.MOTION.toInteger();
                // An end time that is not set (0) lets every event through
                List<REvent> list = new ArrayList<REvent>();
                for (long hour = firstTime; motion && hour < endTime && (end <= 0 || hour <= end); hour += HOUR) {
                    for (int camera = 0; camera < CAMERA_COUNT && camera < queryCameras.length; ++camera) {
                        if (queryCameras[camera])
                            list.add(new REvent(camera, EventType.MOTION.toInteger(), DateConverter.fromMillis(hour),
                                    new RString(R.string.RS_EVENT_3)));
                    }
                }
                events = list.toArray(new REvent[list.size()]);
                RSearcherListener l = listener;
                if (l != null)
                    l.onReceiveEventList(events);
            }
        });
    }

    /**
     * Goes back to the state after connecting: the latest date, not playing.
     */
    public void resetSearch() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                stopPlaying();
                if (dates.length > 0)
                    date = dates[dates.length - 1];
                position = startOf(date);
            }
        });
    }

    /**
     * Forgets the last event list.
     */
    public void clearData() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                events = null;
            }
        });
    }

    /**
     * The app sends PTZ commands (camera, command, action) on recorded video through this; the
     * recorder takes them.
     */
    public boolean hasRecordAt(int camera, int command, int action) {
        return true;
    }

    /**
     * The app sends extended PTZ commands (camera, command, action) through this; the recorder
     * takes them.
     */
    public boolean hasEventAt(int camera, int command, int action) {
        return true;
    }

    public boolean sendMotionCommand(int camera, RMotionCommand command) {
        return true;
    }

    /**
     * Fills in the bytes received so far: one blank frame each.
     */
    public boolean applyNetworkUsage(RNetworkUsage usage) {
        synchronized (this) {
            usage.setTotalBytes(frameCount * FRAME_SIZE.getWidth() * FRAME_SIZE.getHeight() * 2);
        }
        return true;
    }

    private void play(final int playSpeed) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                speed = playSpeed;
                if (playing == null && state == STATE_CONNECTED) {
                    playing = worker.scheduleAtFixedRate(new Runnable() {
                        @Override
                        public void run() {
                            long next = position + FRAME_INTERVAL * speed / NORMAL_SPEED;
                            if (isRecorded(next)) {
                                position = next;
                                sendFrames();
                            } else {
                                stopPlaying();
                                sendStopped();
                            }
                        }
                    }, 0, FRAME_INTERVAL, TimeUnit.MILLISECONDS);
                }
            }
        });
    }

    private void stopPlaying() {
        if (playing != null) {
            playing.cancel(false);
            playing = null;
        }
    }

    /**
     * Shows the frames at time, or answers onNoFrameLoaded where nothing is recorded.
     */
    private void moveTo(long time) {
        if (isRecorded(time)) {
            position = time;
            sendFrames();
        } else {
            RSearcherListener l = listener;
            if (l != null)
                l.onNoFrameLoaded();
        }
    }

    private void sendFrames() {
        RSearcherListener l = listener;
        for (int i = 0; i < CAMERA_COUNT; ++i) {
            if (cameras[i] && state == STATE_CONNECTED && l != null) {
                synchronized (this) {
                    ++frameCount;
                }
                l.onFrameLoaded(i, new RString("Camera " + (i + 1)), DateConverter.fromMillis(position), frameCount,
                        FRAME_SIZE, FRAME_SIZE);
            }
        }
    }

    private void sendStopped() {
        RSearcherListener l = listener;
        for (int i = 0; i < CAMERA_COUNT; ++i) {
            if (cameras[i] && l != null)
                l.onFrameStopped(i);
        }
    }

    private boolean isRecorded(long time) {
        return time >= firstTime && time < endTime;
    }

    private boolean isRecorded(RDate day) {
        for (RDate recorded : dates) {
            if (recorded.equals(day))
                return true;
        }
        return false;
    }

    private static long startOf(RDate day) {
        return DateConverter.toDate(day).getTime();
    }

    private static long timeOfDay(RTime time) {
        return time.getHour() * HOUR + time.getMinute() * 60 * SECOND + time.getSecond() * SECOND;
    }
}
