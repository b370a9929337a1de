/*
 * SQL Server dialect: dates and timestamps print month first, as MM/dd/yyyy and MM/dd/yyyy
 * HH:mm:ss inside single quotes, and every other behaviour, including the system-time expression,
 * comes from the base class.
 */
package com.selrovo.tools.dbgen.dialect;

import com.selrovo.util.log.LoggerProxy;

public class MsSqlDialect extends AbstractDialect {
    
    protected static final LoggerProxy gLogger = LoggerProxy.getLogger(MsSqlDialect.class);

    protected static final String datePattern = "MM/dd/yyyy";

    protected static final String dateTimePattern = "MM/dd/yyyy HH:mm:ss";

    protected static final String timePattern = "HH:mm:ss";
    
    /**
     * Creates a new MsSqlDialect object.
     */
    public MsSqlDialect() {
        super();
    }

    public String getDatePattern() {
        return MsSqlDialect.datePattern;
    }

    public String getDateTimePattern() {
        return MsSqlDialect.dateTimePattern;
    }

    public LoggerProxy getLogger() {
        return MsSqlDialect.gLogger;
    }

    public String getTimePattern() {
        return MsSqlDialect.timePattern;
    }

    /**
     * Returns empty text, so this dialect adds no closing statement of its own.
     */
    public String getWorkCompleteStatement() {
        return "";
    }
}
