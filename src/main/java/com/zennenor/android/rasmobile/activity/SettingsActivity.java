/*
 * Builds the settings screen in code as one scrolling column of sections, each a vertical
 * LinearLayout of header, value, toggle and action rows separated by dividers. Sections are shown
 * or hidden by OEM branding checks and by which named commands CommandRegistry reports as done.
 * Toggles write straight into the AppSettings singleton, value rows open text or choice dialogs
 * through DialogManager whose OK handlers also write AppSettings, and refreshValues copies
 * AppSettings back into the rows. onResume loads settings and registers this activity as the
 * settings listener, onSettingsChanged posts a refresh to the main-thread handler, and onPause
 * drops the listener and saves. Text entered in the server-address dialog is first offered to
 * applyDebugCommand, and the static BusyGuard flag blocks a second child screen until
 * onActivityResult, onCreate or onDestroy clears it.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.BuildInfo;
import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.OemBranding;
import com.zennenor.android.rasmobile.OemIdType;
import com.zennenor.android.rasmobile.activity.common.CommandRegistry;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.password.PasswordLockSettingsActivity;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.CopyrightView;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.item.ActionItemView;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField;
import com.zennenor.android.rasmobile.activity.widget.item.DeviceItemView;
import com.zennenor.android.rasmobile.activity.widget.item.DeviceNameHeader;
import com.zennenor.android.rasmobile.activity.widget.item.DualTextItemView;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteListCodec;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.CodePageUtil;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisplayUtil;
import com.zennenor.android.redx.CodePage;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.util.ConnectionUtil;
import com.tbeye.android.tbmobile.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class SettingsActivity extends BaseActivity
implements View.OnClickListener, AppSettings.SettingsListener{
	/**
	 * Tag for the Log.i calls in onRequestPermissionsResult.
	 */
	private static final String logTag = SettingsActivity.class.getSimpleName();
	
	/**
	 * Base path on external storage; exportSettings appends "." and the brand name, so with a
	 * brand name B the written file is Setup.B in the external storage root.
	 */
	private static final String setupFilePath = Environment.getExternalStorageDirectory().getPath() + "/Setup";
	
	// Keeps a second screen from being started while one is already being opened.
	private static class BusyGuard {
		/**
		 * Static, so the flag is shared by every instance of this activity and outlives a
		 * recreated one; that is why onCreate and onDestroy both clear it.
		 */
		private static Boolean busy = false;
		
		/**
		 * Callers in this file check isBusy and then call acquire as two separate steps; each of
		 * those callers runs on the main thread.
		 */
		public static boolean isBusy() {
			return busy;
		}
		
		/**
		 * Sets the flag; each path that calls this either returns early with release or leaves the
		 * flag set until onActivityResult releases it.
		 */
		public static synchronized void acquire() {
			synchronized (busy) {
				busy = true;
			}
		}
		
		/**
		 * Called from onActivityResult for every request code, from exportSettings failure paths,
		 * and from onCreate and onDestroy.
		 */
		public static synchronized void release() {
			synchronized (busy) {
				busy = false;
			}
		}
	};
	
	/**
	 * The toggle fields are assigned by the section builders in onCreate and read without null
	 * checks by refreshValues, so refreshValues must not run before onCreate has built the
	 * sections.
	 */
	CheckBoxField vibrateItem = null;
	CheckBoxField soundItem = null;
	
	CheckBoxField cellularDataItem = null;
	CheckBoxField bandwidthLimitItem = null;
	
	CheckBoxField reverseItem = null;
	
	DualTextItemView passwordLockItem = null;
	
	/**
	 * Section containers are kept as fields so the command runnables registered in onCreate can
	 * change their visibility after the screen is built.
	 */
	LinearLayout howToUseLayout = null;			// 11218021 : TextItem
	LinearLayout serverLayout = null;			// 11218031 : TextItem
	LinearLayout fenQuerierLayout = null;		// 11218034 : ActionItem
	LinearLayout natDiscoveryLayout = null;		// 11218035 : ActionItem
	LinearLayout viewLayout = null;				// 11218051 : TextItem
	LinearLayout pushServerLayout = null;		// 11218041 : TextItem
	LinearLayout pushLayout = null;				// 11218061 : TextItem
	LinearLayout networkLayout = null;			// 11218081 : TextItem
	LinearLayout ptzLayout = null;				// 11218091 : TextItem
	LinearLayout backupLayout = null;			// 11218071 : TextItem
	LinearLayout passwordLayout = null;			// 11218101 : TextItem
	LinearLayout aboutLayout = null;			// 11218111 : TextItem
	LinearLayout etcLayout = null;				// 11218120 : TextItem
	
	/**
	 * Serializes every site from SiteManager to JSON with SiteListCodec, writes it to the branded
	 * setup file, then opens a share chooser with that file attached under request code 11218072.
	 * On success the busy flag stays set until onActivityResult releases it; on any serialization
	 * or write failure it shows a toast, releases the flag and returns without opening the
	 * chooser.
	 */
	private void exportSettings() {
		// A second request while another child screen or the chooser is pending returns with no
		// message.
		if (BusyGuard.isBusy() == true)
			return;
		else
			BusyGuard.acquire();
		
		String exportData = null;
		
		// serializing
		try {
			// The whole site list goes into one JSON string, so the file holds every stored site
			// at once.
			exportData = SiteListCodec.buildSiteListJson(SiteManager.getInstance().getAllSites());
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			BusyGuard.release();
			return;
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			BusyGuard.release();
			return;
		}
		
		// Example: with brand name B the target is the external storage path plus "/Setup.B"; an
		// existing file of that name is overwritten.
		File settingsFile = new File(setupFilePath + "." + OemBranding.OemChecks.getBrandName());
		
		// write
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(settingsFile);
			// String.getBytes() with no argument encodes with the platform default charset.
			out.write(exportData.getBytes());
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			BusyGuard.release();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.RS_FILE_IO_FAILURE, Toast.LENGTH_SHORT).show();
			BusyGuard.release();
			return;
		}
		
		finally {
			// The finally block runs on success and on the failure returns alike, closing the
			// stream if it was opened; an error from that close is only printed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// setting mail
		Uri uri = Uri.parse("file://" + settingsFile.getAbsolutePath());
		
		// Time is the platform's legacy time class; setToNow fills it with the current local time.
		Time now = new Time();
		now.setToNow();
		
		// format3339(false) gives an RFC 3339 timestamp that includes the time of day, used in
		// both the subject and the body.
		String timeLabel = now.format3339(false);
		
		String subjectFormat = "[%s] Setting, %s";
		String messageFormat = "%s";
		
		// The subject becomes "[<app name>] Setting, <timestamp>" and the body is just the
		// timestamp.
		String subject = String.format(subjectFormat, getString(R.string.APP_NAME), timeLabel);
		String message = String.format(messageFormat, timeLabel);
		
		// ACTION_SEND with the file as EXTRA_STREAM lets any app accepting that MIME type receive
		// the file, not only mail apps.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		
		// The MIME type comes from branding, and it decides which apps the chooser lists.
		emailIntent.setType(OemBranding.OemChecks.getMimeType());
		
		// The request code equals the backup action row's id, so onClick,
		// onRequestPermissionsResult and onActivityResult all match on the same number.
		startActivityForResult(
			Intent.createChooser(emailIntent, getString(R.string.RS_EXPORT_SETTINGS_CONFIRM))
			, 11218072);
	}
	
	/**
	 * Builds an unchecked CheckBoxField with the large text appearance and a 66 dp minimum height;
	 * the given listener receives each change of the checked state.
	 */
	private CheckBoxField createToggleItem(final int id, final String text, CheckBoxField.CheckListener listener) {
		CheckBoxField item = new CheckBoxField(this, false, listener, android.R.attr.textAppearanceLarge);
		
		item.setId(id);
		item.setText(text);
		item.setMinimumHeight(DisplayUtil.dpToPixels2(66.0F));
		item.setGravity(Gravity.CENTER_VERTICAL);
		
		return item;
	}
	
	/**
	 * Header row painted with theme colors; the id lets findViewById locate it later.
	 */
	private DeviceNameHeader createTextItem(final int id, final String text) {
		DeviceNameHeader item = new DeviceNameHeader(this);
		
		item.setId(id);
		item.setBackgroundColor(ThemeColors.getColor(11212100));
		item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		item.getText().setTextColor(ThemeColors.getColor(11212110));
		item.getText().setText(text);
		item.setVisibility(View.VISIBLE);

		return item;
	}
	
	/**
	 * Two-text row: text1 holds the fixed label, text2 is left for refreshValues to fill with the
	 * current value.
	 */
	private DeviceItemView createValueItem(final int id, final String text, View.OnClickListener listener) {
		DeviceItemView item = new DeviceItemView(this);
		
		item.setId(id);
		item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		item.getText1().setText(text);
		item.setOnClickListener(listener);
		
		return item;
	}

	/**
	 * Clicks go to this activity's onClick switch, so an action row with a new id needs a matching
	 * case there or it does nothing.
	 */
	private ActionItemView createActionItem(final int id, final String text) {
		ActionItemView item = new ActionItemView(this);
		
		item.setId(id);
		item.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		item.getText().setText(text);
		item.setOnClickListener(this);
		
		return item;
	}
	
	/**
	 * One branding gets a 2-pixel drawable divider, all others a 1-pixel light grey line;
	 * LayoutParams heights are raw pixels, not dp.
	 */
	private View createDivider() {
		View divider = new View(this);
		if (OemBranding.OemFeatures.isOtherOem() == true) {
			divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2));
			divider.setBackgroundResource(R.drawable.mint_list_divider);
		} else {
			divider.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));
			divider.setBackgroundColor(Color.rgb(202, 202, 202));
		}
		return divider;
	}
	
	/**
	 * Both the header and the action row get empty text here; the action row id 11218022 opens
	 * HowToUseActivity from onClick.
	 */
	private LinearLayout createHowToUseSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createTextItem(11218021, ""));
		layout.addView(createDivider());
		layout.addView(createActionItem(11218022, ""));
		layout.addView(createDivider());
		
		return layout;
	}
	
	/**
	 * The address and port rows show values only when branding makes the FEN server visible,
	 * because refreshValues fills them under that same check.
	 */
	private LinearLayout createServerSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		// Header label is the branded FEN name followed by the server string.
		layout.addView(createTextItem(11218031, OemBranding.OemLabels.getFenName() + " " + getString(R.string.RS_SERVER)));
		
		layout.addView(createDivider());
		
		layout.addView(createValueItem(11218032, getString(R.string.RS_ADDRESS), this));
		
		layout.addView(createDivider());
		
		layout.addView(createValueItem(11218033, getString(R.string.RS_PORT), this));
		
		layout.addView(createDivider());

		return layout;
	}
	
	/**
	 * onCreate hides this section unless the Query command was already done; its runnable shows it
	 * when the command matches later.
	 */
	private LinearLayout createFenQuerierSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createActionItem(11218034, "FEN Querier"));
		
		layout.addView(createDivider());

		return layout;
	}
	
	/**
	 * Hidden by onCreate unless the HowAmI command was already done.
	 */
	private LinearLayout createNatDiscoverySection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createActionItem(11218035, "NAT Discovery"));
		
		layout.addView(createDivider());
		
		return layout;
	}
	
	/**
	 * onCreate hides this section unconditionally, yet refreshValues still fills its encoding row
	 * because the row exists inside the hidden layout.
	 */
	private LinearLayout createViewSection() {
		LinearLayout layout = new LinearLayout(this);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createTextItem(11218051, getString(R.string.RS_VIEW)));
		
		layout.addView(createDivider());

		layout.addView(createValueItem(11218052, getString(R.string.RS_CHARACTER_ENCODING), this));
		
		layout.addView(createDivider());

		return layout;
	}

	/**
	 * onCreate hides this section; it is shown only when the DeferredRunnable command is done,
	 * which a click on the push header can trigger.
	 */
	private LinearLayout createPushServerSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createTextItem(11218041, "Push Server"));
		
		layout.addView(createDivider());
		
		layout.addView(createValueItem(11218042, getString(R.string.RS_ADDRESS), this));
		
		layout.addView(createDivider());

		return layout;
	}
	
	/**
	 * Builds the push section: the vibrate and sound toggles write AppSettings as soon as they
	 * change, and the header click fires a command that can reveal the push server section.
	 */
	private LinearLayout createPushSection() {
		
		// vibrate
		vibrateItem = createToggleItem(11218062
									, getString(R.string.RS_VIBRATE)
									, new CheckBoxField.CheckListener() {
										@Override
										public void onCheckedChanged(boolean checked) {
											AppSettings.getInstance().setUsePushVibrate(checked);
										}
									});
		
		// sound
		soundItem = createToggleItem(11218061
									, getString(R.string.RS_SOUND)
									, new CheckBoxField.CheckListener() {
										@Override
										public void onCheckedChanged(boolean checked) {
											AppSettings.getInstance().setUsePushSound(checked);
										}
									});
		
		// Firing the DeferredRunnable command runs the runnable registered in onCreate, which
		// makes pushServerLayout visible.
		DeviceNameHeader headerText = createTextItem(11218061, getString(R.string.RS_PUSH_MESSAGES));
		headerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommandRegistry.getInstance().fire(
						DebugFlags.ActionFactories.DeferredRunnableAction.className);
			}
		});
		
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(headerText);

		// The recipient row exists only under this branding check, so refreshValues and onClick
		// find no view with id 11218064 otherwise, and refreshValues checks for null.
		if (OemBranding.OemChecks.supportsRecipientPhoneNumber() == true) {				
			layout.addView(createDivider());
			layout.addView(createValueItem(11218064, getString(R.string.RS_EDIT_RECIPIENT_PHONE_NUMBER), this));
		}
		
		layout.addView(createDivider());

		layout.addView(vibrateItem);

		layout.addView(createDivider());

		layout.addView(soundItem);
		
		layout.addView(createDivider());

		return layout;
	}

	/**
	 * Builds the network section; both toggles save on each change and refreshValues sets them
	 * back from AppSettings on resume and on settings changes.
	 */
	private LinearLayout createNetworkSection() {
		
		// cellular data
		cellularDataItem = createToggleItem(11218082
									, getString(R.string.RS_CELLULAR_DATA)
									, new CheckBoxField.CheckListener() {
										@Override
										public void onCheckedChanged(boolean checked) {
											// The cellular toggle writes the wifi-only flag, and
											// refreshValues reads isWifiOnly back into the same
											// box, so the box mirrors that flag in both
											// directions.
											AppSettings.getInstance().setIsWifiOnly(checked);
										}
									});
		
		// bandwidth limit
		bandwidthLimitItem = createToggleItem(11218083
									, getString(R.string.RS_BANDWIDTH_LIMIT)
									, new CheckBoxField.CheckListener() {
										@Override
										public void onCheckedChanged(boolean checked) {
											AppSettings.getInstance().setUseLowNetwork(checked);
											// Besides saving, the bandwidth toggle pushes the
											// value into RCore at once so the running core uses it
											// without waiting for a reload.
											RCore.getInstance().setLowNetwork(checked);
										}
									});
		
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		DeviceNameHeader headerText = createTextItem(11218081, getString(R.string.RS_NETWORK));
		// The header gets a click action only when the server section is hidden; firing
		// PlainRunnableAction runs the onCreate runnable that makes serverLayout visible.
		if (OemBranding.OemFeatures.isFenServerVisible() == false) {
			headerText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommandRegistry.getInstance().fire(
							DebugFlags.ActionFactories.PlainRunnableAction.className);
				}
			});
		}
		
		layout.addView(headerText);
		
		layout.addView(createDivider());

		layout.addView(cellularDataItem);
		
		layout.addView(createDivider());

		layout.addView(bandwidthLimitItem);
		
		layout.addView(createDivider());

		return layout;
	}
	
	/**
	 * Builds the PTZ section with one toggle that stores the reverse-gesture flag on each change.
	 */
	private LinearLayout createPtzSection() {
		reverseItem = createToggleItem(11218092
									, getString(R.string.RS_REVERSE)
									, new CheckBoxField.CheckListener() {
										@Override
										public void onCheckedChanged(boolean checked) {
											AppSettings.getInstance().setUsePtzReverseGesture(checked);
										}
									});
		
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createTextItem(11218091, getString(R.string.RS_PTZ_GESTURE)));
		
		layout.addView(createDivider());

		layout.addView(reverseItem);
		
		layout.addView(createDivider());

		return layout;
	}
	
	/**
	 * The export row id 11218072 goes through a permission check in onClick before exportSettings
	 * runs.
	 */
	private LinearLayout createBackupSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createTextItem(11218071, getString(R.string.RS_BACKUP)));
		
		layout.addView(createDivider());

		layout.addView(createActionItem(11218072, getString(R.string.RS_EXPORT_SETTINGS)));
		
		layout.addView(createDivider());

		return layout;
	}

	/**
	 * Builds the password section; passwordLockItem must be assigned before updatePasswordLabel,
	 * which dereferences it.
	 */
	private LinearLayout createPasswordSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createTextItem(11218101, getString(R.string.RS_PASSWORD_LOCK)));
		
		layout.addView(createDivider());
		
		passwordLockItem = new DualTextItemView(this);
		passwordLockItem.setId(11218102);
		passwordLockItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		passwordLockItem.getLeftText().setText(R.string.RS_PASSWORD_LOCK);
		// The initial ON text is replaced right away by updatePasswordLabel at the end of this
		// method.
		passwordLockItem.getRightText().setText(R.string.RS_ON);
		passwordLockItem.getRightText().setTextColor(ThemeColors.getColor(11218103));
		passwordLockItem.setOnClickListener(this);
		
		layout.addView(passwordLockItem);
		
		layout.addView(createDivider());
		
		updatePasswordLabel();

		return layout;
	}
	
	private LinearLayout createAboutSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		// RS_ABOUT is a format string with one %s filled by the app name.
		layout.addView(createTextItem(11218111, String.format(getString(R.string.RS_ABOUT), getString(R.string.APP_NAME))));
		
		layout.addView(createDivider());
		
		if (OemBranding.OemChecks.supportsTfa() == true) {
			final DeviceItemView deviceName = createValueItem(11218116, getString(R.string.RS_DEVICE_NAME), this);
			// The device name is filled here at build time and again on every refreshValues pass.
			deviceName.getText2().setText(AppSettings.getInstance().getDeviceName());
			
			layout.addView(deviceName);
			
			layout.addView(createDivider());
		}
		
		if (OemBranding.OemFeatures.isAlwaysEnabled() == true) {
			layout.addView(createActionItem(11218112, getString(R.string.RS_COPYRIGHT)));
			layout.addView(createDivider());
		}
		
		if (OemBranding.OemFeatures.isAlwaysEnabled() == true) {
			layout.addView(createActionItem(11218113, getString(R.string.RS_EULA)));
			layout.addView(createDivider());
		}
		
		layout.addView(createActionItem(11218114, getString(R.string.RS_OPEN_SOURCE_LICENSES)));
		layout.addView(createDivider());
		
		return layout;
	}
	
	/**
	 * Builds the extra tools section; onCreate hides it unless branding matches isInitOem or the
	 * Scanner command is done.
	 */
	private LinearLayout createEtcSection() {
		LinearLayout layout = new LinearLayout(this);
		
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.TRANSPARENT);
		
		layout.addView(createTextItem(11218120, "Etc."));
		
		layout.addView(createDivider());
		
		layout.addView(createActionItem(11218121, "Install Bonjour Browser"));
		
		layout.addView(createDivider());

		layout.addView(createActionItem(11218122, "Local Scanner"));
		
		layout.addView(createDivider());

		return layout;
	}
	
	/**
	 * Copies current AppSettings values into the rows. Rows that exist only under branding
	 * conditions are looked up by id and checked for null, while the toggles are used directly
	 * because onCreate always creates them. It touches views, so it must run on the main thread,
	 * which scheduleRefresh and onResume both ensure.
	 */
	private void refreshValues() {
		String fenAddress = AppSettings.getInstance().getDvrnsAddress();
		int fenPort = AppSettings.getInstance().getDvrnsPort();
		
		// FEN 
		if (OemBranding.OemFeatures.isFenServerVisible() == true) {
			// Text2 of the address row shows the stored address; the port is shown as its decimal
			// string, e.g. 5000 becomes "5000".
			DeviceItemView itemFenAddress = (DeviceItemView)findViewById(11218032);
			if (itemFenAddress != null)
				itemFenAddress.getText2().setText(fenAddress);
			
			DeviceItemView itemFenPort = (DeviceItemView)findViewById(11218033);
			if (itemFenPort != null)
				itemFenPort.getText2().setText(Integer.toString(fenPort));
		}
		
		vibrateItem.setChecked(AppSettings.getInstance().isUsePushVibrate());
		soundItem.setChecked(AppSettings.getInstance().isUsePushSound());
		
		cellularDataItem.setChecked(AppSettings.getInstance().isWifiOnly());
		bandwidthLimitItem.setChecked(AppSettings.getInstance().isUseLowNetwork());
		
		reverseItem.setChecked(AppSettings.getInstance().isUsePtzReverseGesture());
		
		// OEM Push Server
		if (OemBranding.OemChecks.isLegacyOemSupported() == true) {
			// The push server value shown comes from PushManager's OEM info, not from AppSettings.
			String oemServerAddress = PushManager.getInstance().getOemInfo().getHost();
			
			DeviceItemView itemOemPushServerAddress = (DeviceItemView)findViewById(11218042);
			if (itemOemPushServerAddress != null)
				itemOemPushServerAddress.getText2().setText(oemServerAddress);
		}
		
		// Recipient phone number
		if (OemBranding.OemChecks.supportsRecipientPhoneNumber() == true) {
			String recipientPhoneNumber = AppSettings.getInstance().getPhoneNumber();
			
			DeviceItemView itemEditRecipientPhoneNumber = (DeviceItemView)findViewById(11218064);
			if (itemEditRecipientPhoneNumber != null)
				itemEditRecipientPhoneNumber.getText2().setText(recipientPhoneNumber);
		}
		
		// Encoding
		DeviceItemView itemEncoding = (DeviceItemView)findViewById(11218052);
		if (itemEncoding != null) {
			// The current code page is mapped to its display name via CodePageUtil.
			String encodingLabel = CodePageUtil.codePageName(CodePageUtil.currentCodePage());
			
			itemEncoding.getText2().setText(encodingLabel);
		}
		
		// Device Name
		if (OemBranding.OemChecks.supportsTfa() == true) {
			String deviceName = AppSettings.getInstance().getDeviceName();
			
			DeviceItemView itemDeviceName = (DeviceItemView)findViewById(11218116);
			if (itemDeviceName != null)
				itemDeviceName.getText2().setText(deviceName);
		}
	}
	
	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createContainer() {
		TitleBar titleBar = new TitleBar(this);
		
		titleBar.setId(11210100);
		titleBar.setText(getString(R.string.RS_SETTINGS));					

		return titleBar;
	}

	@Override
	public void onSettingsChanged() {
		scheduleRefresh();	
	}	

	/**
	 * Shows ON or OFF from the stored password-lock flag; onActivityResult calls it again after
	 * the password screen returns.
	 */
	public void updatePasswordLabel() {
		passwordLockItem.getRightText().setText(getString(AppSettings.getInstance().isUsePasswordLock() ? R.string.RS_ON : R.string.RS_OFF));
	}
	
	/**
	 * Created during field initialization, on the thread that constructs the activity, so posted
	 * work runs on that thread's looper.
	 */
	final Handler handler = new Handler();
	
	/**
	 * Starts a short-lived thread whose only job is to post refreshTask to the handler; the
	 * refresh itself runs later on the main thread, and each call posts one refresh, so rapid
	 * changes refresh once per change.
	 */
	public void scheduleRefresh() {
		Thread t = new Thread() {
			@Override
			public void run() {
				handler.post(refreshTask);
			}
		};
		
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();
	}
	
	/**
	 * Shared Runnable, so every scheduleRefresh posts the same object.
	 */
	final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			refreshValues();
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 11218072) {
			File settingsFile = new File(setupFilePath);
			if (settingsFile.exists() == true) {
			}
		} else if (requestCode == 11218102) {
			// Refresh password label...
			updatePasswordLabel();
		}
		
		BusyGuard.release();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		/* 11218022
		 */
		case 11218022:
			// While another child screen is pending the tap is ignored.
			if (BusyGuard.isBusy() == true)
				break;
			else
				BusyGuard.acquire();
			
			startActivityForResult(new Intent(this, HowToUseActivity.class), 11218022);
			break;
			
		/* 11218032
		 */
		case 11218032:
			// The dialog body is built before the factory so the OK and Cancel handlers can read
			// the EditText through the captured final reference.
			final LinearLayout fenAddressLayout = new LinearLayout(this);
			fenAddressLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			final EditText inputAddress = new EditText(this);
			inputAddress.setSingleLine();
			inputAddress.setText(AppSettings.getInstance().getDvrnsAddress());
			
			LinearLayout.LayoutParams inputLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			inputAddress.setLayoutParams(inputLayout);
			inputLayout.setMargins(DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0),DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0));
			
			fenAddressLayout.addView(inputAddress);
			
			// DialogManager calls create() on the factory; the keyboard timer inside create()
			// therefore starts when the dialog is built.
			DialogManager.getInstance().show(new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(OemBranding.OemLabels.getEditFenAddressText());					
					builder.setView(fenAddressLayout);

					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	final String address = inputAddress.getText().toString();
					    	// An empty field falls back to the default address resource instead of
					    	// storing an empty address.
					    	final String appliedAddress = (address.isEmpty() == false) ? address : getString(R.string.APP_DVRNS_ADDRESS);
					    	
					    	// A debug command typed into the address field is not stored as the address.
					    	boolean commandHit = applyDebugCommand(appliedAddress);
					    	if (commandHit == false) {
					    		AppSettings.getInstance().setDvrnsAddress(appliedAddress);
					    	}
					    	
					    	// Each Timer runs its task on its own background thread; the 400 ms
					    	// delay lets the dialog close before the keyboard is hidden using the
					    	// field's window token.
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputAddress.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputAddress.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});
					
					// 300 ms after the dialog is built, the keyboard is toggled so it appears for
					// the field; the null check covers a missing service.
					final Timer timer = new Timer();
					timer.schedule(
							new TimerTask() {
								public void run() {
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null)
										imm.toggleSoftInput(0, 1);
								}
							}
							, 300);
				return builder.create();
				}
			});
			break;
			
		/* 11218033
		 */
		case 11218033:
			final LinearLayout fenPortLayout = new LinearLayout(this);
			fenPortLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			final EditText inputPort = new EditText(this);
			inputPort.setSingleLine();
			inputPort.setInputType(InputType.TYPE_CLASS_NUMBER);
			inputPort.setText(Integer.toString(AppSettings.getInstance().getDvrnsPort()));
			
			LinearLayout.LayoutParams inputPortLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			inputPort.setLayoutParams(inputPortLayout);
			inputPortLayout.setMargins(DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0),DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0));
			
			fenPortLayout.addView(inputPort);
			
			DialogManager.getInstance().show(new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(OemBranding.OemLabels.getEditFenPortText());					
					builder.setView(fenPortLayout);

					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	String portLabel = inputPort.getText().toString();
					    	// An empty field falls back to the default port resource before
					    	// parsing.
					    	if (portLabel.isEmpty() == true)
					    		portLabel = getString(R.string.APP_DVRNS_PORT);
					    	
					    	// -1 stays when parsing fails, and it fails the range check, so
					    	// nothing is saved.
					    	int fenPort = -1;
					    	try {
					    		fenPort = Integer.parseInt(portLabel);
					    	} catch (NumberFormatException e) {
					    		e.printStackTrace();
					    	}
					    	// Only 1 to 65535 is stored: "8080" is saved, while "0", "70000" or
					    	// text that does not parse is dropped, and the dialog closes either
					    	// way.
					    	if ((fenPort > 0) && (fenPort <= 65535))
					    		AppSettings.getInstance().setDvrnsPort(fenPort);
					    	
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputPort.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputPort.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});
					
					final Timer timer = new Timer();
					timer.schedule(
							new TimerTask() {
								public void run() {
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null)
										imm.toggleSoftInput(0, 1);
								}
							}
							, 300);
					return builder.create();
				}
			});
			break;
			
		/* 11218034
		 */
		case 11218034:
			// Opens the FEN query screen with no BusyGuard check.
			startActivityForResult(new Intent(this, FenQuerierActivity.class), 11218034);
			break;
			
		/* 11218035
		 */
		case 11218035:
			// Opens the NAT discovery screen with no BusyGuard check.
			startActivityForResult(new Intent(this, NatDiscoveryActivity.class), 11218035);
			break;
			
		/* 11218042
		 */
		case 11218042:
			final LinearLayout oemPushServerLayout = new LinearLayout(this);
			oemPushServerLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			final EditText inputOemPushServerAddress = new EditText(this);
			// The field is prefilled from PushManager's host, while OK stores the text in
			// AppSettings through setPushAddress.
			inputOemPushServerAddress.setText(PushManager.getInstance().getOemInfo().getHost());
			
			LinearLayout.LayoutParams inputOemPushServerParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			inputOemPushServerAddress.setLayoutParams(inputOemPushServerParam);
			inputOemPushServerParam.setMargins(DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0),DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0));
			
			oemPushServerLayout.addView(inputOemPushServerAddress);
			
			DialogManager.DialogFactory dialogAddressManager = new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle("Edit push address");					
					builder.setView(oemPushServerLayout);
					
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	// set...
					    	String addressText = inputOemPushServerAddress.getText().toString();
					    	
					    	// The text is stored as typed, including an empty string.
					    	AppSettings.getInstance().setPushAddress(addressText);
					    	
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputOemPushServerAddress.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputOemPushServerAddress.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});
					
					final Timer timer = new Timer();
					timer.schedule(
							new TimerTask() {
								public void run() {
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null)
										imm.toggleSoftInput(0, 1);
								}
							}
							, 300);
					return builder.create();
				}
			};

			DialogManager.getInstance().show(dialogAddressManager);
			break;
			
		/* 11218052
		 */
		case 11218052:
			DialogManager.DialogFactory charsetManager = new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					// Labels come from CodePageUtil in index order, and the preselected index is
					// the current code page's toIndex.
					String[] label = CodePageUtil.codePageNames();
					
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_CHARACTER_ENCODING));
					builder.setSingleChoiceItems(label, CodePageUtil.currentCodePage().toIndex(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							// change...
							int combo = CodePage.fromIndex(item).toCodePage();
							AppSettings.getInstance().setCodePage(combo);
							
					    	dialog.dismiss();
					    }
					});

					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	dialog.dismiss();
						}
					});
					
					return builder.create();
				}
			};
			
			DialogManager.getInstance().show(charsetManager);
			break;
		
		/* 11218062
		 */
		case 11218062:
			// Inverts the current checked state, saves it, then updates the box so the view
			// matches the stored value.
			final boolean isVibrate = vibrateItem.getChecked() ? false : true;
			
			AppSettings.getInstance().setUsePushVibrate(isVibrate);
			vibrateItem.setChecked(isVibrate);
			break;
			
		case 11218063:
			// Same inversion for the sound toggle: the stored value is written first, then the
			// box.
			final boolean isSound = soundItem.getChecked() ? false : true;
			
			AppSettings.getInstance().setUsePushSound(isSound);
			soundItem.setChecked(isSound);
			break;
		
		case 11218064:
			final LinearLayout recipientNumberLayout = new LinearLayout(this);
			recipientNumberLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		
			final EditText inputRecipientNumber = new EditText(this);
			// The number keyboard limits typing, but OK stores the text as-is with no further
			// checks, empty included.
			inputRecipientNumber.setText(AppSettings.getInstance().getPhoneNumber());
			inputRecipientNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
			
			LinearLayout.LayoutParams inputNumberLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			inputRecipientNumber.setLayoutParams(inputNumberLayout);
			inputNumberLayout.setMargins(DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0),DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0));
			
			recipientNumberLayout.addView(inputRecipientNumber);
			
			DialogManager.DialogFactory dialogNumberManager = new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_EDIT_RECIPIENT_PHONE_NUMBER));					
					builder.setView(recipientNumberLayout);

					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	// set...
					    	final String phoneNumberText = inputRecipientNumber.getText().toString();
					    	
					    	AppSettings.getInstance().setPhoneNumber(phoneNumberText);
					    	
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputRecipientNumber.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputRecipientNumber.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});
					
					final Timer timer = new Timer();
					timer.schedule(
							new TimerTask() {
								public void run() {
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null)
										imm.toggleSoftInput(0, 1);
								}
							}
							, 300);
					return builder.create();
				}
			};

			DialogManager.getInstance().show(dialogNumberManager);
			break;
			
		/* 11218072
		 */
		case 11218072:
			// The dialog built here is handed to checkOrRequestPermission along with request code
			// 11218072.
			AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
			permissionDialogBuilder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
			permissionDialogBuilder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
			permissionDialogBuilder.setPositiveButton(R.string.RS_OK, null);
			
			// When the call returns true the export runs now; otherwise the export can only start
			// from onRequestPermissionsResult with the same code.
			if (checkOrRequestPermission("android.permission.WRITE_EXTERNAL_STORAGE", 11218072, permissionDialogBuilder.create()) == true) {
				exportSettings();
			}
			break;
		
		/* 11218102
		 */
		case 11218102:
			if (BusyGuard.isBusy() == true)
				break;
			else
				BusyGuard.acquire();

			// The password screen's result returns through onActivityResult, which refreshes the
			// ON/OFF label.
			startActivityForResult(new Intent(this, PasswordLockSettingsActivity.class), 11218102);
			break;
			
		/* 11218112
		 */
		case 11218112:
			DialogManager.DialogFactory copyrightManager = new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_COPYRIGHT));					
					builder.setView(new CopyrightView(SettingsActivity.this));
					
					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					
					return builder.create();
				}
			};

			DialogManager.getInstance().show(copyrightManager);
			break;
			
		/* 11218113
		 */
		case 11218113:
			if (BusyGuard.isBusy() == true)
				break;
			else
				BusyGuard.acquire();

			// EULA screen, guarded by BusyGuard like the password and licence screens.
			startActivityForResult(new Intent(this, EndUserLicenseAgreementActivity.class), 11218113);
			break;
			
		/* 11218114
		 */
		case 11218114:
			if (BusyGuard.isBusy() == true)
				break;
			else
				BusyGuard.acquire();

			startActivityForResult(new Intent(this, OpenSourceLicensesActivity.class), 11218114);
			break;
			
		/* 11218116
		 */
		case 11218116:
			final LinearLayout deviceNameLayout = new LinearLayout(this);
			deviceNameLayout.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			final EditText inputDeviceName = new EditText(this);
			// Prefilled with the stored name; OK saves the text unchanged, empty included.
			inputDeviceName.setText(AppSettings.getInstance().getDeviceName());
			inputDeviceName.setInputType(InputType.TYPE_CLASS_TEXT);
			
			LinearLayout.LayoutParams inputDeviceNameLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			inputDeviceName.setLayoutParams(inputDeviceNameLayout);
			inputDeviceNameLayout.setMargins(DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0),DisplayUtil.dpToPixels2(6),DisplayUtil.dpToPixels2(0));
			
			deviceNameLayout.addView(inputDeviceName);
			
			DialogManager.DialogFactory deviceNameManager = new DialogManager.DialogFactory() {
				@Override
				public Dialog create() {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
					builder.setTitle(getString(R.string.RS_DEVICE_NAME));					
					builder.setView(deviceNameLayout);

					builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	// set...
					    	final String deviceNameText = inputDeviceName.getText().toString();
					    	
					    	AppSettings.getInstance().setDeviceName(deviceNameText);
					    	
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputDeviceName.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});

					builder.setNegativeButton(getString(R.string.RS_CANCEL), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
					    	final Timer timer = new Timer();
					    	timer.schedule(
					    			new TimerTask() {
										public void run() {
											InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.hideSoftInputFromWindow(inputDeviceName.getWindowToken(), 0);
										}
									}
									, 400);
					    	
					    	dialog.dismiss();
						}
					});
					
					final Timer timer = new Timer();
					timer.schedule(
							new TimerTask() {
								public void run() {
									InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
									if (imm != null)
										imm.toggleSoftInput(0, 1);
								}
							}
							, 300);
					return builder.create();
				}
			};

			DialogManager.getInstance().show(deviceNameManager);
			break;
			
		/* 11218121
		 */
		case 11218121:
			final String marketMe = String.format("market://details?id=%s", "com.grokkt.android.bonjour");
			final Intent marketIntent = new Intent(Intent.ACTION_VIEW);

			marketIntent.setData(Uri.parse(marketMe));			
			startActivity(marketIntent);
			break;
			
		/* 11218122
		 */
		case 11218122:
			// Local scanner screen, started with no BusyGuard check.
			startActivityForResult(new Intent(this, LocalScannerActivity.class), 11218122);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen and wires the commands: the commands are registered first, the
		// sections built next, and visibility applied from branding and from which commands the
		// registry already marks done.
		super.onCreate(savedInstanceState);
		
		// Clears any busy flag left by an earlier instance, since the flag is static.
		BusyGuard.release();

		if (DeviceUtil.isHoneycombSizedScreen() == false) {
			// Phones are locked to portrait; honeycomb-sized screens may rotate.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Init.
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.DeferredRunnableAction.className
				, DebugFlags.ActionFactories.DeferredRunnableAction.createAction(new Runnable() {
			@Override
			public void run() {
				// These runnables capture this activity's section fields, which are still null at
				// registration time, so each checks for null before showing its section.
				if (pushServerLayout != null)
					pushServerLayout.setVisibility(View.VISIBLE);
			}
		}));
		
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.PlainRunnableAction.className
				, DebugFlags.ActionFactories.PlainRunnableAction.createAction(new Runnable() {
			@Override
			public void run() {
				if (serverLayout != null)
					serverLayout.setVisibility(View.VISIBLE);
			}
		}));
		
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.QueryAction.className
				, DebugFlags.ActionFactories.QueryAction.createAction(new Runnable() {
			@Override
			public void run() {
				if (fenQuerierLayout != null)
					fenQuerierLayout.setVisibility(View.VISIBLE);
			}
		}));

		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.HowAmIAction.className
				, DebugFlags.ActionFactories.HowAmIAction.createAction(new Runnable() {
			@Override
			public void run() {
				if (natDiscoveryLayout != null)
					natDiscoveryLayout.setVisibility(View.VISIBLE);
			}
		}));

		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.ScannerAction.className
				, DebugFlags.ActionFactories.ScannerAction.createAction(new Runnable() {
			@Override
			public void run() {
				if (etcLayout != null)
					etcLayout.setVisibility(View.VISIBLE);
			}
		}));
		
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.IpsAction.className
				, DebugFlags.ActionFactories.IpsAction.createAction(new Runnable() {
					@Override
					public void run() {
						// The first run turns on the IPS checker and demo-site flags; later runs
						// only toast that it is already on.
						if (DebugFlags.ipsCheckerEnabled == false) {
							DebugFlags.ipsCheckerEnabled = true;
							DebugFlags.demoSiteEnabled = true;
							
							Toast.makeText(SettingsActivity.this, "IPS Checker is enabled", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SettingsActivity.this, "IPS Checker is already enabled", Toast.LENGTH_SHORT).show();
						}
					}
			}));
		
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.MultiChannelSearchAction.className
				, DebugFlags.ActionFactories.MultiChannelSearchAction.createAction(new Runnable() {
					@Override
					public void run() {
						if (DebugFlags.multiChannelSearchEnabled == false) {
							DebugFlags.multiChannelSearchEnabled = true;
						}
					}
			}));
		
		// These commands register ready-made actions from DebugFlags with no runnable from this
		// activity.
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.MultiCameraWatchAction.className
				, DebugFlags.ActionFactories.MultiCameraWatchAction.action);
		
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.MultiDeviceWatchAction.className
				, DebugFlags.ActionFactories.MultiDeviceWatchAction.action);
		
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.FenConnectionAction.className
				, DebugFlags.ActionFactories.FenConnectionAction.action);
			
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.PimpMyRedAction.className
				, DebugFlags.ActionFactories.PimpMyRedAction.createAction(new CommandRegistry.ListArgCallback() {
			@Override
			public void onArguments(List<String> argList) {
				// Starts from the build's OEM id; only the first argument is matched, ignoring
				// case, against a fixed list of names, and an absent or unknown name keeps the
				// build value.
				OemIdType oemId = BuildInfo.getOemId();
				
				if ((argList != null)
					&& (argList.isEmpty() == false)) {
					final String targetOemId = argList.get(0);
					if (targetOemId.compareToIgnoreCase("type1") == 0)
						oemId = OemIdType.OEM_ID_TYPE1;
					else if (targetOemId.compareToIgnoreCase("kt") == 0)
						oemId = OemIdType.OEM_ID_KT;
					else if (targetOemId.compareToIgnoreCase("s1") == 0)
						oemId = OemIdType.OEM_ID_S1;
					else if (targetOemId.compareToIgnoreCase("siemens") == 0)
						oemId = OemIdType.OEM_ID_SIEMENS;
					else if (targetOemId.compareToIgnoreCase("revo") == 0)
						oemId = OemIdType.OEM_ID_REVO;
					else if (targetOemId.compareToIgnoreCase("speco") == 0)
						oemId = OemIdType.OEM_ID_SPECO;
					else if (targetOemId.compareToIgnoreCase("adt") == 0)
						oemId = OemIdType.OEM_ID_ADT;
					else if (targetOemId.compareToIgnoreCase("atv") == 0)
						oemId = OemIdType.OEM_ID_ATV;
					else if (targetOemId.compareToIgnoreCase("tis") == 0)
						oemId = OemIdType.OEM_ID_TIS;
				}
				
				// The chosen id is converted and applied to RCore, and its enum name is shown in a
				// toast.
				RCore.getInstance().setOEM(oemId.toREDOEMID());
				
				Toast.makeText(SettingsActivity.this, oemId.name(), Toast.LENGTH_SHORT).show();
			}}));
		
		CommandRegistry.getInstance().register(DebugFlags.ActionFactories.CreateUriSchemeAction.className
				, DebugFlags.ActionFactories.CreateUriSchemeAction.action);
		
		// Root column holding a full-size ScrollView, both given the same themed background.
		final LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeColors.getColor(11212000));
		
		// content...
		final ScrollView scrollView = new ScrollView(this);
		
		scrollView.setId(11218011);
		scrollView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		scrollView.setBackgroundColor(ThemeColors.getColor(11212000));
		
		layout.addView(scrollView);

		// The content column is added to the ScrollView after setContentView; views added later
		// still appear.
		setContentView(layout);
		
		final LinearLayout contentLayout = new LinearLayout(this);
		
		contentLayout.setId(11218012);
		// FrameLayout.LayoutParams because the parent ScrollView is a FrameLayout subclass.
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		scrollView.addView(contentLayout);
		
		// Init.
		howToUseLayout = createHowToUseSection();
		serverLayout = createServerSection();
		fenQuerierLayout = createFenQuerierSection();
		natDiscoveryLayout = createNatDiscoverySection();
		viewLayout = createViewSection();
		pushServerLayout = createPushServerSection();
		pushLayout = createPushSection();
		networkLayout = createNetworkSection();
		ptzLayout = createPtzSection();
		backupLayout = createBackupSection();
		passwordLayout = createPasswordSection();
		aboutLayout = createAboutSection();
		etcLayout = createEtcSection();
		
		// The how-to-use section stays visible only when isFeatureDisabled returns true.
		if (OemBranding.OemFeatures.isFeatureDisabled() == false) {
			howToUseLayout.setVisibility(View.GONE);
		}
		
		// With the server hidden by branding, it is still shown if the PlainRunnable command was
		// done earlier, because the registry singleton keeps that state across screens.
		if (OemBranding.OemFeatures.isFenServerVisible() == false) {
			serverLayout.setVisibility(View.GONE);
			if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.PlainRunnableAction.className) == true)
				serverLayout.setVisibility(View.VISIBLE);
		}

		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.QueryAction.className) == false)
			fenQuerierLayout.setVisibility(View.GONE);

		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.HowAmIAction.className) == false)
			natDiscoveryLayout.setVisibility(View.GONE);
		
		// Without legacy OEM support both push sections are hidden; with it the push section stays
		// and the push server section shows only once the Deferred command is done.
		if (OemBranding.OemChecks.isLegacyOemSupported() == false) {
			pushLayout.setVisibility(View.GONE);
			pushServerLayout.setVisibility(View.GONE);
		} else {
			pushServerLayout.setVisibility(View.GONE);
			if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.DeferredRunnableAction.className) == true)
				pushServerLayout.setVisibility(View.VISIBLE);
		}
		
		if (OemBranding.OemFeatures.isAlwaysEnabled() == false) {
			backupLayout.setVisibility(View.GONE);
		}
		
		if (OemBranding.OemFeatures.isAlwaysEnabled() == false) {
			passwordLayout.setVisibility(View.GONE);
		}
		
		// The extra tools section stays only when branding matches isInitOem or the Scanner
		// command is done.
		if ((OemBranding.OemChecks.isInitOem() == false)
		&& (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.ScannerAction.className) == false)) {
			etcLayout.setVisibility(View.GONE);
		}
		
		viewLayout.setVisibility(View.GONE);
		
		// The order of these calls is the on-screen order of the sections.
		contentLayout.addView(howToUseLayout);
		contentLayout.addView(serverLayout);
		contentLayout.addView(fenQuerierLayout);
		contentLayout.addView(natDiscoveryLayout);
		contentLayout.addView(viewLayout);
		contentLayout.addView(pushServerLayout);
		contentLayout.addView(pushLayout);
		contentLayout.addView(networkLayout);
		contentLayout.addView(ptzLayout);
		contentLayout.addView(backupLayout);
		contentLayout.addView(passwordLayout);
		contentLayout.addView(aboutLayout);
		contentLayout.addView(etcLayout);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Clears the busy flag and detaches the settings listener so a dead activity gets no more
		// refreshes.
		BusyGuard.release();
		
		AppSettings.getInstance().setListener(null);
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		// The listener is dropped first so no refresh is posted while the screen is paused.
		AppSettings.getInstance().setListener(null);
		// onResume reloads settings.xml, so the edits made here are written first.
		AppSettings.getInstance().save(this);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		Log.i(logTag, "onRequestPermissionsResult");
		
		switch (requestCode) {
		case 11218072:
		{
			if ((grantResults.length > 0)
			&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Log.i(logTag, "onRequestPermissionsResult granted");
				
				exportSettings();
				
			} else if ((grantResults.length > 0)
			&& (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
				Log.i(logTag, "onRequestPermissionsResult denied");
			}
			break;
		}
		
		default:
			// Ignore...
			break;
		}
		
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// Settings are loaded before the listener is set and before refreshValues, so the rows
		// show the freshly loaded values.
		AppSettings.getInstance().load(this);
		AppSettings.getInstance().setListener(this);
		
		refreshValues();
	}

	// Runs hidden debug commands typed into the address field; returns true when one of them matched.
	private boolean applyDebugCommand(final String commandLine) {
		boolean commandHit = false;
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.QueryAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.QueryAction.className, commandLine);
			// Example: if the text matches the Query command, isDone turns true, the runnable from
			// onCreate shows fenQuerierLayout, and the caller does not store the text as the
			// address.
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.QueryAction.className) ? true : false;
		}

		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.ScannerAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.ScannerAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.ScannerAction.className) ? true : commandHit;
		}
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.HowAmIAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.HowAmIAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.HowAmIAction.className) ? true : commandHit;
		}
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.IpsAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.IpsAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.IpsAction.className) ? true : commandHit;
		}
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.MultiCameraWatchAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.MultiCameraWatchAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.MultiCameraWatchAction.className) ? true : commandHit;
		}
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.MultiDeviceWatchAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.MultiDeviceWatchAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.MultiDeviceWatchAction.className) ? true : commandHit;
		}
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.FenConnectionAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.FenConnectionAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.FenConnectionAction.className) ? true : commandHit;
		}
			
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.PimpMyRedAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.PimpMyRedAction.className, commandLine);
			// After a match this command is reset at once, so it stays available for another
			// argument next time.
			if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.PimpMyRedAction.className) == true) {
				// reset so the command can be used again
				CommandRegistry.getInstance().reset(DebugFlags.ActionFactories.PimpMyRedAction.className);
				commandHit = true;
			}
		}
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.CreateUriSchemeAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.CreateUriSchemeAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.CreateUriSchemeAction.className) ? true : commandHit;
		}
		
		if (CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.MultiChannelSearchAction.className) == false) {
			CommandRegistry.getInstance().dispatch(DebugFlags.ActionFactories.MultiChannelSearchAction.className, commandLine);
			commandHit = CommandRegistry.getInstance().isDone(DebugFlags.ActionFactories.MultiChannelSearchAction.className) ? true : commandHit;
		}
		
		if (commandLine.startsWith("ping;") == true) {
			// Everything after the prefix is the target, e.g. "ping;host" pings "host"; "ping;"
			// alone gives an empty target, which reports failure without pinging.
			final String address = commandLine.substring("ping;".length());
			
			// After 500 ms an AsyncTask pings in the background and toasts success or failure from
			// onPostExecute on the main thread; the target comes from the captured string, not
			// from the execute arguments.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
						protected Boolean runPing(String... addr) {
							
							if (address.isEmpty() == true)
								return false;
							
							return ConnectionUtil.ping(address) ? true : false;
						}
						
						protected void showResult(Boolean result) {
							super.onPostExecute(result);
							
							Toast.makeText(SettingsActivity.this, String.format("ping %s : %s"
									, address
									, result.booleanValue() ? "success" : "failure"), Toast.LENGTH_SHORT).show();
						}

						@Override
						protected Boolean doInBackground(String... addr) {
							return runPing(addr);
						}
						
						@Override
						protected void onPostExecute(Boolean result) {
							showResult(result);
						}
					};
					task.execute();
				}
			}, 500);
			
			commandHit = true;
		}
		
		// Exact match ignoring case: each stored site is set back to the Register two-factor mode
		// with two-factor support cleared, then the site list is saved.
		if (commandLine.equalsIgnoreCase("reset 2fa") == true) {
			for (SiteInfo localSite : SiteManager.getInstance().getAllSites()) {
				localSite.setTfaStatus(TwoFactorAuthenticator.TwoFactorMode.Register.value());
				localSite.setSupportsTfa(false);
			}
			SiteManager.getInstance().save(this);
			
			commandHit = true;
		}
		
		// True tells the address dialog not to store the text as the server address.
		return commandHit;
	}
}
