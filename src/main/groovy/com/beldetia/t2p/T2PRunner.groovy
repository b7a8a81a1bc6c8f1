/*
 * Command-line entry point that compares two databases described by stored connection files and
 * prints, or applies, the actions that bring the destination in line with the source. main parses
 * options, checks that both files exist, parses the two connections, stops unless their schema ids
 * match, reads any missing credentials from standard input, and stops unless both databases report
 * the same version. It then gives both handlers, the schema id and the user list to
 * MetadataPatcher, which generates the actions. By default the run is dry and only lists the
 * actions; with --apply each action is applied before its line is printed.
 */
package com.beldetia.t2p

import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.etl.common.db.StoredConnection
import com.beldetia.t2p.util.MetadataPatcher

import java.util.jar.Attributes
import java.util.jar.JarFile
import java.util.jar.Manifest
import java.util.logging.LogManager

import groovy.util.CliBuilder

class T2PRunner {

    static void main(String[]args) {
        T2PRunnerOptions opts = parseArgs(args)

        // parseArgs returns null after printing the version or the usage text; an empty argument
        // array also prints usage, because it has fewer than two positional arguments.
        if (!args || !opts) // version or usage was printed
            return

        if (!opts.log)
            // Resetting the log manager removes the configured handlers, so library logging stays
            // silent unless --log is given.
            LogManager.logManager.reset()

        if (!opts.inputFilesExists()) {
            if (!opts.sourceFileExists())
                println "Cannot find ${opts.source} file."
            if (!opts.destinationFileExists())
                println "Cannot find ${opts.destination} file."
            println 'Execution aborted.'
            return
        }

        try {
            def sourceConnection = StoredConnection.parse(opts.source)
            def destConnection = StoredConnection.parse(opts.destination)

            // The schema ids are compared before any credentials are requested, so a mismatch
            // never prompts the user.
            if (sourceConnection.schemaId != destConnection.schemaId) {
                println "Source and destination schema id must be the same! Source schema id is '$sourceConnection.schemaId' and destination schema id is '${destConnection.schemaId}'!"
                return
            }

            DefaultDbHandler sourceHandler
            DefaultDbHandler destHandler

            // Both prompts share one reader, so the source credentials are always read before the
            // destination ones, and standard input is closed once both are read.
            System.in.withReader { reader ->
                sourceHandler = readUsernameAndPasswordIfNeeded(reader, "source", sourceConnection)
                destHandler = readUsernameAndPasswordIfNeeded(reader, "destination", destConnection)
            }

            try {
                if (!SchemaVersionVerifier.hasSameVersion(sourceHandler, destHandler)) {
                    println "Source and destination JChem database version must be the same! Source database version is '${SchemaVersionVerifier.getVersion(sourceHandler)}' and destination database version is '${SchemaVersionVerifier.getVersion(destHandler)}'!"
                    return
                }
            }
            catch (Exception e) {
                // usually this means that the source and/or destination database connection is not yet closed
                println "Failed to verify database version, are the connections closed? Full stack trace written to error.log file. ${e.getClass().simpleName}: ${e.message}"
                // The full stack trace overwrites error.log in the working directory, while the
                // console gets only the exception class and message.
                new File("error.log").withWriter { e.printStackTrace(new PrintWriter(it)) }
                return
            }

            MetadataPatcher patcher = new MetadataPatcher()
            patcher.schemaId = sourceConnection.schemaId
            patcher.sourceDb = sourceHandler
            patcher.targetDb = destHandler
            patcher.users = opts.users

            def actions = patcher.generateActions()
            if (actions)
                println "Following actions ${opts.dryRun ? 'will be' : 'are'} performed${opts.dryRun ? ' (run again with --apply to perform the actions)' : ''}:\n"
            else
                println "Destination schema is already up to date"

            // Each action goes to applyActions in its own single-element list, so the printed
            // lines follow the order in which the actions were applied.
            for (action in actions) {
                if (!opts.dryRun)
                    patcher.applyActions([action])
                println " * " + (action.description ?: action)
            }
        } catch (IllegalArgumentException e) {
            println "The parameters aren't correct: ${e.message}"
            return
        }
    }

    /**
     * Prompts repeat until a non-empty line or the end of input is read, and only for the values
     * the stored connection says it needs. A connection error is printed and null is returned
     * instead of a handler.
     */
    private static DefaultDbHandler readUsernameAndPasswordIfNeeded(Reader reader, String which, StoredConnection source) {
        if (source.requiresUsername()) {
            def uname = null
            while (!uname) {
                print "${which} database username: "
                uname = reader.readLine()
                if (uname == null) break
            }
            source.setUsername(uname)
        }
        if (source.requiresPassword()) {
            def pwd = null
            while (!pwd) {
                print "${which} database password: "
                pwd = reader.readLine()
                if (pwd == null) break
            }
            source.setPassword(pwd)
        }
        try {
            return source.createHandler()
        } catch (Exception e) {
            println "Cannot connect to ${which} database: ${e.message}"
            return null
        }
    }

    /**
     * Builds the options from the command line. --users defaults to ['admin'], otherwise it is
     * split on commas with the whitespace around them dropped, so "tom , jerry" becomes [tom,
     * jerry]. dryRun is the negation of --apply. Exactly two positional arguments are required:
     * the source file, then the destination file.
     */
    private static T2PRunnerOptions parseArgs(String[] args) {
        CliBuilder cli = new CliBuilder(
                usage: "java -jar test2production.jar [options] source.ijs dest.ijs",
                header: "\nPrints difference between two databases without changing them. Supply source and destination ijs files. Those files are located in .config dir of your project.\n\n" +
                        "Use --apply to perform the real migration after you check the results. Use --user to specify for which uses the custom items and views should be migrated.\n\n"
        )
        cli._ longOpt: 'version', 'prints current version of the tool'
        cli._ longOpt: 'apply', 'perform the migration instead of printing the schema diff'
        cli._ longOpt: 'users', args: 1, 'comma separated list of users e.g. "tom,jerry"'
        cli._ longOpt: 'log', 'shows extra logging messages'

        def options = cli.parse(args)
        if (options.version) {
            // Groovy resolves version to the static getVersion method.
            println "IJC Test to Production Migration Tool v.${version}"
            return null
        }
        def users = options.users
        if (!users)
            users = ['admin']
        else
            users = users.split(/\s*,\s*/)
        def arguments = options.arguments()
        if (arguments.size() != 2) {
            cli.usage()
            return null
        } else {
            return new T2PRunnerOptions(
                    source: arguments[0],
                    destination: arguments[1],
                    users: users,
                    dryRun: !options.apply,
                    log: options.log
            )
        }
    }

    /**
     * Scans every manifest visible to the context class loader and returns the
     * Implementation-Version of the first one whose Main-Class is this class. Manifests of other
     * jars are skipped, and an IllegalStateException is thrown when none matches.
     */
    private static getVersion() {
        Enumeration resEnum = Thread.currentThread().contextClassLoader.getResources(JarFile.MANIFEST_NAME)
        // An empty Enumeration is false in Groovy, so this fires when no manifest resource exists
        // at all.
        if (!resEnum)
            throw new IllegalStateException("Manifest file not found in the JAR!")
        for (URL url in resEnum) {
            String version = url.withInputStream { stream ->
                if (stream != null) {
                    Manifest manifest = new Manifest(stream)
                    Attributes mainAttribs = manifest.mainAttributes
                    String mainClass = mainAttribs.getValue("Main-Class")
                    if (mainClass != T2PRunner.name)
                        return null
                    String v = mainAttribs.getValue("Implementation-Version")
                    if (v != null)
                        return v
                }
                return null
            }
            if (version)
                return version
        }
        throw new IllegalStateException("Version information not found in the manifest file!")
    }
}
