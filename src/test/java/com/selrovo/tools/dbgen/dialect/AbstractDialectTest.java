/*
 * Builds each dialect as the shipped settings describe it and checks how it turns cells into SQL.
 * It covers getColumnValue for each type code, getColumnEqualValue for WHERE terms, parseDate,
 * matchDate and matchPattern for date text, and preprocessRow for the micros companion columns.
 * dialect() looks up the dialect.<name>.class entry in the map that DbGenProperties builds. It
 * then creates the class named by that entry's class property and hands the dialect those
 * properties.
 */
package com.selrovo.tools.dbgen.dialect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.db.ColumnType;
import com.selrovo.tools.dbgen.db.Row;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.tools.dbgen.util.DialectProperties;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.junit.Test;

/**
 * The dialects as the shipped dbgen.properties configures them, turning cell values into SQL.
 */
public class AbstractDialectTest {
	/**
	 * Each row holds a dialect name, the expected text for the date 03/15/2020 and the expected
	 * text for the timestamp 03/15/2020 14:05:09. Oracle8i drops the fraction of a second, and db2
	 * uses dashes and dots.
	 */
	static final String[][] DATES = {
			{ "oracle", "TO_DATE('03/15/2020', 'MM/DD/YYYY')",
					"TO_TIMESTAMP('03/15/2020 14:05:09.000', 'mm/dd/yyyy hh24:mi:ss.ff')" },
			{ "oracle8i", "TO_DATE('03/15/2020', 'MM/DD/YYYY')", "TO_DATE('03/15/2020 14:05:09', 'MM/DD/YYYY HH24:MI:SS')" },
			{ "mssql", "'03/15/2020'", "'03/15/2020 14:05:09'" },
			{ "sybase", "'03/15/2020'", "'03/15/2020 14:05:09'" },
			{ "db2", "'2020-03-15'", "'2020-03-15-14.05.09'" },
			{ "hsqldb", "'2020-03-15'", "'2020-03-15 14:05:09.000'" },
			{ "tandem", "DATE \"2020-03-15\"", "DATETIME \"2020-03-15 14:05:09.000\"  YEAR TO FRACTION(6)" } };

	static AbstractDialect dialect(String name) throws Exception {
		// The settings are read from a command line, with -x naming the example workbook.
		DialectProperties properties = DbGenProperties.getInstance(new String[] { "-x", "example/DbGen.xls" })
				.getDialectMap().get("dialect." + name + ".class");
		AbstractDialect dialect = (AbstractDialect) Class.forName(properties.getProperty("class")).newInstance();
		dialect.setProperties(properties);
		return dialect;
	}

	/**
	 * Makes a column with no key mark and no attached column.
	 */
	static Column column(String name, ColumnType type, String value) {
		Column column = new Column();
		column.setName(name);
		column.setType(type);
		column.setValue(value);
		return column;
	}

	/**
	 * Every single-cell check goes through one column named C.
	 */
	static String value(AbstractDialect dialect, ColumnType type, String value) throws GenerationException {
		return dialect.getColumnValue(column("C", type, value));
	}

	@Test
	public void datesAndTimestampsInEachDialectsForm() throws Exception {
		for (String[] expected : DATES) {
			AbstractDialect dialect = dialect(expected[0]);
			// The dialect name is the assertion message, so a failure names the dialect. T and TA
			// must give the same text, and an empty T cell gives NULL in every dialect.
			assertEquals(expected[0], expected[1], value(dialect, ColumnType.D, "03/15/2020"));
			assertEquals(expected[0], expected[2], value(dialect, ColumnType.T, "03/15/2020 14:05:09"));
			assertEquals(expected[0], expected[2], value(dialect, ColumnType.TA, "03/15/2020 14:05:09"));
			assertEquals(expected[0], "NULL", value(dialect, ColumnType.T, ""));
		}
		// Five digits read as milliseconds print as the fraction of a second.
		assertEquals("'2020-03-15 14:05:09.123'", value(dialect("hsqldb"), ColumnType.T, "03/15/2020 14:05:09.00123"));
		assertEquals("TO_TIMESTAMP('03/15/2020 14:05:09.123', 'mm/dd/yyyy hh24:mi:ss.ff')",
				value(dialect("oracle"), ColumnType.TA, "03/15/2020 14:05:09.00123"));
		assertEquals("DATETIME \"2020-03-15 14:05:09.123\"  YEAR TO FRACTION(6)",
				value(dialect("tandem"), ColumnType.T, "03/15/2020 14:05:09.00123"));
		AbstractDialect tandem = dialect("tandem");
		// CD, CTA and CT take no value and use the current clock. Only today's date is compared
		// exactly, and the time is matched by a pattern. Tandem prints six zero fraction digits.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("DATE \"" + today + "\"", value(tandem, ColumnType.CD, null));
		String now = value(tandem, ColumnType.CTA, null);
		assertTrue(now, now.matches("DATETIME \"" + today + " \\d\\d:\\d\\d:\\d\\d\\.000000\"  YEAR TO FRACTION\\(6\\)"));
		assertTrue(value(dialect("db2"), ColumnType.CT, null).matches("'" + today + "-\\d\\d\\.\\d\\d\\.\\d\\d'"));
	}

	@Test
	public void textNumbersHybridTimesAndNulls() throws Exception {
		AbstractDialect oracle = dialect("oracle");
		// A and E columns double single quotes. An empty or null cell gives NULL for A, AN and N
		// alike.
		assertEquals("'it''s'", value(oracle, ColumnType.A, "it's"));
		assertEquals("'it''s'", value(oracle, ColumnType.E, "it's"));
		assertEquals("NULL", value(oracle, ColumnType.A, ""));
		assertEquals("NULL", value(oracle, ColumnType.AN, null));
		assertEquals("42.5", value(oracle, ColumnType.N, "42.5"));
		assertEquals("NULL", value(oracle, ColumnType.N, ""));
		// H turns hhmm or hh text into microseconds since midnight. For example, 930 is 9 h 30 m =
		// 34200 s = 34200000000. The values 12 and 9 are whole hours, and 2359 is 86340 s.
		assertEquals("34200000000", value(oracle, ColumnType.H, "930"));
		assertEquals("43200000000", value(oracle, ColumnType.H, "12"));
		assertEquals("32400000000", value(oracle, ColumnType.H, "9"));
		assertEquals("86340000000", value(oracle, ColumnType.H, "2359"));
		// ST gives the dialect's own keyword for the current timestamp.
		assertEquals("SYSTIMESTAMP", value(oracle, ColumnType.ST, null));
		assertEquals("CURRENT_TIMESTAMP", value(dialect("hsqldb"), ColumnType.ST, null));
		// Equality terms use IS NULL both for an empty value and for the text NULL, even in an A
		// column.
		assertEquals("ID = 1", oracle.getColumnEqualValue(column("ID", ColumnType.N, "1")));
		assertEquals("ID IS NULL", oracle.getColumnEqualValue(column("ID", ColumnType.N, "")));
		assertEquals("ID IS NULL", oracle.getColumnEqualValue(column("ID", ColumnType.A, "NULL")));
	}

	@Test
	public void parseDateTakesDayCountsPaddedDatesAndTwelveHourTimes() throws Exception {
		AbstractDialect db2 = dialect("db2");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A day count with a fraction is read as a date and time, so .5 gives noon. The pattern
		// argument need not match the text: a bare date gets midnight, a PM time becomes 14
		// o'clock, and an unpadded 3/5 still parses.
		assertEquals("2020-03-15 12:00:00", format.format(db2.parseDate("43905.5", "MM/dd/yyyy")));
		assertEquals("2020-03-15 00:00:00", format.format(db2.parseDate("03/15/2020", "MM/dd/yyyy HH:mm:ss.SSSSS")));
		assertEquals("2020-03-15 14:05:09", format.format(db2.parseDate("03/15/2020 2:05:09 PM", "yyyy-MM-dd HH:mm:ss")));
		assertEquals("2020-03-15 14:05:09", format.format(db2.parseDate("03/15/2020 2:05:09 PM", "MM/dd/yyyy H:mm:ss.SSSSS")));
		assertEquals("2020-03-05 14:05:09", format.format(db2.parseDate("3/5/2020 14:05:09", "MM/dd/yyyy HH:mm:ss")));
		try {
			db2.parseDate("not a date", "MM/dd/yyyy");
			fail("no date in the text");
		} catch (GenerationException e) {
			// A failure raises GenerationException with code PARSE_FAILED, and its message holds
			// the input text.
			assertEquals(GenerationException.CODE.PARSE_FAILED, e.getCode());
			assertTrue(e.getMessage(), e.getMessage().contains("Unable to create date from string:not a date"));
		}
	}

	@Test
	public void matchDateAndMatchPatternShapeTheInput() throws Exception {
		AbstractDialect db2 = dialect("db2");
		// matchDate fills a bare date with a zero time shaped like the pattern, with five zeros
		// when the pattern ends in SSSSS. Text that already has a time comes back unchanged, and
		// text in another date shape gives an empty string.
		assertEquals("03/15/2020 00:00:00", db2.matchDate("MM/dd/yyyy HH:mm:ss", "03/15/2020"));
		assertEquals("03/15/2020 00:00:00.00000", db2.matchDate("MM/dd/yyyy HH:mm:ss.SSSSS", "03/15/2020"));
		assertEquals("03/15/2020 1:02:03", db2.matchDate("MM/dd/yyyy HH:mm:ss", "03/15/2020 1:02:03"));
		assertEquals("", db2.matchDate("MM/dd/yyyy HH:mm:ss", "2020-03-15"));
		// matchPattern shortens MM/dd to M/d for one-digit parts. When the date part does not
		// match, only the time part of the pattern is left.
		assertEquals("M/d/yyyy HH:mm:ss", db2.matchPattern("MM/dd/yyyy HH:mm:ss", "3/5/2020 1:02:03"));
		assertEquals(" HH:mm:ss", db2.matchPattern("MM/dd/yyyy HH:mm:ss", "2020-03-05 1:02:03"));
	}

	@Test
	public void microsColumnsAreNamedByPostfixAndDroppedWhereTurnedOff() throws Exception {
		// Five headers, with every cell later set to 1: a T column, a TA column ending in _TS, a
		// TA column without it, a CTA column and an N column.
		LinkedList<Column> headers = new LinkedList<Column>();
		headers.add(column("SHIPPED", ColumnType.T, null));
		headers.add(column("PLACED_TS", ColumnType.TA, null));
		headers.add(column("PLACED", ColumnType.TA, null));
		headers.add(column("TS", ColumnType.CTA, null));
		headers.add(column("ID", ColumnType.N, null));
		Row row = new Row(headers);
		for (Column header : headers) {
			row.addColumn(header.getName(), "1");
		}
		dialect("tandem").preprocessRow(row);
		// Tandem attaches a column with value 0 to each time column. SHIPPED and TS gain _US,
		// PLACED_TS swaps _TS for _US, and PLACED keeps its own name. The N column gets none.
		String[] names = { "SHIPPED_US", "PLACED_US", "PLACED", "TS_US" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], row.getColumn(i).getAttachedColumn().getName());
			assertEquals("0", row.getColumn(i).getAttachedColumn().getValue());
		}
		assertNull(row.getColumn(4).getAttachedColumn());
		// Running oracle's preprocessRow on the same row removes those attached columns again.
		dialect("oracle").preprocessRow(row);
		for (int i = 0; i < names.length; i++) {
			assertNull(row.getColumn(i).getAttachedColumn());
		}
	}
}
