/*
 * Yes-or-no test on a schema item; MetadataPatcherActionGenerator skips rejected items.
 */
package com.beldetia.t2p.util

import com.beldetia.t2p.schema.AbstractIjcSchemaMetadataItem

interface MetadataItemFilter {
    boolean accept(AbstractIjcSchemaMetadataItem item)
}
