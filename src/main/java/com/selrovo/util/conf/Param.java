/*
 * Wraps one java.util.Properties in an object that is created on first use and then shared. Each
 * load call merges a properties file into it, and the getters read the merged result.
 */
package com.selrovo.util.conf;

import com.selrovo.exception.ConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The one settings store that every properties class shares.
 */
public class Param {
	private static Param gInstance;

	/**
	 * Creates the store on the first call; every later call returns that same object.
	 */
	public static Param getInstance() {
		if (gInstance == null) {
			gInstance = new Param();
		}

		return gInstance;
	}

	protected Properties properties = new Properties();

	public Properties getProperties() {
		return this.properties;
	}

	public String getStringProperty(final String key) {
		return this.properties.getProperty(key);
	}

	/**
	 * The default is returned only when the key is absent.
	 */
	public String getStringProperty(final String key, final String defaultValue) {
		return this.properties.getProperty(key, defaultValue);
	}

	/**
	 * Adds the file's entries to the store; entries already there with other keys stay.
	 */
	public void load(final File file) throws ConfigException {
		InputStream input = null;

		try {
			input = new FileInputStream(file);
			// Properties.load merges the file's entries into the store, and an entry whose key is
			// already there is overwritten.
			this.properties.load(input);
		} catch (IOException e) {
			throw new ConfigException("Unable to read properties file " + file.getAbsolutePath() + ".", e);
		} finally {
			// input is still null when the file could not be opened, so close runs only on a
			// stream that was opened. A failure while closing is dropped so that it cannot replace
			// the outcome of the load.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
