/*
 * Builds an Oracle database handler from a stored JDBC URL plus a username and password. The URL
 * is split into driver type, server, port and database name, and the credentials are added to
 * those parameters before they go to OracleDbHandler.create.
 */
package com.beldetia.etl.common.db.impl

import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.etl.common.db.StoredConnection

class OracleStoredConnection extends StoredConnection {
    final String connectionUrl

    OracleStoredConnection(String schemaId, String connectionUrl) {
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
    DefaultDbHandler createHandler() {
        // Groovy truth rejects both null and empty credentials before any URL parsing happens.
        if (!username || !password) {
            throw new IllegalArgumentException(PWD_UNAME_NOT_SET)
        }

        def params = parseJDBCUrl(connectionUrl)
        params.user = username
        params.password = password

        OracleDbHandler.create(params)
    }

    static Map<String, Object> parseJDBCUrl(String url) {
        assert url

        String[] parts = url.split(":")
        // Example: "jdbc:oracle:thin:@db1:1521:ORCL" gives six parts, driverType "thin",
        // serverName "db1", portNumber 1521, databaseName "ORCL"; any other colon count fails
        // here.
        assert parts.size() == 6

        // strip the leading '@' of the host part
        def server = parts[3].startsWith('@') ? parts[3][1..-1] : parts[3]

        // A non-numeric port makes toInteger throw.
        return [
                driverType  : parts[2],
                databaseName: parts[5],
                portNumber  : parts[4].toInteger(),
                serverName  : server
        ]
    }
}
