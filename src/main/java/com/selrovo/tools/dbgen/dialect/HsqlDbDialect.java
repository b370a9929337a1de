/*
 * HSQLDB dialect: values print as yyyy-MM-dd dates and yyyy-MM-dd HH:mm:ss timestamps in single
 * quotes. CURRENT_TIMESTAMP and CURRENT_DATE serve as the database-side expressions, and COMMIT
 * WORK; finishes the work. Timestamps read from cells keep millisecond precision, while values
 * printed with the class pattern carry a fixed zero fraction.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

import java.util.Date;

/**
 * HSQLDB dialect. getTime and getTimeAdd ignore the configured default pattern: they parse a fixed
 * MM/dd/yyyy form, whose five fraction digits hold milliseconds, and print the milliseconds as a
 * three-digit fraction. The current-time and date methods produce the
 * same text as the base class.
 */
public class HsqlDbDialect extends AbstractDialect {
    protected static final LoggerProxy gLogger = LoggerProxy.getLogger(HsqlDbDialect.class);
    
    protected static final String datePattern = "yyyy-MM-dd";
    /**
     * Digits are not pattern letters, so "000000" is copied as text: the current time, and
     * anything else printed with this pattern, ends in .000000 and loses its milliseconds.
     */
    protected static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss.000000";
    protected static final String timePattern = "HH:mm:ss";
    
    public HsqlDbDialect(){
        super();
    }
    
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
    
    public String getCurrentTimeAdd(){
        String curTimeStr = getFormattedDateTime(new Date());
        String val = "'" + curTimeStr + "'";
        return val;
    }
    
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
    
    public String getDatePattern() {
        return HsqlDbDialect.datePattern;
    }
    
    public String getDateTimePattern() {
        return HsqlDbDialect.dateTimePattern;
    }
    
    public LoggerProxy getLogger() {
        return HsqlDbDialect.gLogger;
    }
    
    /**
     * Written unquoted, so the database evaluates it when the statement runs.
     */
    public String getSystemTime() {
        return "CURRENT_TIMESTAMP";
    }
    
    public String getSystemDate() {
        return "CURRENT_DATE";
    }
    
    public String getTime(Column column)
        throws GenerationException 
    {
        Date date;
        String timeStr;
        String val = column.getValue();
        
        if(val != null && val.length() >= 1) {
            // The five S letters read the fraction digits as a count of milliseconds, so ".00250"
            // gives 250 ms, printed below as .250. A larger fraction such as .12345 is 12345 ms
            // and rolls over into 12 extra seconds. A date-only value is padded to midnight by
            // matchDate.
            date = parseDate(val, "MM/dd/yyyy HH:mm:ss.SSSSS");
            // SSS prints the milliseconds as the fraction of a second: 123 ms gives .123.
            timeStr = getDateString(date, "yyyy-MM-dd HH:mm:ss.SSS");
            val = "'" + timeStr + "'";
        } else {
            val = null;
        }
        return val;
    }
    
    public String getTimeAdd(Column column) 
        throws GenerationException 
    {
        Date date;
        String timeStr;
        String val = column.getValue();
        
        if(val != null && val.length() >= 1) {
            // Same fixed parse and print as getTime, so TA and T columns give identical text in
            // this dialect.
            date = parseDate(val, "MM/dd/yyyy HH:mm:ss.SSSSS");
            timeStr = getDateString(date, "yyyy-MM-dd HH:mm:ss.SSS");
            val = "'" + timeStr + "'";
        } else {
            val = null;
        }
        
        return val;
    }
    
    public String getTimePattern() {
        return HsqlDbDialect.timePattern;
    }
    
    public String getWorkCompleteStatement() {
        return "COMMIT WORK;";
    }
}
