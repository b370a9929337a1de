/*
 * Mutable holder that ties one sheet to its table name and dialect; each field stays null until
 * its setter is called.
 */
package com.selrovo.tools.dbgen.data;

import com.selrovo.tools.dbgen.dialect.AbstractDialect;
import com.selrovo.tools.dbgen.poi.Sheet;

public class TableData {

    protected Sheet sheet;
    protected String tableName;
    protected AbstractDialect dialect;

    public AbstractDialect getDialect() {
        return dialect;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public String getTableName() {
        return tableName;
    }

    public void setDialect(AbstractDialect dialect) {
        this.dialect = dialect;
    }

    public void setSheet(Sheet sheet) {
        this.sheet = sheet;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
