/*
 * Common state of every IJC_SCHEMA row: the stored columns, and the schema authorities loaded for
 * the item. Columns names the IJC_SCHEMA columns, marking those read as text; Types names the
 * GENERIC_TYPE values of the items of a schema tree.
 */
package com.beldetia.t2p.schema

abstract class AbstractIjcSchemaMetadataItem {

    enum Columns {
        SCHEMA_ID(true), ITEM_ID(true), ITEM_INDEX(false), GENERIC_TYPE(true), IMPL_TYPE(true),
        PARENT_ID(true), ITEM_VALUE(true), DESCRIPTION(true)

        final boolean string

        Columns(boolean string) {
            this.string = string
        }
    }

    enum Types {
        SCHEMA, ENTITY, FIELD, RELATIONSHIP, DATATREE
    }

    String schemaId
    String itemId
    Integer itemIndex
    String parentId
    String implType
    String description
    String itemValue
    Set<SchemaAuthority> schemaAuthorities = [] as Set
}
