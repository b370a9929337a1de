/*
 * Plain holder that pairs a TableData with a File and a FileOutputStream. Setters just assign and
 * getters return the same references, and nothing here opens, flushes or closes the stream.
 */
package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.data.TableData;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Object that contains the file information for the workbook.
 */
public class DialectFileData
{
    protected File file;
    
    /**
     * Null until setFileStream is called; whoever sets the stream is responsible for closing it.
     */
    protected FileOutputStream fileStream;
    
    protected TableData table;
    
    /**
     * Constructor.
     */
    public DialectFileData()
    {
        
    }
    
    public File getFile()
    {
        return this.file;
    }
    
    public FileOutputStream getFileStream()
    {
        return this.fileStream;
    }
    
    public TableData getTable()
    {
    	return this.table;
    }
    
    public void setFile(File file)
    {
        this.file = file;
    }
    
    public void setFileStream(FileOutputStream stream)
    {
        this.fileStream = stream;
    }
    
    public void setTable(TableData table)
    {
    	this.table = table;
    }
}
