/*
 * Holds one saved custom item as a plain bean, built through a positional constructor whose every
 * argument has a default. Generated equals, hashCode and clone cover the properties, while
 * toString leaves out the data text.
 */
package com.beldetia.t2p.custom

import groovy.transform.AutoClone
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

/**
 * Object wrapper for saved (custom) items created by the user.
 */
@ToString(excludes = "data")
@EqualsAndHashCode
@AutoClone
class CustomItem implements Cloneable {
    String id
    String schemaId
    String itemId
    String username
    String name
    String description
    String genericType
    String type
    String createdBy
    String lastChangedBy
    /**
     * Excluded from toString, so printing an item never shows this payload, yet it still counts in
     * equals and hashCode.
     */
    String data
    Date createdOn
    Date lastChangedOn
    int sharing
    Set<CustomItemSharing> sharingOptions

    /**
     * Defaults make Groovy emit overloads filled left to right, so CustomItem('a', 'b') sets id
     * and schemaId and leaves the rest null, 0 or an empty set.
     */
    CustomItem(String id = null,
               String schemaId = null,
               String itemId = null,
               String username = null,
               String name = null,
               String description = null,
               String genericType = null,
               String type = null,
               String createdBy = null,
               String lastChangedBy = null,
               String data = null,
               Date createdOn = null,
               Date lastChangedOn = null,
               int sharing = 0,
               Set<CustomItemSharing> sharingOptions = [] as Set) {
        this.id = id
        this.schemaId = schemaId
        this.itemId = itemId
        this.username = username
        this.name = name
        this.description = description
        this.genericType = genericType
        this.type = type
        this.createdBy = createdBy
        this.lastChangedBy = lastChangedBy
        this.data = data
        this.createdOn = createdOn
        this.lastChangedOn = lastChangedOn
        this.sharing = sharing
        // The set is stored as passed, not copied, and compares equal whatever its order.
        this.sharingOptions = sharingOptions
    }
}
