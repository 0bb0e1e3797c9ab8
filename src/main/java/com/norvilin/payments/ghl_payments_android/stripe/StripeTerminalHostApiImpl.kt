/*
 * Bridges Flutter calls to the Stripe Terminal SDK for local mobile (tap-on-device) readers, and
 * answers each Flutter request through a Kotlin Result callback. The init block sets up the
 * process-wide Terminal singleton once, with this object as its connection token provider, and the
 * provider asks Flutter for tokens. Discovery stores the latest reader list in discoveredReaders,
 * and connectLocalMobileReader can only connect to a reader from that list, so discovery must run
 * first. A payment runs through chained nested callbacks: retrieve the intent, collect a payment
 * method, then confirm. Every SDK error is turned into a FlutterError whose code comes from
 * mapErrorCode.
 */
package com.norvilin.payments.ghl_payments_android.stripe

import android.app.Activity
import com.norvilin.payments.ghl_payments_android.stripe.CollectConfiguration as CollectConfig
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.TerminalApplicationDelegate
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
import com.stripe.stripeterminal.external.models.PaymentIntent
import com.stripe.stripeterminal.external.models.Reader
import com.stripe.stripeterminal.external.models.TerminalException
import com.stripe.stripeterminal.log.LogLevel
import io.flutter.plugin.common.BinaryMessenger

/**
 * The activity supplies the application context for Terminal setup and the UI thread for calls
 * into Flutter; it is a var, and while it is null, reader updates are not forwarded and token
 * requests fail.
 */
class StripeTerminalHostApiImpl(messenger: BinaryMessenger, var activity: Activity?) :
    StripeTerminalHostApi, ConnectionTokenProvider {

    /**
     * Outbound channel to the Dart side, used for reader-list updates and connection token
     * requests.
     */
    private val flutterApi = StripeTerminalFlutterApi(messenger)
    /**
     * Passed to initTerminal, so the SDK is set up with logging turned off.
     */
    private val logLevel = LogLevel.NONE
    /**
     * initTerminal needs a listener, but unexpected disconnects are ignored here, so Flutter only
     * learns of them by polling connectionStatus.
     */
    private val terminalListener: TerminalListener = object : TerminalListener {
        override fun onUnexpectedReaderDisconnect(reader: Reader) {}
    }
    /**
     * Replaced as a whole on each discovery update; starts empty, so a connect request before any
     * discovery finds no reader.
     */
    private var discoveredReaders: List<Reader> = emptyList()
    /**
     * Handle from the running discovery; null means no discovery is being tracked, and a new
     * discoverReaders call overwrites it.
     */
    private var discoveryCancelable: Cancelable? = null

    init {
        // Terminal is a singleton shared by the process, so this guard keeps initTerminal from
        // running again when the plugin object is recreated; with no activity, nothing is
        // initialized here.
        if (!Terminal.isInitialized()) {
            activity?.let {
                // Passing this as tokenProvider makes the SDK call fetchConnectionToken below
                // whenever it needs a token.
                Terminal.initTerminal(
                    context = it.applicationContext,
                    logLevel = logLevel,
                    tokenProvider = this,
                    listener = terminalListener
                )

                // Runs only on first initialization, using the Application of the same activity
                // that supplied the context.
                TerminalApplicationDelegate.onCreate(it.application)
            }
        }
    }

    /**
     * Returns the current connection status of the terminal.
     */
    override fun connectionStatus(callback: (Result<ReaderConnectionStatus>) -> Unit) {
        runCatching {
            callback(
                Result.success(
                    when (Terminal.getInstance().connectionStatus) {
                        // CONNECTING and CONNECTED map one-to-one; any SDK status outside the
                        // three listed cases is reported as NOT_CONNECTED.
                        ConnectionStatus.NOT_CONNECTED ->
                            ReaderConnectionStatus.NOT_CONNECTED

                        ConnectionStatus.CONNECTING -> ReaderConnectionStatus.CONNECTING
                        ConnectionStatus.CONNECTED -> ReaderConnectionStatus.CONNECTED
                        else -> ReaderConnectionStatus.NOT_CONNECTED
                    }
                )
            )
        }.onFailure { throwable ->
            callback(
                Result.failure(
                    FlutterError(
                        code = "stripe.terminal.connection_status_check_failed",
                        message = throwable.message,
                        details = throwable.stackTraceToString()
                    )
                )
            )
        }
    }

    /**
     * Returns the reader currently connected, if any.
     */
    override fun fetchConnectedReader(): StripeReader? {
        // Not wrapped in runCatching, so any exception from the SDK reaches the caller directly;
        // returns null when no reader is connected.
        return Terminal.getInstance().connectedReader?.toStripeReader()
    }

    /**
     * Collects a payment with the help of external reader, retrieve payment intent from the provided
     * client secret.
     */
    override fun collectPaymentMethod(
        clientSecret: String,
        collectConfiguration: CollectConfig,
        callback: (Result<String>) -> Unit
    ) {
        // Only synchronous errors, such as those from building the configuration or starting
        // retrieval, reach the failure branch of fold; later outcomes arrive through the callback
        // chain.
        runCatching {
            // Only the skipTipping flag is carried over; the configuration is built once here and
            // reused at the collect stage.
            val configuration = CollectConfiguration.Builder()
                .skipTipping(collectConfiguration.skipTipping).build()
            // Starts the chain: retrieve, then RetrievePaymentIntentCallback collects, then
            // CollectPaymentCallback confirms, and Flutter gets either the confirmed intent's id
            // or the error of the first stage that fails.
            Terminal.getInstance().retrievePaymentIntent(
                clientSecret,
                RetrievePaymentIntentCallback(
                    callback = callback,
                    configuration = configuration,
                )
            )
        }.fold(
            { /* Do nothing; handled in callback */ },
            { throwable ->
                callback(
                    Result.failure(
                        FlutterError(
                            code = "stripe.terminal.collect_payment_failed",
                            message = throwable.message,
                            details = throwable.stackTraceToString()
                        )
                    )
                )
            }
        )
    }

    /**
     * Connects to mobile reader using the provided serial number and location id.
     */
    override fun connectLocalMobileReader(
        readerSerialNumber: String,
        locationId: String,
        tosAcceptancePermitted: Boolean?,
        callback: (Result<Boolean>) -> Unit
    ) {
        // Catches any Throwable from the SDK calls below and reports it with its message and stack
        // trace.
        try {
            // A connection starts only from NOT_CONNECTED; CONNECTING and CONNECTED each get their
            // own error code, so Flutter can tell them apart.
            when (Terminal.getInstance().connectionStatus) {
                ConnectionStatus.NOT_CONNECTED -> {
                    // Matches by serial number against the latest discovery update; for example,
                    // if the last update listed serials A and B, a request for C fails with
                    // no_reader_found_for_serial_number.
                    val reader = discoveredReaders.firstOrNull { it.serialNumber == readerSerialNumber }
                    if (reader == null) {
                        callback(
                            Result.failure(
                                FlutterError(
                                    code = "stripe.terminal.no_reader_found_for_serial_number",
                                    message =
                                    "Reader with provided serial number no longer exists",
                                    details = null
                                )
                            )
                        )
                        return
                    }

                    // The location id from Flutter is passed to the SDK unchanged.
                    val config = ConnectionConfiguration
                        .LocalMobileConnectionConfiguration(locationId = locationId)

                    // The outcome arrives asynchronously through ConnectReaderCallback, which maps
                    // SDK errors through mapErrorCode.
                    Terminal.getInstance().connectLocalMobileReader(
                        reader,
                        config,
                        ConnectReaderCallback(callback)
                    )
                }

                ConnectionStatus.CONNECTING -> {
                    callback(
                        Result.failure(
                            FlutterError(
                                code = "stripe.terminal.reader_already_connecting",
                                message = "Terminal is under progress to connect with a reader",
                                details = null
                            )
                        )
                    )
                    return
                }

                ConnectionStatus.CONNECTED -> {
                    callback(
                        Result.failure(
                            FlutterError(
                                code = "stripe.terminal.reader_already_connected",
                                message = "Terminal is already connected with a reader",
                                details = null
                            )
                        )
                    )
                    return
                }
            }
        } catch (e: Throwable) {
            callback(
                Result.failure(
                    FlutterError(
                        code = "stripe.terminal.connect_local_mobile_reader_already_failed",
                        message = e.message,
                        details = e.stackTraceToString()
                    )
                )
            )
        }
    }

    /**
     * Disconnects from a connected terminal reader.
     */
    override fun disconnectFromReader(callback: (Result<Boolean>) -> Unit) {
        // Wraps both the reader check and the disconnect request, so a synchronous SDK error is
        // reported as disconnect_reader_failed.
        runCatching {
            when {
                // A disconnect is requested only if a reader is connected.
                Terminal.getInstance().connectedReader != null -> {
                    Terminal.getInstance().disconnectReader(DisconnectReaderCallback(callback))
                }

                else -> {
                    // With no reader connected, success is reported at once, so repeated
                    // disconnect calls all succeed.
                    callback(Result.success(true))
                }
            }
        }.onFailure { throwable ->
            callback(
                Result.failure(
                    FlutterError(
                        code = "stripe.terminal.disconnect_reader_failed",
                        message = throwable.message,
                        details = throwable.stackTraceToString()
                    )
                )
            )
        }
    }

    /**
     * Starts discovering local mobile readers and forwards discovered readers to the Flutter side.
     */
    override fun discoverReaders(
        config: DiscoverConfig,
        callback: (Result<Unit>) -> Unit
    ) {
        runCatching {
            // The returned handle is stored so stopReadersDiscovery can cancel this discovery
            // later.
            discoveryCancelable = Terminal.getInstance().discoverReaders(
                DiscoveryConfiguration.LocalMobileDiscoveryConfiguration(config.simulated),
                object : DiscoveryListener {
                    // The SDK can call this many times while discovery runs; each call replaces
                    // the stored list before forwarding it.
                    override fun onUpdateDiscoveredReaders(readers: List<Reader>) {
                        discoveredReaders = readers
                        val stripeReaders = readers.map { it.toStripeReader() }
                        // Flutter channel messages are sent on the main thread; the reply is
                        // ignored, and with no activity the list is stored but not forwarded.
                        activity?.runOnUiThread {
                            flutterApi.onReadersDiscovered(stripeReaders) { }
                        }
                    }
                },
                DiscoverReadersCallback(callback)
            )
        }.onFailure { throwable ->
            callback(
                Result.failure(
                    FlutterError(
                        code = "stripe.terminal.discover_readers_failed",
                        message = throwable.message,
                        details = throwable.stackTraceToString()
                    )
                )
            )
        }
    }

    /**
     * Fetches the connection token from the Flutter side.
     */
    override fun fetchConnectionToken(callback: ConnectionTokenCallback) {
        // The token request is posted to the UI thread, so the SDK callback is answered only after
        // Flutter replies. With no activity it fails at once.
        activity?.runOnUiThread {
            // Flutter answers with a Result; it completes the SDK's ConnectionTokenCallback in one
            // of two ways.
            flutterApi.fetchConnectionToken {
                // A null exception means the Result succeeded, so getOrThrow below cannot throw.
                val exception = it.exceptionOrNull()
                when {
                    exception == null -> callback.onSuccess(it.getOrThrow())
                    else -> callback.onFailure(
                        ConnectionTokenException(
                            "connection token could not be fetched.",
                            exception
                        )
                    )
                }
            }
        } ?: callback.onFailure(ConnectionTokenException("connection token could not be fetched.", null))
    }

    /**
     * Stops reader discovery.
     */
    private fun stopReadersDiscovery(callback: (Result<Boolean>) -> Unit) {
        // Called only from cleanUp in this class.
        runCatching {
            when {
                // With no tracked discovery, success is reported at once.
                discoveryCancelable == null -> {
                    callback(Result.success(true))
                }

                else -> {
                    discoveryCancelable?.cancel(StopDiscoveryCallback(callback))
                    // The handle is cleared as soon as cancel is requested, before the SDK
                    // answers, so a second stop reports success at once.
                    discoveryCancelable = null
                }
            }
        }.onFailure { throwable ->
            callback(
                Result.failure(
                    FlutterError(
                        code = "stripe.terminal.stop_readers_discovery_failed",
                        message = throwable.message,
                        details = throwable.stackTraceToString()
                    )
                )
            )
        }
    }

    /**
     *  Performs cleanup for terminal
     */
    fun cleanUp() {
        // Returns early if the SDK was never initialized, so cleanUp never touches an
        // uninitialized Terminal.
        if (!Terminal.isInitialized()) return
        // Both cleanup steps discard their results; any failure is dropped.
        stopReadersDiscovery { /* Do nothing */ }
        // Checks for a connected reader before calling disconnectFromReader; disconnectFromReader
        // checks this again itself.
        if (Terminal.getInstance().connectedReader != null) {
            disconnectFromReader {  /* Do nothing */ }
        }

    }

    /**
     * Returns the error code reported to Flutter for the exception provided
     */
    fun mapErrorCode(e: TerminalException): String {
        // For example, CANCELED gives "cancelled", the three unsupported, tampered or old-Android
        // codes all give "unsupported_device", NFC disabled gives "nfc_disabled", and any other
        // code gives the enum constant's own name.
        return when (e.errorCode) {
            TerminalException.TerminalErrorCode.CANCELED -> "cancelled"

            TerminalException.TerminalErrorCode.LOCAL_MOBILE_UNSUPPORTED_DEVICE,
            TerminalException.TerminalErrorCode.LOCAL_MOBILE_DEVICE_TAMPERED,
            TerminalException.TerminalErrorCode.LOCAL_MOBILE_UNSUPPORTED_ANDROID_VERSION -> {
                "unsupported_device"
            }

            TerminalException.TerminalErrorCode.LOCAL_MOBILE_NFC_DISABLED -> {
                "nfc_disabled"
            }

            else -> {
                e.errorCode.toString()
            }
        }
    }

    /**
     * Callback used when connecting with a reader has been made
     */
    inner class ConnectReaderCallback(private val callback: (Result<Boolean>) -> Unit) : ReaderCallback {
        /**
         * Uses the SDK's errorMessage as the message text and the stack trace as the details.
         */
        override fun onFailure(e: TerminalException) {
            callback(
                Result.failure(
                    FlutterError(
                        code = mapErrorCode(e),
                        message = e.errorMessage,
                        details = e.stackTraceToString()
                    )
                )
            )
        }

        /**
         * The connected Reader is not passed on; Flutter gets only true and can read the reader's
         * details through fetchConnectedReader.
         */
        override fun onSuccess(reader: Reader) {
            callback(Result.success(true))
        }
    }

    /**
     * Callback to be used when disconnecting with any reader
     */
    inner class DisconnectReaderCallback(private val callback: (Result<Boolean>) -> Unit) : Callback {
        override fun onFailure(e: TerminalException) {
            callback(
                Result.failure(
                    FlutterError(
                        code = mapErrorCode(e),
                        message = "Unable to disconnect from a reader because ${e.errorMessage}",
                        details = e.stackTraceToString()
                    )
                )
            )
        }

        override fun onSuccess() {
            callback(Result.success(true))
        }
    }

    /**
     * Callback to be used when discovering readers
     */
    inner class DiscoverReadersCallback(private val callback: (Result<Unit>) -> Unit) : Callback {
        /**
         * Unlike the other callbacks, this uses e.message and sends no details.
         */
        override fun onFailure(e: TerminalException) {
            callback(
                Result.failure(
                    FlutterError(
                        code = mapErrorCode(e),
                        message = e.message,
                        details = null
                    )
                )
            )
        }

        override fun onSuccess() {
            callback(Result.success(Unit))
        }
    }

    /**
     * Callback used while stopping discovery for readers
     */
    inner class StopDiscoveryCallback(private val callback: (Result<Boolean>) -> Unit) : Callback {
        override fun onFailure(e: TerminalException) {
            callback(
                Result.failure(
                    FlutterError(
                        code = mapErrorCode(e),
                        message = "Unable to stop the readers discovery because ${e.errorMessage}",
                        details = e.stackTraceToString()
                    )
                )
            )
        }

        override fun onSuccess() {
            callback(Result.success(true))
        }
    }

    /**
     * Callback to retrieve the payment intent relative to the client secret
     */
    inner class RetrievePaymentIntentCallback(
        private val callback: (Result<String>) -> Unit,
        private val configuration: CollectConfiguration,
    ) : PaymentIntentCallback {
        /**
         * The message prefix marks the retrieval stage, so Flutter can tell it apart from collect
         * and confirm failures that may share the same error code.
         */
        override fun onFailure(e: TerminalException) {
            callback(
                Result.failure(
                    FlutterError(
                        code = mapErrorCode(e),
                        message = "Stripe was not able to fetch the payment intent with the provided client secret. ${e.errorMessage}",
                        details = e.stackTraceToString()
                    )
                )
            )
        }

        /**
         * Collects on the retrieved intent, using the configuration built in collectPaymentMethod.
         */
        override fun onSuccess(paymentIntent: PaymentIntent) {
            Terminal.getInstance().collectPaymentMethod(
                paymentIntent,
                CollectPaymentCallback(callback),
                configuration
            )
        }

        /**
         * Callback for collecting the payment method; confirms the payment intent on success.
         */
        inner class CollectPaymentCallback(
            private val callback: (Result<String>) -> Unit,
        ) : PaymentIntentCallback {
            /**
             * Reports a failure at the collect stage; confirmation is never attempted.
             */
            override fun onFailure(e: TerminalException) {
                callback(
                    Result.failure(
                        FlutterError(
                            code = mapErrorCode(e),
                            message = "Stripe reader was not able to collect the payment method for the provided payment intent. ${e.errorMessage}",
                            details = e.stackTraceToString()
                        )
                    )
                )
            }

            /**
             * Confirms the intent returned by collect, which carries the collected payment method,
             * rather than the one originally retrieved.
             */
            override fun onSuccess(paymentIntent: PaymentIntent) {
                Terminal.getInstance().confirmPaymentIntent(
                    paymentIntent,
                    ConfirmPaymentCallback(callback),
                )
            }

            /**
             * Callback for confirming the payment intent.
             */
            inner class ConfirmPaymentCallback(
                private val callback: (Result<String>) -> Unit,
            ) : PaymentIntentCallback {
                /**
                 * Reports a failure at the confirm stage, the last step of the chain.
                 */
                override fun onFailure(e: TerminalException) {
                    callback(
                        Result.failure(
                            FlutterError(
                                code = mapErrorCode(e),
                                message = "Stripe reader was not able to process the payment for the provided payment intent. ${e.errorMessage}",
                                details = e.stackTraceToString()
                            )
                        )
                    )
                }

                /**
                 * Only the intent id goes back to Flutter, not its status or amount.
                 */
                override fun onSuccess(paymentIntent: PaymentIntent) {
                    callback(Result.success(paymentIntent.id))
                }
            }
        }
    }
}
