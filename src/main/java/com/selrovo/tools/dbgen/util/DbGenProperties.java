/*
 * Central settings holder for the generator, kept as a lazily created singleton over the
 * AbstractProperties Param store. Construction loads dbgen.properties, whose path setDbGenHome can
 * first point into a home directory. getInstance(args) then applies the command line: options can
 * switch the home, load or replace property files, and set the workbook, passphrase, sheet name or
 * prefix. It also collects overrides and a dialect filter; afterwards the overrides are written
 * into the properties and buildDialectMap groups each "dialect.X." key set into a
 * DialectProperties. Typed getters read the remaining settings on demand, with defaults for date
 * patterns, delete type and quoting.
 */
package com.selrovo.tools.dbgen.util;

import com.selrovo.exception.ConfigException;
import com.selrovo.tools.dbgen.data.DeleteType;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.CellPosition;
import com.selrovo.util.log.LoggerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;

/**
 * Provides centralized access points to the properties file.
 * 
 */
public class DbGenProperties extends AbstractProperties {
	/**
	 * Set only through setDbGenHome. While it is null, getTemplatesDir resolves against the
	 * working directory.
	 */
	protected static String gDbGenHome;
	protected final static LoggerProxy gLogger = LoggerProxy.getLogger(DbGenProperties.class);
	private static DbGenProperties gInstance;
	/**
	 * Starts as a bare file name, which resolves against the working directory. setDbGenHome
	 * replaces it with an absolute path.
	 */
	protected static String gPropertiesFileName = "dbgen.properties";

	public static String getDbGenHome() {
		return gDbGenHome;
	}

	/**
	 * Creates the instance without parsing arguments. If this runs first, dialectMap stays null
	 * and the workbook stays unset.
	 */
	public static DbGenProperties getInstance() {
		if (gInstance == null) {
			gInstance = new DbGenProperties();
		}

		return gInstance;
	}

	/**
	 * Only the call that creates the instance parses the arguments. A later call, or one after
	 * getInstance(), returns the existing object and ignores args.
	 */
	public static DbGenProperties getInstance(final String[] args) throws ConfigException,
			GenerationException {
		if (gInstance == null) {
			gInstance = new DbGenProperties();
			gInstance.parseCmndLineArgs(args);
		}

		return gInstance;
	}

	/**
	 * -k takes no value and triggers a console prompt; every other option takes one value. -d and
	 * -p may be given more than once.
	 */
	protected static Options getOptions() {
		Options options = new Options();
		options.addOption("o", "properties file", true, "The properties file to load.");
		options.addOption("f", "properties file", true,
				"The properties file to load with overriding values.");
		options.addOption("h", "DbGenHome", true, "The absolute path to the DbGen home directory.");
		options.addOption("x", "DbGen .xls", true, "The DbGen excel file.");
		options.addOption("p", "property/value", true, "A property=value to override.");
		options.addOption("k", "prefix sheet name", false,
				"The prefix of that the sheets should match");
		options.addOption("d", "dialect enable", true,
				"Enables this dialect, any others not also passed in will be diabled.");
		options.addOption("e", "encryption passphrase", true,
				"The passphrase for encryption, absence of this argument turns off encryption.");
		options.addOption("s", "sheet name", true, "The single work sheet to run.");

		return options;
	}

	public static void setDbGenHome(String dbGenHome) {
		gDbGenHome = dbGenHome;
		// Keeps only the base name of the current path, so home H turns "dbgen.properties" into
		// the absolute path of H/dbgen.properties. A second call starts from the base name again
		// rather than nesting directories.
		gPropertiesFileName = new File(gDbGenHome, new File(gPropertiesFileName).getName()).getAbsolutePath();
		gLogger.debug("DbGen properties file:" + gPropertiesFileName);
	}

	protected String dbGenFile;
	/**
	 * Keyed by the full "dialect.X.class" property name, and null until buildDialectMap runs.
	 */
	protected HashMap<String, DialectProperties> dialectMap;
	protected boolean encryptionEnabled = false;
	protected String encryptionPassphrase;
	protected String workSheetName;
	protected String workSheetPrefix;

	protected DbGenProperties() {
		super(gPropertiesFileName);
	}

	/**
	 * Builds one DialectProperties per "dialect.X.class" key. With a null filter every dialect is
	 * accepted. Otherwise a dialect is kept only if some filter entry equals "X" or "dialect.X",
	 * ignoring case, so filter "ORACLE" keeps "dialect.oracle.class". For each kept dialect, every
	 * key under "dialect.X." is copied with that prefix removed, so "dialect.oracle.class" becomes
	 * "class".
	 */
	protected void buildDialectMap(ArrayList<String> dialectFilterList) throws GenerationException {
		Properties properties = getProperties();
		ArrayList<String> dialectMatchKeys = new ArrayList<String>();
		this.dialectMap = new HashMap<String, DialectProperties>();

		for (Iterator<Object> iterator = properties.keySet().iterator(); iterator.hasNext();) {
			String key = (String) iterator.next();

			if (key.endsWith(".class") && key.startsWith("dialect.")) {
				dialectMatchKeys.add(key);
			}
		}

		// Both flags are reset at the end of each iteration, so one dialect's match does not carry
		// over to the next.
		boolean acceptFound = true;
		boolean found = false;

		for (String classKey : dialectMatchKeys) {
			// keeps the trailing '.' so that only this dialect's keys match
			String propertyStartName = classKey.substring(0, classKey.length() - "class".length());
			// For "dialect.oracle.class", propertyStartName is "dialect.oracle." and dialectType
			// is "dialect.oracle".
			String dialectType = classKey.substring(0, classKey.length() - ".class".length());

			if (dialectFilterList != null) {
				for (String filter : dialectFilterList) {
					if (filter.equalsIgnoreCase(dialectType) || ("dialect." + filter).equalsIgnoreCase(dialectType)) {
						found = true;
					}
				}

				if (!found) {
					acceptFound = false;
				}
			}

			if (acceptFound) {
				DialectProperties dialectProperties = new DialectProperties();

				for (Iterator<Object> iterator = properties.keySet().iterator(); iterator.hasNext();) {
					String propertyKey = (String) iterator.next();

					if (propertyKey.startsWith(propertyStartName)) {
						dialectProperties.put(propertyKey.substring(propertyStartName.length()),
								properties.get(propertyKey));
					}
				}

				// Runs only after every key has been copied, so it sees the dialect's complete
				// set.
				dialectProperties.loadProperties();
				this.dialectMap.put(classKey, dialectProperties);
			}

			acceptFound = true;
			found = false;
		}
	}

	public CellPosition getAdditionColumnsPosition() throws GenerationException {
		return getCellPositionProperty("context.additional.columns.begin");
	}

	public String getDbGenFile() {
		return this.dbGenFile;
	}

	public String getDefaultDatePattern() {
		return getProperty("sheet.format.default.date.pattern", "MM/dd/yyyy");
	}

	public String getDefaultDateTimePattern() {
		return getProperty("sheet.format.default.datetime.pattern", "MM/dd/yyyy H:mm:ss.SSSSS");
	}

	public DeleteType getDefaultDeleteType() {
		// When locate returns null, the default is DeleteType.ALL.
		DeleteType type = DeleteType.locate(getProperty("context.delete.type.cell"));

		if (type == null) {
			type = DeleteType.ALL;
		}

		return type;
	}

	public String getDefaultTimePattern() {
		return getProperty("sheet.format.default.time.pattern", "H:mm:ss.SSSSS");
	}

	public CellPosition getDeleteTypePosition() throws GenerationException {
		return getCellPositionProperty("context.delete.type.cell");
	}

	public Map<String, DialectProperties> getDialectMap() {
		return this.dialectMap;
	}

	public String getEncryptionPassphrase() {
		return this.encryptionPassphrase;
	}

	public String getFooterTemplate() {
		return getProperty("output.template.footer");
	}

	public CellPosition getHeaderPosition() throws GenerationException {
		return getCellPositionProperty("sheet.header.cell.begin");
	}

	public String getHeaderTemplate() {
		return getProperty("output.template.header");
	}

	@Override
	public LoggerProxy getLogger() {
		return gLogger;
	}

	public String getMicrsPostfix() {
		return getProperty("context.format.micros.postfix");
	}

	public String getMicrsReplacePostfix() {
		return getProperty("context.format.column.replace.postfix");
	}

	public CellPosition getSheetDeleteTypePosition() throws GenerationException {
		return getCellPositionProperty("sheet.delete.type.cell");
	}

	/**
	 * Returns null when the property is unset. Otherwise the value resolves against the home
	 * directory when one is set, so "templates" with home H becomes the absolute form of
	 * H/templates; without a home it resolves against the working directory.
	 */
	public String getTemplatesDir() {
		String templatesDir = getProperty("output.templates.dir");

		if (templatesDir == null) {
			return null;
		}

		File templatesFile;

		if (getDbGenHome() != null) {
			templatesFile = new File(getDbGenHome(), templatesDir);
		} else {
			templatesFile = new File(templatesDir);
		}

		return templatesFile.getAbsolutePath();
	}

	public CellPosition getUseColumnsPosition() throws GenerationException {
		return getCellPositionProperty("sheet.use.additional.columns.cell");
	}

	public boolean isEncryptionEnabled() {
		return this.encryptionEnabled;
	}

	/**
	 * Loads on top of the current properties. A missing or unreadable file raises ConfigException
	 * before anything is loaded.
	 */
	protected void loadPropertiesFile(final String argValue) throws ConfigException {
		File propertiesFile = new File(argValue);

		if (!propertiesFile.exists() || !propertiesFile.canRead()) {
			String text = "Unable to load properties file " + propertiesFile.getAbsolutePath()
					+ ", it either does not exist or cannot be read.";
			ConfigException e = new ConfigException(text, null);
			gLogger.error(text, e);
			throw e;
		} else {
			this.param.load(propertiesFile);
		}
	}

	/**
	 * Options are handled in command-line order. A later -f clears everything loaded so far,
	 * including earlier -o files and the properties loaded by -h, while -o merges on top.
	 * Overrides from -p are applied only after the loop, so they win over every file whatever
	 * their position.
	 */
	public void parseCmndLineArgs(final String[] args) throws ConfigException, GenerationException {
		CommandLineParser commandLineParser = null;
		Iterator<?> optionsIterator = null;
		CommandLine commandLine = null;
		Option option = null;
		commandLineParser = new PosixParser();
		ArrayList<String> overrideList = null;
		ArrayList<String> dialectFilter = null;

		try {
			commandLine = commandLineParser.parse(getOptions(), args);
			optionsIterator = commandLine.iterator();
			overrideList = new ArrayList<String>();

			while (optionsIterator.hasNext()) {
				option = (Option) optionsIterator.next();

				if (option.getOpt().equalsIgnoreCase("h")) {
					setDbGenHome(option.getValue());
					// Reloads from the dbgen.properties path inside the new home.
					init(gPropertiesFileName);
				}

				if (option.getOpt().equalsIgnoreCase("x")) {
					setDbGenFile(option.getValue());
				}

				if (option.getOpt().equalsIgnoreCase("e")) {
					String value = option.getValue();
					// Any -e value turns encryption on; without -e it stays off.
					setEncryptionEnabled(true);
					setEncryptionPassphrase(value);
				}

				if (option.getOpt().equalsIgnoreCase("f")) {
					String argValue = option.getValue();
					// Clears the current properties first, so the file given with -f replaces them
					// instead of merging.
					this.getProperties().clear();
					loadPropertiesFile(argValue);
				}

				if (option.getOpt().equalsIgnoreCase("o")) {
					loadPropertiesFile(option.getValue());
				}

				if (option.getOpt().equalsIgnoreCase("p")) {
					String override = option.getValue();
					overrideList.add(override);
					System.out.println("Override:" + override);
				}

				if (option.getOpt().equalsIgnoreCase("d")) {
					if (dialectFilter == null) {
						dialectFilter = new ArrayList<String>();
					}

					dialectFilter.add(option.getValue());
				}
				if (option.getOpt().equalsIgnoreCase("s")) {
					this.workSheetName = option.getValue();
				}

				// The prefix is read from standard input, not from the argument list.
				if (option.getOpt().equalsIgnoreCase("k")) {
					System.out.println("Please enter prefix (Case sensitive):");
					Scanner scan = new Scanner(System.in);
					this.workSheetPrefix = scan.nextLine();
					scan.close();
				}
			}

			// Without -x, falls back to DbGen.xls in the working directory, and fails with
			// ConfigException if that file does not exist.
			if (getDbGenFile() == null) {
				File file = new File("DbGen.xls");

				if (!file.exists()) {
					throw new ConfigException(
							"No DbGen file was passed in through the '-x' command line option to process, nor was a file called DbGen.xls found in the current directory.",
							null);
				} else {
					setDbGenFile("DbGen.xls");
				}
			}

			// Overrides are applied before the dialect map is built, so -p can add or change
			// dialect.X.* keys.
			processOverrides(overrideList);
			buildDialectMap(dialectFilter);
		} catch (ParseException e) {
			String text = "Unable to parse command line arguments.";
			ConfigException configException = new ConfigException(text, e);
			gLogger.error(text, configException);
			throw configException;
		}
	}

	/**
	 * Splits on the first '=' only, so "a=b=c" sets a to "b=c" and "a=" sets a to an empty string.
	 * Neither part is trimmed. Entries without '=' are skipped with a warning.
	 */
	protected void processOverrides(ArrayList<String> overrideList) {
		for (String override : overrideList) {
			if (override.indexOf("=") < 0) {
				getLogger().warn(
						"Override value (" + override + " ) is not in the format name=value, skipping it.");
			} else {
				String[] tmp = override.split("=", 2);
				String key = tmp[0];
				String value = tmp[1];
				getLogger().debug("Overriding " + key + " with value " + value + ".");
				getProperties().setProperty(key, value);
			}
		}
	}

	/**
	 * Should a column in a table be quote for sql processing.
	 * 
	 * @return
	 */
	public boolean quoteColumNames() {
		boolean quote = false;
		// "true", "yes" or "y" in any case, or exactly "1", turns quoting on. Anything else, such
		// as "2" or a missing key, leaves it false.
		String value = getProperty("output.quote.colum.names", "false");

		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")
				|| value.equalsIgnoreCase("y") || value.equals("1")) {
			quote = true;
		}

		return quote;
	}

	public void setDbGenFile(final String dbGenExcelFile) {
		this.dbGenFile = dbGenExcelFile;
	}

	public void setEncryptionEnabled(boolean encryptionEnabled) {
		this.encryptionEnabled = encryptionEnabled;
	}

	public void setEncryptionPassphrase(String passphrase) {
		this.encryptionPassphrase = passphrase;
	}

	public String getWorkSheetName() {
		return workSheetName;
	}

	public String getWorkSheetPrefix() {
		return workSheetPrefix;
	}

	public void setWorkSheetPrefix(String workSheetPrefix) {
		this.workSheetPrefix = workSheetPrefix;
	}

	public void setWorkSheetName(String workSheetName) {
		this.workSheetName = workSheetName;
	}
}
