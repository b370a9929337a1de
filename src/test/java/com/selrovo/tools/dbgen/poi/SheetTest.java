/*
 * Builds one HSSF row whose cells hold plain and styled numbers, date serials under several
 * formats, a blank, a formula, padded text and a large number. It then reads them through
 * Sheet.getValue with various column types. getValue takes 1-based row and column numbers, so (1,
 * 1) reads cell 0 of row 0.
 */
package com.selrovo.tools.dbgen.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.selrovo.tools.dbgen.db.ColumnType;

import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.junit.Test;

/**
 * Cell values as Sheet.getValue reads them for each column type.
 */
public class SheetTest {
	@Test
	public void readsNumbersDatesBlanksFormulasAndMissingCells() throws Exception {
		HSSFWorkbook hssf = new HSSFWorkbook();
		Row row = hssf.createSheet("T").createRow(0);
		row.createCell(0).setCellValue(12.75);
		row.createCell(1).setCellValue(3.5);
		row.getCell(1).setCellStyle(style(hssf, "0.00"));
		row.createCell(2).setCellValue(43905);
		row.createCell(3).setCellValue(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").parse("03/15/2020 14:05:09"));
		row.getCell(3).setCellStyle(style(hssf, "m/d/yyyy h:mm:ss"));
		row.createCell(4).setCellValue(43905);
		row.getCell(4).setCellStyle(style(hssf, "m/d/yy"));
		row.createCell(5).setCellValue(43905);
		row.getCell(5).setCellStyle(style(hssf, "dd/mm/yyyy"));
		row.createCell(6);
		row.createCell(7).setCellFormula("1+2");
		row.createCell(8).setCellValue("  text  ");
		row.createCell(9).setCellValue(12345678901d);
		row.createCell(10).setCellValue(12);
		for (String format : new String[] { "yyyy-mm-dd", "hh:mm:ss", "m/d/yyyy h:mm:ss AM/PM" }) {
			// getLastCellNum is one past the last cell index, so each pass adds the next cell and
			// styles it. Cells 11 to 13 hold cell 3's date serial under a new format.
			row.createCell(row.getLastCellNum()).setCellValue(row.getCell(3).getNumericCellValue());
			row.getCell(row.getLastCellNum() - 1).setCellStyle(style(hssf, format));
		}

		Sheet sheet = new Sheet(new WorkBook(hssf));
		sheet.setSheet(hssf.getSheetAt(0));
		assertEquals("12.75", sheet.getValue(1, (short) 1, ColumnType.N));
		// A large number read as A prints in full rather than in exponent form, and 12 read as N
		// loses its .0.
		assertEquals("12345678901", sheet.getValue(1, (short) 10, ColumnType.A));
		assertEquals("12", sheet.getValue(1, (short) 11, ColumnType.N));
		// Under A the cell's own format shapes the text, so 0.00 gives 3.50.
		assertEquals("3.50", sheet.getValue(1, (short) 2, ColumnType.A));
		assertEquals("03/15/2020", sheet.getValue(1, (short) 3, ColumnType.D));
		// A bare day serial reads as a date for D. For T it gets a zero time with five fraction
		// digits.
		assertEquals("03/15/2020 0:00:00.00000", sheet.getValue(1, (short) 3, ColumnType.T));
		assertEquals("03/15/2020 14:05:09", sheet.getValue(1, (short) 4, ColumnType.TA));
		assertEquals("2020-03-15", sheet.getValue(1, (short) 12, ColumnType.AN));
		assertEquals("14:05:09", sheet.getValue(1, (short) 13, ColumnType.AN));
		// The AM/PM format keeps its 12-hour text, and the day-first format further down keeps
		// day-first order.
		assertEquals("03/15/2020 2:05:09 PM", sheet.getValue(1, (short) 14, ColumnType.T));
		assertEquals("03/15/2020", sheet.getValue(1, (short) 5, ColumnType.D));
		assertEquals("15/03/2020", sheet.getValue(1, (short) 6, ColumnType.D));
		// A blank cell gives an empty string, a formula gives its text rather than its result, and
		// text is trimmed.
		assertEquals("", sheet.getValue(1, (short) 7, ColumnType.A));
		assertEquals("1+2", sheet.getValue(1, (short) 8, ColumnType.N));
		assertEquals("text", sheet.getValue(1, (short) 9, ColumnType.A));
		// A missing cell gives a space for AN and null for A. A missing row gives null.
		assertEquals(" ", sheet.getValue(1, (short) 20, ColumnType.AN));
		assertNull(sheet.getValue(1, (short) 20, ColumnType.A));
		assertNull(sheet.getValue(5, (short) 1, ColumnType.A));
	}

	/**
	 * Each call makes a new style carrying the given format code.
	 */
	static CellStyle style(HSSFWorkbook hssf, String format) {
		CellStyle style = hssf.createCellStyle();
		style.setDataFormat(hssf.createDataFormat().getFormat(format));
		return style;
	}
}
