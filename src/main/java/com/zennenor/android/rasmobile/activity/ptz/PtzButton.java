package com.zennenor.android.rasmobile.activity.ptz;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennenor.android.rasmobile.activity.widget.ViewAnimator;
import com.tbeye.android.tbmobile.R;

/**
 * The PTZ area over the video. In arrow mode it shows a pad of eight direction keys (ids
 * 11213311..11213318, commands 0..7); in panel mode the keys are hidden and the whole area takes
 * touches. The area itself has no id, so a click outside the keys is told apart from a key. Click,
 * long click and touch listeners are shared by the area and its keys. The middle of the pad holds
 * the one-shot focus key (11213338) for lenses that have it.
 */
public class PtzButton extends RelativeLayout {
	private static final String TAG = PtzButton.class.getSimpleName();

	/** Cell of each command in the 3x3 pad, as column and row. */
	private static final int[][] CELLS = {
		{ 1, 0 }, { 1, 2 }, { 0, 1 }, { 2, 1 },
		{ 0, 0 }, { 2, 0 }, { 0, 2 }, { 2, 2 },
	};

	private RelativeLayout pad = null;
	private PtzCommandButton[] keys = new PtzCommandButton[8];
	private ImageView focusKey = null;
	private int padWidth = 0;
	private int padHeight = 0;

	public PtzButton(final Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Builds the pad with its eight keys; it starts in panel mode.
	 */
	public void initialize() {
		pad = new RelativeLayout(getContext());
		final RelativeLayout.LayoutParams padParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		padParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(pad, padParams);

		for (int i = 0; i < keys.length; i++) {
			keys[i] = new PtzCommandButton(getContext(), i);
			keys[i].setId(11213311 + i);
			pad.addView(keys[i]);
		}
		focusKey = new ImageView(getContext());
		focusKey.setId(11213338);
		focusKey.setImageResource(R.drawable.mint_p_ptz_autofocus);
		focusKey.setClickable(true);
		focusKey.setVisibility(View.GONE);
		pad.addView(focusKey);
		layoutKeys();
		pad.setVisibility(View.GONE);
	}

	private void layoutKeys() {
		final int cellWidth = padWidth / 3;
		final int cellHeight = padHeight / 3;
		for (int i = 0; i < keys.length; i++) {
			final RelativeLayout.LayoutParams keyParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
			keyParams.leftMargin = cellWidth * CELLS[i][0];
			keyParams.topMargin = cellHeight * CELLS[i][1];
			keys[i].setLayoutParams(keyParams);
		}
		final RelativeLayout.LayoutParams focusParams = new RelativeLayout.LayoutParams(cellWidth, cellHeight);
		focusParams.leftMargin = cellWidth;
		focusParams.topMargin = cellHeight;
		focusKey.setLayoutParams(focusParams);
	}

	public void setOneShotFocusEnabled(final boolean enabled) {
		focusKey.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void switchToArrowMode(final boolean animate) {
		pad.setVisibility(View.VISIBLE);
		if (animate) {
			ViewAnimator.fadeSlideVertical(pad, true, 0);
		}
	}

	public void switchToPanelMode(final boolean animate) {
		if (animate && pad.getVisibility() == View.VISIBLE) {
			ViewAnimator.fadeSlideVertical(pad, false, 0);
		}
		pad.setVisibility(View.GONE);
	}

	/**
	 * Sizes the area (-1 fills the parent) and the pad; a wide pad keeps the given minimum
	 * rectangle, otherwise it is the square of the smaller side.
	 */
	public void applyLayout(final boolean wide, final int width, final int height, final int minWidth, final int minHeight) {
		applyLayoutWithMargins(wide, width, height, minWidth, minHeight, 0, 0, 0, 0);
	}

	public void applyLayoutWithMargins(final boolean wide, final int width, final int height,
			final int minWidth, final int minHeight,
			final int leftMargin, final int topMargin, final int rightMargin, final int bottomMargin) {
		final ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = width;
			params.height = height;
			setLayoutParams(params);
		}

		if (wide) {
			padWidth = minWidth;
			padHeight = minHeight;
		} else {
			padWidth = padHeight = Math.min(minWidth, minHeight);
		}
		final RelativeLayout.LayoutParams padParams = new RelativeLayout.LayoutParams(padWidth, padHeight);
		padParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		padParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		pad.setLayoutParams(padParams);
		layoutKeys();
	}

	@Override
	public void setOnClickListener(final View.OnClickListener listener) {
		super.setOnClickListener(listener);
		for (PtzCommandButton key : keys) {
			if (key != null) {
				key.setOnClickListener(listener);
			}
		}
		if (focusKey != null) {
			focusKey.setOnClickListener(listener);
		}
	}

	@Override
	public void setOnLongClickListener(final View.OnLongClickListener listener) {
		super.setOnLongClickListener(listener);
		for (PtzCommandButton key : keys) {
			if (key != null) {
				key.setOnLongClickListener(listener);
			}
		}
	}

	@Override
	public void setOnTouchListener(final View.OnTouchListener listener) {
		super.setOnTouchListener(listener);
		for (PtzCommandButton key : keys) {
			if (key != null) {
				key.setOnTouchListener(listener);
			}
		}
	}
}
