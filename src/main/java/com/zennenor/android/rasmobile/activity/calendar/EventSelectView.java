/*
 * Shows a vertical list of eighteen event rows under an "all" check box and tracks which rows are
 * chosen. Rows 0 to 16 each stand for one EventType and row 17 for all system events; eventAt and
 * indexOfEvent convert between row index and type. EventSupport holds the event types reported by
 * RSearcherWrapper, and a row is shown only when its type is in that set (row 17 always is); shown
 * rows are kept in supportedIndices. Row listeners and the all box's listener both edit
 * selectedIndices, and the all box is checked whenever its size equals that of supportedIndices.
 * getEvents and setEvents convert the selection to and from integer event codes.
 */
package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField.CheckListener;
import com.zennenor.android.rasmobile.redx.RSearcherWrapper;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.rasmobile.util.EventMessages;
import com.zennenor.android.redx.EventType;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

public class EventSelectView extends LinearLayout
{

    /**
     * Row indices currently checked, kept sorted ascending so getEvents returns codes in row
     * order.
     */
    private TreeSet<Integer> selectedIndices = new TreeSet<Integer>();
    /**
     * Indices of the rows made visible because their event is supported; entries are added as rows
     * are created.
     */
    private TreeSet<Integer> supportedIndices = new TreeSet<Integer>();

    private CheckBoxField allCheckBox = null;
    /**
     * Rows in creation order. The constructor creates indices 0 to 17 in turn, so get(index) is
     * the row for that index, which the listeners, getEvents and setEvents rely on.
     */
    private ArrayList<EventCheckBox> eventItems = new ArrayList<EventCheckBox>();

    public static class EventSupport
    {
        /**
         * Static, so it is shared by every instance; each construction rebuilds it.
         */
        private static HashSet<EventType> supportedEvents = new HashSet<EventType>();

        /**
         * Replaces the set and refills it only while the searcher reports isLoading(); otherwise
         * the set stays empty and only the system-event row will be shown.
         */
        public static void refreshSupportedEvents()
        {
            clearSupported();

            if(RSearcherWrapper.getInstance().isLoading())
            {
                List<EventType> encodedList = RSearcherWrapper.getInstance().getRecordingTypes();
                supportedEvents.addAll(encodedList);
            }
        }

        /**
         * Uses the same index order as eventAt; the labels 00 to 07 are octal literals equal to 0
         * to 7. Row 17 is always enabled, and any index outside 0 to 17 is not.
         */
        public static boolean isEventEnabled(int index)
        {
            boolean enabled = false;
            switch(index)
            {
            case 00:
                enabled = EventSupport.isSupported(EventType.ALARM_IN);
                break;
            case 01:
                enabled = EventSupport.isSupported(EventType.TEXT_IN);
                break;
            case 02:
                enabled = EventSupport.isSupported(EventType.MOTION);
                break;
            case 03:
                enabled = EventSupport.isSupported(EventType.VIDEO_LOSS);
                break;
            case 04:
                enabled = EventSupport.isSupported(EventType.OBJECT_TRACKER_ON);
                break;
            case 05:
                enabled = EventSupport.isSupported(EventType.VIDEO_BLIND_ON);
                break;
            case 06:
                enabled = EventSupport.isSupported(EventType.AUDIO_ON);
                break;
            case 07:
                enabled = EventSupport.isSupported(EventType.TRIPZONE_ON);
                break;
            case 8:
                enabled = EventSupport.isSupported(EventType.TAMPER_ON);
                break;
            case 9:
                enabled = EventSupport.isSupported(EventType.FACE_DETECTION_ON);
                break;
            case 10:
                enabled = EventSupport.isSupported(EventType.CAMERA_RECORD_BAD_ON);
                break;
            case 11:
                enabled = EventSupport.isSupported(EventType.CAMERA_FAN_ERROR_ON);
                break;
            case 12:
                enabled = EventSupport.isSupported(EventType.VIDEO_ANALYTICS_ON);
                break;
            case 13:
                enabled = EventSupport.isSupported(EventType.NETWORK_ALARM_ON);
                break;
            case 14:
                enabled = EventSupport.isSupported(EventType.VA_QUEUE_MAX_OBJECT_EXCEED_ON);
                break;
            case 15:
                enabled = EventSupport.isSupported(EventType.VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON);
                break;
            case 16:
                enabled = EventSupport.isSupported(EventType.VA_LOSS_ON);
                break;
            case 17:
                enabled = true;
                break;
            default:
                enabled = false;
            }

            return enabled;
        }

        public static boolean isSupported(EventType type)
        {
            return supportedEvents.contains(type);
        }

        private static void clearSupported()
        {
            supportedEvents = new HashSet<EventType>();
        }
    }

    public EventSelectView(Context context)
    {
        super(context);

        EventSupport.clearSupported();

        EventSupport.refreshSupportedEvents();

        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setPadding(0, 0, 0, 0);
        setOrientation(LinearLayout.VERTICAL);

        allCheckBox = createAllCheckBox(context);

        addView(allCheckBox);

        // Eighteen rows, indices 0 to 17; eventAt(17) yields UNKNOWN, which setEvent labels as the
        // system-event row.
        for(int i = 0; i < 18; i++)
        {
            EventCheckBox eventCheckBox = createEventItem(context, i, EventSelectView.eventAt(i));

            addView(eventCheckBox);
        }
    }

    /**
     * Inverse of eventAt for rows 0 to 16: NETWORK_ALARM_ON gives 13, and eventAt(13) gives it
     * back. Any other type, UNKNOWN included, falls through to 17, so many system-event types
     * share that one row.
     */
    public static int indexOfEvent(EventType event)
    {
        switch(event)
        {
        case OBJECT_TRACKER_ON:
            return 4;
        case VIDEO_BLIND_ON:
            return 5;
        case VIDEO_LOSS:
            return 3;
        case MOTION:
            return 2;
        case TEXT_IN:
            return 1;
        case ALARM_IN:
            return 0;
        case AUDIO_ON:
            return 6;
        case TRIPZONE_ON:
            return 7;
        case TAMPER_ON:
            return 8;
        case FACE_DETECTION_ON:
            return 9;
        case CAMERA_RECORD_BAD_ON:
            return 10;
        case CAMERA_FAN_ERROR_ON:
            return 11;
        case VIDEO_ANALYTICS_ON:
            return 12;
        case VA_QUEUE_MAX_OBJECT_EXCEED_ON:
            return 14;
        case VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON:
            return 15;
        case NETWORK_ALARM_ON:
            return 13;
        case VA_LOSS_ON:
            return 16;
        }

        // Everything else is grouped under the system event entry
        return 17;
    }

    /**
     * Any index other than 0 to 16, including 17, yields UNKNOWN.
     */
    public static EventType eventAt(int index)
    {
        switch(index)
        {
        case 0:
            return EventType.ALARM_IN;
        case 1:
            return EventType.TEXT_IN;
        case 2:
            return EventType.MOTION;
        case 3:
            return EventType.VIDEO_LOSS;
        case 4:
            return EventType.OBJECT_TRACKER_ON;
        case 5:
            return EventType.VIDEO_BLIND_ON;
        case 6:
            return EventType.AUDIO_ON;
        case 7:
            return EventType.TRIPZONE_ON;
        case 8:
            return EventType.TAMPER_ON;
        case 9:
            return EventType.FACE_DETECTION_ON;
        case 10:
            return EventType.CAMERA_RECORD_BAD_ON;
        case 11:
            return EventType.CAMERA_FAN_ERROR_ON;

        case 12:
            return EventType.VIDEO_ANALYTICS_ON;
        case 13:
            return EventType.NETWORK_ALARM_ON;
        case 14:
            return EventType.VA_QUEUE_MAX_OBJECT_EXCEED_ON;
        case 15:
            return EventType.VA_QUEUE_MAX_WAIT_TIME_EXCEED_ON;
        case 16:
            return EventType.VA_LOSS_ON;
        default:
            return EventType.UNKNOWN;
        }
    }

    /**
     * Builds the row for one index and records it in eventItems, and also in supportedIndices when
     * its event is enabled. Calls must run in index order from 0 so that positions in eventItems
     * match indices.
     */
    @SuppressWarnings("deprecation")
    protected EventCheckBox createEventItem(Context context, final int index, EventType event)
    {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();

        final EventCheckBox eventItem = new EventCheckBox(context, false, new CheckListener()
        {

            @Override
            public void onCheckedChanged(boolean check)
            {
                // Keep selectedIndices in step with this row, then set the all box only when its
                // state must change. For example, with 5 supported rows, checking the fifth makes
                // both sizes 5 and the box turns on.
                if(check)
                {
                    selectedIndices.add(index);
                }
                else
                {
                    selectedIndices.remove(index);
                }

                final boolean isAllSelected = selectedIndices.size() == supportedIndices.size();

                if(isAllSelected != allCheckBox.getChecked())
                {
                    allCheckBox.setChecked(isAllSelected);
                }
            }
        });

        // The view id is the row index.
        eventItem.setId(index);
        eventItem.setEvent(event);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(64 * dm.density));
        params.setMargins(0, 0, 0, 1);
        eventItem.setLayoutParams(params);

        eventItems.add(eventItem);

        boolean isSupported = EventSupport.isEventEnabled(index);
        // GONE drops unsupported rows from the layout entirely instead of leaving blank space.
        eventItem.setVisibility(isSupported ? View.VISIBLE : View.GONE);

        if(isSupported)
        {
            supportedIndices.add(index);
        }
        return eventItem;
    }

    /**
     * Builds the all box. Its listener checks or clears every supported row and edits
     * selectedIndices to match, leaving hidden rows untouched.
     */
    @SuppressWarnings("deprecation")
    protected CheckBoxField createAllCheckBox(Context context)
    {
        CheckBoxField allCheckBox = new CheckBoxField(context, false, new CheckListener()
        {

            @Override
            public void onCheckedChanged(boolean check)
            {
                for(int index : supportedIndices)
                {
                    if(check)
                    {
                        selectedIndices.add(index);
                    }
                    else
                    {
                        selectedIndices.remove(index);
                    }

                    eventItems.get(index).setChecked(check);
                }
            }
        });

        allCheckBox.setText(getResources().getString(R.string.RS_ALL));

        allCheckBox.setTextColor(ThemeColors.getColor(11214112));
        allCheckBox.setIconPadding(DisplayUtil.dpToPixels2(8.0f));
        allCheckBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        allCheckBox.setPadding(0, DisplayUtil.dpToPixels2(8.0f), 0, DisplayUtil.dpToPixels2(8.0f));

        LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 1);

        allCheckBox.setLayoutParams(params);
        return allCheckBox;
    }

    /**
     * True when no row is checked; the all box itself is not counted.
     */
    public boolean isSelectionEmpty()
    {
        return selectedIndices.isEmpty();
    }

    /**
     * Turns the selection into integer event codes. Row 17 expands to the code of every EventType
     * that is both queryable and a system event, and each other row adds the code of its own
     * event. The list follows row order, so row 17's codes come last, in enum order.
     */
    public List<Integer> getEvents()
    {
        List<Integer> eventsList = new ArrayList<Integer>();

        for(Integer index : selectedIndices)
        {
            if(index == 17)
                for(EventType event : EventType.values())
                {
                    if(!event.isQueryable())
                    {
                        continue;
                    }
                    if(event.isSystemEvent())
                    {
                        eventsList.add(Integer.valueOf(event.toInteger()));
                    }
                }
            else
            {
                eventsList.add(Integer.valueOf(eventItems.get(index).getEvent().toInteger()));
            }
        }

        return eventsList;
    }

    /**
     * Replaces the selection from integer codes. Each code is mapped to a row through fromInteger
     * and indexOfEvent, so codes that share a row collapse into one entry, and that row is checked
     * whether or not it is shown. An empty list selects every supported row instead. events must
     * not be null.
     */
    public void setEvents(List<Integer> events)
    {
        selectedIndices.clear();

        for(EventCheckBox eventItem : eventItems)
        {
            eventItem.setChecked(false);
        }

        if(!events.isEmpty())
        {
            for(Integer event : events)
            {
                int index = indexOfEvent(EventType.fromInteger(event));
                selectedIndices.add(index);
                eventItems.get(index).setChecked(true);
            }
        }
        else
        {
            for(int index : supportedIndices)
            {
                selectedIndices.add(index);
                eventItems.get(index).setChecked(true);
            }
        }

        // Sizes are compared, not contents, which is the same rule the row listeners apply.
        allCheckBox.setChecked(selectedIndices.size() == supportedIndices.size());
    }

    /**
     * A check box row bound to one EventType; a click toggles it and reports the new state to the
     * listener returned by getOnCheckListener.
     */
    private class EventCheckBox extends CheckBoxField
    {
        private EventType event = EventType.UNKNOWN;

        public EventCheckBox(Context context, boolean check, CheckListener listener)
        {
            super(context, check, listener);

            setFocusableInTouchMode(false);
            setFocusable(true);
            setClickable(true);

            setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The state is set before the listener is called, so the listener sees the row
                    // already toggled.
                    boolean check = !getChecked();

                    setChecked(check);

                    getOnCheckListener().onCheckedChanged(check);
                }
            });
        }

        /**
         * The icon follows the row's current checked state rather than the argument.
         */
        @Override
        protected int getCheckIcon(boolean check)
        {
            return getChecked() ? R.drawable.common_checkmark : R.drawable.blanked_check_off;
        }

        public EventType getEvent()
        {
            return event;
        }

        /**
         * Stores the type and sets the label: an UNKNOWN row gets the system-event string, and any
         * other row gets the text from EventMessages.describeEvent.
         */
        public void setEvent(EventType event)
        {
            this.event = event;

            String eventName;

            if(this.event != EventType.UNKNOWN)
            {
                eventName = EventMessages.describeEvent(this.event);
            }
            else
            {
                eventName = getContext().getString(R.string.RS_EVENT_SYSTEM_EVENT);
            }

            setText(eventName);
        }
    }
}
