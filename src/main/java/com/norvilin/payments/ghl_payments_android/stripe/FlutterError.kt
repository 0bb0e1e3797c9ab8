package com.norvilin.payments.ghl_payments_android.stripe

/** Error carrying a code, an optional message and optional details for Flutter. */
class FlutterError(
    val code: String,
    override val message: String? = null,
    val details: Any? = null
) : Throwable()
