/*
 * Re-stamps a schema and its items with one new schema id, passed in at construction. The schema
 * item's own ids and the id attribute inside its stored value are rewritten first, then the base
 * visitor runs. Data trees, entities and relationships directly under the schema get both schemaId
 * and parentId set to the new id. Fields, custom items and view items get only schemaId.
 */
package com.beldetia.t2p.util

import com.beldetia.t2p.custom.CustomItem
import com.beldetia.t2p.custom.CustomItemVisitor
import com.beldetia.t2p.schema.DataTreeItem
import com.beldetia.t2p.schema.EntityItem
import com.beldetia.t2p.schema.FieldItem
import com.beldetia.t2p.schema.MetadataItemVisitor
import com.beldetia.t2p.schema.RelationshipItem
import com.beldetia.t2p.schema.SchemaItem
import com.beldetia.t2p.views.ViewItem
import com.beldetia.t2p.views.ViewItemVisitor

class SchemaModifier extends MetadataItemVisitor implements CustomItemVisitor, ViewItemVisitor {
    final String newId

    SchemaModifier(String newId) {
        this.newId = newId
    }

    @Override
    void visit(SchemaItem schema) {
        schema.schemaId = newId
        schema.itemId = newId
        // rewrite the id attribute held in the item value
        schema.itemValue = schema.itemValue.replaceAll(' id=\"[^\"]*\" ', " id=\"" + newId + "\" ")
        super.visit(schema)
    }

    @Override
    void visit(EntityItem entity, FieldItem field) {
        // The field's parentId is not touched, so the field stays linked to its entity.
        field.schemaId = newId
        super.visit(entity, field)
    }

    @Override
    void visit(SchemaItem schema, DataTreeItem dataTree) {
        dataTree.schemaId = newId
        dataTree.parentId = newId
        super.visit(schema, dataTree)
    }

    @Override
    void visit(SchemaItem schema, EntityItem entity) {
        entity.schemaId = newId
        entity.parentId = newId
        super.visit(schema, entity)
    }

    @Override
    void visit(SchemaItem schema, RelationshipItem relationship) {
        relationship.schemaId = newId
        relationship.parentId = newId
        super.visit(schema, relationship)
    }

    @Override
    void visit(CustomItem item) {
        // No base call follows, so only this item's schemaId changes.
        item.schemaId = newId
    }

    @Override
    void visit(ViewItem item) {
        item.schemaId = newId
    }
}
