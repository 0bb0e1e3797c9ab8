package com.stripe.cots.common

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The simulated tap-to-pay screen's decision: null until the user proceeds (true) or cancels
 * (false).
 */
object SimulatedCotsClient {
    val shouldProceed = MutableStateFlow<Boolean?>(null)
}
