/*
 * Wraps a Groovy Sql connection in a handler built through the static factory, which assigns the
 * db property using Groovy's named-argument constructor.
 */
package com.beldetia.etl.common.db

import groovy.sql.Sql
import java.util.logging.Logger

class DefaultDbHandler {
    Sql db
    String indent = "    "
    
    private static final transient Logger log  = Logger.getLogger(DefaultDbHandler.class.getName())
    
    
    /**
     * Creates a DbHandler object with the given Sql object
     */
    static DefaultDbHandler create(Sql db) {
        new DefaultDbHandler(db: db)
    }
    
    void shutdown() {
    }
}
