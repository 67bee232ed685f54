package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;

/**
 * A text with a check mark on its right. A click flips the mark and then tells the listener.
 * setChecked only changes the mark; it does not call the listener.
 */
public class CheckBoxField extends TextView {
	public interface CheckListener {
		public void onCheckedChanged(boolean checked);
	}

	private boolean checked = false;
	private CheckListener checkListener = null;

	public CheckBoxField(Context context, boolean checked, CheckListener listener) {
		super(context);
		init(checked, listener);
	}

	/**
	 * textAppearanceAttr is a theme attribute such as android.R.attr.textAppearanceLarge.
	 */
	public CheckBoxField(Context context, boolean checked, CheckListener listener, int textAppearanceAttr) {
		super(context);

		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(textAppearanceAttr, value, true)) {
			setTextAppearance(context, value.resourceId);
		}
		init(checked, listener);
	}

	private void init(boolean checked, CheckListener listener) {
		this.checked = checked;
		this.checkListener = listener;

		setTypeface(FontStyles.getTypeface(0));
		setClickable(true);
		// A subclass may replace this with its own click listener.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean check = !getChecked();
				setChecked(check);
				if (checkListener != null) {
					checkListener.onCheckedChanged(check);
				}
			}
		});
		updateCheckIcon();
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		updateCheckIcon();
	}

	public boolean getChecked() {
		return checked;
	}

	public CheckListener getOnCheckListener() {
		return checkListener;
	}

	/**
	 * Space between the text and the check mark, in pixels.
	 */
	public void setIconPadding(int padding) {
		setCompoundDrawablePadding(padding);
	}

	/**
	 * Drawable resource of the check mark for the given state.
	 */
	protected int getCheckIcon(boolean check) {
		return check ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background;
	}

	private void updateCheckIcon() {
		setCompoundDrawablesWithIntrinsicBounds(0, 0, getCheckIcon(checked), 0);
	}
}
