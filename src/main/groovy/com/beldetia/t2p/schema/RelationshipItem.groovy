/*
 * Metadata item whose type property is initialised to Types.RELATIONSHIP, marking it as a
 * relationship.
 */
package com.beldetia.t2p.schema

class RelationshipItem extends AbstractIjcSchemaMetadataItem {
    Types type = Types.RELATIONSHIP
}
