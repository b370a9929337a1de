package com.selrovo.exception;

/**
 * An application exception that can write itself to its log.
 */
public interface IApplicationException {
	public void log();
}
