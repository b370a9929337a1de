package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.data.ContextData;
import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.db.ColumnType;
import com.selrovo.tools.dbgen.db.Row;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.CellPosition;
import com.selrovo.tools.dbgen.poi.Sheet;
import com.selrovo.tools.dbgen.poi.WorkBook;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.util.log.LoggerProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Read data from excel workbooks.
 */
public class ExcelReader extends AbstractReader
{
    /**
     * Logger handed out by getLogger.
     */
    private static final LoggerProxy gLogger = LoggerProxy
            .getLogger(ExcelReader.class);

    protected String excelFile;

    protected WorkBook workBook;

    /**
     * Container for the context data and SQL template.
     */
    protected ContextData contextData;

    /**
     * Cell position where headers start.
     */
    protected CellPosition headerStart;

    /**
     * cell position where data starts.
     */
    protected CellPosition dataStart;

    /**
     * Global settings.
     */
    protected DbGenProperties dbGenProperties;

    /**
     * Collection of table sources
     */
    protected List<ITableSourceListener> listeners;

    /**
     * Constructor.
     * 
     * @param excelFile
     *            the full file path to the workbook.
     */
    public ExcelReader(String excelFile)
    {
        this.excelFile = excelFile;
        this.dbGenProperties = DbGenProperties.getInstance();
        this.listeners = new ArrayList<ITableSourceListener>();
    }

    /**
     * Add a listener
     * 
     * @param listener
     */
    public void addListener(ITableSourceListener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * Fire the read row event.
     * 
     * @param row
     *            the row read from the file.
     * @throws GenerationException
     */
    protected void fireRowRead(Row row) throws GenerationException
    {
        // Listeners run in the order they were added, and an exception from one stops the rest and
        // ends the read.
        for (ITableSourceListener listener : this.listeners)
        {
            listener.rowRead(row);
        }
    }

    /**
     * Called when finished with processing the sheet.
     * 
     * @param sheet
     *            the sheet finished processing
     * @throws GenerationException
     */
    protected void fireSourceFinished(Sheet sheet) throws GenerationException
    {
        for (ITableSourceListener listener : this.listeners)
        {
            listener.sourceFinished(sheet);
        }
    }

    /**
     * Fire the source started notification
     * 
     * @param sheet
     */
    protected void fireSourceStarted(Sheet sheet) throws GenerationException
    {
        for (ITableSourceListener listener : this.listeners)
        {
            listener.sourceStarted(sheet);
        }
    }

    /**
     * Walks header cells left to right from headerStart, using the name row, the type row below it
     * and the key row below that. It stops at the first empty name and also sets dataStart.
     */
    protected LinkedList<Column> getHeaders(Sheet sheet)
    {
        String columnName;
        String columnType;
        String primaryKey;
        
        boolean complete = false;
        
        CellPosition start;
        
        LinkedList<Column> headerCols = new LinkedList<Column>();
        
        start = this.headerStart;
        
        // data starts three rows below the header start (name, type and key rows).
        this.dataStart = this.headerStart.nextRow().nextRow().nextRow();
        
        while (!complete)
        {
            CellPosition typeRow = start.nextRow();
            CellPosition keyRow = typeRow.nextRow();
            
            columnName = sheet.getValue(start, ColumnType.A);
            columnType = sheet.getValue(typeRow, ColumnType.A);
            // Any non-empty text in the third row marks a primary key; its content is not checked.
            primaryKey = sheet.getValue(keyRow, ColumnType.A);
            
            if (columnName != null &&
                    columnName.length() > 0)
            {
                // store the column name.
                
                Column column = new Column();
                
                column.setName(columnName);
                
                // store the column type.
                
                if (columnType != null &&
                        columnType.length() > 0)
                {
                    column.setType(columnType);
                }
                else
                {
                    // A missing type does not fail the read; the column falls back to ColumnType.A
                    // with a warning.
                    LoggerProxy.getLogger(getClass()).warn("No column type defined for column " + column.getName() + " in sheet " + sheet.getName() + ", defaulting to alpha-numeric.");
                    
                    column.setType(ColumnType.A);
                }
                
                if(primaryKey != null &&
                        primaryKey.length() > 0)
                {
                    column.setPrimaryKey(true);
                }
                
                headerCols.add(column);
            }
            else
            {
                // done with the loop.
                
                complete = true;
            }
            
            start = start.nextColumn();
        }
        
        return headerCols;
    }

    protected LoggerProxy getLogger()
    {
        return gLogger;
    }

    /**
     * Initialize the application.
     * 
     * @throws GenerationException
     */
    public void init() throws GenerationException
    {
        this.workBook = new WorkBook(this.excelFile);

        this.contextData = new ContextData(this.workBook.getContextSheet());

        // A sheet without a delete type of its own takes the Context sheet's.
        for (Iterator<Sheet> i = this.workBook.iterator(); i.hasNext();)
        {
            i.next().setDefaultDeleteType(this.contextData.getDefaultDeleteType());
        }

        // getHeaders depends on headerStart, so init must run before any sheet is processed.
        this.headerStart = this.dbGenProperties.getHeaderPosition();
    }

    /**
     * Process data for the specified sheet.
     * 
     * @param sheet
     * @throws GenerationException
     */
    protected void processSheet(Sheet sheet) throws GenerationException
    {
    	LinkedList<Column> headerCols = null;
    	Row row = null;
        CellPosition pos = null;
        
    	// Reading stops at the first row whose sheet cells are all empty. Fixed column values are
    	// applied after this check, so they never keep a row alive.
    	boolean emptyLine = true;
    	boolean complete = false;
    	
        String value;
        
    	long rowCount = 0;
    	
    	// Fired before headers are read, even for a sheet that turns out to have no data rows.
    	this.fireSourceStarted(sheet);
    	
        headerCols = this.getHeaders(sheet);
        pos = this.dataStart;
        
        // check for and add attached columns.
        
        if(sheet.addColumns())
        {
            // Additional columns come after the sheet's own columns, so cells are still read at
            // the positions that follow the last header column.
            headerCols.addAll(this.contextData.getAdditionalColumns());
        }
        
        // loop through the next cells.
        
    	while (!complete)
    	{
    		row = new Row(headerCols);
    		
    		for (int i = 0; i < headerCols.size(); i++)
    		{
    			Column column = headerCols.get(i);
    			value = sheet.getValue(pos, column.getType());
    			
    			if(value != null && 
    					value.length() > 0)
    			{
    				emptyLine = false;
    			}
    			
    			// if the column has a fixed value, override it.
    			if(column.getValue() != null)
    			{
    			    value = column.getValue();
    			}
    			row.addColumn(column.getName(), value);
    			// One step per header column, so the i-th column reads the i-th cell from the row
    			// start.
    			pos = pos.nextColumn();
     		}
    		
    		// check to see if the next line is empty. if it is, then this
    		// is end if data for the table sheet.
    		
    		if(!emptyLine)
    		{
    		    emptyLine = true;
    		    
    		    // get the row number
    		    
    		    rowCount++;
    		    // Numbering starts at 1 and counts data rows only, not sheet rows.
    		    row.setRowNumber(rowCount);
    		    
    			// Advance only after a row with data; the first empty row ends the loop and is
    			// never fired.
    			pos = pos.nextRowReset();
    			this.fireRowRead(row);
    		}
    		else
    		{
    			complete = true;
    		}
        }
        	
    	// Always fired once, including when the sheet has zero data rows.
    	this.fireSourceFinished(sheet);
    }

    /**
     * Read the rows from the workbook.
     * 
     * @throws GenerationException
     */
    public void readFile() throws GenerationException
    {
        // initialize methods.

        this.init();

        // Precedence: a named sheet first, then the prefix, then every sheet in the workbook.
        String workSheetName = this.dbGenProperties.getWorkSheetName();

        String workSheetPrefix = this.dbGenProperties.getWorkSheetPrefix();
        
        getLogger().info("Sheet prefix : " + workSheetPrefix);
        
        // if a work sheet is specified, then just process the single sheet.

        if (workSheetName != null)
        {
            getLogger().debug("Processing single sheet:" + workSheetName);
            
            Sheet sheet = this.workBook.getSheet(workSheetName);

            if (sheet == null)
            {
            	// A named sheet that is missing is an error, not skipped.
            	throw GenerationException.create(LoggerProxy.getLogger(getClass()), 
            	        "Sheet name " + workSheetName + " does not exist in file.", 
            	        null, 
            	        "readAdditionalColumns", 
                        getClass(), 
                        GenerationException.CODE.PROCESSING_FAILED);
            }

            this.processSheet(sheet);
        }
        else if(workSheetPrefix != null)
        {
            getLogger().debug("Processing only sheets that match the prefix.");
            
            // process only sheets that match the prefix.
            
            for (Iterator<Sheet> i = this.workBook.iterator(); i.hasNext();)
            {
                Sheet sheet = i.next();

                // startsWith is case-sensitive, so the prefix must match the sheet name exactly.
                if (sheet.getName().startsWith(workSheetPrefix))
                {
                    this.processSheet(sheet);
                }
            }
           
        }
        else
        {
            getLogger().debug("Processing entire workbook.");
            // process the entire workbook.

            for (Iterator<Sheet> i = this.workBook.iterator(); i.hasNext();)
            {
                Sheet sheet = i.next();

                this.processSheet(sheet);
            }
        }
    }
}
