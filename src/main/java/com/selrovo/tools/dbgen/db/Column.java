package com.selrovo.tools.dbgen.db;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * One column of a table: its name, type code, key mark and cell value. A header column is cloned
 * for each row, and a micros companion column can be attached to it.
 */
public class Column implements Cloneable {

    protected String name;
    protected String value;
    protected ColumnType type;
    protected boolean primaryKey;
    protected Column attachedColumn;

    /**
     * A shallow copy: the attached column, if any, is shared.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public Column getAttachedColumn() {
        return attachedColumn;
    }

    public String getName() {
        return name;
    }

    public ColumnType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public void setAttachedColumn(Column attachedColumn) {
        this.attachedColumn = attachedColumn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryKey(boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setType(ColumnType type) {
        this.type = type;
    }

    /**
     * Sets the type from its code through ColumnType.locate, so an unknown code gives A.
     */
    public void setType(String type) {
        this.type = ColumnType.locate(type);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return new ToStringBuilder(this).append("name", name).append("type", type).append("value", value)
                .append("primaryKey", primaryKey).append("attachedColumn", attachedColumn).toString();
    }
}
