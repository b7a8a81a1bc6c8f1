/*
 * Walks a source schema tree against the destination tree held in compareTo and queues the
 * IJC_SCHEMA actions that bring the destination in line: an insert for each accepted item the
 * destination lacks, an update for each whose stored columns differ, and, with doDeletes, a delete
 * for each accepted destination item the source lacks, an entity's fields before the entity.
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

class MetadataPatcherActionGenerator extends MetadataItemVisitor {

    static final String SQL_IJC_SCHEMA_UPDATE = '''/* MetadataPatcherActionGenerator */ update IJC_SCHEMA
        set ITEM_INDEX = ?, IMPL_TYPE = ?, PARENT_ID = ?, ITEM_VALUE = ?, DESCRIPTION = ?
        where SCHEMA_ID = ? and ITEM_ID = ?'''

    static final String SQL_IJC_SCHEMA_DELETE = '''/* MetadataPatcherActionGenerator */ delete from IJC_SCHEMA
        where SCHEMA_ID = ? and ITEM_ID = ?'''

    static final List<String> COMPARED = ['itemIndex', 'implType', 'parentId', 'itemValue', 'description']

    SchemaItem compareTo
    /**
     * When null, every item is accepted.
     */
    MetadataItemFilter filter
    boolean doDeletes = true
    List<SqlAction> actions = []

    void process(AbstractIjcSchemaMetadataItem item, AbstractIjcSchemaMetadataItem target) {
        if (filter && !filter.accept(item)) { return }

        SqlAction update = SqlAction.createUpdateAction(SQL_IJC_SCHEMA_UPDATE, [item.itemIndex, item.implType,
                item.parentId, item.itemValue, item.description, item.schemaId, item.itemId])
        if (!target) {
            // The insert leaves DESCRIPTION null; the update that follows writes it.
            SqlAction a = SqlAction.composedAction(SqlAction.createInsertAction(MetadataMigratorActionGenerator.SQL_IJC_SCHEMA_ADD,
                    [item.schemaId, item.itemId, item.itemIndex, item.type.toString(), item.implType, item.parentId, item.itemValue]), update)
            a.description = "Add ${item.type} with ID ${item.itemId}"
            actions << a
        } else if (COMPARED.any { item."$it" != target."$it" }) {
            update.description = "Update ${item.type} with ID ${item.itemId}"
            actions << update
        }
    }

    void delete(Map<String, AbstractIjcSchemaMetadataItem> targetItems, Map<String, AbstractIjcSchemaMetadataItem> sourceItems) {
        if (!doDeletes) { return }
        for (AbstractIjcSchemaMetadataItem item in targetItems.values()) {
            if (sourceItems.containsKey(item.itemId) || (filter && !filter.accept(item))) { continue }
            if (item instanceof EntityItem) {
                delete(item.fields, [:])
            }
            SqlAction a = SqlAction.createUpdateAction(SQL_IJC_SCHEMA_DELETE, [item.schemaId, item.itemId])
            a.description = "Delete ${item.type} with ID ${item.itemId}"
            actions << a
        }
    }

    void visit(SchemaItem schema) {
        process(schema, compareTo)
        super.visit(schema)
        delete(compareTo.entities, schema.entities)
        delete(compareTo.relationships, schema.relationships)
        delete(compareTo.datatrees, schema.datatrees)
    }

    void visit(SchemaItem schema, EntityItem entity) {
        EntityItem target = compareTo.entities[entity.itemId]
        process(entity, target)
        super.visit(schema, entity)
        if (target) {
            delete(target.fields, entity.fields)
        }
    }

    void visit(EntityItem entity, FieldItem field) {
        process(field, compareTo.entities[entity.itemId]?.fields?.get(field.itemId))
    }

    void visit(SchemaItem schema, RelationshipItem relationship) {
        process(relationship, compareTo.relationships[relationship.itemId])
    }

    void visit(SchemaItem schema, DataTreeItem dataTree) {
        process(dataTree, compareTo.datatrees[dataTree.itemId])
    }
}
