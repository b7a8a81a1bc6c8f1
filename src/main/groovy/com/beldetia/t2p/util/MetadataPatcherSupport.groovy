/*
 * Base for patchers that move IJC metadata from a source database handler to a target one, with
 * `execute` left to subclasses. It holds one list of visitors and one list of filters per item
 * kind: schema metadata, views and custom items. The postprocess methods run the visitors on each
 * item in place and then rebuild the map keys, because visitors may change the fields the keys are
 * built from. `syncUsersAndAuthorities` writes nothing itself; it queues insert actions on the
 * visitor for users and authorities the target lacks.
 */
package com.beldetia.t2p.util

import com.beldetia.etl.common.Feedback
import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.etl.common.db.SqlAction
import com.beldetia.t2p.custom.CustomItem
import com.beldetia.t2p.custom.CustomItemFilter
import com.beldetia.t2p.custom.CustomItemVisitor
import com.beldetia.t2p.schema.AbstractIjcSchemaMetadataItem
import com.beldetia.t2p.schema.MetadataItemVisitor
import com.beldetia.t2p.schema.SchemaItem
import com.beldetia.t2p.views.ViewItem
import com.beldetia.t2p.views.ViewItemFilter
import com.beldetia.t2p.views.ViewItemVisitor

/**
 * Each `accept` overload passes only when every filter in its list accepts, so the class can be
 * handed over as a single combined filter.
 */
abstract class MetadataPatcherSupport implements MetadataItemFilter, ViewItemFilter, CustomItemFilter {

    String schemaId
    String datatreeId

    DefaultDbHandler sourceDb
    DefaultDbHandler targetDb

    Feedback feedback = Feedback.DEFAULT

    List<MetadataItemVisitor> schemaPostprocessors = []
    List<CustomItemVisitor> customItemsPostprocessors = []
    List<ViewItemVisitor> viewItemsPostprocessors = []

    List<MetadataItemFilter> metadataItemsFilters = []
    List<CustomItemFilter> customItemsFilters = []
    List<ViewItemFilter> viewItemFilters = []

    /**
     * Each username here is ensured to exist in IJC_USER for the synced schema.
     */
    List<String> users = ['admin']

    void feedback(message) {
        feedback.call(message)
    }

    protected void postprocessViews(Map<String, ViewItem> views) {
        // A null or empty map, or no postprocessors, leaves the map and its keys untouched.
        if (views && viewItemsPostprocessors) {
            Map newItems = [:]
            for (ViewItem item in views.values()) {
                for (def viewItemPostprocessor: viewItemsPostprocessors) {
                    viewItemPostprocessor.visit(item)
                }
                // re-key by schemaId#dataTreeId#id after postprocessing
                newItems["${item.schemaId}#${item.dataTreeId}#${item.id}"] = item
            }
            // Clearing and refilling the same map lets the caller's reference see the new keys.
            // Items whose new keys collide collapse to the last one iterated.
            views.clear()
            views.putAll(newItems)
        }
    }

    protected void postprocessCustomItems(Map<String, CustomItem> items) {
        if (items && customItemsPostprocessors) {
            Map newItems = [:]
            for (CustomItem item in items.values()) {
                for (def customItemPostprocessor: customItemsPostprocessors) {
                    customItemPostprocessor.visit(item)
                }
                // re-key by schemaId#itemId#id after postprocessing
                newItems["${item.schemaId}#${item.itemId}#${item.id}"] = item
            }
            // Same in-place rekeying as for views.
            items.clear()
            items.putAll(newItems)
        }
    }

    protected void postprocessSchema(SchemaItem schema) {
        for (def schemaPostprocessor: schemaPostprocessors) {
            schemaPostprocessor.visit(schema)
        }
    }

    public boolean accept(AbstractIjcSchemaMetadataItem item) {
        // Groovy's `every` returns true for an empty list, so with no filters every item is
        // accepted.
        return metadataItemsFilters.every { it.accept(item) }
    }

    public boolean accept(ViewItem item) {
        return viewItemFilters.every { it.accept(item) }
    }

    public boolean accept(CustomItem item) {
        return customItemsFilters.every { it.accept(item) }
    }

    public abstract void execute()

    public void syncUsersAndAuthorities(def visitor, def schema) {
        for (String username in users) {
            // The lookup checks only the target table, not inserts already queued, so a username
            // listed twice queues two inserts.
            if (!targetDb.db.rows('select USERNAME from IJC_USER where USERNAME = ? and SCHEMA_ID = ?', [ username, schema.itemId ])) {
                visitor.actions << SqlAction.createInsertAction('''
                    insert into IJC_USER
                        (LOGIN_COUNT, HEARTBEAT, LOGIN_TIME, USERNAME, SCHEMA_ID) 
                        values 
                        (0, null, null, ?, ?)
                ''', [ username, schema.itemId ])
            }
        }

        // authorities missing in the target are copied from the source
        def authorities = (sourceDb ?: targetDb).db.rows('select * from IJC_AUTHORITIES')
        // When `sourceDb` is null, authorities are read from the target itself, so every lookup
        // finds a match and nothing is queued.
        for (authority in authorities) {
            if (!targetDb.db.rows('select AUTHORITY from IJC_AUTHORITIES where AUTHORITY = ?', [ authority.AUTHORITY ])) {
                visitor.actions << SqlAction.createInsertAction('''
                    insert into IJC_AUTHORITIES
                        (AUTHORITY, DESCRIPTION, RANK) 
                        values 
                        (?,?,?)
                ''', [ authority.AUTHORITY, authority.DESCRIPTION, authority.RANK ])
            }
        }
    }

}
