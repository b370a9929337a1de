/*
 * Shared base for property holders that wrap a Param store. Construction runs init, which takes
 * the Param instance and, when given a file name, loads that file; a failed load is logged, not
 * thrown. getProperty trims values and returns null instead of passing runtime errors on.
 * getCellPositionProperty builds a CellPosition from such a value. Subclasses supply the logger,
 * which init may already use during construction.
 */
package com.selrovo.tools.dbgen.util;

import com.selrovo.exception.ConfigException;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.CellPosition;
import com.selrovo.util.conf.Param;
import com.selrovo.util.log.LoggerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

public abstract class AbstractProperties {

	protected Param param = Param.getInstance();

	protected String fileName;

	/**
	 * With no file name, init only takes the Param instance and loads nothing.
	 */
	protected AbstractProperties() {
		init(null);
	}

	protected AbstractProperties(final String propertiesFileName) {
		init(propertiesFileName);
	}

	/**
	 * Convinience method to auto-set cell position from a string property
	 * entry.
	 * 
	 * @param key
	 * @return
	 * @throws GenerationException
	 */
	public CellPosition getCellPositionProperty(final String key) throws GenerationException {
		// Stays null when the key has no value, so callers must check before use.
		CellPosition cellPosition = null;
		String propertyValue = getProperty(key);

		if (propertyValue != null) {
			cellPosition = new CellPosition();
			cellPosition.set(propertyValue);
		}

		return cellPosition;
	}

	/**
	 * Called from init while the superclass constructor runs, before subclass instance fields are
	 * set, so implementations must not depend on them.
	 */
	public abstract LoggerProxy getLogger();

	public Param getParam() {
		return this.param;
	}

	public Properties getProperties() {
		return this.param.getProperties();
	}

	public String getPropertiesFileName() {
		return this.fileName;
	}

	/**
	 * Returns the trimmed value, so " a " gives "a". Any RuntimeException from the lookup or from
	 * the trim is logged at info level and leaves the result null.
	 */
	public String getProperty(final String key) {
		String value = null;

		try {
			value = this.param.getStringProperty(key);
			value = value.trim();
		} catch (RuntimeException e) {
			getLogger().info("Unable to load the file for property key ( " + key + " ).");
		}

		return value;
	}

	/**
	 * Works like getProperty(key), but the default is also trimmed when it is used. The result is
	 * null only if the lookup or trim throws.
	 */
	public String getProperty(final String key, final String defaultValue) {
		String value = null;

		try {
			value = this.param.getStringProperty(key, defaultValue);
			value = value.trim();
		} catch (RuntimeException e) {
			getLogger().info("Unable to load the file for property key ( " + key + " ).");
		}

		return value;
	}

	protected void init(final String propertiesFileName) {
		// Fetches Param again, replacing any instance given earlier through setParam.
		this.param = Param.getInstance();

		if (propertiesFileName != null) {
			setFileName(propertiesFileName);

			try {
				this.param.load(new File(getPropertiesFileName()));
			} catch (ConfigException e) {
				// A failed load is only a warning. The object stays usable with whatever Param
				// already held.
				getLogger().warn("Unable to load properties from file " + getPropertiesFileName() + ".", e);
			}
		}
	}

	public void logProperties() {
		// Keys are sorted so the debug listing comes out in a stable alphabetical order.
		if (getLogger().isDebugEnabled()) {
			ArrayList keyArray = new ArrayList();
			keyArray.addAll(this.param.getProperties().keySet());
			Collections.sort(keyArray);

			for (String key : (ArrayList<String>) keyArray) {
				getLogger().debug("Property found " + key + " = " + this.param.getProperties().getProperty(key));
			}
		}
	}

	public void setFileName(final String propertiesFileName) {
		this.fileName = propertiesFileName;
	}

	public void setParam(Param param) {
		this.param = param;
	}
}
