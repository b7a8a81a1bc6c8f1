/*
 * Configures a pooled MySQL data source from a parameter map and wraps it in a Groovy Sql object,
 * which the returned handler holds along with the map.
 */
package com.beldetia.etl.common.db.impl

import com.beldetia.etl.common.db.DefaultDbHandler
import com.mysql.jdbc.jdbc2.optional.MysqlConnectionPoolDataSource
import groovy.sql.Sql

class MySqlDbHandler extends DefaultDbHandler {
    private def dsParams

    static DefaultDbHandler create(Map<String, Object> dsParams) {
        MysqlConnectionPoolDataSource ds = new MysqlConnectionPoolDataSource()
        // each entry is set as a property of the data source
        dsParams.each({k, v -> ds."$k" = v })
        new MySqlDbHandler(db: new Sql(ds), dsParams: dsParams)
    }

    /**
     * Shutdown does nothing here, so the pooled data source is left as it is.
     */
    @Override
    public void shutdown() {
    }
}
