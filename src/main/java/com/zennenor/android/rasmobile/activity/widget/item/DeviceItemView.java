/*
 * A vertical row of two one-line texts, at least 56 dp high and centred vertically. Both come from
 * createText, which ActionItemView and DualTextItemView also call so their text matches these
 * rows. The getters hand out the TextViews themselves, and owners set the text through them.
 */
package com.zennenor.android.rasmobile.activity.widget.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * Two-line row: a name on the first line and a value (address, product, setting) under it, styled
 * like the name and address of a site row.
 */
public class DeviceItemView extends LinearLayout {
	private TextView text1 = null;
	private TextView text2 = null;

	public DeviceItemView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(DisplayUtil.dpToPixels2(56f));
		setPadding(DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f), DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f));

		text1 = createText(context, 11211412);
		addView(text1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		text2 = createText(context, 11211414);
		addView(text2, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * styleId picks both the size in sp and the colour, so one id gives a matching pair. The
	 * typeface is always style 0, and the text stays on one line.
	 */
	public static TextView createText(Context context, int styleId) {
		TextView tv = new TextView(context);
		tv.setTypeface(FontStyles.getTypeface(0));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(styleId));
		tv.setTextColor(ThemeColors.getColor(styleId));
		tv.setSingleLine();
		return tv;
	}

	public TextView getText1() {
		return text1;
	}

	public TextView getText2() {
		return text2;
	}
}
