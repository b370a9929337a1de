/*
 * Oracle dialect: date and time values are wrapped in TO_DATE calls whose masks mirror the Java
 * patterns. The Java pattern and the mask in each call must change together, or the database can't
 * read the text it gets. No value printed here carries fractional seconds.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

import java.util.Date;

public class Oracle8iDialect extends AbstractDialect {
    
    protected static final LoggerProxy gLogger = LoggerProxy.getLogger(Oracle8iDialect.class);
    
    protected static final String datePattern = "MM/dd/yyyy";
    protected static final String dateTimePattern = "MM/dd/yyyy HH:mm:ss";
    protected static final String timePattern = "HH:mm:ss";
    
    public Oracle8iDialect(){
        super();
    }
    
    public String getCurrentDate() {
        String curDateStr = getFormattedDate(new Date());
        String val = "TO_DATE('" + curDateStr + "', 'MM/DD/YYYY')";
        return val;
    }
    
    public String getCurrentTime() {
        String curTimeStr = getFormattedDateTime(new Date());
        // HH24 is Oracle's 0-23 hour, matching Java's HH, and MI is minutes, matching Java's mm;
        // in Oracle, MM means month.
        String val = "TO_DATE('" + curTimeStr + "', 'MM/DD/YYYY HH24:MI:SS')";
        return val;
    }
    
    public String getCurrentTimeAdd(){
        String curTimeStr = getFormattedDateTime(new Date());
        String val = "TO_DATE('" + curTimeStr + "', 'MM/DD/YYYY HH24:MI:SS')";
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
            // Only date fields are printed, so the mask is MM/DD/YYYY and any time in the cell is
            // dropped.
            val = "TO_DATE('" + timeStr + "', 'MM/DD/YYYY')";
        } else {
            val = null;
        }
        return val;
    }
    
    public String getDatePattern() {
        return Oracle8iDialect.datePattern;
    }
    
    public String getDateTimePattern() {
        return Oracle8iDialect.dateTimePattern;
    }
    
    public LoggerProxy getLogger() {
        return Oracle8iDialect.gLogger;
    }
    
    public String getTime(Column column)
        throws GenerationException 
    {
        Date date;
        String timeStr;
        String val = column.getValue();
        
        if(val != null && val.length() >= 1) {
            // Parses with a fixed month-first pattern rather than the configured default. A
            // date-only value gets 00:00:00 from matchDate, and a trailing fraction in the cell is
            // ignored by the parse.
            date = parseDate(val, "MM/dd/yyyy HH:mm:ss");
            timeStr = getDateString(date, "MM/dd/yyyy HH:mm:ss");
            val = "TO_DATE('" + timeStr + "', 'MM/DD/YYYY HH24:MI:SS')";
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
            // Same parse, print and TO_DATE wrapping as getTime, so TA and T give identical text
            // here.
            date = parseDate(val, "MM/dd/yyyy HH:mm:ss");
            timeStr = getDateString(date, "MM/dd/yyyy HH:mm:ss");
            val = "TO_DATE('" + timeStr + "', 'MM/DD/YYYY HH24:MI:SS')";
        } else {
            val = null;
        }
        
        return val;
    }
    
    public String getTimePattern() {
        return Oracle8iDialect.timePattern;
    }
    
    public String getWorkCompleteStatement() {
        return "COMMIT WORK;";
    }
}
