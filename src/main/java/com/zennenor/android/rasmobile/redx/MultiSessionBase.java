/*
 * Holds up to four connection sessions and a 64-entry slot table that maps each display slot to a
 * session index and a remote channel id. startSessions fills these tables from a single site or a
 * group of sites, creating sessions through the subclass's createSession and starting them;
 * disconnectAll empties them again. Session state callbacks reach EventThread, which records
 * connected and disconnected ids and posts follow-up work to its own looper, where
 * first-connection info, full disconnection and retry decisions are handled. Reconnector is a
 * background thread that about once a second asks each pending session to reconnect while it can
 * retry.
 */
package com.zennenor.android.rasmobile.redx;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.redx.RDisconnectInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class MultiSessionBase
{
    private static final String TAG = MultiSessionBase.class.getSimpleName();
    /**
     * Thread on which session events are dispatched.
     */
    private EventThread eventThread = null;
    /**
     * Object for synchronizing access.
     */
    private Object lock = new Object();
    /**
     * Number of sessions started by the last startSessions; it is atomic so it can be read without
     * lock, and it is compared with the disconnected set to tell when every session has dropped.
     */
    private AtomicInteger sessionCount = new AtomicInteger(0);
    /**
     * Indexed by session id. Entries outlive a disconnect and are reused by createSessions until
     * clearSessions releases them.
     */
    private ConnectionSession[] sessions = new ConnectionSession[4];
    /**
     * Session ids started and not yet cleared by disconnectAll; getSession returns null for any id
     * outside this set, even if the array still holds a session.
     */
    private Set<Integer> activeIds = new TreeSet<>();
    /**
     * Ids whose last state was CONNECTED, guarded by this set's own monitor rather than lock.
     */
    private Set<Integer> connectedIds = new TreeSet<>();
    /**
     * Ids that reported DISCONNECTED; RECONNECTING takes an id out again, and when the size
     * reaches sessionCount the whole set counts as released.
     */
    private Set<Integer> disconnectedIds = new TreeSet<>();
    /**
     * Guarded by connectedIds. Set by the first session to connect since clearIds.
     */
    private boolean anyConnected = false;
    /**
     * Per slot, the index of the owning session, or -1 when no session owns it.
     */
    private int[] slotSessionIds = new int[64];
    /**
     * Per slot, the channel id on the owning session's remote side, paired by index with
     * slotSessionIds.
     */
    private int[] channelIds = new int[64];
    /**
     * Number of slots in use, the valid prefix of both slot arrays; with a single session
     * onChannelChanged can change it.
     */
    private int count = 0;
    /**
     * Remote support flags merged from each session that connects; createSessions replaces it on
     * every start.
     */
    private RemoteSupportSet sessionInfo = null;
    private Reconnector reconnector = new Reconnector();
    /**
     * The event thread is started here, before any session exists, because every session created
     * later reports its state to it.
     */
    protected MultiSessionBase() {
        eventThread = new EventThread();
        eventThread.start();
        Arrays.fill(sessions, null);
        activeIds.clear();
        connectedIds.clear();
        disconnectedIds.clear();
    }

    /**
     * Returns a new session for the index; callback is the shared event thread.
     */
    protected abstract ConnectionSession createSession(int index, ConnectionSession.ConnectionListener callback);

    /**
     * Called on the event thread when the first session connects, with the slot count and the
     * merged support set.
     */
    protected abstract void onSessionInfo(int count, RemoteSupportSet info);

    /**
     * Called on the event thread once every started session has reported DISCONNECTED, with the
     * error, reason and info of the session that dropped last.
     */
    protected abstract void onAllDisconnected(int error, int status, RDisconnectInfo info);

    /**
     * Starts one session per stored site of the group and maps each group entry to a slot. If any
     * session is still active it only disconnects them and returns -1, so the caller has to try
     * again. Example: names [A, B, C] where B is not stored: A starts as session 0 and C as
     * session 1, and an entry for C gets slot session id 1 through started.indexOf.
     */
    private final int connectChannels(SiteGroup group) {
        int sessionCount = 0;
        synchronized (lock) {
            if (!activeIds.isEmpty()) {
                disconnectAll();
                return -1;
            }
            clearIds();
            List<SiteGroup.SiteEntry> items = group.getEntries();
            List<String> names = group.getSiteNames();
            createSessions(names.size());
            List<String> started = new ArrayList<>();
            // Session indices are packed: a missing site is skipped without using an index, so
            // indices follow the started list, not names.
            for (String name : names) {
                SiteInfo device = SiteManager.getInstance().getSite(name);
                if (device != null) {
                    sessions[sessionCount].start(device);
                    activeIds.add(sessionCount);
                    started.add(name);
                    sessionCount++;
                }
            }
            this.sessionCount.set(sessionCount);
            count = 0;
            // Slots are numbered in entry order, and one site may own several slots, one per
            // entry.
            for (SiteGroup.SiteEntry item : items) {
                int nameIndex = names.indexOf(item.getName());
                channelIds[count] = item.getCamera();
                // A slot of a site that is not stored gets -1 and maps to no session.
                slotSessionIds[count] = started.indexOf(item.getName());
                count += 1;
            }
        }
        return this.sessionCount.get();
    }

    /**
     * Maps one site to session 0, with the same busy rule as connectChannels. Every one of the 64
     * slots points to session 0 with a channel id equal to its slot, while count limits how many
     * are in use: a site reporting 16 cameras gives count 16.
     */
    private final int connectDevice(SiteInfo site) {
        synchronized (lock) {
            if (!activeIds.isEmpty()) {
                disconnectAll();
                return INVALID_RETURN;
            }
            clearIds();
            int sessions = 1;
            createSessions(sessions);
            Arrays.fill(slotSessionIds, 0);
            // A single device maps up to 64 channels; 64 when its camera count is unknown.
            int channels = site.getCameraCount() != 0 ? site.getCameraCount() : 64;
            for (int i = 0; i < 64; ++i) {
                channelIds[i] = i;
                slotSessionIds[i] = 0;
            }
            this.sessions[0].start(site);
            activeIds.add(0);
            count = channels;
            sessionCount.set(1);
        }
        return sessionCount.get();
    }

    /**
     * Detaches all sessions under lock, then calls release outside it, so release runs without
     * holding lock; the next createSessions builds new sessions.
     */
    private final void clearSessions()
    {
        ArrayList<ConnectionSession> copy = new ArrayList<>();
        synchronized (lock)
        {
            for (int i = 0; i < 4; ++i)
            {
                if (sessions[i] != null)
                {
                    copy.add(sessions[i]);
                    sessions[i] = null;
                }
            }
        }
        for (ConnectionSession session : copy)
        {
            session.release();
        }
    }

    /**
     * Each set is reset under its own monitor, as onStateChanged guards them; resetting
     * anyConnected makes the next CONNECTED count as the first.
     */
    private final void clearIds() {
        synchronized (connectedIds) {
            connectedIds.clear();
            anyConnected = false;
        }
        synchronized (disconnectedIds) {
            disconnectedIds.clear();
        }
    }

    /**
     * Creates missing sessions for indices below both count and four, keeping existing ones, and
     * starts a fresh support set so flags from one connect do not carry into the next.
     */
    private final void createSessions(int count) {
        synchronized (lock) {
            for (int i = 0; i < 4 && i < count; ++i) {
                if (sessions[i] == null) {
                    sessions[i] = createSession(i, eventThread);
                }
            }
            sessionInfo = new RemoteSupportSet();
        }
    }

    public final static int INVALID_RETURN = -1;

    /**
     * Starts watching sessions for the given list item.
     *
     * @param item List item to connect; either a single site or a custom group.
     * @return Number of active sessions; -1 if error.
     */
    protected final int startSessions(ListItem item) {
        int sessions = INVALID_RETURN;
        if (item != null) {
            if (item.getType() == ListItem.ItemType.DEVICE) {
                sessions = connectDevice((SiteInfo) item);
            } else if (item.getRowType() != 0) {
                sessions = connectChannels((SiteGroup) item);
            }
        }
        return sessions;
    }

    /**
     * Gets a ConnectionSession from the list by index.
     *
     * @return Connection session at the given index, or null if it is not active.
     */
    public final ConnectionSession getSession(int index) {
        synchronized (lock) {
            // Checking activeIds keeps sessions that remain in the array after disconnectAll from
            // being handed out.
            return activeIds.contains(index) ? sessions[index] : null;
        }
    }

    /**
     * Gets the ConnectionSession that owns the given slot.
     *
     * @param channel Slot index (0 - 63) to locate.
     * @return Connection session of the slot, or null.
     */
    public final ConnectionSession getSessionBySlot(int channel) {
        synchronized (lock) {
            // getSession takes lock again inside this block, which is allowed because Java
            // monitors are reentrant.
            return channel >= 0 && channel < slotSessionIds.length ?
                    getSession(getSessionIdAt(channel)) : null;
        }
    }

    /**
     * Gets the session index of a slot.
     *
     * @param channel Slot index (0 - 63).
     * @return The session index of the slot, or -1 if out of range.
     */
    public final int getSessionIdAt(int channel) {
        synchronized (lock) {
            return channel >= 0 && channel < slotSessionIds.length ? slotSessionIds[channel] : INVALID_RETURN;
        }
    }

    /**
     * Reverse lookup from a session's remote channel to its slot, returning the lowest matching
     * slot or -1. Example: slots 0 to 2 owned by sessions 0, 1, 1 with channels 4, 2, 7:
     * findSlot(1, 7) returns 2.
     */
    public final int findSlot(int session, int channel) {
        synchronized (lock) {
            for (Integer slot : findSlots(session)) {
                if (channelIds[slot] == channel) {
                    return slot;
                }
            }
            return INVALID_RETURN;
        }
    }

    public final int getChannelId(int slot) {
        synchronized (lock) {
            return slot >= 0 && slot < channelIds.length ? channelIds[slot] : INVALID_RETURN;
        }
    }

    /**
     * Scans only the count slots in use, in ascending order, so slots past count are never
     * returned even if they still name the session.
     */
    public final List<Integer> findSlots(int session) {
        ArrayList<Integer> slots = new ArrayList<>();
        synchronized (lock) {
            for (int i = 0; i < getActiveCount(); ++i) {
                if (session == slotSessionIds[i]) {
                    slots.add(i);
                }
            }
            return slots;
        }
    }

    /**
     * Disconnects all sessions.
     */
    protected final void disconnectAll() {
        // The reconnect loop is stopped first so it does not keep reconnecting sessions that are
        // being disconnected.
        if (reconnector.isRunning()) {
            reconnector.stop();
            reconnector.clear();
        }
        // Ids are copied and the tables reset under lock, then disconnect runs outside it and idle
        // sessions are skipped. Clearing activeIds here is what lets the next startSessions
        // proceed instead of returning -1.
        ArrayList<Integer> ids = new ArrayList<>();
        synchronized (lock) {
            for (int id : activeIds) {
                ids.add(id);
            }
            activeIds.clear();
            Arrays.fill(slotSessionIds, -1);
            Arrays.fill(channelIds, -1);
            count = 0;
        }
        for (int id : ids) {
            ConnectionSession session = sessions[id];
            if (session != null && !session.isIdle()) {
                session.disconnect();
            }
        }
    }

    /**
     * Returns the number of slots in use, not the number of sessions.
     */
    public final int getActiveCount() {
        synchronized (lock) {
            return count;
        }
    }

    public final int getSessionCount() {
        return sessionCount.get();
    }

    /**
     * One name per slot in use; slots whose session is inactive or has no config stay empty
     * strings.
     */
    public final String[] getDeviceNames() {
        String[] items = new String[getActiveCount()];
        Arrays.fill(items, "");
        synchronized (lock) {
            for (int i = 0; i < items.length; ++i) {
                ConnectionSession session = getSessionBySlot(i);
                if (session != null) {
                    SiteInfo config = session.getConfig();
                    if (config != null) {
                        items[i] = config.getName();
                    }
                }
            }
            return items;
        }
    }

    /**
     * Session index per slot in use, or -1 for slots no session owns.
     */
    public final int[] getSessionIds() {
        int[] ids = new int[getActiveCount()];
        synchronized (lock) {
            for (int i = 0; i < ids.length; ++i) {
                ids[i] = getSessionIdAt(i);
            }
            return ids;
        }
    }

    public final int getConnectedCount() {
        synchronized (connectedIds) {
            return connectedIds.size();
        }
    }

    public final int getDisconnectedCount() {
        synchronized (disconnectedIds) {
            return disconnectedIds.size();
        }
    }

    /**
     * True when every started session has reported DISCONNECTED; also true when none were started,
     * because 0 equals 0.
     */
    public final boolean isAllDisconnected() {
        return getSessionCount() == getDisconnectedCount();
    }

    /**
     * Connection event listener for all channel event changes.
     */
    public class EventThread extends Thread implements ConnectionSession.ConnectionListener {
        private Handler handler = null;

        @Override
        public void run() {
            super.run();
            Looper.prepare();
            if (handler == null) {
                handler = new Handler();
            }
            Looper.loop();
        }

        /**
         * Handles one DISCONNECTED event. While some sessions are still up, the session is queued
         * for reconnection when its error code is 16 and it can retry. Once all have dropped,
         * pending retries are cancelled and the subclass gets this session's error details.
         * isAllDisconnected is checked again at run time because a RECONNECTING state may have
         * removed an id since the event was posted, and only then are the sessions released.
         */
        private void dispatchConnection(final int session, final boolean released) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    int error = 0;
                    int status = 0;
                    RDisconnectInfo info = null;
                    if (!released) {
                        boolean reconnect = false;
                        synchronized (lock) {
                            ConnectionSession localSession = getSession(session);
                            if (localSession != null) {
                                reconnect = localSession.getErrorCode() == 16 && localSession.canRetry();
                            }
                        }
                        if (reconnect) {
                            reconnector.add(session);
                        }
                    } else {
                        synchronized (lock) {
                            ConnectionSession localSession = getSession(session);
                            if (localSession != null) {
                                error = localSession.getErrorCode();
                                status = localSession.getDisconnectReason();
                                info = localSession.getDisconnectInfo();
                            }
                        }
                        reconnector.clear();
                        reconnector.stop();
                        onAllDisconnected(error, status, info);
                        if (isAllDisconnected()) {
                            clearSessions();
                        }
                    }
                }
            });
        }

        /**
         * Runs for each CONNECTED event and merges that session's remote support into sessionInfo.
         * Only the first session to connect since clearIds reports session info and, when there
         * are several sessions, starts the reconnector. Example: with three sessions, the first
         * CONNECTED reports info and starts it, and a later one that brings count to 3 stops it.
         */
        private void dispatchState(final int session, final boolean connected, final int count) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        ConnectionSession localSession = getSession(session);
                        if (localSession != null) {
                            sessionInfo.addAll(localSession.getRemoteSupport());
                        }
                    }
                    if (connected) {
                        onSessionInfo(getActiveCount(), sessionInfo);
                        if (getSessionCount() > 1) {
                            reconnector.start();
                        }
                    } else {
                        // Connected again, so no longer pending a reconnect
                        reconnector.remove(session);
                        // Stops the reconnect thread once every session is connected
                        if (count == getSessionCount()) {
                            reconnector.stop();
                        }
                    }
                }
            });
        }

        @Override
        public void onChannelChanged(int session, int count) {
            synchronized (lock) {
                if (getSessionCount() == 1) {
                    if (MultiSessionBase.this.count != count) {
                        MultiSessionBase.this.count = count;
                    }
                }
            }
        }

        @Override
        public void onStateChanged(int session, ConnectionSession.ConnectionState state) {
            switch (state) {
                case CONNECTED: {
                    boolean connected;
                    int count;
                    synchronized (connectedIds) {
                        connectedIds.add(session);
                        count = connectedIds.size();
                        // True only for the first session to connect since clearIds.
                        connected = !anyConnected;
                        anyConnected = true;
                    }
                    // count is read under the same monitor as the add, so it includes this
                    // session's own connect.
                    dispatchState(session, connected, count);
                }
                break;
                case RECONNECTING: {
                    // A session that starts reconnecting no longer counts as disconnected, so the
                    // all-disconnected state cannot be reached while it retries.
                    synchronized (disconnectedIds) {
                        disconnectedIds.remove(session);
                    }
                }
                break;
                case DISCONNECTED: {
                    boolean released;
                    int count;
                    synchronized (connectedIds) {
                        connectedIds.remove(session);
                    }
                    synchronized (disconnectedIds) {
                        disconnectedIds.add(session);
                        count = disconnectedIds.size();
                        // True when this drop makes the disconnected set as large as the number of
                        // started sessions, for example the second of two sessions dropping.
                        released = count == getSessionCount();
                    }
                    dispatchConnection(session, released);
                }
                break;
            }
        }
    }

    /**
     * Background loop that about once a second copies the pending ids and calls reconnect on each
     * that is still active and can retry. Ids stay pending until dispatchState removes them on
     * reconnect or clear empties the set. start and stop synchronize on the Reconnector, and start
     * does nothing while a thread exists or running is set.
     */
    private class Reconnector {

        private String TAG = Reconnector.class.getSimpleName();
        private boolean debug = false;
        private Set<Integer> pendingIds = new TreeSet<>();
        private AtomicBoolean running = new AtomicBoolean(false);
        private Thread thread = null;
        private Runnable loop = new Runnable() {

            @Override
            public void run() {
                // Either the flag or an interrupt ends the loop; stop clears the flag and
                // interrupts, which also breaks out of the sleep below.
                while (running.get() && !Thread.currentThread().isInterrupted()) {
                    // The pending set is copied so its monitor is not held while sessions
                    // reconnect.
                    Set<Integer> indices = new TreeSet<>();
                    synchronized (pendingIds) {
                        indices.addAll(pendingIds);
                    }
                    if (debug) {
                        Log.v(TAG, "run");
                    }
                    for (int index : indices) {
                        // lock is held around reconnect, so disconnectAll cannot clear activeIds
                        // while the call runs.
                        synchronized (lock) {
                            ConnectionSession session = getSession(index);
                            if (session == null) {
                                continue;
                            }
                            if (session.canRetry()) {
                                if (debug) {
                                    Log.v(TAG, "reconnect " + index);
                                }
                                session.reconnect();
                            }
                        }
                    }
                    try {
                        Thread.sleep(1000);
                        Thread.yield();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        };

        public void clear() {
            synchronized (pendingIds) {
                if (debug) {
                    Log.v(TAG, "clear");
                }
                pendingIds.clear();
            }
        }

        public void add(int value) {
            synchronized (pendingIds) {
                if (debug) {
                    Log.v(TAG, "add " + value);
                }
                pendingIds.add(value);
            }
        }

        public void remove(int value) {
            synchronized (pendingIds) {
                if (debug) {
                    Log.v(TAG, "remove " + value);
                }
                pendingIds.remove(value);
            }
        }

        public boolean isRunning() {
            return running.get();
        }

        public synchronized void start() {
            if (thread == null && !running.getAndSet(true)) {
                if (debug) {
                    Log.v(TAG, "start");
                }
                thread = new Thread(loop);
                thread.start();
            }
        }

        public synchronized void stop() {
            // Acts when the flag was set or a thread exists, and clears thread so that a later
            // start can create a new one.
            if (running.getAndSet(false) || thread != null) {
                if (debug) {
                    Log.v(TAG, "quit");
                }
                if (thread != null) {
                    thread.interrupt();
                }
                thread = null;
            }
        }
    }
}
