/*
 * Turns cell values held in Column objects into SQL literal text for one database dialect, and
 * holds that dialect's settings. getColumnValue picks a formatter by column type. A formatter that
 * reads the cell returns null for an empty one, and getColumnValue then writes getNull() instead.
 * Date and time text is read by parseDate using the configured input pattern. parseDate tries an
 * Excel serial number first, then a pattern fitted to the input by matchDate and matchPattern,
 * then fixed fallbacks. The result is printed in the subclass's own pattern. setProperties must
 * run before any date or companion-column work, because loadProperties fills the patterns and
 * postfixes those steps read.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.db.ColumnType;
import com.selrovo.tools.dbgen.db.Row;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.CellPosition;
import com.selrovo.tools.dbgen.type.EncryptedType;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.tools.dbgen.util.DialectProperties;
import com.selrovo.util.log.LoggerProxy;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

public abstract class AbstractDialect {
    /**
     * Read once when the class is initialized, and shared by every instance of every dialect
     * subclass.
     */
    protected static boolean quoteColumNames = DbGenProperties.getInstance().quoteColumNames();
    /**
     * Input patterns used to parse cell text. loadProperties copies them from the global settings,
     * and they are null until it runs; printed text uses getDatePattern and getDateTimePattern
     * instead.
     */
    protected String defaultDatePattern;
    protected String defaultDateTimePattern;
    protected String defaultTimePattern;
    protected DialectProperties properties;
    protected CellPosition tableNamePosition;
    /**
     * getMicrColumnName swaps a trailing micrsReplacePostfix for micrsPostfix when it names
     * companion columns; both stay null until loadProperties runs.
     */
    protected String micrsPostfix;
    protected String micrsReplacePostfix;
    protected boolean hasPreInsertTemplate;
    
    /**
     * Wraps the value in single quotes and doubles any single quote inside, so it's becomes
     * 'it''s'. A null or empty value gives null, which getColumnValue turns into NULL, so an empty
     * cell is never written as ''.
     */
    public String getAlphaNumeric(final Column column) {
        String val = null;
        if(column.getValue() != null && column.getValue().length() >= 1) {
            val = column.getValue();
            val = "'" + escapeLiteral(val) + "'";
        }
        return val;
    }
    
    private static String escapeLiteral(String value) {
        if(value == null)
            return null;
        return value.replace("'", "''");
    }
    
    /**
     * Builds a match condition: "NAME = literal", or "NAME IS NULL" when the value is null, empty
     * or exactly the text of getNull(). The comparison is case-sensitive, so "NULL" gives IS NULL
     * while "null" goes through getColumnValue like any other text.
     */
    public String getColumnEqualValue(final Column column)
        throws GenerationException 
    {
        String val;
        if(column.getValue() != null &&
           column.getValue().length() >= 1 &&
           !column.getValue().equals(getNull()))
        {
            val = getColumnName(column) + " = " + getColumnValue(column);
        } else {
            val = getColumnName(column) + " IS " + getNull();
        }
        
        return val;
    }
    
    /**
     * A null name gives an empty string; any other name is wrapped in double quotes only when
     * quoteColumNames is on.
     */
    public String getColumnName(final Column column) {
        String colName = column.getName();
        if(colName == null)
            colName = "";
        else {
            if (quoteColumNames)
                colName = "\"" + colName + "\"";
        }
        return colName;
    }
    
    /**
     * Any type without its own case, including plain text, goes to getAlphaNumeric. A null from a
     * formatter becomes getNull() at the end, so an empty cell writes NULL.
     */
    public String getColumnValue(final Column column)
        throws GenerationException 
    {
        String val = null;
        DbGenProperties props = DbGenProperties.getInstance();
        
        switch(column.getType()) {
            case T:
                val = getTime(column);
                break;
            // CT, CTA and CD ignore the cell value and print the generator machine's clock at the
            // moment each value is built, so rows built at different moments can differ.
            case CT:
                val = getCurrentTime();
                break;
            // ST ignores the cell and writes getSystemTime() unquoted, so the database supplies
            // the time when the statement runs.
            case ST:
                val = getSystemTime();
                break;
            case TA:
                val = getTimeAdd(column);
                break;
            case CTA:
                val = getCurrentTimeAdd();
                break;
            case D:
                val = getDate(column);
                break;
            case CD:
                val = getCurrentDate();
                break;
            case N:
                val = getNumeric(column);
                break;
            case H:
                val = getHardSpan(column);
                break;
            // With encryption on, a filled value is encrypted, then quoted and escaped like text;
            // an empty one becomes NULL as it does without encryption.
            case E:
                if (props.isEncryptionEnabled() && column.getValue() != null && column.getValue().length() >= 1) {
                    EncryptedType encryptType = new EncryptedType();
                    val = "'" + escapeLiteral(encryptType.getValue(column.getValue())) + "'";
                } else {
                    val = getAlphaNumeric(column);
                }
                break;
            default:
                val = getAlphaNumeric(column);
        }
        
        if(val == null)
            return getNull();
        else
            return val;
    }
    
    /**
     * Base form: the current date printed with getDatePattern(), in single quotes.
     */
    public String getCurrentDate() {
        String curDateStr = getFormattedDate(new Date());
        String val = "'" + curDateStr + "'";
        return val;
    }
    
    public String getCurrentTime() {
        String curTimeStr = getFormattedDateTime(new Date());
        String val = "'" + curTimeStr + "'";
        return val;
    }
    
    /**
     * Produces the same text as getCurrentTime in this class, so subclasses can change the two
     * separately.
     */
    public String getCurrentTimeAdd(){
        String curTimeStr = getFormattedDateTime(new Date());
        String val = "'" + curTimeStr + "'";
        return val;
    }
    
    /**
     * Parses with the configured input pattern, then reprints in the dialect's output pattern. A
     * value that can't be read surfaces as the GenerationException from parseDate;
     * defaultDatePattern must already be set by loadProperties.
     */
    public String getDate(Column column)
        throws GenerationException 
    {
        Date date;
        String timeStr;
        String val = column.getValue();
        
        if(val != null && val.length() >= 1) {
            date = parseDate(val, defaultDatePattern);
            timeStr = getFormattedDate(date);
            val = "'" + timeStr + "'";
        } else {
            val = null;
        }
        
        return val;
    }
    
    public abstract String getDatePattern();
    
    /**
     * Each call builds its own formatter, so no SimpleDateFormat instance is shared between calls
     * or threads; it uses the JVM's default time zone and locale.
     */
    public String getDateString(Date date, String pattern) {
        DateFormat format = new SimpleDateFormat(pattern);
        return format.format(date);
    }
    
    public abstract String getDateTimePattern();
    
    /**
     * The table name goes in exactly as passed, with no quoting and no call to getTableName.
     */
    public String getDeleteAll(String tableName){
        return "DELETE FROM " + tableName + ";";
    }
    
    public String getFormattedDate(Date date) {
        return getDateString(date, getDatePattern());
    }
    
    public String getFormattedDateTime(Date date) {
        return getDateString(date, getDateTimePattern());
    }
    
    public String getFormattedTime(Date date) {
        return getDateString(date, getDateTimePattern());
    }
    
    /**
     * Turns an HHMM value into microseconds as plain digits. A 3-character value is left-padded:
     * "930" becomes "0930", which is 9*3600 + 30*60 = 34200 s, or 34200000000. A 2-character value
     * is taken as whole hours: "12" becomes "1200", which is 43200000000, and so is a 1-character
     * value once padded: "9" becomes "0900". Only the first four characters are read, and
     * non-digits throw NumberFormatException.
     */
    public String getHardSpan(final Column column) {
        String hourStr;
        String val = null;
        String minStr;
        long microSeconds;
        long seconds;
        
        if(column.getValue() != null && column.getValue().length() >= 1 ) {
            val = column.getValue();
            if(val.length() == 1 || val.length() == 3) { 
                val = "0" + val;
            }
            if(val.length() == 2) { 
                val = val + "00";
            }
            hourStr = val.substring(0, 2);
            minStr = val.substring(2, 4);
            
            seconds = Integer.valueOf(hourStr).intValue() * 60 * 60;
            seconds += Integer.valueOf(minStr).intValue() * 60;
            // seconds is a long, so this multiply is done in long: 12:00 gives 43200 * 1000000 =
            // 43200000000, beyond the int limit of about 2.1 billion.
            microSeconds = seconds * 1000000;
            val = String.valueOf(microSeconds);
        }
        return val;
    }
    
    public abstract LoggerProxy getLogger();
    
    /**
     * The literal that every null formatter result becomes, and the marker text
     * getColumnEqualValue compares cell values against.
     */
    public String getNull() {
        return "NULL";
    }
    
    /**
     * Numbers go into the SQL as written, unquoted and unchecked; an empty value gives null.
     */
    public String getNumeric(Column column) {
        String val = null;
        
        if(column.getValue() != null && column.getValue().length() >= 1)
            val = column.getValue();
        
        return val;
    }
    
    public String getOutputDirName(){
        return properties.getOutputDirName();
    }
    
    public DialectProperties getProperties(){
        return properties;
    }
    
    /**
     * Database-side expressions written without quotes; subclasses return their own function names
     * instead.
     */
    public String getSystemDate() {
        return "SYSDATE";
    }
    
    public String getSystemTime() {
        return "SYSTIMESTAMP";
    }
    
    public CellPosition getTableNamePosition() {
        return tableNamePosition;
    }
    
    public String getDeleteTemplate(){
        return this.properties.getDeleteTemplate();
    }
    
    public String getInsertTemplate(){
        return this.properties.getInsertTemplate();
    }
    
    /**
     * The base dialect has no pre-insert statement: this template is empty and
     * hasPreInsertTemplate returns false.
     */
    public String getPreInsertTemplate(){
        return "";
    }
    
    /**
     * Names the companion column for a TA or CTA column. With a replace postfix "_TM" and a
     * postfix "_US", "START_TM" becomes "START_US", and "start_tm" matches too, since the check
     * ignores case. A longer name without that ending is returned unchanged. A name no longer than
     * the replace postfix, such as "TM", gets the postfix appended, giving "TM_US"; both of these
     * cases log a warning.
     */
    protected String getMicrColumnName(Column column) {
        String microColName;
        String colName = column.getName();
        
        if(colName.length() > micrsReplacePostfix.length()) {
            String post = colName.substring(colName.length() - micrsReplacePostfix.length());
            getLogger().debug("postfix:" + post);
            if(post.equalsIgnoreCase(micrsReplacePostfix)) {
                microColName = colName.substring(0, colName.length() - micrsReplacePostfix.length()) + micrsPostfix;
                getLogger().debug("New name:" + microColName);
            } else {
                microColName = colName;
                getLogger().warn("Adding of a micros column is enabled but the column ( "
                    +   column.getName()
                    +   " ) marked with TA or CTA ( "
                    +   column.getType()
                    +   " )does not end with the specified replacement postfix ( "
                    +   micrsReplacePostfix
                    +   " ), using the existing column name.");
            }
        } else {
            microColName = colName + micrsPostfix;
            getLogger().warn("Adding of a micros column is enabled but the column ( "
                +   column.getName()
                +   " ) marked with TA or CTA ( "
                +   column.getType()
                +   " )does not end with the specified replacement postfix ( "
                +   micrsReplacePostfix
                +   " ), using the existing column name.");
        }
        
        return microColName;
    }
    
    public String getTableName(String tableName){
        return tableName;
    }
    
    /**
     * Same flow as getDate, but uses the configured date-time input pattern and the dialect's
     * date-time output pattern.
     */
    public String getTime(Column column)
        throws GenerationException 
    {
        Date date;
        String timeStr;
        String val = column.getValue();
        
        if(val != null && val.length() >= 1) {
            date = parseDate(val, defaultDateTimePattern);
            timeStr = getFormattedDateTime(date);
            val = "'" + timeStr + "'";
        } else {
            val = null;
        }
        return val;
    }
    
    /**
     * Like getTime, but retries when parseDate returns null, which only its numeric branch can do.
     * A value holding both AM and PM is retried with a 24-hour, five-digit-fraction pattern, and
     * only when the default pattern contains "h:". Any other value is retried with the 12-hour
     * AM/PM pattern.
     */
    public String getTimeAdd(Column column) 
        throws GenerationException 
    {
        
        Date date;
        String val = column.getValue();
        
        if(val == null || !(val.length() >= 1))
            return null;
        
        date = parseDate(val, defaultDateTimePattern);
        if (date == null) {
            String str = val.toUpperCase();
            if (str.indexOf("AM") >= 0 && str.indexOf("PM") >= 0) {
                if (defaultDateTimePattern.contains("h:")) {
                    date = parseDate(val, "MM/dd/yyyy H:mm:ss.SSSSS");
                }
            } else {
                date = parseDate(val, "MM/dd/yyyy h:mm:ss a");
            }
        }
        
        String timeStr = getFormattedDateTime(date);
        
        val = "'" + timeStr + "'";
        
        return val;
    }
    
    public abstract String getTimePattern();
    
    public String getType(){
        return properties.getType();
    }
    
    public String getVersion(){
        return properties.getVersion();
    }
    
    public String getWorkBeginStatement() {
        return "";
    }
    
    public String getWorkCompleteStatement() {
        return "";
    }
    
    /**
     * Combines only the dialect properties and the table-name position, so two dialects with equal
     * values for these hash alike whatever their subclass.
     */
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        hcb.append(this.properties);
        hcb.append(this.tableNamePosition);
        return hcb.toHashCode();
    }
    
    public boolean hasPreInsertTemplate(){
        return false;
    }
    
    /**
     * Order matters: the dialect's own properties are loaded before the table-name cell is read
     * from them. properties must already be set, as setProperties ensures. The default patterns
     * and postfixes then come from the global settings.
     */
    public void loadProperties()
        throws GenerationException  
  {
        CellPosition pos;
        
        DbGenProperties genProps = DbGenProperties.getInstance();
        
        pos = new CellPosition();
        
        properties.loadProperties();
        
        pos.set(properties.getTableNameCell());
        setTableNamePosition(pos);
        
        defaultDatePattern = genProps.getDefaultDatePattern();
        defaultDateTimePattern = genProps.getDefaultDateTimePattern();
        defaultTimePattern = genProps.getDefaultTimePattern();
        
        micrsPostfix = genProps.getMicrsPostfix();
        micrsReplacePostfix = genProps.getMicrsReplacePostfix();
    	
    }
    
    /**
     * Tries three readings in turn and returns the first that works; the pattern argument guides
     * only the second reading and the first fallback check. Only the numeric reading can return
     * null, since a formatter's parse either gives a date or throws.
     */
    public Date parseDate(String dateStr, String pattern)
        throws GenerationException 
    {
        Date date = null;
        String matchedPattern;
        
        try {
            // A string that parses as a double is taken as an Excel serial date: whole days plus a
            // fraction of a day, so a fraction of .5 lands at noon.
            date = HSSFDateUtil.getJavaDate(Double.parseDouble(dateStr));
        } catch(NumberFormatException ignore) {
            try {
                String matchedDateStr = matchDate(pattern, dateStr);
                matchedPattern = matchPattern(pattern, matchedDateStr);
                // Formatters are lenient by default, so an out-of-range field rolls over instead
                // of failing: month 13 becomes January of the next year.
                DateFormat format = new SimpleDateFormat(matchedPattern);
                date = format.parse(matchedDateStr);
            } catch(ParseException e) {
                try {
                    String sDateStr = dateStr.toUpperCase();
                    // Fallbacks: if the pattern has a fraction but the input has neither one nor an
                    // AM/PM marker, plain seconds are used. An AM/PM marker selects 12-hour time.
                    // indexOf > 0 means a marker at the very start does not count.
                    if(pattern.indexOf(".") > 0 && !(sDateStr.indexOf(".") >= 0)
                        && sDateStr.indexOf("AM") <= 0 && sDateStr.indexOf("PM") <= 0) 
                    {
                        DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                        date = format.parse(dateStr);
                    } else if(sDateStr.indexOf("AM") > 0) {
                        DateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                        date = format.parse(dateStr);
                    } else if(sDateStr.indexOf("PM") > 0) {
                        DateFormat format = new SimpleDateFormat("MM/dd/yyyy h:mm:ss a");
                        date = format.parse(dateStr);
                    } else if(defaultDateTimePattern.contains("h:")) {
                        DateFormat format = new SimpleDateFormat("MM/dd/yyyy H:mm:ss.SSSSS");
                        date = format.parse(dateStr);
                    } else {
                        // No fallback fits, so the first ParseException is kept as the cause. A
                        // GenerationException is not a ParseException, so it passes the catch
                        // below unchanged.
                        throw GenerationException.create(LoggerProxy.getLogger(
                            this.getClass()), "Unable to create date from string:" + dateStr
                            + ", using pattern " + pattern + ".", e, "parseDate", this.getClass(),
                            GenerationException.CODE.PARSE_FAILED);
                    }
                } catch (ParseException pe) {
                    throw GenerationException.create(LoggerProxy.getLogger(
                        this.getClass()), "Unable to create date from string:"  +
                        dateStr, pe, "parseDate", this.getClass(), GenerationException.CODE.PARSE_FAILED);
                }
            }
        }
        return date;
    }
    
    /**
     * Pads a date-only value with midnight when the pattern has a time part. With "MM/dd/yyyy
     * HH:mm:ss" the time pattern has 8 characters, so " 00:00:00" is added. With "MM/dd/yyyy
     * HH:mm:ss.SSSSS", each of the five characters from index 9 adds a 0, giving "
     * 00:00:00.00000". A value with at least as many space-separated parts as the pattern is
     * returned as is. Any other value, such as one without "/", gives "", which cannot be parsed
     * and so sends parseDate to its fallbacks.
     */
    protected String matchDate(String pattern, String dateStr) {
        String[] patternAry;
        String timePattern;
        String[] dateAry;
        String datePart;
        String fix = "";
        
        patternAry = pattern.split(" ");
        dateAry = dateStr.split(" ");
        
        if (patternAry.length > dateAry.length) {
            if (patternAry.length == 2 && dateAry.length == 1) {
                timePattern = patternAry[1];
                datePart = dateAry[0];
                
                if (timePattern.length() == 8) {
                    if (datePart.contains("/")) {
                        fix = dateStr + " 00:00:00";
                    }
                } else {
                    if (datePart.contains("/")) {
                        String fraction = timePattern.substring(9);
                        fix = dateStr + " 00:00:00." ;
                        for (int x = 0; x < fraction.length(); x++) {
                            fix = fix + "0";
                        }
                    }
                }
            }
        } else {
            fix = dateStr;
        }
        return fix;
    }
    
    /**
     * Builds a parse pattern whose month, day and year fields have the widths found in the input,
     * always in month/day/year order, followed by the pattern's time part. Date fields of 1, 2 and
     * 4 characters with "MM/dd/yyyy HH:mm:ss" give "M/dd/yyyy HH:mm:ss". A two-character year
     * gives "yy", which the formatter reads within a window around the present. When the
     * slash-separated field counts differ, or there are not three, only the time part with its
     * leading space is returned. Only the first two space-separated pattern pieces are used.
     */
    protected String matchPattern(String pattern, String dateStr) {
        String[] patternAry;
        String timePattern;
        String datePattern;
        String[] dateAry;
        String date;
        String matchedPattern = "";
        String[] dateParts;
        String[] patternParts;
        
        patternAry = pattern.split(" ");
        dateAry = dateStr.split(" ");
        if (patternAry.length > 1) {
            datePattern = patternAry[0];
            timePattern = " " + patternAry[1];
        } else {
            datePattern = patternAry[0];
            timePattern = "";
        }
        
        date = dateAry[0];
        
        patternParts = datePattern.split("/");
        dateParts = date.split("/");
        
        if (patternParts.length == dateParts.length) {
            if (dateParts.length == 3) {
                for (int x = 0; x < dateParts[0].length(); x++) {
                    matchedPattern = matchedPattern + "M";
                }
                matchedPattern = matchedPattern + "/";
                for (int x = 0; x < dateParts[1].length(); x++) {
                    matchedPattern = matchedPattern + "d";
                }
                matchedPattern = matchedPattern + "/";
                for (int x = 0; x < dateParts[2].length(); x++) {
                    matchedPattern = matchedPattern + "y";
                }
            }
        }
        
        matchedPattern = matchedPattern + timePattern;
        
        return matchedPattern;
    }
    
    /**
     * When addMicrs is on, each T, CT, TA and CTA column in the row gets an attached numeric
     * companion column holding "0"; when it is off, companions attached for another dialect are
     * removed. The columns are changed in place. The postfix check throws PROCESSING_FAILED before
     * any column is touched.
     */
    public void preprocessRow(Row row)
        throws GenerationException  
    {
        if(properties.addMicrs()) {
            if(micrsPostfix == null || micrsReplacePostfix == null) {
                throw GenerationException.create(LoggerProxy.getLogger(
                    this.getClass()), "Unable to preprocess row. the properties for"  +
                    " micr replacement are not present.", null,
                    "preprocessRow", this.getClass(), GenerationException.CODE.PROCESSING_FAILED);
            }
            getLogger().debug("Checking for micr columns.");
            for(int x = 0; x < row.size(); x++){
                Column column = row.getColumn(x);
                // A fresh Column on each pass, so no two columns ever share one companion.
                Column micrsColumn = new Column();

                if(column.getType() == ColumnType.CTA || column.getType() == ColumnType.TA) {
                    micrsColumn.setName(getMicrColumnName(column));
                    micrsColumn.setType(ColumnType.N);
                    micrsColumn.setValue("0");
                    getLogger().debug("Adding micr column:" + micrsColumn.getName());
                    column.setAttachedColumn(micrsColumn);
                } else if(column.getType() == ColumnType.CT || column.getType() == ColumnType.T) {
                    micrsColumn.setName(column.getName() + micrsPostfix);
                    micrsColumn.setType(ColumnType.N);
                    micrsColumn.setValue("0");
                    getLogger().debug("Adding micr column:" + micrsColumn.getName());
                    column.setAttachedColumn(micrsColumn);
                }
            }
        } else {
            for(int x = 0; x < row.size(); x++){
                row.getColumn(x).setAttachedColumn(null);
            }
        }
    }
    
    /**
     * The properties are stored before loadProperties reads them. If loading throws, properties
     * already points at the new object while fields set later in loadProperties keep their earlier
     * values.
     */
    public void setProperties(DialectProperties props)
        throws GenerationException  {
        
        this.properties = props;
        loadProperties();
    }
    
    public void setTableNamePosition(CellPosition tableNamePosition) {
        this.tableNamePosition = tableNamePosition;
    }
}
