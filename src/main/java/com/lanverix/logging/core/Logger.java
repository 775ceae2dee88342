package com.lanverix.logging.core;

/**
 * Writes level, class and message, and the exception when given, to standard error.
 */
public class Logger {

	private final String name;

	private Logger(Class clazz) {
		this.name = clazz.getName();
	}

	/**
	 * Each call returns a new Logger; none is kept per class.
	 */
	public static Logger getLogger(Class clazz) {
		return new Logger(clazz);
	}

	public void debug(String message) {
		System.err.println("DEBUG " + name + " - " + message);
	}

	public void error(String message) {
		System.err.println("ERROR " + name + " - " + message);
	}

	public void error(String message, Throwable throwable) {
		error(message);
		// The stack trace follows the ERROR line on standard error.
		throwable.printStackTrace();
	}
}
