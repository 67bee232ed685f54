/*
 * Checks when PushSyncTask contacts the push server, what DeviceSessionRegistry keeps per
 * recorder, and what line the callback gets for each run. setUp resets the shared push state, sets
 * push up below the gate, stores the instance id token as the registration key and then clears the
 * recorded calls. The PushJobsTest helpers run a task over (name, address, flag) entries and
 * return the callback lines, while push.calls collects each server request as text. isNew reads
 * true while no site of that address and MAC is registered.
 */
package com.zennenor.android.rasmobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.data.DeviceSessionRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The rules of PushSyncTask: when the push server is asked, what the sessions registry keeps, and
 * what the callback is told. The task runs on its own thread, as start() would run it past
 * isLegacyOemSupported() (closed for this OEM).
 */
@RunWith(RobolectricTestRunner.class)
public class PushSyncTaskTest {
	/**
	 * Shared with PushJobsTest so that the recorder named here is the one that its helpers build
	 * tasks for.
	 */
	private static final byte[] MAC = PushJobsTest.MAC;
	private static final String ADDRESS = PushJobsTest.ADDRESS;
	/**
	 * Each run records this line once, before any device request, which is why it shows up once
	 * per run in the expected call lists.
	 */
	private static final String SERVER = "server " + ADDRESS + ":8211";
	/**
	 * Read fresh in setUp; device() and the sync request text both embed it.
	 */
	private String token;

	@Before
	public void setUp() {
		// Reset comes before initialisation so no state from an earlier test leaks into the new
		// setup.
		PushJobsTest.resetPushState();
		PushJobsTest.initializePushBelowGate();
		// d() is used as it stands; its value becomes the registration key on the next line.
		token = FirebaseInstanceId.getInstance().d();
		PushManager.getInstance().replaceRegistrationKey(AppHost.app(), token);
		// Clearing last drops whatever setup recorded, so each asserted call list holds only the
		// test's own runs.
		PushJobsTest.push.calls.clear();
	}

	@After
	public void tearDown() {
		PushJobsTest.tearDownPush();
	}

	/**
	 * Entries come in threes (site name, address, register flag), and each callback line reads
	 * outcome, site name and resulting flag, e.g. "success Shop true".
	 */
	private static List<String> run(PushSyncTask.SyncMode mode, Object... entries) throws Exception {
		return PushJobsTest.runTask(mode, entries);
	}

	/**
	 * Matches one single-device request: android id, token, address, the fixed hex MAC, the
	 * register flag and the server's answer.
	 */
	private String device(boolean register) {
		return "device " + PushJobsTest.ANDROID_ID + " " + token + " " + ADDRESS + " 001a2b3c4d5e: " + register + " -> true";
	}

	@Test
	public void serverIsAskedOnlyForTheFirstAndTheLastSiteOfADevice() throws Exception {
		// Two sites on one recorder (same address and MAC)
		assertEquals(Arrays.asList("success Shop true"), run(PushSyncTask.SyncMode.REGISTRATION, "Shop", ADDRESS, true));
		// The recorder already has Shop on, so this run records only the server line and no device
		// request.
		assertEquals(Arrays.asList("success Back door true"), run(PushSyncTask.SyncMode.REGISTRATION, "Back door", ADDRESS, true));
		// Back door still holds the recorder, so turning Shop off sends no unregister and isNew
		// stays false.
		assertEquals(Arrays.asList("success Shop false"), run(PushSyncTask.SyncMode.REGISTRATION, "Shop", ADDRESS, false));
		assertFalse(DeviceSessionRegistry.getInstance().isNew(ADDRESS, MAC));
		// The last site of the recorder going off is what sends device(false) and makes isNew true
		// again.
		assertEquals(Arrays.asList("success Back door false"), run(PushSyncTask.SyncMode.REGISTRATION, "Back door", ADDRESS, false));
		assertTrue(DeviceSessionRegistry.getInstance().isNew(ADDRESS, MAC));

		// Four runs give four server lines; only the first register and the last unregister reach
		// the device.
		assertEquals(Arrays.asList(SERVER, device(true), SERVER, SERVER, SERVER, device(false)),
				PushJobsTest.push.calls);
	}

	@Test
	public void refusedRegistrationLeavesTheSiteOff() throws Exception {
		// Without a device id the push server refuses
		Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
		// The emptied id only counts once PushManager loads it again.
		PushManager.getInstance().loadAndroidId(AppHost.app());

		// A refused request ends in failure with the flag left false, not the true that was asked
		// for.
		assertEquals(Arrays.asList("failure Shop false"), run(PushSyncTask.SyncMode.REGISTRATION, "Shop", ADDRESS, true));
		// A failed register adds nothing to the registry.
		assertTrue(DeviceSessionRegistry.getInstance().isNew(ADDRESS, MAC));
	}

	@Test
	public void syncSendsEverySiteInOneRequest() throws Exception {
		// Built with a null callback only to check enqueue; it is never run.
		PushSyncTask task = new PushSyncTask(PushSyncTask.SyncMode.SYNC, null);
		// The first entry for a recorder and user is accepted.
		assertTrue(task.enqueue("Shop", ADDRESS, MAC, true));
		// The same recorder and user again is not queued twice
		assertFalse(task.enqueue("Shop again", ADDRESS, MAC, true));

		// A sync reports one line with an empty site name, hence the two spaces, and false.
		assertEquals(Arrays.asList("success  false"),
				run(PushSyncTask.SyncMode.SYNC, "Shop", ADDRESS, true, "Office", "localhost", true));
		// Both sites go out in one devices request with a count of 2, after the single server
		// line.
		assertEquals(Arrays.asList(SERVER, "devices " + PushJobsTest.ANDROID_ID + " " + token + " 2 -> true"), PushJobsTest.push.calls);
		assertFalse(DeviceSessionRegistry.getInstance().isNew(ADDRESS, MAC));
		// After the sync, both recorders are marked as no longer new.
		assertFalse(DeviceSessionRegistry.getInstance().isNew("localhost", MAC));
	}
}
