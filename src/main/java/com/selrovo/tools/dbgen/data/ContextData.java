/*
 * Reads a sheet's context settings: the default delete type and a set of additional columns. The
 * constructor stores the sheet, takes cell positions and a fallback delete type from the
 * DbGenProperties singleton, then init reads the sheet at those positions. Callers get the results
 * through the two getters.
 */
package com.selrovo.tools.dbgen.data;

import com.selrovo.tools.dbgen.db.Column;
import com.selrovo.tools.dbgen.db.ColumnType;
import com.selrovo.tools.dbgen.exception.GenerationException;
import com.selrovo.tools.dbgen.poi.CellPosition;
import com.selrovo.tools.dbgen.poi.Sheet;
import com.selrovo.tools.dbgen.util.DbGenProperties;
import com.selrovo.util.log.LoggerProxy;

import java.util.LinkedList;

import org.apache.commons.lang.builder.ToStringBuilder;

public class ContextData {

    protected CellPosition deleteTypePosition;
    protected CellPosition additionalColumnsPosition;
    protected Sheet sheet;
    protected DbGenProperties dbGenProperties;

    protected LinkedList<Column> additionalColumns;
    protected DeleteType defaultDeleteType;

    public ContextData(Sheet sheet) throws GenerationException {
        this.sheet = sheet;
        dbGenProperties = DbGenProperties.getInstance();
        init();
    }

    /**
     * The order matters. loadProperties supplies the positions and fallback delete type that both
     * read steps use, and the list must exist before readAdditionalColumns appends to it.
     */
    protected void init() throws GenerationException {

        loadProperties();
        additionalColumns = new LinkedList<Column>();

        readDeleteType();
        readAdditionalColumns();
    }

    public LinkedList<Column> getAdditionalColumns() {
        return additionalColumns;
    }

    public DeleteType getDefaultDeleteType() {
        return defaultDeleteType;
    }

    protected void loadProperties() throws GenerationException {

        deleteTypePosition = dbGenProperties.getDeleteTypePosition();

        defaultDeleteType = dbGenProperties.getDefaultDeleteType();

        additionalColumnsPosition = dbGenProperties.getAdditionColumnsPosition();
    }

    /**
     * Each column takes its name from the label cell, its type from label.nextRow() and its value
     * from the row after that, then moves on with label.nextColumn(). The loop stops at the first
     * empty or missing label. A label with no type throws GenerationException, while an empty
     * value leaves the column without a value.
     */
    protected void readAdditionalColumns() throws GenerationException {

        boolean stop = false;
        CellPosition label = additionalColumnsPosition;
        while(! stop) {

            CellPosition type = label.nextRow();
            CellPosition val = type.nextRow();

            String labelStr = sheet.getValue(label, ColumnType.A);
            String typeStr = sheet.getValue(type, ColumnType.A);
            String valueStr = sheet.getValue(val, ColumnType.A);

            if(labelStr != null && labelStr.length() > 0) {

                Column column = new Column();
                column.setName(labelStr);

                if (typeStr != null && typeStr.length() > 0) {

                    column.setType(typeStr);

                    if (valueStr != null && valueStr.length() > 0) {
                        column.setValue(valueStr);
                    }

                    additionalColumns.add(column);

                    label = label.nextColumn();

                } else {
                    throw GenerationException.create(LoggerProxy.getLogger(this.getClass()),
                            "No column type defined.",
                            null, "readAdditionalColumns", this.getClass(), GenerationException.CODE.PROCESSING_FAILED);
                }

            } else {
                stop = true;
            }
        }
    }

    /**
     * The property default is replaced only when the cell holds more than one character and locate
     * recognises it, so unknown text keeps that default. An empty, missing or one-character cell
     * forces ALL: "selected" gives SELECT, "X" gives ALL.
     */
    protected void readDeleteType() {

        String value = sheet.getValue(deleteTypePosition, ColumnType.A);

        if (value != null && value.length() > 1) {
            DeleteType type = DeleteType.locate(value);
            if(type != null) {
                defaultDeleteType = type;
            }
        } else {
            defaultDeleteType = DeleteType.ALL;
        }
    }

    public String toString() {
        return new ToStringBuilder(this).append("additionalColumns", additionalColumns).append("defaultDeleteType", defaultDeleteType).toString();
    }
}
