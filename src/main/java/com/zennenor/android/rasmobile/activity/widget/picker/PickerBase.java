package com.zennenor.android.rasmobile.activity.widget.picker;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.zennenor.android.rasmobile.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of number wheels, 80dp wide each. When the user turns a wheel, the listener hears the
 * wheel's index (0 is the leftmost) and its new position, counted from the wheel's first value.
 */
public abstract class PickerBase extends LinearLayout {
	public interface OnPositionChangedListener {
		public void onPositionChanged(int wheel, int position);
	}

	private List<NumberPicker> wheels = new ArrayList<NumberPicker>();
	private OnPositionChangedListener positionListener = null;

	public PickerBase(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Adds a wheel on the right that shows the values min to max.
	 */
	protected NumberPicker addWheel(int min, int max) {
		final int wheel = wheels.size();

		NumberPicker picker = new NumberPicker(getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// The wheels are turned, not typed into.
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				onWheelChanged(wheel);
				if (positionListener != null) {
					positionListener.onPositionChanged(wheel, newVal - picker.getMinValue());
				}
			}
		});

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.dpToPixels2(80.0f) - 2, LayoutParams.WRAP_CONTENT);
		lp.setMargins(1, 0, 1, 0);
		addView(picker, lp);
		wheels.add(picker);

		return picker;
	}

	/**
	 * Runs after a wheel was turned, before the listener hears of it.
	 */
	protected void onWheelChanged(int wheel) {
	}

	public void setOnPostionChangedListener(OnPositionChangedListener listener) {
		this.positionListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (NumberPicker picker : wheels) {
			picker.setEnabled(enabled);
		}
	}
}
