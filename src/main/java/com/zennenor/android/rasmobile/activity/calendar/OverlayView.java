package com.zennenor.android.rasmobile.activity.calendar;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Transparent view over the playback video that shows the play speed for a moment after it
 * changes, e.g. "▶▶ x4" for fast-forward at four times.
 */
public class OverlayView extends TextView {
    private static final String TAG = OverlayView.class.getSimpleName();

    /** How long a speed stays on screen. */
    private static final long SHOW_MILLIS = 2000;

    private Handler handler = null;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public OverlayView(final Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setShadowLayer(2, 1, 1, Color.BLACK);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        setBackgroundColor(Color.TRANSPARENT);
        setVisibility(View.GONE);
    }

    /**
     * Shows the speed and hides it again through the given handler.
     */
    public void showSpeed(final PlaybackSpeeds.PlaySpeed speed, final Handler handler) {
        if (this.handler != null) {
            this.handler.removeCallbacks(hideRunnable);
        }
        this.handler = handler;

        // Normal speed is 10, so 40 is four times.
        final int times = Math.abs(speed.toPlaySpeed()) / 10;
        final String direction = speed.isRewind() ? "\u25C0\u25C0" : (speed.isFastforward() ? "\u25B6\u25B6" : "\u25B6");
        setText(direction + " x" + times);
        setVisibility(View.VISIBLE);
        handler.postDelayed(hideRunnable, SHOW_MILLIS);
    }
}
