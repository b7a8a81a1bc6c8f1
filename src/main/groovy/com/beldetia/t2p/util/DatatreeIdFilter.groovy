/*
 * Restricts schema metadata, view and custom items to one data tree id. Equality and hashing use
 * only that id.
 */
package com.beldetia.t2p.util

import com.beldetia.t2p.custom.CustomItem
import com.beldetia.t2p.custom.CustomItemFilter
import com.beldetia.t2p.schema.AbstractIjcSchemaMetadataItem
import com.beldetia.t2p.schema.DataTreeItem
import com.beldetia.t2p.views.ViewItem
import com.beldetia.t2p.views.ViewItemFilter

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

@ToString
@EqualsAndHashCode(includes=['datatreeId'])
public class DatatreeIdFilter implements MetadataItemFilter, ViewItemFilter, CustomItemFilter {

    String datatreeId

    DatatreeIdFilter(String datatreeId = null) { this.datatreeId = datatreeId }

    boolean accept(AbstractIjcSchemaMetadataItem item) {
        // Only DataTreeItem instances are matched by id; every other metadata item passes.
        return !(item instanceof DataTreeItem) || item.itemId == this.datatreeId
    }
    boolean accept(final ViewItem item) {
        // With the default null id, only views whose dataTreeId is null match.
        return item.dataTreeId == this.datatreeId
    }
    boolean accept(final CustomItem item) {
        // VIEW items, and SCRIPT items whose schemaId differs from itemId, must match by itemId;
        // all other custom items pass.
        if (item.genericType == 'VIEW') {
            return item.itemId == this.datatreeId
        } else if (item.genericType == 'SCRIPT' && item.schemaId != item.itemId) {
            return item.itemId == this.datatreeId
        }
        return true
    }
}
