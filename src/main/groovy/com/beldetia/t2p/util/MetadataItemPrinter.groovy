/*
 * Builds an indented plain-text outline of schema metadata by overriding each visitor callback to
 * append one line for the visited item and then passing control to the base visitor's method.
 * Depth is fixed per callback: schema 0, entity, relationship and data tree 1, field 2. All lines
 * collect in one shared buffer.
 */
package com.beldetia.t2p.util

import com.beldetia.t2p.schema.AbstractIjcSchemaMetadataItem
import com.beldetia.t2p.schema.DataTreeItem
import com.beldetia.t2p.schema.EntityItem
import com.beldetia.t2p.schema.FieldItem
import com.beldetia.t2p.schema.MetadataItemVisitor
import com.beldetia.t2p.schema.RelationshipItem
import com.beldetia.t2p.schema.SchemaItem

class MetadataItemPrinter extends MetadataItemVisitor {
    /**
     * Holds the output of every visit and is never cleared here, so reusing one printer appends to
     * earlier output.
     */
    def builder = new StringBuilder()
    String indentString = "  "

    void process(final AbstractIjcSchemaMetadataItem item, final int indent) {
        // The prefix repeats indentString indent times, so depth 2 with the default gives four
        // spaces.
        builder.append(indentString*indent).append("${item.type}: ID = ${item.itemId} IMPL = ${item.implType}\n")
    }

    @Override
    void visit(final SchemaItem schema) {
        process(schema,0)
        // Appending before the super call puts the schema line ahead of any line the base visit
        // produces.
        super.visit(schema)
    }

    @Override
    void visit(final SchemaItem schema, final EntityItem entity) {
        process(entity,1)
        super.visit(schema, entity)
    }

    @Override
    void visit(final EntityItem entity, final FieldItem field) {
        process(field,2)
        super.visit(entity, field)
    }

    @Override
    void visit(final SchemaItem schema, final RelationshipItem relationship) {
        // Relationships and data trees share the entity depth of 1.
        process(relationship,1)
        super.visit(schema, relationship)
    }

    @Override
    void visit(final SchemaItem schema, final DataTreeItem dataTree) {
        process(dataTree,1)
        super.visit(schema, dataTree)
    }

}
