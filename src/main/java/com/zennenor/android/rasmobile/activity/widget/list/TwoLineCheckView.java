package com.zennenor.android.rasmobile.activity.widget.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.widget.item.DeviceItemView;
import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * List row with a name and an address on two lines and a check box on the right. The list owns the
 * check state: the box takes no focus, so taps go to the row and the list's item click.
 */
public class TwoLineCheckView extends LinearLayout {
	private TextView text1 = null;
	private TextView text2 = null;
	private CheckBox checkBox = null;

	public TwoLineCheckView(Context context) {
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(DisplayUtil.dpToPixels2(56f));
		setPadding(DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f), DisplayUtil.dpToPixels2(8f), DisplayUtil.dpToPixels2(6f));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));

		text1 = DeviceItemView.createText(context, 11211412);
		texts.addView(text1);
		text2 = DeviceItemView.createText(context, 11211414);
		texts.addView(text2);

		checkBox = new CheckBox(context);
		checkBox.setFocusable(false);
		checkBox.setClickable(false);
		addView(checkBox, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getText1() {
		return text1;
	}

	public TextView getText2() {
		return text2;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}
}
