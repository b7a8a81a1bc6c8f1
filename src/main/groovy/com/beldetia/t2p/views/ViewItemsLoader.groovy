/*
 * Loads saved view definitions for one schema from the IJC_VIEWS table into a map of ViewItem
 * objects. getItems first checks the table's column count, then queries rows for the schema and,
 * if given, the usernames. Each row becomes an item through createItemFromDB, and the optional
 * filter can drop it.
 */
package com.beldetia.t2p.views

import com.beldetia.t2p.util.DataTypesHelper
import groovy.sql.Sql
import java.sql.ResultSet
import java.sql.SQLException
import java.util.logging.Level
import java.util.logging.Logger

class ViewItemsLoader {

    final Sql sql
    final ViewItemFilter filter

    private final static transient Logger log = Logger.getLogger(ViewItemsLoader.name)

    /**
     *
     * @param sql sql object that connects to the database
     * @param filter defines a condition for a ViewItem
     */
    ViewItemsLoader(Sql sql, ViewItemFilter filter = null) {
        this.sql = sql
        this.filter = filter
    }

    /**
     * Load view items from the IJC_VIEWS table, and filter with the given usernames.
     * @param schemaId id of the schema
     * @param usernames list of usernames
     * @return the loaded items, keyed by schemaId#dataTreeId#id
     */
    Map<String, ViewItem> getItems(String schemaId, List<String> usernames = ['admin']) {
        Boolean oldViews = false

        // probe the IJC_VIEWS table; no items are loaded unless it has more than one column
        try {
            // The condition 1 = 0 returns no rows but still gives result set metadata, so only the
            // column count is read.
            sql.query("SELECT * FROM IJC_VIEWS WHERE 1 = 0") {
                ResultSet rs ->
                    oldViews = rs.metaData.columnCount > 1
            }
        }
        catch (SQLException e) {
            // A failed probe, such as a missing table, is only printed; oldViews stays false, so
            // an empty map is returned.
            e.printStackTrace()
        }

        if (!oldViews) return [:]

        def query = "SELECT * FROM IJC_VIEWS WHERE SCHEMA_ID = ?"
        if (usernames) {
            // One placeholder per username, so ['admin', 'bob'] adds "AND username IN (?,?)"; a
            // null or empty list adds no username condition.
            query += " AND username IN (${usernames.collect { '?' }.join(',')})"
        }
        if (log.isLoggable(Level.INFO)) {
            log.info("Select clause: ${query}")
        }
        Map items = [:]
        // Parameters follow placeholder order: schemaId first, then the flattened usernames, for
        // example [schemaId, 'admin', 'bob'].
        sql.eachRow(query, usernames ? [schemaId, usernames].flatten() : [schemaId]) {
            def item = createItemFromDB(it)
            if (filter) {
                if (!filter.accept(item)) {
                    // skip items rejected by the filter
                    return
                }
            }
            // Rows with the same schema, data tree and view id share a key, so the last row read
            // replaces earlier ones.
            items["${item.schemaId}#${item.dataTreeId}#${item.id}"] = item
        }

        return items
    }

    /**
     * Create a ViewItem from a database row
     * @param row Groovy defined database row, with result set metadata
     * @return the created ViewItem
     */
    static ViewItem createItemFromDB(def row) {
        // Each column is copied straight into its property; only VIEW_CONFIG is converted first,
        // through DataTypesHelper.readText.
        new ViewItem(
                schemaId: row.SCHEMA_ID,
                dataTreeId: row.DATATREE_ID,
                username: row.USERNAME,
                id: row.VIEW_ID,
                name: row.VIEW_NAME,
                description: row.VIEW_DESCRIPTION,
                type: row.IMPL_TYPE,
                config: DataTypesHelper.readText(row.VIEW_CONFIG),
                index: row.VIEW_INDEX,
                sharing: row.SHARING
        )
    }
}
