package com.selrovo.exception;

/**
 * Thrown when the settings or the command line can't be read.
 */
public class ConfigException extends AbstractException {
	public ConfigException(String message, Throwable cause) {
		super(message, cause);
	}
}
