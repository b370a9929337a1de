/*
 * DB2 dialect: dates print as yyyy-MM-dd and timestamps as yyyy-MM-dd-HH.mm.ss, in single quotes
 * from the base formatters, and getWorkCompleteStatement returns COMMIT;.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.util.log.LoggerProxy;

public class Db2Dialect extends AbstractDialect {
    
    protected static final LoggerProxy gLogger = LoggerProxy.getLogger(Db2Dialect.class);
    
    protected static final String datePattern = "yyyy-MM-dd";
    /**
     * The dash after the date and the dots between time fields are literal text: 1:04:05 pm prints
     * as 13.04.05.
     */
    protected static final String dateTimePattern = "yyyy-MM-dd-HH.mm.ss";
    protected static final String timePattern = "HH.mm.ss";
    
    public Db2Dialect(){
        super();
    }
    
    public String getDatePattern() {
        return Db2Dialect.datePattern;
    }
    
    public String getDateTimePattern() {
        return Db2Dialect.dateTimePattern;
    }
    
    public LoggerProxy getLogger() {
        return Db2Dialect.gLogger;
    }
    
    public String getTimePattern() {
        return Db2Dialect.timePattern;
    }
    
    public String getWorkCompleteStatement() {
        return "COMMIT;";
    }
}
