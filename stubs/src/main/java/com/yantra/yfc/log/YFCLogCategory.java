/* Stand-in for the host's com.yantra.yfc.log.YFCLogCategory: writes to standard error; debug and verbose only when the
 * system property log.level is DEBUG or VERBOSE. */
package com.yantra.yfc.log;

public class YFCLogCategory {

	private final String name;

	private YFCLogCategory(String name) {
		this.name = name;
	}

	public static YFCLogCategory instance(Class<?> c) {
		return new YFCLogCategory(c.getSimpleName());
	}

	public static YFCLogCategory getLogger(String name) {
		return new YFCLogCategory(name.substring(name.lastIndexOf('.') + 1));
	}

	private static String level() {
		return System.getProperty("log.level", "INFO").toUpperCase();
	}

	public boolean isVerboseEnabled() {
		return "VERBOSE".equals(level());
	}

	public boolean isDebugEnabled() {
		return isVerboseEnabled() || "DEBUG".equals(level());
	}

	/**
	 * Fixed at true in this stub, whereas the host's logger answers from its configured log level.
	 */
	public boolean isInfoEnabled() {
		return true;
	}

	private void write(String lvl, Object message, Throwable t) {
		System.err.println(lvl + " [" + name + "] " + message);
		if (t != null && isDebugEnabled()) {
			t.printStackTrace();
		}
	}

	public void verbose(Object message) {
		if (isVerboseEnabled()) {
			write("VERBOSE", message, null);
		}
	}

	public void debug(Object message) {
		if (isDebugEnabled()) {
			write("DEBUG", message, null);
		}
	}

	public void debug(long message) {
		debug(Long.valueOf(message));
	}

	public void info(Object message) {
		write("INFO", message, null);
	}

	public void warn(Object message) {
		write("WARN", message, null);
	}

	public void warn(Object message, Throwable t) {
		write("WARN", message, t);
	}

	public void error(Object message) {
		write("ERROR", message, message instanceof Throwable ? (Throwable) message : null);
	}

	public void error(Object message, Throwable t) {
		write("ERROR", message + " " + t, t);
	}

	public void forceLog(String message) {
		write("INFO", message, null);
	}

	public void beginTimer(String timer) {
		verbose("begin " + timer);
	}

	public void endTimer(String timer) {
		verbose("end " + timer);
	}

	public void timer(String timer) {
		verbose("timer " + timer);
	}
}
