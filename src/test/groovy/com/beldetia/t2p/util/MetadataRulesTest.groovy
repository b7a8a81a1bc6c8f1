/*
 * Tests of reading, rewriting and copying schema metadata on fresh Derby copies of the sample
 * databases, plus checks of filters and value conversion that need no database. Every test that
 * uses a database makes its own folder through TestDatabases.create, because patching and
 * migrating write to the destination. The assertions rely on the sample data: schema S1 with
 * entities E1 and E2, fields F1 to F3, relationship R1 and data tree DT1.
 */
package com.beldetia.t2p.util

import com.beldetia.t2p.IjcMetadataHandler
import com.beldetia.t2p.TestDatabases
import com.beldetia.t2p.custom.CustomItem
import com.beldetia.t2p.schema.DataTreeItem
import com.beldetia.t2p.schema.EntityItem
import com.beldetia.t2p.views.ViewItem

import javax.sql.rowset.serial.SerialClob
import java.sql.Timestamp

import oracle.sql.TIMESTAMP
import org.junit.Test

class MetadataRulesTest {

    /**
     * Leaves out the VERSION row, which holds the database version rather than a schema item;
     * DESCRIPTION is not selected, so the final comparison ignores descriptions.
     */
    static final String SCHEMA_ROWS = """select SCHEMA_ID, ITEM_ID, ITEM_INDEX, GENERIC_TYPE, IMPL_TYPE, PARENT_ID, ITEM_VALUE
        from IJC_SCHEMA where ITEM_ID <> 'VERSION' order by ITEM_ID"""

    @Test
    void handlerBuildsTheSchemaTreeFromItsRows() {
        File folder = TestDatabases.create()
        def handler = IjcMetadataHandler.create(TestDatabases.open(folder, 'source'))
        def schema = handler.buildSchemaItems('S1')
        assert schema.itemValue == '<schema id="S1" name="demo" />' && schema.description == 'Demo schema'
        assert schema.entities.keySet() == ['E1', 'E2'] as Set
        assert schema.entities.E1.fields.keySet() == ['F1', 'F2'] as Set
        assert schema.entities.E2.fields.F3.parentId == 'E2'
        assert schema.relationships.R1.itemValue == '<relationship from="E1" to="E2" />'
        assert schema.datatrees.DT1.parentId == 'S1'
        // A data tree id that matches nothing gives an empty datatrees map rather than an error.
        assert handler.buildSchemaItems('S1', 'DT9').datatrees.isEmpty()
    }

    @Test
    void schemaModifierReStampsSchemaViewsAndCustomItems() {
        File folder = TestDatabases.create()
        // One SchemaModifier acts on schema items, views and custom items alike and re-stamps them
        // as S2.
        def modifier = new SchemaModifier('S2')
        def patcher = new MetadataPatcher(schemaId: 'S1', schemaPostprocessors: [modifier],
                viewItemsPostprocessors: [modifier], customItemsPostprocessors: [modifier],
                sourceDb: TestDatabases.open(folder, 'source'), targetDb: TestDatabases.open(folder, 'destination'))
        def actions = patcher.generateActions()
        ['Add ENTITY with ID E2', "Add VIEW 'Form' with ID V2", "Add CUSTOM ITEM 'Heavy' with ID C1"].each { description ->
            String binds = actions.find { it.description == description }.binds.toString()
            // The word-boundary patterns count S2 only as a whole token and require that no S1 be
            // left among the bind values of each added item.
            assert binds =~ /\bS2\b/ && !(binds =~ /\bS1\b/)
        }
        // The migrator, given the same modifier, writes the schema row under id S2, with S2 also
        // inside its XML value.
        new MetadataMigrator(schemaId: 'S1', schemaPostprocessors: [modifier], sourceDb: patcher.sourceDb, targetDb: patcher.targetDb).execute()
        assert patcher.targetDb.db.firstRow("select ITEM_VALUE from IJC_SCHEMA where ITEM_ID = 'S2'").ITEM_VALUE == '<schema id="S2" name="demo" />'
    }

    @Test
    void migratorCopiesTheSchemaAndReplacesItWithDeleteFirst() {
        File folder = TestDatabases.create()
        def source = TestDatabases.open(folder, 'source')
        def target = TestDatabases.open(folder, 'destination')
        new MetadataMigrator(schemaId: 'S1', sourceDb: source, targetDb: target).execute()
        // This copy does not delete first, so E8, F8 and F9, which exist only in the destination,
        // remain beside the copied rows.
        assert target.db.rows(SCHEMA_ROWS)*.ITEM_ID == ['DT1', 'E1', 'E2', 'E8', 'F1', 'F2', 'F3', 'F8', 'F9', 'R1', 'S1']
        assert target.db.firstRow("select ITEM_VALUE from IJC_SCHEMA where ITEM_ID = 'F1'").ITEM_VALUE == '<field name="Compound name" />'
        // User rows are copied along with the schema.
        assert target.db.rows("select * from IJC_USER where USERNAME = 'admin'")

        // The true argument makes the migrator delete first, so the destination ends up with
        // exactly the source rows.
        new MetadataMigrator(true).with { schemaId = 'S1'; sourceDb = source; targetDb = target; execute() }
        assert target.db.rows(SCHEMA_ROWS) == source.db.rows(SCHEMA_ROWS)
    }

    @Test
    void datatreeIdFilterMatchesDataTreesViewsAndDataTreeCustomItems() {
        def filter = new DatatreeIdFilter('DT1')
        assert filter.accept(new DataTreeItem(itemId: 'DT1')) && !filter.accept(new DataTreeItem(itemId: 'DT2'))
        // Items that are not data trees, such as this entity, pass whatever their id.
        assert filter.accept(new EntityItem(itemId: 'E1'))
        assert filter.accept(new ViewItem(dataTreeId: 'DT1')) && !filter.accept(new ViewItem(dataTreeId: 'DT2'))
        // A VIEW custom item is matched on its itemId; the SCRIPT cases below pass with itemId
        // equal to schemaId S1 and fail with DT2.
        assert filter.accept(new CustomItem(genericType: 'VIEW', itemId: 'DT1'))
        assert !filter.accept(new CustomItem(genericType: 'VIEW', itemId: 'DT2'))
        assert !filter.accept(new CustomItem(genericType: 'SCRIPT', schemaId: 'S1', itemId: 'DT2'))
        assert filter.accept(new CustomItem(genericType: 'SCRIPT', schemaId: 'S1', itemId: 'S1'))
    }

    @Test
    void dataTypesHelperConvertsColumnValues() {
        assert DataTypesHelper.readText(new SerialClob('F2 > 500'.toCharArray())) == 'F2 > 500'
        // An empty CLOB reads as null, not as an empty string, and other values are read through
        // their string form, so 5 becomes '5'.
        assert DataTypesHelper.readText(new SerialClob(new char[0])) == null
        assert DataTypesHelper.readText(5) == '5'
        Timestamp time = Timestamp.valueOf('2026-01-05 10:00:00')
        // An Oracle TIMESTAMP converts to an equal java.sql.Timestamp, and null stays null.
        assert DataTypesHelper.readTimestamp(new TIMESTAMP(time)) == time
        assert DataTypesHelper.readTimestamp((Object) null) == null
        try {
            // A date written as a string is not parsed; it is rejected with a message that names
            // the value and its class.
            DataTypesHelper.readTimestamp('2026-01-05')
            assert false
        } catch (IllegalArgumentException e) {
            assert e.message == 'Cannot convert 2026-01-05 of type class java.lang.String to java.util.Date!'
        }
    }
}
