/*
 * Holds the settings for one database dialect in a single shared instance: raw key/value pairs go
 * into a Properties table through put or getProperties, and loadProperties then copies seven
 * required keys into typed fields that the getters expose. getBooleanProperty and getFileProperty
 * interpret raw values on demand. getFileProperty resolves paths against dbGenHome, which is set
 * separately and never read from the table. Values must be in the table before loadProperties
 * runs, since the table is the only thing it reads.
 */
package com.selrovo.tools.dbgen.util;

import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

import java.io.File;
import java.util.Properties;

@SuppressWarnings("unused")
public class DialectProperties extends AbstractProperties {

    /**
     * Created lazily by getInstance; every later call returns this same object.
     */
    private static DialectProperties gInstance;

    protected static final LoggerProxy gLogger = LoggerProxy.getLogger(DialectProperties.class);

    /**
     * Set from the add.micrs key; loadProperties fails if that key is missing or is not a
     * recognised boolean word.
     */
    protected boolean addMicrs;

    /**
     * Base directory for getFileProperty; when null, file values are used exactly as given.
     */
    protected String dbGenHome;

    protected String deleteTemplate;

    protected String insertTemplate;

    protected String outputDirName;

    /**
     * Raw settings; getProperty reads only from here, so the typed fields stay null until
     * loadProperties copies values out.
     */
    protected Properties properties = new Properties();

    protected String tableNameCell;

    protected String type;

    protected String version;

    public static DialectProperties getInstance() {
        if (gInstance == null)
            gInstance = new DialectProperties();

        return gInstance;
    }

    public boolean addMicrs() {
        return addMicrs;
    }

    public Boolean getBooleanProperty(String name) {

        final String booleanNote =
                "The value found for the requested Boolean key ( " + name + " ) cannot be matched ( case in-sensitive ) " +
                        "against one of the following: YES/NO; TRUE/FALSE; ON/OFF. Treating this as though it was not found.";

        String value = getProperty(name);

        if (value == null)
            return null;

        // Trimming and ignoring case means " Yes " gives TRUE, while a value such as "1" or
        // "enabled" falls to the last branch, logs a warning and returns null, the same result as
        // a missing key.
        value = value.trim();
        Boolean retVal = null;

        if (value.equalsIgnoreCase("ON")) {
            retVal = Boolean.TRUE;
        } else if (value.equalsIgnoreCase("OFF")) {
            retVal = Boolean.FALSE;
        } else if (value.equalsIgnoreCase("TRUE")) {
            retVal = Boolean.TRUE;
        } else if (value.equalsIgnoreCase("FALSE")) {
            retVal = Boolean.FALSE;
        } else if (value.equalsIgnoreCase("YES")) {
            retVal = Boolean.TRUE;
        } else if (value.equalsIgnoreCase("NO")) {
            retVal = Boolean.FALSE;
        } else {
            gLogger.warn(booleanNote);
            return null;
        }

        return retVal;
    }

    public String getDbGenHome() {
        return dbGenHome;
    }

    public String getDeleteTemplate() {
        return deleteTemplate;
    }

    public File getFileProperty(String name) {

        File retVal = null;

        String value = getProperty(name);

        // A missing key returns null; otherwise a set dbGenHome becomes the parent, so home
        // /opt/dbgen and value templates/insert.sql give /opt/dbgen/templates/insert.sql.
        if (value == null)
            return null;
        else if (getDbGenHome() != null)
            retVal = new File(getDbGenHome(), value);
        else
            retVal = new File(value);

        return retVal;
    }

    public String getInsertTemplate() {
        return insertTemplate;
    }

    @Override
    public LoggerProxy getLogger() {
        return gLogger;
    }

    public String getOutputDirName() {
        return outputDirName;
    }

    @Override
    public Properties getProperties() {
        return properties;
    }

    @Override
    public String getProperty(String name) {
        // Properties.getProperty returns null for values that are not Strings, so anything stored
        // through put as another type reads as missing here and in loadProperties.
        return properties.getProperty(name);
    }

    public String getTableNameCell() {
        return tableNameCell;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Reads add.micrs, dir.name, template.insert, template.delete, type, version and
     * table.name.cell in that order and throws at the first one that is absent; fields set before
     * the failure keep their new values.
     */
    public void loadProperties() throws GenerationException {
        String property = null;

        property = "add.micrs";
        // A value that is present but unrecognised also comes back null, so it is reported as not
        // found.
        Boolean addMicrs = getBooleanProperty(property);
        if (addMicrs == null)
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Property " +
                    property + " not found.", null, "loadProperties", getClass(),
                    GenerationException.CODE.PROCESSING_FAILED);
        setAddMicrs(addMicrs.booleanValue());

        property = "dir.name";
        String outputDirName = getProperty(property);
        if (outputDirName == null)
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Property " +
                    property + " not found.", null, "loadProperties", getClass(),
                    GenerationException.CODE.PROCESSING_FAILED);

        setOutputDirName(outputDirName);

        property = "template.insert";
        String insertTemplate = getProperty(property);
        if (insertTemplate == null)
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Property " +
                    property + " not found.", null, "loadProperties", getClass(),
                    GenerationException.CODE.PROCESSING_FAILED);

        setInsertTemplate(insertTemplate);

        property = "template.delete";
        String deleteTemplate = getProperty(property);
        if (deleteTemplate == null)
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Property " +
                    property + " not found.", null, "loadProperties", getClass(),
                    GenerationException.CODE.PROCESSING_FAILED);

        setDeleteTemplate(deleteTemplate);

        property = "type";
        String type = getProperty(property);
        if (type == null)
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Property " +
                    property + " not found.", null, "loadProperties", getClass(),
                    GenerationException.CODE.PROCESSING_FAILED);

        setType(type);

        property = "version";
        String version = getProperty(property);
        if (version == null)
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Property " +
                    property + " not found.", null, "loadProperties", getClass(),
                    GenerationException.CODE.PROCESSING_FAILED);

        setVersion(version);

        property = "table.name.cell";
        String tableNameCell = getProperty(property);
        if (tableNameCell == null)
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Property " +
                    property + " not found.", null, "loadProperties", getClass(),
                    GenerationException.CODE.PROCESSING_FAILED);

        setTableNameCell(tableNameCell);
    }

    /**
     * Accepts any Object, but only String values are visible to getProperty.
     */
    public void put(String name, Object value) {
        getProperties().put(name, value);
    }

    public void setAddMicrs(boolean addMicrs) {
        this.addMicrs = addMicrs;
    }

    /**
     * Not filled by loadProperties; it must be set directly for getFileProperty to resolve paths
     * relative to it.
     */
    public void setDbGenHome(String dbGenHome) {
        this.dbGenHome = dbGenHome;
    }

    public void setDeleteTemplate(String deleteTemplate) {
        this.deleteTemplate = deleteTemplate;
    }

    public void setInsertTemplate(String insertTemplate) {
        this.insertTemplate = insertTemplate;
    }

    public void setOutputDirName(String outputDirName) {
        this.outputDirName = outputDirName;
    }

    public void setTableNameCell(String tableNameCell) {
        this.tableNameCell = tableNameCell;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
