/*
 * Builds one row of an event list: a large title on the left and, beside it, a column with a small
 * date-and-time line above a single-line subtext that is cut with an ellipsis. The constructor
 * creates the views once, and bind refills them for each event. bind also records the row's index
 * and the event's camera, which getIndex and getCamera hand back to whoever handles the click. A
 * touch listener switches every text color and the background to RGB-inverted pressed colors on
 * press, and restores them on release or cancel.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.MainApp;
import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.util.DateTimeFormatter;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.EventMessages;
import com.zennenor.android.redx.REvent;
import com.zennenor.android.redx.util.DateConverter;

public class EventItemView extends LinearLayout
{
    /**
     * Theme colors are resolved once, when the class loads. Each pressed color below is the RGB
     * inverse of its normal color, with the same alpha.
     */
    private static final int BACKGROUND_COLOR  = ThemeColors.getColor(11214200);
    private static final int TITLE_COLOR       = ThemeColors.getColor(11214211);
    private static final int DETAIL_COLOR      = ThemeColors.getColor(11214212);
    private static final int SUBTEXT_COLOR     = ThemeColors.getColor(11214213);
    private static final int PRESSED_BACKGROUND_COLOR = invertColor(BACKGROUND_COLOR);
    private static final int PRESSED_TITLE_COLOR      = invertColor(TITLE_COLOR);
    private static final int PRESSED_DETAIL_COLOR     = invertColor(DETAIL_COLOR);
    private static final int PRESSED_SUBTEXT_COLOR    = invertColor(SUBTEXT_COLOR);

    /**
     * Both stay 0 until bind is first called. After that they hold the values from the latest
     * bind, so a reused row reports its newest event.
     */
    private int            index    = 0;
    private int            camera   = 0;
    private TextView       titleView  = null;
    private TextView       detailView = null;
    private TextView       subtextView   = null;

    public EventItemView(Context context)
    {
        super(context);

        // Title
        titleView = new TextView(context, null, android.R.attr.textAppearanceLarge);
        titleView.setId(R.id.event_item_title);
        titleView.setTypeface(FontStyles.getTypeface(0));
        titleView.setTextColor(TITLE_COLOR);
        titleView.setPadding(0, 0, 0, 0);

        // The title and the detail column each get weight 1, so the horizontal row divides its
        // width between them. Each is inset 18 dp on the left.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).setMargins(DisplayUtil.dpToPixels2(18), 0, 0, 0);
        ((LayoutParams) params).weight = 1;

        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setLayoutParams(params);
        this.addView(titleView);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0);
        ((LayoutParams) params).weight = 1;

        // A vertical sub-layout stacks the detail line above the subtext.
        LinearLayout linearLayaout = new LinearLayout(context);
        linearLayaout.setOrientation(VERTICAL);

        // Detail
        detailView = new TextView(context, null, android.R.attr.textAppearanceSmall);
        detailView.setId(R.id.event_item_detail);
        detailView.setTypeface(FontStyles.getTypeface(0));
        detailView.setTextColor(DETAIL_COLOR);
        detailView.setPadding(0, 0, 0, 0);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0);

        detailView.setLayoutParams(params);
        linearLayaout.addView(detailView);

        // Sub.
        subtextView = new TextView(context, null, android.R.attr.textAppearanceSmall);
        subtextView.setId(R.id.event_item_sub);
        subtextView.setTypeface(FontStyles.getTypeface(0));
        subtextView.setTextColor(SUBTEXT_COLOR);
        // A single line with an end ellipsis stops a long detail from making the row taller.
        subtextView.setSingleLine();
        subtextView.setEllipsize(TextUtils.TruncateAt.END);
        subtextView.setPadding(0, 0, 0, 0);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).setMargins(0, 0, 0, 0);

        subtextView.setLayoutParams(params);
        linearLayaout.addView(subtextView);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ((LinearLayout.LayoutParams) params).setMargins(DisplayUtil.dpToPixels2(18), 0, 0, 0);
        ((LayoutParams) params).weight = 1;

        linearLayaout.setLayoutParams(params);
        this.addView(linearLayaout);

        // General
        setClickable(true);

        // Returning false lets the touch carry on to the view's normal handling, so the clickable
        // row still delivers clicks. This listener only repaints.
        this.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (MotionEvent.ACTION_DOWN == event.getAction())
                {
                    titleView.setTextColor(PRESSED_TITLE_COLOR);
                    detailView.setTextColor(PRESSED_DETAIL_COLOR);
                    subtextView.setTextColor(PRESSED_SUBTEXT_COLOR);
                    v.setBackgroundColor(PRESSED_BACKGROUND_COLOR);
                }
                else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction())
                {
                    // Cancel is handled together with up, so a gesture that a parent takes over
                    // does not leave the row in pressed colors.
                    titleView.setTextColor(TITLE_COLOR);
                    detailView.setTextColor(DETAIL_COLOR);
                    subtextView.setTextColor(SUBTEXT_COLOR);
                    v.setBackgroundColor(BACKGROUND_COLOR);
                }

                return false;
            }
        });

        this.setBackgroundColor(BACKGROUND_COLOR);
    }

    /**
     * Flips only the RGB bits and keeps alpha. For 0xFF102030: alpha is 0xFF000000, RGB 0x102030
     * becomes 0xFFFFFF - 0x102030 = 0xEFDFCF, and the result is 0xFFEFDFCF. Inverting twice gives
     * back the input.
     */
    public static int invertColor(int color)
    {
        int alpha = color & 0xff000000;
        int colorValue = color & 0x00ffffff;
        int invert = 0x00ffffff - colorValue;

        return alpha | invert;
    }

    /**
     * Fills the three text views from the event and stores index and camera. The title text and
     * the subtext come from EventMessages, keyed by the event type; the subtext also uses the
     * event's detail.
     */
    public void bind(REvent reEvent, int index)
    {
        this.index = index;
        this.camera = reEvent.getCamera();

        titleView.setText(EventMessages.describeEvent(reEvent.getType()));

        // Detail
        java.util.Date date = DateConverter.toDate(reEvent.getDateTime());

        String temp;
        // The date uses the device's date format for the application context. Two spaces and the
        // time from DateTimeFormatter follow, so the detail reads as date, gap, time.
        temp = DateFormat.getDateFormat(MainApp.getAppContext()).format(date);
        temp += "  " + DateTimeFormatter.getInstance().formatTime(reEvent.getDateTime().getTime());
        detailView.setText(temp);

        // Sub.
        subtextView.setText(EventMessages.describeEventString(reEvent.getType(), reEvent.getDetail()));
    }

    public int getCamera()
    {
        return camera;
    }

    public int getIndex()
    {
        return index;
    }
}
