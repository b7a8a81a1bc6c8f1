/*
 * Schema metadata item whose only own state is its DATATREE type.
 */
package com.beldetia.t2p.schema

/**
 * DataTreeItem class
 */
class DataTreeItem extends AbstractIjcSchemaMetadataItem {

    Types type = Types.DATATREE

}
