/*
 * A horizontal layout holding one one-line TextView that fills the width. The header sets only
 * font style 1 and the size; SiteFieldFactory, for example, sets the background, text colour and
 * title afterwards.
 */
package com.zennenor.android.rasmobile.activity.widget.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * Section header: one line of text. The owner sets the colours and the text through getText().
 */
public class DeviceNameHeader extends LinearLayout {
	private TextView text = null;

	public DeviceNameHeader(Context context) {
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		text = new TextView(context);
		text.setTypeface(FontStyles.getTypeface(1));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(11212110));
		text.setSingleLine();
		// The padding sits on the TextView, not on the header layout.
		text.setPadding(DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f), DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f));
		addView(text, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getText() {
		return text;
	}
}
