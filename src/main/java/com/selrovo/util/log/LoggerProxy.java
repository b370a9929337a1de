/*
 * Thin wrapper around a log4j Logger: each method passes its arguments straight on, and getLogger
 * builds a new proxy on each call.
 */
package com.selrovo.util.log;

import org.apache.log4j.Logger;

/**
 * Hands every call on to a log4j logger of the same class.
 */
public class LoggerProxy {
	private final Logger logger;

	public static LoggerProxy getLogger(Class<?> clazz) {
		return new LoggerProxy(Logger.getLogger(clazz));
	}

	/**
	 * The constructor is protected, so callers get instances from getLogger or from a subclass.
	 */
	protected LoggerProxy(Logger logger) {
		this.logger = logger;
	}

	public void debug(Object message) {
		this.logger.debug(message);
	}

	public void error(Object message) {
		this.logger.error(message);
	}

	public void error(Object message, Throwable t) {
		this.logger.error(message, t);
	}

	public void fatal(Object message) {
		this.logger.fatal(message);
	}

	public void info(Object message) {
		this.logger.info(message);
	}

	/**
	 * Lets callers skip building an expensive debug message when debug output is off.
	 */
	public boolean isDebugEnabled() {
		return this.logger.isDebugEnabled();
	}

	public void warn(Object message) {
		this.logger.warn(message);
	}

	public void warn(Object message, Throwable t) {
		this.logger.warn(message, t);
	}
}
