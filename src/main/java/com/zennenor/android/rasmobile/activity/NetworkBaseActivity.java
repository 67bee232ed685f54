/*
 * Runs connection attempts to sites on background threads, one ConnectThread per connect type, and
 * turns their outcome into callbacks and error dialogs. startConnection creates a ConnectionState
 * for the type, shows the connecting dialog, checks the network and then starts or queues a
 * thread. The thread calls the subclass's connectSite and then polls its own state until
 * reportDisconnected, disconnect or the dialog's cancel listener moves it. Results reach the UI
 * thread through mConnectHandler and mDisconnectHandler. Both are built in onCreate, so any call
 * that posts to them must come after onCreate.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.ListItem;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.util.DisconnectMessage;
import com.zennenor.android.rasmobile.util.NetworkUtil;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.ConnectionErrors;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.ConnectionUtil;
import com.tbeye.android.tbmobile.R;

public abstract class NetworkBaseActivity extends MessageBaseActivity {
    protected static final String TAG = NetworkBaseActivity.class.getSimpleName();

    /**
     * Per-type flags for one attempt. The setters synchronize on the object, but every caller in
     * the activity also holds the mConnectionStates lock while reading or writing it, and that
     * lock orders the accesses.
     */
    private static class ConnectionState {
        private int mErrorCode = 0;
        private boolean mCancelled = false;
        private boolean mFinished = false;
        private RDisconnectInfo mDisconnectInfo = null;

        /**
         * Clears the code and both flags for a new attempt but keeps mDisconnectInfo, so
         * getDisconnectInfo can return the previous attempt's info until setError replaces code
         * and info together.
         */
        public synchronized void reset() {
            mErrorCode = 0;
            mCancelled = false;
            mFinished = false;
        }

        public synchronized void setError(int errorCode, RDisconnectInfo disconnectInfo) {
            mErrorCode = errorCode;
            mDisconnectInfo = disconnectInfo;
        }

        public synchronized void setCancelled(boolean cancelled) {
            mCancelled = cancelled;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public synchronized void setFinished(boolean finished) {
            mFinished = finished;
        }

        public RDisconnectInfo getDisconnectInfo() {
            return mDisconnectInfo;
        }

        public boolean isCancelled() {
            return mCancelled;
        }

        public boolean isFinished() {
            return mFinished;
        }
    }

    /**
     * Supplies the reason and code that showErrorDialog puts into its message when
     * ConnectionErrors.isFenError accepts the error code.
     */
    public interface ErrorInfoProvider {

        public abstract int getDisconnectReason();

        public abstract int getErrorCode();
    }

    /**
     * Background thread for one attempt. It is configured through its setters before start, and
     * start is called either by startConnection or by the thread that ran before it.
     */
    class ConnectThread extends Thread {
        private int mConnectType = 0;
        private ListItem mSiteInfo = null;
        private Context mContext = null;
        // 1: connecting, 2: disconnect requested, 3: failed or cancelled, 4: thread done
        private volatile int mState = 0;

        public void setConnectType(int connectType) {
            mConnectType = connectType;
        }

        public void setContext(Context context) {
            mContext = context;
        }

        public void setSiteInfo(ListItem listItem) {
            mSiteInfo = listItem;
        }

        /**
         * Called from other threads; mState is volatile so the polling loops in run see the new
         * value.
         */
        public void setState(int state) {
            mState = state;
        }

        @Override
        public void run() {
            // disconnect, reportDisconnected and the dialog's cancel listener change this value from
            // other threads through setState.
            mState = 1;
            // Polls every 200 ms until the application has finished initializing, then waits one
            // more second before trying to connect.
            while (!MainApp.isInitialized()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
            // Connects only if nothing moved the state during the waits. A disconnect (2) or
            // cancel (3) that arrives while the thread waits skips connectSite entirely.
            if (1 == mState) {
                if (mSiteInfo != null) {
                    // When RCore's FenClientManager is running, setDvrnsServer is called before
                    // connecting. A temporary site with a name uses TemporalSiteInfo's host and
                    // named port; every other site uses the address and port from AppSettings.
                    if (RCore.getInstance().isFenClientManagerStarted()) {
                        if (mSiteInfo.isTemporary() && TemporalSiteInfo.getInstance().hasName()) {
                            RCore.getInstance().setDvrnsServer(TemporalSiteInfo.getInstance().getHost(), TemporalSiteInfo.getInstance().getNamedPort());
                        } else {
                            RCore.getInstance().setDvrnsServer(AppSettings.getInstance().getDvrnsAddress(), AppSettings.getInstance().getDvrnsPort());
                        }
                    }
                    // False means the attempt failed (3). True leaves the state at 1, so the
                    // thread keeps waiting until reportDisconnected, disconnect or cancel changes it.
                    if (!NetworkBaseActivity.this.connectSite(mSiteInfo, mConnectType)) {
                        mState = 3;
                    }
                } else {
                    // With no site to connect to, the type's error is recorded as code 0 with no
                    // info, and the attempt ends as failed.
                    NetworkBaseActivity.this.setDisconnectInfo(mConnectType, 0, null);
                    mState = 3;
                }
            }

            // Busy-waits in 100 ms steps while the attempt is in progress; any state other than 1
            // ends the wait.
            while(mState == 1) {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                }
            }

            // Every end state except 2 is posted to mConnectHandler with the type, state and site
            // name. The handler shows a failure dialog only for state 3 when the type is not
            // cancelled, so an explicit disconnect (2) ends without a dialog.
            if (2 != mState) {
                Message message = mConnectHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("CONNECT_TYPE", mConnectType);
                bundle.putInt("THREAD_STATE", mState);
                bundle.putString("SITE_NAME_ID", mSiteInfo.getName());
                message.setData(bundle);
                mConnectHandler.sendMessage(message);
            }
            // This block runs on the background thread, not the UI thread, so onConnectionEnded
            // and onConnectionStatus below are called here while the mConnectThreads lock is held.
            synchronized (mConnectThreads) {
                if (mConnectThreads.size() > 0) {
                    // The entry is removed only if it still refers to this thread. Example: key 1
                    // holds this running thread, and a second startConnection for type 1 puts a
                    // new NEW thread at key 1. When this thread ends, it leaves key 1 in place and
                    // starts valueAt(0), which is that new thread.
                    if (mConnectThreads.get(mConnectType) == this) {
                        mConnectThreads.remove(mConnectType);
                    }
                    // Handing over to a waiting thread skips both callbacks for this type.
                    // SparseArray keeps keys sorted, so valueAt(0) is the waiting thread with the
                    // smallest connect type. Example: keys {1 running, 2 waiting}. When 1 ends, it
                    // removes key 1 and starts thread 2, and neither onConnectionEnded nor
                    // onConnectionStatus runs for type 1.
                    if (mConnectThreads.size() > 0) {
                        // start the connection that was queued while this one ran
                        mConnectThreads.valueAt(0).start();
                    } else if (2 == mState) {
                        // Reached for state 2 only when no other thread waits. Any other end state
                        // goes to onConnectionStatus with the type's recorded error code, or 0
                        // when no ConnectionState exists.
                        onConnectionEnded(mConnectType);
                    } else {
                        onConnectionStatus(mConnectType, NetworkBaseActivity.this.getErrorCode(mConnectType));
                    }
                }
            }
            mState = 4;
        }
    }

    /**
     * Guards mConnectingDialog so that show, dismiss and message updates all see one consistent
     * reference.
     */
    private final Object mDialogLock = new Object();
    private ProgressDialog mConnectingDialog = null;
    /**
     * Threads keyed by connect type; every access locks the array itself. startConnection starts a
     * thread only when the array is empty; otherwise the new thread waits until a finishing thread
     * starts it.
     */
    private SparseArray<ConnectThread> mConnectThreads = new SparseArray<>();
    /**
     * One entry per connect type. prepareState creates it and closeAllConnections clears all of them.
     */
    private SparseArray<ConnectionState> mConnectionStates = new SparseArray<>();
    /**
     * Passed to showErrorDialog by both handlers; it stays null unless a subclass calls
     * setErrorInfoProvider.
     */
    private ErrorInfoProvider mErrorInfoProvider = null;
    /**
     * All three handlers are created in onCreate on the UI thread, so they are null before it runs
     * and deliver their messages on that thread.
     */
    private Handler mMainHandler = null;
    private Handler mConnectHandler = null;
    private Handler mDisconnectHandler = null;

    /**
     * Runs on the ConnectThread, not the UI thread, after the initialization wait.
     */
    public abstract boolean connectSite(ListItem listItem, int connectType);

    public abstract boolean onConnectionClosed(int connectType);

    /**
     * onConnectionEnded and onConnectionStatus are both called on the ConnectThread while it holds
     * the mConnectThreads lock, and only when no other thread is waiting.
     */
    public abstract void onConnectionEnded(int connectType);

    public abstract void onConnectionStatus(int connectType, int errorCode);

    /**
     * Marks the attempt finished and calls onConnectionClosed but leaves the thread's state alone,
     * so a later disconnect for this type takes the finished branch.
     */
    public void cancelConnection(int connectType) {
        setFinished(connectType, true);
        onConnectionClosed(connectType);
    }

    public void disconnect(int connectType) {
        // finished must be read before prepareState, which resets the flag to false. A type with
        // no state counts as not finished here, even though isFinished alone would return true for
        // it.
        boolean finished = hasState(connectType) && isFinished(connectType);
        prepareState(connectType);
        // For an already-finished attempt, the cancel flag is set before the thread moves to 3,
        // which keeps mConnectHandler from showing a failure dialog. onConnectionClosed then runs
        // on the caller's thread.
        if (finished) {
            setCancelRequested(connectType, true);
            setDisconnectInfo(connectType, 0, null);
            synchronized (mConnectThreads) {
                if (mConnectThreads.get(connectType) != null) {
                    mConnectThreads.get(connectType).setState(3);
                }
            }
            onConnectionClosed(connectType);
            return;
        }
        // Otherwise the thread moves to 2, which posts nothing and, if no other thread waits, ends
        // with onConnectionEnded. With no thread registered for the type, the call only resets its
        // state.
        synchronized (mConnectThreads) {
            if (mConnectThreads.get(connectType) != null) {
                mConnectThreads.get(connectType).setState(2);
            }
        }
    }

    public void dismissConnectingDialog() {
        ProgressDialog progressDialog;
        // The field is cleared under the lock so a later showConnectingDialog builds a new dialog;
        // the dismiss itself runs outside the lock.
        synchronized (mDialogLock) {
            progressDialog = mConnectingDialog;
            mConnectingDialog = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns 0 when prepareState was never called for the type or closeAllConnections has cleared
     * it.
     */
    public int getErrorCode(int connectType) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            int errorCode = connectionState != null ? connectionState.getErrorCode() : 0;
            return errorCode;
        }
    }

    public RDisconnectInfo getDisconnectInfo(int connectType) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            RDisconnectInfo disconnectInfo = connectionState != null ? connectionState.getDisconnectInfo() : null;
            return disconnectInfo;
        }
    }

    public Handler getDisconnectHandler() {
        return mDisconnectHandler;
    }

    /**
     * Calls onConnectionClosed once for each type that has state, while still holding
     * mConnectionStates, then drops all states so later getters fall back to their defaults.
     * onDestroy calls it.
     */
    public void closeAllConnections() {
        synchronized (mConnectionStates) {
            int size = mConnectionStates.size();
            for (int i = 0; i < size; i++) {
                onConnectionClosed(mConnectionStates.keyAt(i));
            }
            mConnectionStates.clear();
        }
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public boolean hasState(int connectType) {
        boolean exists;
        synchronized (mConnectionStates) {
            exists = null != mConnectionStates.get(connectType);
        }
        return exists;
    }

    /**
     * Without state, both this and isCancelled report true, and mConnectHandler treats that as
     * cancelled and shows no dialog.
     */
    public boolean isFinished(int connectType) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            boolean isFinished = connectionState != null ? connectionState.isFinished() : true;
            return isFinished;
        }
    }

    public boolean isCancelled(int connectType) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            boolean isCancelled = connectionState != null ? connectionState.isCancelled() : true;
            return isCancelled;
        }
    }

    /**
     * Returns true at once when Ethernet is connected. In either blocked case it shows a
     * non-cancelable alert whose OK button closes the activity, dismisses the connecting dialog
     * and returns false, so startConnection starts no thread. Only the no-network case also
     * dismisses a DialogManager dialog first.
     */
    public boolean checkNetworkAvailable(Context context, String siteName) {
        boolean isEthernetConnected = NetworkUtil.isEthernetConnected();
        boolean restrictCellular = !AppSettings.getInstance().isWifiOnly();
        boolean isWifiConnected = NetworkUtil.isWifiConnected();
        boolean isMobileConnected = NetworkUtil.isMobileConnected();
        boolean isWimaxConnected = NetworkUtil.isWimaxConnected();
        if (!isEthernetConnected) {
            if (!isWifiConnected && !isMobileConnected && !isWimaxConnected && !isEthernetConnected) {
                if (DialogManager.getInstance().isShowing()) {
                    DialogManager.getInstance().dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.RS_NO_NETWORK_CONNECTION);
                builder.setMessage(String.format(context.getString(R.string.RS_NO_NETWORK_CONNECTION_MSG), BuildInfo.getAppName(), siteName));
                builder.setPositiveButton(context.getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                builder.show();
                dismissConnectingDialog();
                return false;
            } else if (restrictCellular && !isWifiConnected && (isMobileConnected || isWimaxConnected)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(R.string.RS_CONNECTION_NOT_PERMITTED);
                builder.setMessage(String.format(context.getString(R.string.RS_CELLULAR_USAGE_WARNING_MSG_ANDROID), BuildInfo.getAppName(), siteName));
                builder.setPositiveButton(context.getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    	dialogInterface.dismiss();
                        finish();
                    }
                });
                builder.show();
                dismissConnectingDialog();
                return false;
            }
        }
        return true;
    }

    protected void setErrorInfoProvider(ErrorInfoProvider errorInfoProvider) {
        mErrorInfoProvider = errorInfoProvider;
    }

    /**
     * Records the error first so that whichever path reports it reads the new code. If any threads
     * are registered, this type's thread moves to 3 and the result is reported through
     * mConnectHandler when run ends. Otherwise a message goes to the disconnect handler, but only
     * when the type has state and the activity is not finishing.
     */
    public void reportDisconnected(int connectType, int errorCode, RDisconnectInfo disconnectInfo) {
        boolean hasState;
        setDisconnectInfo(connectType, errorCode, disconnectInfo);
        synchronized (mConnectThreads) {
            if (mConnectThreads.size() > 0) {
                mConnectThreads.get(connectType).setState(3);
                hasState = false;
            } else {
                hasState = hasState(connectType);
            }
        }
        if (hasState && !isFinishing()) {
            // The reason and the optional info travel in the Bundle. The handler finishes the
            // activity for reason 1 and shows an error dialog for any other reason.
            Message message = getDisconnectHandler().obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("DISCONNECTED_REASON", errorCode);
            if (disconnectInfo != null) {
                bundle.putParcelable("DISCONNECTED_INFO_ATTACHMENT", disconnectInfo);
            }
            message.setData(bundle);
            getDisconnectHandler().sendMessage(message);
        }
    }

    /**
     * Reuses and resets an existing state, or creates one. Either way the type then has state,
     * which setDisconnectInfo, setCancelRequested and setFinished need, since they do nothing
     * without it.
     */
    public void prepareState(int connectType) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            if (connectionState != null) {
                connectionState.reset();
            } else {
                connectionState = new ConnectionState();
            }
            mConnectionStates.put(connectType, connectionState);
        }
    }

    /**
     * Unlike prepareState, this leaves a type that has no state without one.
     */
    public void resetState(int connectType) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            if (connectionState != null) {
                connectionState.reset();
            }
        }
    }

    public void setCancelRequested(int connectType, boolean cancelled) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            if (connectionState != null) {
                connectionState.setCancelled(cancelled);
            }
        }
    }

    /**
     * Does nothing when no connecting dialog is showing.
     */
    public void setConnectingMessage(String message) {
        synchronized (mDialogLock) {
            if (mConnectingDialog != null) {
                mConnectingDialog.setMessage(message);
            }
        }
    }

    public void setDisconnectInfo(int connectType, int errorCode, RDisconnectInfo disconnectInfo) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            if (connectionState != null) {
                connectionState.setError(errorCode, disconnectInfo);
            }
        }
    }

    public void setFinished(int connectType, boolean finished) {
        synchronized (mConnectionStates) {
            ConnectionState connectionState = mConnectionStates.get(connectType);
            if (connectionState != null) {
                connectionState.setFinished(finished);
            }
        }
    }

    /**
     * Only one connecting dialog exists at a time. If one is already up, the call does nothing,
     * and that includes skipping the resetState below.
     */
    public void showConnectingDialog(Context context, final int connectType) {
        synchronized (mDialogLock) {
            if (mConnectingDialog == null) {
                ProgressDialog progressDialog = new ProgressDialog(context);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                // Touches outside the dialog are ignored, so cancel comes from the back key. It
                // ends this type's attempt, drops every other waiting type, calls
                // onConnectionClosed and closes the activity.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // The cancel flag is set before the thread is moved to 3, so when
                        // mConnectHandler receives state 3, isCancelled is true and no failure
                        // dialog is shown.
                        setDisconnectInfo(connectType, 0, null);
                        setCancelRequested(connectType, true);
                        setFinished(connectType, true);
                        synchronized (mConnectThreads) {
                            if (mConnectThreads.size() > 0) {
                                mConnectThreads.get(connectType).setState(3);
                            }
                            int size;
                            int keyAt;
                            // Other types are removed only when more than one entry exists. The
                            // entry for connectType stays so its thread can find and remove itself
                            // when run ends.
                            if (1 < mConnectThreads.size()) {
                                size = mConnectThreads.size();
                                for (int i = size - 1; i >= 0; i--) {
                                    keyAt = mConnectThreads.keyAt(i);
                                    if (keyAt != connectType) {
                                        mConnectThreads.remove(keyAt);
                                    }
                                }
                            }
                        }
                        onConnectionClosed(connectType);
                        finish();
                    }
                });
                // Clears flags left over from an earlier attempt of this type. On the
                // startConnection path, prepareState has already run, so state exists here.
                resetState(connectType);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(context.getString(R.string.RS_CONNECTING));
                progressDialog.show();
                mConnectingDialog = progressDialog;
            }
        }
    }

    /**
     * The order matters. prepareState creates the state that the dialog and thread rely on, and
     * the dialog is shown before the network check so checkNetworkAvailable can dismiss it on
     * failure. listItem must not be null, because its name is read here.
     */
    public void startConnection(Context context, int connectType, ListItem listItem) {
        prepareState(connectType);
        showConnectingDialog(context, connectType);
        if (checkNetworkAvailable(context, listItem.getName())) {
            ConnectThread connectThread = new ConnectThread();
            connectThread.setConnectType(connectType);
            connectThread.setSiteInfo(listItem);
            connectThread.setContext(context);
            synchronized (mConnectThreads) {
                // An empty array means nothing is running, so the thread starts immediately.
                if (mConnectThreads.size() == 0) {
                    Log.w(TAG, "mProgressThread.size() == 0");
                    mConnectThreads.put(connectType, connectThread);
                    mConnectThreads.get(connectType).start();
                } else {
                    Log.w(TAG, "mProgressThread.size() != 0");
                    int size;
                    int keyAt;
                    // With more than one entry, waiting entries of other types are removed first,
                    // limiting what waits behind the running thread.
                    if (1 < mConnectThreads.size()) {
                        size = mConnectThreads.size();
                        for (int i = size - 1; i >= 0; i--) {
                            keyAt = mConnectThreads.keyAt(i);
                            if (keyAt != connectType && mConnectThreads.valueAt(i).getState() == Thread.State.NEW) {
                                Log.w(TAG, "mProgressThread remove " + keyAt);
                                mConnectThreads.remove(keyAt);
                            }
                        }
                    }
                    // put replaces any entry of the same type, including one still running.
                    // Example: keys {1 running}, and startConnection for type 2 gives {1, 2}. Then
                    // startConnection for type 3 sees a size of 2, removes the NEW thread 2 and
                    // leaves {1, 3}.
                    mConnectThreads.put(connectType, connectThread);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * Error code 1 shows nothing. The message comes from the provider's reason and code only when
     * a provider is given and ConnectionErrors.isFenError accepts the code; otherwise
     * DisconnectMessage builds it from the code and info. A null listener is replaced by one that
     * closes the activity.
     */
    public void showErrorDialog(Context context, String str, int ERROR_CODE, RDisconnectInfo errorInfo, DialogInterface.OnClickListener onClickListener, ErrorInfoProvider errorInfoProvider) {
        if (ERROR_CODE != 1) {
        	if (DialogManager.getInstance().isShowing()) {
                DialogManager.getInstance().dismiss();
            }
           
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(str);
            if (errorInfoProvider == null || !ConnectionErrors.isFenError(ERROR_CODE)) {
                builder.setMessage(DisconnectMessage.disconnectMessage(ERROR_CODE, errorInfo));
            } else {
                builder.setMessage(DisconnectMessage.fenErrorMessage(errorInfoProvider.getDisconnectReason(), errorInfoProvider.getErrorCode()));
            }
            if (onClickListener == null) {
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        NetworkBaseActivity.this.finish();
                    }
                };
            }
            builder.setPositiveButton(getString(R.string.RS_OK), onClickListener);
            builder.show();
        }
    }

    /**
     * The dialog is non-cancelable, so the user must press OK; with a null listener, the button
     * only dismisses the dialog.
     */
    public void showMessageDialog(Context context, String title, String message, DialogInterface.OnClickListener onClickListener) {
        if (DialogManager.getInstance().isShowing()) {
            DialogManager.getInstance().dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.RS_OK), onClickListener);
        builder.show();
    }

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Handlers created here without a looper argument bind to the UI thread's looper, so the
        // dialogs they show are built on that thread.
        mMainHandler = new Handler();
        final NetworkBaseActivity activity = this;
        mConnectHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int connectType = message.getData().getInt("CONNECT_TYPE");
                int threadState = message.getData().getInt("THREAD_STATE");
                // Only state 3 can lead to a dialog. ConnectThread never posts state 2, and any
                // other state returns at once.
                if (2 != threadState) {
                    if (3 != threadState) {
                        return;
                    }
                    synchronized (mConnectThreads) {
                        if (1 < mConnectThreads.size()) {
                        }
                    }
                    // A user cancel, or a disconnect of an already-finished attempt, sets the
                    // cancel flag, so only failures that nobody cancelled show the dialog.
                    if (!isCancelled(connectType)) {
                    	showErrorDialog(activity, getString(R.string.RS_CONNECTION_FAILED), getErrorCode(connectType), getDisconnectInfo(connectType), null, mErrorInfoProvider);
                    }
                }
            }
        };
        mDisconnectHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int i = message.getData().getInt("DISCONNECTED_REASON");
                RDisconnectInfo disconnectInfo = (RDisconnectInfo) message.getData().getParcelable("DISCONNECTED_INFO_ATTACHMENT");
                if (i != 1) {
                	showErrorDialog(NetworkBaseActivity.this, getString(R.string.RS_CONNECTION_FAILED), i, disconnectInfo, null, mErrorInfoProvider);
                } else {
                    finish();
                }
            }
        };
    }
    
    @Override
    protected void onDestroy() {
        // Closes every tracked connection before the base class tears down the activity.
        closeAllConnections();
        super.onDestroy();
    }
}
