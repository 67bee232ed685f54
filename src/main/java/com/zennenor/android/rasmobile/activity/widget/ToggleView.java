package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * A check mark alone. It does not flip itself on a click: the owner calls toggle() from its click
 * listener.
 */
public class ToggleView extends ImageView implements Checkable {
	private boolean checked = false;

	public ToggleView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		updateImage();
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		updateImage();
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private void updateImage() {
		setImageResource(checked ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
	}
}
