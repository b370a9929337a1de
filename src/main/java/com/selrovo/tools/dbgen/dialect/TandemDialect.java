/*
 * Produces Tandem SQL fragments. Dates become DATE "..." literals and timestamps become DATETIME
 * "..." YEAR TO FRACTION(6) literals. Table names get a leading "=" when the use.define property
 * is set. loadProperties must run before getTableName, because useDefine keeps its default false
 * until then. The dialect also names a pre-insert template and supplies BEGIN WORK and COMMIT WORK
 * to bracket the script.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

import java.util.Date;

/**
 * Tandem dialect.
 */
public class TandemDialect extends AbstractDialect
{
	protected static final LoggerProxy gLogger = LoggerProxy
			.getLogger(TandemDialect.class);

	protected static final String datePattern = "yyyy-MM-dd";

	protected static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss.000000";

	protected static final String timePattern = "HH:mm:ss";

	/**
	 * Read from the use.define property in loadProperties; when it is true, getTableName prefixes
	 * names with "=", so ORDERS becomes =ORDERS.
	 */
	protected boolean useDefine;
	
	public TandemDialect()
	{
	}

	@Override
	public String getCurrentDate()
	{
		String sysdate = getFormattedDate(new Date());

		String currentDate = "DATE " + "\"" + sysdate + "\"";

		return currentDate;
	}

	@Override
	public String getCurrentTime()
	{
		String sysdate = getFormattedDateTime(new Date());

		// The pattern already ends in the fraction that YEAR TO FRACTION(6) qualifies.
		String currentTime = "DATETIME" + " " + "\"" + sysdate
				+ "\"  YEAR TO FRACTION(6)";

		return currentTime;
	}

	@Override
	public String getCurrentTimeAdd()
	{
		String sysdate = getFormattedDateTime(new Date());

		String currentTime = "DATETIME" + " " + "\"" + sysdate
				+ "\"  YEAR TO FRACTION(6)";

		return currentTime;
	}

	@Override
	public String getDate(Column column) throws GenerationException
	{
		String returnString = null;

		String value = column.getValue();

		if (value != null && value.length() >= 1)
		{
			// parse the date value in the excel sheet.
			Date date = parseDate(value, defaultDatePattern);

			String formattedDate = getFormattedDate(date);

			// Double quotes, not single quotes, delimit the date text in this literal.
			returnString = "DATE " + "\"" + formattedDate + "\"";
		}

		return returnString;
	}

	@Override
	public String getDatePattern()
	{
		return datePattern;
	}

	@Override
	public String getDateTimePattern()
	{
		return dateTimePattern;
	}

	@Override
	public LoggerProxy getLogger()
	{
		return gLogger;
	}

	@Override
	public String getPreInsertTemplate()
	{
		return "tandem_insert_prepare.ftl";
	}

	@Override
	public String getTableName(String tableName)
	{
		String useTableName = "";
		
		if(this.useDefine)
		{
			getLogger().debug("Return table name as define.");
			useTableName = "=";
		}
		useTableName += tableName;
		
		return useTableName;
	}

	@Override
	public String getTime(Column column) throws GenerationException
	{
		String returnString = null;

		String value = column.getValue();

		if (value != null && value.length() >= 1)
		{
			// Cell text in month-first order is rewritten year-first with three fraction digits,
			// the order the DATETIME literal expects.
			Date date = parseDate(value, "MM/dd/yyyy HH:mm:ss.SSSSS");

			String dateString = getDateString(date,
					"yyyy-MM-dd HH:mm:ss.SSS");

			returnString = "DATETIME" + " " + "\"" + dateString
					+ "\"  YEAR TO FRACTION(6)";
		}

		return returnString;
	}

	@Override
	public String getTimeAdd(Column column) throws GenerationException
	{
		String returnString = null;

		String value = column.getValue();

		if (value != null && value.length() >= 1)
		{
			Date date = parseDate(value, "MM/dd/yyyy HH:mm:ss.SSSSS");

			String dateString = getDateString(date,
					"yyyy-MM-dd HH:mm:ss.SSS");

			returnString = "DATETIME" + " " + "\"" + dateString
					+ "\"  YEAR TO FRACTION(6)";
		}

		return returnString;
	}

	@Override
	public String getTimePattern()
	{
		return timePattern;
	}

	/**
	 * BEGIN WORK and COMMIT WORK form the transaction pair around the generated statements.
	 */
	@Override
	public String getWorkBeginStatement()
	{
		return "BEGIN WORK;";
	}

	@Override
	public String getWorkCompleteStatement()
	{
		return "COMMIT WORK;";
	}

	/**
	 * Paired with getPreInsertTemplate; AbstractRowBuilder.getPreInsert loads whatever template
	 * name that method returns.
	 */
	@Override
	public boolean hasPreInsertTemplate()
	{
		return true;
	}
	
	@Override
	public void loadProperties() throws GenerationException
	{
	    // Runs the base loading first and then reads use.define; when the flag is false,
	    // getTableName returns the name unchanged.
	    super.loadProperties();
	    this.useDefine = this.getProperties().getBooleanProperty("use.define");
	}
}
