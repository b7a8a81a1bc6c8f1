/*
 * Abstract message sink: subclasses supply both log overloads, and the final call overloads
 * forward to them.
 */
package com.beldetia.etl.common

import java.util.logging.Logger

/**
 * Sink for feedback messages, optionally with an exception.
 */
abstract class Feedback {
    /**
     * Shared default that writes through a java.util.logging logger named after this class.
     */
    static final Feedback DEFAULT = new LoggerFeedback(Logger.getLogger(Feedback.name))
    abstract void log(final Object message)
    abstract void log(final Object message, final Throwable th)
    // Lets an instance be invoked like a closure: feedback(message)
    final void call(final Object message) {
        log(message)
    }
    final void call(final Object message, final Throwable th) {
        log(message, th)
    }
}
