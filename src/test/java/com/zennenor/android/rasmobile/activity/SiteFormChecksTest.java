/*
 * Robolectric tests that drive the site form and the site group form by typing into fields and
 * tapping rows, then check the Save button's enabled state, the latest toast and the log-in error
 * dialog. Before each test, sites() resets the shared site and group singletons to one site,
 * "Office", and one group, "Lobby", that holds it. Each form is started through open(), which
 * records the activity so that closeAll() can close it and reset the static DebugFlags fields.
 */
package com.zennenor.android.rasmobile.activity;

import static com.zennenor.android.rasmobile.activity.SiteJobsTest.anyList;
import static com.zennenor.android.rasmobile.AppHost.close;
import static com.zennenor.android.rasmobile.activity.SiteJobsTest.site;
import static com.zennenor.android.rasmobile.activity.SiteJobsTest.tapRow;
import static com.zennenor.android.rasmobile.activity.SiteJobsTest.text;
import static com.zennenor.android.rasmobile.activity.SiteJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.SiteGroup;
import com.zennenor.android.rasmobile.data.SiteGroupManager;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The checks of the site form and the site group form, which decide when Save may be tapped, and
 * what the site form does when the site does not answer.
 */
@RunWith(RobolectricTestRunner.class)
public class SiteFormChecksTest {
	/**
	 * Every activity started by open() is added here, so closeAll() closes it even when the test's
	 * assertions fail.
	 */
	private final List<Activity> opened = new ArrayList<>();

	@Before
	public void sites() {
		// The managers are singletons that keep their state between tests, so every group is
		// removed by name and the site list is emptied first.
		for (SiteGroup group : SiteGroupManager.getInstance().getGroups()) {
			SiteGroupManager.getInstance().removeGroup(group.getName());
		}
		SiteManager.getInstance().setSites(new ArrayList<SiteInfo>());
		AppSettings.getInstance().setUsePasswordLock(false);
		// Office has its own ports (not the unity port), so its watch port is checked.
		SiteManager.getInstance().addSite(site("Office", "127.0.0.1"));
		// Lobby gives the first test a group name to collide with, and it holds Office as entry 0.
		SiteGroup lobby = SiteGroup.create("Lobby");
		lobby.addEntry("Office", 0);
		SiteGroupManager.getInstance().putGroup(lobby);
	}

	@After
	public void closeAll() {
		for (Activity activity : opened) {
			close(activity);
		}
		// Static flags are set back to fixed values after each test, so a flag changed by one test
		// does not carry into the next.
		DebugFlags.multiCameraWatchEnabled = false;
		DebugFlags.singleWatchMode = true;
	}

	@Test
	public void siteNameMustBeFreeExceptTheEditedSitesOwn() throws Exception {
		// Type 1 with the key "Office" opens the stored site for editing; its unchanged fields
		// pass the checks, so Save starts enabled.
		Activity form = open(SiteInfoActivity.class, 1, "Office");
		Button save = (Button) form.findViewById(R.id.site_save_button_id);
		assertTrue(save.isEnabled());

		type(form, R.id.site_name_id, "Lobby");
		assertEquals("a group's name", text(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), ShadowToast.getTextOfLatestToast());
		assertFalse(save.isEnabled());
		// "office" differs from the edited site's own name only in case, so it is accepted.
		type(form, R.id.site_name_id, "office");
		assertTrue("its own name in other letters", save.isEnabled());
	}

	@Test
	public void watchPortAndUserIdAreChecked() throws Exception {
		Activity form = open(SiteInfoActivity.class, 1, "Office");
		Button save = (Button) form.findViewById(R.id.site_save_button_id);
		type(form, R.id.site_port_id, "0");
		assertEquals(text(R.string.RS_INVALID_PORT), ShadowToast.getTextOfLatestToast());
		assertFalse(save.isEnabled());
		type(form, R.id.site_port_id, "9000");
		assertTrue(save.isEnabled());
		// An empty user id alone disables Save, even though port 9000 has just passed.
		type(form, R.id.site_user_id_id, "");
		assertFalse("no user id", save.isEnabled());

		// A new site takes the recorder's ports, so port 0 passes there.
		Activity newForm = open(SiteInfoActivity.class, 0, null);
		type(newForm, R.id.site_name_id, "Yard");
		type(newForm, R.id.site_address_id, "localhost");
		type(newForm, R.id.site_user_id_id, "admin");
		type(newForm, R.id.site_port_id, "0");
		assertTrue(((Button) newForm.findViewById(R.id.site_save_button_id)).isEnabled());
	}

	@Test
	public void siteThatDoesNotAnswerIsNotSaved() throws Exception {
		Activity form = open(SiteInfoActivity.class, 0, null);
		type(form, R.id.site_name_id, "Yard");
		type(form, R.id.site_address_id, "127.0.0.1");
		type(form, R.id.site_user_id_id, "admin");
		type(form, R.id.site_port_id, "0");
		form.findViewById(R.id.site_save_button_id).performClick();

		assertTrue(loginError().startsWith(text(R.string.RS_WHYDISCONNECT_REASON_10)));
		// After the failure the form stays open, and the site count stays at 1, which is Office
		// alone.
		assertFalse(form.isFinishing());
		assertEquals(1, SiteManager.getInstance().size());
	}

	/** Waits for the site form's log-in error dialog and returns its message. */
	static String loginError() throws Exception {
		// Runs up to 100 rounds of AppHost.idle(). Each round takes the latest dialog only if its
		// title is the log-in string, so other dialogs are ignored; if none turns up,
		// assertNotNull fails.
		AlertDialog error = null;
		for (int i = 0; i < 100 && error == null; i++) {
			AppHost.idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			error = (latest != null && text(R.string.RS_LOG_IN).equals(String.valueOf(shadowOf(latest).getTitle()))) ? latest : null;
		}
		assertNotNull(error);
		return shadowOf(error).getMessage().toString();
	}

	@Test
	public void groupNeedsAFreeNameAndOneToFourCameras() throws Exception {
		// Runs the multi-device watch action before the group form opens. Giving Office 8 cameras
		// yields more camera rows than a group may take.
		DebugFlags.ActionFactories.MultiDeviceWatchAction.action.action.run();
		SiteManager.getInstance().getSite("Office").setCameraCount(8);
		Activity form = open(SiteGroupInfoActivity.class, 0, null);
		Button save = (Button) form.findViewById(R.id.widget_button1);

		type(form, R.id.input_description, "Office");
		assertEquals("a site's name", text(R.string.RS_DUPLICATE_SITE_DESCRIPTION_EXISTS), ShadowToast.getTextOfLatestToast());
		assertFalse(save.isEnabled());
		type(form, R.id.input_description, "Hall");
		assertFalse("no camera yet", save.isEnabled());

		// Taps Office-1 to Office-4, which fills the group to the limit of four. The fifth tap is
		// refused with a toast, and the list still ends at "4. Office-4".
		for (int camera = 1; camera <= 4; camera++) {
			tapRow(anyList(form), "Office-" + camera);
		}
		assertTrue(save.isEnabled());
		tapRow(anyList(form), "Office-5");
		assertEquals(text(R.string.RS_NUMBER_OF_CAMERAS_EXCEEDED), ShadowToast.getTextOfLatestToast());
		assertTrue(AppHost.texts(form.getWindow().getDecorView()).containsAll(Arrays.asList("4. Office-4")));
		assertFalse(AppHost.texts(form.getWindow().getDecorView()).contains("5. Office-5"));
	}

	private Activity open(Class<? extends Activity> screen, int type, String key) throws Exception {
		// SITE_INFO_TYPE is always set, and SITE_INFO_SITEKEY only when a key is given, as for an
		// edited site.
		Intent intent = new Intent(AppHost.app(), screen).putExtra("SITE_INFO_TYPE", type);
		if (key != null) {
			intent.putExtra("SITE_INFO_SITEKEY", key);
		}
		Activity activity = AppHost.start(intent);
		opened.add(activity);
		return activity;
	}
}
