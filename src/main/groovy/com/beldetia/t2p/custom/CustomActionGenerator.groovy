/*
 * Compares two maps of custom items, source and target, keyed by the same strings, and builds SQL
 * actions that bring the target rows in line with the source. Keys found only in the source become
 * insert actions, and keys in both maps whose items differ become update actions; the doAdds and
 * doUpdates flags turn either kind off. Each action is a composed group of three statements on
 * IJC_CUSTOM_ITEMS, matching rows by schema id, item id and id. Keys found only in the target
 * produce nothing.
 */
package com.beldetia.t2p.custom

import com.beldetia.etl.common.db.SqlAction

class CustomActionGenerator {
    
    final Map<String, CustomItem> srcItems
    final Map<String, CustomItem> tgtItems
    boolean doAdds     = true
    boolean doUpdates  = true

    /**
     * Never cleared, so a second call to generateActions appends to the same list and returns it
     * again.
     */
    List<SqlAction> actions = [] 

    CustomActionGenerator(Map<String, CustomItem> srcItems, Map<String, CustomItem> tgtItems) {
        this.srcItems = srcItems
        this.tgtItems = tgtItems
    }

    List<SqlAction> generateActions() {
        // Groovy == on maps compares contents, so equal maps give a fresh empty list and leave
        // actions as it was.
        if (srcItems == tgtItems) return []
        
        if (doAdds) {
            // Inserts are queued before any update.
            for (CustomItem item in missingInTarget) {
                actions << createInsertAction(item)
            }
        }
        
        if (doUpdates) {
            for (Map.Entry e in srcItems) {
                CustomItem tgtItem = tgtItems[e.key]
                // Groovy truth skips a null target item, which means a key absent from the target;
                // != compares the items with equals.
                if (tgtItem && tgtItem != e.value) {
                    actions << createUpdateAction(e.value)
                }
            }
        }
        actions
    }
    
    // items present in the source but absent from the target
    private Set<CustomItem> getMissingInTarget() {
        // Set difference on the keys: source keys {a, b} and target keys {b} leave {a}, and the
        // map is cut down to that key.
        srcItems.subMap(srcItems.keySet() - tgtItems.keySet()).values()
    }

    private SqlAction createInsertAction(CustomItem item) {
        // The insert supplies ID through GENERIC_TYPE. The two updates then overwrite the
        // placeholder audit and sharing values that INSERT_STMT writes. They can only match a row
        // that already exists, so the insert has to run first.
        def action = SqlAction.composedAction(
            SqlAction.createInsertAction(INSERT_STMT, [
                item.id,
                item.schemaId,
                item.itemId,
                item.username,
                item.name,
                item.type,
                item.genericType    
            ]),
            SqlAction.createUpdateAction(UPDATE_REST_STMT_2, [
                item.description,
                item.data,
                item.sharing,

                item.schemaId,
                item.itemId,
                item.id
            ]),
            SqlAction.createUpdateAction(UPDATE_REST_STMT_1, [
                item.lastChangedOn,
                item.createdBy,
                item.lastChangedBy,
                item.createdOn,

                item.schemaId,
                item.itemId,
                item.id
            ])
        )
        action.description = "Add CUSTOM ITEM '${item.name}' with ID ${item.id}"
        action
    }
    
    private SqlAction createUpdateAction(CustomItem item) {
        def action = SqlAction.composedAction(
            SqlAction.createUpdateAction(UPDATE_STMT, [
                item.username,
                item.name,
                item.type,
                item.genericType,

                item.schemaId,
                item.itemId,
                item.id
            ]),
            SqlAction.createUpdateAction(UPDATE_REST_STMT_2, [
                item.description,
                item.data,
                item.sharing,

                item.schemaId,
                item.itemId,
                item.id
            ]),
            SqlAction.createUpdateAction(UPDATE_REST_STMT_1, [
                item.lastChangedOn,
                item.createdBy,
                item.lastChangedBy,
                item.createdOn,

                item.schemaId,
                item.itemId,
                item.id
            ])
        )
        action.description = "Update CUSTOM ITEM '${item.name}' with ID ${item.id}"
        action
    }

    /**
     * The seven parameters line up with the list in createInsertAction, in that order.
     */
    static final String INSERT_STMT = """
        /* CustomActionGenerator */ INSERT INTO IJC_CUSTOM_ITEMS
        (
            ID,
            SCHEMA_ID, 
            ITEM_ID, 
            USERNAME,
            NAME,
            TYPE,
            GENERIC_TYPE,
            CREATED_BY,
            LAST_CHANGED_BY,
            CREATED_ON,
            LAST_CHANGED_ON,
            SHARING
        ) 
        VALUES (?,?,?,?,?,?,?,'tmpuser','tmpuser', CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, 0)""".trim()

    /**
     * Bind order is the four SET values, then schemaId, itemId, id, matching every parameter list
     * in this class.
     */
    static final String UPDATE_STMT = """
        /* CustomActionGenerator */ UPDATE IJC_CUSTOM_ITEMS SET 
            USERNAME = ?, 
            NAME = ?,
            TYPE = ?, 
            GENERIC_TYPE = ?
        WHERE 
            SCHEMA_ID = ?
                AND
            ITEM_ID = ?
                AND
            ID = ?""".trim()

    /**
     * Used by both action kinds to copy the source's created and changed fields over whatever the
     * target holds.
     */
    static final String UPDATE_REST_STMT_1 = """
        /* CustomActionGenerator */ UPDATE IJC_CUSTOM_ITEMS SET
            LAST_CHANGED_ON = ?,
            CREATED_BY = ?,
            LAST_CHANGED_BY = ?,
            CREATED_ON = ?
        WHERE 
            SCHEMA_ID = ?
                AND
            ITEM_ID = ?
                AND
            ID = ?""".trim()
        
    static final String UPDATE_REST_STMT_2 = """
        /* CustomActionGenerator */ UPDATE IJC_CUSTOM_ITEMS SET
            DESCRIPTION = ?,
            DATA = ?,
            SHARING = ?
        WHERE 
            SCHEMA_ID = ?
                AND
            ITEM_ID = ?
                AND
            ID = ?""".trim()
        
    
}
