/*
 * Console entry point that runs one generation pass. start points DbGenProperties at DBGEN_HOME
 * when that system property is set, then loads properties and parses the arguments. It wires an
 * ExcelReader for the configured workbook to a SqlFileWriter holding one instance of each
 * configured dialect, and registers the writer as the reader's listener before readFile runs.
 * Afterwards ProcessStatistics are logged. A configuration or generation failure is logged and
 * ends the JVM with exit status 1.
 */
package com.selrovo.tools.dbgen.ui.console;

import com.selrovo.exception.ConfigException;
import com.selrovo.tools.dbgen.dialect.AbstractDialect;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.io.AbstractWriter;
import com.selrovo.tools.dbgen.io.ExcelReader;
import com.selrovo.tools.dbgen.io.SqlFileWriter;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.tools.dbgen.util.DialectProperties;
import com.selrovo.tools.dbgen.util.ProcessStatistics;
import com.selrovo.util.log.LoggerProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DbGenMain {
	private final static LoggerProxy gLogger = LoggerProxy.getLogger(DbGenMain.class);

	public static void main(final String[] args) {
		new DbGenMain().start(args);
	}

	protected ArrayList<AbstractDialect> dialects;

	/**
	 * Instantiates every configured dialect and registers it with the writer.
	 * 
	 * @throws GenerationException
	 */
	protected void addDialects(AbstractWriter writer) throws GenerationException {
		// getDialectMap is filled by buildDialectMap during argument parsing, so start must obtain
		// the properties through getInstance(args) before calling this.
		DbGenProperties properties = DbGenProperties.getInstance();
		this.dialects = new ArrayList<AbstractDialect>();
		Iterator<Map.Entry<String, DialectProperties>> mapIterator = properties.getDialectMap().entrySet()
				.iterator();

		while (mapIterator.hasNext()) {
			try {
				Map.Entry<String, DialectProperties> entry = mapIterator.next();
				DialectProperties dialectProperties = entry.getValue();
				getLogger().info(
						"Adding dialect:" + dialectProperties.getType() + " version "
								+ dialectProperties.getVersion() + ".");
				// The "class" key is the dialect's "dialect.X.class" property with its prefix
				// removed by buildDialectMap. The class is loaded and initialized through the
				// system class loader, and newInstance needs an accessible no-argument
				// constructor.
				Class<?> clazz = Class.forName(dialectProperties.getProperty("class"), true,
						ClassLoader.getSystemClassLoader());
				AbstractDialect dialect = (AbstractDialect) clazz.newInstance();
				dialect.setProperties(dialectProperties);
				writer.addDialect(dialect);
			} catch (ClassNotFoundException e) {
				String text = "Unable to load the dialects.";
				throw GenerationException.create(getLogger(), text, e, "addDialects", getClass(),
						GenerationException.CODE.PROCESSING_FAILED);
			} catch (InstantiationException e) {
				String text = "Unable to load the dialects.";
				throw GenerationException.create(getLogger(), text, e, "addDialects", getClass(),
						GenerationException.CODE.PROCESSING_FAILED);
			} catch (IllegalAccessException e) {
				String text = "Unable to load the dialects.";
				throw GenerationException.create(getLogger(), text, e, "addDialects", getClass(),
						GenerationException.CODE.PROCESSING_FAILED);
			} catch (SecurityException e) {
				String text = "Unable to load the dialects.";
				throw GenerationException.create(getLogger(), text, e, "addDialects", getClass(),
						GenerationException.CODE.PROCESSING_FAILED);
			} catch (IllegalArgumentException e) {
				String text = "Unable to load the dialects.";
				throw GenerationException.create(getLogger(), text, e, "addDialects", getClass(),
						GenerationException.CODE.PROCESSING_FAILED);
			}
		}
	}

	protected LoggerProxy getLogger() {
		return gLogger;
	}

	public void start(String[] args) {
		try {
			ProcessStatistics statistics = ProcessStatistics.getInstance();
			// DBGEN_HOME is read as a JVM system property, set with -D, not as an environment
			// variable.
			String dbGenHomeProperty = System.getProperty("DBGEN_HOME");

			if (dbGenHomeProperty != null) {
				System.out.println("Setting DBGEN_HOME:" + dbGenHomeProperty);
				// This must run before the first DbGenProperties.getInstance call, because that
				// constructor loads the properties file whose path setDbGenHome rewrites.
				DbGenProperties.setDbGenHome(dbGenHomeProperty);
			} else {
				System.out.println("No DBGEN_HOME set.");
			}

			// Arguments are parsed only if this call creates the instance.
			DbGenProperties properties = DbGenProperties.getInstance(args);
			properties.logProperties();
			getLogger().info("Process starting.");
			ExcelReader dbGenFileReader = new ExcelReader(properties.getDbGenFile());
			SqlFileWriter writer = new SqlFileWriter();
			addDialects(writer);

			dbGenFileReader.addListener(writer);
			getLogger().info("Processing file.");
			dbGenFileReader.readFile();
			statistics.logStatistics(getLogger());
		} catch (ConfigException e) {
			getLogger().error("Unable to start DbGen, an unexpected error occurred.");
			e.log();
			System.exit(1);
		} catch (GenerationException e) {
			getLogger().error("Unable to process DbGen, an unexpected error occurred.");
			e.log();
			System.exit(1);
		}
	}
}
