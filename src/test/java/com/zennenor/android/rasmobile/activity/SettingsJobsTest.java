package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.MainApp;
import com.zennenor.android.rasmobile.activity.common.CommandRegistry;
import com.zennenor.android.rasmobile.activity.layout.ScreenPane;
import com.zennenor.android.rasmobile.activity.widget.CheckBoxField;
import com.zennenor.android.rasmobile.activity.password.PasswordLockUnlockActivity;
import com.zennenor.android.rasmobile.activity.widget.item.DeviceItemView;
import com.zennenor.android.rasmobile.activity.widget.item.DualTextItemView;
import com.zennenor.android.rasmobile.activity.widget.list.SiteItemView;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.redx.WatcherManager;
import com.zennenor.android.rasmobile.util.DisconnectMessage;
import com.zennenor.android.redx.StandInRecorder;
import com.zennenor.android.redx.core.RCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings and tool jobs, each from the app's start: the site list, its Settings (or 2FA)
 * button, the entries of the screen that opens, and Back.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	/** Also after each test: the settings that other tests take as a first start's. */
	@Before
	@After
	public void cleanState() throws Exception {
		// Settings as a first start leaves them: every field at its default (an empty file),
		// then no file at all, so the resource defaults are set and saved.
		AppSettings.getInstance().setListener(null);
		File files = AppHost.app().getFilesDir();
		try (FileOutputStream out = new FileOutputStream(new File(files, "settings.xml"))) {
			out.write("<SETTINGS></SETTINGS>".getBytes("UTF-8"));
		}
		AppSettings.getInstance().load(AppHost.app());
		new File(files, "settings.xml").delete();
		new File(files, "_settings.xml").delete();
		AppSettings.getInstance().load(AppHost.app());
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		SiteManager.getInstance().save(AppHost.app());
		// The typed commands may have matched in an earlier test of this process.
		CommandRegistry.getInstance().reset(DebugFlags.ActionFactories.QueryAction.className);
		CommandRegistry.getInstance().reset(DebugFlags.ActionFactories.HowAmIAction.className);
		CommandRegistry.getInstance().reset(DebugFlags.ActionFactories.ScannerAction.className);
		// A new process's core runs its FEN client manager (another test may have stopped it).
		if (!RCore.getInstance().isFenClientManagerStarted()) {
			RCore.getInstance().startFenClientManager();
		}
	}

	/** The live view that the scanner job opens keeps its sessions in a singleton. */
	@After
	public void stopWatching() throws Exception {
		WatcherManager.getInstance().setListener(null);
		WatcherManager.getInstance().release();
		for (int i = 0; i < 50 && !WatcherManager.getInstance().isAllDisconnected(); i++) {
			AppHost.idle();
		}
	}

	/** Job 1: each visible entry of Settings changes what it names, and keeps it after a restart. */
	@Test
	public void settingsEntriesChangeAndLastAfterRestart() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = withFenServer(list);

		tap(settings, 11218082);
		tap(settings, 11218083);
		tap(settings, 11218092);
		tap(settings, 11218116);
		enter("Lobby phone");
		tap(settings, 11218032);
		enter("ns.example.com");
		tap(settings, 11218033);
		enter("10090");

		AppSettings s = AppSettings.getInstance();
		assertFalse(s.isWifiOnly());
		assertFalse(s.isUseLowNetwork());
		assertTrue(s.isUsePtzReverseGesture());
		assertEquals("Lobby phone", s.getDeviceName());
		assertEquals("ns.example.com", s.getDvrnsAddress());
		assertEquals(10090, s.getDvrnsPort());
		assertEquals("Lobby phone", value(settings, 11218116));

		// Back, then a restart: the process's memory is gone and the app starts from its files.
		back(list, settings);
		s.setIsWifiOnly(true);
		s.setUseLowNetwork(true);
		s.setUsePtzReverseGesture(false);
		s.setDeviceName("x");
		s.setDvrnsAddressAndPort("x", 1);
		MainApp.initialize(AppHost.app());
		list = AppHost.next(AppHost.launch());
		settings = open(list, 11211113);

		assertFalse(((CheckBoxField) settings.findViewById(11218082)).getChecked());
		assertFalse(((CheckBoxField) settings.findViewById(11218083)).getChecked());
		assertTrue(((CheckBoxField) settings.findViewById(11218092)).getChecked());
		assertEquals("Lobby phone", value(settings, 11218116));
		// The revealed FEN entries show no value (refreshValues fills them only for the brand that
		// shows them always); their dialogs open with the stored one.
		tap(settings, 11218032);
		assertEquals("ns.example.com", input());
		tap(settings, 11218033);
		assertEquals("10090", input());
	}

	/** Job 2: the site list is exported to a file that is offered to share; opened elsewhere, it gives the same sites. */
	@Test
	public void exportWritesSiteListOffersItAndImportsElsewhere() throws Exception {
		SiteInfo gate = site("Gate", "127.0.0.1");
		gate.setPassword("pw1");
		SiteInfo yard = site("Yard", "localhost");
		yard.setUserId("guest");
		yard.setPassword("pw2");
		SiteManager.getInstance().addSite(gate);
		SiteManager.getInstance().addSite(yard);
		SiteManager.getInstance().save(AppHost.app());

		Activity list = AppHost.next(AppHost.launch());
		Activity settings = open(list, 11211113);
		tap(settings, 11218072);
		ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(11218072, chooser.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/tbeye", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("[TBEYE] Setting, "));
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", file.getScheme());
		assertTrue(file.getPath().endsWith("/Setup.tbeye"));
		assertTrue(new File(file.getPath()).length() > 0);
		shadowOf(settings).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		back(list, settings);

		// Elsewhere: an app with no sites opens the file that was sent.
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		SiteManager.getInstance().save(AppHost.app());
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/tbeye");
		List<ResolveInfo> found = AppHost.app().getPackageManager().queryIntentActivities(view, 0);
		view.setClassName(AppHost.app(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity other = AppHost.next(AppHost.start(view));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHost.idle();

		List<SiteInfo> sites = SiteManager.getInstance().getAllSites();
		assertEquals(2, sites.size());
		for (SiteInfo site : new SiteInfo[] { gate, yard }) {
			SiteInfo imported = SiteManager.getInstance().getSite(site.getName());
			assertEquals(site.getAddress(), imported.getAddress());
			assertEquals(site.getPort(), imported.getPort());
			assertEquals(site.getUserId(), imported.getUserId());
			assertEquals(site.getPassword(), imported.getPassword());
		}
		assertTrue(AppHost.texts(other.getWindow().getDecorView()).containsAll(Arrays.asList("Gate", "Yard")));
	}

	/**
	 * Job 3: a password entered twice (two that differ are refused) locks the app; coming back to
	 * it shows the unlock screen, which refuses a wrong password and opens with the right one;
	 * turning the lock off ends it.
	 */
	@Test
	public void passwordLockLocksOnReturnAndUnlocksWithThePassword() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = open(list, 11211113);
		assertEquals("Off", ((DualTextItemView) settings.findViewById(11218102)).getRightText().getText().toString());
		Activity lockSettings = open(settings, 11218102);
		AppHost.find(root(lockSettings), CheckBox.class).performClick();
		List<EditText> inputs = all(root(lockSettings), EditText.class);
		inputs.get(0).setText("2580");
		inputs.get(1).setText("2589");
		button(lockSettings, "Save").performClick();
		AppHost.idle();
		assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
		assertFalse(lockSettings.isFinishing());
		assertFalse(AppSettings.getInstance().isUsePasswordLock());
		inputs.get(1).setText("2580");
		button(lockSettings, "Save").performClick();
		closed(settings, lockSettings);
		assertEquals("On", ((DualTextItemView) settings.findViewById(11218102)).getRightText().getText().toString());
		back(list, settings);

		// Home, then back to the app: the unlock screen comes first.
		Activity lock = awayAndBack(list);
		assertEquals(PasswordLockUnlockActivity.class, lock.getClass());
		assertEquals(3, lock.getIntent().getIntExtra("LOCK_MODE", 0));
		AppHost.find(root(lock), EditText.class).setText("1111");
		button(lock, "OK").performClick();
		AppHost.idle();
		assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
		assertFalse(lock.isFinishing());
		AppHost.find(root(lock), EditText.class).setText("2580");
		button(lock, "OK").performClick();
		closed(list, lock);
		assertEquals(5, shadowOf(lock).getResultCode());
		// Open: the site list's next resume asks for nothing (result 5 of request 20480 unlocked it).
		controller(list).pause().resume();
		AppHost.idle();
		assertNull(shadowOf(list).peekNextStartedActivity());

		// The lock turned off: coming back opens the app at once.
		settings = open(list, 11211113);
		lockSettings = open(settings, 11218102);
		AppHost.find(root(lockSettings), CheckBox.class).performClick();
		button(lockSettings, "Save").performClick();
		closed(settings, lockSettings);
		assertEquals("Off", ((DualTextItemView) settings.findViewById(11218102)).getRightText().getText().toString());
		back(list, settings);
		assertNull(awayAndBack(list));
		assertFalse(AppSettings.getInstance().isUsePasswordLock());
	}

	/**
	 * The lock's rules: an empty password is refused; Back on the lock screen leaves the app
	 * rather than opening it, and coming back shows the same lock screen (it does not lock itself).
	 */
	@Test
	public void lockScreenBackLeavesTheAppLocked() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = open(list, 11211113);
		Activity lockSettings = open(settings, 11218102);
		AppHost.find(root(lockSettings), CheckBox.class).performClick();
		button(lockSettings, "Save").performClick();
		AppHost.idle();
		assertEquals(text(R.string.RS_PASSWORD_HINT), ShadowToast.getTextOfLatestToast());
		assertFalse(lockSettings.isFinishing());
		for (EditText input : all(root(lockSettings), EditText.class)) {
			input.setText("2580");
		}
		button(lockSettings, "Save").performClick();
		closed(settings, lockSettings);
		back(list, settings);

		Activity lock = awayAndBack(list);
		lock.onBackPressed();
		assertFalse(lock.isFinishing());
		// Back on the app: the lock screen is on top again, and starts no second one over itself.
		assertNull(awayAndBack(lock));
		AppHost.find(root(lock), EditText.class).setText("2580");
		button(lock, "OK").performClick();
		closed(list, lock);
		assertEquals(5, shadowOf(lock).getResultCode());
	}

	/** Settings' FEN server entries: an empty address or port is the app's default one. */
	@Test
	public void emptyFenServerEntriesTakeTheDefaults() throws Exception {
		AppSettings.getInstance().setDvrnsAddressAndPort("ns.example.com", 10090);
		AppSettings.getInstance().save(AppHost.app());
		Activity list = AppHost.next(AppHost.launch());
		// command() checks that the empty address is the default one.
		Activity settings = command(list, "");
		tap(settings, 11218033);
		enter("");
		assertEquals(10088, AppSettings.getInstance().getDvrnsPort());
		// A port too long for a number is not taken, and the app goes on.
		tap(settings, 11218033);
		enter("99999999999");
		assertEquals(10088, AppSettings.getInstance().getDvrnsPort());
	}

	/**
	 * Job 4: the end-user licence and open-source licence entries open pages that show their text
	 * from the app's assets; Back returns to Settings. (The how-to-use entry is hidden for every
	 * brand, and the notice image is shown only to one brand before 2017; see the report.)
	 */
	@Test
	public void licencePagesShowTheirText() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = open(list, 11211113);

		Activity eula = open(settings, 11218113);
		assertTrue(page(eula).contains("<h2>TBEYE End User License Agreement</h2>"));
		assertTrue(AppHost.texts(root(eula)).contains("End User License Agreement"));
		back(settings, eula);

		Activity licences = open(settings, 11218114);
		assertTrue(page(licences).contains("<h2>Open Source Licenses</h2>"));
		assertTrue(AppHost.texts(root(licences)).contains("Open Source Licenses"));
		back(settings, licences);

		tap(settings, 11218112);
		AlertDialog copyright = dialog();
		assertEquals(text(R.string.RS_COPYRIGHT), shadowOf(copyright).getTitle().toString());
		assertTrue(AppHost.texts(copyright.getWindow().getDecorView()).contains(text(R.string.APP_NAME)));
		copyright.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(settings.isFinishing());
	}

	/**
	 * Job 4, the screens this brand's gates keep closed (the how-to-use entry is hidden for every
	 * brand, the notice shows only for KT): each, started as its caller starts it, shows its page,
	 * and the notice's toggle, taken on leaving, keeps it away.
	 */
	@Test
	public void howToUseAndNoticeShowWhenTheirCallersStartThem() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = open(list, 11211113);
		assertFalse(settings.findViewById(11218022).isShown());

		Activity howToUse = AppHost.start(new Intent(settings, HowToUseActivity.class));
		assertTrue(page(howToUse).contains("<h2>How to use TBEYE</h2>"));

		ActivityController<NoticeImageActivity> noticeController =
				org.robolectric.Robolectric.buildActivity(NoticeImageActivity.class, new Intent(list, NoticeImageActivity.class)).setup();
		NoticeImageActivity notice = noticeController.get();
		assertTrue(AppHost.find(root(notice), android.widget.ImageView.class).isShown());
		// Both buttons and the toggle's label say what they do.
		assertTrue(button(notice, text(R.string.RS_VIEW)).isShown());
		assertTrue(button(notice, text(R.string.RS_OK)).isShown());
		assertEquals(1, all(root(notice), TextView.class).stream()
				.filter(t -> t.getText().toString().equals(text(R.string.RS_DO_NOT_SHOW_AGAIN))).count());
		AppHost.find(root(notice), com.zennenor.android.rasmobile.activity.widget.ToggleView.class).performClick();
		noticeController.pause().stop().destroy();
		// The file keeps the time only for KT, the one brand that shows the notice.
		assertTrue((Long) ReflectionHelpers.getField(AppSettings.getInstance(), "noticeDisabledTime") > 0);
	}

	/**
	 * Job 5: the LAN scanner, revealed by a command typed in Settings, lists the recorder it finds
	 * on the LAN; opening it asks for the login and starts watching it.
	 */
	@Test
	public void lanScannerListsTheRecorderAndOpensItsLiveView() throws Exception {
		wifi();
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = command(list, "show me the scanner");
		assertTrue(settings.findViewById(11218120).isShown());
		Activity scanner = open(settings, 11218122);
		assertEquals(LocalScannerActivity.class, scanner.getClass());
		button(scanner, "Scan").performClick();
		ListView devices = AppHost.find(root(scanner), ListView.class);
		for (int i = 0; i < 50 && !button(scanner, "Scan").isEnabled(); i++) {
			AppHost.idle();
		}
		assertEquals(1, devices.getAdapter().getCount());
		View row = laidOut(devices).getChildAt(0);
		assertEquals(Arrays.asList("127.0.0.1", "DVR 4CH"), AppHost.texts(row));

		devices.performItemClick(row, 0, 0);
		AppHost.idle();
		AlertDialog login = dialog();
		List<EditText> inputs = all(login.getWindow().getDecorView(), EditText.class);
		inputs.get(2).setText(StandInRecorder.USER);
		inputs.get(3).setText(StandInRecorder.PASSWORD);
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity watch = AppHost.next(scanner);
		assertEquals(WatchActivity.class, watch.getClass());
		assertEquals("DEVICE", watch.getIntent().getStringExtra("HOST_INFO_TYPE"));
		SiteInfo site = SiteManager.getInstance().getSite(watch.getIntent().getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals("127.0.0.1", site.getAddress());
		assertEquals(StandInRecorder.USER, site.getUserId());
		assertEquals(StandInRecorder.PASSWORD, site.getPassword());
		ScreenPane first = null;
		for (int i = 0; i < 50 && (first == null || !first.isTracking()); i++) {
			AppHost.idle();
			first = (ScreenPane) watch.findViewById(0x00ff0000);
		}
		assertTrue(first.isTracking());
		back(scanner, watch);
	}

	/** Job 6a: NAT discovery, revealed by a command typed in Settings, shows the NAT type found. */
	@Test
	public void natDiscoveryShowsTheNatType() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = command(list, "how am i");
		Activity nat = open(settings, 11218035);
		assertEquals(NatDiscoveryActivity.class, nat.getClass());
		button(nat, "Query").performClick();
		assertTrue(AppHost.texts(root(nat)).contains("Open internet"));
		back(settings, nat);
	}

	/**
	 * Job 6b: the DVRNS querier, revealed by a command typed in Settings, refuses an empty name and
	 * shows the addresses and ports that the name server gives for a name; a port can be checked.
	 */
	@Test
	public void dvrnsQueryShowsAddressesAndPortsOfTheName() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity settings = command(list, "show me the query");
		Activity querier = open(settings, 11218034);
		assertEquals(FenQuerierActivity.class, querier.getClass());
		List<EditText> inputs = all(root(querier), EditText.class);
		assertEquals("127.0.0.1", inputs.get(0).getText().toString());
		assertEquals("10088", inputs.get(1).getText().toString());
		List<String> before = AppHost.texts(root(querier));
		button(querier, "Query").performClick();
		AppHost.idle();
		assertEquals(before, AppHost.texts(root(querier)));

		inputs.get(2).setText(StandInRecorder.NAME);
		button(querier, "Query").performClick();
		AppHost.idle();
		List<String> shown = AppHost.texts(root(querier));
		assertEquals(Arrays.asList("Internal Address :", "127.0.0.1", "External Address :", "127.0.0.1",
				"Watch Port :", "8016", "Check", "RTSP Port :", "554", "Check", "Web Viewer Port :", "80", "Check",
				"NAT Type :", "Open Internet"), shown.subList(shown.indexOf("Internal Address :"), shown.indexOf("NAT Type :") + 2));
		Button check = all(root(querier), Button.class).get(1);
		check.performClick();
		AppHost.idle();
		assertEquals("OK", check.getText().toString());
		back(settings, querier);
	}

	/** The name server does not know the name: the querier says so. */
	@Test
	public void dvrnsQueryOfAnUnknownNameSaysNotFound() throws Exception {
		Activity list = AppHost.next(AppHost.launch());
		Activity querier = open(command(list, "show me the query"), 11218034);
		List<EditText> inputs = all(root(querier), EditText.class);
		inputs.get(2).setText("other-dvr");
		// Without a port the query is not sent.
		inputs.get(1).setText("");
		List<String> before = AppHost.texts(root(querier));
		button(querier, "Query").performClick();
		AppHost.idle();
		assertEquals(before, AppHost.texts(root(querier)));
		inputs.get(1).setText("10088");
		button(querier, "Query").performClick();
		AppHost.idle();
		assertEquals("NOT_FOUND", shadowOf(dialog()).getMessage().toString());
	}

	/**
	 * Job 7: two-factor login lists the sites that support it; a site registers this phone, then
	 * verifies it; its reset asks first and returns it to registration.
	 */
	@Test
	public void twoFactorLoginRegistersVerifiesAndResets() throws Exception {
		SiteInfo gate = site("Gate", "127.0.0.1");
		gate.setSupportsTfa(true);
		SiteManager.getInstance().addSite(gate);
		SiteManager.getInstance().addSite(site("Yard", "127.0.0.1"));
		SiteManager.getInstance().save(AppHost.app());
		AppSettings.getInstance().setDeviceName("Lobby phone");

		Activity list = AppHost.next(AppHost.launch());
		Activity tfa = open(list, 11211116);
		assertEquals(TwoFactorAuthenticationActivity.class, tfa.getClass());
		ListView sites = laidOut(AppHost.find(root(tfa), ListView.class));
		assertEquals(Arrays.asList("Device Name : Lobby phone", "Gate", "127.0.0.1", "Register"), AppHost.texts(sites));

		SiteItemView row = (SiteItemView) sites.getChildAt(1);
		row.getButtonRight().performClick();
		assertEquals("Succeeded\nThe device was registered.", toastAfter(null));
		assertEquals(1, SiteManager.getInstance().getSite("Gate").getTfaStatus());
		laidOut(sites);
		assertEquals(Arrays.asList("Gate", "127.0.0.1", "Reset", "Verification"), AppHost.texts(row));

		row.getButtonRight().performClick();
		assertEquals("Succeeded", toastAfter("Succeeded\nThe device was registered."));
		assertEquals(1, SiteManager.getInstance().getSite("Gate").getTfaStatus());

		row.getButtonLeft().performClick();
		AppHost.idle();
		AlertDialog confirm = dialog();
		assertEquals(text(R.string.RS_RESET_SITE_CONFIRM_MESSAGE),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		laidOut(sites);
		assertEquals(Arrays.asList("Gate", "127.0.0.1", "Register"), AppHost.texts(sites.getChildAt(1)));
		back(list, tfa);
		// Saved: the site list read back from its file has the site in registration again.
		SiteManager.getInstance().load(AppHost.app());
		assertEquals(0, SiteManager.getInstance().getSite("Gate").getTfaStatus());
		assertTrue(SiteManager.getInstance().getSite("Gate").isSupportsTfa());
	}

	/**
	 * The recorder refuses two-factor login to a phone that it has not registered (a site left to
	 * verify) and where it is not: the site goes back to registration, and the user is told why.
	 */
	@Test
	public void twoFactorVerifyBeforeRegisterIsRefused() throws Exception {
		SiteInfo gate = site("Gate", "127.0.0.1");
		gate.setSupportsTfa(true);
		gate.setTfaStatus(1);
		SiteManager.getInstance().addSite(gate);
		SiteInfo yard = site("Yard", "nvr.example");
		yard.setSupportsTfa(true);
		SiteManager.getInstance().addSite(yard);
		SiteManager.getInstance().save(AppHost.app());
		Activity list = AppHost.next(AppHost.launch());
		Activity tfa = open(list, 11211116);
		ListView sites = laidOut(AppHost.find(root(tfa), ListView.class));

		((SiteItemView) sites.getChildAt(1)).getButtonRight().performClick();
		assertEquals(text(R.string.RS_TFA_RESULT_1) + "\n" + text(R.string.RS_TFA_VERIFICATION_RESULT_1), toastAfter(null));
		assertEquals(0, SiteManager.getInstance().getSite("Gate").getTfaStatus());

		((SiteItemView) sites.getChildAt(2)).getButtonRight().performClick();
		assertEquals(DisconnectMessage.disconnectMessage(4, null), toastAfter(ShadowToast.getTextOfLatestToast()));
		// Left in the background, the screen may be closed by the system.
		away(tfa);
		controller(tfa).destroy();
		assertTrue(tfa.isDestroyed());
	}

	/**
	 * The answers a recorder may give to two-factor login that the stand-in does not give (they come
	 * here by the app's own message path): what each does to the site, and what the user is told.
	 */
	@Test
	public void twoFactorAnswersSetTheSitesModeAndSayWhy() throws Exception {
		SiteInfo gate = site("Gate", "127.0.0.1");
		gate.setSupportsTfa(true);
		SiteManager.getInstance().addSite(gate);
		SiteManager.getInstance().save(AppHost.app());
		Activity list = AppHost.next(AppHost.launch());
		Activity tfa = open(list, 11211116);
		SiteItemView row = (SiteItemView) laidOut(AppHost.find(root(tfa), ListView.class)).getChildAt(1);
		row.getButtonRight().performClick();
		toastAfter(null);
		gate = SiteManager.getInstance().getSite("Gate");

		// Registration refused (result 2, detail 3): the site stays to register, and both reasons show.
		answer(589826, "result", 2, "registerResult", 3);
		assertEquals(0, gate.getTfaStatus());
		assertEquals(text(R.string.RS_TFA_RESULT_2) + "\n" + text(R.string.RS_TFA_REGISTER_RESULT_3),
				ShadowToast.getTextOfLatestToast());
		// Result 1 registers whatever the detail.
		answer(589826, "result", 1, "registerResult", 0);
		assertEquals(1, gate.getTfaStatus());
		assertEquals(text(R.string.RS_TFA_RESULT_1), ShadowToast.getTextOfLatestToast());
		// Verification detail 3: the site has no two-factor login.
		answer(589827, "result", 0, "verificationResult", 3);
		assertFalse(gate.isSupportsTfa());
		// A closed connection (reason 1) says nothing.
		ShadowToast.reset();
		answer(589825, "whyDisconnect", 1, "", 0);
		assertNull(ShadowToast.getTextOfLatestToast());
		back(list, tfa);
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * Opens Settings with its FEN server entries, which 20 taps on the Network header reveal (they
	 * show from the next opening of Settings; once revealed, they stay for the process).
	 */
	private static Activity withFenServer(Activity list) throws Exception {
		Activity settings = open(list, 11211113);
		for (int i = 0; i < 20 && !settings.findViewById(11218032).isShown(); i++) {
			settings.findViewById(11218081).performClick();
		}
		back(list, settings);
		settings = open(list, 11211113);
		assertTrue(settings.findViewById(11218032).isShown());
		return settings;
	}

	/**
	 * Types a command where Settings takes it, in the FEN server address, and opens Settings again,
	 * where what it reveals is shown; the command is not taken as the address.
	 */
	private static Activity command(Activity list, String text) throws Exception {
		Activity settings = withFenServer(list);
		tap(settings, 11218032);
		enter(text);
		assertEquals("127.0.0.1", AppSettings.getInstance().getDvrnsAddress());
		back(list, settings);
		return open(list, 11211113);
	}

	/** A recorder's answer, as the two-factor screen gets it from its watcher. */
	private static void answer(int message, String key1, int value1, String key2, int value2) throws Exception {
		Bundle bundle = new Bundle();
		bundle.putInt(key1, value1);
		bundle.putInt(key2, value2);
		MessageBaseActivity.dispatchMessage(message, bundle);
		AppHost.idle();
	}

	private static String text(int id) {
		return AppHost.app().getString(id);
	}

	/** Waits for a toast other than the one before, as the recorder's answer brings it. */
	private static String toastAfter(String before) throws Exception {
		for (int i = 0; i < 50; i++) {
			String text = ShadowToast.getTextOfLatestToast();
			if (text != null && !text.equals(before)) {
				return text;
			}
			AppHost.idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** The phone is on Wi-Fi. */
	private static void wifi() {
		ConnectivityManager manager = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Lays the list out as the screen draws it, so that its rows are the ones the user sees. */
	private static ListView laidOut(ListView list) {
		View root = list.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return list;
	}

	/**
	 * The user goes to the home screen and comes back: the app's process stops being in the
	 * foreground while the screen stops, and is again when it resumes. Returns the activity that
	 * the screen asks to start on its return, or null.
	 */
	private static Activity awayAndBack(Activity screen) throws Exception {
		ActivityManager.RunningAppProcessInfo process = away(screen);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		controller(screen).restart().resume();
		AppHost.idle();
		Intent next = shadowOf(screen).peekNextStartedActivity();
		return next == null ? null : AppHost.next(screen);
	}

	/** Home: the app's process is no longer in the foreground, and the screen stops. */
	private static ActivityManager.RunningAppProcessInfo away(Activity screen) throws Exception {
		ActivityManager manager = (ActivityManager) AppHost.app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				AppHost.app().getPackageName(), Process.myPid(), null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(manager).setProcesses(Arrays.asList(process));
		controller(screen).pause().stop();
		return process;
	}

	/** The text of the asset page that the screen's web view (id 790) shows. */
	private static String page(Activity activity) throws Exception {
		String url = shadowOf((WebView) activity.findViewById(790)).getLastLoadedUrl();
		String prefix = "file:///android_asset/";
		assertTrue(url, url.startsWith(prefix));
		try (InputStream in = activity.getAssets().open(url.substring(prefix.length()))) {
			return new String(readAll(in), "UTF-8");
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	private static Button button(Activity activity, String text) {
		for (Button button : all(root(activity), Button.class)) {
			if (text.equals(button.getText().toString())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static SiteInfo site(String name, String address) {
		SiteInfo site = SiteInfo.create(name, "admin", "secret", address, "", false, 8016, 10019, 8116, false);
		site.setCameraCount(4);
		return site;
	}

	/** Taps the view with the id and starts the activity that the tap asks for. */
	private static Activity open(Activity from, int id) throws Exception {
		tap(from, id);
		Activity next = AppHost.next(from);
		assertNotNull("nothing opened by " + id, next);
		return next;
	}

	/** Back on the child: the system ends it and hands its result to the parent. */
	private static void back(Activity parent, Activity child) throws Exception {
		child.onBackPressed();
		closed(parent, child);
	}

	/** Waits for the child to finish; ends it and hands its result to the parent, as the system does. */
	private static void closed(Activity parent, Activity child) throws Exception {
		for (int i = 0; i < 250 && !child.isFinishing(); i++) {
			AppHost.idle();
		}
		assertTrue(child.getClass().getSimpleName() + " closes", child.isFinishing());
		controller(child).pause().stop().destroy();
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.idle();
	}

	private static ActivityController<?> controller(Activity activity) {
		return ReflectionHelpers.getField(shadowOf(activity), "controller");
	}

	private static void tap(Activity activity, int id) throws Exception {
		View view = activity.findViewById(id);
		assertNotNull("no view " + id, view);
		assertTrue("not shown: " + id, view.isShown());
		view.performClick();
		AppHost.idle();
	}

	/** The value text of a Settings value entry. */
	private static String value(Activity activity, int id) {
		return ((DeviceItemView) activity.findViewById(id)).getText2().getText().toString();
	}

	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	/** The text in the input of the dialog on screen. */
	private static String input() {
		return AppHost.find(dialog().getWindow().getDecorView(), EditText.class).getText().toString();
	}

	/** Types the text into the dialog's input and presses its OK. */
	private static void enter(String text) throws Exception {
		AlertDialog dialog = dialog();
		EditText input = AppHost.find(dialog.getWindow().getDecorView(), EditText.class);
		input.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
	}

	private static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(view)) {
			out.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.addAll(all(group.getChildAt(i), type));
			}
		}
		return out;
	}
}
