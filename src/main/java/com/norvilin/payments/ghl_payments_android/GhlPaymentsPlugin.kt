package com.norvilin.payments.ghl_payments_android

import com.norvilin.payments.ghl_payments_android.stripe.StripeTerminalHostApi
import com.norvilin.payments.ghl_payments_android.stripe.StripeTerminalHostApiImpl
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger

/**
 * The Flutter plugin of ghl_payments: the Stripe Terminal host API is set up while an activity is
 * attached, since the Terminal SDK needs one.
 */
class GhlPaymentsPlugin : FlutterPlugin, ActivityAware {
    private var messenger: BinaryMessenger? = null
    private var hostApi: StripeTerminalHostApiImpl? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        messenger = binding.binaryMessenger
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        messenger = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        val messenger = messenger ?: return
        hostApi = StripeTerminalHostApiImpl(messenger, binding.activity)
        StripeTerminalHostApi.setUp(messenger, hostApi)
    }

    override fun onDetachedFromActivity() {
        hostApi?.cleanUp()
        hostApi = null
        messenger?.let { StripeTerminalHostApi.setUp(it, null) }
    }

    // A configuration change keeps the reader connected: the new activity is handed on.
    override fun onDetachedFromActivityForConfigChanges() {}

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        hostApi?.activity = binding.activity
    }
}
