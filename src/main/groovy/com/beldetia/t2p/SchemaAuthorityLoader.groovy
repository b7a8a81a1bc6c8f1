/*
 * Attaches schema authority records read from the database to each visited metadata item. The
 * overrides for schemas, data trees, entities, relationships and fields first call the superclass
 * visit. Then, if no filter is set or the filter accepts the item, they replace its
 * schemaAuthorities with the set that load builds from rows matching its schema and item id. The
 * sql field must be set before any visit.
 */
package com.beldetia.t2p

import com.beldetia.t2p.schema.AbstractIjcSchemaMetadataItem
import com.beldetia.t2p.schema.DataTreeItem
import com.beldetia.t2p.schema.EntityItem
import com.beldetia.t2p.schema.FieldItem
import com.beldetia.t2p.schema.MetadataItemVisitor
import com.beldetia.t2p.schema.RelationshipItem
import com.beldetia.t2p.schema.SchemaAuthority
import com.beldetia.t2p.schema.SchemaItem
import com.beldetia.t2p.util.MetadataItemFilter

import groovy.sql.Sql

import java.util.logging.Logger

class SchemaAuthorityLoader extends MetadataItemVisitor
{
    Sql sql
    MetadataItemFilter filter
    // Keyed by item id, authority and property joined with "#", so a later row with the same three
    // values replaces the earlier entry.
    Map<String,SchemaAuthority> loadedSchemaAuthorities = [:]

    private static final Logger log = Logger.getLogger("com.beldetia.t2p.SchemaAuthorityLoader")

    @Override
    public void visit(final EntityItem entity, final FieldItem field) {
        super.visit(entity, field)
        if (!filter || filter.accept(field))
            field.schemaAuthorities = load(field)
    }

    @Override
    public void visit(final SchemaItem schema) {
        super.visit(schema)
        if (!filter || filter.accept(schema))
            schema.schemaAuthorities = load(schema)
    }

    @Override
    public void visit(final SchemaItem schema, final DataTreeItem dataTree) {
        super.visit(schema, dataTree)
        if (!filter || filter.accept(dataTree))
            dataTree.schemaAuthorities = load(dataTree)
    }

    @Override
    public void visit(final SchemaItem schema, final EntityItem entity) {
        super.visit(schema, entity)
        if (!filter || filter.accept(entity))
            entity.schemaAuthorities = load(entity)
    }

    @Override
    public void visit(final SchemaItem schema, final RelationshipItem relationship) {
        super.visit(schema, relationship)
        if (!filter || filter.accept(relationship))
            relationship.schemaAuthorities = load(relationship)
    }

    Set<SchemaAuthority> load(final AbstractIjcSchemaMetadataItem item) {
        final def authorities = sql.rows("SELECT * FROM IJC_SCHEMA_AUTHORITIES WHERE SCHEMA_ID = ? AND ITEM_ID = ?",
            [item.schemaId, item.itemId])

        // An item with no rows gets an empty set rather than null, so every accepted item ends
        // with a non-null collection.
        if (!authorities)
            return [] as Set

        final def ret = [] as Set
        for (final def row in authorities) {
            final def auth = new SchemaAuthority(
                    schemaId : row.SCHEMA_ID,
                    itemId : row.ITEM_ID,
                    authority : row.AUTHORITY,
                    property : row.PROPERTY
            )
            ret << auth
            // Entries build up across all load calls and are never cleared here, so the map holds
            // every authority this visitor has loaded.
            loadedSchemaAuthorities["${auth.itemId}#${auth.authority}#${auth.property}"] = auth
        }

        return ret
    }


}
