/*
 * Holds four String properties as a value object, with AST transforms generating cloning,
 * toString, equals and hashCode over them.
 */
package com.beldetia.t2p.custom

import groovy.transform.AutoClone
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

@AutoClone
@ToString
@EqualsAndHashCode
class CustomItemSharing implements Cloneable {
	String authority
	String priv
	String schemaId
	String customItemId

	/**
	 * The default values let callers pass zero to four leading arguments by position, and any
	 * omitted ones stay null.
	 */
	CustomItemSharing(String authority = null, String priv = null, String schemaId = null, String customItemId = null) {
		this.authority = authority
		this.priv = priv
		this.schemaId = schemaId
		this.customItemId = customItemId
	}
}
