/*
 * Defines playback speed steps as an enum of signed integer values, negative for rewinding and
 * positive for forward motion, with PAUSE at 0. Its three conversions differ: fromValue maps every
 * declared value and falls back to PAUSE, fromPlaySpeed recognises only the six rewind and
 * fast-forward values and falls back to PLAY, and toPlaySpeed returns those six values unchanged
 * but 10 for every other constant. The range checks and the stepping methods rely on the
 * declaration order, which lists the constants by ascending value with the three rewind speeds
 * first and the three fast-forward speeds last.
 */
package com.zennenor.android.rasmobile.activity.calendar;

public class PlaybackSpeeds
{
    public static enum PlaySpeed
    {
        REWIND_X16        (-160),
        REWIND_X4         (-40),
        REWIND            (-20),
        PREV              (-1),
        PAUSE             (0),
        NEXT              (1),
        PLAY              (2),
        FASTFORWARD       (20),
        FASTFORWARD_X4    (40),
        FASTFORWARD_X16   (160);

        /**
         * Bounds of the rewind and fast-forward ranges, compared by value in isRewind and
         * isFastforward and by ordinal in the stepping methods.
         */
        private static final PlaySpeed REWIND_MAX = REWIND_X16;
        private static final PlaySpeed FASTFORWARD_MAX = FASTFORWARD_X16;

        private int _value = 0;

        PlaySpeed(int value)
        {
            this._value = value;
        }

        public int value() { return _value; }

        /**
         * Input that matches no constant, such as 5, yields PAUSE rather than an exception.
         */
        protected static PlaySpeed fromValue(int value)
        {
            PlaySpeed playSpeed;

            switch(value)
            {
                case -1:
                    playSpeed = PlaySpeed.PREV;
                    break;
                case 1:
                    playSpeed = PlaySpeed.NEXT;
                    break;
                case 0:
                    playSpeed = PlaySpeed.PAUSE;
                    break;
                case 2:
                    playSpeed = PlaySpeed.PLAY;
                    break;
                case -20:
                    playSpeed = PlaySpeed.REWIND;
                    break;
                case 20:
                    playSpeed = PlaySpeed.FASTFORWARD;
                    break;
                case -40:
                    playSpeed = PlaySpeed.REWIND_X4;
                    break;
                case 40:
                    playSpeed = PlaySpeed.FASTFORWARD_X4;
                    break;
                case -160:
                    playSpeed = PlaySpeed.REWIND_X16;
                    break;
                case 160:
                    playSpeed = PlaySpeed.FASTFORWARD_X16;
                    break;
                default:
                    playSpeed = PlaySpeed.PAUSE;
                    break;
            }

            return playSpeed;
        }

        /**
         * PAUSE, PREV, NEXT and PLAY all become 10 in toPlaySpeed and fall to PLAY here, so
         * fromPlaySpeed(toPlaySpeed()) returns PLAY for those four and the same constant for the
         * six rewind and fast-forward speeds.
         */
        public static PlaySpeed fromPlaySpeed(int value)
        {
            PlaySpeed playSpeed;

            switch(value)
            {
                case -20:
                    playSpeed = PlaySpeed.REWIND;
                    break;
                case 20:
                    playSpeed = PlaySpeed.FASTFORWARD;
                    break;
                case -40:
                    playSpeed = PlaySpeed.REWIND_X4;
                    break;
                case 40:
                    playSpeed = PlaySpeed.FASTFORWARD_X4;
                    break;
                case -160:
                    playSpeed = PlaySpeed.REWIND_X16;
                    break;
                case 160:
                    playSpeed = PlaySpeed.FASTFORWARD_X16;
                    break;
                default:
                    playSpeed = PlaySpeed.PLAY;
                    break;
            }

            return playSpeed;
        }

        /**
         * PLAY yields 10 here, not its own value 2.
         */
        public int toPlaySpeed()
        {
            int speed;
            switch (_value)
            {
                case -20:
                    speed = PlaySpeed.REWIND._value;
                    break;
                case 20:
                    speed = PlaySpeed.FASTFORWARD._value;
                    break;
                case -40:
                    speed = PlaySpeed.REWIND_X4._value;
                    break;
                case 40:
                    speed = PlaySpeed.FASTFORWARD_X4._value;
                    break;
                case -160:
                    speed = PlaySpeed.REWIND_X16._value;
                    break;
                case 160:
                    speed = PlaySpeed.FASTFORWARD_X16._value;
                    break;
                default:
                    speed = 10;
                    break;
            }

            return speed;
        }

        /**
         * True only for REWIND_X16, REWIND_X4 and REWIND, values -160 to -20; PREV at -1 lies
         * outside.
         */
        public boolean isRewind() { return (REWIND_MAX._value <= _value && _value <= REWIND._value); }

        /**
         * True only for FASTFORWARD, FASTFORWARD_X4 and FASTFORWARD_X16, values 20 to 160; NEXT
         * and PLAY lie outside.
         */
        public boolean isFastforward() { return (FASTFORWARD._value <= _value && _value <= FASTFORWARD_MAX._value); }

        public PlaySpeed stepDownRewind()
        {
            PlaySpeed playSpeed;

            // Anything that is not rewinding steps to PAUSE.
            if (!isRewind())
                playSpeed = PlaySpeed.PAUSE;
            else
            {
                // Moves one ordinal toward REWIND_X16 and wraps: REWIND (ordinal 2) gives
                // REWIND_X4, REWIND_X4 gives REWIND_X16, and REWIND_X16 (ordinal 0) has nothing
                // lower, so it returns to REWIND.
                int position = ((ordinal() - 1) >= REWIND_MAX.ordinal()) ? (ordinal() - 1) : REWIND.ordinal();
                playSpeed = PlaySpeed.values()[position];
            }

            return playSpeed;
        }

        public PlaySpeed stepUpFastforward()
        {
            PlaySpeed playSpeed;

            // Anything that is not fast-forwarding steps to PAUSE.
            if (!isFastforward())
                playSpeed = PlaySpeed.PAUSE;
            else
            {
                // Mirrors the rewind step: FASTFORWARD (ordinal 7) gives FASTFORWARD_X4, then
                // FASTFORWARD_X16, and FASTFORWARD_X16 (ordinal 9) wraps back to FASTFORWARD. A
                // constant inserted between these would end up inside the ordinal cycle.
                int position = ((ordinal() + 1) <= FASTFORWARD_MAX.ordinal()) ? (ordinal() + 1) : FASTFORWARD.ordinal();
                playSpeed = PlaySpeed.values()[position];
            }

            return playSpeed;
        }
    }
}
