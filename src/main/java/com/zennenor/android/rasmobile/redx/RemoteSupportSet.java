/*
 * Collects the remote features a peer supports as RemoteSupportType values, with each operation
 * synchronized on the instance. Null types are ignored by add and reported absent by contains. The
 * nested enum converts to and from fixed integer codes, and any unlisted code becomes NONE.
 */
package com.zennenor.android.rasmobile.redx;

import java.util.Set;
import java.util.TreeSet;

public final class RemoteSupportSet {

    public static enum RemoteSupportType {
        PUSH_NOTIFICATION(0),
        EVENT_SEARCH(1),
        AUDIO(2),
        AUDIO_SYNC(3),
        ALARM_OUT(4),
        ALARM_OUT_BEEP(5),
        PASSWORD_REISSUE(6),
        REMOTE_UPGRADE(7),
        AUDIO_EXTRA_CHANNEL_IN(8),
        AUDIO_EXTRA_CHANNEL_OUT(9),
        NONE(-1), ;

        public int toRemoteSupportType() {
            return _value;
        }

        /**
         * Maps codes 0 through 9 to their constants. -1 and every other value return NONE, so
         * unexpected codes do not throw.
         */
        public static RemoteSupportType fromRemoteSupportType(int value) {
            switch (value) {
                case 0:
                    return PUSH_NOTIFICATION;
                case 1:
                    return EVENT_SEARCH;
                case 2:
                    return AUDIO;
                case 3:
                    return AUDIO_SYNC;
                case 4:
                    return ALARM_OUT;
                case 5:
                    return ALARM_OUT_BEEP;
                case 6:
                    return PASSWORD_REISSUE;
                case 7:
                    return REMOTE_UPGRADE;
                case 8:
                    return AUDIO_EXTRA_CHANNEL_IN;
                case 9:
                    return AUDIO_EXTRA_CHANNEL_OUT;
                case -1:
                default:
                    return NONE;
            }
        }

        private int _value;

        private RemoteSupportType(int value) {
            _value = value;
        }
    }

    public RemoteSupportSet() {
    }

    /**
     * Takes a snapshot of rhs under rhs's lock, then adds it under this lock. The two locks are
     * never held at once, so passing this or null works.
     */
    public void addAll(RemoteSupportSet rhs) {
        Set<RemoteSupportType> copy = null;
        if (rhs != null) {
            synchronized (rhs) {
                copy = new TreeSet<RemoteSupportType>(rhs.types);
            }
        }
        synchronized (this) {
            if (copy != null) {
                types.addAll(copy);
            }
        }
    }

    public void add(RemoteSupportType type) {
        synchronized (this) {
            if (type != null) {
                types.add(type);
            }
        }
    }

    public boolean contains(RemoteSupportType type) {
        synchronized (this) {
            return (type != null) ? types.contains(type) : false;
        }
    }

    /**
     * A TreeSet of enum values iterates in declaration order.
     */
    private Set<RemoteSupportType> types = new TreeSet<RemoteSupportType>();
}
