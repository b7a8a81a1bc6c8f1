/*
 * Wraps an embedded Derby database in a Groovy Sql handler: create configures the data source,
 * optionally having Derby create the database on first connection, and shutdown closes that
 * database by reconnecting with the shutdown attribute.
 */
package com.beldetia.etl.common.db.impl

import com.beldetia.etl.common.db.DefaultDbHandler
import groovy.sql.Sql
import java.sql.SQLException
import javax.sql.DataSource
import org.apache.derby.jdbc.EmbeddedDataSource
import org.apache.derby.jdbc.EmbeddedDataSource40

class DerbyDbHandler extends DefaultDbHandler {
    
    private String databaseName
    private boolean create

    static DefaultDbHandler create(String databaseName, boolean create=false) {
        EmbeddedDataSource dataSource = new EmbeddedDataSource40()
        dataSource.databaseName = databaseName
        if(create) {
            dataSource.createDatabase = 'create'
        }
        return new DerbyDbHandler(db: new Sql(dataSource), databaseName: databaseName, create: create)
    }

    @Override
    void shutdown() {
        DataSource ds = db.getDataSource()
        if(ds && ds instanceof EmbeddedDataSource) {
            ds.setShutdownDatabase('shutdown')
            try {
                // Opening a connection with the shutdown attribute set is what makes Derby close
                // the database; the connection itself is never used.
                ds.getConnection()
            }
            // Derby signals a completed shutdown with an SQLException
            catch (SQLException e) {}
        }
    }
}
