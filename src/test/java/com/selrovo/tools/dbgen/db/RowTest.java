/*
 * Builds a Row from two A headers and checks lookups by name. getColumn gives null both for a
 * header that has no value yet and for an unknown name. getHeader gives null for an unknown name.
 */
package com.selrovo.tools.dbgen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.LinkedList;

import org.junit.Test;

/**
 * Looking up a row's headers and columns by name.
 */
public class RowTest {
	@Test
	public void lookupsByNameFindThatNameOrNone() {
		LinkedList<Column> headers = new LinkedList<Column>();
		for (String name : new String[] { "ID", "NAME" }) {
			Column header = new Column();
			header.setName(name);
			header.setType(ColumnType.A);
			headers.add(header);
		}
		Row row = new Row(headers);
		assertNull(row.getColumn("NAME"));
		row.addColumn("ID", "1");
		assertNull(row.getHeader("NOPE"));
		assertEquals("1", row.getColumn("ID").getValue());
		assertNull(row.getColumn("NOPE"));
	}
}
