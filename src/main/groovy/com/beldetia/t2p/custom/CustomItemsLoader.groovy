/*
 * Reads the custom items of one schema from IJC_CUSTOM_ITEMS and returns them in a map keyed by
 * schemaId#itemId#id. Rows can be limited to given usernames, each row becomes a CustomItem
 * through createItemFromDB, and the optional filter drops items it rejects. A second query then
 * reads IJC_CUSTOM_ITEMS_SHARING for the schema and attaches each sharing row to the loaded item
 * whose id matches. A SQLException in that second step is logged and swallowed, so callers then
 * get items without sharing options.
 */
package com.beldetia.t2p.custom

import com.beldetia.t2p.util.DataTypesHelper
import groovy.sql.Sql

import java.sql.SQLException
import java.util.logging.Level
import java.util.logging.Logger

class CustomItemsLoader {
    private static final Logger log = Logger.getLogger(CustomItemsLoader.class.name)
    final Sql sql
    final CustomItemFilter filter

    /**
     * With no filter given, every row read is kept.
     */
    CustomItemsLoader(Sql sql, CustomItemFilter filter = null){
        this.sql = sql
        this.filter = filter
    }

    static CustomItem createItemFromDB(def row){
        new CustomItem(schemaId: row.SCHEMA_ID, username: row.USERNAME, itemId: row.ITEM_ID, id: row.ID, name: row.NAME,
                       description: row.DESCRIPTION, type: row.TYPE, genericType: row.GENERIC_TYPE, data: DataTypesHelper.readText(row.DATA),
                       sharing: row.SHARING, createdBy: row.CREATED_BY, lastChangedBy: row.LAST_CHANGED_BY,
                       createdOn: row.CREATED_ON ? DataTypesHelper.readTimestamp(row.CREATED_ON) : null,
                       lastChangedOn: row.LAST_CHANGED_ON ? DataTypesHelper.readTimestamp(row.LAST_CHANGED_ON) : null)
    }

    Map<String, CustomItem> getItems(String schemaId, List<String> usernames){
        def query =  "SELECT * FROM IJC_CUSTOM_ITEMS WHERE SCHEMA_ID = ?"
        if(usernames){
             // One placeholder per username, so ['a','b'] yields "IN (?,?)".
             query += " AND username IN (${usernames.collect{'?'}.join(',')})"
        }
        if (log.isLoggable(Level.INFO)){
            log.info("Select clause: ${query}")
        }

        Map<String, CustomItem> items = [:]
        // Flattening puts schemaId first and then the usernames, matching the placeholder order.
        sql.eachRow(query, [schemaId, usernames].flatten()){row ->
            def item = createItemFromDB(row)
            if(!filter || filter.accept(item)){
                // keyed by schemaId#itemId#id
                items["${item.schemaId}#${item.itemId}#${item.id}"] = item
            }
        }
        // The sharing query runs only when at least one item got past the filter.
        if(items){
            try{
                def sharingOptions = sql.rows('SELECT * FROM IJC_CUSTOM_ITEMS_SHARING WHERE SCHEMA_ID = ?', [schemaId])
                for(def sharing : sharingOptions){
                    // Linear search per sharing row; if two kept items share an id, only the first
                    // found gets the option.
                    CustomItem item = items.values().find {it.id == sharing.CUSTOM_ITEM_ID}
                    if(item){
                        item.sharingOptions.add(new CustomItemSharing(authority: sharing.AUTHORITY, priv: sharing.PRIV, schemaId: schemaId,
                                                                      customItemId: item.id))
                    }
                }
            }catch (SQLException sqlex){
                if (log.isLoggable(Level.INFO)){
                    log.info("Exception getting custom items sharing: ${sqlex.message}".toString())
                }
            }
        }
        items
    }

    Map<String, CustomItem> getItems(String schemaId){
        // Restricts the result to items owned by 'admin'.
        getItems(schemaId, ['admin'])
    }
}
