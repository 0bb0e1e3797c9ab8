/*
 * Completes a pending unregisterToken method call once the Twilio Voice SDK reports the outcome.
 * Success replies true; failure replies TOKEN_UNREGISTRATION_FAILED, with the exception mapped
 * through the handler's eventEmitter.
 */
package com.norvilin.twilio_voice

import com.twilio.voice.RegistrationException
import com.twilio.voice.UnregistrationListener
import io.flutter.plugin.common.MethodChannel

class UnregisterTokenListener(
    private val result: MethodChannel.Result,
    private val handler: PluginHandler
) : UnregistrationListener {
    override fun onUnregistered(accessToken: String?, fcmToken: String?) {
        result.success(true)
    }

    override fun onError(
        registrationException: RegistrationException,
        accessToken: String,
        fcmToken: String
    ) {
        result.error(
            "TOKEN_UNREGISTRATION_FAILED",
            "Could not unregister the token to the Twilio",
            handler.eventEmitter.errorToMap(registrationException)
        )
    }
}
