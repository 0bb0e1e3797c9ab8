import android.app.Activity
import android.app.KeyguardManager
import com.norvilin.DartSide
import com.norvilin.payments.ghl_payments_android.GhlPaymentsPlugin
import com.norvilin.payments.ghl_payments_android.stripe.CollectConfiguration
import com.norvilin.payments.ghl_payments_android.stripe.DiscoverConfig
import com.norvilin.payments.ghl_payments_android.stripe.DiscoveryMethod
import com.norvilin.payments.ghl_payments_android.stripe.StripeTerminalFlutterApi
import com.norvilin.payments.ghl_payments_android.stripe.StripeTerminalHostApi
import com.norvilin.twilio_voice.TwilioVoicePlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.StandardMessageCodec
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: plays the Flutter engine's part for both plugins on the Android host (Robolectric),
 * then makes the calls a Flutter app makes and prints each reply and event.
 * Run: mvn -B test -Pexample
 */
@RunWith(RobolectricTestRunner::class)
class PluginsExample {
    private val dart = DartSide()

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // A call rings over the lock screen (Robolectric's unlocked keyguard rejects the null callback).
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val engine = FlutterPlugin.FlutterPluginBinding(app, dart.messenger.platform)
        for (plugin in listOf(TwilioVoicePlugin(), GhlPaymentsPlugin())) {
            plugin.onAttachedToEngine(engine)
            plugin.onAttachedToActivity(ActivityPluginBinding(activity))
        }

        val flutterApi = "dev.flutter.pigeon.ghl_payments.StripeTerminalFlutterApi"
        dart.answer("$flutterApi.fetchConnectionToken", StripeTerminalFlutterApi.codec) {
            println("ghl_payments asks fetchConnectionToken"); listOf("pst_example_token")
        }
        dart.answer("$flutterApi.onReadersDiscovered", StripeTerminalFlutterApi.codec) {
            println("ghl_payments sends onReadersDiscovered ${(it as List<*>)[0]}"); listOf(null)
        }
        dart.answer("twilio_voice/call", StandardMessageCodec()) { println("twilio_voice/call event $it"); null }
        dart.invoke("twilio_voice/call", "listen")

        pay("discoverReaders", DiscoverConfig(DiscoveryMethod.LOCAL_MOBILE, true, null))
        pay("connectLocalMobileReader", "SIMULATED-LOCAL-MOBILE", "tml_example", true)
        pay("collectPaymentMethod", "pi_example_secret_abc", CollectConfiguration(false))
        pay("connectionStatus")
        pay("disconnectFromReader")

        val token = "eyJhbGciOiJIUzI1NiJ9.eyJzdWIiOiJhbGljZSJ9.c2lnbmF0dXJl"
        voice("makeCall", mapOf("connectOptions" to mapOf("to" to "+15551230000", "icon" to "logo_small", "accessToken" to token)))
        voice("toggleMute")
        voice("endCall")
        voice("handleMessage", mapOf("remoteMessage" to mapOf(
            "twi_message_type" to "twilio.voice.call", "twi_call_sid" to "CA0123", "twi_from" to "+15559870000",
            "twi_to" to "client:alice", "twi_bridge_token" to "bt", "twi_params" to "subscriber_name=Jane%20Doe",
        )))
        generateSequence { shadowOf(app).nextStartedService }.forEach { println("service started: $it") }
    }

    private fun pay(method: String, vararg args: Any?) {
        val channel = "dev.flutter.pigeon.ghl_payments.StripeTerminalHostApi.$method"
        println("ghl_payments $method -> ${dart.send(channel, args.toList().ifEmpty { null }, StripeTerminalHostApi.codec)}")
    }

    private fun voice(method: String, arguments: Any? = null) =
        println("twilio_voice $method -> ${dart.invoke("twilio_voice", method, arguments)}")
}
