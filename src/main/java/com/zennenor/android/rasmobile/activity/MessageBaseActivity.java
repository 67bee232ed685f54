/*
 * Lets activities exchange numbered messages with Bundle payloads through a static registry.
 * onCreate registers the activity under its hashCode and then calls subscribeMessages, and
 * onDestroy calls unsubscribeMessages before removing it. dispatchMessage finds the subscribers
 * for a type and posts onAppMessage to each subscriber's own Handler, so delivery runs later on
 * that activity's thread. All registry access locks on the MessageBaseActivity class.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;

import com.zennenor.android.rasmobile.activity.common.HandlerProvider;

import java.util.HashSet;
import java.util.Set;

public abstract class MessageBaseActivity extends BaseActivity
implements HandlerProvider {
    protected static final String TAG = MessageBaseActivity.class.getSimpleName();

    public abstract void onAppMessage(int wParam, Bundle lParam);
    public abstract void subscribeMessages();;
    
    protected abstract void unsubscribeMessages();
    
    // Fields
    
    private Handler handler = new Handler();
    @Override
    public final Handler getHandler() {
        return handler;
    }
    
    /**
     * activities maps an activity's hashCode to the activity, and subscribers maps a message type
     * to the set of hashCodes subscribed to it. Both are static, so they are shared by every
     * activity in the process.
     */
    private static class ActivityRegistry {
        public static SparseArray<HandlerProvider> activities = new SparseArray<>();
        public static SparseArray<Set<Integer>> subscribers = new SparseArray<>();
    }
    
    // Posts the message to the handler of every activity subscribed to its type.
    public static synchronized void dispatchMessage(final int messageType, final Bundle bundle) {
        // The method is static synchronized, so it holds the same class lock as subscribe,
        // unsubscribe and the registration blocks. The same Bundle instance is posted to every
        // subscriber, and a hashCode with no registered activity is skipped.
        Set<Integer> subscribers = ActivityRegistry.subscribers.get(messageType);
        if (subscribers != null) {
            for (Integer activityId : subscribers) {
                final HandlerProvider provider = ActivityRegistry.activities.get(activityId);
                if (provider != null) {
                    provider.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ((MessageBaseActivity) provider).onAppMessage(messageType, bundle);
                        }
                    });
                }
            }
        }
    }
    
    public void subscribe(int messageType) {
        synchronized (MessageBaseActivity.class) {
        Set<Integer> subscribers = ActivityRegistry.subscribers.get(messageType);
        if (subscribers == null) {
            subscribers = new HashSet<Integer>();
        }
        // The set is a HashSet, so subscribing twice to the same type leaves a single entry.
        subscribers.add(this.hashCode());
        ActivityRegistry.subscribers.put(messageType, subscribers);
        }
    }
    
    public void unsubscribe(int messageType) {
        synchronized (MessageBaseActivity.class) {
        Set<Integer> subscribers = ActivityRegistry.subscribers.get(messageType);
        if (subscribers != null) {
            subscribers.remove(this.hashCode());
            // An emptied type is removed, so dispatchMessage sees null for it and posts nothing.
            if (subscribers.isEmpty()) {
                ActivityRegistry.subscribers.delete(messageType);
            }
        }
        }
    }
    
    //-----------------------------------------------------------------------------------
    // OVERRIDE: Activity
    //-----------------------------------------------------------------------------------
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Registered before subscribeMessages, so dispatch can find this activity under the hashCodes
        // its subscriptions record.
        synchronized (MessageBaseActivity.class) {
            ActivityRegistry.activities.put(this.hashCode(), this);
        }
        subscribeMessages();
    }
    
    @Override
    protected void onDestroy() {
        // Subscriptions are dropped before the activity leaves the registry, so dispatch stops
        // listing it first.
        unsubscribeMessages();
        synchronized (MessageBaseActivity.class) {
            ActivityRegistry.activities.remove(this.hashCode());
        }
        super.onDestroy();
    }
}
