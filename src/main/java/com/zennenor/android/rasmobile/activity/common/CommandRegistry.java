package com.zennenor.android.rasmobile.activity.common;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This class stores callbacks of commands and executes them when thresholds are reached.
 * Threshold is a number of <code>dispatch()</code> calls made with a certain key.
 * Every time a key is present, the counter is increased.
 */
public class CommandRegistry {
	private static CommandRegistry instance = new CommandRegistry();
	private static int defaultCount = 20;
	
	private TreeMap<String, CommandEntry> commands = new TreeMap<String, CommandEntry>();

	private class CommandEntry {
		private Command command = null;
		private int hits = 0;
		private boolean matched = false;
		
		private CommandEntry(Command cmd) {
			command = cmd.copy();
		}
	}
	
	public static class Command {
		public static enum CommandMode {
			COUNTING,
			TEXT_MATCHING,
			TEXT_MATCHING_WITH_ARGUMENT;
		}
		
		private Command() { }
		public CommandMode mode = CommandMode.COUNTING;
		
		/**
		 * Constructor for command callback.
		 * @param fn a runnable function
		 */
		public Command(Runnable fn) {
			action = fn;
		}
		
		/**
		 * Constructor for key matching callback.
		 * @param text matching text
		 * @param fn a runnable function
		 */
		public Command(String text, Runnable fn) {
			mode = CommandMode.TEXT_MATCHING;
			this.text = text;
			action = fn;
		}
		
		/**
		 * Constructor for key matching callback that receives an argument.
		 * @param text matching text
		 * @param fn a runnable function
		 */
		public Command(String text, ListArgCallback fn) {
			mode = CommandMode.TEXT_MATCHING_WITH_ARGUMENT;
			this.text = text;
			action = fn;
		}
		
		public String text = ""; // for text matching
		public int threshold = CommandRegistry.defaultCount; // for counting
		public Runnable action = null; // action to take
		
		public Command copy() {
			Command c = new Command();
			c.mode = mode;
			c.text = text;
			c.threshold = threshold;
			c.action = action;
			return c;
		}
		
		@Override
		public Object clone() {
			return copy();
		}
	}
	
	/**
	 * Arguments can be split with <code>space</code> character.
	 * During the execution of <code>onArguments(List<String>)</code> are passed as a <code>List<String></code>.
	 */
	public abstract static class ListArgCallback implements Runnable {
		private List<String> args = new ArrayList<String>();
		public abstract void onArguments(List<String> args);
		
		@Override
		public final void run() {
			onArguments(args);
			args.clear();
		}
	}
	
	private CommandRegistry() { }
	
	public static CommandRegistry getInstance() {
		return instance;
	}
	
	public void dispatch(String key, String pattern) {
		synchronized (commands) {
			if (commands.containsKey(key)) {
				CommandEntry entry = commands.get(key);
				if (entry != null) {
					switch (entry.command.mode) {
					case COUNTING:
						++entry.hits;
						if (entry.hits == entry.command.threshold) {
							entry.matched = true;
							if (entry.command.action != null) {
								entry.command.action.run();
							}
						}
						break;
					case TEXT_MATCHING:
						if (entry.command.text.compareTo(pattern) == 0) {
							entry.matched = true;
							if (entry.command.action != null) {
								entry.command.action.run();
							}
						}
						break;
					case TEXT_MATCHING_WITH_ARGUMENT:
						if (pattern.contains(entry.command.text)) {
							int pos = pattern.lastIndexOf(entry.command.text);
							ListArgCallback c = (ListArgCallback) entry.command.action;
							
							if (pos != -1 && c != null) {
								entry.matched = true;
								
								// Split parts into words
								String rest = pattern.substring(pos + entry.command.text.length(), pattern.length());
								String[] split = rest.split(" ");
								c.args.clear();
								for (String str : split) {
									str = str.trim();
									if (!str.isEmpty()) {
										c.args.add(str);
									}
								}
								entry.command.action.run();
							}
						}
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Returns true if a command has been executed.
	 * If for example the number of <code>dispatch()</code> relative to a <code>key</code> 
	 * has been reached, then this returns true.
	 * @param key key of the command
	 * @return true if a certain command has been executed
	 */
	public boolean isDone(String key) {
		synchronized (commands) {
			if (!commands.containsKey(key)) {
				return false;
			}
			
			CommandEntry entry = commands.get(key);
			if (entry == null) {
				return false;
			}
			
			return entry.matched;
		}
	}

	/**
	 * Registers commands that execute a runnable function when thresholds from <code>dispatch()</code> are met.
	 * Returns true when the command is not registered already, false otherwise.
	 * @param key command to register
	 * @param command command entry of thresholds and follow-up action
	 * @return true when the command is not registered already, false otherwise
	 */
	public boolean register(String key, Command command) {
		synchronized (commands) {
			if (!commands.containsKey(key)) {
				commands.put(key, new CommandEntry(command));
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Reset command that has been executed.
	 * This allows for the command to be executed again after an arbitrary point in time.
	 * @param key key of the command
	 */
	public void reset(String key) {
		synchronized (commands) {
			if (commands.containsKey(key)) {
				CommandEntry entry = commands.get(key);
				if (entry != null) {
					entry.matched = false;
					entry.hits = 0;
				}
			}
		}
	}
	
	/**
	 * Dispatches the key with an empty pattern.
	 * @param key key of the command
	 */
	public void fire(String key) {
		dispatch(key, "");
	}
}
