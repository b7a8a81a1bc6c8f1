/*
 * Test helper: copies the stubs/ connection files into a new temporary folder, creates the sample
 * Derby databases there with stubs/create-local-databases.groovy, and runs T2PRunner in process.
 */
package com.beldetia.t2p

import com.beldetia.etl.common.db.DefaultDbHandler
import com.beldetia.etl.common.db.impl.DerbyDbHandler

class TestDatabases {

    static File create() {
        File folder = File.createTempDir('t2p', '')
        folder.deleteOnExit()
        for (String name in ['source.ijs', 'destination.ijs']) {
            new File(folder, name).text = new File("stubs/${name}").text
        }
        new GroovyShell().run(new File('stubs/create-local-databases.groovy'), [folder.path] as String[])
        folder
    }

    static DefaultDbHandler open(File folder, String name) {
        DerbyDbHandler.create("${folder.path}${File.separator}${name}${File.separator}db")
    }

    static String run(String input, String... args) {
        PrintStream out = System.out
        InputStream inp = System.in
        def buffer = new ByteArrayOutputStream()
        System.out = new PrintStream(buffer, true)
        System.in = new ByteArrayInputStream(input.bytes)
        try {
            T2PRunner.main(args)
        } finally {
            System.out = out
            System.in = inp
        }
        buffer.toString()
    }
}
