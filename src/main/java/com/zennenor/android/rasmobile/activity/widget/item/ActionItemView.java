package com.zennenor.android.rasmobile.activity.widget.item;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * One-line row that starts an action when clicked. The owner sets the text and the click
 * listener.
 */
public class ActionItemView extends LinearLayout {
	private TextView text = null;

	public ActionItemView(Context context) {
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(DisplayUtil.dpToPixels2(56f));
		setPadding(DisplayUtil.dpToPixels2(12f), 0, DisplayUtil.dpToPixels2(12f), 0);

		text = DeviceItemView.createText(context, 11211412);
		addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getText() {
		return text;
	}
}
