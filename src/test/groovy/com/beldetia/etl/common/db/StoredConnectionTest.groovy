/*
 * Unit tests for parsing connection files and for composed SQL actions. Each rejection case runs
 * inside parseError and is matched against a message constant of StoredConnection. The other tests
 * cover the database folder of a local connection, splitting Oracle JDBC URLs, finding a
 * connection file packaged in a jar, and how a composed action joins its SQL and runs its
 * executors.
 */
package com.beldetia.etl.common.db

import com.beldetia.etl.common.db.impl.LocalStoredConnection
import com.beldetia.etl.common.db.impl.OracleStoredConnection

import org.junit.Test

import java.util.jar.JarOutputStream
import java.util.zip.ZipEntry

class StoredConnectionTest {

    /**
     * Returns null when the closure returns normally; exceptions other than
     * IllegalArgumentException propagate and fail the test.
     */
    static String parseError(Closure parse) {
        try {
            parse()
        } catch (IllegalArgumentException e) {
            return e.message
        }
        null
    }

    static Properties props(Map entries) {
        Properties p = new Properties()
        p.putAll(entries)
        p
    }

    @Test
    void parseRejectsBadFilesAndContent() {
        assert parseError { StoredConnection.parse((String) null) } == StoredConnection.NULL_FILE
        assert parseError { StoredConnection.parse('missing.ijs') } == StoredConnection.MISSING_FILE
        assert parseError { StoredConnection.parse('stubs/schema.sql') } == StoredConnection.WRONG_FORMAT
        assert parseError { StoredConnection.parse(props([:])) } == StoredConnection.MISSING_SCHEMA
        // The same local properties give LOCAL_NO_FILE without a File and LOCAL_NO_NAME with one,
        // so the file is checked before the name.
        assert parseError { StoredConnection.parse(props('schema.id': 'S1', 'database.local': 'true')) } == StoredConnection.LOCAL_NO_FILE
        assert parseError { StoredConnection.parse(props('schema.id': 'S1', 'database.local': 'true'), new File('x.ijs')) } == StoredConnection.LOCAL_NO_NAME
        assert parseError { StoredConnection.parse(props('schema.id': 'S1', 'database.driver': 'com.mysql.jdbc.Driver')) } == StoredConnection.MISSING_URL
        assert parseError { StoredConnection.parse(props('schema.id': 'S1', 'database.driver': 'org.h2.Driver')) } == StoredConnection.UNPARSABLE
        // Parsing this file succeeds, and the missing credentials only show up once createHandler
        // runs.
        assert parseError { StoredConnection.parse('stubs/oracle.ijs').createHandler() } == StoredConnection.PWD_UNAME_NOT_SET
    }

    @Test
    void parseFindsTheLocalDatabaseBesideARelativeFileAndSplitsOracleUrls() {
        def local = (LocalStoredConnection) StoredConnection.parse('stubs/source.ijs')
        // The relative source.ijs resolves to an absolute path under a folder named after the
        // file, source/db.
        assert local.databaseName == new File('stubs/source/db').absolutePath
        assert OracleStoredConnection.parseJDBCUrl('jdbc:oracle:thin:@db.example:1521:ORCL') ==
                [driverType: 'thin', databaseName: 'ORCL', portNumber: 1521, serverName: 'db.example']
    }

    @Test
    void parseReadsAFilePackagedInAnArchive() {
        // The stub goes into the jar under StoredConnection's package path, so a lookup relative
        // to that class can find it there.
        File jar = File.createTempFile('t2p', '.jar')
        jar.deleteOnExit()
        new JarOutputStream(jar.newOutputStream()).withStream { out ->
            out.putNextEntry(new ZipEntry('com/beldetia/etl/common/db/stubs/oracle.ijs'))
            out << new File('stubs/oracle.ijs').bytes
        }
        URL[] urls = [jar.toURI().toURL(), StoredConnection.protectionDomain.codeSource.location,
                      GroovyObject.protectionDomain.codeSource.location]
        // With the platform loader as parent, StoredConnection is loaded a second time from these
        // locations; the Groovy runtime jar is listed because that class needs it.
        def loader = new URLClassLoader(urls, ClassLoader.platformClassLoader)
        def parsed = loader.loadClass(StoredConnection.name).parse('stubs/oracle.ijs')
        // The reloaded class is not the Class this test compiled against, so parse is called
        // dynamically and the result is checked by its simple name.
        assert parsed.class.simpleName == 'OracleStoredConnection' && parsed.schemaId == 'S1'
    }

    @Test
    void composedActionRunsEachExecutorInOrder() {
        List calls = []
        def first = new SqlAction('first', 'delete from A', [1], { db -> calls << "first on $db" })
        def second = new SqlAction('second', 'delete from B', [2])
        def third = new SqlAction('third', 'delete from C', null, { db -> calls << "third on $db" })
        def composed = SqlAction.composedAction(first, second, third)
        composed.executor.call('db')
        // Only the executors that exist run, in argument order; second adds its SQL but makes no
        // call.
        assert calls == ['first on db', 'third on db']
        assert composed.sql.toString().endsWith('delete from A;\ndelete from B;\ndelete from C')
    }
}
