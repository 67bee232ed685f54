/*
 * Shows one month as a vertical stack of six week rows, each a horizontal row of seven DayCellView
 * cells filled from MonthDisplayHelper. Cells are created once, unclickable, and later found again
 * by an id built from their row and weekday, so setMonth can relabel them and enable only those
 * days of the current month that a DayFilter lists. A shared click handler keeps at most one cell
 * selected and reports the stored year and month with the cell's day to the listener. Row heights
 * come from getWeekHeight and are reapplied on orientation changes.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.zennenor.android.rasmobile.util.DateHelper;
import com.zennenor.android.rasmobile.util.DisplayUtil;

@SuppressLint("ViewConstructor")
public class MonthView extends LinearLayout
{
    /**
     * The month passed here is the one stored in this view, one higher than the 0-based Calendar
     * month given to MonthDisplayHelper.
     */
    public interface OnDayClickListener { void onDayClick(final int year, final int month, final int day); }

    private OnDayClickListener      dayClickListener    = null;
    private int                     year                = 0;
    /**
     * Held one above the 0-based Calendar month, which is why every MonthDisplayHelper and isToday
     * call subtracts 1.
     */
    private int                     month               = 0;
    /**
     * The only cell treated as selected; setMonth resets it and getSelectedDay reads its day.
     */
    private View                    selectedDayView     = null;

    private final OnClickListener   dayClickHandler     = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Tapping the cell that is already selected returns early, so it stays selected and
            // the listener is not called again; any other tap first clears the previous cell.
            if (selectedDayView != null)
            {
                if (selectedDayView == v)
                    return ;
                selectedDayView.setSelected(false);
                selectedDayView = null;
            }

            v.setSelected(!v.isSelected());
            selectedDayView = v;
            if (dayClickListener != null)
                dayClickListener.onDayClick(year, month, ((DayCellView)v).getDay());
        }
    };

    /**
     * Cells built here show the month's digits but stay disabled until setMonth supplies a filter.
     */
    public MonthView(Context context, final int year, final int month)
    {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);

        this.year = year;
        this.month = month;
        initDays(context);
    }

    private void initDays(Context context)
    {
        float weekHeight = getWeekHeight();
        int firstDayOfWeek = DateHelper.getFirstDayOffset();

        // MonthDisplayHelper takes a 0-based month and a 1-based Calendar weekday for the start of
        // the week, hence month - 1 and offset + 1.
        MonthDisplayHelper helper = new MonthDisplayHelper(year, month - 1, firstDayOfWeek + 1);
        for (int ii = 0; ii < 6; ++ii)
        {
            int[] digits = helper.getDigitsForRow(ii);

            LinearLayout daysLayout = new LinearLayout(context);

            for (int jj = 0; jj < 7; ++jj)
            {
                // Turns the column into an absolute weekday; with an offset of 1, column 6 gives
                // (6 + 1) % 7 = 0.
                int dayOfWeek = (jj + firstDayOfWeek) % 7;
                boolean inCurrentMonth = helper.isWithinCurrentMonth(ii, jj);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                layoutParams.weight = 1;

                DayCellView dayView = new DayCellView(context);
                // The id uses the absolute weekday rather than the column, so setMonth and
                // updateWeekHeights can find the same cell with the same formula.
                dayView.setId(getDayViewId(ii, dayOfWeek));
                dayView.setDay(digits[jj], DateHelper.DayOfWeek.fromInteger(dayOfWeek), inCurrentMonth, DateHelper.isToday(digits[jj],month - 1, year));
                dayView.setClickable(false);
                dayView.setFocusable(false);
                dayView.setFocusableInTouchMode(false);
                dayView.setSelected(false);
                dayView.setUnderLined(false);
                daysLayout.addView(dayView, layoutParams);
            }

            // Each row gets a fixed height plus weight 1; updateWeekHeights later replaces only
            // the height.
            LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)weekHeight);
            layoutParams.weight = 1;
            addView(daysLayout, layoutParams);
        }
    }

    public static float getWeekHeight()
    {
        // For example, a screen height of 1920 gives about 176.9, truncated to 176 where the rows
        // apply it.
        return DisplayUtil.getScreenHeight() / 10.85f;
    }

    /**
     * Get day view id
     * id is made of (0-base) week of the month + (0-base) day of week
     * @param weekInMonth  0-base week of the month
     * @param dayOfWeek  0-base day of the week
     * @return  calculated id
     */
    public int getDayViewId(int weekInMonth, int dayOfWeek)
    {
        // Week 2, weekday 3 gives 0x22000000 + 0x200 + 3 = 0x22000203; the byte casts leave inputs
        // of 0 to 5 and 0 to 6 unchanged.
        return 0x22000000 + ((byte)weekInMonth << 8) + (byte)dayOfWeek;
    }

    public void updateWeekHeights()
    {
        float weekHeight = getWeekHeight();
        for (int ii = 0; ii < 6; ++ii)
        {
            // With a non-negative offset, each row holds one cell for every weekday 0 to 6, so the
            // weekday-0 cell exists and its parent is that week's row.
            DayCellView dayView = (DayCellView)findViewById(getDayViewId(ii, 0));
            ViewGroup weekView = (ViewGroup)dayView.getParent();
            ViewGroup.LayoutParams layoutParams = weekView.getLayoutParams();
            layoutParams.height = (int)weekHeight;
            weekView.setLayoutParams(layoutParams);
        }
    }

    public void setMonth(int year, int month, int selDay, DayFilter filter)
    {
        this.year = year;
        this.month = month;

        int firstDayOfWeek = DateHelper.getFirstDayOffset();
        MonthDisplayHelper helper = new MonthDisplayHelper(this.year, this.month - 1, firstDayOfWeek + 1);
        // Cleared before the loop so that a selDay matching no enabled cell of this month leaves
        // getSelectedDay at -1.
        selectedDayView = null;

        for (int ii = 0; ii < 6; ++ii)
        {
            int[] digits = helper.getDigitsForRow(ii);
            for (int jj = 0; jj < 7; ++jj)
            {
                int dayOfWeek = (jj + firstDayOfWeek) % 7;
                boolean inCurrentMonth = helper.isWithinCurrentMonth(ii, jj);

                DayCellView dayView = ((DayCellView)findViewById(getDayViewId(ii, dayOfWeek)));
                if (dayView != null)
                {
                    // Without a filter no day is enabled. The digit test alone would also match
                    // days shown from neighbouring months, so every use below also requires
                    // inCurrentMonth; a 30 carried over from the previous month stays disabled
                    // even when 30 is available.
                    boolean enabled = (filter != null) ? filter.getAvailableDays().contains(digits[jj]) : false;
                    boolean selected = (selDay == digits[jj]);

                    dayView.setDay(digits[jj], DateHelper.DayOfWeek.fromInteger(dayOfWeek), inCurrentMonth, DateHelper.isToday(digits[jj],this.month - 1, this.year));
                    dayView.setEnabled(inCurrentMonth && enabled);
                    dayView.setClickable(inCurrentMonth && enabled);
                    dayView.setFocusable(inCurrentMonth && enabled);
                    dayView.setSelected(inCurrentMonth && enabled && selected);
                    dayView.setUnderLined(inCurrentMonth && enabled);
                    // Only enabled cells get the shared handler; passing null drops a handler left
                    // over from an earlier month.
                    dayView.setOnClickListener(inCurrentMonth && enabled ? dayClickHandler : null);

                    if (inCurrentMonth && enabled && selected)
                        selectedDayView = dayView;
                }
            }
        }
    }

    public int getSelectedDay()
    {
        // -1 means no cell is selected.
        return selectedDayView != null ? ((DayCellView)selectedDayView).getDay() : -1;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Portrait or landscape reruns getWeekHeight and resizes the rows; any other orientation
        // value is ignored.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            updateWeekHeights();
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setOnMintCalendarMonthListener(OnDayClickListener listener)
    {
        dayClickListener = listener;
    }
}
