/*
 * Walks a schema's entities, relationships and data trees, and each entity's fields, through visit
 * hooks that do nothing until a subclass overrides them.
 */
package com.beldetia.t2p.schema

abstract class MetadataItemVisitor {
    void visit(SchemaItem schema) {
        schema.entities.values().each {visit(schema, it)}
        schema.relationships.values().each {visit(schema, it)}
        schema.datatrees.values().each {visit(schema, it)}
    }

    void visit(SchemaItem schema, EntityItem entity) {
        // A subclass overriding this must call super to still reach the entity's fields.
        entity.fields.values().each {FieldItem f -> visit(entity, f)}
    }

    void visit(EntityItem entity, FieldItem field) {
    }

    void visit(SchemaItem schema, RelationshipItem relationship) {
    }

    void visit(SchemaItem schema, DataTreeItem dataTree) {
    }
}
