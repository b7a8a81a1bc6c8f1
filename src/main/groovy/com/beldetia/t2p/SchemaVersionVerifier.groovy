/*
 * Reads the Database entry's version text from IJC_SCHEMA and compares it across two connections.
 */
package com.beldetia.t2p

import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.t2p.util.DataTypesHelper

class SchemaVersionVerifier {

    static String getVersion(DefaultDbHandler db) {
        List rows = []
        db.db.eachRow("SELECT ITEM_VALUE FROM IJC_SCHEMA WHERE GENERIC_TYPE = 'Database'") {
            rows << DataTypesHelper.readText(it.ITEM_VALUE)
        }
        // The first matching row wins, and no rows gives null.
        !rows ? null : rows[0]
    }

    static boolean hasSameVersion(DefaultDbHandler source, DefaultDbHandler target) {
        // Both versions being null counts as equal.
        getVersion(source) == getVersion(target)
    }
}
