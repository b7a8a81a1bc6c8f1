/*
 * Compares a source and a target set of custom item sharing rows and builds SQL insert and delete
 * actions that bring the target's IJC_CUSTOM_ITEMS_SHARING rows in line with the source. The
 * constructor indexes both sets by an item ID, authority and privilege key, and generateActions
 * diffs the two key sets. The doAdds, doUpdates and doDeletes flags decide which cases produce
 * actions.
 */
package com.beldetia.t2p.custom

import com.beldetia.etl.common.db.SqlAction

/**
 * Generates the items needed to be added, or deleted in order to achieve identical sharings in the source, and target.
 */
class SharingActionGenerator {

    /**
     * Parameters bind in column order: schema, item ID, authority, privilege, as passed by
     * createInsertAction.
     */
    static final String INSERT_STMT =
    """
        /* SharingActionGenerator */ INSERT INTO IJC_CUSTOM_ITEMS_SHARING
        (
            SCHEMA_ID, 
            CUSTOM_ITEM_ID, 
            AUTHORITY,
            PRIV
        ) 
        VALUES (?,?,?,?)""".trim()

    /**
     * Matches on all four columns, so only that exact sharing row is removed.
     */
    static final String DELETE_STMT =
    """
        /* SharingActionGenerator */ DELETE FROM IJC_CUSTOM_ITEMS_SHARING 
        WHERE
            SCHEMA_ID = ?
        AND
            CUSTOM_ITEM_ID = ?
        AND
            AUTHORITY = ?
        AND 
            PRIV = ?""".trim()

    /**
     * String - key string composed of "<customItemId>#<authority>#<priv>"
     */
    final Map<String, CustomItemSharing> srcItems = [:]
    final Map<String, CustomItemSharing> tgtItems = [:]

    final Set<CustomItem> customItemsInSource = []
    boolean doAdds = true
    boolean doUpdates = true
    boolean doDeletes = true
    List<SqlAction> actions = []

    SharingActionGenerator(Set<CustomItemSharing> srcItems, Set<CustomItemSharing> tgtItems, Map<String, CustomItem> customItemsInSource) {
        for (CustomItemSharing item : srcItems) {
            // toString turns the GString into a String so that later lookups with String keys find
            // the entry.
            this.srcItems.put("${item.customItemId}#${item.authority}#${item.priv}".toString(), item)
        }
        for (CustomItemSharing item : tgtItems) {
            this.tgtItems.put("${item.customItemId}#${item.authority}#${item.priv}".toString(), item)
        }
        // Filled from the values of customItemsInSource; generateActions deletes a target sharing
        // whose item ID is among them.
        this.customItemsInSource = new HashSet<CustomItem>(customItemsInSource.values())
    }

    List<SqlAction> generateActions() {
        // Map equality compares both keys and sharing values; when they are equal, an empty list
        // is returned and actions is left untouched.
        if (srcItems == tgtItems) {
            return []
        }
        if (doAdds) {
            // in source, but not target
            Set missingInTarget = (srcItems.keySet() - tgtItems.keySet())
            for (String key : missingInTarget) {
                actions << createInsertAction(srcItems[key])
            }
        }
        if (doUpdates || doDeletes) {
            // in target, but not source
            Set missingInSource = (tgtItems.keySet() - srcItems.keySet())
            for (String key : missingInSource) {

                // key without the priv part, keeping the trailing '#'
                String keyBase = key[0..key.lastIndexOf("#")]
                CustomItemSharing sharing = tgtItems[key] // not a copy - keep the IDs


                // We're doing an update, and it's because the source has a sharing defined for this ID and AUTHORITY so we change it.
                if ((doUpdates && (srcItems.keySet().count {it.startsWith(keyBase)}) > 0) ||
                        (doDeletes && customItemsInSource.any { it.id == sharing.customItemId }))
                {
                    actions << createDeleteAction(sharing)
                }
            }
        }

        return actions
    }

    private SqlAction createInsertAction(CustomItemSharing item) {

        def action = SqlAction.createInsertAction(INSERT_STMT, [item.schemaId, item.customItemId, item.authority, item.priv])
        action.description = "Add CUSTOM ITEM SHARING with AUTHORITY '${item.authority}' and PRIV '${item.priv}' for ID ${item.customItemId}"
        return action
    }

    private SqlAction createDeleteAction(CustomItemSharing item) {


        // The parameters follow the order of DELETE_STMT's WHERE clause.
        def action = SqlAction.createUpdateAction(DELETE_STMT, [item.schemaId, item.customItemId, item.authority, item.priv])
        action.description = "Delete CUSTOM ITEM SHARING with AUTHORITY '${item.authority}' and PRIV '${item.priv}' for ID ${item.customItemId}"
        return action
    }

}
