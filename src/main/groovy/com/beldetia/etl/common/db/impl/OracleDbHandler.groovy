/*
 * Builds a Groovy Sql handler over an Oracle data source set up from a parameter map, after
 * filling in defaults and checking the required keys.
 */
package com.beldetia.etl.common.db.impl

import com.beldetia.etl.common.db.DefaultDbHandler
import groovy.sql.Sql
import oracle.jdbc.pool.OracleDataSource

class OracleDbHandler extends DefaultDbHandler {

    private def dsParams

    static DefaultDbHandler create(Map<String, Object> dsParams) {
        assert dsParams
        // These defaults replace any falsy value and are written into the caller's map, so a
        // portNumber of 0 becomes 1521.
        dsParams.driverType = dsParams.driverType ?: 'thin'
        dsParams.databaseName = dsParams.databaseName ?: 'orcl'
        dsParams.portNumber = dsParams.portNumber ?: 1521
        for (mandatory in ['serverName', 'user', 'password']) {
            assert dsParams[mandatory]
        }
        OracleDataSource source = new OracleDataSource()
        // every entry becomes a property of the data source
        dsParams.each { k, v ->
            source."$k" = v
        }
        new OracleDbHandler(db: new Sql(source), dsParams: dsParams)
    }

    /**
     * With an empty body, shutdown does nothing for this handler.
     */
    @Override
    void shutdown() {}
}
