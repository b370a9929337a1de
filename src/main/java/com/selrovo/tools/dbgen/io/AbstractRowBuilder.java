/*
 * Turns one spreadsheet Row into SQL text by filling FreeMarker templates chosen by the table's
 * dialect. The constructor stores the table data and row, fetches the TemplateFactory singleton
 * and calls init, which loads the insert and delete templates. getInsert, getDelete and
 * getPreInsert then each build a RowModel and pass it to build, which exposes it to the template
 * as "root". Insert and pre-insert models carry every column's value and name, while the delete
 * model carries only primary-key equality terms.
 */
package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.data.TableData;
import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.db.Row;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.model.RowModel;
import com.selrovo.tools.dbgen.template.TemplateFactory;
import com.selrovo.util.log.LoggerProxy;

import freemarker.core.InvalidReferenceException;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Build a row to the file.
 */
public abstract class AbstractRowBuilder
{
	protected TableData tableData;

	protected Configuration configuration;

	protected Template templateInsert;

	protected Template templateDelete;

	protected Row tableRow;

	protected TemplateFactory templateFactory;

	/**
	 * Constructor.
	 * 
	 * @param tableData
	 * @param tableRow
	 */
	public AbstractRowBuilder(TableData tableData, Row tableRow)
			throws GenerationException
	{
		this.tableData = tableData;

		this.tableRow = tableRow;

		// init reads both tableData and templateFactory, so both must be assigned before it is
		// called.
		this.templateFactory = TemplateFactory.getInstance();

		init();
	}

	/**
	 * Build the row using the template and the row model.
	 * 
	 * @param template
	 * @param model
	 * @return
	 * @throws GenerationException
	 */
	public String build(Template template, RowModel model)
			throws GenerationException
	{
		String result = null;
		StringWriter writer = null;

		try
		{
			writer = new StringWriter();

			Map<String, Object> map = new HashMap<String, Object>();

			// Templates see the model only under the name root.
			map.put("root", model);

			template.process(map, writer);

			// flush the writer and get the string buffer.

			writer.flush();

			result = writer.toString();
		}
		catch (InvalidReferenceException e)
		{
		    // InvalidReferenceException is a subclass of TemplateException, so it must be caught
		    // first; all three failures map to PROCESSING_FAILED with the original exception as
		    // the cause.
		    throw GenerationException.create(LoggerProxy.getLogger(getClass()), 
		            "Unable to build row.", 
		            e, 
		            "build", 
		            getClass(), 
		            GenerationException.CODE.PROCESSING_FAILED);
		}
		catch (TemplateException e)
		{
		    throw GenerationException.create(LoggerProxy.getLogger(getClass()), 
                    "Unable to build row.", 
                    e, 
                    "build", 
                    getClass(), 
                    GenerationException.CODE.PROCESSING_FAILED);
		}
		catch (IOException e)
		{
			throw GenerationException.create(LoggerProxy.getLogger(getClass()), 
                    "Unable to build row.", 
                    e, 
                    "build", 
                    getClass(), 
                    GenerationException.CODE.PROCESSING_FAILED);
		}

		return result;
	}

	/**
	 * Create the data model.
	 * 
	 * @return the row data model.
	 */
	protected RowModel createModel() throws GenerationException
	{
		RowModel model = new RowModel();

		model.setTableName(this.tableData.getTableName());

		for (Iterator<Column> i = this.tableRow.iterator(); i.hasNext();)
		{
		    Column column = i.next();
		    
		    try
		    {
    			// Values and headers are appended in matching order, so the nth header names the
    			// nth value; an attached column is appended right after its parent.
    			String value = this.tableData.getDialect().getColumnValue(column);
    			model.addColumn(value);
    			
    			model.addHeader(this.tableData.getDialect().getColumnName(
                        column));
    			
    			if(column.getAttachedColumn() != null)
    	        {
    	            getLogger().debug("Found column with attachment:" + column.getName());
    	            // process attachment.
    	            Column attachedColumn = column.getAttachedColumn();
    	            
    	            // a null column makes the attached column null too.
    	            if(value.equals(this.tableData.getDialect().getNull()))
    	            {
    	                // When the parent's rendered value equals the dialect's null literal, the
    	                // attached column is overwritten with that literal, so the pair is written
    	                // as null together.
    	                attachedColumn.setValue(this.tableData.getDialect().getNull());
    	            }
    	            
    	            value = this.tableData.getDialect().getColumnValue(attachedColumn);
                    model.addColumn(value);
                        
                    model.addHeader(this.tableData.getDialect().getColumnName(
                            attachedColumn));
    	        }
		    }
		    catch(Exception e)
		    {
		        // Any failure for a column, runtime exceptions included, is rethrown as
		        // COLUMN_ERROR with that column attached, so callers can report which cell failed.
		        GenerationException exc = GenerationException.create(getLogger(), "Failed to create row data model.", e, "createModel", 
		                getClass(), GenerationException.CODE.COLUMN_ERROR);
		        
		        exc.setColumn(column);
		        
		        throw exc;
		    }
		}

		return model;
	}

	/**
	 * Create the primary key model.
	 * 
	 * @return the primary key model.
	 */
	protected RowModel createPrimaryKeyModel() throws GenerationException
	{
		RowModel model = new RowModel();

		model.setTableName(this.tableData.getTableName());

		for (Iterator<Column> i = this.tableRow.iterator(); i.hasNext();)
		{
			Column column = i.next();

			// Only key columns contribute; a row with no key columns gives a model with no
			// equality terms.
			if (column.isPrimaryKey())
			{
				model.addColumnEqual(this.tableData.getDialect().getColumnEqualValue(
						column));
			}
		}

		return model;
	}

	/**
	 * Generate the delete statement.
	 * 
	 * @return
	 */
	public String getDelete() throws GenerationException
	{
		RowModel model = createPrimaryKeyModel();

		return build(this.templateDelete, model);
	}

	/**
	 * Generate the insert statement.
	 * 
	 * @return the insert string.
	 * @throws GenerationException
	 */
	public String getInsert() throws GenerationException
	{
		// Insert uses the full column model; getPreInsert builds the same model again for its own
		// template.
		RowModel model = createModel();

		return build(this.templateInsert, model);
	}

	public abstract LoggerProxy getLogger();

	/**
	 * Build the row with the dialect's pre insert template.
	 * 
	 * @return
	 */
	public String getPreInsert() throws GenerationException
	{
		String result = null;

		RowModel model = createModel();

		// The pre-insert template is fetched from the factory on every call instead of being
		// cached by init.
		Template template = this.templateFactory.getTemplate(this.tableData
				.getDialect().getPreInsertTemplate());

		result = build(template, model);

		return result;
	}

	/**
	 * Initialize the object.
	 * 
	 * @throws GenerationException
	 */
	public void init() throws GenerationException
	{
		// Runs from the constructor, so a GenerationException from a template lookup aborts
		// construction.
		this.templateDelete = this.templateFactory.getTemplate(this.tableData
				.getDialect().getDeleteTemplate());

		this.templateInsert = this.templateFactory.getTemplate(this.tableData
				.getDialect().getInsertTemplate());
	}
}
