/*
 * Callbacks for a sheet source. SqlFileWriter expects sourceStarted, then rowRead for each row,
 * then sourceFinished, and opens, fills and closes its files in those steps.
 */
package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.db.Row;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.Sheet;

public interface ITableSourceListener {
  public void sourceStarted(Sheet sheet) throws GenerationException;

  public void rowRead(Row row) throws GenerationException;

  public void sourceFinished(Sheet sheet) throws GenerationException;
}
