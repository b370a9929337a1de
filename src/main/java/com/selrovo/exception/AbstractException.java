package com.selrovo.exception;

import com.selrovo.util.log.LoggerProxy;

/**
 * Base of the application exceptions. It carries where it was thrown from and the logger that
 * log() writes to; without a logger it logs under its own class.
 */
public abstract class AbstractException extends Exception {
	private StringBuffer info;
	private LoggerProxy logger;
	private Class<?> clazz;
	private String method;

	protected AbstractException() {
		super();
	}

	protected AbstractException(String message) {
		super(message);
	}

	protected AbstractException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Writes the message, with the cause when there is one, at error level.
	 */
	public void log() {
		LoggerProxy target = this.logger;

		if (target == null) {
			target = LoggerProxy.getLogger(this.clazz != null ? this.clazz : getClass());
		}

		String text = this.info != null ? this.info.toString() : getMessage();

		if (getCause() != null) {
			target.error(text, getCause());
		} else {
			target.error(text);
		}
	}

	public void setClazz(Class<?> clazz) {
		this.clazz = clazz;
	}

	public void setInfo(StringBuffer info) {
		this.info = info;
	}

	public void setLogger(LoggerProxy logger) {
		this.logger = logger;
	}

	public void setMethod(String method) {
		this.method = method;
	}
}
