/*
 * Base for value types whose getValue turns a raw string into the output string and reports
 * failures as GenerationException.
 */
package com.selrovo.tools.dbgen.type;

import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

public abstract class AbstractType {

	protected LoggerProxy logger = LoggerProxy.getLogger(getClass());

	public LoggerProxy getLogger() {
		return this.logger;
	}

	public abstract String getValue(String rawValue) throws GenerationException;
}
