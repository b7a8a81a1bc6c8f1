/*
 * Walks IJC schema metadata items as a visitor and turns each one that passes the optional filter
 * into a queued SQL insert into IJC_SCHEMA. Each visit overload records its item, then hands
 * control back to the base visitor, so actions collect in the order the items are visited.
 */
package com.beldetia.t2p.util

import com.beldetia.etl.common.db.SqlAction
import com.beldetia.t2p.schema.AbstractIjcSchemaMetadataItem
import com.beldetia.t2p.schema.DataTreeItem
import com.beldetia.t2p.schema.EntityItem
import com.beldetia.t2p.schema.FieldItem
import com.beldetia.t2p.schema.MetadataItemVisitor
import com.beldetia.t2p.schema.RelationshipItem
import com.beldetia.t2p.schema.SchemaItem

import groovy.util.logging.Log

@Log
class MetadataMigratorActionGenerator extends MetadataItemVisitor {

    /**
     * When null, every item is accepted.
     */
    MetadataItemFilter filter

    static final String SQL_IJC_SCHEMA_ADD = '''/* MetadataMigratorActionGenerator */ insert into IJC_SCHEMA
        (SCHEMA_ID, ITEM_ID, ITEM_INDEX, GENERIC_TYPE, IMPL_TYPE, PARENT_ID, ITEM_VALUE, DESCRIPTION)
        values (?,?,?,?,?,?,?,null)'''

    /**
     * Grows with every processed item and is never cleared here.
     */
    List<SqlAction> actions = []

    void process(AbstractIjcSchemaMetadataItem i) {
        if (filter && !filter.accept(i)) { return }

        // The seven parameters map in order to the placeholders, and DESCRIPTION is always
        // inserted as null.
        SqlAction a = SqlAction.createInsertAction(SQL_IJC_SCHEMA_ADD,
            [i.schemaId, i.itemId, i.itemIndex, i.type.toString(), i.implType, i.parentId, i.itemValue])
        actions << a

        log.info "Added SQL action $a"
    }

    void visit(SchemaItem schema) {
        process schema
        // The insert is queued before the base visit runs, so this item's action precedes any
        // added during that call.
        super.visit(schema)
    }

    void visit(SchemaItem schema, EntityItem entity) {
        process entity
        super.visit(schema, entity)
    }

    void visit(EntityItem entity, FieldItem field) {
        process field
        super.visit(entity, field)
    }

    void visit(SchemaItem schema, RelationshipItem relationship) {
        process relationship
        super.visit(schema, relationship)
    }

    void visit(SchemaItem schema, DataTreeItem dataTree) {
        process dataTree
        super.visit(schema, dataTree)
    }
}
