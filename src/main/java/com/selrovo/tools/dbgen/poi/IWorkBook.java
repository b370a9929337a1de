/*
 * Sheet access over an Apache POI Workbook: lookup by name or of the context sheet, iteration,
 * sheet names and data-format creation. setWorkBook supplies the underlying POI workbook.
 */
package com.selrovo.tools.dbgen.poi;

import java.util.Iterator;
import java.util.Set;

import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Workbook;

public interface IWorkBook {
  public static final String contextSheetname = "Context";
  
  public Sheet getSheet(String name);
  public Sheet getContextSheet();
  public Iterator<Sheet> iterator();
  public Set<String> getSheetNames();
  public DataFormat createDataFormat();
  public void setWorkBook(Workbook workbook);
}
