package com.zennenor.android.rasmobile.activity.site;

import android.content.Context;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField;
import com.zennenor.android.rasmobile.activity.widget.field.InputRow;
import com.zennenor.android.rasmobile.activity.widget.item.DeviceNameHeader;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

/**
 * Builds the rows of the site and site group forms. Every row carries the id it is given, because
 * the forms look their rows up by id.
 */
public class SiteFieldFactory {

	/**
	 * A check row; the listener hears the user's taps.
	 */
	public static CheckBoxField createCheckRow(Context context, int id, String label, boolean checked, CheckBoxField.CheckListener listener) {
		CheckBoxField field = new CheckBoxField(context, checked, listener);
		field.setId(id);
		field.setText(label);
		field.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(11212210));
		field.setTextColor(ThemeColors.getColor(11212210));
		field.setBackgroundColor(ThemeColors.getColor(11212200));
		field.setGravity(Gravity.CENTER_VERTICAL);
		field.setMinimumHeight(DisplayUtil.dpToPixels2(48f));
		field.setPadding(DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f), DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f));
		return field;
	}

	/**
	 * A section title, drawn like the section headers of the settings screen.
	 */
	public static View createGroupHeader(Context context, int id, String title) {
		DeviceNameHeader header = new DeviceNameHeader(context);
		header.setId(id);
		header.setBackgroundColor(ThemeColors.getColor(11212100));
		header.getText().setTextColor(ThemeColors.getColor(11212110));
		header.getText().setText(title);
		return header;
	}

	public static InputRow createInputRow(Context context, int id, String label, String hint, TextWatcher watcher) {
		return createTypedInputRow(context, id, label, hint, false, false, watcher);
	}

	/**
	 * numeric takes digits only; password hides what is typed. The watcher hears every change of the
	 * row's text.
	 */
	public static InputRow createTypedInputRow(Context context, int id, String label, String hint, boolean numeric, boolean password, TextWatcher watcher) {
		InputRow row = new InputRow(context);
		row.setId(id);
		row.setText(label);
		row.setEditTextHint(hint);
		if (numeric) {
			row.setEditTextAsNumber(true);
		}
		if (password) {
			row.setEditTextAsCrypto(true);
		}
		if (watcher != null) {
			EditText editText = (EditText) row.findViewById(R.id.edit_text_field);
			editText.addTextChangedListener(watcher);
		}
		return row;
	}
}
