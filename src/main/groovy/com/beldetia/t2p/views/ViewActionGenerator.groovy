/*
 * Builds the SQL actions that make the target's IJC_VIEWS rows match a source set of views, where
 * both sets are maps of ViewItem keyed by string. generateActions adds an insert for each source
 * key missing from the target, then an update for each key present in both whose items differ.
 * Keys found only in the target get no action. Each action runs two statements: one for the key
 * and basic columns, then UPDATE_STMT_REST for VIEW_CONFIG, VIEW_DESCRIPTION and SHARING.
 */
package com.beldetia.t2p.views

import com.beldetia.etl.common.db.SqlAction

class ViewActionGenerator {
    /**
     * SHARING is written as 0 here; the item's real sharing value is set by the UPDATE_STMT_REST
     * step that follows in the same composed action.
     */
    static final String INSERT_STMT = '''
        /* ViewActionGenerator */ INSERT INTO IJC_VIEWS
        (
            SCHEMA_ID, 
            DATATREE_ID, 
            USERNAME, 
            VIEW_ID, 
            VIEW_NAME,
            VIEW_INDEX, 
            IMPL_TYPE,
            SHARING
        ) 
        VALUES (?,?,?,?,?,?,?,0)'''.trim()
    static final String UPDATE_STMT = '''
        /* ViewActionGenerator */ UPDATE IJC_VIEWS SET 
            USERNAME = ?, 
            VIEW_NAME = ?,
            VIEW_INDEX = ?, 
            IMPL_TYPE = ?
        WHERE 
            SCHEMA_ID = ? 
                AND 
            DATATREE_ID = ? 
                AND 
            VIEW_ID = ?'''.trim()
    static final String UPDATE_STMT_REST = '''
        /* ViewActionGenerator */ UPDATE IJC_VIEWS SET 
            VIEW_CONFIG = ?, 
            VIEW_DESCRIPTION = ?, 
            SHARING = ? 
        WHERE 
            SCHEMA_ID = ? 
                AND 
            DATATREE_ID = ? 
                AND 
            VIEW_ID = ?'''.trim()

    final Map<String, ViewItem> srcViews, tgtViews
    /**
     * Both default to true; set them before generateActions to skip inserts or updates.
     */
    boolean doAdds = true, doUpdates = true
    /**
     * generateActions appends to this list and returns it, so the caller gets this same list
     * object.
     */
    List<SqlAction> actions = []

    ViewActionGenerator(Map<String, ViewItem> srcViews, Map<String, ViewItem> tgtViews) {
        this.srcViews = srcViews
        this.tgtViews = tgtViews
    }

    List<SqlAction> generateActions() {
        // Equal maps (same keys, equal items) need no change, so an empty list is returned and
        // actions stays untouched.
        if(srcViews == tgtViews)
            return []
        if(doAdds) {
            for(ViewItem item in missingInTarget) {
                actions << createInsertAction(item)
            }
        }
        if(doUpdates) {
            for(Map.Entry e in srcViews) {
                ViewItem tgtItem = tgtViews[e.key]
                // A null tgtItem means the key is missing from the target, which the insert pass
                // covers.
                if(tgtItem && tgtItem != e.value) {
                    actions << createUpdateAction(e.value)
                }
            }
        }
        return actions
    }

    private Set<ViewItem> getMissingInTarget() {
        // Example: source keys {a, b} and target keys {b, c} leave {a}, so only a's item is
        // returned.
        srcViews.subMap(srcViews.keySet() - tgtViews.keySet()).values()
    }

    private SqlAction createInsertAction(ViewItem item) {
        def action = SqlAction.composedAction(
                SqlAction.createInsertAction(INSERT_STMT, [
                        item.schemaId, item.dataTreeId, item.username, item.id, item.name, item.index, item.type]),
                SqlAction.createUpdateAction(UPDATE_STMT_REST, [
                        item.config, item.description, item.sharing, item.schemaId, item.dataTreeId, item.id]))
        action.description = "Add VIEW '${item.name}' with ID $item.id"
        return action
    }

    private SqlAction createUpdateAction(ViewItem item) {
        def action = SqlAction.composedAction(
                SqlAction.createUpdateAction(UPDATE_STMT, [
                        item.username, item.name, item.index, item.type, item.schemaId, item.dataTreeId, item.id]),
                SqlAction.createUpdateAction(UPDATE_STMT_REST, [
                        item.config, item.description, item.sharing, item.schemaId, item.dataTreeId, item.id]))
        action.description = "Update VIEW '${item.name}' with ID $item.id"
        return action
    }

}
