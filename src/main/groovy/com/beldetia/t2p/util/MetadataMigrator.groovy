/*
 * Copies one schema's metadata from a source database to a target database. It reads the schema
 * tree from the source, post-processes it and walks it with an action generator that collects SQL
 * actions. User and authority syncing is done before the visit. When deleteFirst is set, a delete
 * of the schema row is queued first. All actions then run in a single transaction on the target.
 */
package com.beldetia.t2p.util

import com.beldetia.etl.common.db.SqlAction
import com.beldetia.t2p.IjcMetadataHandler
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

import java.sql.SQLIntegrityConstraintViolationException
import java.util.logging.Level
import java.util.logging.Logger

@ToString
@EqualsAndHashCode(includes = ['deleteFirst'])
class MetadataMigrator extends MetadataPatcherSupport {
    boolean deleteFirst

    MetadataMigrator(boolean deleteFirst = false) {
        this.deleteFirst = deleteFirst
    }

    @Override
    void execute() {
        assert schemaId
        assert sourceDb
        assert targetDb

        final IjcMetadataHandler srcIjcHandler = IjcMetadataHandler.create(sourceDb)

        log.info('Reading data')
        def schema = srcIjcHandler.buildSchemaItems(schemaId)
        postprocessSchema(schema)

        log.info('Generating metadata tables creating actions')
        if (datatreeId) {
            metadataItemsFilters << new DatatreeIdFilter(datatreeId)
        }
        def visitor = new MetadataMigratorActionGenerator(filter: this)
        if (deleteFirst) {
            // Queued before the sync and visit actions so the old schema row is gone before the
            // new rows are inserted in the same transaction.
            visitor.actions << SqlAction.createUpdateAction('delete from IJC_SCHEMA where ITEM_ID = ?', [schema.itemId])
            log.info('Added action to delete dfSchema')
        }
        syncUsersAndAuthorities(visitor, schema)
        visitor.visit(schema)

        targetDb.db.withTransaction {
            visitor.actions.each { a ->
                log.fine("Executing action ${a}")
                try {
                    a.executor(targetDb.db)
                } catch (SQLIntegrityConstraintViolationException e) {
                    log.info("Cannot execute ${a} constrains violated - the item is already there!")
                }
            }
        }

        if (log.isLoggable(Level.INFO)) {
            log.info("Performed ${visitor.actions.size()} actions")
        }
    }

    private static final Logger log = Logger.getLogger(MetadataMigrator.class.name)
}
