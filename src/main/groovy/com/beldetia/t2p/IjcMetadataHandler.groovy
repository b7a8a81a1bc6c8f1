/*
 * Reads every IJC_SCHEMA row for one schema id and turns them into a tree of schema metadata
 * items. buildItemData first indexes the rows by item id into IjcSchemaRow entries, each holding
 * its column values and the ids of its children grouped by generic type. processItems then walks
 * that index down from the schema's own row, building entities with their fields, then
 * relationships, then data trees. The index is built once, before any process method runs, and the
 * process methods only read from it.
 */
package com.beldetia.t2p

import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.t2p.schema.AbstractIjcSchemaMetadataItem
import com.beldetia.t2p.schema.DataTreeItem
import com.beldetia.t2p.schema.EntityItem
import com.beldetia.t2p.schema.FieldItem
import com.beldetia.t2p.schema.RelationshipItem
import com.beldetia.t2p.schema.SchemaItem
import com.beldetia.t2p.util.DataTypesHelper

import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

import java.util.logging.Logger

class IjcMetadataHandler {

    DefaultDbHandler dbCtx

    private static final Logger log = Logger.getLogger(IjcMetadataHandler.name)

    /**
     * The handler's only state is the database context, so a new instance per call is enough.
     */
    static IjcMetadataHandler create(final DefaultDbHandler dbCtx) {
        return new IjcMetadataHandler(dbCtx: dbCtx)
    }

    /**
     * A null datatreeId keeps every data tree of the schema.
     */
    SchemaItem buildSchemaItems(String schemaId, String datatreeId=null) {
        Map data = buildItemData(schemaId)
        return processItems(schemaId, datatreeId, data)
    }

    protected Map<String, IjcSchemaRow> buildItemData(String schemaId) {
        Map<String, IjcSchemaRow> data = [:]

        def sql = "select * from IJC_SCHEMA where SCHEMA_ID = ${schemaId}"
        log.info "Retrieving data using SQL: ${sql}"

        Integer i = 0
        dbCtx.db.eachRow(sql) { row ->

            log.finest "found row ${i}: ${row}"

            String itemId = row[AbstractIjcSchemaMetadataItem.Columns.ITEM_ID.toString()]
            String parentId = row[AbstractIjcSchemaMetadataItem.Columns.PARENT_ID.toString()]

            // Rows can arrive in any order, so a placeholder entry is made for a parent not yet
            // seen. A child can then register with its parent early, and when the parent's own row
            // arrives it fills in that same entry, keeping the children already added.
            IjcSchemaRow myRow = data[itemId]
            IjcSchemaRow parentRow = data[parentId]

            if (parentRow == null) {
                log.fine "Creating new parent item for ${parentId}"
                parentRow = new IjcSchemaRow()
                data.put(parentId, parentRow)
            }
            if (myRow == null) {
                log.fine "Creating new child item for ${itemId}"
                myRow = new IjcSchemaRow()
                data.put(itemId, myRow)
            }

            Map columns = [:]

            // Every column is copied, and columns flagged as string pass through
            // DataTypesHelper.readText first.
            AbstractIjcSchemaMetadataItem.Columns.values().each { col ->
                if (col.string) {
                    columns[col.name()] = DataTypesHelper.readText(row[col.name()])
                } else {
                    columns[col.name()] = row[col.name()]
                }
            }

            // Only data is replaced, so children added while this entry was still a placeholder
            // survive.
            myRow.data = columns

            log.finer "data is ${myRow.data}"

            // The schema row is the root and is not listed under its parent. For example, a schema
            // row S with parent P leaves P as an entry with no data and no children.
            if (itemId != schemaId) {
                parentRow.addChild(row[AbstractIjcSchemaMetadataItem.Columns.GENERIC_TYPE.toString()], itemId)
            }

            // The counter only numbers rows in the log.
            i++
        }

        log.info "Created IjcSchemaRow map with ${data.size()} items"

        return data
    }

    private SchemaItem processItems(String schemaId, String datatreeId, Map<String, IjcSchemaRow> data) {
        log.info "Looking at dfSchema ${schemaId}"
        def s = data.get(schemaId)
        // Without a row for the schema itself the build stops on this assert.
        assert(s != null)

        def schema = new SchemaItem()
        schema.schemaId = schemaId
        schema.itemId = schemaId
        // The schema item is filled field by field rather than through populateItem, so its
        // parentId is never set.
        schema.itemIndex = s.data[AbstractIjcSchemaMetadataItem.Columns.ITEM_INDEX.toString()]
        schema.implType = s.data[AbstractIjcSchemaMetadataItem.Columns.IMPL_TYPE.toString()]
        schema.description = s.data[AbstractIjcSchemaMetadataItem.Columns.DESCRIPTION.toString()]
        schema.itemValue = s.data[AbstractIjcSchemaMetadataItem.Columns.ITEM_VALUE.toString()]

        processEntities(schema, data)
        processRelationships(schema, data)
        processDataTrees(schema, datatreeId, data)

        return schema
    }

    private void populateItem(AbstractIjcSchemaMetadataItem item, Map data) {
        // Copies the common columns onto any kind of item, and requires an item id.
        assert(data[AbstractIjcSchemaMetadataItem.Columns.ITEM_ID.toString()] != null)

        item.schemaId = data[AbstractIjcSchemaMetadataItem.Columns.SCHEMA_ID.toString()]
        item.itemId = data[AbstractIjcSchemaMetadataItem.Columns.ITEM_ID.toString()]
        item.itemIndex = data[AbstractIjcSchemaMetadataItem.Columns.ITEM_INDEX.toString()]
        item.parentId = data[AbstractIjcSchemaMetadataItem.Columns.PARENT_ID.toString()]
        item.implType = data[AbstractIjcSchemaMetadataItem.Columns.IMPL_TYPE.toString()]
        item.description = data[AbstractIjcSchemaMetadataItem.Columns.DESCRIPTION.toString()]
        item.itemValue = data[AbstractIjcSchemaMetadataItem.Columns.ITEM_VALUE.toString()]
    }

    private void processEntities(
            SchemaItem schema,
            Map<String, IjcSchemaRow> data) {

        def schemaRow = data.get(schema.itemId)
        // Children are grouped under their GENERIC_TYPE value, so a schema with no entity rows
        // gives null here and the loop below is skipped.
        def entities = schemaRow.kids[AbstractIjcSchemaMetadataItem.Types.ENTITY.toString()]

        log.fine "Found ${entities?.size()} entities"

        entities?.each {

            log.fine "Looking at definition ${it}"

            def e = data.get(it)
            log.finer "handling definition ${it} ${e}"
            // The child's own row must carry the same generic type it was filed under.
            assert(e.data[AbstractIjcSchemaMetadataItem.Columns.GENERIC_TYPE.toString()] == AbstractIjcSchemaMetadataItem.Types.ENTITY.toString())

            EntityItem i = new EntityItem()
            populateItem(i, e.data)

            // Items are keyed by item id, so an id listed twice leaves one entry.
            schema.entities.put(i.itemId, i)

            // Fields are found through the entity's own child list, not the schema's.
            processFields(i, data)
        }
    }

    private void processFields(
            EntityItem entity,
            Map<String, IjcSchemaRow> data) {

        def entityRow = data.get(entity.itemId)
        def fields = entityRow.kids[AbstractIjcSchemaMetadataItem.Types.FIELD.toString()]

        log.fine "Found ${fields?.size()} fields for definition ${entity.itemId}"

        fields?.each {

            def f = data.get(it)
            log.finer "handling field ${it} ${f}"

            assert(f.data[AbstractIjcSchemaMetadataItem.Columns.GENERIC_TYPE.toString()] == AbstractIjcSchemaMetadataItem.Types.FIELD.toString())

            FieldItem i = new FieldItem()
            populateItem(i, f.data)

            entity.fields.put(i.itemId, i)
        }
    }

    private void processDataTrees(
            SchemaItem schema,
            String datatreeId,
            Map<String, IjcSchemaRow> data) {

        def schemaRow = data.get(schema.itemId)
        def dataTrees = schemaRow.kids[AbstractIjcSchemaMetadataItem.Types.DATATREE.toString()]

        log.fine "Found ${dataTrees?.size()} data trees"

        dataTrees?.each {

            def dt = data.get(it)
            log.finer "handling data tree ${it} ${dt}"

            assert(dt.data[AbstractIjcSchemaMetadataItem.Columns.GENERIC_TYPE.toString()] == AbstractIjcSchemaMetadataItem.Types.DATATREE.toString())

            DataTreeItem i = new DataTreeItem()
            populateItem(i, dt.data)

            // without a requested data tree id all data trees are taken
            if (datatreeId == null || datatreeId == i.itemId) {
                schema.datatrees.put(i.itemId, i)
            }
        }
    }

    private void processRelationships(
            SchemaItem schema,
            Map<String, IjcSchemaRow> data) {

        def schemaRow = data.get(schema.itemId)
        def relationships = schemaRow.kids[AbstractIjcSchemaMetadataItem.Types.RELATIONSHIP.toString()]

        log.fine "Found ${relationships?.size()} relationships"

        relationships?.each {

            def r = data.get(it)
            log.finer "handling relationship ${it} ${r}"

            assert(r.data[AbstractIjcSchemaMetadataItem.Columns.GENERIC_TYPE.toString()] == AbstractIjcSchemaMetadataItem.Types.RELATIONSHIP.toString())

            RelationshipItem i = new RelationshipItem()
            populateItem(i, r.data)

            schema.relationships.put(i.itemId, i)
        }
    }

    @EqualsAndHashCode
    @ToString(includePackage = true)
    class IjcSchemaRow {
        /**
         * Stays null for an entry that was only ever referenced as a parent.
         */
        Map<String, String> data

        /**
         * Maps a generic type to child item ids in row order. A repeated row adds its id again.
         */
        Map<String, List<String>> kids = [:]

        private void addChild(String type, String id) {
            List<String> l = kids[type]
            // A list is created the first time a type is seen.
            if (!l) {
                l = []
                kids[type] = l
            }
            l << id

            // This counts the types held, not the ids in the list.
            log.finest "${type} now has ${kids.size()} items"
        }
    }
}
