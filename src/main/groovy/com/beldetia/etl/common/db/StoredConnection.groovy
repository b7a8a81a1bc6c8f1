/*
 * Turns an IJS file, which is an XML properties file, into a concrete stored connection. The
 * string overload finds the file, loads its properties and passes them, with the file, to the
 * two-argument parse. That parse checks schema.id and then builds a local, Oracle or MySQL
 * subclass. Username and password sit in mutable protected fields that subclasses can read once
 * the setters have been called.
 */
package com.beldetia.etl.common.db

import com.beldetia.etl.common.db.impl.LocalStoredConnection
import com.beldetia.etl.common.db.impl.MySqlStoredConnection
import com.beldetia.etl.common.db.impl.OracleStoredConnection

abstract class StoredConnection {
    static final String NULL_FILE = "File cannot be null!"
    static final String MISSING_FILE = "File doesn't exist!"
    static final String WRONG_FORMAT = "Wrong file format!"
    static final String LOCAL_NO_FILE = "Cannot create local database stored connection without knowing original file location!"
    static final String LOCAL_NO_NAME = "Cannot create local database stored connection without knowing original schema name!"
    static final String MISSING_SCHEMA = "Schema ID is missing in the IJS file!"
    static final String MISSING_URL = "Connection URL is missing in the IJS file!"
    static final String UNPARSABLE = "Unsupported IJS file content. Only local, MySql and Oracle databases are supported at this moment!"
    static final String PWD_UNAME_NOT_SET = "Connection reqires username and password but it wasn't set yet!"

    final String schemaId
    protected String password
    protected String username

    protected StoredConnection(String schemaId) {
        this.@schemaId = schemaId
    }

    static StoredConnection parse(String ijsFile){
        if (!ijsFile)
            throw new IllegalArgumentException(NULL_FILE)
        // A classpath resource with this name takes priority over a filesystem file, and only the
        // filesystem path is checked for existence.
        URL url = StoredConnection.getResource ijsFile
        File file = null
        if (url)
            file = url.protocol == 'file' ? new File(url.toURI()) : null
        else {
            file = new File(ijsFile)
            if (!file.exists())
                throw new IllegalArgumentException(MISSING_FILE)
        }
        Properties props = new Properties()
        try {
            (file ?: url).withInputStream { is ->
                props.loadFromXML is
            }
        } catch (InvalidPropertiesFormatException e){
            throw new IllegalArgumentException(WRONG_FORMAT, e)
        }

        parse(props, file)
    }

    static StoredConnection parse(Properties props){
        // With no original file, properties describing a local database always fail with
        // LOCAL_NO_FILE, so only Oracle and MySQL entries can be built this way.
        parse(props, null)
    }

    static StoredConnection parse(Properties props, File originalFile){
        String schemaId = props['schema.id']
        if (!schemaId)
            throw new IllegalArgumentException(MISSING_SCHEMA)
        // Under Groovy truth any non-empty value counts, so even the text "false" selects the
        // local branch.
        if (props.get('database.local')) {
            if (!originalFile)
                throw new IllegalArgumentException(LOCAL_NO_FILE)
            String schemaName = props['schema.name']
            if (!schemaName)
                throw new IllegalArgumentException(LOCAL_NO_NAME)
            // The database path sits beside the IJS file, so /data/app.ijs with schema.name shop
            // gives /data/shop/db on Unix.
            return new LocalStoredConnection(schemaId, "${originalFile.absoluteFile.parentFile.absolutePath}${File.separator}${schemaName}${File.separator}db")
        } else {
            // The driver class name must match exactly; any other driver, or none, falls through
            // to UNPARSABLE.
            if (props['database.driver'] == "oracle.jdbc.driver.OracleDriver"){
                String url = props['database.url']
                if (!url)
                    throw new IllegalArgumentException(MISSING_URL)
                return new OracleStoredConnection(schemaId, url)
            } else if (props['database.driver'] == "com.mysql.jdbc.Driver"){
                String url = props['database.url']
                if (!url)
                    throw new IllegalArgumentException(MISSING_URL)
                return new MySqlStoredConnection(schemaId, url)
            }
        }
        throw new IllegalArgumentException(UNPARSABLE)
    }

    abstract boolean requiresPassword()

    abstract boolean requiresUsername()

    abstract DefaultDbHandler createHandler()

    void setUsername(String username){
        // The @ operator writes the field directly instead of dispatching back through this
        // setter.
        this.@username = username
    }

    void setPassword(String password){
        this.@password = password
    }

}
