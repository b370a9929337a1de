/*
 * Holds one data row: a header list shared with the caller, and the row's own columns built as
 * clones of those headers. addColumn finds a header by name, copies it and sets the cell value.
 * Lookups by index or name return null when nothing matches.
 */
package com.selrovo.tools.dbgen.db;

import java.util.Iterator;
import java.util.LinkedList;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Row {

    protected LinkedList<Column> headers;
    protected LinkedList<Column> columns;
    protected long rowNumber;

    /**
     * The headers list is kept by reference, so insert also changes it for the caller.
     */
    public Row(LinkedList<Column> headers) {
        this.headers = headers;
        this.columns = new LinkedList<Column>();
        rowNumber = 0l;
    }

    /**
     * The name must match a header; a null or empty value keeps the header's own value in the
     * clone.
     */
    public void addColumn(String name, String value) {

        Column header = getHeader(name);
        Column column = (Column)header.clone();
        if(value != null && value.length() > 0) {
            column.setValue(value);
        }
        columns.add(column);
    }

    public void addColumns(LinkedList<Column> cols) {
        columns.addAll(cols);
    }

    public Column getColumn(int idx) {

        Column c = null;
        if(columns.size() > idx)
            c = columns.get(idx);

        return c;
    }

    public Column getHeader(String name) {

        Column column = null;
        for(int i=0; i<headers.size(); i++) {

            column = getHeader(i);
            if(column.getName().equals(name)) {
                break;
            }
            column = null;
        }
        return column;
    }

    public Column getHeader(int idx) {
        Column column = null;
        if(headers.size() > idx) {
            column = headers.get(idx);
        }
        return column;
    }

    /**
     * Scans indices up to the header count but reads columns, returning the first column with this
     * name, or null.
     */
    public Column getColumn(String name) {

        Column column = null;
        for (int i = 0; i < headers.size(); i++) {

            column = getColumn(i);
            if (column != null && column.getName().equals(name)) {
                break;
            }
            column = null;
        }
        return column;
    }

    public long getRowNumber() {
        return rowNumber;
    }

    public void insert(int idx, Column column) {
        headers.add(idx, column);
        columns.add(idx, column);
    }

    public Iterator<Column> iterator() {
        return columns.iterator();
    }

    public void setRowNumber(long rowNumber) {
        this.rowNumber = rowNumber;
    }

    /**
     * Counts headers, not filled columns.
     */
    public int size() {
        return headers.size();
    }

    public String toString() {
        return new ToStringBuilder(this).append("headers", headers).append("columns", columns).toString();
    }
}
