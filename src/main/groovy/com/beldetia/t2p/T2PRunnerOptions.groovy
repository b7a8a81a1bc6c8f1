/*
 * Holds one run's source and destination paths, user list, and dry-run and log flags, with value
 * equality over those fields, and checks that both paths resolve.
 */
package com.beldetia.t2p

import groovy.transform.EqualsAndHashCode

@EqualsAndHashCode
class T2PRunnerOptions {
    String source
    String destination
    List<String> users
    boolean dryRun
    boolean log


    /**
     * Every parameter has a default, so the options can be created empty and filled later through
     * the generated setters.
     */
    T2PRunnerOptions(String source = null,
                     String destination = null,
                     List<String> users = null,
                     boolean dryRun = false,
                     boolean log = false) {
        this.source = source
        this.destination = destination
        this.users = users
        this.dryRun = dryRun
        this.log = log
    }

    boolean inputFilesExists() {
        // Short-circuits, so the destination is only checked when the source exists.
        sourceFileExists() && destinationFileExists()
    }

    // A path counts as existing if it is a classpath resource or a file on disk
    boolean sourceFileExists() {
        this.class.getResource(source) || new File(source).exists()
    }

    boolean destinationFileExists() {
        this.class.getResource(destination) || new File(destination).exists()
    }

    String toString () {
       "com.beldetia.t2p.T2PRunnerOptions($source, $destination, $users, $dryRun, $log)"
    }
}
