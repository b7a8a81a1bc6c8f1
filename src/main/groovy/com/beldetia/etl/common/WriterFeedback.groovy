/*
 * Prints each message as a line on a Writer, followed by the full stack trace when a throwable is
 * given.
 */
package com.beldetia.etl.common

class WriterFeedback extends Feedback {
    private final PrintWriter writer
    WriterFeedback(final Writer w) {
        // Reuses a PrintWriter it is given instead of wrapping it again.
        this.writer = (w instanceof PrintWriter) ? w : new PrintWriter(w)
    }
    @Override
    void log(final Object message) {
        writer.println(message)
    }
    @Override
    void log(final Object message, final Throwable th) {
        writer.println(message)
        th.printStackTrace(writer)
    }
}
