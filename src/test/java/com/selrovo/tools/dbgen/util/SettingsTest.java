/*
 * Tests that a malformed cell position, dialect properties with a missing key or an unreadable
 * boolean, and a Context sheet column without a type each raise GenerationException with a message
 * naming the problem. All input is built in memory, including a POI workbook, so no files are
 * read.
 */
package com.selrovo.tools.dbgen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selrovo.tools.dbgen.data.ContextData;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.CellPosition;
import com.selrovo.tools.dbgen.poi.Sheet;
import com.selrovo.tools.dbgen.poi.WorkBook;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

/**
 * Settings and Context sheet entries that are wrong or incomplete.
 */
public class SettingsTest {
	@Test
	public void cellPositionsParseOrNameTheBadValue() throws Exception {
		CellPosition position = new CellPosition();
		// The leading space is accepted, and the first number is the column and the second the
		// row.
		position.set(" 3, 10");
		assertEquals(3, position.getColumn());
		assertEquals(10, position.getRow());
		// Bad inputs: no comma, a non-numeric column or row, zero in either place, and an
		// oversized column; each message must quote the raw input.
		for (String bad : new String[] { "3", "a,1", "0,1", "1,0", "1,x", "40000,1" }) {
			try {
				new CellPosition().set(bad);
				fail(bad);
			} catch (GenerationException e) {
				assertEquals(bad, GenerationException.CODE.PROCESSING_FAILED, e.getCode());
				assertEquals(bad, true, e.getMessage().contains("Unparseable cellposition property:" + bad));
			}
		}
	}

	@Test
	public void dialectPropertiesNeedEveryKeyAndAKnownBoolean() throws Exception {
		DialectProperties properties = new DialectProperties();
		properties.put("a", " yes ");
		properties.put("b", "OFF");
		properties.put("c", "1");
		assertEquals(Boolean.TRUE, properties.getBooleanProperty("a"));
		assertEquals(Boolean.FALSE, properties.getBooleanProperty("b"));
		// "1" is read as neither true nor false, and a key that is absent also gives null.
		assertNull(properties.getBooleanProperty("c"));
		assertNull(properties.getBooleanProperty("d"));

		// Keys are reported one at a time, so each check passes only when its key is the first one
		// still unmet; "maybe" fails like an absent key.
		properties.put("add.micrs", "maybe");
		assertNotFound(properties, "add.micrs");
		properties.put("add.micrs", "no");
		assertNotFound(properties, "dir.name");
		properties.put("dir.name", "out");
		properties.put("template.insert", "insert.ftl");
		properties.put("template.delete", "delete.ftl");
		properties.put("type", "X");
		properties.put("version", "1");
		assertNotFound(properties, "table.name.cell");
		properties.put("table.name.cell", "1,1");
		properties.loadProperties();
		assertEquals("out", properties.getOutputDirName());
	}

	/**
	 * Passes only if loadProperties throws and the message ends with the not-found text for this
	 * key.
	 */
	static void assertNotFound(DialectProperties properties, String key) {
		try {
			properties.loadProperties();
			fail(key);
		} catch (GenerationException e) {
			assertEquals(true, e.getMessage().endsWith("Property " + key + " not found."));
		}
	}

	@Test
	public void contextColumnWithoutATypeFails() throws Exception {
		HSSFWorkbook hssf = new HSSFWorkbook();
		// Row index 2 holds a column name in cell 0 and no type cell, which ContextData rejects.
		hssf.createSheet("Context").createRow(2).createCell(0).setCellValue("LOAD_USER");
		Sheet context = new Sheet(new WorkBook(hssf));
		context.setSheet(hssf.getSheetAt(0));
		try {
			new ContextData(context);
			fail("a column without a type");
		} catch (GenerationException e) {
			assertEquals(true, e.getMessage().endsWith("No column type defined."));
		}
	}
}
