/*
 * Runs the packaged jar with --version and checks the printed title and a zero exit code.
 */
package com.beldetia.t2p

import org.junit.Test

class VersionIT {

    @Test
    void versionComesFromThePackagedManifest() {
        def process = ['java', '-jar', 'target/test2production.jar', '--version'].execute()
        assert process.text.trim() == 'IJC Test to Production Migration Tool v.1.0.0'
        assert process.waitFor() == 0
    }
}
