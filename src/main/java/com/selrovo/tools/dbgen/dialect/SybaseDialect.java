/*
 * Sybase output reuses the MsSqlDialect behaviour except for delete-all, which puts the closing
 * semicolon on its own line.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.util.log.LoggerProxy;

/**
 * Sybase dialect.
 */
public class SybaseDialect extends MsSqlDialect
{
	protected static final LoggerProxy gLogger = LoggerProxy
			.getLogger(SybaseDialect.class);

	public SybaseDialect()
	{
	}

	@Override
	public String getDeleteAll(String tableName)
	{
		String deleteAll = "DELETE FROM " + tableName
				+ System.getProperty("line.separator") + ";";

		return deleteAll;
	}
}
