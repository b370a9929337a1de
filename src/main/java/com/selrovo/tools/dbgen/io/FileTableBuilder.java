/*
 * Table builder for SQL file output: it hands the table and sheet to AbstractTableBuilder and only
 * returns its own class logger; SqlFileWriter uses it for each file's header and footer.
 */
package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.data.TableData;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.Sheet;
import com.selrovo.util.log.LoggerProxy;

public class FileTableBuilder extends AbstractTableBuilder {
  protected static final LoggerProxy gLogger = LoggerProxy.getLogger(FileTableBuilder.class);

  public FileTableBuilder(TableData table, Sheet sheet) throws GenerationException {
    super(table, sheet);
  }

  @Override
  public LoggerProxy getLogger() {
    return gLogger;
  }
}
