package com.zennenor.android.rasmobile.activity.password;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
 * Lock screen started by BaseActivity.onResume (request 20480, LOCK_MODE 3) while the password
 * lock is on. A matching password returns result code 5, which BaseActivity takes as unlocked.
 * A wrong one is reported and the screen stays.
 */
public class PasswordLockUnlockActivity extends BaseActivity {
	// The lock screen on display, or null once it is destroyed.
	private static PasswordLockUnlockActivity shownInstance = null;
	private static boolean lockScreenShown = false;
	
	private EditText passwordText = null;
	
	/**
	 * A lock screen that is already finishing no longer counts as shown.
	 */
	public static void refreshLockState() {
		lockScreenShown = (shownInstance != null) && !shownInstance.isFinishing();
	}
	
	public static boolean isLockScreenShown() {
		return lockScreenShown;
	}
	
	/**
	 * The lock screen never locks itself.
	 */
	@Override
	public boolean allowLock() {
		return false;
	}
	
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		shownInstance = this;
		lockScreenShown = true;
		
		if (!DeviceUtil.isHoneycombSizedScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(ThemeColors.getColor(11212000));
		layout.setPadding(DisplayUtil.dpToPixels2(20), DisplayUtil.dpToPixels2(20), DisplayUtil.dpToPixels2(20), 0);
		setContentView(layout);
		
		TextView label = new TextView(this);
		label.setText(getString(R.string.RS_PASSWORD));
		label.setTextColor(ThemeColors.getColor(11214112));
		layout.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		passwordText = new EditText(this);
		passwordText.setSingleLine();
		passwordText.setHint(getString(R.string.RS_PASSWORD_HINT));
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkPassword();
					return true;
				}
				return false;
			}
		});
		layout.addView(passwordText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		Button okButton = new Button(this);
		okButton.setText(getString(R.string.RS_OK));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkPassword();
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.topMargin = DisplayUtil.dpToPixels2(10);
		layout.addView(okButton, buttonParams);
	}
	
	/**
	 * Compares the input with the stored password. A match returns 5 to the activity that started
	 * this screen; a mismatch clears the field and stays.
	 */
	private void checkPassword() {
		String password = passwordText.getText().toString();
		
		if (password.equals(AppSettings.getInstance().getPassword())) {
			setResult(5);
			finish();
		} else {
			passwordText.setText("");
			Toast.makeText(this, "Wrong password", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Back leaves the app instead of returning to the locked screen below.
	 */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}
	
	@Override
	protected void onDestroy() {
		if (shownInstance == this) {
			shownInstance = null;
			lockScreenShown = false;
		}
		super.onDestroy();
	}
}
