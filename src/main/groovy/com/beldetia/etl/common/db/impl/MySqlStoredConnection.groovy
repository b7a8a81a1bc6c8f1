/*
 * Keeps a MySQL connection URL for a schema and, once a username and password are set, turns them
 * into a MySQL database handler.
 */
package com.beldetia.etl.common.db.impl

import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.etl.common.db.StoredConnection

class MySqlStoredConnection extends StoredConnection {
    final String connectionUrl


    MySqlStoredConnection(String schemaId, String connectionUrl) {
        super(schemaId)
        this.connectionUrl = connectionUrl
    }

    @Override
    boolean requiresPassword() {
        return true
    }

    @Override
    boolean requiresUsername() {
        return true
    }

    @Override
    public DefaultDbHandler createHandler() {
        // Groovy truth rejects null or empty strings, so both credentials must be non-empty.
        if(!(username && password)) {
            throw new IllegalArgumentException(PWD_UNAME_NOT_SET)
        }
        // Each key becomes a property name set on the pooled data source by MySqlDbHandler.create.
        def params = [:]
        params.url = connectionUrl
        params.user = username
        params.password = password
        return MySqlDbHandler.create(params)
    }

}
