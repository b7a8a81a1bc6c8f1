/*
 * Builds a schema description through closure-based builder methods: each creates an item, runs
 * the closure against it, requires a Groovy-truthy itemId, and stores it in the matching map under
 * that id.
 */
package com.beldetia.t2p.schema

class SchemaItem extends AbstractIjcSchemaMetadataItem {

    Types type = Types.SCHEMA

    Map<String, EntityItem> entities = [:]
    Map<String, RelationshipItem> relationships = [:]
    Map<String, DataTreeItem> datatrees = [:]

    RelationshipItem relationship(Closure c) {

        RelationshipItem rel = new RelationshipItem()
        if(c) {
            rel.with(c)
        }

        assert rel.itemId
        // A repeated itemId replaces the earlier item in the map, while the caller still receives
        // the new one.
        relationships[rel.itemId] = rel
        rel
    }


    EntityItem entity(Closure c) {

        EntityItem entity = new EntityItem()
        if(c) {
            entity.with(c)
        }

        assert entity.itemId
        entities[entity.itemId] = entity
        entity
    }


    DataTreeItem dataTree(Closure c) {

        DataTreeItem dt = new DataTreeItem()
        if(c) {
            dt.with(c)
        }

        assert dt.itemId
        datatrees[dt.itemId] = dt
        dt
    }
}
