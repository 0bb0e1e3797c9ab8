/*
 * Completes a pending registerToken method call once the Twilio Voice SDK reports the outcome.
 * Success replies true; failure replies TOKEN_REGISTRATION_FAILED, with the exception converted by
 * the handler's eventEmitter as details.
 */
package com.norvilin.twilio_voice

import com.twilio.voice.RegistrationException
import com.twilio.voice.RegistrationListener
import io.flutter.plugin.common.MethodChannel

class RegisterTokenListener(
    private val result: MethodChannel.Result,
    private val handler: PluginHandler
) : RegistrationListener {
    override fun onRegistered(accessToken: String, fcmToken: String) {
        result.success(true)
    }

    override fun onError(
        registrationException: RegistrationException,
        accessToken: String,
        fcmToken: String
    ) {
        result.error(
            "TOKEN_REGISTRATION_FAILED",
            "Could not register the token to the Twilio",
            handler.eventEmitter.errorToMap(registrationException)
        )
    }
}
