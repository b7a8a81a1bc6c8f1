/*
 * Value holder linking an authority string to a property of an item within a schema; equality,
 * hash code and toString come from its four properties.
 */
package com.beldetia.t2p.schema

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

@EqualsAndHashCode
@ToString
class SchemaAuthority {
    
    String schemaId
    String itemId
    String property
    String authority
    
    /**
     * Every parameter defaults to null, so callers may pass none or only the leading arguments.
     */
    SchemaAuthority(String schemaId = null, String itemId = null, String property = null, String authority = null) {
        this.schemaId = schemaId
        this.itemId = itemId
        this.property = property
        this.authority = authority
    }
    
}
