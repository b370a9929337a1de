package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.dialect.AbstractDialect;

import java.util.ArrayList;
import java.util.List;

/**
 * Base writer that holds the dialects to write.
 */
public abstract class AbstractWriter
{
    /**
     * Kept in insertion order; duplicates are not filtered, so a dialect added twice is kept
     * twice.
     */
    protected List<AbstractDialect> dialects;
    
    /**
     * Constructor
     */
    public AbstractWriter()
    {
        this.dialects = new ArrayList<AbstractDialect>();
    }

    public void addDialect(AbstractDialect dialect)
    {
    	this.dialects.add(dialect);
    }
    
    /**
     * Add a list of dialects to the class.
     * 
     * @param dialects the dialects to add.
     */
    public void addDialects(List<AbstractDialect> dialects)
    {
        this.dialects.addAll(dialects);
    }
}
