package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * Body of the copyright dialog: the app name, the version with its build, and the copyright line,
 * all from BuildInfo.
 */
public class CopyrightView extends LinearLayout {

	public CopyrightView(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Converted to pixels once and used on all four sides.
		int padding = DisplayUtil.dpToPixels2(16f);
		setPadding(padding, padding, padding, padding);

		addView(createText(context, BuildInfo.getAppName(), 1, 20f));
		addView(createText(context, BuildInfo.getVersionString(true), 0, 14f));
		addView(createText(context, BuildInfo.getCopyrightInfo(), 0, 14f));
	}

	/**
	 * Each line fills the width and centres its text, with 8 dp below it so the lines are evenly
	 * spaced.
	 */
	private static TextView createText(Context context, String text, int fontStyle, float textSize) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTypeface(FontStyles.getTypeface(fontStyle));
		// The one-argument setTextSize takes scaled pixels (sp).
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, DisplayUtil.dpToPixels2(8f));
		tv.setLayoutParams(params);
		return tv;
	}
}
