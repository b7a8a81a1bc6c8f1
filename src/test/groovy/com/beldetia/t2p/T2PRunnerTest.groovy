/*
 * End-to-end tests of the command-line runner. Each test calls T2PRunner.main through
 * TestDatabases.run with scripted standard input and checks the captured output. One pair of Derby
 * databases is created per class for runs that change nothing. Tests that write to a database make
 * their own folder, so the shared pair keeps its starting data. EVERY_KIND holds the lines the
 * sample data must produce: users, authorities, schema items, schema authorities, views, custom
 * items and their sharing.
 */
package com.beldetia.t2p

import static com.beldetia.t2p.TestDatabases.run

import org.junit.BeforeClass
import org.junit.Test

class T2PRunnerTest {

    /**
     * Each entry is checked with contains, so neither the order of the entries nor any other
     * output line is tested.
     */
    static final List<String> EVERY_KIND = [
            'insert into IJC_USER', '[admin, S1]', 'insert into IJC_AUTHORITIES', '[ROLE_USER, Users, 2]',
            ' * Update FIELD with ID F1', ' * Add FIELD with ID F2', ' * Delete FIELD with ID F9',
            ' * Add ENTITY with ID E2', ' * Add RELATIONSHIP with ID R1', ' * Delete ENTITY with ID E8',
            " * Add SCHEMA AUTHORITY with AUTHORITY 'ROLE_ADMIN' and PROPERTY 'write' for ID E2",
            " * Delete SCHEMA AUTHORITY with AUTHORITY 'ROLE_USER' and PROPERTY 'read' for ID E8",
            " * Add VIEW 'Form' with ID V2", " * Update VIEW 'Grid' with ID V1",
            " * Add CUSTOM ITEM 'Heavy' with ID C1", " * Update CUSTOM ITEM 'Named' with ID C3",
            " * Add CUSTOM ITEM SHARING with AUTHORITY 'ROLE_USER' and PRIV 'read' for ID C1",
            " * Delete CUSTOM ITEM SHARING with AUTHORITY 'ROLE_USER' and PRIV 'read' for ID C3",
            " * Delete CUSTOM ITEM SHARING with AUTHORITY 'ROLE_ADMIN' and PRIV 'read' for ID C3"]

    /**
     * Created once in createDatabases and reused by every test that leaves the databases
     * unchanged.
     */
    static File shared

    @BeforeClass
    static void createDatabases() {
        shared = TestDatabases.create()
    }

    /**
     * Defaults to the shared folder; pass a folder from TestDatabases.create to get a private
     * copy.
     */
    static String source(File folder = shared) { new File(folder, 'source.ijs').path }

    static String destination(File folder = shared) { new File(folder, 'destination.ijs').path }

    @Test
    void noArgumentsOrOneArgumentPrintUsage() {
        assert run('').contains('usage: java -jar test2production.jar [options] source.ijs dest.ijs')
        // A single argument is still too few, and the usage text it prints lists the --apply
        // option.
        assert run('', source()).contains('--apply')
    }

    @Test
    void missingFileAbortsTheRun() {
        String out = run('', 'missing.ijs', destination())
        assert out.contains('Cannot find missing.ijs file.')
        assert out.contains('Execution aborted.')
    }

    @Test
    void differentSchemaIdsStopTheRun() {
        File other = new File(shared, 'other.ijs')
        // Only the schema id in the copied connection file changes; both databases stay as they
        // are.
        other.text = new File(source()).text.replace('>S1<', '>S2<')
        assert run('', other.path, destination()).contains(
                "Source and destination schema id must be the same! Source schema id is 'S2' and destination schema id is 'S1'!")
    }

    @Test
    void differentDatabaseVersionsStopTheRun() {
        // Uses a private copy because the destination's VERSION row is rewritten.
        File folder = TestDatabases.create()
        def handler = TestDatabases.open(folder, 'destination')
        handler.db.executeUpdate("update IJC_SCHEMA set ITEM_VALUE = ? where ITEM_ID = 'VERSION'", ['6.2'])
        // Shutting the handler down releases the Derby database before the runner opens it.
        handler.shutdown()
        assert run('', source(folder), destination(folder)).contains(
                "Source and destination JChem database version must be the same! Source database version is '6.1' and destination database version is '6.2'!")
    }

    @Test
    void dryRunListsEveryKindOfActionAndChangesNothing() {
        String out = run('', source(), destination())
        assert out.startsWith('Following actions will be performed (run again with --apply to perform the actions):')
        EVERY_KIND.each { assert out.contains(it) }
        // Without --users, Tom's view stays out of the listing; compare
        // usersLimitViewsAndCustomItems.
        assert !out.contains("'Tom's form'")
        // A dry run must write nothing, so a second run prints the same text once hash suffixes
        // such as @1a2b are stripped.
        assert run('', source(), destination()).replaceAll(/@\p{XDigit}+/, '') == out.replaceAll(/@\p{XDigit}+/, '')
    }

    @Test
    void applyBringsTheDestinationUpToDate() {
        File folder = TestDatabases.create()
        // Uses a private folder because --apply writes to the destination.
        String out = run('', '--apply', source(folder), destination(folder))
        assert out.startsWith('Following actions are performed:')
        EVERY_KIND.each { assert out.contains(it) }
        // After the changes are applied, a second dry run finds nothing left to do.
        assert run('', source(folder), destination(folder)).trim() == 'Destination schema is already up to date'
    }

    @Test
    void usersLimitViewsAndCustomItems() {
        // With --users tom, Tom's view and custom item appear, and items from the full listing
        // such as 'Grid' and 'Heavy' drop out.
        String out = run('', '--users', 'tom', source(), destination())
        assert out.contains(" * Add VIEW 'Tom's form' with ID V3")
        assert out.contains(" * Add CUSTOM ITEM 'Export' with ID C2")
        assert !out.contains("'Grid'") && !out.contains("'Heavy'")
    }

    @Test
    void mySqlSourceReadsCredentialsFromStandardInput() {
        // Each prompt reads one line of input and ends with no newline, so both prompts run
        // together at the start of the output.
        String out = run('t2p\nt2p\n', 'stubs/mysql.ijs', destination())
        assert out.startsWith('source database username: source database password: Following actions will be performed')
        EVERY_KIND.each { assert out.contains(it) }
    }

    @Test(timeout = 60000L)
    void endOfInputEndsTheCredentialPrompts() {
        // Both empty input and input that ends after the username must end the prompting; the
        // timeout fails the test if a prompt keeps waiting.
        ['', 'scott\n'].each {
            assert run(it, 'stubs/oracle.ijs', destination()).startsWith(
                    "source database username: source database password: Cannot connect to source database: Connection reqires")
        }
    }

    @Test
    void oracleSourceEndsInTheConnectionFailureMessage() {
        // The connection failure appears in the output as a version-check message, and the
        // SQLRecoverableException is written to error.log.
        String out = run('scott\ntiger\n', 'stubs/oracle.ijs', destination())
        assert out.startsWith('source database username: source database password: Failed to verify database version, are the connections closed?')
        assert new File('error.log').text.contains('SQLRecoverableException')
    }
}
