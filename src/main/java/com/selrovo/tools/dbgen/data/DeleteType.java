/*
 * Delete modes a sheet can request, each found by its text; SELECT is found by "SELECTED".
 */
package com.selrovo.tools.dbgen.data;

import java.util.HashMap;

public enum DeleteType {

    ALL("ALL"),
    SELECT("SELECTED"),
    NONE("NONE");

    private static HashMap<String, DeleteType> map;

    private String value;

    static {
        map = new HashMap<String, DeleteType>();
        map.put(ALL.toString(), ALL);
        map.put(SELECT.toString(), SELECT);
        map.put(NONE.toString(), NONE);
    }

    private DeleteType(String value) {
        this.value = value;
    }

    /**
     * The input is upper-cased first, so "none" finds NONE; unknown text gives null.
     */
    public static DeleteType locate(String value) {
        return map.get(value.toUpperCase());
    }

    public void set(String value) {
        this.value = value;
    }

    public String toString() {
        return this.value;
    }

    public String value() {
        return this.value;
    }
}
