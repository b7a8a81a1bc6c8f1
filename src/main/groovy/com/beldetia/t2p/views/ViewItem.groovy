/*
 * Holds one view record as plain mutable string and integer properties, with no behaviour of its
 * own. Groovy transforms generate toString, equals and hashCode over these properties, and a clone
 * method, so two items with the same field values compare equal.
 */
package com.beldetia.t2p.views

import groovy.transform.AutoClone
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

/**
 * Class for the view entity.
 */
@ToString
@EqualsAndHashCode
@AutoClone
class ViewItem implements Cloneable{
    /**
     * Data schema id of the view
     */
    String schemaId

    /**
     * Database id of the view
     */
    String dataTreeId

    /**
     * Owner of the view
     */
    String username

    /**
     * ID of the view
     */
    String id

    /**
     * User defined name of the view
     */
    String name

    /**
     * User defined description about the view
     */
    String description

    /**
     * Type of the view
     */
    String type

    /**
     * Config string of the view
     */
    String config

    /**
     * Index of the view
     */
    Integer index

    /**
     * Shared field of the view
     */
    Integer sharing

    /**
     * Groovy expands the default arguments into overloaded constructors, so callers may pass only
     * a leading run of values in this order, and every omitted trailing field stays null.
     */
    ViewItem(
            final String schemaId = null,
            final String dataTreeId = null,
            final String username = null,
            final String id = null,
            final String name = null,
            final String description = null,
            final String type = null,
            final String config = null,
            final Integer index = null,
            final Integer sharing = null){
        // The this prefix is required because each parameter shadows the property of the same
        // name.
        this.schemaId = schemaId
        this.dataTreeId = dataTreeId
        this.username = username
        this.id = id
        this.name = name
        this.description = description
        this.type = type
        this.config = config
        this.index = index
        this.sharing = sharing
    }
}
