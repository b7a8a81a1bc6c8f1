/*
 * ENTITY-type schema item holding field items keyed by itemId, each built by a configuring
 * closure.
 */
package com.beldetia.t2p.schema

/**
 * EntityItem class
 * Represents a collection of Fields
 */
class EntityItem extends AbstractIjcSchemaMetadataItem {

    Types type = Types.ENTITY
    Map<String, FieldItem> fields = [:]

    /**
     * Create nested Field object
     * Please note that itemId field is always Mandatory
     */
    FieldItem field(Closure closure) {
        FieldItem field = new FieldItem()
        if (closure) {
            field.with(closure)
        }
        // A field without itemId fails here and is never stored.
        assert field.itemId
        // A repeated itemId replaces the earlier field.
        fields.put(field.itemId, field)
        field
    }

}
