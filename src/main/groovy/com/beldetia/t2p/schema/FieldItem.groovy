package com.beldetia.t2p.schema

class FieldItem extends AbstractIjcSchemaMetadataItem {
    AbstractIjcSchemaMetadataItem.Types type = AbstractIjcSchemaMetadataItem.Types.FIELD
}
