/*
 * Tests the PushDataStore singleton with messages built by message() through PushMessage.fromMap.
 * Before each test, emptyStore clears the unread marks, the stored messages and the last-checked
 * message. The tests cover the store's 300-message cap and its rejection of repeats, the saved
 * pushData.xml parsed back with PushDataXmlHandler, and the per-device marks of PushSourceCache,
 * which saveAndClear empties while it records the newest message as last checked.
 */
package com.zennenor.android.rasmobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.rasmobile.AppHost;
import com.zennenor.android.rasmobile.push.PushManager.PushMessage;
import com.zennenor.android.rasmobile.util.EventMessages;
import com.zennenor.android.redx.EventType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * The rules of the push message store (PushDataStore, pushData.xml, PushDataXmlHandler) and of the
 * unread marks (PushSourceCache).
 */
@RunWith(RobolectricTestRunner.class)
public class PushDataStoreTest {
	/**
	 * A single shared instance, so messages from one test would stay without emptyStore.
	 */
	private final PushDataStore store = PushDataStore.getInstance();

	@Before
	public void emptyStore() {
		// saveAndClear runs first because it can set a last-checked message; setting it to null
		// afterwards undoes that.
		PushSourceCache.getInstance().saveAndClear();
		store.clearMessages();
		store.setLastChecked(null);
	}

	/**
	 * Every field comes from n: for n = 150 the label is "Camera 7", the time is 00:02:30 and the
	 * channel is 6. Equal arguments give equal messages, which the equality asserts rely on.
	 */
	static PushMessage message(int eventType, String address, int n) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("eventType", Integer.toString(eventType));
		data.put("deviceAddress", address);
		data.put("eventLabel", "Camera " + (n % 16 + 1));
		data.put("time", String.format("2024-05-01 %02d:%02d:%02d", n / 3600, n / 60 % 60, n % 60));
		data.put("eventCh", Integer.toString(n % 16));
		return PushMessage.fromMap(data);
	}

	@Test
	public void storeKeepsTheNewest300AndRejectsRepeats() {
		// All 301 are accepted, but the store keeps 300: n = 0, the oldest, is dropped, so n = 1
		// comes first and n = 300 last.
		for (int i = 0; i < 301; i++) {
			assertTrue(store.addMessage(message(3, "127.0.0.1", i)));
		}
		assertEquals(300, store.getMessages().size());
		assertEquals(message(3, "127.0.0.1", 1), store.getMessages().get(0));
		assertEquals(message(3, "127.0.0.1", 300), store.getMessages().get(299));

		// A message equal to a stored one (another delivery of it) is not stored again
		assertFalse(store.addMessage(message(3, "127.0.0.1", 150)));
		// The rejected repeat leaves the count at 300.
		assertEquals(300, store.getMessages().size());
	}

	@Test
	public void savedMessagesReadBackWithTheirReadMark() throws Exception {
		for (int i = 0; i < 300; i++) {
			// Event types alternate by parity and addresses by i % 3, so the file holds mixed
			// entries.
			store.addMessage(message(i % 2 == 0 ? 3 : 4, i % 3 == 0 ? "127.0.0.1" : "localhost", i));
		}
		// This also records message 299, the newest, as last checked, which the handler reads back
		// below.
		PushSourceCache.getInstance().saveAndClear();

		// The file is written on a worker thread; it holds the newest state once that is done
		String expected = store.toXml();
		File file = AppHost.app().getFileStreamPath("pushData.xml");
		// Polls up to 250 times, letting AppHost.idle run pending work each time, until the file's
		// text equals toXml(). If the limit is reached first, the parse below reads whatever was
		// written.
		for (int i = 0; i < 250 && !(file.exists() && expected.equals(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))); i++) {
			AppHost.idle();
		}

		// Read as PushDataStore.loadFromFile reads it
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		PushDataXmlHandler handler = new PushDataXmlHandler();
		ArrayList<PushMessage> read = new ArrayList<PushMessage>();
		// The handler appends each parsed message to this list.
		handler.setMessages(read);
		reader.setContentHandler(handler);
		try (InputStream in = new FileInputStream(file)) {
			reader.parse(new InputSource(in));
		}
		assertEquals(store.getMessages(), read);
		// The last-checked entry read from the file is the newest message, the one saveAndClear
		// stored.
		assertEquals(store.getMessages().get(299), handler.getLastChecked());
	}

	@Test
	public void unreadMarksKeepTheLatestEventOfEachDeviceUntilRead() {
		PushSourceCache marks = PushSourceCache.getInstance();
		store.addMessage(message(3, "127.0.0.1", 1));
		store.addMessage(message(4, "127.0.0.1", 2));
		store.addMessage(message(1, "localhost", 3));

		assertEquals(2, marks.count());
		assertTrue(marks.containsName("127.0.0.1"));
		assertEquals(EventMessages.describeEvent(EventType.VIDEO_LOSS), marks.getValueName("127.0.0.1"));
		assertEquals(EventMessages.describeEvent(EventType.ALARM_IN), marks.getValueName("localhost"));

		// Reading them stores the newest message as the last one checked
		marks.saveAndClear();
		assertEquals(0, marks.count());
		assertFalse(marks.containsName("127.0.0.1"));
		// The last-checked message is the newest of all, the localhost message with n = 3.
		assertEquals(message(1, "localhost", 3), store.getLastChecked());
	}
}
