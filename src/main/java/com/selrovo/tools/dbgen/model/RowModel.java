/*
 * Mutable holder for a table name and three string lists (headers, columns and column-equals) that
 * callers fill by appending one value at a time.
 */
package com.selrovo.tools.dbgen.model;

import java.util.ArrayList;
import java.util.List;

public class RowModel {
  protected List<String> headers = new ArrayList<String>();
  protected List<String> columns = new ArrayList<String>();
  protected List<String> columnEquals = new ArrayList<String>();
  protected String tableName;

  public void addColumn(String value) {
    columns.add(value);
  }

  public void addColumnEqual(String value) {
    columnEquals.add(value);
  }

  public void addHeader(String value) {
    headers.add(value);
  }

  /**
   * Each getter returns the live list, so changes made through it change the model; each setter
   * replaces the list reference.
   */
  public List<String> getColumnEquals() {
    return columnEquals;
  }

  public List<String> getColumns() {
    return columns;
  }

  public List<String> getHeaders() {
    return headers;
  }

  public String getTableName() {
    return tableName;
  }

  public void setColumnEquals(List<String> columnEquals) {
    this.columnEquals = columnEquals;
  }

  public void setColumns(List<String> columns) {
    this.columns = columns;
  }

  public void setHeaders(List<String> headers) {
    this.headers = headers;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }
}
