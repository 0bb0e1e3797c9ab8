/*
 * Holds one process-wide, mutable call id, which is null until some code assigns it.
 */
package com.norvilin.twilio_voice

object CallIdStore {
    var callId: String? = null
}
