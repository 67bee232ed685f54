/*
 * A horizontal row, at least 56 dp high, of a label and a value. Both are made by
 * DeviceItemView.createText with the same style id, so they look alike.
 */
package com.zennenor.android.rasmobile.activity.widget.item;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * One-line row with a label on the left and a value on the right.
 */
public class DualTextItemView extends LinearLayout {
	private TextView leftText = null;
	private TextView rightText = null;

	public DualTextItemView(Context context) {
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(DisplayUtil.dpToPixels2(56f));
		setPadding(DisplayUtil.dpToPixels2(12f), 0, DisplayUtil.dpToPixels2(12f), 0);

		// The label takes the width the value leaves.
		leftText = DeviceItemView.createText(context, 11211412);
		// Width 0 with weight 1 sizes the label after the value, so a long value squeezes the
		// label, which stays on one line.
		addView(leftText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

		rightText = DeviceItemView.createText(context, 11211412);
		// Aligns the value's text to the right end of the row.
		rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		addView(rightText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getLeftText() {
		return leftText;
	}

	public TextView getRightText() {
		return rightText;
	}
}
