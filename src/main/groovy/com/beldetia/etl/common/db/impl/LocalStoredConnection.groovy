/*
 * Describes a stored connection to a named local Derby database that needs neither username nor
 * password and builds its handler through DerbyDbHandler.create.
 */
package com.beldetia.etl.common.db.impl

import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.etl.common.db.StoredConnection

class LocalStoredConnection extends StoredConnection {

    /**
    * Database name
    */
    final String databaseName

    /**
    * Constructor
    * @param schemaId
    * @param databaseName name of the Derby database
    */
    LocalStoredConnection(String schemaId, String databaseName) {
        super(schemaId)
        this.databaseName = databaseName
    }

    @Override
    boolean requiresPassword() { return false }

    @Override
    boolean requiresUsername() { return false }

    @Override
    DefaultDbHandler createHandler() {
        // The create flag stays at its default false, so the database must already exist.
        return DerbyDbHandler.create(databaseName)
    }

}
