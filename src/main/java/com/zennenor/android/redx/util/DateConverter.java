package com.zennenor.android.redx.util;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Converts the device's dates and times to and from milliseconds since 1970 and java.util.Date.
 * The device's clock has no time zone; its values are read as wall-clock time in the phone's
 * default time zone. A frame's time (its "ticks") is kept as such milliseconds.
 */
public final class DateConverter {

    public static Date toDate(RDateTime dateTime) {
        return toCalendar(dateTime.getDate(), dateTime.getTime()).getTime();
    }

    /**
     * Midnight at the start of the date.
     */
    public static Date toDate(RDate date) {
        return toCalendar(date, new RTime()).getTime();
    }

    /**
     * An invalid value (such as a new RDateTime) gives 0, which fromMillis turns back into an
     * invalid value.
     */
    public static long toMillis(RDateTime dateTime) {
        if (!dateTime.isValid()) {
            return 0;
        }
        return toCalendar(dateTime.getDate(), dateTime.getTime()).getTimeInMillis();
    }

    public static long toTicks(RDateTime dateTime) {
        return toMillis(dateTime);
    }

    /**
     * 0 or less gives a new (invalid) RDateTime.
     */
    public static RDateTime fromMillis(long millis) {
        if (millis <= 0) {
            return new RDateTime();
        }
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return new RDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    public static RDateTime fromTicks(long ticks) {
        return fromMillis(ticks);
    }

    public static RDateTime convert(long millis) {
        return fromMillis(millis);
    }

    public static RTime toRTime(long millis) {
        return fromMillis(millis).getTime();
    }

    public static RDate toRDate(long millis) {
        return fromMillis(millis).getDate();
    }

    private static Calendar toCalendar(RDate date, RTime time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonth() - 1, date.getDay(), time.getHour(), time.getMinute(),
                time.getSecond());
        return c;
    }
}
