/*
 * Forwards named events to Flutter through a shared EventSink, packing the name, the data and an
 * optional error map into one map. Events sent while no sink is set are dropped.
 */
package com.norvilin.twilio_voice

import com.twilio.voice.CallException
import com.twilio.voice.VoiceException
import io.flutter.plugin.common.EventChannel

/**
 * EventEmitter emits events to the Flutter side
 */
open class EventEmitter {
    companion object {
        private var instance: EventEmitter? = null
        fun getInstance(): EventEmitter {
            if (instance == null) instance = EventEmitter()
            return instance!!
        }
    }

    var eventSink: EventChannel.EventSink? = null

    /**
     * A null exception gives a null error entry, otherwise a map of its code and message.
     */
    fun errorToMap(e: VoiceException?): Map<String, Any?>? =
        if (e == null) null else mapOf(
            "code" to e.errorCode,
            "message" to e.message
        )

    fun sendEvent(name: String, data: Any, e: CallException? = null) {
        eventSink?.success(mapOf("name" to name, "data" to data, "error" to errorToMap(e)))
    }
}
