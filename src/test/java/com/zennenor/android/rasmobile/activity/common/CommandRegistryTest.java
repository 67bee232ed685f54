/*
 * Exercises the process-wide CommandRegistry with three kinds of Command: one built from a
 * Runnable alone, which runs on its twentieth fire; one built from a phrase and a Runnable, which
 * runs only on an exact dispatch; and one built from a phrase and a ListArgCallback, which
 * receives the words after the phrase. Each test registers under a key made from the test class
 * name, so entries that other tests leave in the registry can't collide with these. Runnable calls
 * are counted in a shared array that counter() increments.
 */
package com.zennenor.android.rasmobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The hidden commands that Settings' tool entries rest on: a count of taps, a typed phrase, and a
 * typed phrase with words after it. Keys are this test's own (the registry lives for the process).
 */
@RunWith(RobolectricTestRunner.class)
public class CommandRegistryTest {
	/**
	 * A single instance for the whole process that is never emptied between tests, which is why
	 * every key is unique to one test.
	 */
	private final CommandRegistry registry = CommandRegistry.getInstance();
	/**
	 * A one-element array lets the anonymous Runnable increment a captured final reference. JUnit
	 * makes a new test instance per method, so the count starts at 0 in each test.
	 */
	private final int[] runs = new int[1];

	private Runnable counter() {
		return new Runnable() {
			@Override
			public void run() {
				runs[0]++;
			}
		};
	}

	@Test
	public void countingCommandRunsOnceAtTheTwentiethTap() {
		String key = getClass().getName() + ".count";
		assertTrue(registry.register(key, new CommandRegistry.Command(counter())));
		// A second registration under the key is ignored; the first command stays.
		assertFalse(registry.register(key, new CommandRegistry.Command(null)));
		// Nineteen fires leave the command one short: it is not done and has not run.
		for (int i = 0; i < 19; i++) {
			registry.fire(key);
		}
		assertFalse(registry.isDone(key));
		assertEquals(0, runs[0]);
		// The twentieth fire runs the Runnable once and marks the key done.
		registry.fire(key);
		assertTrue(registry.isDone(key));
		assertEquals(1, runs[0]);
		// Further fires do nothing, and the count stays at 1.
		for (int i = 0; i < 30; i++) {
			registry.fire(key);
		}
		assertEquals(1, runs[0]);
		// A key that was never registered reads as not done, not as an error.
		assertFalse(registry.isDone(getClass().getName() + ".unknown"));
	}

	@Test
	public void phraseCommandRunsOnlyOnTheExactPhraseAndAgainAfterReset() {
		String key = getClass().getName() + ".phrase";
		registry.register(key, new CommandRegistry.Command("show me the scanner", counter()));
		// Matching is exact, so a capital letter, a trailing space or unrelated text does not run
		// the command.
		registry.dispatch(key, "Show me the scanner");
		registry.dispatch(key, "show me the scanner ");
		registry.dispatch(key, "127.0.0.1");
		assertFalse(registry.isDone(key));
		registry.dispatch(key, "show me the scanner");
		assertTrue(registry.isDone(key));
		// Reset clears the done mark, so the same phrase runs the Runnable a second time and the
		// count reaches 2.
		registry.reset(key);
		assertFalse(registry.isDone(key));
		registry.dispatch(key, "show me the scanner");
		assertEquals(2, runs[0]);
	}

	@Test
	public void phraseWithArgumentsPassesTheWordsAfterIt() {
		String key = getClass().getName() + ".args";
		final List<List<String>> calls = new ArrayList<List<String>>();
		registry.register(key, new CommandRegistry.Command("pimp my red", new CommandRegistry.ListArgCallback() {
			@Override
			public void onArguments(List<String> args) {
				// Copies each list so the recorded calls can be compared after dispatch has
				// returned.
				calls.add(new ArrayList<String>(args));
			}
		}));
		// Only the words after the whole phrase count as arguments, so a different third word is
		// no match.
		registry.dispatch(key, "pimp my blue kt");
		assertEquals(0, calls.size());
		registry.dispatch(key, "pimp my red kt");
		// The double space yields "s1" and "x" with no empty word between them, and the bare
		// phrase on the next line yields an empty list.
		registry.dispatch(key, "pimp my red  s1 x");
		registry.dispatch(key, "pimp my red");
		assertEquals(Arrays.asList(Arrays.asList("kt"), Arrays.asList("s1", "x"), new ArrayList<String>()), calls);
		assertTrue(registry.isDone(key));
	}
}
