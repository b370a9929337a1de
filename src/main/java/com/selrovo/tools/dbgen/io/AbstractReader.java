/*
 * Empty base class that ExcelReader extends; it holds no state.
 */
package com.selrovo.tools.dbgen.io;

public class AbstractReader
{

	/**
	 * Constructor
	 */
	public AbstractReader()
	{

	}
}
