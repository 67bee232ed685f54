/*
 * Drives the app under Robolectric the way a user would, and checks the rows, toasts and dialogs
 * that follow and the saved sitelist.xml. Each test starts either from the launcher or from
 * another app's intent, going through AppHost. It then moves between screens with next and back.
 * The sites live in process-wide managers (SiteManager, SiteGroupManager, TemporalSiteInfo,
 * AppSettings), which cleanState empties before each test and again inside restartWith, so a
 * restarted app sees only what was written to files. Each screen a test opens is kept in opened
 * and closed after the test, and the DebugFlags switches are set back. Helpers find views by id,
 * text or class, and lay lists out before reading their rows.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteListCodec;
import com.zennenor.android.rasmobile.data.SiteManager;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.redx.util.REncryptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The site jobs, each run from the app's start as a user runs it: the site list, adding, editing,
 * grouping, deleting and importing sites, opening a site link, and the copyright dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteJobsTest {
	/**
	 * Activities returned by startApp, view and next, in the order they opened; closeAll closes
	 * each one through AppHost.
	 */
	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void cleanState() {
		// The managers are process-wide; each test starts, like a fresh process, with nothing in memory.
		for (SiteGroup group : SiteGroupManager.getInstance().getGroups()) {
			SiteGroupManager.getInstance().removeGroup(group.getName());
		}
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		// Drops any site a link put in TemporalSiteInfo, since badSiteLinksOpenNoLiveView asserts
		// that none is there afterwards.
		TemporalSiteInfo.getInstance().clear();
		// A fresh install: the data usage warning not yet declined, no password lock.
		AppSettings.getInstance().setDisclaimerAccepted(true);
		AppSettings.getInstance().setUsePasswordLock(false);
	}

	@After
	public void closeAll() {
		for (Activity activity : opened) {
			AppHost.close(activity);
		}
		// Sets the switches back to these values so that a test that changes them does not carry
		// the change into the next test.
		DebugFlags.multiCameraWatchEnabled = false;
		DebugFlags.singleWatchMode = true;
	}

	@Test
	public void siteListShowsEmptyListThenSitesByNameAndFavouritesFirst() throws Exception {
		Activity list = startApp();
		// The header reads the registered label, a space, then the count, so an empty list shows
		// the label followed by " 0".
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains(text(R.string.RS_REGISTERED) + " 0"));
		assertEquals(0, siteList(list).getAdapter().getCount());
		// The empty list also shows a toast that prompts for the menu.
		assertEquals(text(R.string.RS_PRESS_MENU_KEY_TO_ADD_A_SITE), ShadowToast.getTextOfLatestToast());

		// Sites are saved in the order Charlie, Alpha, Bravo, but the rows come back sorted by
		// name.
		list = restartWith(list, site("Charlie", "127.0.0.1"), site("Alpha", "127.0.0.1"), site("Bravo", "localhost"));
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rowNames(list));
		assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains(text(R.string.RS_REGISTERED) + " 3"));

		// The star of a row, then the favourite button of the sort bar: starred sites come first.
		row(list, "Charlie").findViewById(11211416).performClick();
		// Only Charlie is starred, so Charlie leads and the two unstarred rows keep their name
		// order.
		list.findViewById(11211216).performClick();
		assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), rowNames(list));
		// The favourite button again goes back to the order by name.
		list.findViewById(11211216).performClick();
		assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), rowNames(list));
	}

	@Test
	public void addSiteGoesThroughLoginIntoListAndFile() throws Exception {
		Activity list = startApp();
		// tapMenu asserts that item 1000 exists and carries the New site title, then clicks it.
		tapMenu(list, 1000, R.string.RS_NEW_SITE);
		Activity form = next(list);
		assertEquals(SiteInfoActivity.class, form.getClass());
		// The Save button's enabled state follows the fields as they are typed: the checks below
		// show that an empty name or an empty address each disable it.
		Button save = (Button) form.findViewById(R.id.site_save_button_id);

		type(form, R.id.site_address_id, "127.0.0.1");
		type(form, R.id.site_port_id, "9000");
		type(form, R.id.site_user_id_id, "admin");
		type(form, R.id.site_password_id, "secret");
		assertFalse("empty name", save.isEnabled());
		type(form, R.id.site_name_id, "Office");
		assertTrue(save.isEnabled());
		type(form, R.id.site_address_id, "");
		assertFalse("empty address", save.isEnabled());
		type(form, R.id.site_address_id, "127.0.0.1");

		// Saving checks the login first (the wrong-password test shows a refusal), then the form
		// finishes; back waits for that and passes the result to the list.
		save.performClick();
		back(list, form);
		assertEquals(Arrays.asList("Office"), rowNames(list));
		assertTrue(AppHost.texts(row(list, "Office")).contains("127.0.0.1"));

		// With no sites given, restartWith only closes the screens, clears memory and launches
		// again, so this row is read back from the file.
		list = restartWith(list);
		assertEquals(Arrays.asList("Office"), rowNames(list));
		SiteInfo office = SiteManager.getInstance().getSite("Office");
		assertEquals("127.0.0.1", office.getAddress());
		assertEquals(9000, office.getPort());
		assertEquals("admin", office.getUserId());
		assertEquals("secret", office.getPassword());
		assertEquals(4, office.getCameraCount());
		// The file stores the name Base64-encoded through REncryptor, so the check looks for the
		// encoded form; the password must not appear in plain text.
		String file = readFile("sitelist.xml");
		assertTrue(file.contains(REncryptor.encodeBase64("Office")));
		assertFalse("the password is not stored in clear", file.contains("secret"));

		// A second site under the same name is refused with the form's message.
		tapMenu(list, 1000, R.string.RS_NEW_SITE);
		form = next(list);
		type(form, R.id.site_address_id, "localhost");
		type(form, R.id.site_user_id_id, "admin");
		type(form, R.id.site_name_id, "Office");
		// Typing the taken name alone raises the toast and disables Save, before any save is
		// tapped.
		assertEquals(text(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), ShadowToast.getTextOfLatestToast());
		assertFalse(((Button) form.findViewById(R.id.site_save_button_id)).isEnabled());
	}

	@Test
	public void siteWithAWrongPasswordIsRefusedAndNotSaved() throws Exception {
		Activity list = startApp();
		tapMenu(list, 1000, R.string.RS_NEW_SITE);
		Activity form = next(list);
		type(form, R.id.site_name_id, "Office");
		type(form, R.id.site_address_id, "127.0.0.1");
		type(form, R.id.site_port_id, "9000");
		type(form, R.id.site_user_id_id, "admin");
		type(form, R.id.site_password_id, "wrong");
		form.findViewById(R.id.site_save_button_id).performClick();

		// loginError comes from SiteFormChecksTest; its text must begin with disconnect reason 10.
		assertTrue(SiteFormChecksTest.loginError().startsWith(text(R.string.RS_WHYDISCONNECT_REASON_10)));
		// The form stays open, and nothing reaches SiteManager.
		assertFalse(form.isFinishing());
		assertEquals(0, SiteManager.getInstance().size());
	}

	@Test
	public void editSiteShowsNewNameAndAddress() throws Exception {
		// Passing null saves the site and starts the app without closing anything first.
		Activity list = restartWith(null, site("Office", "127.0.0.1"));
		View row = row(list, "Office");
		// The edit form is reached by two taps on the row, first 11211400 and then 11211514; the
		// form opens filled with the site's values.
		row.findViewById(11211400).performClick();
		row.findViewById(11211514).performClick();
		Activity form = next(list);
		assertEquals(SiteInfoActivity.class, form.getClass());
		assertEquals("Office", field(form, R.id.site_name_id).getText().toString());

		type(form, R.id.site_name_id, "Head Office");
		type(form, R.id.site_address_id, "localhost");
		form.findViewById(R.id.site_save_button_id).performClick();
		back(list, form);

		assertEquals(Arrays.asList("Head Office"), rowNames(list));
		assertTrue(AppHost.texts(row(list, "Head Office")).contains("localhost"));
		// The rename replaces the entry rather than adding one, so the old name no longer
		// resolves.
		assertNull(SiteManager.getInstance().getSite("Office"));
	}

	@Test
	public void siteGroupOfTwoSitesIsListedAndSurvivesRestart() throws Exception {
		// The switch that Settings' hidden command "multi device watch please" turns on.
		DebugFlags.ActionFactories.MultiDeviceWatchAction.action.action.run();
		SiteInfo camera = site("Cam", "127.0.0.1");
		// Cam has device type 3 and one camera, and Dvr has four. The group form names its rows by
		// site and a 1-based camera number, such as Cam-1 and Dvr-2.
		camera.setDeviceType(3);
		camera.setCameraCount(1);
		SiteInfo recorder = site("Dvr", "localhost");
		recorder.setCameraCount(4);
		Activity list = restartWith(null, camera, recorder);

		tapMenu(list, 1000, R.string.RS_NEW_SITE);
		// With the switch on, New site first asks what to create, and item 1 leads to the group
		// form.
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);
		Activity form = next(list);
		assertEquals(SiteGroupInfoActivity.class, form.getClass());

		type(form, R.id.input_description, "Lobby");
		tapRow(anyList(form), "Cam-1");
		tapRow(anyList(form), "Dvr-2");
		// Picked cameras are listed in the order they were picked, each with a numbered prefix.
		assertTrue(AppHost.texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("1. Cam-1", "2. Dvr-2")));
		form.findViewById(R.id.widget_button1).performClick();
		back(list, form);
		// The group's row comes before the sites' rows, and for its two cameras it shows the 2x2
		// layout label.
		assertEquals(Arrays.asList("Lobby", "Cam", "Dvr"), rowNames(list));
		assertTrue(AppHost.texts(row(list, "Lobby")).contains(text(R.string.RS_LAYOUT_2X2)));

		list = restartWith(list);
		assertEquals(Arrays.asList("Lobby", "Cam", "Dvr"), rowNames(list));
		// The entries keep the pick order and store the camera 0-based: Dvr-2 is saved as camera
		// 1.
		List<SiteGroup.SiteEntry> entries = SiteGroupManager.getInstance().getGroup("Lobby").getEntries();
		assertEquals(2, entries.size());
		assertEquals("Cam", entries.get(0).getName());
		assertEquals(0, entries.get(0).getCamera());
		assertEquals("Dvr", entries.get(1).getName());
		assertEquals(1, entries.get(1).getCamera());
	}

	@Test
	public void deleteTwoPickedSitesFromListAndFile() throws Exception {
		Activity list = restartWith(null, site("Alpha", "127.0.0.1"), site("Bravo", "127.0.0.1"), site("Charlie", "localhost"));
		tapMenu(list, 1010, R.string.RS_DELETE_SITE);
		Activity delete = next(list);
		assertEquals(DeleteSiteActivity.class, delete.getClass());

		// The delete screen's list and buttons have the ids 500, 700 and 710. Button 700 counts
		// the picked rows, so two picks read "(2)".
		ListView sites = (ListView) delete.findViewById(500);
		tapRow(sites, "Alpha");
		tapRow(sites, "Charlie");
		Button deleteButton = (Button) delete.findViewById(700);
		assertEquals(text(R.string.RS_DELETE) + " (2)", deleteButton.getText().toString());
		deleteButton.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.RS_REMOVE_SITES_CONFIRM), shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The idle lets the removal finish before 710 closes the screen.
		AppHost.idle();
		delete.findViewById(710).performClick();
		back(list, delete);

		assertEquals(Arrays.asList("Bravo"), rowNames(list));
		String file = readFile("sitelist.xml");
		assertTrue(file.contains(REncryptor.encodeBase64("Bravo")));
		assertFalse(file.contains(REncryptor.encodeBase64("Alpha")));
		// Only Bravo's encoded name is left in the file after the delete.
		assertFalse(file.contains(REncryptor.encodeBase64("Charlie")));
	}

	@Test
	public void importExportedSiteListOpenedWithTheApp() throws Exception {
		SiteInfo gate = site("Gate", "127.0.0.1");
		gate.setPassword("pw1");
		SiteInfo yard = site("Yard", "localhost");
		yard.setUserId("guest");
		yard.setPassword("pw2");
		// buildSiteListJson builds the text that an exported list file holds, and attachment
		// serves it under a content URI with the type application/tbeye.
		String exported = SiteListCodec.buildSiteListJson(Arrays.asList(gate, yard));
		// view resolves and starts the activity declared for that type, which hands on to the site
		// list.
		Activity splash = view(attachment("content://mail.attachments/42", exported));
		Activity list = next(splash);
		assertEquals(SiteListActivity.class, list.getClass());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		// The list asks what to do with the imported sites; item 0 is chosen here, on an empty
		// list, so both sites appear.
		shadowOf(choice).clickOnItem(0);
		AppHost.idle();

		assertEquals(Arrays.asList("Gate", "Yard"), rowNames(list));
		// User ids and passwords survive the export and import unchanged.
		assertEquals("pw1", SiteManager.getInstance().getSite("Gate").getPassword());
		assertEquals("guest", SiteManager.getInstance().getSite("Yard").getUserId());
		assertEquals("pw2", SiteManager.getInstance().getSite("Yard").getPassword());
		assertTrue(readFile("sitelist.xml").contains(REncryptor.encodeBase64("Yard")));
	}

	@Test
	public void importSaysWhatItRefusesAndCanReplaceTheList() throws Exception {
		Activity list = restartWith(null, site("Old", "127.0.0.1"));
		// Old is now in the file and is loaded again when the next view starts the app.
		AppHost.close(list);
		JSONObject body = new JSONObject(SiteListCodec.buildSiteListJson(Arrays.asList(site("Gate", "127.0.0.1"), site("Yard", "localhost"))));
		// Blanking the second site's user id makes that site unimportable, and the toast counts
		// the refused sites: 1 here.
		body.getJSONArray("KEY_SiteList").getJSONObject(1).put("KEY_SiteUserId", "");
		list = next(view(attachment("content://mail.attachments/1", body.toString())));
		assertEquals("1 of the sites can not be imported.", ShadowToast.getTextOfLatestToast());
		// Item 1 replaces the list, so Old is gone and only the importable Gate remains.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AppHost.idle();
		assertEquals(Arrays.asList("Gate"), rowNames(list));
		AppHost.close(list);

		// An unrecognised KEY_Version value gets the whole file refused with a dialog, and the
		// list keeps Gate.
		body.put("KEY_Version", "4002");
		list = next(view(attachment("content://mail.attachments/2", body.toString())));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unknown version", shadowOf(refused).getTitle().toString());
		assertEquals("The file cannot be imported", shadowOf(refused).getMessage().toString());
		assertEquals(Arrays.asList("Gate"), rowNames(list));
	}

	@Test
	public void siteLinkOpensTheSitesLiveView() throws Exception {
		// basic_auth carries "user:password" Base64-encoded without line breaks; the watch
		// screen's site must get admin and secret back.
		String auth = Base64.encodeToString("admin:secret".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		// The link's host and port become the address and port, and trackID=2 arrives as
		// INITIAL_CAMERA 2.
		Activity splash = view(new Intent(Intent.ACTION_VIEW, Uri.parse("tbeye://127.0.0.1:9000/w?trackID=2&basic_auth=" + auth)));
		Activity list = next(splash);
		assertEquals(SiteListActivity.class, list.getClass());
		Activity watch = next(list);
		assertEquals(WatchActivity.class, watch.getClass());
		// The link's site is not stored in SiteManager; it lives in TemporalSiteInfo and goes to
		// the watch screen under the key "##TEMPORARY##".
		assertEquals("##TEMPORARY##", watch.getIntent().getStringExtra("SITE_INFO_SITEKEY"));
		assertEquals(2, watch.getIntent().getIntExtra("INITIAL_CAMERA", -1));
		SiteInfo site = TemporalSiteInfo.getInstance().getSite();
		assertEquals("127.0.0.1", site.getAddress());
		assertEquals(9000, site.getPort());
		assertEquals("admin", site.getUserId());
		assertEquals("secret", site.getPassword());
	}

	@Test
	public void badSiteLinksOpenNoLiveView() throws Exception {
		// A registration link whose account is sealed is not valid, and the list says so.
		Activity splash = view(new Intent(Intent.ACTION_VIEW, Uri.parse("tbeye://127.0.0.1:9000/register?encrypt_auth=c2VjcmV0")));
		Activity list = next(splash);
		assertEquals(SiteListActivity.class, list.getClass());
		assertEquals(text(R.string.RS_INVALID_WEB_LINK), ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity returns null when no further screen, such as the watch, was
		// started from the list.
		assertNull(shadowOf(list).getNextStartedActivity());
		AppHost.close(list);

		// A link to a site that does not answer (port 0) opens the list as a plain start.
		list = next(view(new Intent(Intent.ACTION_VIEW, Uri.parse("tbeye://127.0.0.1:0/w?trackID=1"))));
		assertEquals(SiteListActivity.class, list.getClass());
		// A plain start carries START_TYPE 0, and no temporary site is kept.
		assertEquals(0, list.getIntent().getIntExtra("START_TYPE", -1));
		assertNull(TemporalSiteInfo.getInstance().getSite());
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void copyrightDialogShowsNameAndVersion() throws Exception {
		Activity list = startApp();
		list.findViewById(11211114).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.RS_COPYRIGHT), shadowOf(dialog).getTitle().toString());
		// The version is read from the package manager, so the check follows whatever versionName
		// the build has.
		String version = AppHost.app().getPackageManager().getPackageInfo(AppHost.app().getPackageName(), 0).versionName;
		List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(text(R.string.APP_NAME)));
		assertTrue(texts.toString(), texts.toString().contains(text(R.string.RS_VERSION) + " " + version));
		// The build date has to follow a newline, on a line of its own.
		assertTrue(texts.toString(), texts.toString().contains("\nBuild date: " + text(R.string.APP_BUILD_DATE)));
	}

	// ---- the user's side ----

	static String text(int id) {
		// Resolves a string resource through AppHost's application.
		return AppHost.app().getString(id);
	}

	/**
	 * Each site built here has user admin, password secret, 4 cameras and device type 0; only the
	 * name and the address differ between them.
	 */
	static SiteInfo site(String name, String address) {
		SiteInfo site = SiteInfo.create(name, "admin", "secret", address, "", false, 8016, 10019, 8116, false);
		site.setCameraCount(4);
		site.setDeviceType(0);
		return site;
	}

	/** Launches the app from the launcher and answers the data usage warning with Continue. */
	private Activity startApp() throws Exception {
		// The splash goes into opened here, and next adds the list it starts.
		Activity splash = AppHost.launch();
		opened.add(splash);
		Activity list = next(splash);
		assertEquals(SiteListActivity.class, list.getClass());
		// Every start must show the data usage warning; findText locates its Continue button by
		// its label, and the idle lets the dialog close.
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(warning);
		findText(warning.getWindow().getDecorView(), text(R.string.RS_CONTINUE)).performClick();
		AppHost.idle();
		return list;
	}

	/** Opens the screen's options menu and taps the item with that title. */
	private static void tapMenu(Activity activity, int itemId, int title) throws Exception {
		// Rebuilds the options menu from the activity's current state and lets it settle, so that
		// the shadow's menu holds the item.
		activity.invalidateOptionsMenu();
		AppHost.idle();
		MenuItem item = shadowOf(activity).getOptionsMenu().findItem(itemId);
		assertNotNull(item);
		assertEquals(text(title), item.getTitle().toString());
		// clickMenuItem returns true only when the activity handled the item.
		assertTrue(shadowOf(activity).clickMenuItem(itemId));
		AppHost.idle();
	}

	/** Ends the app (its screens closed, its memory gone, as a new process has it), saves sites, and starts it again. */
	private Activity restartWith(Activity list, SiteInfo... sites) throws Exception {
		// A null list skips the close, for the case where no screen is open yet.
		if (list != null) {
			AppHost.close(list);
		}
		// With no sites, nothing is added or saved, so the restart loads only what the file
		// already held.
		if (sites.length > 0) {
			for (SiteInfo site : sites) {
				SiteManager.getInstance().addSite(site);
			}
			SiteManager.getInstance().save(AppHost.app());
		}
		// cleanState wipes memory only, and the file written by save survives; startApp's list
		// then reads it back, as a new process would.
		cleanState();
		return startApp();
	}

	/** Opens the app with an intent from another app, through the activity that the manifest names for it. */
	private Activity view(Intent intent) throws Exception {
		// The two permissions are granted before the screen starts.
		shadowOf(AppHost.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		List<ResolveInfo> found = AppHost.app().getPackageManager().queryIntentActivities(intent, 0);
		// Exactly one activity must be declared for the intent. Its class is set explicitly, and
		// NEW_TASK is added, as when another app starts it.
		assertEquals(1, found.size());
		intent.setClassName(AppHost.app(), found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity activity = AppHost.start(intent);
		opened.add(activity);
		return activity;
	}

	/** The intent of a mail app that opens an attached file with this app. */
	private static Intent attachment(String uri, String content) {
		Uri attachment = Uri.parse(uri);
		// The shadow resolver returns these bytes when the URI is opened. Each call uses its own
		// URI, so the /1 and /2 imports each read a fresh stream.
		shadowOf(AppHost.app().getContentResolver()).registerInputStream(attachment,
				new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
		return new Intent(Intent.ACTION_VIEW).setDataAndType(attachment, "application/tbeye");
	}

	private Activity next(Activity from) throws Exception {
		// AppHost.next returns the activity that from started; the test fails if none was started.
		Activity activity = AppHost.next(from);
		assertNotNull(activity);
		opened.add(activity);
		return activity;
	}

	/** Waits for the screen to close, hands its result to the one below, as the system does, and ends it. */
	private static void back(Activity parent, Activity child) throws Exception {
		// Polls up to 250 idle rounds for the child to finish; if it never does, the assert names
		// the child's class.
		for (int i = 0; i < 250 && !child.isFinishing(); i++) {
			AppHost.idle();
		}
		assertTrue(child.getClass().getSimpleName() + " closes", child.isFinishing());
		// Hands the child's result code and data to the parent's onActivityResult, which would
		// otherwise not be called in this test setup.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.close(child);
		AppHost.idle();
	}

	static EditText field(Activity form, int rowId) {
		// Each form row is a container that holds an EditText with the id edit_text_field; the row
		// id picks the container.
		return (EditText) form.findViewById(rowId).findViewById(R.id.edit_text_field);
	}

	static void type(Activity form, int rowId, String value) {
		field(form, rowId).setText(value);
	}

	/**
	 * Searches depth-first and returns the first TextView whose whole text equals the given text,
	 * or null.
	 */
	static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static ListView anyList(Activity activity) {
		// Returns the first ListView that AppHost.find reaches under the window.
		return AppHost.find(activity.getWindow().getDecorView(), ListView.class);
	}

	/** Lays the list out as the screen draws it, so that its rows are the ones the user sees. */
	private static ListView laidOut(ListView list) {
		View root = list.getRootView();
		// Measures and lays out the root at its current size exactly, so the ListView makes child
		// rows for the visible positions; without this, getChildCount can be stale.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		return list;
	}

	private static ListView siteList(Activity list) {
		return laidOut(anyList(list));
	}

	private static List<String> rowNames(Activity list) {
		List<String> names = new ArrayList<>();
		ListView view = siteList(list);
		for (int i = 0; i < view.getChildCount(); i++) {
			// Only rows that are current children, that is rows on screen, are read, each by the
			// text of its 11211412 view.
			names.add(((TextView) view.getChildAt(i).findViewById(11211412)).getText().toString());
		}
		return names;
	}

	private static View row(Activity list, String name) {
		ListView view = siteList(list);
		for (int i = 0; i < view.getChildCount(); i++) {
			View row = view.getChildAt(i);
			if (name.equals(((TextView) row.findViewById(11211412)).getText().toString())) {
				return row;
			}
		}
		// A row that is not on screen fails the test in the same way as a missing one.
		throw new AssertionError("no row " + name);
	}

	/** Scrolls the list until it shows the row with the text, and taps that row. */
	static void tapRow(ListView list, String text) throws Exception {
		// Makes at most getCount rounds. Each round lays the list out and looks through the shown
		// rows; if the text is not there, the selection moves one position further and the next
		// round tries again.
		for (int top = 0; top < list.getCount(); top++) {
			laidOut(list);
			for (int i = 0; i < list.getChildCount(); i++) {
				View row = list.getChildAt(i);
				if (findText(row, text) != null) {
					int position = list.getPositionForView(row);
					// The position comes from the row view and the id from the adapter, as a real
					// tap supplies them; the idle lets the click handler run.
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
					AppHost.idle();
					return;
				}
			}
			list.setSelection(top + 1);
		}
		throw new AssertionError("no row " + text);
	}

	private static String readFile(String name) throws Exception {
		// Reads the whole file from the app's files directory as UTF-8.
		return new String(Files.readAllBytes(new File(AppHost.app().getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
	}
}
