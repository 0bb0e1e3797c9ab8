package com.norvilin.payments.ghl_payments_android

import android.app.Activity
import com.norvilin.DartSide
import com.norvilin.payments.ghl_payments_android.stripe.CollectConfiguration
import com.norvilin.payments.ghl_payments_android.stripe.DiscoverConfig
import com.norvilin.payments.ghl_payments_android.stripe.DiscoveryMethod
import com.norvilin.payments.ghl_payments_android.stripe.StripeReader
import com.norvilin.payments.ghl_payments_android.stripe.StripeTerminalFlutterApi
import com.norvilin.payments.ghl_payments_android.stripe.StripeTerminalHostApi
import com.norvilin.payments.ghl_payments_android.stripe.StripeTerminalHostApiImpl
import com.stripe.stripeterminal.Terminal
import com.stripe.stripeterminal.external.callable.ConnectionTokenCallback
import com.stripe.stripeterminal.external.models.ConnectionTokenException
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** ghl_payments as Flutter drives it: Pigeon messages through the messenger to the real plugin. */
@RunWith(RobolectricTestRunner::class)
class GhlPaymentsPluginTest {
    private val dart = DartSide()
    private val plugin = GhlPaymentsPlugin()
    private val discovered = mutableListOf<Any?>()
    private var tokenRequests = 0
    private var token: List<Any?> = listOf("pst_test_token")

    @Before
    fun attach() {
        DartSide.resetSingletons()
        dart.answer("$FLUTTER_API.fetchConnectionToken", StripeTerminalFlutterApi.codec) { tokenRequests++; token }
        dart.answer("$FLUTTER_API.onReadersDiscovered", StripeTerminalFlutterApi.codec) {
            discovered += (it as List<*>)[0]; listOf(null)
        }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.application, dart.messenger.platform))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    private fun host(method: String, vararg args: Any?) =
        dart.send("$HOST_API.$method", if (args.isEmpty()) null else args.toList(), StripeTerminalHostApi.codec) as List<*>?

    private fun discover(simulated: Boolean = true) =
        host("discoverReaders", DiscoverConfig(DiscoveryMethod.LOCAL_MOBILE, simulated, null))

    private fun connect(serial: String = SIMULATED_SERIAL) = host("connectLocalMobileReader", serial, "tml_1", true)

    @Test
    fun connectionStatus_isNotConnectedThenConnected() {
        assertEquals(listOf(0), host("connectionStatus"))
        discover()
        connect()
        assertEquals(listOf(1), host("connectionStatus"))
    }

    @Test
    fun discoverReaders_simulated_sendsTheReadersToFlutter() {
        assertEquals(listOf(null), discover())
        assertEquals(listOf(listOf(StripeReader(SIMULATED_SERIAL, true, null, "Simulated reader"))), discovered)
    }

    @Test
    fun discoverReaders_onARealDevice_failsAsUnsupported() {
        assertEquals("unsupported_device", discover(simulated = false)!![0])
        assertEquals(emptyList<Any?>(), discovered)
    }

    @Test
    fun connectLocalMobileReader_asksFlutterForATokenThenConnects() {
        discover()
        assertEquals(listOf(true), connect())
        assertEquals(1, tokenRequests)
    }

    @Test
    fun connectLocalMobileReader_failures() {
        discover()
        assertEquals("stripe.terminal.no_reader_found_for_serial_number", connect("UNKNOWN")!![0])
        token = listOf("network", "Flutter could not fetch a token", null)
        assertEquals("CONNECTION_TOKEN_PROVIDER_ERROR", connect()!![0])
        assertEquals(listOf(0), host("connectionStatus"))
        token = listOf("pst_test_token")
        connect()
        assertEquals("stripe.terminal.reader_already_connected", connect()!![0])
    }

    @Test
    fun fetchConnectionToken_withoutAnActivity_failsAtOnce() {
        var failure: ConnectionTokenException? = null
        StripeTerminalHostApiImpl(dart.messenger.platform, null).fetchConnectionToken(object : ConnectionTokenCallback {
            override fun onSuccess(token: String) {}
            override fun onFailure(e: ConnectionTokenException) { failure = e }
        })
        assertNotNull(failure)
        assertEquals(0, tokenRequests)
    }

    @Test
    fun collectPaymentMethod_repliesTheIntentIdOfTheClientSecret() {
        discover()
        connect()
        assertEquals(listOf("pi_3Abc"), host("collectPaymentMethod", "pi_3Abc_secret_xyz", CollectConfiguration(true)))
    }

    @Test
    fun collectPaymentMethod_withoutAReader_fails() {
        assertEquals("NOT_CONNECTED_TO_READER", host("collectPaymentMethod", "pi_3Abc_secret_xyz", CollectConfiguration(false))!![0])
    }

    @Test
    fun fetchConnectedReader_returnsTheReaderAtItsLocation() {
        assertEquals(listOf(null), host("fetchConnectedReader"))
        discover()
        connect()
        assertEquals(listOf(StripeReader(SIMULATED_SERIAL, true, "tml_1", "Simulated reader")), host("fetchConnectedReader"))
    }

    @Test
    fun disconnectFromReader_leavesNoReader() {
        discover()
        connect()
        assertEquals(listOf(true), host("disconnectFromReader"))
        assertEquals(listOf(0), host("connectionStatus"))
    }

    @Test
    fun detachingFromTheActivity_disconnectsAndStopsAnswering_butNotOnAConfigurationChange() {
        discover()
        connect()
        plugin.onDetachedFromActivityForConfigChanges()
        plugin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(Robolectric.buildActivity(Activity::class.java).setup().get()))
        assertEquals(listOf(1), host("connectionStatus"))
        plugin.onDetachedFromActivity()
        assertNull(Terminal.getInstance().connectedReader)
        assertNull(host("connectionStatus"))
    }

    private companion object {
        const val HOST_API = "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi"
        const val FLUTTER_API = "dev.flutter.pigeon.ghl_payments.StripeTerminalFlutterApi"
        const val SIMULATED_SERIAL = "SIMULATED-LOCAL-MOBILE"
    }
}
