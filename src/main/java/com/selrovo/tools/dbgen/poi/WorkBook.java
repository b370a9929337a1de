/*
 * Opens a spreadsheet file through POI's WorkbookFactory, wraps each worksheet in a Sheet, and
 * indexes the wrappers by upper-cased name. The sheet named Context, matched in any case, is held
 * apart and not initialised; every other sheet gets the configured default delete type and then
 * init, which reads its settings cells. Names that differ only in case share one key, so the later
 * sheet replaces the earlier.
 */
package com.selrovo.tools.dbgen.poi;

import com.selrovo.tools.dbgen.data.DeleteType;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.util.log.LoggerProxy;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.util.IOUtils;

public class WorkBook implements IWorkBook {
	public static final String contextSheetname = "Context";
	protected Workbook workBook;
	/**
	 * Keyed by upper-cased sheet name and excludes the Context sheet; built only by init.
	 */
	protected Map<String, Sheet> sheetMap;
	protected Sheet contextSheet;
	protected String fileName;
	protected DbGenProperties dbGenProperties;
	protected DeleteType deleteType;
	
	public WorkBook() {}
	
	/**
	 * The stream is closed in finally whether loading succeeds or not, and each of the three
	 * failures becomes a PROCESSING_FAILED GenerationException.
	 */
	public WorkBook(String fileName) throws GenerationException {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
			workBook = WorkbookFactory.create(inputStream);	
			this.dbGenProperties = DbGenProperties.getInstance();
			init();
		} catch (FileNotFoundException e) {
			throw GenerationException.create(LoggerProxy.getLogger(this.getClass()), 
					"Unable to retrieve workbook", 
					e, 
					"WorkBook",
					this.getClass(),
					GenerationException.CODE.PROCESSING_FAILED);
		} catch (IOException e) {
			throw GenerationException.create(LoggerProxy.getLogger(this.getClass()), 
					"Unable to retrieve workbook.", 
					e, 
					"WorkBook",
					this.getClass(),
					GenerationException.CODE.PROCESSING_FAILED);
		} catch (InvalidFormatException e) {
			throw GenerationException.create(LoggerProxy.getLogger(this.getClass()), 
					"Unable to retrieve workbook.", 
					e, 
					"WorkBook",
					this.getClass(),
					GenerationException.CODE.PROCESSING_FAILED);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}
	
	/**
	 * Builds no sheet map, so getSheet, getSheetNames and iterator rely on init having run by some
	 * other path.
	 */
	public WorkBook(Workbook workBook) {
		this.workBook = workBook;
	}
	
	public DataFormat createDataFormat() {
		return workBook.createDataFormat();
	}
	
	public Sheet getContextSheet() {
		return contextSheet;
	}

	public Sheet getSheet(String name) {
		// Upper-casing makes the lookup case-insensitive; the Context sheet is not found here and
		// an unknown name gives null.
		return sheetMap.get(name.toUpperCase());
	}
	
	public Set<String> getSheetNames(){
		return sheetMap.keySet();
	}
	
	protected void init() throws GenerationException {
		sheetMap = new HashMap<String, Sheet>();
		
		//fetch properties data
		this.deleteType =dbGenProperties.getDefaultDeleteType();
		int sheetcount = workBook.getNumberOfSheets();
		for (int c = 0; c < sheetcount; c++) {
			org.apache.poi.ss.usermodel.Sheet poiSheet = workBook.getSheetAt(c);
			Sheet sheet = new Sheet(this);
			// Set before init so loadProperties can fall back to it when the sheet gives no delete
			// type.
			sheet.setDefaultDeleteType(this.deleteType);
			sheet.setName(workBook.getSheetName(c));
			sheet.setSheet(poiSheet);
			// pull out Context Sheet if we have one from the collection of sheets
			if(sheet.getName().equalsIgnoreCase(contextSheetname)) {
				contextSheet = sheet;
			} else {
				sheet.init();
				sheetMap.put(sheet.getName().toUpperCase(), sheet);
			}
		}
	}
	
	public Iterator<Sheet> iterator(){
		// Order follows the HashMap, not the sheet order in the file.
		return sheetMap.values().iterator();
	}

	public void setWorkBook(Workbook workBook) {
		this.workBook = workBook;
	}
	
}
