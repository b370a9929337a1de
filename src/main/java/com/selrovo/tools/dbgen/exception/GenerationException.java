/*
 * Carries a CODE that classifies a DbGen failure, and optionally the Column that caused it.
 * Instances come from the static create factory. The factory builds one message from the throwing
 * class, method, code, text and cause. It then hands that message, the logger, the class and the
 * method to the inherited AbstractException setters.
 */
package com.selrovo.tools.dbgen.exception;

import com.selrovo.exception.AbstractException;
import com.selrovo.exception.IApplicationException;
import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.util.log.LoggerProxy;

/**
 * Exception thrown while running DbGen.
 */
public class GenerationException extends AbstractException implements IApplicationException
{
    /**
     * Codes for exception identification.
     */
    public enum CODE
    {
        PARSE_FAILED, TEMPLATE_LOAD, TEMPLATE_NOT_FOUND, WRITE_FAILED, PROCESSING_FAILED, COLUMN_ERROR
    }

    /**
     * The error code for the exception.
     */
    private CODE code;
    
    /**
     * Null unless setColumn is called; AbstractRowBuilder.createModel sets it for COLUMN_ERROR
     * failures.
     */
    private Column column;

    /**
     * Constructor.
     */
    protected GenerationException()
    {
    }

    /**
     * Constructor with a message.
     */
    protected GenerationException(String message)
    {
        super(message);
    }

    public static GenerationException create(LoggerProxy logger, String message, Throwable cause,
            String method, Class<?> clazz, CODE code)
    {
        StringBuffer logMessage = new StringBuffer();

        logMessage.append("An exception is being thrown from ");
        logMessage.append(clazz.getName());
        logMessage.append(".");
        logMessage.append(method);
        logMessage.append(": ");
        logMessage.append(code);
        logMessage.append(":");
        logMessage.append(message);

        // A null cause adds no suffix: class X, method build, code PROCESSING_FAILED and text
        // "Unable to build row." give "An exception is being thrown from X.build:
        // PROCESSING_FAILED:Unable to build row.".
        if (cause != null)
        {
            logMessage.append(":Caused by:");
            logMessage.append(cause.getLocalizedMessage());
        }

        GenerationException exception = new GenerationException(logMessage.toString());

        exception.initCause(cause);

        exception.code = code;
        exception.setInfo(logMessage);
        exception.setLogger(logger);
        exception.setClazz(clazz);
        exception.setMethod(method);

        return exception;
    }

    /**
     * Get the error code.
     * 
     * @return the code
     */
    public CODE getCode()
    {
        return this.code;
    }

	public Column getColumn()
	{
		return this.column;
	}

	public void setColumn(Column column)
	{
		this.column = column;
	}
}
