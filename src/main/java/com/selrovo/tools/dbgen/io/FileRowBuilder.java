/*
 * Row builder for SQL file output: it passes the table and row straight to AbstractRowBuilder and
 * only supplies its own class logger, so file rows get their own log category.
 */
package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.data.TableData;
import com.selrovo.tools.dbgen.db.Row;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

public class FileRowBuilder extends AbstractRowBuilder {
  protected static final LoggerProxy gLogger = LoggerProxy.getLogger(FileRowBuilder.class);

  public FileRowBuilder(TableData table, Row row) throws GenerationException {
    super(table, row);
  }

  @Override
  public LoggerProxy getLogger() {
    return gLogger;
  }
}
