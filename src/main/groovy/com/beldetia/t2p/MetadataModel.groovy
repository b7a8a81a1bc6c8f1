/*
 * Builds a metadata model through a closure DSL: create sets the id and runs the closure against
 * the model, where schema builds and attaches a SchemaItem.
 */
package com.beldetia.t2p

import com.beldetia.t2p.schema.SchemaItem

class MetadataModel {
    String schemaId
    SchemaItem ijcSchema

    static MetadataModel create(String schemaId, Closure closure) {
        MetadataModel m = new MetadataModel(schemaId: schemaId)
        if(closure){
            m.with(closure)
        }
        return m
    }

    SchemaItem schema(Closure closure) {
        // Only one schema per model; a second schema call fails with an AssertionError.
        assert ijcSchema==null
        SchemaItem schema = new SchemaItem()
        if(closure){
            schema.with(closure)
        }
        this.ijcSchema = schema
        return  schema
    }
}
