package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.util.DateHelper;

/**
 * One day of MonthView: the day number, red on Sundays, grey outside the shown month and in the
 * brand colour for today. Days with recordings are underlined, and the selected day is filled.
 */
public class DayCellView extends TextView
{
    private int                     day                 = 0;
    private DateHelper.DayOfWeek    dayOfWeek           = DateHelper.DayOfWeek.SUN;
    private boolean                 inCurrentMonth      = false;
    private boolean                 today               = false;

    public DayCellView(Context context)
    {
        super(context, null, android.R.attr.textAppearanceMedium);

        setTypeface(FontStyles.getTypeface(0));
        setGravity(Gravity.CENTER);
        setSingleLine();
        setPadding(0, 0, 0, 0);
        updateColors();
    }

    public void setDay(int day, DateHelper.DayOfWeek dayOfWeek, boolean inCurrentMonth, boolean isToday)
    {
        this.day = day;
        this.dayOfWeek = dayOfWeek;
        this.inCurrentMonth = inCurrentMonth;
        this.today = isToday;

        setText(String.valueOf(day));
        updateColors();
    }

    public int getDay()
    {
        return day;
    }

    public void setUnderLined(boolean underLined)
    {
        if (underLined)
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else
            setPaintFlags(getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void setSelected(boolean selected)
    {
        super.setSelected(selected);
        updateColors();
    }

    /**
     * The selected day takes the highlight colours; the others keep the cell background and are
     * coloured by month, today and weekday, in that order.
     */
    private void updateColors()
    {
        final int textStyle = (dayOfWeek == DateHelper.DayOfWeek.SUN) ? 11214413 : 11214412;

        if (isSelected())
        {
            setBackgroundColor(ThemeColors.getColor(11214411));
            setTextColor(ThemeColors.getHighlightColor(textStyle));
        }
        else
        {
            setBackgroundColor(ThemeColors.getColor(11214416));
            if (!inCurrentMonth)
                setTextColor(ThemeColors.getColor(11214313));
            else if (today)
                setTextColor(ThemeColors.getColor(11214411));
            else
                setTextColor(ThemeColors.getColor(textStyle));
        }
    }
}
