/*
 * Routes feedback to a java.util.logging Logger: plain messages at INFO, messages with a throwable
 * at WARNING.
 */
package com.beldetia.etl.common

import java.util.logging.Logger

class LoggerFeedback extends Feedback {
    private final Logger log
    LoggerFeedback(final Logger log) {
        this.log = log
    }
    @Override
    void log(final Object message) {
        log.info(message?.toString())
    }
    @Override
    void log(final Object message, final Throwable th) {
        // Keeps only the throwable's message and drops its stack trace.
        log.warning("${message?.toString()}, exception: ${th.message}")
    }
}
