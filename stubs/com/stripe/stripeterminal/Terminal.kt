// Stand-in for the Stripe Terminal SDK and its tap-to-pay reader (not served): called members
// only. Discovery, connection and payments are computed from their input, on the caller's thread.
package com.stripe.stripeterminal

import android.app.Application
import android.content.Context
import com.stripe.stripeterminal.external.callable.Callback
import com.stripe.stripeterminal.external.callable.Cancelable
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.callable.ConnectionTokenProvider
import com.stripe.stripeterminal.external.callable.DiscoveryListener
import com.stripe.stripeterminal.external.callable.PaymentIntentCallback
import com.stripe.stripeterminal.external.callable.ReaderCallback
import com.stripe.stripeterminal.external.callable.TerminalListener
import com.stripe.stripeterminal.external.models.CollectConfiguration
import com.stripe.stripeterminal.external.models.ConnectionConfiguration
import com.stripe.stripeterminal.external.models.ConnectionStatus
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import com.stripe.stripeterminal.external.models.DiscoveryConfiguration
import com.stripe.stripeterminal.external.models.Location
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.PaymentIntentStatus
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.external.models.TerminalException.TerminalErrorCode
import com.stripe.stripeterminal.log.LogLevel

class Terminal private constructor(private val tokenProvider: ConnectionTokenProvider) {
    var connectionStatus = ConnectionStatus.NOT_CONNECTED
        private set
    var connectedReader: Reader? = null
        private set

    /** A simulated device offers one simulated reader; this host has no tap-to-pay hardware. */
    fun discoverReaders(config: DiscoveryConfiguration, listener: DiscoveryListener, callback: Callback): Cancelable {
        val local = config as DiscoveryConfiguration.LocalMobileDiscoveryConfiguration
        if (local.isSimulated) {
            listener.onUpdateDiscoveredReaders(listOf(Reader("SIMULATED-LOCAL-MOBILE", true, "Simulated reader", null)))
            callback.onSuccess()
        } else {
            callback.onFailure(TerminalException(TerminalErrorCode.LOCAL_MOBILE_UNSUPPORTED_DEVICE, "This device does not support tap to pay"))
        }
        return object : Cancelable {
            override fun cancel(callback: Callback) = callback.onSuccess()
        }
    }

    /** Asks the app's token provider for a connection token, then connects at the given location. */
    fun connectLocalMobileReader(
        reader: Reader,
        config: ConnectionConfiguration.LocalMobileConnectionConfiguration,
        callback: ReaderCallback
    ) {
        connectionStatus = ConnectionStatus.CONNECTING
        tokenProvider.fetchConnectionToken(object : ConnectionTokenCallback {
            override fun onSuccess(token: String) {
                val connected = Reader(reader.serialNumber, reader.isSimulated, reader.label, Location(config.locationId))
                connectedReader = connected
                connectionStatus = ConnectionStatus.CONNECTED
                callback.onSuccess(connected)
            }

            override fun onFailure(e: ConnectionTokenException) {
                connectionStatus = ConnectionStatus.NOT_CONNECTED
                callback.onFailure(TerminalException(TerminalErrorCode.CONNECTION_TOKEN_PROVIDER_ERROR, e.message ?: "", e))
            }
        })
    }

    fun disconnectReader(callback: Callback) {
        connectedReader = null
        connectionStatus = ConnectionStatus.NOT_CONNECTED
        callback.onSuccess()
    }

    /** The intent id is the part of the client secret before "_secret_". */
    fun retrievePaymentIntent(clientSecret: String, callback: PaymentIntentCallback) {
        val match = Regex("(pi_[A-Za-z0-9]+)_secret_[A-Za-z0-9]+").matchEntire(clientSecret)
        if (match == null) {
            callback.onFailure(TerminalException(TerminalErrorCode.INVALID_CLIENT_SECRET, "Invalid client secret: $clientSecret"))
        } else {
            callback.onSuccess(PaymentIntent(match.groupValues[1], PaymentIntentStatus.REQUIRES_PAYMENT_METHOD))
        }
    }

    fun collectPaymentMethod(paymentIntent: PaymentIntent, callback: PaymentIntentCallback, config: CollectConfiguration) {
        if (connectedReader == null) {
            callback.onFailure(TerminalException(TerminalErrorCode.NOT_CONNECTED_TO_READER, "No reader is connected"))
        } else {
            callback.onSuccess(PaymentIntent(paymentIntent.id, PaymentIntentStatus.REQUIRES_CONFIRMATION))
        }
    }

    fun confirmPaymentIntent(paymentIntent: PaymentIntent, callback: PaymentIntentCallback) {
        callback.onSuccess(PaymentIntent(paymentIntent.id, PaymentIntentStatus.SUCCEEDED))
    }

    companion object {
        private var instance: Terminal? = null

        fun isInitialized() = instance != null

        fun initTerminal(context: Context, logLevel: LogLevel, tokenProvider: ConnectionTokenProvider, listener: TerminalListener) {
            instance = Terminal(tokenProvider)
        }

        fun getInstance(): Terminal = instance ?: throw IllegalStateException("initTerminal must be called first")
    }
}

/** Nothing to follow in the application's lifecycle here. */
object TerminalApplicationDelegate {
    fun onCreate(application: Application) {}
}
