/*
 * Models a trace as a service, method and tags; with the constructor protected, only subclasses
 * and these factories create instances.
 */
package com.stripe.jvmcore.loggingmodels

/**
 * Generic application trace, used for crashes and for flushing.
 */
open class ApplicationTrace protected constructor(
    val service: String,
    val method: String,
    val tags: Map<String, String> = emptyMap(),
) {
    /**
     * Each factory returns a new instance with empty tags.
     */
    companion object {
        fun crash() = ApplicationTrace(
            service = "ApplicationTrace",
            method = "crash",
        )
        fun flush() = ApplicationTrace(
            service = "ApplicationTrace",
            method = "flush",
        )
    }
}
