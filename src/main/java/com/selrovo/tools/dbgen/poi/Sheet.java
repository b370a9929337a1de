/*
 * Wraps one POI worksheet and reads its cells as strings shaped by a ColumnType, turning numeric
 * cells into plain numbers, formatted numbers or dates using the owning WorkBook's data formats.
 * Positions passed in are one-based and shifted down to POI's zero-based indexes. loadProperties
 * reads the sheet's delete type and an add-columns flag from cells placed by DbGenProperties,
 * falling back to the default delete type when the cell gives nothing usable. The POI sheet must
 * be set before init, since every read goes through it.
 */
package com.selrovo.tools.dbgen.poi;

import com.selrovo.tools.dbgen.data.DeleteType;
import com.selrovo.tools.dbgen.db.ColumnType;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.util.log.LoggerProxy;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Row;

public class Sheet {
	protected static final LoggerProxy gLogger = LoggerProxy.getLogger(Sheet.class);
	
	protected org.apache.poi.ss.usermodel.Sheet sheet;
	protected String name;
	protected DeleteType deleteType;
	protected DeleteType defaultDeleteType;
	/**
	 * True when the sheet gave no usable delete type, which lets a later setDefaultDeleteType
	 * replace the value.
	 */
	protected boolean deleteTypeFromDefault;
	/**
	 * Stays true unless the add-columns cell reads "NO" in any case.
	 */
	protected boolean addColumns = true;
	protected DbGenProperties dbGenProperties = DbGenProperties.getInstance();

	protected WorkBook workBook;

	public Sheet(WorkBook workBook) {
		this.workBook = workBook;
	}

	public boolean addColumns() {
		return addColumns;
	}

	public DeleteType getDefaultDeleteType() {
		return defaultDeleteType;
	}

	public DeleteType getDeleteType() {
		return deleteType;
	}

	public String getName() {
		return name;
	}

	public int getRowCount() {
		// POI returns the zero-based index of the last row, so a sheet using rows 0 to 9 gives 9,
		// not 10.
		return sheet.getLastRowNum();
	}

	public org.apache.poi.ss.usermodel.Sheet getSheet() {
		return sheet;
	}

	public String getValue(CellPosition pos, ColumnType type) {
		return getValue(pos.getRow(), pos.getColumn(), type);
	}

	/**
	 * Row and column are one-based, so (1, 1) reads POI cell (0, 0); zero is left as is, so 0 and
	 * 1 both reach the first row or column. The result is null for a missing row, a missing non-AN
	 * cell, or an error or unknown cell.
	 */
	public String getValue(int rowNum, short colNum, ColumnType type) {
		String value = null;
		int destRow = rowNum;
		short destCol = colNum;
		if (destRow > 0) {
			destRow = destRow - 1;
		}
		if (destCol > 0) {
			destCol = (short) (destCol - 1);
		}
		Row row = this.sheet.getRow(destRow);
		if (row == null) {
			return null;
		}

		Cell cell = row.getCell(destCol);
		if (cell == null) {
			// A missing cell gives a single space for AN columns; every other type falls through
			// and returns null.
			if (ColumnType.AN.equals(type)) {
				return " ";
			}
		} else {
			switch (cell.getCellType()) {
			case Cell.CELL_TYPE_STRING:
				value = cell.getStringCellValue().trim();
				break;
			case Cell.CELL_TYPE_NUMERIC:
				double numericValue = cell.getNumericCellValue();
				short cellDataFormat = cell.getCellStyle().getDataFormat();
				// The style holds only a format index, which is resolved to its text through the
				// workbook, so Sheet keeps a WorkBook reference.
				DataFormat poiDataFormat = this.workBook.createDataFormat();
				String format = poiDataFormat.getFormat(cellDataFormat);
				String datePattern = null;
				// N and A columns print the number; every other type is treated as a date or time.
				if (type.equals(ColumnType.N) || type.equals(ColumnType.A)) {
					if (!"@".equals(format) && !"General".equalsIgnoreCase(format)) {
						// An explicit number format such as "#,##0.00" is applied with the default
						// locale, e.g. 1234.5 gives "1,234.50" in an English locale.
						DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault());
						decimalFormat.applyPattern(format);
						value = decimalFormat.format(numericValue).trim();
					} else {
						// Text or General format prints the number in plain digits, e.g. 12.0
						// gives "12", 3.75 gives "3.75" and 1.2345678901E10 gives "12345678901".
						value = new BigDecimal(String.valueOf(numericValue)).stripTrailingZeros().toPlainString();
					}
				} else {
					// General cells carry no date pattern, so the configured default for the
					// column type is used; a type with no default gives an empty pattern and thus
					// an empty string.
					if ("General".equalsIgnoreCase(format)) {
						datePattern = getDateFormat(type);
					} else {
						// datePattern stays null when the cell is neither date-formatted nor a valid
						// Excel date, which leaves value null.
						datePattern = getDateFormat(format, numericValue, cell);
					}
					if (datePattern != null) {
						SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.getDefault());
						// Converts the Excel serial day number to a Java Date before formatting.
						value = sdf.format(HSSFDateUtil.getJavaDate(numericValue));
					}
				}
				break;
			case Cell.CELL_TYPE_FORMULA:
				// Formula cells return the formula text, not its computed result.
				value = cell.getCellFormula().trim();
				break;
			case Cell.CELL_TYPE_BLANK:
				value = "";
				break;
			case Cell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue()).trim();
				break;
			case Cell.CELL_TYPE_ERROR:
				// Error cells are logged and give null.
				gLogger.warn("Error value found in Cell [row=" + rowNum + ", column=" + colNum + "], value="
						+ cell.getErrorCellValue());
				break;
			default:
				gLogger.warn("Bad value in Cell [row=" + rowNum + ", column=" + colNum + "], unknown cell type.");
				break;
			}
		}
		return value;

	}

	/**
	 * Chooses the configured default date, time or date-time pattern by column type; any other
	 * type returns the empty string.
	 */
	protected String getDateFormat(ColumnType type) {
		String format = "";
		switch (type) {
		case T:
		case CT:
		case TA:
		case CTA:
			format = this.dbGenProperties.getDefaultDateTimePattern();
			break;
		case D:
		case CD:
			format = this.dbGenProperties.getDefaultDatePattern();
			break;
		case H:
			format = this.dbGenProperties.getDefaultTimePattern();
			break;
		}
		return format;
	}

	/**
	 * Turns an Excel number format into a SimpleDateFormat pattern. Excel writes months as
	 * lowercase m, which SimpleDateFormat reads as minutes, so month tokens are uppercased. Longer
	 * tokens are tested before the shorter ones they contain, and only the first date match is
	 * rewritten. E.g. "m/d/yyyy h:mm" becomes "MM/d/yyyy H:mm", "hh:mm:ss" becomes "HH:mm:ss" and
	 * "h:mm AM/PM" becomes "h:mm a".
	 */
	protected String getDateFormat(String format, double numericValue, Cell cell) {
		String retVal = null;
		// Either test passing is enough, so a number format that POI does not see as a date is
		// still rewritten when the value is a valid Excel date.
		if (HSSFDateUtil.isCellDateFormatted(cell) || HSSFDateUtil.isValidExcelDate(numericValue)) {
			retVal = format;
			// Excel escapes a literal space as "\ "; the regex drops the backslash and keeps the
			// space.
			if (format.indexOf("\\ ") != -1) {
				retVal = retVal.replaceAll("\\\\ ", " ");
			}
			if (format.indexOf("mm/dd/yyyy") != -1) {
				retVal = retVal.replaceAll("mm/dd/yyyy", "MM/dd/yyyy");
			} else if (format.indexOf("m/d/yyyy") != -1) {
				retVal = retVal.replaceAll("m/d/yyyy", "MM/d/yyyy");
			} else if (format.indexOf("m/d/yy") != -1) {
				// Unlike "d/m/yy", this case widens the year to four digits.
				retVal = retVal.replaceAll("m/d/yy", "MM/d/yyyy");
			} else if (format.indexOf("dd/mm/yyyy") != -1) {
				retVal = retVal.replaceAll("dd/mm/yyyy", "dd/MM/yyyy");
			} else if (format.indexOf("d/m/yyyy") != -1) {
				retVal = retVal.replaceAll("d/m/yyyy", "d/MM/yyyy");
			} else if (format.indexOf("d/m/yy") != -1) {
				retVal = retVal.replaceAll("d/m/yy", "d/MM/yy");
			} else if (format.indexOf("yyyy/mm/dd") != -1) {
				retVal = retVal.replaceAll("yyyy/mm/dd", "yyyy/MM/dd");
			} else if (format.indexOf("yyyy/m/d") != -1) {
				retVal = retVal.replaceAll("yyyy/m/d", "yyyy/MM/d");
			} else if (format.indexOf("yy/m/d") != -1) {
				retVal = retVal.replaceAll("yy/m/d", "yy/MM/d");
			} else if (format.indexOf("yyyy-mm-dd") != -1) {
				retVal = retVal.replaceAll("yyyy-mm-dd", "yyyy-MM-dd");
			} else if (format.indexOf("d-mmm-yy") != -1) {
				retVal = retVal.replaceAll("d-mmm-yy", "d-MMM-yy");
			} else if (format.indexOf("d-mmm") != -1) {
				retVal = retVal.replaceAll("d-mmm", "d-MMM");
			} else if (format.indexOf("mmm-yy") != -1) {
				retVal = retVal.replaceAll("mmm-yy", "MMM-yy");
			}

			// TIME PARSING
			if (format.indexOf("AM/PM") != -1) {
				// The marker is printed by the "a" added below.
				retVal = retVal.replaceAll(" ?AM/PM", "");
				// The seconds form is tested first so "a" lands after the seconds rather than
				// after the minutes.
				if (format.indexOf("h:mm:ss") != -1) {
					retVal = retVal.replaceAll("h:mm:ss", "h:mm:ss a");
				} else if (format.indexOf("h:mm") != -1) {
					retVal = retVal.replaceAll("h:mm", "h:mm a");
				}
			} else if (format.indexOf("h:mm:ss") != -1) {
				// The lookahead uppercases a lone h or the first h of hh only where it sits before
				// the minutes, giving a 24-hour clock.
				retVal = retVal.replaceAll("h(?=h?:mm:ss)", "H");
			} else if (format.indexOf("h:mm") != -1) {
				retVal = retVal.replaceAll("h(?=h?:mm)", "H");
			}
		}
		return retVal;
	}

	/**
	 * Requires setSheet to have run, as loadProperties reads cells.
	 */
	protected void init() throws GenerationException {
		this.loadProperties();
	}

	protected void loadProperties() throws GenerationException {
		CellPosition pos = null;
		// load Delete Types
		String deleteTypeString = getValue(dbGenProperties.getSheetDeleteTypePosition(), ColumnType.A);
		if (deleteTypeString != null) {
			deleteType = DeleteType.locate(deleteTypeString);
		}
		// Both a missing cell and text that DeleteType.locate does not match fall back to the
		// default.
		deleteTypeFromDefault = deleteTypeString == null || deleteType == null;
		if (deleteTypeFromDefault) {
			deleteType = defaultDeleteType;
		}
		// check to see if the columns should be added
		CellPosition addColPosition = dbGenProperties.getUseColumnsPosition();
		String addColString = getValue(addColPosition, ColumnType.A);
		// Blank or any other text leaves columns on; getValue has already trimmed string cells.
		if (addColString != null && addColString.trim().length() > 0) {
			if (addColString.equalsIgnoreCase("NO")) {
				addColumns = false;	
			}
		}
	}

	/**
	 * Fills deleteType when none has been read yet or it fell back to the default, so a value
	 * already loaded from the sheet is kept.
	 */
	public void setDefaultDeleteType(DeleteType deleteType) {
		this.defaultDeleteType = deleteType;
		if (this.deleteType == null || deleteTypeFromDefault) {
			this.deleteType = defaultDeleteType;
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSheet(org.apache.poi.ss.usermodel.Sheet sheet) {
		this.sheet = sheet;
	}

}
