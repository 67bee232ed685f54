/*
 * Shows the saved sites sorted by name and lets the user register, verify or reset each site's
 * two-factor status. Tapping a row's right button starts a TwoFactorAuthenticator watcher for that
 * site. Its listener callbacks at the end of the class pack their arguments into Bundles and
 * dispatch them under the four MSG_ ids, which onAppMessage handles: on connect it registers or
 * verifies, and on a result it updates the status, refreshes the rows, shows a toast and cancels
 * the request. The refresh menu opens ScanningDialog, which scans every site one after another to
 * update device types and then saves them.
 */
package com.zennenor.android.rasmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.site.SiteListAdapter2;
import com.zennenor.android.rasmobile.activity.theme.ThemeColors;
import com.zennenor.android.rasmobile.activity.widget.TitleBar;
import com.zennenor.android.rasmobile.activity.widget.item.DeviceNameHeader;
import com.zennenor.android.rasmobile.activity.widget.list.SiteItemView;
import com.zennenor.android.rasmobile.data.AppContexts;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteComparator;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.redx.TwoFactorAuthenticator;
import com.zennenor.android.rasmobile.util.DeviceUtil;
import com.zennenor.android.rasmobile.util.DisconnectMessage;
import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.scanner.RScanner;
import com.zennenor.android.redx.scanner.RScannerListener;
import com.tbeye.android.tbmobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 2단계 인증 설정 화면
 */
public class TwoFactorAuthenticationActivity extends MessageBaseActivity implements
		TwoFactorAuthenticator.TwoFactorListener {
	private static final String LOG_TAG = TwoFactorAuthenticationActivity.class
			.getSimpleName();

	/**
	 * The message ids for the four authenticator events, used by dispatchMessage,
	 * subscribeMessages, unsubscribeMessages and onAppMessage.
	 */
	private static final int MSG_CONNECTED = 589824;

	private static final int MSG_DISCONNECTED = 589825;

	private static final int MSG_REGISTERED = 589826;

	private static final int MSG_VERIFIED = 589827;

	private DeviceNameHeader deviceNameHeader = null;

	private ListView listView = null;

	private SiteListAdapter2 siteAdapter = null;

	/**
	 * Created in onCreate and again in handleAppForeground, and set to null by handleAppBackground
	 * and onDestroy, so onDestroy has to check for null.
	 */
	private TwoFactorAuthenticator authenticator = null;

	/**
	 * Non-cancelable wait dialog shown when a watcher starts and hidden by the disconnected,
	 * registered or verified messages, or at once if startWatcher fails.
	 */
	private ProgressDialog progressDialog = null;

	@Override
	protected void handleAppForeground() {
		super.handleAppForeground();

		// Pairs with the teardown in handleAppBackground, so each return to the foreground gets a
		// fresh authenticator with this activity as listener.
		authenticator = new TwoFactorAuthenticator();
		authenticator.setListener(this);
	}

	@Override
	protected void handleAppBackground() {
		// The listener is removed first so the teardown below dispatches no messages.
		// cancelRequest runs only while a connection is live or being made; stopWatcher always
		// runs.
		authenticator.setListener(null);
		if (authenticator.isConnected() || authenticator.isConnecting()) {
			authenticator.cancelRequest();
		}
		authenticator.stopWatcher();
		authenticator = null;

		super.handleAppBackground();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Smaller screens are locked to portrait, while larger ones keep free rotation.
		if (!DeviceUtil.isHoneycombSizedScreen()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The layout is built in code: a full-screen RelativeLayout holding a ListView that fills
		// it.
		RelativeLayout rootView = new RelativeLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.setBackgroundColor(ThemeColors
				.getColor(11212000));
		setContentView(rootView);

		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setItemsCanFocus(false);
		listView.setDivider(getResources().getDrawable(
				R.drawable.mint_list_divider));
		listView.setDividerHeight(2);
		listView.setBackgroundColor(ThemeColors
				.getColor(11212000));

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(params);
		// These rules go into the same params object already given to setLayoutParams, and they
		// pin the list to all four edges before it is added to the root.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rootView.addView(listView);

		// The sorted sites are copied into a new list that the adapter holds.
		List<SiteInfo> sites = new ArrayList<SiteInfo>();
		sites.addAll(SiteManager.getInstance().getSortedSites(
				SiteComparator.SortKey.NAME, true));

		siteAdapter = new SiteListAdapter2(this, sites,
				new SiteListAdapter2.ButtonListener() {

					// The right button carries the Register/Verification label.
					@Override
					public void onRightClick(String siteKey,
							SiteItemView itemView) {
						// Taps are ignored while a request is connecting or connected, so only one
						// watcher run is active at a time.
						if (authenticator.isConnected()
								|| authenticator.isConnecting()) {
							return;
						}

						SiteInfo site = SiteManager.getInstance()
								.getSite(siteKey);
						// A key with no matching site does nothing, and no wait dialog is shown.
						if (site != null) {
							progressDialog.show();

							// 주소 유형이 1인 사이트는 RCore에 서버 정보를 설정한다.
							if (site.getAddressType() == 1) {
								RCore.getInstance().setDvrnsServer(
										AppSettings.getInstance().getDvrnsAddress(),
										AppSettings.getInstance().getDvrnsPort());
							}

							// A negative return is taken as a failed start, so the wait dialog is
							// hidden here. Otherwise one of the message handlers in onAppMessage
							// hides it.
							if (authenticator.startWatcher(site) < 0) {
								progressDialog.hide();
							}
						}
					}

					// The left button carries the Reset label.
					@Override
					public void onLeftClick(final String siteKey,
							final SiteItemView itemView) {
						// Reset asks for confirmation first. OK sets the site back to the Register
						// status, saves all sites and rebuilds the rows so the button label
						// follows.
						SiteInfo site = SiteManager.getInstance()
								.getSite(siteKey);
						if (site != null) {
							DialogManager.getInstance().show(
									new DialogManager.DialogFactory() {

										@Override
										public Dialog create() {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													TwoFactorAuthenticationActivity.this);
											builder.setIcon(android.R.drawable.ic_dialog_alert);
											builder.setTitle(getString(R.string.RS_RESET_SITE_CONFIRM));
											builder.setMessage(getString(R.string.RS_RESET_SITE_CONFIRM_MESSAGE));
											builder.setPositiveButton(
													getString(R.string.RS_OK),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															// The status is saved through SiteManager before the
															// list is rebuilt, so the stored data and the rows
															// agree.
															site.setTfaStatus(TwoFactorAuthenticator.TwoFactorMode.Register
																	.value());
															SiteManager
																	.getInstance()
																	.save(TwoFactorAuthenticationActivity.this);

															// The list is rebuilt from SiteManager with the same
															// name sort used in onCreate, rather than by editing
															// the adapter's current list.
															List<SiteInfo> siteList = new ArrayList<SiteInfo>();
															siteList.addAll(SiteManager
																	.getInstance()
																	.getSortedSites(
																			SiteComparator.SortKey.NAME,
																			true));
															siteAdapter
																	.filterSites(siteList);
															siteAdapter
																	.notifyDataSetChanged();
															dialog.dismiss();
														}
													});
											builder.setNegativeButton(
													getString(R.string.RS_CANCEL),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
											return builder.create();
										}
									});
						}
					}
				});

		// 헤더에 로컬디바이스명 TextView를 추가한다.
		deviceNameHeader = new DeviceNameHeader(this);
		deviceNameHeader.setBackgroundColor(ThemeColors
				.getColor(11212100));
		deviceNameHeader
				.getText()
				.setTextColor(
						ThemeColors.getColor(11212110));
		// The header reads "label : device name". onResume writes it again so that a name changed
		// while away shows on return.
		deviceNameHeader
				.getText()
				.setText(
						String.format("%s : %s",
								getString(R.string.RS_DEVICE_NAME), AppSettings
										.getInstance().getDeviceName()));
		deviceNameHeader.setVisibility(View.VISIBLE);
		// The header is added before setAdapter, the order ListView needs on older Android
		// versions.
		listView.addHeaderView(deviceNameHeader);

		listView.setAdapter(siteAdapter);

		setTitle(getString(R.string.RS_TFA));

		// Created after the adapter, whose right-button handler uses it only on a tap, which comes
		// after onCreate ends.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.RS_PLEASE_WAIT_A_FEW_SECONDS));
		progressDialog.setCancelable(false);

		authenticator = new TwoFactorAuthenticator();
		authenticator.setListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Null when handleAppBackground has already torn the authenticator down.
		if (authenticator == null) {
			return;
		}

		authenticator.setListener(null);
		if (authenticator.isConnected() || authenticator.isConnecting()) {
			authenticator.cancelRequest();
		}
		authenticator.stopWatcher();
		authenticator = null;
	}

	/**
	 * Id of the single menu item added in onPrepareOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_REFRESH = 1000;

	private ScanningDialog scanningDialog = null;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The superclass result is returned whether or not the refresh item was handled here.
		boolean result = super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case MENU_REFRESH:
			// A new dialog is made on each refresh. Rows are redrawn as each device type arrives,
			// and the list is rebuilt and sorted again once the dialog closes.
			scanningDialog = new ScanningDialog(this, new SiteListener() {

				@Override
				public void onSiteUpdated() {
					siteAdapter.notifyDataSetChanged();
				}

				@Override
				public void onScanDismissed() {
					List<SiteInfo> siteList = new ArrayList<SiteInfo>();
					siteList.addAll(SiteManager.getInstance().getSortedSites(
							SiteComparator.SortKey.NAME, true));
					siteAdapter.filterSites(siteList);
					siteAdapter.notifyDataSetChanged();
				}
			});
			// Outside taps don't close it. It ends when the last site finishes or on back.
			scanningDialog.setCanceledOnTouchOutside(false);
			scanningDialog.show();
			break;

		default:
			break;
		}

		return result;
	}

	@Override
	protected int getBackgroundResId() {
		return R.drawable.common_title_addedit;
	}

	@Override
	protected ViewGroup createContainer() {
		TitleBar titleBar = new TitleBar(this);
		titleBar.setId(11210100);
		titleBar.setText(getString(R.string.RS_TFA));

		return titleBar;
	}

	@Override
	public void subscribeMessages() {
		// Every message id passed here is also passed to unsubscribe in unsubscribeMessages. A new MSG_
		// constant needs a line in both.
		subscribe(MSG_CONNECTED);
		subscribe(MSG_DISCONNECTED);
		subscribe(MSG_REGISTERED);
		subscribe(MSG_VERIFIED);
	}

	@Override
	protected void unsubscribeMessages() {
		unsubscribe(MSG_CONNECTED);
		unsubscribe(MSG_DISCONNECTED);
		unsubscribe(MSG_REGISTERED);
		unsubscribe(MSG_VERIFIED);
	}

	@Override
	public void onAppMessage(int msgId, Bundle aParam) {
		// The local device name is sent with both register and verify.
		String devName = AppSettings.getInstance().getDeviceName();
		if (msgId == MSG_CONNECTED) {
			// A status of 0 starts a registration, and any other value starts a verification.
			if (authenticator.getConfig().getTfaStatus() == 0) {
				authenticator.register(AppContexts.getDeviceId(this), devName);
			} else {
				authenticator.verify(AppContexts.getDeviceId(this), devName);
			}
		} else if (msgId == MSG_DISCONNECTED) {
			// Every disconnect hides the wait dialog. Reason 1 shows no toast, and every other
			// reason shows DisconnectMessage's text.
			progressDialog.hide();

			int whyDisconnect = aParam.getInt("whyDisconnect");
			RDisconnectInfo disconnectInfo = aParam
					.getParcelable("attachment");
			if (whyDisconnect != 1) {
				Toast.makeText(this,
						DisconnectMessage.disconnectMessage(whyDisconnect,
								disconnectInfo), Toast.LENGTH_SHORT).show();
			}
		} else if (msgId == MSG_REGISTERED) {
			progressDialog.hide();

			// A result of 1 moves the status to Verify. Otherwise registerResult decides: with 1
			// the status becomes Verify, with anything else it becomes Register. For example,
			// result 2 with registerResult 1 gives Verify, and result 2 with registerResult 0
			// gives Register.
			int rptResult = aParam.getInt("result");
			int registerResult = aParam.getInt("registerResult");
			switch (rptResult) {
			case 1: {
				authenticator.getConfig().setTfaStatus(
						TwoFactorAuthenticator.TwoFactorMode.Verify.value());
			}
				break;

			default: {
				if (registerResult == 1) {
					authenticator.getConfig().setTfaStatus(
							TwoFactorAuthenticator.TwoFactorMode.Verify.value());
				} else {
					authenticator
							.getConfig()
							.setTfaStatus(
									TwoFactorAuthenticator.TwoFactorMode.Register
											.value());
				}
			}
				break;
			}
			// The toast puts the result text and the register text on two lines, or shows only the
			// first when the second is empty.
			siteAdapter.notifyDataSetChanged();
			String message1 = TwoFactorAuthenticator.getResultText(this, rptResult);
			String message2 = TwoFactorAuthenticator.getRegisterResultText(this, registerResult);
			if (!message2.isEmpty()) {
				Toast.makeText(this, String.format("%s\n%s", message1, message2),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, message1, Toast.LENGTH_SHORT).show();
			}
			// The request is cancelled after one result, which ends the run the right button
			// started.
			authenticator.cancelRequest();
		} else if (msgId == MSG_VERIFIED) {
			progressDialog.hide();

			int rptResult = aParam.getInt("result");
			int verifyResult = aParam.getInt("verificationResult");
			// Only verificationResult changes state: 1 puts the status back to Register, 3 marks
			// the site as not supporting two-factor, and other values change nothing. rptResult
			// only picks the toast text.
			switch (verifyResult) {
			case 1:
				authenticator
						.getConfig()
						.setTfaStatus(
								TwoFactorAuthenticator.TwoFactorMode.Register
										.value());
				break;

			case 3:
				authenticator.getConfig().setSupportsTfa(false);
				break;
			}
			siteAdapter.notifyDataSetChanged();
			String message1 = TwoFactorAuthenticator.getResultText(this, rptResult);
			String message2 = TwoFactorAuthenticator.getVerificationResultText(this, verifyResult);
			if (!message2.isEmpty()) {
				Toast.makeText(this, String.format("%s\n%s", message1, message2),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, message1, Toast.LENGTH_SHORT).show();
			}
			authenticator.cancelRequest();
		}
	}

	/**
	 * Callbacks from ScanningDialog to the activity. onSiteUpdated is posted with runOnUiThread,
	 * and onScanDismissed comes from the dismiss listener.
	 */
	private interface SiteListener {
		void onSiteUpdated();

		void onScanDismissed();
	}

	/**
	 * Scans sites one at a time. sites is a queue whose head is the site being scanned:
	 * onScanFinished removes the head and starts the next scan, and an empty queue dismisses the
	 * dialog. Every access to sites locks the list, because back presses and scanner callbacks
	 * both change it.
	 */
	private class ScanningDialog extends ProgressDialog implements
			RScannerListener {

		private RScanner scanner = null;

		private List<SiteInfo> sites = null;

		/**
		 * Total number of sites when the scan began, used for the "(index/total)" progress text.
		 */
		private int siteCount = 0;

		private SiteListener listener = null;

		public ScanningDialog(Context context, SiteListener listener) {
			super(context);

			this.listener = listener;
			scanner = new RScanner();
			scanner.setListener(this);
			// Runs both on back and after the last site. It detaches and releases the scanner,
			// saves the device types it found, and then lets the activity rebuild its list.
			setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					scanner.setListener((RScannerListener) null);
					scanner.release();

					// 사이트정보를 Save
					SiteManager.getInstance().save(getContext());

					listener.onScanDismissed();
				}
			});
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public void show() {
			// The list from getAllSites becomes the queue, and entries are removed from it as
			// scans finish or on back.
			sites = SiteManager.getInstance().getAllSites();
			if (sites.isEmpty()) {
				Toast.makeText(getContext(), R.string.RS_NO_SITE_EXISTS, 0).show();
			} else {
				SiteInfo site = sites.get(0);
				siteCount = sites.size();
				// The dialog is shown before its message is set. Each scan starts on a new thread,
				// so startScan runs off the UI thread.
				super.show();

				setMessage(String.format("%s (%d/%d)", site.getName(), 1,
						siteCount));

				final RScanInfo scanInfo = new RScanInfo();
				scanInfo.setTarget(site.getAddressType(), site.getAddress(),
						site.getPort());
				new Thread() {

					@Override
					public void run() {
						scanner.startScan(scanInfo);
					}
				}.start();
			}
		}

		@Override
		public void onBackPressed() {
			super.onBackPressed();

			// Clearing the queue under the lock makes a later onDeviceScanned return early and
			// makes onScanFinished dismiss instead of starting another scan.
			synchronized (sites) {
				sites.clear();
			}
			if (scanner.isScanning()) {
				scanner.cancelScan();
			}
		}

		@Override
		public void onDeviceScanned(int result, RDeviceInfo deviceInfo) {
			synchronized (sites) {
				// An empty queue means back was pressed, so the scanned result is dropped.
				if (sites.isEmpty()) {
					return;
				}
				SiteInfo site = sites.get(0);
				// The device type goes to the queue's head, the site whose scan produced it.
				site.setDeviceType(deviceInfo.getDeviceType());
			}

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					listener.onSiteUpdated();
				}
			});
		}

		@Override
		public void onScanProgress(int result, int totalDeviceCount) {
		}

		@Override
		public void onScanFinished(int result, int totalDeviceCount) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					SiteInfo site = null;
					int index = 0;
					synchronized (sites) {
						if (!sites.isEmpty()) {
							// Removes the site just scanned. For example, with siteCount 3, two
							// sites remain, so the next index is 3 - 2 + 1 = 2.
							sites.remove(0);
						}

						if (!sites.isEmpty()) {
							site = sites.get(0);
							index = (siteCount - sites.size()) + 1;
						}
					}

					if (site == null) {
						// 스캔창을 닫는다
						dismiss();
					} else {
						setMessage(String.format("%s (%d/%d)", site.getName(),
								index, siteCount));

						final RScanInfo scanInfo = new RScanInfo();
						scanInfo.setTarget(site.getAddressType(), site.getAddress(),
								site.getPort());
						new Thread() {

							@Override
							public void run() {
								// The previous scan is stopped before the next one starts, both on
								// a background thread.
								scanner.stopScan();
								scanner.startScan(scanInfo);
							}
						}.start();
					}
				}
			});
		}

		@Override
		public void onDeviceAuthenticated(boolean success, RDeviceInfo deviceInfo) {
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is prepared, so it holds only the refresh
		// item.
		menu.clear();
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, getString(R.string.RS_REFRESH));
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves sites on every pause, so status changes made by the message handlers are stored.
		SiteManager.getInstance().save(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		deviceNameHeader.getText().setText(String.format("%s : %s", getString(R.string.RS_DEVICE_NAME), AppSettings.getInstance().getDeviceName()));
	}

	@Override
	public void onWatcherConnected() {
		// The watcher callbacks only forward their arguments as messages, and onAppMessage does
		// all the UI work.
		dispatchMessage(MSG_CONNECTED, null);
	}

	@Override
	public void onWatcherDisconnected(int whyDisconnect, int disconnectType,
			RDisconnectInfo disconnectInfo) {
		// The bundle keys must match the keys read in onAppMessage.
		Bundle bundle = new Bundle();
		bundle.putInt("whyDisconnect", whyDisconnect);
		bundle.putParcelable("attachment", disconnectInfo);
		dispatchMessage(MSG_DISCONNECTED, bundle);
	}

	@Override
	public void onRegisterResult(int result, int registerResult) {
		// The keys "result" and "registerResult" are the ones the MSG_REGISTERED branch of
		// onAppMessage reads.
		Bundle bundle = new Bundle();
		bundle.putInt("result", result);
		bundle.putInt("registerResult", registerResult);
		dispatchMessage(MSG_REGISTERED, bundle);
	}

	@Override
	public void onVerificationResult(int result, int verificationResult) {
		// The keys "result" and "verificationResult" are the ones the MSG_VERIFIED branch of
		// onAppMessage reads.
		Bundle bundle = new Bundle();
		bundle.putInt("result", result);
		bundle.putInt("verificationResult", verificationResult);
		dispatchMessage(MSG_VERIFIED, bundle);
	}
}
