/*
 * Position of a spreadsheet cell as a column number and a row number. A value is parsed from a
 * "column,row" string, and next positions are derived as new objects while the current one stays
 * unchanged.
 */
package com.selrovo.tools.dbgen.poi;

import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.util.log.LoggerProxy;

public class CellPosition {
  protected short column;
  protected int row;

  public short getColumn() {
    return column;
  }

  public int getRow() {
    return row;
  }

  /**
   * Returns a new position one column to the right in the same row; the int sum goes through
   * setColumn(int) and is cast to short.
   */
  public CellPosition nextColumn() {
    CellPosition pos = new CellPosition();

    pos.setColumn(getColumn() + 1);
    pos.setRow(getRow());

    return pos;
  }

  public CellPosition nextRow() {
    CellPosition pos = new CellPosition();

    pos.setColumn(getColumn());
    pos.setRow(getRow() + 1);

    return pos;
  }

  /**
   * Moves to the next row and back to column 1, the smallest column that set accepts, so the
   * numbering is 1-based.
   */
  public CellPosition nextRowReset() {
    CellPosition pos = new CellPosition();

    pos.setColumn(1);
    pos.setRow(getRow() + 1);

    return pos;
  }

  /**
   * Expects "column,row" with both numbers at least 1; "3, 10" gives column 3, row 10 after
   * trimming. Values such as "3" or "3,4,5" are rejected, while "3,4," passes because split drops
   * trailing empty strings. A column outside the short range fails to parse and is rethrown as a
   * GenerationException.
   */
  public void set(String value) throws GenerationException {
    String[] cs = value.split(",");

    if (cs.length != 2) {
      throw GenerationException.create(LoggerProxy.getLogger(getClass()),
          "Unparseable cellposition property:" + value, null, "set", this.getClass(),
          GenerationException.CODE.PROCESSING_FAILED);
    }

    try {
      Short column = Short.valueOf(cs[0].trim());

      if (column < 1) {
        throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Unparseable cellposition property:"
            + value, null, "set", this.getClass(), GenerationException.CODE.PROCESSING_FAILED);
      }

      setColumn(column);
    } catch (NumberFormatException ex) {
      throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Unparseable cellposition property:"
          + value, ex, "set", this.getClass(), GenerationException.CODE.PROCESSING_FAILED);
    }

    try {
      Integer row = Integer.valueOf(cs[1].trim());

      if (row < 1) {
        throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Unparseable cellposition property:"
            + value, null, "set", this.getClass(), GenerationException.CODE.PROCESSING_FAILED);
      }

      setRow(row);
    } catch (NumberFormatException ex) {
      throw GenerationException.create(LoggerProxy.getLogger(getClass()), "Unparseable cellposition property:"
          + value, ex, "set", this.getClass(), GenerationException.CODE.PROCESSING_FAILED);
    }
  }

  public void setColumn(short column) {
    this.column = column;
  }

  /**
   * The cast keeps only the low 16 bits, so 32768 is stored as -32768.
   */
  public void setColumn(int column) {
    this.column = (short) column;
  }

  public void setRow(int row) {
    this.row = row;
  }
}
