/*
 * Checks that disconnectMessage picks a string resource for a reason code and appends the code in
 * parentheses, filling in the service name or the time watched where the message has a
 * placeholder. natTypeName and fenErrorMessage cover the failures where one side's network type
 * rules out the connection.
 */
package com.zennenor.android.rasmobile.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tbeye.android.tbmobile.R;
import com.zennenor.android.rasmobile.OemBranding.OemLabels;
import com.zennenor.android.redx.RDisconnectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messages that a closed or failed connection ends in.
 */
@RunWith(RobolectricTestRunner.class)
public class DisconnectMessageTest {
	/**
	 * Expected texts are read from the same resources the code uses, so the checks hold in any
	 * language.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void eachReasonHasItsMessageAndItsCode() {
		// A code with its own reason string takes that string as it is.
		assertEquals(app.getString(R.string.RS_WHYDISCONNECT_REASON_4) + "(4)", DisconnectMessage.disconnectMessage(4, null));
		assertEquals(app.getString(R.string.RS_DISCONNECTED) + "(0)", DisconnectMessage.disconnectMessage(0, null));
		// Negative codes have their own messages too; -1000 maps to the unsupported-product text.
		assertEquals(app.getString(R.string.RS_UNSUPPORTED_PRODUCT) + "(-1000)", DisconnectMessage.disconnectMessage(-1000, null));
		// The relay server's codes share the older codes' messages.
		assertEquals(app.getString(R.string.RS_WHYDISCONNECT_REASON_32) + "(1000)", DisconnectMessage.disconnectMessage(1000, null));
		// The mapping keeps the same step here: 1000 gives reason 32 and 1006 gives reason 38.
		assertEquals(app.getString(R.string.RS_WHYDISCONNECT_REASON_38) + "(1006)", DisconnectMessage.disconnectMessage(1006, null));
		// FEN errors name the service.
		assertEquals(String.format(app.getString(R.string.RS_FEN_ERROR_1), OemLabels.getFenName()) + "(-101)",
				DisconnectMessage.disconnectMessage(-101, null));
		// An unknown code is a plain disconnect.
		assertEquals(app.getString(R.string.RS_DISCONNECTED) + "(9)", DisconnectMessage.disconnectMessage(9, null));
	}

	@Test
	public void aViewingLimitTellsTheTimeWatched() {
		RDisconnectInfo info = new RDisconnectInfo(90);
		// The info's 90 goes through formatDuration and fills the message's placeholder.
		assertEquals(String.format(app.getString(R.string.RS_WHYDISCONNECT_REASON_1012), DateTimeFormatter.formatDuration(90)) + "(1012)",
				DisconnectMessage.disconnectMessage(1012, info));
		// Without info the placeholder is filled with an empty string rather than left open.
		assertEquals(String.format(app.getString(R.string.RS_WHYDISCONNECT_REASON_1012), "") + "(1012)",
				DisconnectMessage.disconnectMessage(1012, null));
	}

	@Test
	public void fenFailuresTellWhoseNetworkCannotConnect() {
		// A known type number gives its own name.
		assertEquals(app.getString(R.string.NAT_TYPE_5), DisconnectMessage.natTypeName(5));
		// 8 has no name of its own and gets the unknown-type name.
		assertEquals(app.getString(R.string.NAT_TYPE_UNKNOWN), DisconnectMessage.natTypeName(8));
		// With 2 as the second argument, the "not available for me" text is used and names the
		// type given first, here 5.
		assertEquals(String.format(app.getString(R.string.RS_WHYDISCONNECT_REASON_FEN_NOT_AVAILABLE_FOR_ME_MSG),
				OemLabels.getFenName(), app.getString(R.string.NAT_TYPE_5)), DisconnectMessage.fenErrorMessage(5, 2));
		// With 6 as the second argument, the "for them" text is used, and it names only the
		// service.
		assertEquals(String.format(app.getString(R.string.RS_WHYDISCONNECT_REASON_FEN_NOT_AVAILABLE_FOR_THEM_MSG),
				OemLabels.getFenName()), DisconnectMessage.fenErrorMessage(5, 6));
	}
}
