/*
 * Converts JDBC column values to String or Date. Groovy picks the overload by the argument's
 * runtime class, so CLOB, Oracle TIMESTAMP and Date values each reach their own conversion, and
 * other objects fall back to the Object versions.
 */
package com.beldetia.t2p.util

import java.sql.Clob

import oracle.sql.TIMESTAMP

public class DataTypesHelper {

    /**
     * Groovy coerces the returned value to String, so non-CLOB values come back as their string
     * form.
     */
    public static String readText(Object clob) { return clob }
    public static String readText(String string) { return string }
    public static String readText(Clob clob) {
        String ret = clob.characterStream.text
        // Empty CLOB text is falsy in Groovy, so it comes back as null, not as an empty string.
        if (!ret) return null
        return ret
    }

    // Only null passes through; any other unsupported value is rejected
    public static String readTimestamp(Object timestamp) {
        if (timestamp)
            throw new IllegalArgumentException("Cannot convert ${timestamp} of type "
                                                      + "${timestamp.getClass()} to java.util.Date!")
        return timestamp
    }
    public static Date readTimestamp(Date timestamp) { return timestamp }
    /**
     * timestampValue() yields a java.sql.Timestamp, which is a Date.
     */
    public static Date readTimestamp(TIMESTAMP timestamp) { return timestamp.timestampValue() }
}
