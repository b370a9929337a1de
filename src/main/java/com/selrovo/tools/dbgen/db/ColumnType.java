package com.selrovo.tools.dbgen.db;

import com.selrovo.util.log.LoggerProxy;

import java.util.HashMap;

public enum ColumnType {

    T("T"),     // Timestamp
    CT("CT"),   // Current time of the run
    ST("ST"),   // System time of the database
    SD("SD"),   // System date; it has no case of its own, so it is written as text
    TA("TA"),   // Timestamp with a micros column
    CTA("CTA"), // Current time of the run, with a micros column
    D("D"),     // Date read with the default date pattern
    CD("CD"),   // Current date of the run
    N("N"),     // Number
    A("A"),     // Alpha
    AN("AN"),    // Alpha Numeric
    H("H"),     // Hours and minutes (HHMM), written as microseconds
    E("E");     // Encrypted when -e gives a passphrase

    private static HashMap<String, ColumnType> map;

    private String value;

    static {
        map = new HashMap<String, ColumnType>();
        map.put(T.toString(), T);
        map.put(CT.toString(), CT);
        map.put(ST.toString(), ST);
        map.put(SD.toString(), SD);
        map.put(TA.toString(), TA);
        map.put(CTA.toString(), CTA);
        map.put(D.toString(), D);
        map.put(CD.toString(), CD);
        map.put(N.toString(), N);
        map.put(A.toString(), A);
        map.put(AN.toString(), AN);
        map.put(H.toString(), H);
        map.put(E.toString(), E);
    }

    private ColumnType(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match on the code, so "ct" is not CT. Never returns null: an unknown
     * or null code logs a warning and falls back to A.
     */
    public static ColumnType locate(String value) {
        ColumnType columnType = map.get(value);
        if(columnType == null) {
            LoggerProxy.getLogger(ColumnType.class).warn(
                    "The type ( " + value + " ) given is unknown, using the default type alpha numeric.");
            columnType = ColumnType.A;
        }
        return columnType;
    }

    /**
     * Changes only the text returned by toString and value. The lookup map keeps the codes set at
     * class load, so locate still uses those.
     */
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
