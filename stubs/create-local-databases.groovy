/*
 * Stand-in for the host program that creates the metadata databases: makes the local Derby
 * databases of source.ijs and destination.ijs, source/db and destination/db, from schema.sql and
 * the sample data beside this script. They go beside this script, or into the folder given as the
 * first argument; an existing database there is left as it is.
 * Run: java -cp target/test2production.jar groovy.ui.GroovyMain stubs/create-local-databases.groovy [folder]
 */
import com.beldetia.etl.common.db.impl.DerbyDbHandler

File stubs = new File(getClass().protectionDomain.codeSource.location.toURI()).parentFile
File folder = new File(args ? args[0] : stubs.path)
for (String name in ['source', 'destination']) {
    File db = new File(folder, "${name}${File.separator}db")
    if (db.exists()) {
        println "${db} exists, left as it is"
        continue
    }
    def handler = DerbyDbHandler.create(db.path, true)
    for (String file in ['schema.sql', "${name}-data.sql"]) {
        new File(stubs, file).text.split(';').each { statement ->
            if (statement.readLines().any { !it.trim().startsWith('--') && it.trim() }) {
                handler.db.execute(statement)
            }
        }
    }
    handler.shutdown()
    println "Created ${db}"
}
