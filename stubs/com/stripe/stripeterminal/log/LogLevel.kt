// Stand-in for the Stripe Terminal SDK's log levels (not served): called members only.
package com.stripe.stripeterminal.log

enum class LogLevel { NONE }
