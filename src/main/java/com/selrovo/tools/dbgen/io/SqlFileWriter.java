/*
 * Writes one .sql file per configured dialect for each sheet, driven by the ITableSourceListener
 * callbacks. sourceStarted opens a file per dialect and writes the header, the begin-work
 * statement and an optional delete-all. rowRead writes the pre-insert, delete and insert
 * statements for the row to every open file. sourceFinished writes the work-complete statement and
 * footer and closes each file. Open files are kept in map between these calls, so the callbacks
 * must come in that order and for one sheet at a time. The firstRow flag is shared by all
 * dialects.
 */
package com.selrovo.tools.dbgen.io;

import com.selrovo.tools.dbgen.data.DeleteType;
import com.selrovo.tools.dbgen.data.TableData;
import com.selrovo.tools.dbgen.db.ColumnType;
import com.selrovo.tools.dbgen.db.Row;
import com.selrovo.tools.dbgen.dialect.AbstractDialect;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.Sheet;
import com.selrovo.tools.dbgen.util.ProcessStatistics;
import com.selrovo.util.log.LoggerProxy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SqlFileWriter extends AbstractWriter implements ITableSourceListener {
  protected static final LoggerProxy gLogger = LoggerProxy.getLogger(SqlFileWriter.class);
  protected static final String gNewLine = System.getProperty("line.separator");

  /**
   * Open files for the current sheet, keyed by the dialect's hashCode, so createRow and closeFile
   * find the entry that createFile stored for the same dialect object.
   */
  protected Map<Integer, DialectFileData> map = new HashMap<Integer, DialectFileData>();
  protected ProcessStatistics statistics = ProcessStatistics.getInstance();
  /**
   * Set when a sheet's files are created and cleared once its first row is written to every
   * dialect; the pre-insert statement is emitted only while this is true.
   */
  protected boolean firstRow = true;

  /**
   * Needs the entry that createFile stored for this dialect. If the work-complete statement is
   * non-empty it goes on a new line, and the footer follows it. The stream is closed and the entry
   * is removed, so a later sheet starts with an empty slot.
   */
  protected void closeFile(AbstractDialect dialect, Sheet sheet) throws GenerationException {
    FileOutputStream output = null;

    try {
      DialectFileData fd = map.get(Integer.valueOf(dialect.hashCode()));
      TableData table = fd.getTable();

      output = fd.getFileStream();

      FileTableBuilder builder = new FileTableBuilder(table, sheet);

      String stm = dialect.getWorkCompleteStatement();

      if (stm.length() > 0) {
        fd.getFileStream().write(gNewLine.getBytes());
        fd.getFileStream().write(stm.getBytes());
      }

      String footer = builder.getFooter();

      fd.getFileStream().write(footer.getBytes());

      getLogger().debug("Closing file:" + fd.getFile().getAbsolutePath());
      output.close();

      map.remove(Integer.valueOf(dialect.hashCode()));
    } catch (IOException ex) {
      throw GenerationException.create(LoggerProxy.getLogger(getClass()), "An error occured.", ex, "closeFile", this
          .getClass(), GenerationException.CODE.PROCESSING_FAILED);
    } finally {
      // The stream is closed again here so it is also released when a write throws; closing an
      // already closed FileOutputStream has no effect.
      if (output != null) {
        try {
          output.close();
        } catch (IOException e) {
        }
      }
    }
  }

  protected void closeFiles(Sheet sheet) throws GenerationException {
    for (AbstractDialect dialect : dialects) {
      closeFile(dialect, sheet);
    }
  }

  /**
   * Output goes to <outputDir>/<raw table name>.sql, for example "out" and "CUSTOMER" give
   * out/CUSTOMER.sql. Write order is header, newline, begin statement plus a blank line if it is
   * non-empty, then a delete-all plus a blank line when the sheet's delete type is ALL.
   */
  protected void createFile(AbstractDialect dialect, Sheet sheet) throws GenerationException {
    try {
      DialectFileData fd = new DialectFileData();
      // Raw table name from column A at the dialect's position; the file name uses this raw
      // value, the statements the name the dialect gives the table.
      String tableName = sheet.getValue(dialect.getTableNamePosition(), ColumnType.A);

      getLogger().info("Creating " + dialect.getType() + " file for table:" + tableName);

      TableData table = new TableData();

      table.setDialect(dialect);
      table.setSheet(sheet);
      table.setTableName(dialect.getTableName(tableName));

      File file = new File(dialect.getOutputDirName());

      if (!file.exists()) {
        // Creates any missing parent directories so that opening the stream below does not fail
        // because the output directory is absent.
        file.mkdirs();
      }

      file = new File(file, tableName + ".sql");

      fd.setFile(file);
      // This FileOutputStream constructor truncates an existing file of the same name, so each run
      // rewrites the table's file.
      fd.setFileStream(new FileOutputStream(file));
      fd.setTable(table);

      String header = new FileTableBuilder(table, sheet).getHeader();

      fd.getFileStream().write(header.getBytes());
      fd.getFileStream().write(gNewLine.getBytes());

      String stm = dialect.getWorkBeginStatement();

      if (stm.length() > 0) {
        fd.getFileStream().write(stm.getBytes());
        fd.getFileStream().write(gNewLine.getBytes());
        fd.getFileStream().write(gNewLine.getBytes());
      }

      if (fd.getTable().getSheet().getDeleteType() == DeleteType.ALL) {
        stm = dialect.getDeleteAll(table.getTableName());
        fd.getFileStream().write(stm.getBytes());
        fd.getFileStream().write(gNewLine.getBytes());
        fd.getFileStream().write(gNewLine.getBytes());
      }

      // Registered only after the preamble is written, so a write failure leaves no map entry for
      // this dialect.
      map.put(Integer.valueOf(dialect.hashCode()), fd);

      getLogger().debug("Creating file:" + file.getAbsolutePath());

      statistics.fileProcessed();
    } catch (FileNotFoundException ex) {
      throw GenerationException.create(LoggerProxy.getLogger(getClass()), "An error occured.", ex, "createFile", this
          .getClass(), GenerationException.CODE.PROCESSING_FAILED);
    } catch (IOException ex) {
      throw GenerationException.create(LoggerProxy.getLogger(getClass()), "An error occured.", ex, "createFile", this
          .getClass(), GenerationException.CODE.PROCESSING_FAILED);
    }
  }

  /**
   * Opens every dialect's file before resetting firstRow, so the sheet's first row gets its
   * pre-insert statement in every file.
   */
  protected void createFiles(Sheet sheet) throws GenerationException {
    for (AbstractDialect dialect : dialects) {
      createFile(dialect, sheet);
    }

    firstRow = true;

    statistics.tableProcessed();
  }

  /**
   * Per row and dialect: the pre-insert goes out only while firstRow is set and the dialect has a
   * template, a delete goes out before every insert when the delete type is SELECT, and the insert
   * comes last. Each statement ends with a newline.
   */
  protected void createRow(AbstractDialect dialect, Row row) throws GenerationException {
    DialectFileData fd = map.get(Integer.valueOf(dialect.hashCode()));

    try {
      dialect.preprocessRow(row);

      FileOutputStream output = fd.getFileStream();
      TableData table = fd.getTable();

      FileRowBuilder builder = new FileRowBuilder(table, row);

      String stmt = "";

      if (firstRow) {
        if (dialect.hasPreInsertTemplate()) {
          stmt = builder.getPreInsert();
          output.write(stmt.getBytes());
          fd.getFileStream().write(gNewLine.getBytes());
        }
      }

      if (fd.getTable().getSheet().getDeleteType() == DeleteType.SELECT) {
        stmt = builder.getDelete();
        output.write(stmt.getBytes());
        fd.getFileStream().write(gNewLine.getBytes());
      }

      stmt = builder.getInsert();

      output.write(stmt.getBytes());
      fd.getFileStream().write(gNewLine.getBytes());

      getLogger().debug("Creating Row:" + stmt);
    } catch (Exception e) {
      StringBuilder sb = new StringBuilder();

      sb.append("An error occured processing sheet ");
      sb.append(fd.getTable().getSheet().getName());
      sb.append(" dialect");
      sb.append(dialect.getType());
      sb.append(" row ");
      sb.append(row.getRowNumber());

      if (e instanceof GenerationException) {
        GenerationException ge = (GenerationException) e;

        if (ge.getCode() == GenerationException.CODE.COLUMN_ERROR) {
          sb.append(" and column ");
          sb.append(ge.getColumn().getName());
          sb.append(" with value ");
          sb.append(ge.getColumn().getValue());
        }
      }

      sb.append(".");

      throw GenerationException.create(LoggerProxy.getLogger(getClass()), sb.toString(), e, "createRow", this
          .getClass(), GenerationException.CODE.PROCESSING_FAILED);
    }
  }

  /**
   * firstRow is cleared only after all dialects have written this row, so each dialect's file gets
   * the pre-insert for the first row, and no later row gets it.
   */
  protected void createRows(Row row) throws GenerationException {
    for (AbstractDialect dialect : dialects) {
      createRow(dialect, row);
    }

    firstRow = false;

    statistics.rowProcessed();
  }

  public LoggerProxy getLogger() {
    return gLogger;
  }

  public void rowRead(Row row) throws GenerationException {
    getLogger().debug("Row Read:" + row);
    createRows(row);
  }

  public void sourceFinished(Sheet sheet) throws GenerationException {
    getLogger().debug("Source Finished:" + sheet.getName());
    closeFiles(sheet);
  }

  public void sourceStarted(Sheet sheet) throws GenerationException {
    getLogger().debug("Source Started:" + sheet.getName());
    createFiles(sheet);
  }
}
