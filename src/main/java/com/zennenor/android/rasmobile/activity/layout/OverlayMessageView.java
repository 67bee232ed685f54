package com.zennenor.android.rasmobile.activity.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A short message shown in the middle of a pane, such as the video size in debug mode.
 */
public class OverlayMessageView extends TextView {
	// =========================================================================
	public OverlayMessageView(final Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.YELLOW);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setBackgroundColor(Color.TRANSPARENT);
	}

	// =========================================================================
	public void setMessage(final String message) {
		setText(message);
	}

	// =========================================================================
	public void clear() {
		setText("");
	}
}
