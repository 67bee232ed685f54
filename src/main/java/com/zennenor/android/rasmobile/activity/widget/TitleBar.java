/*
 * Builds a transparent bar holding a single centered, single-line, auto-sizing title view that
 * ends with an ellipsis when truncated. setText and setTextColor find that view by its id and do
 * nothing if it is not found.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.util.DisplayUtil;

public class TitleBar extends RelativeLayout {
	static final String TAG = TitleBar.class.getSimpleName();
	public TitleBar(Context context) {
		super(context);
		
		//set ID
		setId(11210100);
		setId(11210111);
		setBackgroundColor(Color.TRANSPARENT);
		
		// title text
		AutoSizeTextView tv = new AutoSizeTextView(context);
	    tv.setTypeface(FontStyles.getTypeface(0));
	    tv.setId(11210112);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(11210112));
	    // The lower bound is three quarters of the themed size: a 20sp theme size gives a minimum
	    // of 15sp.
	    tv.setMinTextSize(3f*FontStyles.getTextSize(11210112)/4f);
	    tv.setTextColor(ThemeColors.getColor(11210112));
	    tv.setGravity(Gravity.CENTER);
	    tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setPadding(0, 0, 0, 0);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Keeps 20dp clear on each side; the title spans the remaining width and is centered.
		params.setMargins(DisplayUtil.dpToPixels2(20f), 0, DisplayUtil.dpToPixels2(20f), 0);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(tv, params);
	}
	
	public void setText(String text) {
		View v = findViewById(11210112);
		if (v != null) {
			((TextView) v).setText(text);
		}
	}
	
	public void setTextColor(int color) {
		View v = findViewById(11210112);
		if (v != null) {
			((TextView) v).setTextColor(color);
		}
	}
	
}
