// Stand-in for the Stripe Terminal SDK's models (not served): called members only.
package com.stripe.stripeterminal.external.models

class Reader(val serialNumber: String?, val isSimulated: Boolean, val label: String?, val location: Location?)

class Location(val id: String?)

class PaymentIntent(val id: String, val status: PaymentIntentStatus)

/**
 * The SDK's PaymentIntentStatus also has states such as REQUIRES_CAPTURE, PROCESSING and CANCELED,
 * which this stub leaves out.
 */
enum class PaymentIntentStatus { REQUIRES_PAYMENT_METHOD, REQUIRES_CONFIRMATION, SUCCEEDED }

enum class RoutingPriority { DOMESTIC, INTERNATIONAL }

enum class ConnectionStatus { NOT_CONNECTED, CONNECTING, CONNECTED }

class CollectConfiguration private constructor(val skipTipping: Boolean) {
    class Builder {
        private var skipTipping = false
        fun skipTipping(skipTipping: Boolean) = apply { this.skipTipping = skipTipping }
        fun build() = CollectConfiguration(skipTipping)
    }
}

sealed class ConnectionConfiguration {
    class LocalMobileConnectionConfiguration(val locationId: String) : ConnectionConfiguration()
}

sealed class DiscoveryConfiguration {
    class LocalMobileDiscoveryConfiguration(val isSimulated: Boolean) : DiscoveryConfiguration()
}

class ConnectionTokenException(message: String, cause: Throwable?) : Exception(message, cause)

class TerminalException(
    val errorCode: TerminalErrorCode,
    val errorMessage: String,
    cause: Throwable? = null
) : Exception(errorMessage, cause) {
    enum class TerminalErrorCode {
        CANCELED,
        LOCAL_MOBILE_UNSUPPORTED_DEVICE,
        LOCAL_MOBILE_DEVICE_TAMPERED,
        LOCAL_MOBILE_UNSUPPORTED_ANDROID_VERSION,
        LOCAL_MOBILE_NFC_DISABLED,
        NOT_CONNECTED_TO_READER,
        INVALID_CLIENT_SECRET,
        CONNECTION_TOKEN_PROVIDER_ERROR
    }
}
