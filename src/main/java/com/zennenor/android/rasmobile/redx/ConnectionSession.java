/*
 * Tracks one connection's lifecycle as a ConnectionState guarded by stateLock, and leaves the
 * transport to subclasses. The owner calls start to reset state and store the SiteInfo, then
 * connect or reconnect; these move the state to CONNECTING or RECONNECTING and call doConnect,
 * while disconnect moves it to DISCONNECTING and calls doDisconnect. Subclasses report results
 * through handleConnected and handleDisconnect, which set CONNECTED or DISCONNECTED. Each
 * transition is decided inside stateLock, but listener callbacks and the subclass hooks run after
 * the lock is released. release drops the listener, resets the state and calls onStop.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.redx.RDisconnectInfo;

public abstract class ConnectionSession
{
    private static final String TAG = ConnectionSession.class.getSimpleName();

    //==============================================================================================
    // Types
    //==============================================================================================
    public interface ConnectionListener
    {
        /**
         * Both callbacks receive the channelId given to the constructor and are invoked
         * synchronously by the method that made the change, after stateLock is released.
         */
        void onStateChanged(int id, ConnectionState state);
        void onChannelChanged(int id, int count);
    }

    /**
     * NONE (-1) is the idle state set by the constructor, start and release, and it is the only
     * constant with a negative integer.
     */
    public enum ConnectionState
    {
        NONE(-1),
        CONNECTING(0),
        CONNECTED(1),
        DISCONNECTING(2),
        DISCONNECTED(3),
        RECONNECTING(4);

        private int _value = 0;

        ConnectionState(int val)
        {
            _value = val;
        }

        public int toInteger()
        {
            // Each case repeats the constructor value, and NONE has no case, so it returns _value,
            // which is -1; RECONNECTING gives 4.
            int result = _value;
            switch (this)
            {
                case CONNECTING:
                    result = 0;
                    break;
                case CONNECTED:
                    result = 1;
                    break;
                case DISCONNECTING:
                    result = 2;
                    break;
                case DISCONNECTED:
                    result = 3;
                    break;
                case RECONNECTING:
                    result = 4;
                    break;
            }
            return result;
        }

        public static ConnectionState fromInteger(int val)
        {
            // Any value outside 0 to 4 yields NONE, so both fromInteger(NONE.toInteger()) and
            // fromInteger(9) are NONE.
            ConnectionState result = NONE;
            switch (val)
            {
                case 0:
                    result = CONNECTING;
                    break;
                case 1:
                    result = CONNECTED;
                    break;
                case 2:
                    result = DISCONNECTING;
                    break;
                case 3:
                    result = DISCONNECTED;
                    break;
                case 4:
                    result = RECONNECTING;
                    break;
            }
            return result;
        }
    }

    //==============================================================================================
    // Attributes
    //==============================================================================================
    private RemoteSupportSet remoteSupport;

    /**
     * Created in the constructor and reset by start and release; WatcherSession starts it on
     * connect, then stops and resets it on disconnect.
     */
    private StopWatch tracker;
    private ConnectionListener listener;

    /**
     * Identifier given by the owner and passed as the id in every listener callback.
     */
    private int channelId;
    /**
     * Guards state and its transitions; start and release also clear the error fields under it,
     * but their getters read those fields without it.
     */
    private final Object stateLock = new Object();
    private ConnectionState state;
    private int errorCode;
    private RDisconnectInfo disconnectInfo;
    private int disconnectReason;

    /**
     * Starts at 5 and is set back to 5 by start. Each reconnect that changes the state lowers it
     * by one, and reconnect itself does not check it, so canRetry is the gate. After five
     * reconnects it is 0 and canRetry returns false.
     */
    private int retryCount;
    private SiteInfo config;

    //==============================================================================================
    // Constructor
    //==============================================================================================
    protected ConnectionSession(int id, ConnectionListener connListener)
    {
        // Fields are first set to defaults and then given real values; connListener may be null,
        // because every callback site checks it.
        remoteSupport = null;
        tracker = null;
        listener = null;
        channelId = 0;
        state = ConnectionState.NONE;
        errorCode = 0;
        disconnectInfo = null;
        disconnectReason = 0;
        retryCount = 5;
        config = null;

        remoteSupport = new RemoteSupportSet();
        channelId = id;
        listener = connListener;
        tracker = new StopWatch();
    }

    //==============================================================================================
    // Methods
    //==============================================================================================
    public final void start(SiteInfo config)
    {
        // Resets the state to NONE without calling doDisconnect or notifying the listener.
        synchronized (stateLock)
        {
            this.state = ConnectionState.NONE;
            this.errorCode = 0;
            this.disconnectInfo = null;
            this.disconnectReason = 0;
            this.retryCount = 5;
        }
        // config is stored outside the lock. WatcherSession.doConnect reads it through getConfig,
        // so start must run before connect; resetState is the subclass hook for clearing its own
        // per-connection fields.
        this.config = config;
        tracker.reset();
        resetState();
    }

    public final int connect()
    {
        int result = -1;
        // The outer check returns -1 early when the session is busy. The repeat check inside
        // stateLock is what makes the change atomic, so of two concurrent calls only one sets
        // changed and calls doConnect.
        if(!isConnecting() && !isConnected() && !isReconnecting())
        {
            boolean changed = false;
            synchronized (stateLock)
            {
                if (this.state != ConnectionState.CONNECTING && this.state != ConnectionState.CONNECTED
                        && this.state != ConnectionState.RECONNECTING)
                {
                    this.state = ConnectionState.CONNECTING;
                    changed = true;
                }
            }
            if(changed)
            {
                // Runs after stateLock is released, so neither the listener nor doConnect is
                // called while the lock is held; doConnect's result is returned unchanged.
                if (listener != null)
                    listener.onStateChanged(channelId, state);
                result = doConnect();
            }
        }
        return result;
    }

    /**
     * Works like connect but enters RECONNECTING and uses up one retry. It proceeds from NONE,
     * DISCONNECTING or DISCONNECTED: for example, from DISCONNECTED with retryCount 5, the state
     * becomes RECONNECTING, retryCount becomes 4, and doConnect's result is returned.
     */
    public final int reconnect()
    {
        int result = -1;
        if(!isConnecting() && !isConnected() && !isReconnecting())
        {
            boolean changed = false;
            synchronized (stateLock)
            {
                if (this.state != ConnectionState.RECONNECTING && this.state != ConnectionState.CONNECTED
                        && this.state != ConnectionState.CONNECTING)
                {
                    this.state = ConnectionState.RECONNECTING;
                    --this.retryCount;
                    changed = true;
                }
            }
            if(changed)
            {
                if(listener != null)
                    listener.onStateChanged(channelId, state);
                result = doConnect();
            }
        }
        return result;
    }

    /**
     * Only a CONNECTING or CONNECTED session can be disconnected; in RECONNECTING or any other
     * state nothing happens. The state stays at DISCONNECTING until the subclass calls
     * handleDisconnect.
     */
    public final void disconnect()
    {
        boolean changed = false;
        if(isConnecting() || isConnected())
        {
            synchronized (stateLock)
            {
                if (this.state == ConnectionState.CONNECTING || this.state == ConnectionState.CONNECTED)
                {
                    this.state = ConnectionState.DISCONNECTING;
                    changed = true;
                }
            }
        }
        if(changed)
        {
            if (listener != null)
                listener.onStateChanged(channelId, state);
            doDisconnect();
        }
    }
    /**
     * The listener is cleared first, so nothing is notified during teardown. disconnectReason and
     * retryCount keep their values, and onStop runs last, once the state is NONE.
     */
    public final void release()
    {
        listener = null;
        synchronized (stateLock)
        {
            state = ConnectionState.NONE;
            errorCode = 0;
            disconnectInfo = null;
        }
        tracker.reset();
        onStop();
    }

    public final boolean isIdle()
    {
        synchronized (stateLock)
        {
            return this.state == ConnectionState.NONE;
        }
    }

    public final boolean isConnected()
    {
        synchronized (stateLock)
        {
            return this.state == ConnectionState.CONNECTED;
        }
    }

    public final boolean isConnecting()
    {
        synchronized (stateLock)
        {
            return this.state == ConnectionState.CONNECTING;
        }
    }

    public final boolean isReconnecting()
    {
        synchronized (stateLock)
        {
            return this.state == ConnectionState.RECONNECTING;
        }
    }

    /**
     * Set only by handleDisconnect on the change into DISCONNECTED, and cleared by start and
     * release; it is read without stateLock.
     */
    public final int getErrorCode()
    {
        return this.errorCode;
    }

    public final RDisconnectInfo getDisconnectInfo()
    {
        return this.disconnectInfo;
    }

    public final int getDisconnectReason()
    {
        return this.disconnectReason;
    }

    public final boolean canRetry()
    {
        // Needs both a retry left and a finished disconnect; for example, DISCONNECTING with
        // retryCount 3 gives false.
        synchronized (stateLock)
        {
            return retryCount > 0 && this.state == ConnectionState.DISCONNECTED;
        }
    }

    //==============================================================================================
    // Interface
    //==============================================================================================
    protected abstract void resetState();
    /**
     * onStop is called by release, and resetState is called by start.
     */
    protected abstract void onStop();
    /**
     * connect and reconnect pass doConnect's return value back as is; they also return -1 when no
     * transition happens.
     */
    protected abstract int doConnect();
    protected abstract void doDisconnect();
    /**
     * handleConnected uses getChannelCount to sync the SiteInfo camera count, and asks
     * supportsRemoteType once for each RemoteSupportType except NONE.
     */
    protected abstract int getChannelCount();
    protected abstract boolean supportsRemoteType(int remoteSupportType);

    //==============================================================================================
    // Methods
    //==============================================================================================
    protected final void handleConnected()
    {
        // Subclasses call this from their connect callback. It moves the state to CONNECTED from
        // any other state, including NONE and DISCONNECTING.
        boolean changed = false;
        synchronized (stateLock)
        {
            if (this.state != ConnectionState.CONNECTED)
            {
                this.state = ConnectionState.CONNECTED;
                changed = true;
            }
        }
        // Only the first transition to CONNECTED gets past this point. With no listener set,
        // supportsRemoteType and the camera count sync are skipped as well.
        if (changed && listener != null)
        {
            for(RemoteSupportSet.RemoteSupportType ct : RemoteSupportSet.RemoteSupportType.values())
            {
                if(ct != RemoteSupportSet.RemoteSupportType.NONE && supportsRemoteType(ct.toRemoteSupportType()))
                    remoteSupport.add(ct);
            }
            // getChannelCount is called here and again for the listener. The stored camera count
            // changes only on a mismatch: a SiteInfo saying 8 with 4 channels is set to 4.
            int channelCount = getChannelCount();
            SiteInfo info = getConfig();
            if(info != null && info.getCameraCount() != channelCount)
                info.setCameraCount(channelCount);
            // The channel count is sent before the CONNECTED state, so a listener that reacts to
            // the state already has it.
            listener.onChannelChanged(channelId, getChannelCount());
            listener.onStateChanged(channelId, state);
        }
    }

    protected final void handleDisconnect(int errorCode, int disconnectReason, RDisconnectInfo disconnectInfo) {
        // A second disconnect while already DISCONNECTED changes nothing and its codes are
        // dropped, so the getters keep the codes from the first report.
        boolean changed = false;
        synchronized (stateLock)
        {
            if (this.state != ConnectionState.DISCONNECTED)
            {
                this.state = ConnectionState.DISCONNECTED;
                changed = true;
            }
        }
        if (changed)
        {
            this.errorCode = errorCode;
            this.disconnectInfo = disconnectInfo;
            this.disconnectReason = disconnectReason;
            if(listener != null)
                listener.onStateChanged(channelId, state);
        }
    }

    //==============================================================================================
    // Properties
    //==============================================================================================
    public final int getChannelId()
    {
        return channelId;
    }

    public final SiteInfo getConfig()
    {
        // Null until start is called.
        return config;
    }

    public final StopWatch getTracker()
    {
        return tracker;
    }

    public final RemoteSupportSet getRemoteSupport()
    {
        return remoteSupport;
    }
}
