/*
 * Runs DbGenMain end to end. book turns Object[][] tables into an .xls workbook in a fresh
 * temporary folder. runIn starts the main class in a child JVM with that folder as its working
 * directory. Run holds the exit code, the merged console text and access to the scripts under
 * output/<dialect>/<table>.sql. runAllDialects makes one default run over four sheets before any
 * test, and most tests only read its files. Tests that need other options build their own workbook
 * and run. Assertions pass the console or file text as their message, so a failure shows what was
 * written.
 */
package com.selrovo.tools.dbgen.ui.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs DbGenMain as a user does, in a JVM of its own on the shipped dbgen.properties and
 * templates, on workbooks built here, and reads the scripts it writes.
 */
public class DbGenMainTest {
	/**
	 * One folder tree for the whole class keeps the shared run's files alive until every test has
	 * read them.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The working directory of the test JVM, from which dbgen.properties and the templates folder
	 * are read.
	 */
	static final File HOME = new File("").getAbsoluteFile();
	static final String[] DIALECTS = { "oracle", "oracle8i", "mssql", "sybase", "db2", "hsqldb", "tandem" };
	/**
	 * In each table, the first row only names the sheet and is not written, and the remaining rows
	 * become sheet rows from 0. In a table sheet, row 0 holds the table name, an optional delete
	 * type and an optional NO that keeps the context columns out. Then come column names, type
	 * codes, PK marks and data rows. This Context sheet gives the default delete type and the
	 * LOAD_USER value added to rows.
	 */
	static final Object[][] CONTEXT = { { "Context" }, { "Delete type", "NONE" }, {}, { "LOAD_USER" }, { "A" }, { "dbgen" } };
	/**
	 * The null in the last row leaves the ID cell out, which the scripts show as a NULL value and
	 * as an IS NULL delete.
	 */
	static final Object[][] PEOPLE = { { "PEOPLE" }, { "PEOPLE", "SELECTED" },
			{ "ID", "NAME", "BORN", "STAMP_TS", "SECRET" }, { "N", "A", "D", "TA", "E" }, { "PK" },
			{ 1.0, "O'Brien", "03/15/1980", "03/15/2020 14:05:09", "hush" }, { null, "Nobody" } };
	static final Object[][] CODES = { { "CODES" }, { "CODES", "ALL", "NO" }, { "CODE", "LABEL" }, { "A", "A" },
			{ "PK" }, { "X", "Ex" } };
	static final Object[][] NOTES = { { "NOTES" }, { "NOTES" }, { "ID", "TEXT" }, { "N", "A" }, {},
			{ 7.0, "hi" } };

	/**
	 * The result of one child run. dir is the working folder that output paths are resolved under.
	 */
	static class Run {
		int exit;
		String log;
		File dir;

		String file(String dialect, String table) throws IOException {
			File f = new File(this.dir, "output/" + dialect + "/" + table + ".sql");
			// Checking existence first makes a missing script fail with its path rather than with
			// a read exception.
			assertTrue(f + " is written", f.exists());
			return read(f);
		}
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	static File book(Object[][]... sheets) throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		for (Object[][] rows : sheets) {
			Sheet sheet = wb.createSheet((String) rows[0][0]);
			for (int r = 1; r < rows.length; r++) {
				// Array row 1 goes to sheet row 0, since array row 0 only names the sheet.
				Row row = sheet.createRow(r - 1);
				for (int c = 0; c < rows[r].length; c++) {
					// Double values become numeric cells and strings become text cells. A null
					// leaves no cell at all, which is how the tables make missing values.
					if (rows[r][c] instanceof Double) {
						row.createCell(c).setCellValue((Double) rows[r][c]);
					} else if (rows[r][c] != null) {
						row.createCell(c).setCellValue((String) rows[r][c]);
					}
				}
			}
		}
		// A new folder for each workbook keeps each run's output folder and extra files apart from
		// the other runs.
		File file = new File(tmp.newFolder(), "book.xls");
		try (OutputStream out = new FileOutputStream(file)) {
			wb.write(out);
		}
		return file;
	}

	/** Starts DbGenMain in the workbook's folder, with DBGEN_HOME at the repository root. */
	static Run run(File book, String input, String... args) throws Exception {
		return runIn(book.getParentFile(), "-DDBGEN_HOME=" + HOME, input, args);
	}

	/**
	 * home is a whole JVM option or null. Null starts the child without DBGEN_HOME, as the -h-only
	 * and no-home cases need.
	 */
	static Run runIn(File dir, String home, String input, String... args) throws Exception {
		// The child uses the same java binary and class path as this JVM, so it runs the classes
		// under test.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path")));
		// The option goes before the class name so that the JVM takes it as a system property and
		// DbGenMain does not see it as an argument.
		if (home != null) {
			cmd.add(home);
		}
		cmd.add(DbGenMain.class.getName());
		cmd.addAll(Arrays.asList(args));
		File log = tmp.newFile();
		// Standard error is merged into standard output, and both go to a temp file, so log holds
		// everything the child printed.
		Process process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		// Closing the child's standard input after the optional text makes any read there end
		// rather than wait.
		try (OutputStream in = process.getOutputStream()) {
			if (input != null) {
				in.write(input.getBytes(StandardCharsets.UTF_8));
			}
		}
		Run run = new Run();
		run.dir = dir;
		// The log is read only after waitFor returns, so the child has finished writing it.
		run.exit = process.waitFor();
		run.log = read(log);
		return run;
	}

	static Run allDialects;

	@BeforeClass
	public static void runAllDialects() throws Exception {
		// No -d option is given, so the run writes all seven dialects, as the first test checks.
		File all = book(CONTEXT, PEOPLE, CODES, NOTES);
		allDialects = run(all, null, "-x", all.getPath());
		// A failure in this setup fails every test in the class, with the console text as the
		// message.
		assertEquals(allDialects.log, 0, allDialects.exit);
	}

	@Test
	public void writesAWholeScriptPerTableSheetAndDialect() throws Exception {
		for (String dialect : DIALECTS) {
			// Twenty-one scripts: three table sheets for each of seven dialects.
			for (String table : new String[] { "PEOPLE", "CODES", "NOTES" }) {
				allDialects.file(dialect, table);
			}
		}
		String notes = allDialects.file("oracle", "NOTES");
		// Oracle writes a header naming the table and dialect, and ends with COMMIT WORK and an
		// end line. Db2 ends with COMMIT;, and mssql writes no COMMIT at all.
		assertTrue(notes, notes.startsWith("-- NOTES: written by DbGen for Oracle 10g on "));
		assertTrue(notes, notes.contains("\nINSERT INTO NOTES (ID, TEXT, LOAD_USER) VALUES (7, 'hi', 'dbgen');\n"
				+ "\nCOMMIT WORK;\n-- End of NOTES\n"));
		String people = allDialects.file("db2", "PEOPLE");
		// The apostrophe is doubled, and BORN and STAMP_TS take db2's date and timestamp forms.
		// The E column stays plain text without -e, and LOAD_USER from Context comes last.
		assertTrue(people, people.contains("INSERT INTO PEOPLE (ID, NAME, BORN, STAMP_TS, SECRET, LOAD_USER) VALUES "
				+ "(1, 'O''Brien', '1980-03-15', '2020-03-15-14.05.09', 'hush', 'dbgen');"));
		assertTrue(people, people.endsWith("\nCOMMIT;\n-- End of PEOPLE\n"));
		assertFalse(allDialects.file("mssql", "NOTES").contains("COMMIT"));
	}

	@Test
	public void deleteTypesAllSelectedAndNone() throws Exception {
		String codes = allDialects.file("oracle", "CODES");
		// CODES has delete type ALL, so it gets one DELETE without WHERE before the inserts.
		// PEOPLE has SELECTED, so it gets a DELETE keyed on its PK column right before each row's
		// INSERT.
		assertTrue(codes, codes.contains("\nDELETE FROM CODES;\n\nINSERT INTO CODES"));
		assertFalse(codes, codes.contains("WHERE"));
		String people = allDialects.file("oracle", "PEOPLE");
		assertTrue(people, people.contains("\nDELETE FROM PEOPLE WHERE ID = 1;\nINSERT INTO PEOPLE (ID"));
		assertTrue(people, people.contains("\nDELETE FROM PEOPLE WHERE ID IS NULL;\nINSERT INTO PEOPLE (ID"));
		assertFalse(people, people.contains("DELETE FROM PEOPLE;"));
		// NOTES has no delete type of its own and takes the Context sheet's NONE.
		assertFalse(allDialects.file("oracle", "NOTES").contains("DELETE"));
		// Sybase puts the statement end on its own line, so the expected text uses this platform's
		// line separator.
		assertTrue(allDialects.file("sybase", "CODES").contains("DELETE FROM CODES" + System.lineSeparator() + ";"));
	}

	@Test
	public void contextColumnsJoinEveryRowUnlessTheSheetSaysNo() throws Exception {
		String people = allDialects.file("mssql", "PEOPLE");
		// Cells left out print as NULL, and the Context value still joins the row.
		assertTrue(people, people.contains("(NULL, 'Nobody', NULL, NULL, NULL, 'dbgen');"));
		// The NO in the CODES sheet's first row keeps LOAD_USER out of that table.
		assertFalse(allDialects.file("mssql", "CODES").contains("LOAD_USER"));
	}

	@Test
	public void microsColumnsOnlyWhereTheDialectTurnsThemOn() throws Exception {
		// Only tandem adds STAMP_US, with value 0, right after STAMP_TS; the name swaps the _TS
		// ending for _US.
		assertTrue(allDialects.file("tandem", "PEOPLE").contains(
				"(ID, NAME, BORN, STAMP_TS, STAMP_US, SECRET, LOAD_USER) VALUES (1, 'O''Brien', DATE \"1980-03-15\", "
						+ "DATETIME \"2020-03-15 14:05:09.000\"  YEAR TO FRACTION(6), 0, 'hush', 'dbgen');"));
		for (String dialect : DIALECTS) {
			if (!dialect.equals("tandem")) {
				assertFalse(dialect, allDialects.file(dialect, "PEOPLE").contains("STAMP_US"));
			}
		}
	}

	@Test
	public void tandemFilesUseDefinesWorkUnitsAndPrepareInEveryTable() throws Exception {
		String people = allDialects.file("tandem", "PEOPLE");
		// Tandem writes table names with a leading = and opens a work unit. PEOPLE has one PREPARE
		// with one ? per column, followed by its per-row deletes.
		assertTrue(people, people.startsWith("-- =PEOPLE: written by DbGen for Tandem"));
		assertTrue(people, people.contains("\nBEGIN WORK;\n\nPREPARE INSERT_ROW FROM INSERT INTO =PEOPLE "
				+ "(ID, NAME, BORN, STAMP_TS, STAMP_US, SECRET, LOAD_USER) VALUES (?, ?, ?, ?, ?, ?, ?);\n"
				+ "DELETE FROM =PEOPLE WHERE ID = 1;\n"));
		assertTrue(people, people.endsWith("\nCOMMIT WORK;\n-- End of =PEOPLE\n"));
		// With delete type ALL, the single DELETE comes right after BEGIN WORK.
		assertTrue(allDialects.file("tandem", "CODES").contains("\nBEGIN WORK;\n\nDELETE FROM =CODES;\n"));
		for (String table : new String[] { "CODES", "NOTES" }) {
			String text = allDialects.file("tandem", table);
			// Splitting on the PREPARE text gives one more piece than there are matches, so this
			// checks that it appears exactly once. The trailing space stops a longer table name
			// from matching.
			assertEquals(text, 1, text.split("PREPARE INSERT_ROW FROM INSERT INTO =" + table + " ").length - 1);
		}
	}

	@Test
	public void dialectOptionWritesOnlyTheNamedDialects() throws Exception {
		File book = book(CONTEXT, NOTES);
		// -d accepts both a bare name and the dialect. key, and the output then holds only those
		// two folders.
		Run run = run(book, null, "-x", book.getPath(), "-d", "db2", "-d", "dialect.oracle8i");
		assertEquals(run.log, 0, run.exit);
		assertEquals(Arrays.asList("db2", "oracle8i"), sorted(new File(run.dir, "output").list()));
	}

	@Test
	public void sheetAndPrefixOptionsPickTheSheets() throws Exception {
		File book = book(CONTEXT, PEOPLE, CODES, NOTES);
		// The sheet name is given in lower case yet still selects CODES, and only its script is
		// written.
		Run single = run(book, null, "-x", book.getPath(), "-d", "dialect.db2", "-s", "codes");
		assertEquals(single.log, 0, single.exit);
		assertEquals(Arrays.asList("CODES.sql"), sorted(new File(single.dir, "output/db2").list()));

		File other = book(CONTEXT, PEOPLE, CODES, NOTES);
		// -k with NO fed on standard input leaves only NOTES.sql.
		Run prefix = run(other, "NO\n", "-x", other.getPath(), "-d", "dialect.db2", "-k");
		assertEquals(prefix.log, 0, prefix.exit);
		assertEquals(Arrays.asList("NOTES.sql"), sorted(new File(prefix.dir, "output/db2").list()));
	}

	@Test
	public void passphraseEncryptsEColumns() throws Exception {
		File book = book(CONTEXT, PEOPLE);
		// With -e, the E cell is written as 16 uppercase hex digits instead of 'hush', and a
		// missing E cell stays NULL. The shared run made without -e still holds 'hush'.
		Run run = run(book, null, "-x", book.getPath(), "-d", "dialect.db2", "-e", "a passphrase of 24 chars!");
		assertEquals(run.log, 0, run.exit);
		String people = run.file("db2", "PEOPLE");
		assertFalse(people, people.contains("'hush'"));
		assertTrue(people, people.matches("(?s).*'2020-03-15-14\\.05\\.09', '[0-9A-F]{16}', 'dbgen'\\);.*"));
		assertTrue(people, people.contains("(NULL, 'Nobody', NULL, NULL, NULL, 'dbgen');"));
		assertTrue(allDialects.file("db2", "PEOPLE").contains("'hush'"));
	}

	@Test
	public void propertiesFilesAndOverridesChangeTheSettings() throws Exception {
		File book = book(CONTEXT, NOTES);
		File dir = book.getParentFile();
		StringBuilder onlyDb2 = new StringBuilder();
		// only.properties keeps every non-dialect line plus the db2 lines, with db2's output
		// folder renamed to f-dir.
		for (String line : Files.readAllLines(new File(HOME, "dbgen.properties").toPath())) {
			if (!line.startsWith("dialect.") || line.startsWith("dialect.db2.")) {
				onlyDb2.append(line.replace("output/db2", "f-dir")).append('\n');
			}
		}
		Files.write(new File(dir, "only.properties").toPath(), onlyDb2.toString().getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "extra.properties").toPath(), "dialect.db2.version=FromO\n".getBytes());
		// -f replaces the settings file, -o adds entries from a second file, and -p sets one
		// entry. The header shows the -p type before the -o version.
		Run run = run(book, null, "-x", book.getPath(), "-f", "only.properties", "-o", "extra.properties", "-p",
				"dialect.db2.type=FromP");
		assertEquals(run.log, 0, run.exit);
		// No output folder at all shows that the -f file's output path was the one used.
		assertFalse(new File(dir, "output").exists());
		String notes = read(new File(dir, "f-dir/NOTES.sql"));
		assertTrue(notes, notes.startsWith("-- NOTES: written by DbGen for FromP FromO on "));
	}

	@Test
	public void dbGenHomeAndHomeOptionPointAtSettingsAndTemplates() throws Exception {
		File book = book(CONTEXT, NOTES);
		File home = tmp.newFolder();
		new File(home, "templates").mkdirs();
		for (String name : new File(HOME, "templates").list()) {
			Files.copy(new File(HOME, "templates/" + name).toPath(), new File(home, "templates/" + name).toPath());
		}
		// A home copy of the templates with its header replaced, so the first script line tells
		// which folder the templates came from.
		Files.write(new File(home, "templates/header.ftl").toPath(), "-- home header ${root.tableName}".getBytes());
		Run run = run(book, null, "-x", book.getPath(), "-d", "dialect.db2", "-h", home.getPath());
		assertEquals(run.log, 0, run.exit);
		// DBGEN_HOME still points at the repository, yet the header comes from the -h folder.
		assertTrue(run.log, run.log.contains("Setting DBGEN_HOME:" + HOME));
		assertTrue(run.file("db2", "NOTES").startsWith("-- home header NOTES\n"));

		// Without DBGEN_HOME, -h alone names the folder that dbgen.properties is read from.
		Files.copy(new File(HOME, "dbgen.properties").toPath(), new File(home, "dbgen.properties").toPath());
		Run option = runIn(tmp.newFolder(), null, null, "-x", book.getPath(), "-d", "db2", "-h", home.getPath());
		assertEquals(option.log, 0, option.exit);
		assertTrue(option.file("db2", "NOTES").startsWith("-- home header NOTES\n"));
	}

	@Test
	public void quoteSettingQuotesColumnNames() throws Exception {
		File book = book(CONTEXT, PEOPLE);
		Run run = run(book, null, "-x", book.getPath(), "-d", "dialect.db2", "-p", "output.quote.colum.names=yes");
		assertEquals(run.log, 0, run.exit);
		// With this entry set to yes, column names are double-quoted in both the DELETE and the
		// INSERT.
		assertTrue(run.file("db2", "PEOPLE").contains("DELETE FROM PEOPLE WHERE \"ID\" = 1;\nINSERT INTO PEOPLE (\"ID\", \"NAME\","));
	}

	@Test
	public void failedRunsExitWithOneAndSayWhy() throws Exception {
		File book = book(CONTEXT, NOTES);
		Run sheet = run(book, null, "-x", book.getPath(), "-s", "MISSING");
		// Each failure ends the child with exit code 1 and a console line naming the cause. The
		// causes are a sheet missing from the workbook, a workbook path that does not exist, a
		// header template missing from HOME/templates, a D cell that is not a date, and no
		// arguments without DBGEN_HOME, which reports both gaps.
		assertEquals(1, sheet.exit);
		assertTrue(sheet.log, sheet.log.contains("PROCESSING_FAILED:Sheet name MISSING does not exist in file."));

		Run workbook = run(book, null, "-x", "nowhere.xls");
		assertEquals(1, workbook.exit);
		assertTrue(workbook.log, workbook.log.contains("Unable to retrieve workbook:Caused by:nowhere.xls"));

		Run template = run(book, null, "-x", book.getPath(), "-p", "output.template.header=gone.ftl");
		assertEquals(1, template.exit);
		assertTrue(template.log, template.log.contains("template file does not exist:"
				+ new File(HOME, "templates/gone.ftl").getPath()));

		// A one-column sheet whose D column holds text that is not a date.
		File bad = book(CONTEXT, new Object[][] { { "DATES" }, { "DATES" }, { "D" }, { "D" }, {}, { "not a date" } });
		Run date = run(bad, null, "-x", bad.getPath(), "-d", "dialect.db2");
		assertEquals(1, date.exit);
		assertTrue(date.log, date.log.contains("PARSE_FAILED:Unable to create date from string:not a date"));

		// No arguments and no DBGEN_HOME, run in an empty folder.
		Run none = runIn(tmp.newFolder(), null, null);
		assertEquals(1, none.exit);
		assertTrue(none.log, none.log.contains("No DBGEN_HOME set."));
		assertTrue(none.log, none.log.contains("No DbGen file was passed in"));
	}

	/**
	 * Returns a sorted copy, since File.list returns names in no set order.
	 */
	static List<String> sorted(String[] names) {
		List<String> list = new ArrayList<String>(Arrays.asList(names));
		Collections.sort(list);
		return list;
	}
}
