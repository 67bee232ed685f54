package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text that shrinks its text size, down to the minimum, until the text fits the
 * width. The size set through setTextSize is the largest it uses.
 */
public class AutoSizeTextView extends TextView {
	// Both sizes are in pixels.
	private float maxTextSize = 0f;
	private float minTextSize = 0f;

	public AutoSizeTextView(Context context) {
		super(context);
		maxTextSize = getTextSize();
		minTextSize = maxTextSize;
	}

	/**
	 * The size is in SP, like the title's setTextSize call.
	 */
	public void setMinTextSize(float size) {
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
		fitText(getWidth());
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		fitText(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			fitText(w);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(getWidth());
	}

	private void fitText(int width) {
		// Also reached from the TextView constructor, before the sizes are set.
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0 || maxTextSize <= 0f) {
			return;
		}

		String text = getText().toString();
		TextPaint paint = new TextPaint(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		while (size > minTextSize && paint.measureText(text) > available) {
			size = Math.max(minTextSize, size - 1f);
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
