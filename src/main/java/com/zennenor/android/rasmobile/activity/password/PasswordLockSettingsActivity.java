/*
 * Builds, in code, a form with a lock checkbox and two password rows above a Save and Cancel bar.
 * The checkbox starts from AppSettings and enables the password rows only while it is checked.
 * Save checks the entries, updates AppSettings, writes it, returns RESULT_OK and closes. Cancel
 * goes through back handling without setting a result here.
 */
package com.zennenor.android.rasmobile.activity.password;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.BaseActivity;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.tbeye.android.tbmobile.R;

/**
 * Turns the password lock on or off, started from Settings (request 11218102). Turning it on
 * needs the same password entered twice. Save stores the choice in AppSettings and writes
 * settings.xml, where the password is kept through PasswordCodec.
 */
public class PasswordLockSettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Views built in onCreate; they are null before it runs, so setPasswordEnabled and save rely
	 * on onCreate having run.
	 */
	private CheckBox useLockBox = null;
	private EditText passwordText = null;
	private EditText confirmText = null;
	private Button saveButton = null;
	private Button cancelButton = null;
	
	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}
	
	@Override
	protected ViewGroup createContainer() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setId(11210100);
		titleBar.setText(getString(R.string.RS_PASSWORD_LOCK));
		
		return titleBar;
	}
	
	/**
	 * Adds a label with a 10 dp top margin and a one-line masked text field to the form, and
	 * returns the field; both rows get the same hint.
	 */
	private EditText createPasswordRow(LinearLayout layout, String label) {
		TextView labelView = new TextView(this);
		labelView.setText(label);
		labelView.setTextColor(ThemeColors.getColor(11214112));
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		labelParams.topMargin = DisplayUtil.dpToPixels2(10);
		layout.addView(labelView, labelParams);
		
		EditText editText = new EditText(this);
		editText.setSingleLine();
		editText.setHint(getString(R.string.RS_PASSWORD_HINT));
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		return editText;
	}
	
	/**
	 * The password rows can be edited only while the lock is checked.
	 */
	private void setPasswordEnabled(boolean enabled) {
		passwordText.setEnabled(enabled);
		confirmText.setEnabled(enabled);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Smaller screens are held in portrait; screens that DeviceUtil counts as Honeycomb-sized
		// keep free rotation.
		if (!DeviceUtil.isHoneycombSizedScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		RelativeLayout topLayout = new RelativeLayout(this);
		topLayout.setBackgroundColor(ThemeColors.getColor(11212000));
		setContentView(topLayout);
		
		// Button bar, at the bottom
		LinearLayout buttonBar = new LinearLayout(this);
		// The id lets the scroll view be placed above the bar with RelativeLayout.ABOVE; without
		// it the form would run under the buttons.
		buttonBar.setId(600);
		buttonBar.setBackgroundResource(android.R.drawable.bottom_bar);
		buttonBar.setPadding(DisplayUtil.dpToPixels2(4), DisplayUtil.dpToPixels2(5), DisplayUtil.dpToPixels2(4), DisplayUtil.dpToPixels2(1));
		RelativeLayout.LayoutParams buttonBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		buttonBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		topLayout.addView(buttonBar, buttonBarParams);
		
		saveButton = new Button(this);
		saveButton.setText(getString(R.string.RS_SAVE));
		saveButton.setOnClickListener(this);
		// Equal weights of 1.0 split the bar width evenly between Save and Cancel.
		buttonBar.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		
		cancelButton = new Button(this);
		cancelButton.setText(getString(R.string.RS_CANCEL));
		cancelButton.setOnClickListener(this);
		buttonBar.addView(cancelButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		
		// Form, above the button bar
		ScrollView scrollView = new ScrollView(this);
		// MATCH_PARENT height with the ABOVE rule fills the space from the top down to the button
		// bar, and the scroll view lets a taller form scroll instead of being cut off.
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		scrollParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		scrollParams.addRule(RelativeLayout.ABOVE, buttonBar.getId());
		topLayout.addView(scrollView, scrollParams);
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(DisplayUtil.dpToPixels2(20), DisplayUtil.dpToPixels2(10), DisplayUtil.dpToPixels2(20), DisplayUtil.dpToPixels2(10));
		scrollView.addView(layout);
		
		useLockBox = new CheckBox(this);
		useLockBox.setText(getString(R.string.RS_PASSWORD_LOCK));
		useLockBox.setTextColor(ThemeColors.getColor(11214112));
		layout.addView(useLockBox, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		passwordText = createPasswordRow(layout, getString(R.string.RS_PASSWORD));
		confirmText = createPasswordRow(layout, "Confirm password");
		
		// The state is set and the rows enabled before the listener is attached, so the listener
		// only handles later changes.
		useLockBox.setChecked(AppSettings.getInstance().isUsePasswordLock());
		setPasswordEnabled(useLockBox.isChecked());
		useLockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setPasswordEnabled(isChecked);
			}
		});
	}
	
	/**
	 * On: both entries must be the same and not empty, else the reason is shown and the screen
	 * stays. Off: the lock is turned off. Either way settings.xml is written before closing.
	 */
	private void save() {
		AppSettings settings = AppSettings.getInstance();
		
		// Only the checked path reads the fields, e.g. an empty password stops with the hint
		// shown, and "abc" against "abd" clears just the confirm field and keeps the screen open.
		if (useLockBox.isChecked()) {
			String password = passwordText.getText().toString();
			
			if (password.length() == 0) {
				Toast.makeText(this, getString(R.string.RS_PASSWORD_HINT), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!password.equals(confirmText.getText().toString())) {
				confirmText.setText("");
				Toast.makeText(this, "The passwords do not match", Toast.LENGTH_SHORT).show();
				return;
			}
			
			settings.setPassword(password);
			settings.setUsePasswordLock(true);
		} else {
			// Turning the lock off changes only the flag; the stored password is left as it is.
			settings.setUsePasswordLock(false);
		}
		
		// Reached only after the checks pass or the lock was turned off, so settings.xml is never
		// written with a rejected entry.
		settings.save(this);
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// Buttons are told apart by identity, since this activity is the click listener of both.
		if (v == saveButton) {
			save();
		} else if (v == cancelButton) {
			// Leaves through the normal back handling and sets no result here.
			onBackPressed();
		}
	}
}
