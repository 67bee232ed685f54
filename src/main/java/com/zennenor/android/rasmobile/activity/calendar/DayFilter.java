package com.zennenor.android.rasmobile.activity.calendar;

import com.zennenor.android.redx.RDate;

import java.util.Set;
import java.util.TreeSet;

/**
 * The days of one month that have recordings, taken from the searcher's date list. MonthView
 * enables and underlines only these days.
 */
public class DayFilter
{
    private final Set<Integer> availableDays = new TreeSet<Integer>();

    /**
     * month counts from 1, as in RDate. A null date list leaves the month without days.
     */
    public DayFilter(int year, int month, RDate[] recordedDates)
    {
        if (recordedDates != null)
        {
            for (RDate date : recordedDates)
            {
                if (date.getYear() == year && date.getMonth() == month)
                    availableDays.add(date.getDay());
            }
        }
    }

    public Set<Integer> getAvailableDays()
    {
        return availableDays;
    }
}
