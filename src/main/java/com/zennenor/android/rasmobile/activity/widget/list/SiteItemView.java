package com.zennenor.android.rasmobile.activity.widget.list;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.widget.item.DeviceItemView;
import com.zennenor.android.rasmobile.util.DisplayUtil;

/**
 * List row with a site's name and address on two lines and two buttons on the right. Both buttons
 * are direct children of the row, so a click handler finds the row as the button's parent.
 */
public class SiteItemView extends LinearLayout {
	private TextView text1 = null;
	private TextView text2 = null;
	private Button buttonLeft = null;
	private Button buttonRight = null;

	public SiteItemView(Context context) {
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

		buttonLeft = createButton(context);
		addView(buttonLeft, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		buttonRight = createButton(context);
		addView(buttonRight, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private static Button createButton(Context context) {
		Button button = new Button(context);
		// A focusable button would keep the list from handling the row.
		button.setFocusable(false);
		return button;
	}

	public TextView getText1() {
		return text1;
	}

	public TextView getText2() {
		return text2;
	}

	public Button getButtonLeft() {
		return buttonLeft;
	}

	public Button getButtonRight() {
		return buttonRight;
	}

	/**
	 * Label of the right button.
	 */
	public void setTextRight(String text) {
		buttonRight.setText(text);
	}
}
