/*
 * A vertical row of a one-line label over a one-line EditText, on the theme background with 12 dp
 * side and 6 dp top and bottom padding. The setters act on the EditText directly. setInputType
 * replaces the whole input type, so setEditTextAsNumber and setEditTextAsCrypto overwrite each
 * other, and the last call wins.
 */
package com.zennenor.android.rasmobile.activity.widget.field;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.theme.FontStyles;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

/**
 * Form row: a label over a one-line text field. The field has the id R.id.edit_text_field, which
 * the forms use to find it inside the row.
 */
public class InputRow extends LinearLayout {
	private TextView label = null;
	private EditText editText = null;

	public InputRow(Context context) {
		super(context);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(ThemeColors.getColor(11212200));
		setPadding(DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f), DisplayUtil.dpToPixels2(12f), DisplayUtil.dpToPixels2(6f));

		label = new TextView(context);
		label.setTypeface(FontStyles.getTypeface(0));
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontStyles.getTextSize(11212210));
		label.setTextColor(ThemeColors.getColor(11212210));
		label.setSingleLine();
		addView(label, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		editText = new EditText(context);
		// Every row gives its field this same id, so a lookup has to start from the row, as
		// SiteFieldFactory's findViewById on the row does.
		editText.setId(R.id.edit_text_field);
		editText.setSingleLine();
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		addView(editText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Sets the label.
	 */
	public void setText(String text) {
		label.setText(text);
	}

	public void setEditText(String text) {
		editText.setText(text);
	}

	public String getEditText() {
		// An empty field returns an empty string.
		return editText.getText().toString();
	}

	public void setEditTextHint(String hint) {
		editText.setHint(hint);
	}

	public void setEditTextCharacterLimit(int maxLength) {
		// Replaces any filters already on the field with this one length limit.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
	}

	public void setEditTextAsNumber(boolean numeric) {
		// Passing false restores plain text and drops a password variation set earlier.
		editText.setInputType(numeric ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * A crypto field hides what is typed, like a password.
	 */
	public void setEditTextAsCrypto(boolean crypto) {
		// For example, setEditTextAsNumber(true) followed by setEditTextAsCrypto(true) gives a
		// text password field, because the class is reset to text and is no longer a number.
		editText.setInputType(crypto ? (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) : InputType.TYPE_CLASS_TEXT);
	}

	/**
	 * Disabling the row disables its text field too.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		editText.setEnabled(enabled);
	}
}
