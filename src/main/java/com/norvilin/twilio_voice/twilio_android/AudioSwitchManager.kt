/*
 * Builds one logging-enabled AudioSwitch on first request and returns that same object on every
 * later call. The manager itself is created lazily as a single companion-held instance, so the
 * context passed to the first getAudioSwitch call is the one the switch keeps.
 */
package com.norvilin.twilio_voice.twilio_android

import android.content.Context
import com.twilio.audioswitch.AudioSwitch

class AudioSwitchManager {
    private var audioSwitch: AudioSwitch? = null

    fun getAudioSwitch(context: Context): AudioSwitch {
        if (this.audioSwitch == null) {
            this.audioSwitch = AudioSwitch(context, loggingEnabled = true)
        }
        return this.audioSwitch!!
    }

    companion object {
        private var instance: AudioSwitchManager? = null

        fun getInstance(): AudioSwitchManager {
            if (instance == null) {
                instance = AudioSwitchManager()
            }

            return instance!!
        }
    }
}
