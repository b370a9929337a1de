/*
 * Produces table-level SQL text (header, footer and delete sections) by filling FreeMarker
 * templates with a TableModel. The constructor stores the table data and sheet, gets the
 * TemplateFactory singleton and calls init. init loads the header and footer templates named in
 * DbGenProperties. Each getHeader, getFooter or getDelete call goes through build. build creates a
 * fresh TableModel holding the table name, the dialect's type and version and the current time,
 * and exposes it to the template as "root".
 */
package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.data.TableData;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.model.TableModel;
import com.selrovo.tools.dbgen.poi.Sheet;
import com.selrovo.tools.dbgen.template.TemplateFactory;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.util.log.LoggerProxy;

import freemarker.core.InvalidReferenceException;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the table.
 */
public abstract class AbstractTableBuilder
{
	protected TableData tableData;

	protected Configuration configuration;

	/**
	 * Not assigned by init here; getDelete needs a subclass to set it before getDelete is called.
	 */
	protected Template templateDelete;

	protected Template templateHeader;

	protected Template templateFooter;

	protected Sheet tableSheet;

	protected TemplateFactory templateFactory;

	/**
	 * Constructor.
	 * 
	 * @param tableData
	 * @param tableSheet
	 */
	public AbstractTableBuilder(TableData tableData, Sheet tableSheet)
			throws GenerationException
	{
		this.tableData = tableData;

		this.tableSheet = tableSheet;

		this.templateFactory = TemplateFactory.getInstance();

		init();
	}

	/**
	 * Build the table text using the template.
	 * 
	 * @param template
	 * @return
	 * @throws GenerationException
	 */
	public String build(Template template) throws GenerationException
	{
		String result = null;
		StringWriter writer = null;

		try
		{
			// The model, and so its time stamp, is rebuilt on each call, so a header and a footer
			// built moments apart carry different times.
			TableModel model = createModel();

			writer = new StringWriter();

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("root", model);

			template.process(map, writer);

			// flush the writer and get the string buffer.

			writer.flush();

			result = writer.toString();
		}
		catch (InvalidReferenceException e)
		{
			// InvalidReferenceException extends TemplateException, so this catch must stay first;
			// every failure here becomes PROCESSING_FAILED.
			throw GenerationException.create(LoggerProxy.getLogger(getClass()), 
			        "Unable to build table.", 
			        e, 
			        "build", 
			        getClass(), 
			        GenerationException.CODE.PROCESSING_FAILED);
		}
		catch (TemplateException e)
		{
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), 
                    "Unable to build table.", 
                    e, 
                    "build", 
                    getClass(), 
                    GenerationException.CODE.PROCESSING_FAILED);
		}
		catch (IOException e)
		{
            throw GenerationException.create(LoggerProxy.getLogger(getClass()), 
                    "Unable to build table.", 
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
	 * @return the table data model.
	 */
	protected TableModel createModel()
	{
		// Uses a 12-hour clock with an AM/PM marker, so a quarter past three in the afternoon
		// prints as 03:15:00 PM, after the date and the word at.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"MM/dd/yyyy 'at' hh:mm:ss a");

		Date date = new Date();

		TableModel model = new TableModel();

		model.setTableName(this.tableData.getTableName());

		// Type and version come from the dialect, so the same table renders a different header for
		// each dialect.
		model.setType(this.tableData.getDialect().getType());

		model.setVersion(this.tableData.getDialect().getVersion());

		model.setGenDateTime(formatter.format(date));

		return model;
	}

	/**
	 * Generate the delete statement.
	 * 
	 * @return
	 */
	public String getDelete() throws GenerationException
	{
		return build(this.templateDelete);
	}

	/**
	 * Generate the header statement.
	 * 
	 * @return
	 */
	public String getHeader() throws GenerationException
	{
		return build(this.templateHeader);
	}

	/**
	 * Generate the footer statement.
	 * 
	 * @return
	 */
	public String getFooter() throws GenerationException
	{
		return build(this.templateFooter);
	}

	public abstract LoggerProxy getLogger();

	/**
	 * Initialize the object.
	 * 
	 * @throws GenerationException
	 */
	public void init() throws GenerationException
	{
		DbGenProperties dbGenProperties = DbGenProperties.getInstance();

		// Header and footer template names come from the global DbGenProperties rather than the
		// dialect, so they do not vary by dialect here.
		this.templateHeader = this.templateFactory.getTemplate(dbGenProperties
				.getHeaderTemplate());

		this.templateFooter = this.templateFactory.getTemplate(dbGenProperties
				.getFooterTemplate());

	}
}
