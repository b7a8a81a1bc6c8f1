/*
 * Compares two maps of schema authority rows keyed by string, a source and a target, and builds
 * SQL actions that bring the target in line with the source. Keys found only in the source become
 * inserts, keys found only in the target become deletes, and keys in both are left alone even if
 * their values differ. The doAdds and doDeletes flags pick which kinds are built. Results are
 * appended to the actions field, which is never cleared, so a second call adds them again.
 */
package com.beldetia.t2p.util

import com.beldetia.etl.common.db.SqlAction
import com.beldetia.t2p.schema.SchemaAuthority

class SchemaAuthoritiesActionGenerator {

    final static String INSERT_STMT = """
        /* SchemaAuthoritiesActionGenerator */ INSERT INTO IJC_SCHEMA_AUTHORITIES
        (
            SCHEMA_ID, 
            ITEM_ID, 
            AUTHORITY,
            PROPERTY
        ) 
        VALUES (?,?,?,?)""".trim()

    /**
     * All four columns must match, so only that exact row is removed.
     */
    final static String DELETE_STMT = """
        /* SchemaAuthoritiesActionGenerator */ DELETE FROM IJC_SCHEMA_AUTHORITIES 
        WHERE
            SCHEMA_ID = ?
        AND
            ITEM_ID = ?
        AND
            AUTHORITY = ?        
        AND 
            PROPERTY = ?""".trim()

    final Map<String, SchemaAuthority> srcItems
    final Map<String, SchemaAuthority> tgtItems
    boolean doAdds = true
    boolean doDeletes = true
    List<SqlAction> actions = []

    SchemaAuthoritiesActionGenerator(final Map<String, SchemaAuthority> srcItems,
                                     final Map<String, SchemaAuthority> tgtItems) {

        this.srcItems = srcItems
        this.tgtItems = tgtItems
    }

    List<SqlAction> generateActions() {
        // Groovy == compares map contents, so equal maps give a fresh empty list rather than the
        // actions field.
        if (srcItems == tgtItems)
            return []

        if (doAdds) {
            // Example: source keys {a,b} and target keys {b,c} give an insert for a here and a
            // delete for c below.
            Set missingInTarget = srcItems.keySet() - tgtItems.keySet()
            for (String key in missingInTarget) {
                actions << createInsertAction(srcItems[key])
            }
        }

        if (doDeletes) {
            Set missingInSource = tgtItems.keySet() - srcItems.keySet()
            for (String key in missingInSource) {
                actions << createDeleteAction(tgtItems[key])
            }
        }

        return actions
    }


    private SqlAction createInsertAction(SchemaAuthority item) {
        // Values are bound in the same column order as the INSERT_STMT placeholders.
        def action = SqlAction.createInsertAction(INSERT_STMT, [
                item.schemaId, item.itemId, item.authority, item.property
        ])
        action.description = "Add SCHEMA AUTHORITY with AUTHORITY '${item.authority}' and PROPERTY '${item.property}' for ID ${item.itemId}"
        return action
    }

    private SqlAction createDeleteAction(SchemaAuthority item) {
        def action = SqlAction.createAction(DELETE_STMT, [
                item.schemaId, item.itemId, item.authority, item.property
        ])
        action.description = "Delete SCHEMA AUTHORITY with AUTHORITY '${item.authority}' and PROPERTY '${item.property}' for ID ${item.itemId}"
        return action
    }
}
