/*
 * Produces Oracle SQL fragments for date and time values. Cell text from a column is parsed and
 * re-emitted inside TO_DATE or TO_TIMESTAMP calls, and the generator's own clock becomes TO_DATE
 * or TIMESTAMP literals. SYSDATE, SYSTIMESTAMP and COMMIT WORK are returned as fixed keywords.
 * Each method that reads a column returns null when the cell is null or empty, so callers must
 * cope with a missing literal. Parsing and formatting go through helpers inherited from
 * AbstractDialect.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

import java.util.Date;

/**
 * Oracle dialect.
 */
public class OracleDialect extends AbstractDialect
{
	protected static final LoggerProxy gLogger = LoggerProxy
			.getLogger(OracleDialect.class);

	/**
	 * Month-first layout that matches the 'MM/DD/YYYY' mask which getDate and getCurrentDate pass
	 * to TO_DATE.
	 */
	protected static final String datePattern = "MM/dd/yyyy";

	/**
	 * The six zeros are not pattern letters, so SimpleDateFormat copies them as literal text and
	 * any value formatted with this pattern ends in .000000.
	 */
	protected static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss.000000";

	protected static final String timePattern = "HH:mm:ss";

	public OracleDialect()
	{
	}

	@Override
	public String getCurrentDate()
	{
		String sysdate = getFormattedDate(new Date());

		// Embeds the clock of the machine running the generator, unlike getSystemDate, whose
		// SYSDATE is evaluated by the database when the script runs.
		String currentDate = "TO_DATE('" + sysdate + "', 'MM/DD/YYYY')";

		return currentDate;
	}

	@Override
	public String getCurrentTime()
	{
		String sysdate = getFormattedDateTime(new Date());

		String currentTime = "TIMESTAMP '" + sysdate + "'";

		return currentTime;
	}

	@Override
	public String getCurrentTimeAdd()
	{
		String sysdate = getFormattedDateTime(new Date());

		String currentTime = "TIMESTAMP '" + sysdate + "'";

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

			returnString = "TO_DATE('" + formattedDate + "', 'MM/DD/YYYY')";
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
	public String getSystemDate()
	{
		return "SYSDATE";
	}

	@Override
	public String getSystemTime()
	{
		return "SYSTIMESTAMP";
	}

	@Override
	public String getTime(Column column) throws GenerationException
	{
		String returnString = null;

		String value = column.getValue();

		if (value != null && value.length() >= 1)
		{
			// Cell text is parsed with five millisecond digits and reformatted with three, so the
			// TO_TIMESTAMP mask must match it: hh24 for HH and ff for the SSS fraction.
			Date date = parseDate(value, "MM/dd/yyyy HH:mm:ss.SSSSS");

			String dateString = getDateString(date, "MM/dd/yyyy HH:mm:ss.SSS");

			returnString = "TO_TIMESTAMP('" + dateString
					+ "', 'mm/dd/yyyy hh24:mi:ss.ff')";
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

			String dateString = getDateString(date, "MM/dd/yyyy HH:mm:ss.SSS");

			returnString = "TO_TIMESTAMP('" + dateString
					+ "', 'mm/dd/yyyy hh24:mi:ss.ff')";
		}

		return returnString;
	}

	@Override
	public String getTimePattern()
	{
		return timePattern;
	}

	@Override
	public String getWorkCompleteStatement()
	{
		return "COMMIT WORK;";
	}
}
