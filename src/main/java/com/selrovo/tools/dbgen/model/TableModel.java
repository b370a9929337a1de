/*
 * Plain holder for four strings, each with a getter and a setter that do no checks or conversion,
 * so any field never set stays null.
 */
package com.selrovo.tools.dbgen.model;

/**
 * Holder for what the header and footer templates print about one table file.
 */
public class TableModel {
  protected String tableName;
  protected String type;
  protected String version;
  /**
   * Kept as text that is already formatted; nothing here parses it or checks its form.
   */
  protected String genDateTime;

  public String getGenDateTime() {
    return genDateTime;
  }

  public String getTableName() {
    return tableName;
  }

  public String getType() {
    return type;
  }

  public String getVersion() {
    return version;
  }

  public void setGenDateTime(String genDateTime) {
    this.genDateTime = genDateTime;
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setVersion(String version) {
    this.version = version;
  }
}
